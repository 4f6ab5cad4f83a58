/*
 * Keeps at most one pending delete-account callback in a process-wide singleton. setDeleteCallback
 * replaces any earlier callback, and the web page bridge in ShowHtmlView delivers the result
 * through onDeleteResult.
 */
package com.obterex.sdk.privacy.delete_account;

import com.fun.sdk.base.log.FunLog;

public final class DeleteCallbackManager {

    private static final DeleteCallbackManager INSTANCE = new DeleteCallbackManager();

    private OnDeleteCallback deleteCallback;

    private DeleteCallbackManager() {
    }

    public static DeleteCallbackManager getInstance() {
        return INSTANCE;
    }

    public void setDeleteCallback(OnDeleteCallback callback) {
        this.deleteCallback = callback;
    }

    /** Calls the registered callback once and clears it, so a later result reaches nobody. */
    public void onDeleteResult(int code, String msg) {
        FunLog.d("[DeleteCallbackManager|onDeleteResult] code:{0}, msg:{1}", code, msg);
        // The field is cleared before the call, so a callback that registers a new one keeps it.
        OnDeleteCallback callback = deleteCallback;
        deleteCallback = null;
        if (callback != null) {
            callback.onDeleteResult(code, msg);
        }
    }
}
