/*
 * Static entry point of the privacy module. The attach overloads wrap their arguments in an
 * FPPrivacyConfig and pass it to init. init stores the config in PrivacyInternal.Impl, registers
 * the config's terms as the default URLs and initialises FunH5SDK with the current activity. The
 * show, open and query methods delegate to PrivacyInternal.Impl. The two account deletion methods
 * read the stored config and do nothing useful until init has supplied a server URL, so init must
 * come first.
 */
package com.obterex.sdk.privacy;

import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.DeviceUtils;
import com.fun.sdk.base.utils.FunLanguageUtils;
import com.fun.sdk.base.utils.FunResUtil;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.bean.FPLocalPrivacyTerms;
import com.obterex.sdk.privacy.bean.FPPrivacyConfig;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;
import com.obterex.sdk.privacy.delete_account.DeleteTipsView;
import com.obterex.sdk.privacy.delete_account.OnDeleteCallback;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.listener.FPrivacyCallback;
import com.obterex.sdk.privacy.view.ShowHtmlView;
import com.obterex.sdk.privacy_policy.Version;

import java.util.Locale;
import java.util.Map;

/**
 * 隐私模块统一接口类
 *
 */
public final class FPPrivacy {



    static {
        // Runs once when the class is first initialised, which is triggered by the first call or
        // the first VIEW_GROUP read.
        Version.print();
    }

    /**
     * Holds the fully qualified name of this class. It is computed at class load and is not a
     * compile-time constant.
     */
    public static final String VIEW_GROUP = FPPrivacy.class.getName();


    /**
     * 初始化方法
     *
     * @param appId
     * @param serverUrl
     */
    public static void attach(String serverUrl, String appId) {
        FPPrivacyConfig config = new FPPrivacyConfig(serverUrl, appId);
        init(config);
    }

    /**
     * 初始化方法
     * @param appId
     * @param serverUrl
     * @param channelId
     * @param subChannelId
     * @param packageId
     */
    public static void attach(String serverUrl, String appId, String channelId, String subChannelId, String packageId) {
        FPPrivacyConfig config = new FPPrivacyConfig(serverUrl, appId, channelId, subChannelId, packageId);
        init(config);
    }

    /**
     * companyId is set on the config before init, so PrivacyInternal.Impl receives it together
     * with the other fields.
     */
    public static void attach(String serverUrl, String appId,
                              String channelId, String subChannelId, String packageId, String companyId) {
        FPPrivacyConfig config = new FPPrivacyConfig(serverUrl, appId, channelId, subChannelId, packageId);
        config.setCompanyId(companyId);
        init(config);
    }

    /**
     * A null config skips the attach and the default URLs, but FunH5SDK is still initialised. Any
     * server-dependent call made afterwards returns early.
     */
    public static void init(FPPrivacyConfig config) {
        if (config != null) {
            PrivacyInternal.Impl.attach(config);
            // Uses the terms carried by the config. setDefaultUrl ignores null terms, so a config
            // without terms leaves the existing defaults in place.
            setDefaultUrl(config.getTerms());
        }
        FunH5SDK.getInstance().init(FunSdk.getActivity());
    }


    /**
     * 设置默认链接(本地连接)
     *
     * @param privacyPolicy 隐私政策url
     * @param userAgreement  用户协议url
     */
    public static void setDefaultUrl(String privacyPolicy, String userAgreement) {
        FPLocalPrivacyTerms terms = new FPLocalPrivacyTerms();
        terms.setPrivacyPolicy(privacyPolicy);
        terms.setUserAgreement(userAgreement);
        setDefaultUrl(terms);
    }

    public static void setDefaultUrl(String privacyPolicy, String userAgreement,
                                     String childrenProtectionRules, String infoSharedPolicy) {
        FPLocalPrivacyTerms terms = new FPLocalPrivacyTerms();
        terms.setPrivacyPolicy(privacyPolicy);
        terms.setUserAgreement(userAgreement);
        terms.setChildren(childrenProtectionRules);
        terms.setThirdSDK(infoSharedPolicy);
        // Unlike the five-argument form, this overload passes an empty string as secrecy rather
        // than a caller value.
        terms.setSecrecy("");
        setDefaultUrl(terms);
    }

    public static void setDefaultUrl(String privacyPolicy, String userAgreement,
                                     String childrenProtectionRules, String infoSharedPolicy, String secrecy) {
        FPLocalPrivacyTerms terms = new FPLocalPrivacyTerms();
        terms.setPrivacyPolicy(privacyPolicy);
        terms.setUserAgreement(userAgreement);
        terms.setChildren(childrenProtectionRules);
        terms.setThirdSDK(infoSharedPolicy);
        terms.setSecrecy(secrecy);
        setDefaultUrl(terms);
    }

    /**
     * 设置默认链接(本地连接)
     */
    public static void setDefaultUrl(FPLocalPrivacyTerms terms) {
        // A null terms object is silently ignored, leaving the previous defaults untouched.
        if (terms != null) {
            PrivacyInternal.Impl.setDefaultUrl(terms);
        }
    }

    /**
     * 显示隐私信息
     *
     * @param callback
     * @param privacyCallback
     */
    public static void showPrivacy(FPCallback callback, FPrivacyCallback privacyCallback) {
        PrivacyInternal.Impl.showPrivacy(callback, privacyCallback);
    }

    /**
     * 显示隐私协议
     *
     * @param callback
     */
    @Deprecated
    public static void openPrivacy(FPCallback callback) {
        // This deprecated path runs checkPrivacy rather than showPrivacy.
        PrivacyInternal.Impl.checkPrivacy(callback);
    }

    /**
     * 显示隐私协议
     *
     * @param callback
     */
    @Deprecated
    public static void openPrivacy(FPCallback callback, Map<String, Object> extras) {
        PrivacyInternal.Impl.checkPrivacy(callback, extras);
    }

    /**
     * 显示隐私协议片段
     *
     * @param url
     */
    public static void openPrivacy(String url) {
        // Opens the given URL directly in the privacy web view, with no check against the stored
        // config.
        PrivacyInternal.Impl.openPrivacyWeb(url);
    }

    /**
     * 门户注销页面接口
     * @param sessionKey
     * @param onDeleteCallback callback
     */
    public static void deleteAccountWithAccount(String sessionKey, OnDeleteCallback onDeleteCallback) {
        // Returns without invoking onDeleteCallback when init has not stored a config with a
        // server URL. Query values are appended as given after the server URL, starting with
        // "?app_id=", so the server URL must not already carry a query string.
        FPPrivacyConfig fpPrivacyConfig = PrivacyInternal.Impl.config;
        if(fpPrivacyConfig == null || TextUtils.isEmpty(fpPrivacyConfig.getServerUrl())) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(fpPrivacyConfig.getServerUrl());
        stringBuilder.append("?app_id=").append(fpPrivacyConfig.getAppId());
        stringBuilder.append("&channel_id=").append(fpPrivacyConfig.getChannelId());
        stringBuilder.append("&sub_channel_id=").append(fpPrivacyConfig.getSubChannelId());
        stringBuilder.append("&package_id=").append(fpPrivacyConfig.getPackageId());
        stringBuilder.append("&session_key=").append(sessionKey);
        stringBuilder.append("&country_code=").append(Locale.getDefault().getCountry());
        stringBuilder.append("&device_id=").append(DeviceUtils.getAndroidId());
        stringBuilder.append("&lang=").append(FunLanguageUtils.getLocaleLang());
        stringBuilder.append("&os=android");
        String url = stringBuilder.toString();
        // The callback is registered with the shared DeleteCallbackManager before the page opens.
        // A later call replaces it.
        DeleteCallbackManager.getInstance().setDeleteCallback(onDeleteCallback);
        // the full url carries the session key, so only the server address is logged
        FunLog.d("[DeleteAccount] url:" + fpPrivacyConfig.getServerUrl());
        // The page title comes from a string resource, and the page is shown on FunSdk's current
        // activity.
        ShowHtmlView.show(FunSdk.getActivity(), FunResUtil.getString("fp_privacy_policy__delete_account_action_title"), url);
    }

    /**
     * 显示注销tips
     * @param accountId
     * @param language
     * @param sessionKey
     * @param onDeleteCallback
     */
    public static void showRelieveAccountWithAccountId(String accountId, String language, String sessionKey, OnDeleteCallback onDeleteCallback) {
        // Same init precondition as deleteAccountWithAccount, but here it is logged.
        // onDeleteCallback is not called on this early return.
        if(PrivacyInternal.Impl.config == null || TextUtils.isEmpty(PrivacyInternal.Impl.config.getServerUrl())) {
            FunLog.d("[FPPrivacy] must init!");
            return;
        }
        DeleteTipsView.showView(accountId, language, sessionKey, onDeleteCallback);
    }

    /**
     * 是否显示隐私提示
     * @return true:显示， false表示未开启
     */
    public boolean isShowPrivacyTips() {
        // These query methods are instance methods, yet they read only the shared static state in
        // PrivacyInternal.Impl.
        return PrivacyInternal.Impl.isShowPrivacyTips();
    }

    /**
     * 是否显示隐私协议
     * @return true:显示， false表示未开启
     */
    public boolean isShowPrivacyTerms() {
        return PrivacyInternal.Impl.isShowPrivacyTerms();
    }

    /**
     * 是否显示账号注销
     *
     * @return true:显示 false表示未开启
     */
    public boolean isShowDeleteAccount() {
        return PrivacyInternal.Impl.isShowDeleteAccount();
    }
}
