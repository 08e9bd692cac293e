package com.zallarix.iminc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
