package jaldalix.optional.share;

/**
 * Do not edit, auto generation by gradle.
 */
public final class ShareImplBuildConfig {
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String FLAVOR = "tob";

  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ttgame.tob.optional.share.impl";

  public static final int VERSION_CODE = 10000;

  public static final String VERSION_NAME = "2.4.4.0";
}
