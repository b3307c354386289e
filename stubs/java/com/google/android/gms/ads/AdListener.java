// Stand-in for Google Mobile Ads' AdListener (obfuscated names as the game calls them):
// b() loaded, c() closed, a(int) failed to load, a() and d() opened / left the application.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
