/*
 * Stand-in for the ad service's request, which is not served here: the builder takes the request
 * agent that the app sets, and no request is sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
