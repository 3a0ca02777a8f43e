package jp.co.galmemex.biz.lib.externalserviceprotocolstack;

/**
 * Internal Sub Module R.java
 */
public final class R {
    private R()
    {
    }

    /**
     * String R
     */
    public static final class string {
        /**
         * application name
         */
        public static int app_name = 0x7F11003A;

        private string()
        {
        }
    }
}
