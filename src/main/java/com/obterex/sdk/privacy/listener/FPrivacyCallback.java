/*
 * Lets the caller run its own account deletion when that list entry is tapped.
 */
package com.obterex.sdk.privacy.listener;

public interface FPrivacyCallback {
    /** 用户在隐私列表中点击了注销账号 */
    void onDeleteAccount();
}
