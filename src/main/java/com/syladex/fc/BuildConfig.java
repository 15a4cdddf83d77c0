package com.syladex.fc;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.syladex.fc";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String[] SUPPORTED_LANGUAGES = {"en", "de", "cs", "fr", "it", "pl", "es", "pt", "tr", "vi", "ru", "uk", "ar", "ko"};
    public static final int VERSION_CODE = 565;
    public static final String VERSION_NAME = "5.5.25";
}
