package com.garvevex.lib.data;

import com.garvevex.lib.util.SPUtil;

/**
 * Shared settings.
 */
public class Constant {

    /**
     * The server the app talks to, kept in SPUtil under HOST, PORT and isSSL.
     */
    public static class Server {

        private static final String DEFAULT_HOST = "localhost";

        /**
         * The default port of the server stand-in (stubs/server).
         */
        private static final int DEFAULT_PORT = 8780;

        public static String HOST = DEFAULT_HOST;

        public static int PORT = DEFAULT_PORT;

        public static boolean SSL_FLAG = false;

        /**
         * Reloads the address from SPUtil; run after writing the keys.
         */
        public static void init() {
            HOST = SPUtil.getString("HOST", DEFAULT_HOST);
            PORT = SPUtil.getInt("PORT", DEFAULT_PORT);
            SSL_FLAG = SPUtil.getBoolean("isSSL", false);
        }

        /**
         * For example http://localhost:8780, with no slash at the end.
         */
        public static String getBaseUrl() {
            return (SSL_FLAG ? "https://" : "http://") + HOST + ":" + PORT;
        }
    }
}
