// Stand-in for the Pangle ad SDK's init config (the values are not used by the stand-in).
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        /**
         * All settings are ignored here, unlike Pangle's builder, which keeps them for SDK init.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
