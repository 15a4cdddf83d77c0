package com.syladex.fc.base.sqlite.impl;

public final class R {

    public static final class string {
        public static int app_name = 2131951669;

        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme = 2132017166;

        public static int AppTheme = 2132017169;

        private style() {}
    }

    public static final class drawable {
        public static int ic_launcher = 2131231007;

        private drawable() {}
    }

    private R() {}
}
