/*
 * Reflection helpers that load classes by name and call methods on them, logging each failure
 * through FunLog and returning null or false instead of throwing. checkClass tests whether a named
 * class is a subtype of a given class. classLoading and getInstance both call a public static
 * no-argument getInstance, returning its result typed as BaseCoreWrapper or as the caller's type.
 * The Map-taking invoke calls a one-Map-parameter method on an object and reports failures to
 * BaseWrapperManager; the other invoke creates a new instance and calls a method on it, discarding
 * the result.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;

import com.fun.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {
    public static boolean checkClass(String className, Class <?>cls) {
        try {
            // The one-argument Class.forName also runs the class's static initializers; a missing
            // class or a null argument is caught and yields false.
            Class<?> clz = Class.forName(className);
            return cls.isAssignableFrom(clz);
        } catch (Throwable e){
            FunLog.e("ClassUtils::checkClass > [{0}] exception:{1}", className, FunLog.getUpperStack());
            return false;
        }
    }

    public static BaseCoreWrapper classLoading(String className) {
        Class<?> cls = null;
        FunLog.d("ClassUtils::classLoading > {0}", className);

        if(TextUtils.isEmpty(className)){
            FunLog.e("ClassUtils::classLoading > className is empty, failed");
            return null;
        }
        try {
            cls = Class.forName(className);
        } catch (Throwable e) {
            FunLog.e("ClassUtils::classLoading > [{0}] exception:{1}", className, FunLog.getUpperStack());
            return null;
        }

        Method method = null;
        try {
            // getMethod finds only public methods, inherited ones included; a non-public
            // getInstance counts as missing.
            method = cls.getMethod("getInstance");
        } catch (Throwable e) {
            FunLog.e("ClassUtils::classLoading > [{0}] no such method: getInstance", className);
            return null;
        }

        BaseCoreWrapper wrapper = null;
        try {
            // The receiver is ignored for a static method. A result that is not a BaseCoreWrapper
            // throws ClassCastException, which is caught so null is returned.
            wrapper = (BaseCoreWrapper) method.invoke(cls);
        } catch (Throwable e){
            FunLog.e("ClassUtils::classLoading > {0}::getInstance throwable", className, e);
        }
        FunLog.d("ClassUtils::classLoading > {0} end", className);
        return wrapper;
    }

    public static <T> T getInstance(String className, Class<T> cls) {
        Class<?> clz;
        FunLog.d("ClassUtils::getInstance > {0}, {1}", className, cls);
        if(TextUtils.isEmpty(className)){
            FunLog.e("ClassUtils::getInstance > className is empty, failed");
            return null;
        }

        try {
            clz = Class.forName(className);
        } catch (Throwable e) {
            FunLog.e("ClassUtils::getInstance > [{0}] exception{1}", className, FunLog.getUpperStack());
            return null;
        }

        Method method = null;
        try {
            method = clz.getMethod("getInstance");
        } catch (Throwable e) {
            FunLog.e("ClassUtils::getInstance > {0}::getInstance method not found, exception{1}", className, FunLog.getUpperStack());
            return null;
        }

        T obj = null;
        try {
            // The cast to T is unchecked and erased, so no type check happens here; a wrong type
            // only fails later with ClassCastException in the caller.
            obj = (T)method.invoke(null);
        } catch (Throwable e) {
            FunLog.e("ClassUtils::getInstance > invoke {0}::getInstance fail", className, e);
        }

        return obj;
    }

    public static Object invoke(Object clz, String module, String func, Map<String, Object> cfgMap) {
        FunLog.d("ClassUtils::invoke > cls:{0}, module:{1}, func:{2}, params:{3}", clz, module, func, cfgMap);
        if(clz == null){
            FunLog.w("ClassUtils::invoke > clz is null, invoke failed");
            // -1003 marks a null target; -1002 below marks any reflection or target failure.
            // Success returns the method's result with no callback, and null for a void method.
            BaseWrapperManager.getInstance().wrapperCallback(module, func, -1003, "clz is null, invoke failed", null);
            return null;
        }

        Object retObj = null;
        try {
            // The parameter type must be exactly Map, so a method declared with HashMap or another
            // subtype is not found.
            Method method = clz.getClass().getMethod(func, Map.class);
            retObj = method.invoke(clz, cfgMap);
        } catch (Throwable e) {
            FunLog.w("ClassUtils::invoke > [{0}::{1}] Exception", clz, func, e);
            BaseWrapperManager.getInstance().wrapperCallback(module, func, -1002, "Exception, Failed to invoke", null);
            return null;
        }
        return retObj;
    }

    public static void invoke(String className, String methodName, Object params, Class<?>... cls){
        FunLog.d("ClassUtils::invoke > class:{0}, func:{1}, params:{2}", className, methodName, params);
        try {
            // Needs a public no-argument constructor, and builds a new object on each call. params
            // is passed as the single argument, so cls must describe exactly one parameter; any
            // failure is only logged.
            Class<?> clz = Class.forName(className);
            Constructor<?> c = clz.getConstructor();
            Object object = c.newInstance();
            Method method = clz.getMethod(methodName, cls);
            method.invoke(object, params);
        } catch (Throwable e) {
            FunLog.w("ClassUtils::invoke > [{0}::{1}] Exception", className, methodName, e);
        }
    }
}
