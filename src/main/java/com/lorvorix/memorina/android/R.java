package com.lorvorix.memorina.android;

public final class R {
    public static final class style {
        public final static int GdxTheme=0x7f040000;
    }
    public final static class attr {
    }
    public static final class drawable {
        public final static int ic_launcher=0x7f020000;
    }
    public static final class string {
        public final static int app_name=0x7f030000;
    }
}
