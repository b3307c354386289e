/*
 * Holds game-wide static settings and lazily created MediaPlayer slots. Each play method builds
 * its slot from Start.context on the first call and reuses it afterwards. It starts the player
 * only when the player is not already playing and soundEnabled is set. stopAll releases the slots
 * and nulls them, so the next play call builds a fresh player. Within this class that is the only
 * way a slot picks up a different resId. playFinish, playAlert and playWarning form a fallback
 * chain for overlapping clips. Playback exceptions are swallowed throughout, and the class also
 * carries constant name and grid tables.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.media.MediaPlayer;

import com.peltelix.traindrivingsimulator.config.AppConstants;

import java.util.Random;

public class SoundPlayer {

	public static int currentIndex = 0;

	public static final String appName = AppConstants.appTitle;
	public static final String moreGamesPackage = "com.example.moregames";
	/**
	 * Starts as moreGamesPackage. ConfigDownloadTask overwrites it with the first '#'-separated
	 * part of the downloaded text, or resets it to moreGamesPackage when the download throws.
	 */
	public static String gamePackage = moreGamesPackage;

	public static final float[] speedFactors = { 1.78f, 2.23f, 2.45f };

	public static float speedStep = 0.1f;
	public static float displayHeight = 0.0f;
	public static float displayWidth = 0.0f;

	public static Random random = new Random();

	/**
	 * Each slot is null until its play method first creates it, and goes back to null after
	 * stopAll (startSound also after stopPrimaryMusic).
	 */
	private static MediaPlayer startSound = null;
	private static MediaPlayer crashSound = null;
	private static MediaPlayer engineSound = null;
	private static MediaPlayer whistleSound = null;
	private static MediaPlayer brakeSound = null;
	private static MediaPlayer doorSound = null;
	private static MediaPlayer clickSound = null;

	private static MediaPlayer alertSound = null;
	private static MediaPlayer warningSound = null;
	private static MediaPlayer bellSound = null;
	private static MediaPlayer tunnelSound = null;
	private static MediaPlayer signalSound = null;
	private static MediaPlayer stationSound = null;

	private static MediaPlayer ambienceSound = null;
	private static MediaPlayer announceSound = null;
	private static MediaPlayer idleSound = null;
	private static MediaPlayer hornSound = null;
	private static MediaPlayer bumpSound = null;
	private static MediaPlayer cheerSound = null;
	private static MediaPlayer failSound = null;
	private static MediaPlayer finishSound = null;

	/**
	 * Only playHorn checks musicEnabled, and it still needs soundEnabled to start. Every other
	 * play method checks soundEnabled alone, and hintsEnabled is not read in this class.
	 */
	public static boolean musicEnabled = true;
	public static boolean hintsEnabled = true;
	public static boolean soundEnabled = true;

	// Returns true only when playback was started by this call.
	public static boolean playClip(int resId) {
		boolean started = false;
		if (!soundEnabled)
			return started;
		// If MediaPlayer.create returns null, the isPlaying call throws and the catch leaves
		// started false. clickSound stays null, so the next call tries to create it again.
		try {
			// resId matters only when the slot is empty. For example, playClip(A) followed by
			// playClip(B) replays A until stopAll clears the slot.
			if (clickSound == null)
				clickSound = MediaPlayer.create(Start.context, resId);
			// A clip that is still playing is not restarted, so the call returns false.
			if (!clickSound.isPlaying()) {
				clickSound.start();
				started = true;
			}
		} catch (Exception e) {
		}
		return started;
	}

	/**
	 * Stops, releases and nulls the slots one after another inside a single try. If stop or
	 * release throws on one slot, the slots after it in this order are skipped and keep their
	 * players.
	 */
	public static void stopAll() {
		try {
			if (startSound != null) {
				startSound.stop();
				startSound.release();
				// Nulling after release matters because a released MediaPlayer cannot be started
				// again. The null makes the next play call create a new one.
				startSound = null;
			}

			if (clickSound != null) {
				clickSound.stop();
				clickSound.release();
				clickSound = null;
			}

			if (ambienceSound != null) {
				ambienceSound.stop();
				ambienceSound.release();
				ambienceSound = null;
			}

			if (announceSound != null) {
				announceSound.stop();
				announceSound.release();
				announceSound = null;
			}

			if (idleSound != null) {
				idleSound.stop();
				idleSound.release();
				idleSound = null;
			}

			if (hornSound != null) {
				hornSound.stop();
				hornSound.release();
				hornSound = null;
			}

			if (bumpSound != null) {
				bumpSound.stop();
				bumpSound.release();
				bumpSound = null;
			}

			if (cheerSound != null) {
				cheerSound.stop();
				cheerSound.release();
				cheerSound = null;
			}

			if (failSound != null) {
				failSound.stop();
				failSound.release();
				failSound = null;
			}

			if (finishSound != null) {
				finishSound.stop();
				finishSound.release();
				finishSound = null;
			}

			if (alertSound != null) {
				alertSound.stop();
				alertSound.release();
				alertSound = null;
			}

			if (warningSound != null) {
				warningSound.stop();
				warningSound.release();
				warningSound = null;
			}

			if (bellSound != null) {
				bellSound.stop();
				bellSound.release();
				bellSound = null;
			}

			if (tunnelSound != null) {
				tunnelSound.stop();
				tunnelSound.release();
				tunnelSound = null;
			}

			if (signalSound != null) {
				signalSound.stop();
				signalSound.release();
				signalSound = null;
			}

			if (stationSound != null) {
				stationSound.stop();
				stationSound.release();
				stationSound = null;
			}

			if (engineSound != null) {
				engineSound.stop();
				engineSound.release();
				engineSound = null;
			}

			if (crashSound != null) {
				crashSound.stop();
				crashSound.release();
				crashSound = null;
			}

			if (whistleSound != null) {
				whistleSound.stop();
				whistleSound.release();
				whistleSound = null;
			}

			if (brakeSound != null) {
				brakeSound.stop();
				brakeSound.release();
				brakeSound = null;
			}

			if (doorSound != null) {
				doorSound.stop();
				doorSound.release();
				doorSound = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Releases startSound only and leaves every other slot, including a paused ambience, as it is.
	 */
	public static void stopPrimaryMusic() {
		try {
			if (startSound != null) {
				startSound.stop();
				startSound.release();
				startSound = null;
			}
		} catch (Exception e) {
		}
	}
	
	public static void playAmbience(int resId) {
		if (soundEnabled) {
			try {
				if (ambienceSound == null)
					ambienceSound = MediaPlayer.create(Start.context, resId);
				if (!ambienceSound.isPlaying() && soundEnabled) {
					ambienceSound.start();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Pausing keeps the player and its position. A later playAmbience call sees it is not playing
	 * and calls start, which resumes rather than restarts.
	 */
	public static void pauseAmbience() {
		try {
			if (ambienceSound != null && ambienceSound.isPlaying())
				ambienceSound.pause();
		} catch (Exception e) {
		}
	}

	public static void playAnnounce(int resId) {
		if (soundEnabled) {
			try {
				if (soundEnabled) {
					if (announceSound == null)
						announceSound = MediaPlayer.create(Start.context, resId);
					if (!announceSound.isPlaying()) {
						announceSound.start();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static void playIdle(int resId) {
		if (soundEnabled) {
			try {
				if (idleSound == null)
					idleSound = MediaPlayer.create(Start.context, resId);
				if (!idleSound.isPlaying() && soundEnabled) {
					idleSound.start();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns false both when the idle slot is empty and when isPlaying throws.
	 */
	public static boolean isIdlePlaying() {
		try {
			if (idleSound != null) {
				return idleSound.isPlaying();
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static void pauseHorn() {
		try {
			if (hornSound != null && hornSound.isPlaying())
				hornSound.pause();
		} catch (Exception e) {
		}
	}

	/**
	 * Entry needs musicEnabled, but the start also needs soundEnabled. With music on and sound
	 * off, the player is created yet left silent.
	 */
	public static void playHorn(int resId) {
		if (musicEnabled) {
			try {
				if (hornSound == null)
					hornSound = MediaPlayer.create(Start.context, resId);
				if (!hornSound.isPlaying() && soundEnabled) {
					hornSound.start();
				}
			} catch (Exception e) {
			}
		}
	}

	public static void playBump(int resId) {
		if (soundEnabled) {
			try {
				if (bumpSound == null)
					bumpSound = MediaPlayer.create(Start.context, resId);
				if (!bumpSound.isPlaying() && soundEnabled) {
					bumpSound.start();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Like the other single-slot players, a call made while the cheer is still playing is ignored,
	 * not queued.
	 */
	public static void playCheer(int resId) {
		if (soundEnabled) {
			try {
				if (cheerSound == null)
					cheerSound = MediaPlayer.create(Start.context, resId);
				if (!cheerSound.isPlaying() && soundEnabled)
					cheerSound.start();
			} catch (Exception e) {
			}
		}
	}

	public static void playFail(int resId) {
		if (soundEnabled) {
			try {
				if (failSound == null)
					failSound = MediaPlayer.create(Start.context, resId);
				if (!failSound.isPlaying() && soundEnabled)
					failSound.start();
			} catch (Exception e) {
			}
		}
	}

	// When this player is busy, the next one in the chain takes over.
	public static void playFinish(int resId) {
		// Worked case: three quick playFinish(R) calls start finishSound, then alertSound, then
		// warningSound, each built from R if new. A fourth call while all three are still playing
		// does nothing.
		if (soundEnabled) {
			try {
				if (finishSound == null)
					finishSound = MediaPlayer.create(Start.context, resId);
				if (!finishSound.isPlaying() && soundEnabled)
					finishSound.start();
				else
					playAlert(resId);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * If alertSound was already created with a different resId, a fallback from playFinish plays
	 * that older clip, not the one passed in. Called directly, it falls through to playWarning and
	 * never back to finishSound.
	 */
	public static void playAlert(int resId) {
		if (soundEnabled) {
			try {
				if (alertSound == null)
					alertSound = MediaPlayer.create(Start.context, resId);
				if (!alertSound.isPlaying() && soundEnabled) {
					alertSound.start();
				} else {
					playWarning(resId);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Last link of the chain: a request arriving while warningSound plays is dropped.
	 */
	public static void playWarning(int resId) {
		if (soundEnabled) {
			try {
				if (warningSound == null) {
					warningSound = MediaPlayer.create(Start.context, resId);
				}
				if (!warningSound.isPlaying() && soundEnabled) {
					warningSound.start();
				}
			} catch (Exception e) {
			}
		}
	}

	public static final String[][] cityNameSets = new String[][] {
			{ "New DELHI", "KANPUR", "AGRA", "ITARSI", "LUCKNOW", "TIRUPATI",
					"ALLAHBAD", "PANAJI", "DAHOD", "RAJKOT", "CHENNAI", "AGRA",
					"RAMPUR", "HALDIA", "KOLKATA", "VELLORE", "AJMER", "KOTA",
					"IMPHAL", "PUNE" },
			{ "XICO", "SALTILLO", "MEXICALI", "PUEBLA", "ECATEPEC",
					"GUADALAJA", "TIJUANA", "LEON", "ZAPOPAN", "MONTERREY",
					"CHIHUAHU", "CULIACON", "MERIDA", "CANC\u00daN", "TORRE\u00d3N",
					"MORELIA", "TOLUCA", "TEPIC", "LA PAZ", "ZAMORA" },
			{ "BERLIN", "HAMBURG", "MUNICH", "COLOGNE", "FRANKFURT",
					"STUTGART", "ESSEN", "BONN", "BILEFELD", "MANNHEIM",
					"KARLSRUH", "M\u00dcNSTER", "KIEL", "HALLE", "L\u00dcBECK", "MAINZ",
					"KASSEL", "HAGEN", "HAMM", "HERNE" }, };

	/**
	 * Rows of byte literals, where every value must fit a signed byte (-128 to 127) to compile
	 * without a cast. As with cityNameSets, final protects only the reference, not the row
	 * contents.
	 */
	public static final byte[][] trackGrid = { { 1, -1, -1, -1, -1, -1, -1, 2,
			-1 }, { -1, 1, -1, -1, -1, -1, -1, 2, -1 }, { 6, 4, -1, -1, -1, -1,
			-1, 4, -1 }, { -1, -1, 10, -1, -1, -1, -1, 3, -1 }, { -1, -1, -1,
			-1, 1, -1, -1, 4, -1 }, { -1, -1, -1, -1, -1, 2, -1, 4, -1 }, {
			10, -1, -1, -1, -1, -1, -1, 7, -1 }, { -1, 10, -1, -1, -1, -1, -1,
			8, -1 }, { -1, -1, 12, -1, -1, -1, -1, 3, -1 }, { -1, -1, -1, 1,
			-1, -1, -1, 3, -1 }, { -1, -1, -1, 1, -2, -1, -1, 3, -1 }, { -1,
			-1, -1, -1, -1, -1, -1, 10, 4 }, { -1, -1, -1, -1, -1, -2, 1, 20,
			-1 },
			{ -1, -1, -1, -1, -1, -4, 2, 20, -1 }, { 15, 15, -1, -1, -1, -1,
					-1, 15, -1 }, { -1, -1, -1, 1, -3, -1, -1, 3, -1 }, { -1,
					-1, -1, 2, -3, -1, -1, 4, -1 }, { -1, -1, 14, -1, -1, -1,
					-1, 5, -1 }, { -1, -1, -1, -1, -1, 3, -1, 4, -1 }, { -1,
					-1, -1, -1, -1, -3, 3, 20, -1 }, { -1, -1, -1, -1, -1, -4,
					4, 20, -1 }, { -1, -1, -1, -1, -1, -1, -1, 10, 6 }, { -1,
					-1, -1, -1, -1, -4, 2, 20, -1 },
			{ 25, 25, -1, -1, -1, -1, -1, 20, -1 }, { -1, -1, -1, 4, -3, -1,
					-1, 4, -1 }, { -1, -1, 15, -1, -1, -1, -1, 5, -1 }, { -1,
					-1, -1, -1, -1, -4, 3, 20, -1 }, { -1, -1, 17, -1, -1, -1,
					-1, 5, -1 }, { -1, -1, -1, -1, -1, -1, -1, 10, 8 }, { -1,
					-1, -1, -1, -1, -4, 2, 20, -1 }, { -1, -1, -1, -1, -1, -4,
					4, 20, -1 }, { -1, -1, -1, -1, -2, -1, -1, 10, 6 }, { -1,
					-1, 12, -1, -1, -1, -1, 4, -1 },
			{ -1, -1, -1, 3, -2, -1, -1, 3, -1 }, { -1, -1, -1, -1, -1, -1,
					-1, 10, 10 }, { 30, -1, -1, -1, -1, -1, -1, 20, -1 }, { -1,
					30, -1, -1, -1, -1, -1, 20, -1 }, { -1, -1, -1, -2, -1, -4,
					2, 20, -1 }, { -1, -1, -1, -3, -1, -4, 3, 20, -1 }, { -1,
					-1, -1, -4, -1, -3, 4, 20, -1 }, };
}
