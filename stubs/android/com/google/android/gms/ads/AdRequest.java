/*
 * Stand-in for the ad service's request (the real one is not served by the registries reached
 * here): it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
