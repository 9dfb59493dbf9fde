package com.adjust.purchase.sdk;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131361833;

        private string() {
        }
    }
}
