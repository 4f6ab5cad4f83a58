/*
 * Mutable holder for five term URLs; each starts null and its setter may replace it at any time.
 * showPrivacy skips any URL left null or empty, and isShowPrivacyTerms looks only at the privacy
 * policy and the user agreement.
 */
package com.obterex.sdk.privacy.bean;

/**
 * 隐私条款链接
 */
public class FPLocalPrivacyTerms {
    private String privacyPolicy;
    private String userAgreement;
    private String children;
    private String thirdSDK;
    private String secrecy;

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getThirdSDK() {
        return thirdSDK;
    }

    public void setThirdSDK(String thirdSDK) {
        this.thirdSDK = thirdSDK;
    }

    public String getSecrecy() {
        return secrecy;
    }

    public void setSecrecy(String secrecy) {
        this.secrecy = secrecy;
    }
}
