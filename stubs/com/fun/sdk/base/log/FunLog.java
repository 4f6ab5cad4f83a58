// Stand-in for the base library's FunLog (android.util.Log with {n} placeholders).
package com.fun.sdk.base.log;

import android.util.Log;

import com.fun.sdk.base.utils.FunStrUtil;

public final class FunLog {

    private static final String TAG = "FunSdk";

    private FunLog() {
    }

    public static void v(String fmt, Object... args) {
        Log.v(TAG, FunStrUtil.format(fmt, args), lastThrowable(args));
    }

    public static void d(String fmt, Object... args) {
        Log.d(TAG, FunStrUtil.format(fmt, args), lastThrowable(args));
    }

    public static void i(String fmt, Object... args) {
        Log.i(TAG, FunStrUtil.format(fmt, args), lastThrowable(args));
    }

    public static void w(String fmt, Object... args) {
        Log.w(TAG, FunStrUtil.format(fmt, args), lastThrowable(args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, FunStrUtil.format(fmt, args), lastThrowable(args));
    }

    /** The stack of the method that calls this one, a few frames joined with " <- ". */
    public static String getUpperStack() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // stack[0] is this method, stack[1] its caller
        for (int i = 1; i < stack.length && i <= 5; i++) {
            if (i > 1) {
                sb.append(" <- ");
            }
            sb.append(stack[i].getClassName()).append('.').append(stack[i].getMethodName())
                    .append(':').append(stack[i].getLineNumber());
        }
        return sb.toString();
    }

    private static Throwable lastThrowable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
