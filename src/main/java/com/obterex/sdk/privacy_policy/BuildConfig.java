package com.obterex.sdk.privacy_policy;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.privacy_policy";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_TIME = "2025.07.22-17.06.51";
    public static final String GCID = "13fade2c97da654c64522599129d85a4961bee63";
    public static final String FPX_VERSION = "25.9.0";
    public static final String SDK_NAME = "privacy_policy";
    public static final String SDK_VERSION = "25.9.0";
}
