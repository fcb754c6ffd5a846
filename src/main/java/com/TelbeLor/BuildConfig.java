package com.TelbeLor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
