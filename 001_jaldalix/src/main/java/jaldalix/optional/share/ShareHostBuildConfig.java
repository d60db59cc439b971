package jaldalix.optional.share;

/**
 * Do not edit, auto generation by gradle.
 */
public final class ShareHostBuildConfig {
  public static final String APPLICATION_ID = "com.bytedance.ttgame.tob.zeus.share.host";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String FLAVOR = "tob";

  public static final int VERSION_CODE = 24400;

  public static final String VERSION_NAME = "2.4.4.0";
}
