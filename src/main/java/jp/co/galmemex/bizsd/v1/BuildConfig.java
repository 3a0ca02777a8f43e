package jp.co.galmemex.bizsd.v1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "jp.co.galmemex.bizht.v1";
    public static final String BUILD_TYPE = "retail";
    public static final String FLAVOR = "htDip";
    public static final int VERSION_CODE = 16295;
    public static final String VERSION_NAME = "1.4.9";
    // Fields from product flavor: ht
    public static final String FLAVOR_product = "ht";
    // Fields from product flavor: dip
    public static final String FLAVOR_installPackagePermission = "dip";
}
