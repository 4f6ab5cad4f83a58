/*
 * Contract for one share platform. init takes its JSON config. Each share method matches one
 * Constant.ShareType and reports through ShareCallback. getSupportShareType lists which of those
 * methods the platform handles.
 */
package com.obterex.sdk.plugin.social.share;

import com.obterex.sdk.plugin.social.Constant;

import java.util.List;

import org.json.JSONObject;

public interface IShare {

    Constant.SocialPlatform getSocialPlatform();

    void init(JSONObject initConfig);

    void shareText(ShareInfo shareInfo, ShareCallback callback);

    void shareUrl(ShareInfo shareInfo, ShareCallback callback);

    void shareImages(ShareInfo shareInfo, ShareCallback callback);

    void shareVideo(ShareInfo shareInfo, ShareCallback callback);

    List<Constant.ShareType> getSupportShareType();
}
