package com.meldenix.threekingdoms;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
