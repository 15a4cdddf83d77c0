// Stand-in for the Google Mobile Ads SDK's RequestConfiguration, which Maven Central doesn't serve.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public enum PublisherPrivacyPersonalizationState { DEFAULT, ENABLED, DISABLED }

    /**
     * Unlike the SDK's RequestConfiguration, this one has no getters, so the built values cannot
     * be read back.
     */
    private final PublisherPrivacyPersonalizationState personalizationState;
    private final List<String> testDeviceIds;

    RequestConfiguration(PublisherPrivacyPersonalizationState personalizationState, List<String> testDeviceIds) {
        this.personalizationState = personalizationState;
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private PublisherPrivacyPersonalizationState personalizationState = PublisherPrivacyPersonalizationState.DEFAULT;
        private final List<String> testDeviceIds = new ArrayList<>();

        public Builder setPublisherPrivacyPersonalizationState(PublisherPrivacyPersonalizationState state) {
            personalizationState = state;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds.clear();
            if (ids != null) testDeviceIds.addAll(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(personalizationState, new ArrayList<>(testDeviceIds));
        }
    }
}
