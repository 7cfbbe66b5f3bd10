package com.cysaria.smartparking;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
