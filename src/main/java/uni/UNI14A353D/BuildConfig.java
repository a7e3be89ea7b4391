package uni.UNI14A353D;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "uni.UNI14A353D";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 106;
    public static final String VERSION_NAME = "1.3.6";
    public static final String OAK = "YOUR_OAK";
}
