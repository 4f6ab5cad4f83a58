// Stand-in for the base library's DLog (a builder for one structured verbose log line).
package com.fun.sdk.base.log;

public final class DLog {

    private String module = "";
    private String clazz = "";
    private String func = "";
    private final StringBuilder msg = new StringBuilder();
    private final StringBuilder args = new StringBuilder();

    private DLog() {
    }

    public static DLog logger() {
        return new DLog();
    }

    public DLog module(String module) {
        this.module = module;
        return this;
    }

    public DLog clazz(Object obj) {
        this.clazz = obj == null ? "null" : obj.getClass().getSimpleName();
        return this;
    }

    /** argCount: the number of parameters of the logged function. */
    public DLog func(String func, int argCount) {
        this.func = func + "/" + argCount;
        return this;
    }

    public DLog msgAppend(String text) {
        msg.append(text);
        return this;
    }

    public DLog addArg(String key, Object value) {
        args.append(args.length() == 0 ? "" : ", ").append(key).append('=').append(value);
        return this;
    }

    public void logVerbose() {
        FunLog.v("[{0}] {1}.{2}: {3} | {4}", module, clazz, func, msg, args);
    }
}
