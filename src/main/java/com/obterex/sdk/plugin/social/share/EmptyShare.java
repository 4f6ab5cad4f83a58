package com.obterex.sdk.plugin.social.share;

import com.obterex.sdk.plugin.social.Constant;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class EmptyShare implements IShare {

    /**
     * Holds the lazily created instance that every getInstance call returns.
     */
    private static EmptyShare share;

    /**
     * The first call creates the instance. Later calls return that same object, so callers may
     * compare results by identity.
     */
    public static IShare getInstance() {
        if (share == null) {
            share = new EmptyShare();
        }
        return share;
    }

    @Override
    public Constant.SocialPlatform getSocialPlatform() {
        return Constant.SocialPlatform.Unknown;
    }

    /**
     * Takes no action, so any config, including null, is accepted and dropped.
     */
    @Override
    public void init(JSONObject initConfig) {

    }

    /**
     * Ignores shareInfo. A null callback means nothing observable happens.
     */
    @Override
    public void shareText(ShareInfo shareInfo, ShareCallback callback) {
        if (callback != null) {
            callback.callback(1, "");
        }
    }

    @Override
    public void shareUrl(ShareInfo shareInfo, ShareCallback callback) {
        if (callback != null) {
            callback.callback(1, "");
        }
    }

    @Override
    public void shareImages(ShareInfo shareInfo, ShareCallback callback) {
        if (callback != null) {
            callback.callback(1, "");
        }
    }

    @Override
    public void shareVideo(ShareInfo shareInfo, ShareCallback callback) {
        if (callback != null) {
            callback.callback(1, "");
        }
    }

    @Override
    public List<Constant.ShareType> getSupportShareType() {
        // Collections.emptyList is immutable, so callers cannot add share types to the result.
        return Collections.emptyList();
    }


}
