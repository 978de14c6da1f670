package com.qualazo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
