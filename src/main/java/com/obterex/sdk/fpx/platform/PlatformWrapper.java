/*
 * Exposes the "platform" module. The game's init, getProductsInfo, pay and enterGame calls arrive
 * through BaseWrapperManager.invoke with params as a map. init must come first: it loads the
 * "products" config into ProductManager, sets up PlatformDistribution from the "platform" config,
 * hooks the game activity's lifecycle and then has PlatformDistribution pick the account and pay
 * templates. Later calls reach those templates through PlatformDistribution. getProductsInfo and
 * pay use only the pay template, while enterGame, resume and destroy use both through
 * forEachTemplate. Results reach the game through PlatformCallback.
 */
package com.obterex.sdk.fpx.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunMapUtil;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.pay.IFPXPay;
import com.obterex.sdk.fpx.platform.product.ProductManager;

import java.util.Map;

import org.json.JSONArray;

/**
 * The "platform" module as the game calls it through BaseWrapperManager.invoke. Results go back
 * through PlatformCallback.
 */
public class PlatformWrapper extends BaseCoreWrapper {
    private static final PlatformWrapper mInstance = new PlatformWrapper();

    public static PlatformWrapper getInstance() {
        return mInstance;
    }

    private PlatformWrapper() {
    }

    /** Loads the config's products and platform templates, then initialises the templates. */
    public void init(Map<String, Object> params) {
        try {
            String products = BaseWrapperManager.getInstance().getFpxConfig("products");
            // An empty "products" value becomes an empty array. The "platform" value is parsed as
            // it is, so an empty or malformed value throws a JSONException, which the catch below
            // reports as init code 0.
            ProductManager.getInstance().init(TextUtils.isEmpty(products) ? new JSONArray() : new JSONArray(products));
            PlatformDistribution.getInstance().init(FPXInternal.getInstance().getContext(),
                    new JSONArray(BaseWrapperManager.getInstance().getFpxConfig("platform")));
            // Each init adds another Application listener, so after two init calls every resume
            // and destroy runs the template hooks twice.
            registerLifecycle();
            // On success, init runs on the account template and then the pay template before code
            // 1 is reported. A failure from distribute reports code 0 with the error's message.
            PlatformDistribution.getInstance().distribute((accountTemplate, payTemplate) -> {
                forEachTemplate(accountTemplate, payTemplate, PlatformTemplate::init);
                PlatformCallback.getInstance().initCallback(1, "init success");
            }, e -> PlatformCallback.getInstance().initCallback(0, e.getMessage()));
        } catch (Exception e) {
            // Config parsing and setup failures, including a missing game activity, end here with
            // code 0. The message may be null.
            FunLog.w("PlatformWrapper::init > exception", e);
            PlatformCallback.getInstance().initCallback(0, e.getMessage());
        }
    }

    public void getProductsInfo(Map<String, Object> params) {
        PlatformTemplate payTemplate = PlatformDistribution.getInstance().getPayTemplate();
        // When there is no pay template, or it does not implement IFPXPay, the game gets a null
        // product list instead of an error.
        if (!(payTemplate instanceof IFPXPay)) {
            PlatformCallback.getInstance().getProductListCallback(null);
            return;
        }
        ((IFPXPay) payTemplate).initProductList(ProductManager.getInstance().getProductList(),
                list -> PlatformCallback.getInstance().getProductListCallback(list));
    }

    /** params: product_id, order_id. A product missing from the config leaves fpxProduct null. */
    public void pay(Map<String, Object> params) {
        String productId = FunMapUtil.getString(params, "product_id", "");
        // An empty or unknown product_id gives null, so the order keeps only its two ids and its
        // amount stays null.
        FPXProductData product = ProductManager.getInstance().getFPXProduct(productId);
        FpxOrderInfo order = new FpxOrderInfo();
        order.setOrderId(FunMapUtil.getString(params, "order_id", ""));
        order.setProductId(productId);
        if (product != null) {
            order.setProductName(product.getName());
            order.setAmount(product.getAmount());
            order.setCurrency(product.getCurrency());
            order.setFpxProduct(product);
        }
        // The amount goes through toFloat. For example, "4.99" logs 4.99f, while an unknown
        // product's null amount logs 0f.
        FPXLogAgent.getInstance().orderClick(productId, toFloat(order.getAmount()));
        ((IFPXPay) PlatformDistribution.getInstance().getPayTemplate()).pay(order);
    }

    /** params: role_id, role_level, vip_level, create_time_ts, aid, server_id. */
    public void enterGame(Map<String, Object> params) {
        FPXGameData gameData = new FPXGameData();
        gameData.roleId = FunMapUtil.getString(params, "role_id", "");
        gameData.roleLevel = FunMapUtil.getString(params, "role_level", "");
        gameData.vipLevel = FunMapUtil.getString(params, "vip_level", "");
        gameData.createTimeTs = FunMapUtil.getString(params, "create_time_ts", "");
        gameData.aid = FunMapUtil.getString(params, "aid", "");
        gameData.serverId = FunMapUtil.getString(params, "server_id", "");
        // The game data is stored before the templates are called, so a template that reads
        // FPXData in enterGame sees the new role.
        FPXData.getInstance().setGameData(gameData);
        FPXLogAgent.getInstance().gameStart();
        // Every template receives the same gameData object. This call passes true to distribute,
        // while the lifecycle callbacks pass false.
        PlatformDistribution.getInstance().distribute(
                (accountTemplate, payTemplate) -> forEachTemplate(accountTemplate, payTemplate, t -> t.enterGame(gameData)), true);
    }

    /** The game activity's resume and destroy reach the templates. */
    private void registerLifecycle() {
        // A null game activity throws on getApplication. init catches that and reports failure.
        Activity game = ActivityStackManager.getInstance().getGameActivity();
        game.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The check compares object identity, so other activities are ignored. A recreated
                // game activity is a new object and is ignored as well.
                if (activity == game) {
                    PlatformDistribution.getInstance().distribute(
                            (accountTemplate, payTemplate) -> forEachTemplate(accountTemplate, payTemplate, PlatformTemplate::onResume), false);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == game) {
                    PlatformDistribution.getInstance().distribute(
                            (accountTemplate, payTemplate) -> forEachTemplate(accountTemplate, payTemplate, PlatformTemplate::onDestroy), false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    private interface TemplateAction {
        void run(PlatformTemplate template);
    }

    /** Runs the action once on each template; one template that serves both is run once. */
    private static void forEachTemplate(PlatformTemplate accountTemplate, PlatformTemplate payTemplate, TemplateAction action) {
        // The account template runs before the pay template, and a null template is skipped.
        if (accountTemplate != null) {
            action.run(accountTemplate);
        }
        if (payTemplate != null && payTemplate != accountTemplate) {
            action.run(payTemplate);
        }
    }

    /**
     * Catching Exception maps both a null amount (NullPointerException) and text like "abc" to 0f.
     */
    private static float toFloat(String amount) {
        try {
            return Float.parseFloat(amount);
        } catch (Exception e) {
            return 0f;
        }
    }
}
