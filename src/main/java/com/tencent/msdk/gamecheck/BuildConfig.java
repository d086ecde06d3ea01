package com.tencent.msdk.gamecheck;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
