package com.alibaba.dynamicconfigadapter;

/**
 * Wrapper class for application's resources
 */
public final class R {
    private R() { }

    /**
     * String resources
     */
    public static final class string {
        private string() { }
        public static final int app_name = 2131755047;
    }
}
