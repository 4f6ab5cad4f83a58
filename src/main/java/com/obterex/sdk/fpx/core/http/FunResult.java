package com.obterex.sdk.fpx.core.http;

/** A server's {code, msg} answer. */
public class FunResult {
    public int code;
    public String msg;

    public FunResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
