package com.peltelix.traindrivingsimulator.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.peltelix.traindrivingsimulator.R;
import com.peltelix.traindrivingsimulator.config.AppConstants;

import org.rajawali3d.Object3D;

import java.util.ArrayList;

/**
 * The game's frame loop and input. update() runs on the renderer's thread every frame; touches and
 * setScreen come from the UI thread, so touches are queued and a new screen is set up by the next
 * update(). Calls that need the UI thread (ads, other activities, alerts) are posted to it.
 */
public class TouchHandler {

	/*
	 * World <-> HUD pixels. The camera looks down -z with the engine's default vertical field of
	 * view of 45 degrees, so at depth D in front of it the view is 2*D*tan(22.5) units high and
	 * aspect = SoundPlayer.displayWidth / SoundPlayer.displayHeight times as wide; that
	 * view is the 1024x512 HUD canvas, stretched over the display as the HUD plane is. HUD pixel
	 * (hx, hy) at depth D is world x = camX + (hx - 512) / 512 * D * tan(22.5) * aspect,
	 * y = camY + (256 - hy) / 256 * D * tan(22.5), z = camZ - D. A sprite createSprite made from a
	 * w x h pixel bitmap is w/24 x h/24 units, so it covers W x H HUD pixels at depth D when scaled by
	 * (W / 512 * D * tan(22.5) * aspect / (w / 24), H / 256 * D * tan(22.5) / (h / 24)). Menus:
	 * camera (0, 0, 24) looking at the origin, HUD plane at D 24 (z 0), buttons at D 23 (z 1).
	 * Driving: camera CAB looking down -z, HUD plane at D 1.2, in front of the world.
	 */
	static final double TAN = Math.tan(Math.toRadians(22.5));
	static final double CAB_X = -0.35, CAB_Y = 4.8;

	// The 3D buttons in the order of BUTTON_ASSETS, and where each screen shows them:
	// {screen, button, left, top, width, height} in HUD pixels.
	static final String[] BUTTON_ASSETS = { "ui/more.png", "ui/playbtn.png", "ui/rate.png",
			"ui/setting.png", "ui/resume.png", "ui/play2.png", "ui/backbtn.png", "ui/home.png" };
	/**
	 * These are indices into BUTTON_ASSETS, buttons() and buttonSizes, so all three must keep the
	 * same order.
	 */
	static final int MORE = 0, PLAY = 1, RATE = 2, SETTINGS = 3, RESUME = 4, PLAY2 = 5, BACK = 6,
			HOME = 7;
	/**
	 * Screens 3 and 8 are the failed and complete ends of a run. RESUME on screen 10 goes back to
	 * driving.
	 */
	static final int[][] LAYOUT = { { 1, PLAY, 416, 200, 192, 96 }, { 1, MORE, 156, 320, 192, 96 },
			{ 1, SETTINGS, 416, 320, 192, 96 }, { 1, RATE, 676, 320, 192, 96 },
			{ 1, BACK, 16, 16, 128, 64 }, { 4, BACK, 40, 400, 192, 96 },
			{ 4, PLAY2, 792, 400, 192, 96 }, { 6, BACK, 40, 400, 192, 96 },
			{ 6, PLAY2, 792, 400, 192, 96 }, { 9, BACK, 40, 400, 192, 96 },
			{ 3, HOME, 40, 400, 192, 96 }, { 3, PLAY2, 792, 400, 192, 96 },
			{ 8, HOME, 40, 400, 192, 96 }, { 8, PLAY2, 792, 400, 192, 96 },
			{ 10, HOME, 40, 400, 192, 96 }, { 10, RESUME, 792, 400, 192, 96 } };

	// A run: stations come every 1200 position units; position wraps from 100 to -1100. The stop
	// zone is (-30, 0), a stop is perfect when the stop board (z = position + 8) is within 4 units
	// of the cab, and the level crossing passes the cab at -700.
	static final float WRAP = 1200f, CROSSING = -700f;

	TrackRenderer renderer;
	Start start;
	int pressedButton = 0;
	// How far the world has scrolled in this run; resetTrack sets it back to 0.
	float offset = 0;
	final ArrayList<float[]> touches = new ArrayList<float[]>();
	boolean screenChanged = true, floatAdAsked = false;
	int downTarget = -1, boardLeft, alightLeft;
	float lastSpeed;
	float[][] buttonSizes;

	public TouchHandler(TrackRenderer renderer, Context context) {
		this.renderer = renderer;
		this.start = (Start) context;
	}

	void setScreen(int index) {
		SoundPlayer.currentIndex = index;
		screenChanged = true;
	}

	void handleTouch(MotionEvent event) {
		// Scaled from display pixels to the 1024x512 HUD: e.g. x 540 on a 1080-wide display
		// becomes 512.
		float[] touch = { event.getActionMasked(), event.getX() * 1024 / SoundPlayer.displayWidth,
				event.getY() * 512 / SoundPlayer.displayHeight };
		// Locked because the UI thread adds here while update() drains the list on the renderer
		// thread.
		synchronized (touches) {
			touches.add(touch);
		}
	}

	void update() {
		if (renderer.extraLayer == null) {
			// Screen 0 shows the logo for half a second; then the scene loads and Start restores the
			// saved screen, which it does only once extraLayer exists.
			synchronized (touches) {
				touches.clear();
			}
			if (++renderer.frameCounter == 30) {
				renderer.loadScene();
				if (renderer.extraLayer != null)
					ui(0, null);
			}
			return;
		}
		renderer.frameCounter++;
		synchronized (touches) {
			// Touches run before the screen is shown, so a tap's setScreen takes effect in this
			// same frame.
			for (float[] touch : touches)
				touch((int) touch[0], touch[1], touch[2]);
			touches.clear();
		}
		if (SoundPlayer.currentIndex == 0)
			setScreen(1);
		if (screenChanged) {
			screenChanged = false;
			showScreen(SoundPlayer.currentIndex);
		}
		floatAd();
		if (SoundPlayer.currentIndex == 2)
			drive();
		// Both planes are drawn on every frame of a run; a run that just ended shows its end
		// screen from the next frame on.
		if (SoundPlayer.currentIndex == 2 && !screenChanged) {
			renderer.extraLayer.drawScreen(1, renderer.frameCounter, (int) SoundPlayer.displayWidth,
					(int) SoundPlayer.displayHeight);
			place();
		}
		renderer.extraLayer.drawScreen(0, renderer.frameCounter, (int) SoundPlayer.displayWidth,
				(int) SoundPlayer.displayHeight);
	}

	Object3D[] buttons() {
		return new Object3D[] { renderer.moreButton, renderer.playButton, renderer.rateButton,
				renderer.settingsButton, renderer.resumeButton, renderer.play2Button,
				renderer.backButton, renderer.homeButton };
	}

	// Places a sprite of baseW x baseH units (at scale 1) over a HUD rectangle, as mapped above.
	void cover(Object3D sprite, double baseW, double baseH, double camX, double camY, double camZ,
			double depth, int left, int top, int width, int height) {
		// Half-height and half-width of the view at this depth. Menus at depth 24 on a 16:9
		// display give h = 24 * 0.414 = 9.94 and w = 17.67, so the 8x4 HUD plane is scaled by 4.42
		// x 4.97.
		double h = depth * TAN, w = h * SoundPlayer.displayWidth / SoundPlayer.displayHeight;
		// Centres the sprite on the rectangle; HUD y grows downward while world y grows upward.
		sprite.setPosition(camX + (left + width / 2.0 - 512) / 512 * w,
				camY + (256 - top - height / 2.0) / 256 * h, camZ - depth);
		sprite.setScale(width / 512.0 * w / baseW, height / 256.0 * h / baseH, 1);
	}

	void showScreen(int n) {
		HudRenderer hud = renderer.extraLayer;
		renderer.setVisible(n == 2);
		renderer.logoSprite.setVisible(false);
		Object3D[] buttons = buttons();
		for (Object3D button : buttons)
			button.setVisible(false);
		hud.planes[1].setVisible(n == 2);
		if (n == 2) {
			pressedButton = 0;
			renderer.getCurrentCamera().setPosition(CAB_X, CAB_Y, 0);
			renderer.getCurrentCamera().setLookAt(CAB_X, CAB_Y, -100);
			// The HUD plane fills the whole view 1.2 units in front of the cab.
			cover(hud.planes[0], 8, 4, CAB_X, CAB_Y, 0, 1.2, 0, 0, 1024, 512);
			return;
		}
		SoundPlayer.pauseAmbience();
		SoundPlayer.pauseHorn();
		renderer.getCurrentCamera().setPosition(0, 0, 24);
		renderer.getCurrentCamera().setLookAt(0, 0, 0);
		cover(hud.planes[0], 8, 4, 0, 0, 24, 24, 0, 0, 1024, 512);
		// Sizes are read once from the bitmaps; pixels / 24 is the size createSprite gives, as in
		// the mapping above.
		if (buttonSizes == null) {
			buttonSizes = new float[BUTTON_ASSETS.length][];
			for (int i = 0; i < BUTTON_ASSETS.length; i++) {
				Bitmap bitmap = TrackRenderer.loadAsset(BUTTON_ASSETS[i]);
				buttonSizes[i] = new float[] { bitmap.getWidth() / 24f, bitmap.getHeight() / 24f };
			}
		}
		for (int[] l : LAYOUT) {
			if (l[0] == n) {
				buttons[l[1]].setVisible(true);
				cover(buttons[l[1]], buttonSizes[l[1]][0], buttonSizes[l[1]][1], 0, 0, 24, 23, l[2],
						l[3], l[4], l[5]);
			}
		}
		// On the route and train screens the box marks the current choice.
		pressedButton = n == 4 ? renderer.state.trackIndex + 2 : n == 6 ? renderer.state.trainIndex + 2 : 0;
		// An interstitial is requested every time screen 10 is shown.
		if (n == 10)
			ui(2, null);
	}

	// The float ad shows on the menus once the SDK has a campaign, and nowhere else.
	void floatAd() {
		int n = SoundPlayer.currentIndex;
		if (n == 1 || n == 4 || n == 6 || n == 9) {
			// The ad is asked for once per stay on the menus; moving between menu screens does not
			// ask again.
			if (!floatAdAsked && AdAvailabilityListener.adAvailable) {
				floatAdAsked = true;
				start.requestFloatAd();
			}
		} else {
			floatAdAsked = false;
			// Removal is posted every frame until the view is GONE.
			if (start.adHead != null && start.adHead.getVisibility() != View.GONE)
				ui(4, null);
		}
	}

	static boolean in(float x, float y, int left, int top, int width, int height) {
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	// What lies under a HUD point on screen n: 100 + a 3D button, or the index of a HUD element.
	int target(int n, float x, float y) {
		// 3D buttons are checked first and offset by 100, so they cannot clash with HUD indices
		// 0-10.
		for (int[] l : LAYOUT)
			if (l[0] == n && in(x, y, l[2], l[3], l[4], l[5]))
				return 100 + l[1];
		// There are three cards per choice screen; e.g. on screen 4, card 1 spans x 380-632.
		for (int j = 0; j < 3; j++) {
			if ((n == 4 || n == 6) && in(x, y, 110 + j * 270, 130, 252, 260)
					|| n == 5 && in(x, y, 270 + j * 170, 360, 144, 152)
					|| n == 9 && in(x, y, 390, 152 + j * 68, 244, 68))
				return j;
		}
		if (n == 1 && in(x, y, 0, 444, 1024, 36))
			return 10;
		// On screen 11 any point counts as 0, so any tap leaves the screen.
		return n == 11 ? 0 : -1;
	}

	void touch(int action, float x, float y) {
		int n = SoundPlayer.currentIndex;
		if (n == 2) {
			driveTouch(action, x, y);
			return;
		}
		int target = target(n, x, y);
		if (action == MotionEvent.ACTION_DOWN) {
			// A tap counts only when down and up land on the same target.
			downTarget = target;
			if (n == 5 && target >= 0)
				pressedButton = target + 1;
		} else if (action == MotionEvent.ACTION_UP) {
			if (n == 5)
				pressedButton = 0;
			if (target >= 0 && target == downTarget) {
				SoundPlayer.playClip(R.raw.click);
				tap(n, target);
			}
			downTarget = -1;
		}
	}

	void tap(int n, int target) {
		// HUD targets 0-10 become negative here, match no case and fall through to the checks
		// below.
		switch (target - 100) {
		case MORE:
			ui(5, AppConstants.developerUrl);
			return;
		case PLAY:
			setScreen(4);
			return;
		case RATE:
			ui(5, AppConstants.storeUrl);
			return;
		case SETTINGS:
			setScreen(9);
			return;
		case RESUME:
			setScreen(2);
			return;
		case PLAY2:
			// route chosen: the trains; train chosen, retry or next mission: a new run
			if (n == 4)
				setScreen(6);
			else
				newRun();
			return;
		case BACK:
			// Back on the main menu opens screen 5, from the trains it returns to the routes, and
			// from elsewhere it goes to the main menu.
			setScreen(n == 1 ? 5 : n == 6 ? 4 : 1);
			return;
		case HOME:
			setScreen(1);
			ui(3, null);
			return;
		}
		if (target == 10) {
			ui(6, null);
			return;
		}
		switch (n) {
		case 4:
			renderer.state.trackIndex = target;
			pressedButton = target + 2;
			break;
		case 6:
			// Train j needs j * 5 challenges: train 0 is free and train 2 needs 10.
			if (target * 5 > renderer.challengesDone) {
				ui(8, "Complete " + target * 5 + " challenges to unlock this train.");
			} else {
				renderer.state.trainIndex = target;
				pressedButton = target + 2;
			}
			break;
		case 5:
			// On screen 5, item 0 exits, 1 returns to the menu and 2 opens the game's store page.
			if (target == 0)
				ui(7, null);
			else if (target == 1)
				setScreen(1);
			else
				ui(5, "market://details?id=" + SoundPlayer.gamePackage);
			break;
		case 9:
			if (target == 0)
				SoundPlayer.soundEnabled = !SoundPlayer.soundEnabled;
			else if (target == 1)
				SoundPlayer.musicEnabled = !SoundPlayer.musicEnabled;
			else
				setScreen(11);
			break;
		case 11:
			setScreen(9);
			break;
		}
	}

	void newRun() {
		renderer.resetTrack(false);
		renderer.state.braking = false;
		renderer.state.hasStarted = false;
		lastSpeed = 0;
		boardLeft = alightLeft = 0;
		setScreen(2);
	}

	/**
	 * Mission columns as used below: 0 and 1 are passengers to pick up and drop off, in hundreds;
	 * 2 the speed limit; 3 the perfect stops needed; 4 the stop rule; 5 the horns at the crossing,
	 * or when negative the designated stops needed; 6 the designated stop spacing; 7 the station
	 * budget; 8 the distance goal.
	 */
	byte[] mission() {
		return SoundPlayer.trackGrid[renderer.missionIndex];
	}

	/*
	 * The cab, in HUD pixels: horn cord x 100-220, y 0-180 (held: pressedButton 1); doors x 100-260,
	 * y 370-512 (pressedButton 3, acts on release); emergency brake x 690-780, y 370-512; throttle
	 * lever x 780-1024, y 250-512, where the finger's height sets the speed step to (415 - y) / 47,
	 * from 0 up to the train's top speed SoundPlayer.speedFactors[state.trainIndex].
	 */
	void driveTouch(int action, float x, float y) {
		TrackState state = renderer.state;
		if (action == MotionEvent.ACTION_UP && pressedButton == 1)
			SoundPlayer.pauseHorn();
		if (state.failState != 0 || state.winTimer != 0 || renderer.showHelp) {
			// A tap closes the briefing, then the help overlay; after a failure it shows mission
			// failed at once. Only a touch that began here counts, so lifting the finger that
			// caused a failure leaves its reason shown.
			if (action == MotionEvent.ACTION_DOWN)
				downTarget = 0;
			if (action == MotionEvent.ACTION_UP && downTarget == 0) {
				downTarget = -1;
				pressedButton = 0;
				// A negative failState is the briefing; clearing it starts the run.
				if (state.failState < 0)
					state.failState = 0;
				else if (state.failState > 0)
					endRun(3);
				else if (state.winTimer == 0)
					renderer.showHelp = false;
			}
			return;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			if (x >= 100 && x < 220 && y < 180) {
				pressedButton = 1;
				state.hornCount++;
				SoundPlayer.playHorn(R.raw.horn);
			} else if (x >= 100 && x < 260 && y >= 370) {
				pressedButton = 3;
			} else if (x >= 690 && x < 780 && y >= 370) {
				pressedButton = 4;
				brake();
			} else if (x >= 780 && y >= 250) {
				pressedButton = 2;
			}
		}
		// This runs on down and on every move, so the lever follows the finger: y 274 gives step
		// 3, and y 415 or more gives 0.
		if (pressedButton == 2 && !state.braking && state.doorState != 1)
			SoundPlayer.speedStep = Math.max(0,
					Math.min((415 - y) / 47, SoundPlayer.speedFactors[state.trainIndex]));
		if (action == MotionEvent.ACTION_UP) {
			// The doors act only if the finger lifts inside the door area.
			if (pressedButton == 3 && x >= 100 && x < 260 && y >= 370)
				door();
			pressedButton = 0;
		}
	}

	void brake() {
		TrackState state = renderer.state;
		// Braking needs a moving train with the brake not already on; brakeCount counts each pull.
		if (SoundPlayer.speedStep > 0 && !state.braking) {
			state.braking = true;
			state.brakeCount++;
			SoundPlayer.playBump(R.raw.brake);
			// Past the last station of the budget the failure text could not name the brake, so
			// there the stop just does not count.
			if (mission()[4] == -3 && mission()[7] > state.stopIndex)
				fail();
		}
	}

	// Designated stops of a column-6 mission, as the briefing lists them.
	boolean designated(int stop) {
		byte[] m = mission();
		// Designated stops start at stop |m[3]| - 1 and repeat every m[6] stops: m[3] = -2 with
		// m[6] = 3 gives stops 1, 4 and 7. This is only called when m[6] > 0.
		return (stop - (Math.abs(m[3]) - 1)) % m[6] == 0;
	}

	void door() {
		TrackState state = renderer.state;
		byte[] m = mission();
		float p = renderer.position;
		// Doors open only at rest in the stop zone. The check uses stopIndex - 1 because entering
		// the zone already counted this stop.
		if (state.doorState == 0 && SoundPlayer.speedStep == 0 && p > -30 && p < 0
				&& (m[6] <= 0 || designated(state.stopIndex - 1))) {
			state.doorState = 1;
			// Between 150 and 200 passengers each way, since nextInt(51) gives 0-50.
			boardLeft = 150 + SoundPlayer.random.nextInt(51);
			alightLeft = 150 + SoundPlayer.random.nextInt(51);
			SoundPlayer.playAnnounce(R.raw.door);
			// A negative m[5] is the target; e.g. -4 needs four designated stops.
			if (m[6] > 0 && ++state.stopsMade >= -m[5])
				win();
		} else if (state.doorState == 1) {
			// Closed doors stay at -1 until the next station wrap resets them to 0, so they open
			// once per station.
			state.doorState = -1;
			SoundPlayer.playAnnounce(R.raw.door);
		}
	}

	/*
	 * One frame of screen 2. Failures are timed so that HudRenderer's reason text names their cause:
	 * stopping in a no-stop mission (any place), the emergency brake (while stations remain), the
	 * speed limit (only at position <= 1), the station budget and a missed station (both when
	 * position passes 50, leaving the station).
	 */
	void drive() {
		TrackState state = renderer.state;
		if (state.failState > 0) {
			// The failure shows for 120 frames before the end screen.
			if (++state.failState > 120)
				endRun(3);
			return;
		}
		if (state.winTimer > 0) {
			if (++state.winTimer > 120) {
				// Only finishing the newest mission unlocks a challenge; replays do not.
				if (renderer.missionIndex == renderer.challengesDone)
					renderer.challengesDone++;
				renderer.missionIndex = Math.min(renderer.missionIndex + 1, SoundPlayer.trackGrid.length - 1);
				endRun(8);
			}
			return;
		}
		if (state.failState < 0 || renderer.showHelp)
			return;
		byte[] m = mission();
		boolean braked = state.braking;
		if (braked)
			SoundPlayer.speedStep = Math.max(0, SoundPlayer.speedStep - 0.04f);
		float v = SoundPlayer.speedStep;
		if (v > 0) {
			state.hasStarted = true;
			SoundPlayer.playAmbience(R.raw.engine);
		} else {
			SoundPlayer.pauseAmbience();
			SoundPlayer.playIdle(R.raw.idle);
		}
		state.advance();
		offset += v;
		float old = renderer.position, p = old + v;
		if (p >= 100) {
			// the next station
			p -= WRAP;
			state.doorState = 0;
		}
		renderer.position = p;
		if (old <= -30 && p > -30) {
			state.stopIndex++;
			state.cycle++;
		}
		if (old <= CROSSING && p > CROSSING) {
			// The horn count is checked, then reset, at each crossing.
			if (m[5] > 0 && state.hornCount >= m[5]) {
				win();
				return;
			}
			state.hornCount = 0;
		}
		// The limit is exceeded when v > m[2] / 9; e.g. m[2] = 9 limits the train to step 1. The
		// flag stays set and the run fails once position reaches 1 or less.
		if (m[2] > 0 && v * 90 > m[2] * 10)
			state.overSpeed = true;
		if (state.overSpeed && p <= 1) {
			fail();
			return;
		}
		if (lastSpeed > 0 && v == 0) {
			if (m[4] == -2 && m[8] > 0) {
				fail();
				return;
			}
			if (m[4] == 1 && braked) {
				win();
				return;
			}
			// A perfect stop counts once per station (lastPerfectStop keeps the station it was made at).
			boolean byBrake = m[4] == -2 ? braked : !(m[4] == -3 && braked);
			if (m[3] > 0 && p > -12 && p < -4 && byBrake && state.lastPerfectStop != state.stopIndex) {
				state.lastPerfectStop = state.stopIndex;
				if (++state.stopsMade >= m[3]) {
					win();
					return;
				}
			}
		}
		if (v == 0)
			state.braking = false;
		lastSpeed = v;
		if (state.doorState == 1 && (boardLeft > 0 || alightLeft > 0)) {
			// At most 5 passengers move each way per frame; e.g. 180 passengers take 36 frames.
			int board = Math.min(5, boardLeft), alight = Math.min(5, alightLeft);
			state.picked += board;
			state.dropped += alight;
			boardLeft -= board;
			alightLeft -= alight;
			// E.g. m[0] = 3 needs 300 passengers picked up.
			if ((m[0] > 0 || m[1] > 0) && state.picked >= m[0] * 100
					&& state.dropped >= m[1] * 100) {
				win();
				return;
			}
		}
		// E.g. m[8] = 2 needs a distance of 2000.
		if (m[8] > 0 && state.distance * 0.001 >= m[8]) {
			win();
			return;
		}
		if (old <= 50 && p > 50 && state.stopIndex > 0) {
			// When the budget is used up, a run without a speed limit fails, and a run with one
			// wins if it never went over.
			if (m[7] <= state.stopIndex) {
				if (m[2] <= 0)
					fail();
				else if (!state.overSpeed)
					win();
			} else if (state.doorState == 0 && (renderer.missionIndex > 5 && (m[0] > 0 || m[1] > 0)
					|| m[8] > 0 && m[4] == -1)) {
				fail();
			}
		}
	}

	void fail() {
		renderer.state.failState = 1;
		stopRun();
		SoundPlayer.playFail(R.raw.fail);
	}

	void win() {
		renderer.state.winTimer = 1;
		stopRun();
		SoundPlayer.playFinish(R.raw.cheer);
	}

	void stopRun() {
		// Speed is zeroed, so the win or failure frames do not move the train.
		SoundPlayer.speedStep = 0;
		renderer.state.braking = false;
		SoundPlayer.pauseAmbience();
		SoundPlayer.pauseHorn();
	}

	// Mission failed (3) or complete (8): the end of a run asks for an interstitial.
	void endRun(int screen) {
		setScreen(screen);
		ui(1, null);
	}

	// Moves a scenery piece to z and shows it while it is on the stretch of track in view.
	static void show(Object3D sprite, double z) {
		sprite.setZ(z);
		// A piece is visible only in the z range the track tiles cover, -448 to 32.
		sprite.setVisible(z > -448 && z < 32);
	}

	// The world scrolls toward +z by offset, wrapping every 15 tiles of 32 units.
	double wrap(float z) {
		// E.g. an offset of 40 moves tile 0 to z 40, which is past 32, so it wraps to -440.
		z += offset % 480;
		return z > 32 ? z - 480 : z;
	}

	// Places the world for this frame of screen 2; the station group follows position as
	// resetTrack places it.
	void place() {
		TrackRenderer r = renderer;
		TrackState state = r.state;
		float p = r.position;
		// The station group is hidden for 40 <= p < 100, just before the wrap.
		boolean near = p < 40f;
		r.signalSprite.setZ(p - 20.0);
		r.station2Sprite.setZ(p + 15.9);
		r.stationSprite.setZ(p - 15.9);
		r.stopSprite.setZ(p + 8.0);
		r.signalLights[0].setZ(r.signalSprite.getZ() + 0.28);
		r.signalLights[1].setZ(r.signalSprite.getZ() + 0.28);
		r.signalSprite.setVisible(near);
		r.stationSprite.setVisible(near);
		r.station2Sprite.setVisible(near);
		r.stopSprite.setVisible(near);
		// Light 0 shows until the doors close after a stop; light 1 then shows until the next
		// station.
		r.signalLights[0].setVisible(state.doorState >= 0 && near);
		r.signalLights[1].setVisible(state.doorState < 0 && near);
		r.belowStopSprite.setPosition(-3.2, -1.0, p + 8.0);
		r.belowStopSprite.setVisible(near);
		r.peopleSprite.setPosition(-8, 2.6, p - 4.0);
		r.peopleSprite.setVisible(near && (state.doorState == 0 || boardLeft > 0));
		r.signalClone.setZ(p + 20.0);
		r.greenLight.setZ(r.signalClone.getZ() + 0.28);
		r.signalClone.setVisible(near);
		r.greenLight.setVisible(near);
		r.trainSprite.setZ(p - 40.0);
		r.trainSprite.setVisible(near);
		r.extraLayer.planes[1].setPosition(-3.2, 4.5, p - 15.9);
		r.extraLayer.planes[1].setVisible(near);
		show(r.crossroadSprite, p - CROSSING);
		show(r.overBridgeSprite, p + 400.0);
		show(r.bridgeSprites[0], p + 1000.0);
		for (int y = 0; y < r.trackSprites.length; y++)
			for (int x = 0; x < r.trackSprites[y].length; x++)
				r.trackSprites[y][x].setZ(wrap(-32f * x));
		for (int v = 0; v < r.treeSprites.length; v++)
			r.treeSprites[v].setZ(wrap(-32f * v));
		for (int y = 0; y < r.leftTrainSprites.length; y++) {
			for (int x = 0; x < r.leftTrainSprites[y].length; x++) {
				double z = wrap(-32f * x);
				// a side train that wrapped round comes back, or not, at random
				if (z < r.leftTrainSprites[y][x].getZ())
					r.randomFlags[y][x] = SoundPlayer.random.nextBoolean();
				r.leftTrainSprites[y][x].setZ(z);
				r.leftTrainSprites[y][x].setVisible(r.randomFlags[y][x]);
			}
		}
		r.kataSprites[0].setRotation(0.0, 180.0, -60.0 * SoundPlayer.speedStep);
		r.kataSprites[1].setRotation(0.0, 180.0, state.braking ? -90.0 : 0.0);
	}

	void ui(int call, String text) {
		// The call is posted, so it runs later on the UI thread, not within this frame.
		start.runOnUiThread(new UiCall(call, text));
	}

	/**
	 * One of Start's calls that must run on the UI thread.
	 */
	class UiCall implements Runnable {
		final int call;
		final String text;

		UiCall(int call, String text) {
			this.call = call;
			this.text = text;
		}

		@Override
		public void run() {
			switch (call) {
			case 0:
				start.loadPreferences();
				break;
			case 1:
				start.requestReloadingInterstitial();
				break;
			case 2:
				start.requestFacebookInterstitial();
				break;
			case 3:
				start.requestFacebookInterstitialSecond();
				break;
			case 4:
				start.adHead.removeAd();
				break;
			case 5:
				try {
					// A failure to open the url, such as no app handling it, is only printed.
					start.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				break;
			case 6:
				start.startActivity(new Intent(start, WebActivity.class));
				break;
			case 7:
				start.exitApp();
				break;
			case 8:
				start.showAlert(text);
				break;
			}
		}
	}
}
