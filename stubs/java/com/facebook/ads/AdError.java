// Stand-in for the Facebook Audience Network's AdError (obfuscated name as the game calls it).
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** getErrorMessage */
    public String b() {
        return message;
    }
}
