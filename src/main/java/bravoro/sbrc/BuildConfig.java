package bravoro.sbrc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "bravoro.sbrc";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "client";
    public final static int VERSION_CODE = 2016;
    public final static String VERSION_NAME = "2.1.2";
    public final static String GIT_COMMIT = "a02136d70a029910ae8b9e393986a04c89ef67ac";
}
