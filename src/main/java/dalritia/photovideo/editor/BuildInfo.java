/*
 * Fixed build constants for the release build: application id, build type, flavor, and version
 * code and name.
 */
package dalritia.photovideo.editor;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dalritia.photovideo.editor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
}
