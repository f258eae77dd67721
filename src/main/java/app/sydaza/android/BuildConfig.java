package app.sydaza.android;

public final class BuildConfig {
    public static final String APPLICATION_ID = "app.sydaza.android";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 80;
    public static final String VERSION_NAME = "1.0";
}
