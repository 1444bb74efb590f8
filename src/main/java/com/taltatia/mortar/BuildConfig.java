package com.taltatia.mortar;

public final class BuildConfig {
  // Fields from default config.
  public static final String APPLICATION_ID = "com.taltatia.testlabs";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final int VERSION_CODE = 680799;
  public static final String VERSION_NAME = "1.0.4.680799";
}
