// Stand-in for Google Mobile Ads' obfuscated listener base type that the game's StartAdListener
// extends; it is an AdListener, so InterstitialAd.setAdListener accepts it.
package com.google.android.gms.ads;

public abstract class a_2 extends AdListener {
}
