// Stand-in for the base library's ICommonCallback (a one-value callback).
package com.fun.sdk.base.interfaces;

public interface ICommonCallback<T> {
    void callback(T t);
}
