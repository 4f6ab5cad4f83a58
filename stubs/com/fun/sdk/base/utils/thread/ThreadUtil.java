// Stand-in for the base library's ThreadUtil (running work on the main thread).
package com.fun.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUI(Runnable runnable) {
        runOnUI(runnable, false);
    }

    /** post true: always posted to the main thread, even from it. */
    public static void runOnUI(Runnable runnable, boolean post) {
        if (!post && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
