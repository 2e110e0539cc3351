package com.jalvoza.finder;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String APPLICATION_ID = "com.example.finder";

  public static final String BUILD_TYPE = "debug";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0 Beta";

  public static final String R2_ACCESS_KEY_ID = "";

  public static final String R2_BUCKET = "";

  public static final String R2_ENDPOINT = "";

  public static final String R2_SECRET_ACCESS_KEY = "";
}
