package com.obterex.sdk.fpx.core.msg_notify;

import com.fun.sdk.base.event_dispatch.FunEventHandler;

public class FPXEventHandler {
    /** A new event; set its tag and data, then post() hands it to every listener. */
    public static FunEventHandler.FunEvent buildEvent() {
        return new FunEventHandler.FunEvent();
    }
}
