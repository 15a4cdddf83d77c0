// Stand-in for the UMP consent SDK's ConsentRequestParameters, which Maven Central doesn't serve.
package com.google.android.ump;

public class ConsentRequestParameters {
    private final ConsentDebugSettings debugSettings;

    ConsentRequestParameters(ConsentDebugSettings debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static class Builder {
        private ConsentDebugSettings debugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            debugSettings = settings;
            return this;
        }

        /**
         * UMP applies debug settings, but requestConsentInfoUpdate here ignores the built
         * parameters.
         */
        public ConsentRequestParameters build() { return new ConsentRequestParameters(debugSettings); }
    }
}
