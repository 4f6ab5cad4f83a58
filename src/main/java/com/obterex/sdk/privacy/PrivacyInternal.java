/*
 * Runs the privacy flow from two fields that callers set: attach stores the module config and
 * setDefaultUrl stores the term URLs. showPrivacy lists the terms that are set, plus a
 * delete-account entry when the config has a server URL; it opens a term in a web page or hands
 * deletion to the caller. checkPrivacy shows a consent dialog until the user agrees once, and the
 * agreement is kept in app-private SharedPreferences. Results return through FPCallback as 1 or 0.
 */
package com.obterex.sdk.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunMapUtil;
import com.fun.sdk.base.utils.FunResUtil;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.bean.FPLocalPrivacyTerms;
import com.obterex.sdk.privacy.bean.FPPrivacyConfig;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.listener.FPrivacyCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 隐私模块实现
 */
public enum PrivacyInternal {
    /**
     * The sole instance; DeleteTipsView reads config through PrivacyInternal.Impl.
     */
    Impl;

    /**
     * Nothing here ever writes false to this key, so once agreement is stored the consent dialog
     * is not shown again.
     */
    private static final String SP_NAME = "fp_privacy";
    private static final String KEY_AGREED = "privacy_agreed";

    public FPPrivacyConfig config;
    private FPLocalPrivacyTerms terms;

    public void attach(FPPrivacyConfig config) {
        this.config = config;
    }

    public void setDefaultUrl(FPLocalPrivacyTerms terms) {
        this.terms = terms;
    }

    /**
     * 隐私列表: 已设置的条款, 以及(有服务器地址时)注销账号。
     * callback: 列表关闭 -> 1, 没有可显示的内容 -> 0
     */
    public void showPrivacy(FPCallback callback, FPrivacyCallback privacyCallback) {
        // names and actions grow in step, so the tapped index picks the matching action. For
        // example, with only the user agreement and a server URL set, index 0 opens the agreement
        // and index 1 calls onDeleteAccount.
        List<String> names = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (terms != null) {
            addTerm(names, actions, "fp_privacy_policy__privacy_policy", terms.getPrivacyPolicy());
            addTerm(names, actions, "fp_privacy_policy__user_agreement", terms.getUserAgreement());
            addTerm(names, actions, "fp_privacy_policy__children", terms.getChildren());
            addTerm(names, actions, "fp_privacy_policy__third_sdk", terms.getThirdSDK());
            addTerm(names, actions, "fp_privacy_policy__secrecy", terms.getSecrecy());
        }
        if (isShowDeleteAccount()) {
            names.add(FunResUtil.getString("fp_privacy_policy__delete_account_action_title"));
            actions.add(() -> privacyCallback.onDeleteAccount());
        }
        // With nothing to list, the callback gets 0 and no dialog appears.
        if (names.isEmpty()) {
            FunLog.d("[PrivacyInternal|showPrivacy] nothing to show");
            callback.callback(0, "no privacy terms");
            return;
        }
        // Tapping an item also dismisses the list, so the dismiss listener reports 1 after an
        // action as well as after a plain close.
        new AlertDialog.Builder(FunSdk.getActivity())
                .setTitle(FunResUtil.getString("fp_privacy_policy__title"))
                .setItems(names.toArray(new String[0]), (dialog, which) -> actions.get(which).run())
                .setOnDismissListener(dialog -> callback.callback(1, "close"))
                .show();
    }

    /**
     * A null or empty URL adds nothing, which keeps that term out of the list.
     */
    private void addTerm(List<String> names, List<Runnable> actions, String nameRes, String url) {
        if (!TextUtils.isEmpty(url)) {
            names.add(FunResUtil.getString(nameRes));
            actions.add(() -> openPrivacyWeb(url));
        }
    }

    public void checkPrivacy(FPCallback callback) {
        checkPrivacy(callback, null);
    }

    /**
     * 已同意 -> 直接回调1; 否则弹出同意弹窗(extras 可给 title/content): 同意 -> 记录并回调1, 不同意 -> 0
     */
    public void checkPrivacy(FPCallback callback, Map<String, Object> extras) {
        if (isAgreed()) {
            callback.callback(1, "agreed");
            return;
        }
        String title = FunMapUtil.getString(extras, "title", FunResUtil.getString("fp_privacy_policy__tips_title"));
        String content = FunMapUtil.getString(extras, "content", FunResUtil.getString("fp_privacy_policy__tips_content"));
        // The dialog is not cancelable, so only the two buttons close it, and each of them answers
        // the callback.
        new AlertDialog.Builder(FunSdk.getActivity())
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(FunResUtil.getString("fp_privacy_policy__agree"), (dialog, which) -> {
                    // The flag is saved before the callback runs, so a check made from inside the
                    // callback already sees agreement. apply updates the in-memory preferences at
                    // once and writes to disk later.
                    preferences().edit().putBoolean(KEY_AGREED, true).apply();
                    callback.callback(1, "agree");
                })
                .setNegativeButton(FunResUtil.getString("fp_privacy_policy__disagree"),
                        (dialog, which) -> callback.callback(0, "disagree"))
                .show();
    }

    public void openPrivacyWeb(String url) {
        FunH5SDK.getInstance().openUrl(url);
    }

    /** 条款已设置且尚未同意 */
    public boolean isShowPrivacyTips() {
        // Only the privacy policy and the user agreement count as terms here.
        return isShowPrivacyTerms() && !isAgreed();
    }

    /** 隐私政策或用户协议至少设置了一个 */
    public boolean isShowPrivacyTerms() {
        return terms != null
                && (!TextUtils.isEmpty(terms.getPrivacyPolicy()) || !TextUtils.isEmpty(terms.getUserAgreement()));
    }

    public boolean isShowDeleteAccount() {
        return config != null && !TextUtils.isEmpty(config.getServerUrl());
    }

    private boolean isAgreed() {
        return preferences().getBoolean(KEY_AGREED, false);
    }

    /**
     * The preferences are opened on each call through the application context, so the flag
     * persists across restarts.
     */
    private SharedPreferences preferences() {
        return FunSdk.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
