package com.fendano.pinkmagictiles;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.fendano.pinkmagictiles";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 2020081202;
    public static final String VERSION_NAME = "2.6.4";
}
