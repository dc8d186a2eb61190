package com.welvolin.directdrive;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
