/*
 * Robolectric tests of the wrapper layer. FPXInternal init stores the config. BaseWrapperManager
 * routes invoke calls by module and function name to wrapper singletons through ClassUtils, and
 * sends each outcome or error as one JSON object to the callback set in start. EchoWrapper serves
 * as the wrapper found by class name.
 */
package com.obterex.sdk.fpx.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.utils.FPXUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;

import java.util.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    /**
     * ClassUtils finds this class through its static getInstance, which returns the one INSTANCE.
     * echo returns its argument, fail always throws, and keep stores its argument in the static
     * kept.
     */
    public static class EchoWrapper extends BaseCoreWrapper {
        static final EchoWrapper INSTANCE = new EchoWrapper();
        static Object kept;

        public static EchoWrapper getInstance() {
            return INSTANCE;
        }

        public Object echo(Map<String, Object> map) {
            return map;
        }

        public void fail(Map<String, Object> map) {
            throw new IllegalStateException();
        }

        public void keep(Object value) {
            kept = value;
        }
    }

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FPXInternal.getInstance().init(activity, new JSONObject("{\"game_id\":\"g1\",\"env\":\"sandbox\"}"));
        // Each callback JSON is stored as a string, so assertions compare exact field order and
        // values.
        BaseWrapperManager.getInstance().setCallback(json -> results.add(json.toString()));
    }

    @Test
    public void startKeepsConfigAndCallsBackOneJson() throws Exception {
        assertSame(activity.getApplicationContext(), FPXInternal.getInstance().getContext());
        assertEquals("sandbox", BaseWrapperManager.getInstance().getFpxConfig("env"));
        assertEquals("g1", ConfigTools.INSTANCE.getFpxConfigByKey("game_id"));
        // A key absent from the config reads as an empty string rather than null.
        assertEquals("", ConfigTools.INSTANCE.getFpxConfigByKey("pay_url"));
        BaseWrapperManager.getInstance().wrapperCallback("platform", "login", 1, "ok", new JSONObject("{\"uid\":\"7\"}"));
        // Null data is sent as an empty JSON object, as the second expected entry shows.
        BaseWrapperManager.getInstance().wrapperCallback("platform", "logout", 0, "no", null);
        assertEquals("[{\"module\":\"platform\",\"func\":\"login\",\"code\":1,\"msg\":\"ok\",\"data\":{\"uid\":\"7\"}}, "
                + "{\"module\":\"platform\",\"func\":\"logout\",\"code\":0,\"msg\":\"no\",\"data\":{}}]", results.toString());
    }

    @Test
    public void startPrintsVersion() {
        // Relies on init printing Version's line as the first log under tag F+SdkVer.
        assertTrue(ShadowLog.getLogsForTag("F+SdkVer").get(0).msg.contains("sdkVer: 25.9.0"));
        assertTrue(ShadowLog.getLogsForTag("F+Sdk").stream().anyMatch(l -> l.msg.equals("[FPX] Package SDK Version: 25.9.0")));
    }

    @Test
    public void invokeOfUnknownModuleReports1003() {
        // An unknown module gives a null return and a -1003 callback naming the module and the
        // function.
        assertNull(BaseWrapperManager.getInstance().invoke("nosuch", "init", "{\"a\":1}"));
        assertTrue(results.get(0).startsWith("{\"module\":\"nosuch\",\"func\":\"init\",\"code\":-1003,"));
    }

    @Test
    public void wrapperMethodGetsParamsMapElse1002() throws Exception {
        BaseCoreWrapper wrapper = ClassUtils.classLoading(EchoWrapper.class.getName());
        assertSame(EchoWrapper.INSTANCE, wrapper);
        // A class that is not a BaseCoreWrapper gives null instead of an instance.
        assertNull(ClassUtils.classLoading(String.class.getName()));
        Map<String, Object> map = new HashMap<>();
        FPXUtil.parseJson2Map(new JSONObject("{\"a\":{\"b\":1},\"c\":[{\"d\":2}]}"), map);
        assertSame(map, ClassUtils.invoke(wrapper, "echo", "echo", map));
        assertEquals(1, ((Map<?, ?>) map.get("a")).get("b"));
        // parseJson2Map turns nested objects into maps, but objects inside arrays stay JSONObject.
        assertTrue(((List<?>) map.get("c")).get(0) instanceof JSONObject);
        // A missing method and a throwing method both return null and report -1002; exactly these
        // two callbacks arrive.
        assertNull(ClassUtils.invoke(wrapper, "echo", "missing", map));
        assertNull(ClassUtils.invoke(wrapper, "echo", "fail", map));
        assertEquals(2, results.size());
        assertTrue(results.get(0).startsWith("{\"module\":\"echo\",\"func\":\"missing\",\"code\":-1002,"));
        assertTrue(results.get(1).startsWith("{\"module\":\"echo\",\"func\":\"fail\",\"code\":-1002,"));

        assertTrue(ClassUtils.checkClass(EchoWrapper.class.getName(), BaseCoreWrapper.class));
        assertFalse(ClassUtils.checkClass(String.class.getName(), BaseCoreWrapper.class));
        // A null base class makes checkClass return false.
        assertFalse(ClassUtils.checkClass(EchoWrapper.class.getName(), null));
        assertSame(wrapper, ClassUtils.getInstance(EchoWrapper.class.getName(), EchoWrapper.class));
        // Invokes by class name with an explicit parameter type, which reaches keep on the
        // singleton.
        ClassUtils.invoke(EchoWrapper.class.getName(), "keep", "x", Object.class);
        assertEquals("x", EchoWrapper.kept);
    }
}
