package video.pano.liveplayer;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "video.pano.liveplayer";
    public static final String BUILD_TYPE = "debug";
}
