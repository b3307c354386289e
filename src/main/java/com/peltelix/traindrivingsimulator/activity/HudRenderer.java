/*
 * Draws the game's menu screens and in-game HUD onto Android bitmaps that texture two Rajawali
 * planes in the 3D scene. The constructor loads every icon through the TrackRenderer. For each
 * plane it builds a bitmap, a Canvas over that bitmap, a Texture and a Material, then adds both
 * planes to the current scene. Each drawScreen(i, ...) call clears canvas i and picks what to
 * paint from the static SoundPlayer.currentIndex, reading train, touch and mission state from the
 * TrackRenderer and SoundPlayer.trackGrid. It then hands the bitmap back to the texture manager.
 * drawMissionDetails writes the mission briefing down a popup and is shared by the result screens
 * and the in-game briefing.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.peltelix.traindrivingsimulator.R;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;

/**
 * One instance is tied to one TrackRenderer, whose assets, context, scene and texture manager it
 * uses for loading, placing and uploading.
 */
public class HudRenderer {

	/**
	 * Parallel arrays indexed by plane number: textureBitmaps[i] is painted through canvases[i],
	 * wrapped by textures[i] and shown on planes[i].
	 */
	Bitmap[] textureBitmaps;
	Plane[] planes;
	Texture[] textures;
	Canvas[] canvases;
	/**
	 * One Paint shared by all drawing; screens change its size, color and alignment as they go, so
	 * drawScreen resets alignment and color at the start of every call.
	 */
	Paint paint;
	/**
	 * Full-frame cab overlays indexed by state.trainIndex in the HUD, so trainIndex must stay
	 * within 0 to 2; index 0 is also the help screen's background.
	 */
	Bitmap[] stateIcons;
	Bitmap controlIcon, emergencyIcon, chainIcon, doorIcon, doorCloseIcon,
			doorAlertIcon, splashBackground, commandBackground, popupBackground,
			exitButtons[], soundIcon, barIcon, boxIcon, lockIcon, missionIcon, congratulationsIcon, trainIcon,
			sceneIcon, stripSplash, musicText, soundText, settingsTitle, offIcon, musicIcon,
			signalIcons[], trophyIcons[], starIcons[], missionFailedIcon, nextMissionIcon, helpIcon,
			helpText, helpButtonIcon;
	Typeface typeface;
	TrackRenderer trackRenderer;

	/**
	 * loadResources runs here, so the renderer must already give access to its assets, context and
	 * current scene when this is constructed.
	 */
	public HudRenderer(TrackRenderer renderer) {
		planeCount = 2;
		this.trackRenderer = renderer;
		loadResources();
	}

	/**
	 * Advances once per HUD frame on plane 0; its parity and its value mod 4 make the door alert
	 * and the signal icons blink.
	 */
	int frameCount = 0;
	int greenColor;
	final int planeCount;

	/**
	 * Loads every bitmap by asset path and builds the render targets; an exception at any step is
	 * caught here, so loading stops at that step and the fields it had not reached stay null.
	 */
	void loadResources() {
		try {
			this.stateIcons = new Bitmap[3];
			for (int i = 0; i < this.stateIcons.length; i++) {
				this.stateIcons[i] = trackRenderer.loadAsset("gp/" + i + ".png");
			}

			this.helpButtonIcon = trackRenderer.loadAsset("ui/help_icon.png");
			this.helpText = trackRenderer.loadAsset("ui/help_text.png");
			this.emergencyIcon = trackRenderer.loadAsset("gp/emergency.png");
			this.doorIcon = trackRenderer.loadAsset("gp/door.png");
			this.doorAlertIcon = trackRenderer.loadAsset("gp/door_alert.png");
			this.doorCloseIcon = trackRenderer.loadAsset("gp/door_close.png");
			this.chainIcon = trackRenderer.loadAsset("gp/chain.png");
			this.controlIcon = trackRenderer.loadAsset("gp/control.png");
			this.commandBackground = trackRenderer.loadAsset("gp/comman.jpg");
			this.splashBackground = trackRenderer.loadAsset("ui/splash.jpg");
			this.barIcon = trackRenderer.loadAsset("ui/bar.png");
			this.musicText = trackRenderer.loadAsset("ui/music_text.png");
			this.musicIcon = trackRenderer.loadAsset("ui/music.png");
			this.offIcon = trackRenderer.loadAsset("ui/off.png");
			
			this.popupBackground = trackRenderer.loadAsset("ui/popup0.png");
			this.soundIcon = trackRenderer.loadAsset("ui/sound.png");
			this.soundText = trackRenderer.loadAsset("ui/sound_text.png");
			this.settingsTitle = trackRenderer.loadAsset("ui/settingT.png");
			
			this.boxIcon = trackRenderer.loadAsset("ui/box.png");
			this.lockIcon = trackRenderer.loadAsset("ui/lock.png");

			this.exitButtons = new Bitmap[5];
			for (int i = 0; i < this.exitButtons.length; i++) {
				// Index 3 is the only JPEG in the exit set; drawScreen uses it as the exit
				// screen's picture when no downloaded one applies, and indices 0 to 2 as its
				// buttons.
				this.exitButtons[i] = trackRenderer.loadAsset("exit/" + i
						+ (i == 3 ? ".jpg" : ".png"));
			}
			
			this.signalIcons = new Bitmap[3];
			for (int i = 0; i < this.signalIcons.length; i++) {
				this.signalIcons[i] = trackRenderer.loadAsset("gp/s" + i + ".png");
			}
			
			this.trophyIcons = new Bitmap[3];
			for (int i = 0; i < this.trophyIcons.length; i++) {
				this.trophyIcons[i] = trackRenderer.loadAsset("ui/t" + i + ".png");
			}
			
			this.starIcons = new Bitmap[3];
			for (int i = 0; i < this.starIcons.length; i++) {
				this.starIcons[i] = trackRenderer.loadAsset("ui/s" + i + ".png");
			}
			
			this.missionIcon = trackRenderer.loadAsset("ui/mission.png");
			this.nextMissionIcon = trackRenderer.loadAsset("ui/nextmission.png");
			this.missionFailedIcon = trackRenderer.loadAsset("ui/missionfailed.png");
			this.congratulationsIcon = trackRenderer.loadAsset("ui/congratulations.png");
			
			this.trainIcon = trackRenderer.loadAsset("ui/train.png");
			this.sceneIcon = trackRenderer.loadAsset("ui/scene.png");
			this.stripSplash = trackRenderer.loadAsset("ui/strip_splash.png");
			this.helpIcon = trackRenderer.loadAsset("ui/help.png");


			greenColor = Color.rgb(0, 150, 0);

			typeface = Typeface.createFromAsset(trackRenderer.getContext()
					.getAssets(), "andyb.ttf");
			// Anti-aliased, centered white text in the loaded typeface is the default that
			// drawScreen restores on each call.
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(typeface);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(32);

			final int planeCount = 2;
			this.planes = new Plane[planeCount];
			this.textures = new Texture[planeCount];
			this.textureBitmaps = new Bitmap[planeCount];
			this.canvases = new Canvas[planeCount];

			// Plane 0 gets a 1024×512 bitmap on an 8×4 plane, so HUD coordinates run 0 to 1024
			// across and 0 to 512 down; plane 1 gets a 256×64 bitmap on a 4×0.5 plane.
			for (int i = 0; i < planes.length; i++) {
				if (i == 0) {
					this.textureBitmaps[i] = Bitmap.createBitmap(1024, 512,
							Bitmap.Config.ARGB_8888);
					this.canvases[i] = new Canvas(textureBitmaps[i]);
					Material material = new Material();
					this.textures[i] = new Texture(
							"tex" + i, textureBitmaps[i]);
					material.addTexture(textures[i]);
					material.setColorInfluence(1f);
					this.planes[i] = new Plane(8f,
							4f, 1, 1);
					this.planes[i].setMaterial(material);
				}
				
				if (i == 1) {
					this.textureBitmaps[i] = Bitmap.createBitmap(256, 64,
							Bitmap.Config.ARGB_8888);
					this.canvases[i] = new Canvas(textureBitmaps[i]);
					Material material = new Material();
					this.textures[i] = new Texture(
							"tex" + i, textureBitmaps[i]);
					material.addTexture(textures[i]);
					material.setColorInfluence(1f);
					this.planes[i] = new Plane(4f,
							0.5f, 1, 1);
					this.planes[i].setMaterial(material);
				}
				
				if (i == 2) {
					this.textureBitmaps[i] = Bitmap.createBitmap(128, 128,
							Bitmap.Config.ARGB_8888);
					this.canvases[i] = new Canvas(textureBitmaps[i]);
					Material material = new Material();
					this.textures[i] = new Texture(
							"tex" + i, textureBitmaps[i]);
					material.addTexture(textures[i]);
					material.setColorInfluence(1f);
					this.planes[i] = new Plane(1f,
							1f, 1, 1);
					this.planes[i].setMaterial(material);
				}

				// Both planes share one transform at the origin; transparency lets the areas each
				// draw clears to transparent show the scene behind.
				planes[i].setTransparent(true);
				planes[i].setDoubleSided(true);
				planes[i].setColor(0);
				planes[i].setScale(3.5);
				planes[i].setRotation(0.0, 180.0, 0.0);
				planes[i].setPosition(0.0, 0.0, 0.0);
			}

			trackRenderer.getCurrentScene().addChild(this.planes[1]);
			trackRenderer.getCurrentScene().addChild(this.planes[0]);

		} catch (Exception e) {
		}
	}

	/**
	 * Repaints plane i's bitmap for the current frame and uploads it; i must be 0 or 1. Menu
	 * screens paint the same content whichever plane is given, while the in-game case paints the
	 * HUD only for 0 and the station name only for 1. step, screenWidth and screenHeight are only
	 * passed on to drawMissionDetails.
	 */
	public void drawScreen(int i, int step, int screenWidth, int screenHeight) {
		// CLEAR wipes every pixel to transparent, so nothing from the previous frame remains under
		// the new drawing.
		this.canvases[i].drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);

		// SoundPlayer.currentIndex selects the screen; any value not listed falls to the in-game
		// HUD in default.
		switch (SoundPlayer.currentIndex) {
		case 1:
			this.planes[i].setVisible(true);
			this.canvases[i].drawBitmap(splashBackground, 0, 0, paint);
			this.canvases[i].drawBitmap(stripSplash, 0, 480 - 36, paint);
			break;
		// Cases 3, 8 and 10 share the background and briefing popup and differ only in the title
		// art drawn over it afterwards.
		case 3:
		case 8:
		case 10:
			this.planes[i].setVisible(true);
			this.planes[i].setVisible(true);
			this.canvases[i].drawBitmap(commandBackground, 0, 0, paint);

			drawMissionDetails(i, step, screenWidth, screenHeight);

			if (SoundPlayer.currentIndex == 8) {
				canvases[i].drawBitmap(nextMissionIcon, 512 - 127, 150, paint);
				this.canvases[i].drawBitmap(congratulationsIcon, 256, 76, paint);
			}
			
			if (SoundPlayer.currentIndex == 3) {
				this.canvases[i].drawBitmap(missionFailedIcon, 512 - 127, 150, paint);
			}
			
			if (SoundPlayer.currentIndex == 10) {
				this.canvases[i].drawBitmap(missionIcon, 512 - 62, 150, paint);
			}

			break;
		case 4:
			this.planes[i].setVisible(true);
			this.canvases[i].drawBitmap(commandBackground, 0, 0, paint);
			this.canvases[i].drawBitmap(sceneIcon, 512 - 62, 92, paint);
			
			paint.setTextSize(28f);
			// Three choices at x 110, 380 and 650; a choice gets the highlight box when
			// pressedButton equals its index plus 2, so buttons 2 to 4 map to choices 0 to 2.
			for (int j = 0; j < 3; j++) {
				this.canvases[i].drawBitmap(starIcons[j], 110 + j * 270, 130, paint);
				if (trackRenderer.touchHandler.pressedButton == j + 2) {
					this.canvases[i].drawBitmap(boxIcon, 110 + j * 270, 130, paint);
				}
			}
			paint.setTextSize(32f);
			
			paint.setColor(Color.BLACK);
			// The text is drawn twice, black offset by 2 px then white, to give a drop shadow.
			// totalDistance*0.001 turns metres into whole km, e.g. 12345 gives 12.
			this.canvases[i].drawText("Total Run: " + (int)(trackRenderer.totalDistance*0.001) + " km", 514, 478, paint);
			paint.setColor(Color.WHITE);
			this.canvases[i].drawText("Total Run: " + (int)(trackRenderer.totalDistance*0.001) + " km", 512, 480, paint);
			break;
		case 5:
			this.planes[i].setVisible(true);
			paint.setTextSize(32f);
			// The downloaded picture is used only when one exists and SoundPlayer.gamePackage does
			// not contain this app's package name; otherwise exit image 3 takes its place.
			if (trackRenderer.downloadedBitmap != null && !SoundPlayer.gamePackage.contains(trackRenderer.getContext().getPackageName())) {
				this.canvases[i].drawBitmap(trackRenderer.downloadedBitmap, 256, 40, paint);
			} else {
				this.canvases[i].drawBitmap(exitButtons[3], 256, 40, paint);
			}
			// The three exit buttons sit at x 270, 440 and 610 and are drawn with a null paint.
			for (int j = 0; j < 3; j++) {
				if (trackRenderer.touchHandler.pressedButton == j + 1) {
					this.canvases[i].drawBitmap(exitButtons[j], 270 + j * 170, 360, null);
				} else {
					this.canvases[i].drawBitmap(exitButtons[j], 270 + j * 170, 360, null);
				}
			}
			break;
		case 6:
			this.planes[i].setVisible(true);
			paint.setTextSize(25f);
			this.canvases[i].drawBitmap(commandBackground, 0, 0, paint);
			this.canvases[i].drawBitmap(trainIcon, 512 - 62, 92, paint);
			for (int j = 0; j < 3; j++) {
				this.canvases[i].drawBitmap(trophyIcons[j], 110 + j * 270, 130, paint);
				if (trackRenderer.touchHandler.pressedButton == j + 2) {
					this.canvases[i].drawBitmap(boxIcon, 110 + j * 270, 130, paint);
				}
				// Choice j stays locked until challengesDone reaches j*5, so choice 0 is never
				// locked; e.g. with 7 done only choice 2 shows the lock and "Challenges: 10".
				if (j*5 > trackRenderer.challengesDone) {
					this.canvases[i].drawBitmap(lockIcon, 110 + j * 270 + 124, 130 + 8, paint);
					this.canvases[i].drawText("Challenges: " + j*5, 110 + j * 270 + 126, 277 + 130, paint);
				}
			}
			paint.setTextSize(32f);
			paint.setColor(Color.BLACK);
			this.canvases[i].drawText("Complete Challenges: " + trackRenderer.challengesDone, 514, 478, paint);
			paint.setColor(Color.WHITE);
			this.canvases[i].drawText("Complete Challenges: " + trackRenderer.challengesDone, 512, 480, paint);
			
			break;
		case 9:
			// Settings popup with three rows at y 152, 220 and 288 (sound, music, help), each a
			// bar with its icon and label; the off icon covers sound or music while that setting
			// is disabled.
			this.planes[i].setVisible(true);
			this.canvases[i].drawBitmap(commandBackground, 0, 0, paint);
			this.canvases[i].drawBitmap(popupBackground, 256, 128, paint);
			this.canvases[i].drawBitmap(settingsTitle, 512 - 127, 70, paint);
			this.canvases[i].drawBitmap(barIcon, 512 - 122, 152, paint);
			this.canvases[i].drawBitmap(soundIcon, 512 + 43, 152, paint);
			this.canvases[i].drawBitmap(soundText, 512 - 112, 152 + 16, paint);
			if (!SoundPlayer.soundEnabled) {
				this.canvases[i].drawBitmap(offIcon, 512 + 58, 152 + 14, paint);
			}
			this.canvases[i].drawBitmap(barIcon, 512 - 122, 220, paint);
			this.canvases[i].drawBitmap(musicIcon, 512 + 56, 220, paint);
			this.canvases[i].drawBitmap(musicText, 512 - 112, 220 + 16, paint);
			if (!SoundPlayer.musicEnabled) {
				this.canvases[i].drawBitmap(offIcon, 512 + 56, 220 + 14, paint);
			}
			
			this.canvases[i].drawBitmap(barIcon, 512 - 122, 220 + 16 + 52, paint);
			this.canvases[i].drawBitmap(helpButtonIcon, 512 + 56, 220 + 16 + 52 + 12, paint);
			this.canvases[i].drawBitmap(helpText, 512 - 112, 220 + 16 + 52 + 16, paint);
			break;
		case 11:
			this.planes[i].setVisible(true);
			this.canvases[i].drawBitmap(stateIcons[0], 0, 0, paint);
			this.canvases[i].drawBitmap(helpIcon, 0, 0, paint);
			
			break;
		default:
			this.planes[i].setVisible(true);
			// Plane 0 carries the whole HUD, and frameCount advances only here, so it counts HUD
			// frames rather than drawScreen calls.
			if (i == 0) {
				this.frameCount++;
				paint.setTextSize(23f);
				this.canvases[i].drawBitmap(stateIcons[trackRenderer.state.trainIndex], 0,
						0, paint);
				if (trackRenderer.state.doorState <= 0) {
					this.canvases[i].drawBitmap(doorCloseIcon, 148, 380, paint);
				}
				// Press feedback: the chain drops from y -20 to 0 while button 1 is held, and
				// further down the door icon moves 7 px lower while button 3 is held.
				this.canvases[i].drawBitmap(chainIcon, 120, trackRenderer.touchHandler.pressedButton == 1 ? 0
						: -20, paint);
				// The lever rises 47 px per speed step from y 395; e.g. speedStep 2 puts it at
				// 301.
				this.canvases[i].drawBitmap(controlIcon, 786, 395 - 47
						* SoundPlayer.speedStep, paint);
				this.canvases[i].drawBitmap(emergencyIcon, 704,
						trackRenderer.state.braking ? 390 : 380, paint);
				this.canvases[i].drawBitmap(doorIcon, 122, trackRenderer.touchHandler.pressedButton == 3 ? 409 : 402,
						paint);
				// While a door is open (doorState > 0) the alert is drawn on even frames only, so
				// it blinks.
				if (trackRenderer.state.doorState > 0 && frameCount % 2 == 0) {
					this.canvases[i].drawBitmap(doorAlertIcon, 122, 402, paint);
				}

				this.canvases[i].drawText("" + trackRenderer.state.picked, 875,
						50, paint);
				this.canvases[i].drawText("" + trackRenderer.state.dropped, 875,
						82, paint);
				// The total distance is shown as km with one decimal, e.g. 12345 gives "12.3".
				this.canvases[i].drawText(
						"" + (int)(trackRenderer.totalDistance*0.001) + "." + (int)(trackRenderer.totalDistance % 1000)/100, 875, 114, paint);

				// Speed readout is speedStep times 90, cut to an int; e.g. speedStep 2 shows 180.
				this.canvases[i].drawText(
						"" + (int) (SoundPlayer.speedStep * 90), 635, 350, paint);

				// next station text
				if (!(trackRenderer.position > -300 && trackRenderer.position < 70)) {
					// The name shows only while position is at or below -300 or at or above 70;
					// inside that window the signal and door prompts below use the middle of the
					// screen.
					this.canvases[i].drawText("Next Station", 512, 320, paint);

					// With column 6 positive the station is named by stopIndex, otherwise by
					// cycle; either index wraps over the track's name list, e.g. stopIndex 7 on a
					// 5-name list shows name 2.
					if (SoundPlayer.trackGrid[trackRenderer.missionIndex][6] > 0) {
						this.canvases[i]
								.drawText(
										SoundPlayer.cityNameSets[trackRenderer.state.trackIndex][trackRenderer.state.stopIndex
												% SoundPlayer.cityNameSets[trackRenderer.state.trackIndex].length],
										512, 350, paint);
					} else {
						this.canvases[i]
								.drawText(
										SoundPlayer.cityNameSets[trackRenderer.state.trackIndex][trackRenderer.state.cycle
												% SoundPlayer.cityNameSets[trackRenderer.state.trackIndex].length],
										512, 350, paint);
					}

					// The horn counter appears only for missions with a horn target in column 5,
					// as hornCount over that target.
					if (SoundPlayer.trackGrid[trackRenderer.missionIndex][5] > 0) {
						this.canvases[i].drawText("" + trackRenderer.state.hornCount + "/"
								+ (int) SoundPlayer.trackGrid[trackRenderer.missionIndex][5], 512,
								380, paint);
					}
				}
				
				
				// Column 6 is positive in this branch, so the modulo tests below never divide by
				// zero.
				if (SoundPlayer.trackGrid[trackRenderer.missionIndex][6] > 0) {
					// With column 6 as a stride, this is true at stations the mission counts as
					// stops, from index |column 3| - 1 on, as the briefing lists them.
					if ((trackRenderer.state.stopIndex - (Math.abs(SoundPlayer.trackGrid[trackRenderer.missionIndex][3]) - 1))%SoundPlayer.trackGrid[trackRenderer.missionIndex][6] == 0) {
					
						// opposite signal
						if (trackRenderer.position > -300 && trackRenderer.position < -30) {
							// Skipping every fourth frame makes the signal flicker.
							if (!(frameCount%4 == 0)) {
								this.canvases[i].drawBitmap(signalIcons[0], 128+255, 145+131, paint);
								
								// The warning sound plays only while position is inside the 5-unit
								// window (-300, -295), so only frames landing there trigger it.
								if (trackRenderer.position > -300 && trackRenderer.position < -295) {
									SoundPlayer.playCheer(R.raw.station_warning);
								}
							}
						}
					} else if (trackRenderer.position > -300 && trackRenderer.position < -30) {
						// station where the train does not stop
						this.canvases[i].drawText("Next Station", 512, 320, paint);
						// At a station the mission does not count, the approach shows that
						// station's name in place of the signal.
						this.canvases[i]
								.drawText(
										SoundPlayer.cityNameSets[trackRenderer.state.trackIndex][trackRenderer.state.stopIndex
												% SoundPlayer.cityNameSets[trackRenderer.state.trackIndex].length],
										512, 350, paint);
					}
					
					// Same test one index later: with column 3 = 2 and column 6 = 3 the test above
					// holds for stopIndex 1, 4, 7 and this one for 2, 5, 8; a negative difference
					// such as stopIndex 0 gives -1 and fails.
					if ((trackRenderer.state.stopIndex - 1 - (Math.abs(SoundPlayer.trackGrid[trackRenderer.missionIndex][3]) - 1))%SoundPlayer.trackGrid[trackRenderer.missionIndex][6] == 0) {
						// signal stop exit
						if (trackRenderer.position > -30 && trackRenderer.position < 0) {
							if (!(frameCount%4 == 0)) {
								// Door prompts: doors shut and still moving shows the stop signal,
								// doors shut and stopped asks to open, and doorState 1 asks to
								// close.
								if (trackRenderer.state.doorState == 0) {
									if (SoundPlayer.speedStep != 0) {
										this.canvases[i].drawBitmap(signalIcons[1], 128+255, 145+131, paint);
									} else {
										this.canvases[i].drawText("Open Door", 512, 320, paint);
									}
								} else if (trackRenderer.state.doorState == 1) {
									this.canvases[i].drawText("Close Door", 512, 320, paint);
								}
							}
						}
						
						// signal check exit
						if (trackRenderer.position > 0 && trackRenderer.position < 50) {
							// The exit signal appears only once the doors are shut again.
							if (!(frameCount%4 == 0) && trackRenderer.state.doorState == 0) {
								this.canvases[i].drawBitmap(signalIcons[2], 128+255, 145+131, paint);
							}
						}
					}
				} else {
					// opposite signal
					if (trackRenderer.position > -300 && trackRenderer.position < -30) {
						// Without column 6 every station gets the same approach, stop and exit
						// prompts as a counted station in the branch above.
						if (!(frameCount%4 == 0)) {
							this.canvases[i].drawBitmap(signalIcons[0], 128+255, 145+131, paint);
							
							if (trackRenderer.position > -300 && trackRenderer.position < -295) {
								SoundPlayer.playCheer(R.raw.station_warning);
							}
						}
					}
					
					// signal stop exit
					if (trackRenderer.position > -30 && trackRenderer.position < 0) {
						if (!(frameCount%4 == 0)) {
							if (trackRenderer.state.doorState == 0) {
								if (SoundPlayer.speedStep != 0) {
									this.canvases[i].drawBitmap(signalIcons[1], 128+255, 145+131, paint);
								} else {
									this.canvases[i].drawText("Open Door", 512, 320, paint);
								}
							} else if (trackRenderer.state.doorState == 1) {
								this.canvases[i].drawText("Close Door", 512, 320, paint);
							}
						}
					}
					
					// signal check exit
					if (trackRenderer.position > 0 && trackRenderer.position < 50) {
						if (!(frameCount%4 == 0) && trackRenderer.state.doorState == 0) {
							this.canvases[i].drawBitmap(signalIcons[2], 128+255, 145+131, paint);
						}
					}
				}
				
				// A positive failState shows a failure popup. The reason is chosen by trackGrid
				// columns in this order: column 4 = -2, column 4 = -3, position, column 7, then
				// columns 0, 1 and 8.
				if (trackRenderer.state.failState > 0) {
					this.canvases[i].drawBitmap(popupBackground, 256, 128, paint);
					// Size 42 is the default for the short reasons; the two longer ones drop back
					// to 32.
					paint.setTextSize(42f);
					
					if (SoundPlayer.trackGrid[trackRenderer.missionIndex][4] == -2 && SoundPlayer.trackGrid[trackRenderer.missionIndex][8] > 0) {
						paint.setTextSize(32f);
						this.canvases[i].drawText("Dont stop train.", 512, 256, paint);
					} else {
						
						if (SoundPlayer.trackGrid[trackRenderer.missionIndex][4] == -3 && SoundPlayer.trackGrid[trackRenderer.missionIndex][7] > trackRenderer.state.stopIndex) {
							paint.setTextSize(32f);
							this.canvases[i].drawText("You pressed emergency brake.", 512, 256, paint);
						} else if (trackRenderer.position <= 1) {
							this.canvases[i].drawText("You Cross Speed Limit.", 512, 256, paint);
						} else if (SoundPlayer.trackGrid[trackRenderer.missionIndex][7] <= trackRenderer.state.stopIndex) {
							this.canvases[i].drawText("You Cross Max Station.", 512, 256, paint);
						} else if (SoundPlayer.trackGrid[trackRenderer.missionIndex][0] > 0 || SoundPlayer.trackGrid[trackRenderer.missionIndex][1] > 0 || SoundPlayer.trackGrid[trackRenderer.missionIndex][8] > 0) {
							this.canvases[i].drawText("You missed a station.", 512, 256, paint);
						}
					}

				}
				
				// A negative failState shows the mission briefing; otherwise the help overlay is
				// drawn only while showHelp is set.
				if (trackRenderer.state.failState < 0) {
					drawMissionDetails(i, step, screenWidth, screenHeight);
					this.canvases[i].drawBitmap(missionIcon, 512 - 62, 150, paint);
				} else if (trackRenderer.showHelp) {
					this.canvases[i].drawBitmap(helpIcon, 0, 0, paint);
				}
				
			}
			// Plane 1 shows only the current station name, in black 58 px text centered at x 128
			// of its 256-wide bitmap, chosen by the same stopIndex or cycle rule as the HUD.
			if (i == 1) {

				paint.setColor(Color.BLACK);
				paint.setTextSize(58f);
				if (SoundPlayer.trackGrid[trackRenderer.missionIndex][6] > 0) {
					this.canvases[i]
							.drawText(
									SoundPlayer.cityNameSets[trackRenderer.state.trackIndex][trackRenderer.state.stopIndex
											% SoundPlayer.cityNameSets[trackRenderer.state.trackIndex].length],
									128, 50, paint);
				} else {
					this.canvases[i]
							.drawText(
									SoundPlayer.cityNameSets[trackRenderer.state.trackIndex][trackRenderer.state.cycle
											% SoundPlayer.cityNameSets[trackRenderer.state.trackIndex].length],
									128, 50, paint);
				}
			}

			break;
		}

		// Drawing on the canvas changes only the bitmap in memory; setting it on the texture and
		// calling replaceTexture is what brings the new image to the plane.
		this.textures[i].setBitmap(textureBitmaps[i]);
		trackRenderer.getTextureManager().replaceTexture(textures[i]);
	}
	
	/**
	 * Writes the briefing for missionIndex as lines stacked down the popup: popupY starts at 220
	 * and grows by 30 per line, or 39 where a section ends with extra space. Each trackGrid column
	 * adds lines only when its test holds, so the length varies by mission. When stations are
	 * listed, the paint is left-aligned on return.
	 */
	void drawMissionDetails(int i, int step, int screenWidth, int screenHeight) {
		this.canvases[i].drawBitmap(popupBackground, 256, 128, paint);
		int popupY = 220;
		paint.setTextSize(30f);
		if (SoundPlayer.trackGrid[trackRenderer.missionIndex][0] > 0) {
			this.canvases[i].drawText("Pick "
					+ SoundPlayer.trackGrid[trackRenderer.missionIndex][0] * 100 + " Passenger", 512,
					popupY, paint);
			
			popupY += 30;
		}

		if (SoundPlayer.trackGrid[trackRenderer.missionIndex][1] > 0) {
			this.canvases[i].drawText("Drop "
					+ SoundPlayer.trackGrid[trackRenderer.missionIndex][1] * 100 + " Passenger", 512,
					popupY, paint);
			
			popupY += 30;
		}

		if (SoundPlayer.trackGrid[trackRenderer.missionIndex][2] > 0) {
			this.canvases[i].drawText("Do not drive above",
					512, popupY, paint);
			popupY += 30;
			// Column 2 is shown times 10, e.g. 6 becomes 60 kmph, with column 7 as the number of
			// stations.
			this.canvases[i].drawText(SoundPlayer.trackGrid[trackRenderer.missionIndex][2] * 10
					+ " kmph for " + (int) SoundPlayer.trackGrid[trackRenderer.missionIndex][7] + " stations.", 512, popupY, paint);
			popupY += 30;
		}

		if (SoundPlayer.trackGrid[trackRenderer.missionIndex][3] > 0) {
			this.canvases[i]
					.drawText(
							"Make "
									+ (int) (SoundPlayer.trackGrid[trackRenderer.missionIndex][3])
									+ " Perfect Stop",
							512, popupY, paint);
			
			popupY += 30;
			
			// The two brake sub-lines appear only under a positive stop goal, as column 4 values
			// -2 and -3.
			if (SoundPlayer.trackGrid[trackRenderer.missionIndex][4] == -2) {
				this.canvases[i].drawText("using emergency brake", 512, popupY, paint);
				
				popupY += 30;
			}
			
			if (SoundPlayer.trackGrid[trackRenderer.missionIndex][4] == -3) {
				this.canvases[i].drawText("without using emergency brake", 512, popupY, paint);
				
				popupY += 30;
			}
		}
		
		// Any positive column 4 takes at least one line step, but only value 1 has text: its two
		// lines advance popupY by 60 in all, while other positive values leave a 30 px gap.
		if (SoundPlayer.trackGrid[trackRenderer.missionIndex][4] > 0) {
			if (SoundPlayer.trackGrid[trackRenderer.missionIndex][4] == 1) {
				this.canvases[i].drawText("Use Emergency brake once", 512, popupY, paint);
				popupY += 30;
				this.canvases[i].drawText("to stop the train", 512, popupY, paint);
			}
			
			popupY += 30;
		}
		
		if (SoundPlayer.trackGrid[trackRenderer.missionIndex][5] > 0) {
			this.canvases[i]
					.drawText(
							"Blow Horn "
									+ (int) (SoundPlayer.trackGrid[trackRenderer.missionIndex][5])
									+ " times before railway",
							512, popupY, paint);
			
			popupY += 30;
			
			this.canvases[i].drawText("crossings, complete challenge", 512, popupY, paint);
			
			popupY += 30;
		}

		// stations
		int stationX = 512;
		// Lists |column 5| station names taken at sum + index × n for n from 0 up; e.g. column 3 =
		// 2, column 6 = 3 and column 5 = 3 list names 1, 4 and 7. Unlike the HUD no modulo is
		// applied, so every such index must be within the track's name list.
		if (SoundPlayer.trackGrid[trackRenderer.missionIndex][6] > 0) {
			this.canvases[i].drawText("Stop Only At ", 512, popupY, paint);
			popupY +=  30 + 9;
			// Left alignment stays set after the list, so the lines that follow start at the same
			// left edge, stationX = 400.
			paint.setTextAlign(Paint.Align.LEFT);
			int index = SoundPlayer.trackGrid[trackRenderer.missionIndex][6];
			int sum = Math.abs(SoundPlayer.trackGrid[trackRenderer.missionIndex][3]) - 1;
			for (int stopNumber = 0; stopNumber < Math
					.abs(SoundPlayer.trackGrid[trackRenderer.missionIndex][5]); stopNumber++) {
				this.canvases[i]
						.drawText(
								(1 + stopNumber)
										+ ". "
										+ SoundPlayer.cityNameSets[trackRenderer.state.trackIndex][index
												* stopNumber + sum],
								512 - 112, popupY, paint);
				
				popupY += 30;
			}
			stationX = 512 - 112;
		}
		
		if (SoundPlayer.trackGrid[trackRenderer.missionIndex][8] > 0) {
			this.canvases[i].drawText("Drive for " + (int)SoundPlayer.trackGrid[trackRenderer.missionIndex][8] + " kms in one gameplay,", stationX, popupY, paint);
			popupY += 30;
			
			// Column 4 = -1 selects the no-miss wording; any other value asks for no stops.
			if (SoundPlayer.trackGrid[trackRenderer.missionIndex][4] == -1) {
				this.canvases[i].drawText("Do no miss any station.", stationX, popupY, paint);
				popupY += 30 + 9;
			} else {
				this.canvases[i].drawText("without stopping at any station.", stationX, popupY, paint);
				popupY += 30 + 9;
			}
		}

		// The "within N stations" line is added only when none of columns 2, 6 and 8 is positive
		// and missionIndex is below 35; above index 5, a pick or drop goal also adds the no-miss
		// line.
		if (!(SoundPlayer.trackGrid[trackRenderer.missionIndex][2] > 0
				|| SoundPlayer.trackGrid[trackRenderer.missionIndex][6] > 0 || SoundPlayer.trackGrid[trackRenderer.missionIndex][8] > 0) && trackRenderer.missionIndex < 35) {
			this.canvases[i].drawText("within " + (int) SoundPlayer.trackGrid[trackRenderer.missionIndex][7]
					+ " stations.", stationX, popupY, paint);
			
			popupY += 30;

			if (trackRenderer.missionIndex > 5
					&& (SoundPlayer.trackGrid[trackRenderer.missionIndex][0] > 0 || SoundPlayer.trackGrid[trackRenderer.missionIndex][1] > 0)) {
				this.canvases[i].drawText("without missing a station.", stationX, popupY,
						paint);
				
				popupY += 30;
			}

		}
	}
}
