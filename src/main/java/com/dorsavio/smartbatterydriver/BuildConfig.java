package com.dorsavio.smartbatterydriver;

public final class BuildConfig
{

    public static final String APPLICATION_ID = "com.dorsavio.smartbatterydriver";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "6.21";

    public BuildConfig()
    {
    }
}
