package jaldalix.optional.share;

/**
 * Do not edit, auto generation by gradle.
 */
public final class OptionalShareBuildConfig {
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String FLAVOR = "tob";

  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ttgame.tob.optional.share_impl";

  public static final int VERSION_CODE = 24400;

  public static final String VERSION_NAME = "2.4.4.0";
}
