package com.obterex.sdk.plugin.social.share;

/**
 * What a share call sends; the share platforms read it.
 */
public class ShareInfo {
}
