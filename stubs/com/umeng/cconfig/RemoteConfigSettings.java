// Stand-in for the Umeng remote-config SDK's RemoteConfigSettings (com.umeng.umsdk:cconfig), which
// is not served.
package com.umeng.cconfig;

public class RemoteConfigSettings {

    public static class Builder {
        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
