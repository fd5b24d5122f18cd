package com.veltato.paipaidudit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veltato.paipaidudit";
  public static final String BUILD_TYPE = "release";
  public static final String API_URL = "https://api.payservice.example/api/";
  public static final boolean ENABLE_LOG = false;
  public static final String BACKUP_API_URL = "http://backup.payservice.example/api/";
  public static final String CHANNEL = "YingYongBao";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.4.8";
}
