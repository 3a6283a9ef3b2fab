package cz.fenviren.ecoparkingcz;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.fenviren.ecoparkingcz";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.5.6";
  public static final int VERSION_CODE = 10305006;
}
