package com.example.pulltorefreshtest;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0203a9;
    }
    public static final class id {
        public static final int icon=0x7f08023c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030004;
        public static final int header=0x7f030068;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070007;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0001;
    }
}
