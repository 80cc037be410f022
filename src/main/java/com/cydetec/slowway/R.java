package com.cydetec.slowway;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131886120;

        private string() {
        }
    }
}
