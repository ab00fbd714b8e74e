package com.dorrevia.callerid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrevia.callerid";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String apiKey = "YOUR_API_KEY";
  // The shop's order server: the stand-in (stubs/OrderServer.java) on this machine.
  public static final String ORDER_URL = "http://127.0.0.1:18080/orders";
}
