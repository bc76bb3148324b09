// Stand-in for the Qiniu SDK's Configuration: only the options this app sets, written from its
// call sites. The upload URL comes from the system property qiniu.upload.url, so useHttps is kept
// but has no effect.
package com.qiniu.android.storage;

public final class Configuration {
    /** Seconds. */
    final int connectTimeout;
    /** Seconds. */
    final int responseTimeout;
    final boolean useHttps;

    private Configuration(Builder builder) {
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        useHttps = builder.useHttps;
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private boolean useHttps;

        /** Seconds. */
        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        /** Seconds. */
        public Builder responseTimeout(int timeout) {
            responseTimeout = timeout;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        /** The code passes null: no record of partial uploads is kept. */
        public Builder recorder(Object recorder) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
