package pl.com.fenvovex.clockprogramer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.com.fenvovex.clockprogramer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pcz";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "1.30";
}
