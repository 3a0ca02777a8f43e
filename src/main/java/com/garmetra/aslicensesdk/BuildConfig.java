package com.garmetra.aslicensesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.garmetra.aslicensesdk";
    public static final String BUILD_TYPE = "debug";
}
