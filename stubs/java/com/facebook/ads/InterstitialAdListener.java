// Stand-in for the Facebook Audience Network's InterstitialAdListener (obfuscated names as the
// game calls them). The letters are this stand-in's choice: a() loaded, b() clicked, c() displayed,
// d() dismissed, e() impression logged.
package com.facebook.ads;

public interface InterstitialAdListener {
    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);

    void onError(Ad ad, AdError error);
}
