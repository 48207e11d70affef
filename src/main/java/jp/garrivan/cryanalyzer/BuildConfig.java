package jp.garrivan.cryanalyzer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.garrivan.cryanalyzer";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.28";
  public static final int ADD_POINT_BY_REWARD = 3;
  public static final int MAX_POINT_BY_REWARD = 100;
  public static final int VERSION_CODE = 10328;
}
