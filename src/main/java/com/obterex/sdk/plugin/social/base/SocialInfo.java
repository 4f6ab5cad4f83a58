/*
 * Holds one signed-in social account, with all fields final, set once by the constructor and only
 * read through getters. The type parameter T carries the platform's own extra data; IAuth fills it
 * with a JSONObject.
 */
package com.obterex.sdk.plugin.social.base;

/**
 * The account a social platform signed in, with the platform's own extra data.
 */
public class SocialInfo<T> {

    private final String socialId;
    private final String socialToken;
    private final String socialName;
    private final String socialEmail;
    private final String socialPlatform;
    private final String socialAvatar;
    private final T socialData;

    /**
     * Arguments are stored as given, with no checks, so any field may be null and its getter then
     * returns null.
     */
    public SocialInfo(String socialId, String socialToken, String socialName, String socialEmail,
                      String socialPlatform, String socialAvatar, T socialData) {
        this.socialId = socialId;
        this.socialToken = socialToken;
        this.socialName = socialName;
        this.socialEmail = socialEmail;
        this.socialPlatform = socialPlatform;
        this.socialAvatar = socialAvatar;
        this.socialData = socialData;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public String getSocialName() {
        return socialName;
    }

    public String getSocialEmail() {
        return socialEmail;
    }

    public String getSocialPlatform() {
        return socialPlatform;
    }

    public String getSocialAvatar() {
        return socialAvatar;
    }

    public T getSocialData() {
        return socialData;
    }
}
