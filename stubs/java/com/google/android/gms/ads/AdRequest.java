// Stand-in for Google Mobile Ads' AdRequest (obfuscated names as the game calls them); it carries
// nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        /** build */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
