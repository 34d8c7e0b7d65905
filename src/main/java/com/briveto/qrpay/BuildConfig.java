package com.briveto.qrpay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.briveto.qrpay";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.9.1";
  // The server the app talks to: the stand-in of stubs/ on this machine.
  public static final String API_URL = "http://127.0.0.1:8089/";
  // The public origin of the vending QR links; the HTTP client sends its requests to API_URL.
  public static final String VENDING_ORIGIN = "https://vending.merchant-three.example/";
}
