package com.daltavel.education;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final Boolean USE_STETHO = false;
    public static final Boolean LOG_ENABLE = false;
    public static final Boolean HIDE_SSL = false;
}
