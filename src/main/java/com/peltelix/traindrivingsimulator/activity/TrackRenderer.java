/*
 * Builds a Rajawali 3D scene of a train line from bundled OBJ models and asset images, then shows,
 * hides, resets and re-skins it. The constructor keeps the Start activity and creates the
 * TouchHandler and TrackState. initScene sets up the camera, light and logo. loadScene builds the
 * models, then runs loadSprites, resetTrack, setVisible(false) and applyTextures in that order.
 * Each rendered frame calls TouchHandler.update, and touches on the activity's surface go to
 * TouchHandler.handleTouch. setVisible reads logoSprite, so loadScene depends on initScene having
 * run first. Several steps swallow their failures and leave later fields null.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import org.rajawali3d.Object3D;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.loader.LoaderOBJ;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.AlphaMapTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.renderer.RajawaliRenderer;

import com.peltelix.traindrivingsimulator.R;

@SuppressLint("ClickableViewAccessibility")
public class TrackRenderer extends RajawaliRenderer implements View.OnTouchListener {
  final byte maxLevel = 3;
  Plane backgroundSprite, rateButton, play2Button,
      settingsButton, homeButton, kataSprites[], playButton,
      moreButton, greenLight, resumeButton, backButton, logoSprite;
  /**
   * Index 0 is made from red.png and index 1 from green.png, both in loadSprites.
   */
  Plane signalLights[];
  /**
   * One row of 15 track tiles built in loadScene; tile 0 is parsed from the OBJ file and the other
   * tiles are its clones.
   */
  Object3D[][] trackSprites;
  /**
   * Two rows of four side trains, with row 0 at x = -17 and row 1 at x = 23.
   */
  Object3D[][] leftTrainSprites;
  /**
   * Same 2x4 shape as leftTrainSprites; every resetTrack refills it with random values.
   */
  boolean randomFlags[][];
  Texture treeTexture;
  AlphaMapTexture treeAltTexture;
  Texture trainTexture, roadTexture, belowStopTexture;
  LoaderOBJ loader;
  /**
   * tileFlags holds one entry per track row, and resetTrack sets mode to 1.
   */
  byte mode, tileFlags[];
  Plane peopleSprite;
  Plane belowStopSprite;
  Object3D[] treeSprites, bridgeSprites;
  Object3D stopSprite, signalClone, trainSprite, stationSprite,
      station2Sprite, signalSprite, crossroadSprite, overBridgeSprite;
  int lastTrackIndex, lastTreeIndex;
  DirectionalLight sceneLight;
  int frameCounter = 0;
  boolean showHelp = true;
  float totalDistance = 0;
  /**
   * Scaled custom skins from applyTextures, kept so that setVisible can upload them again.
   */
  Bitmap smallBitmap = null, largeBitmap = null;
  TrackState state;
  /**
   * Starts at -100, and each resetTrack sets it to 100.
   */
  float position = -100.0f;
  int missionIndex = 0, challengesDone = 0;
  /**
   * Static so that other classes can reach the activity; each new renderer overwrites it with its
   * own context.
   */
  static Start startActivity = null;
  TouchHandler touchHandler;

  public TrackRenderer(Context context) {
    super(context);
    // The cast needs the context to be a Start activity and throws ClassCastException otherwise.
    startActivity = (Start) context;
    touchHandler = new TouchHandler(this, context);
    state = new TrackState(this);
  }

  /**
   * Created in loadSprites. applyTextures treats null as meaning the scene is not built yet.
   */
  HudRenderer extraLayer;

  /**
   * Written by BitmapDownloadTask and set to null after a failed download.
   */
  static Bitmap downloadedBitmap;

  /**
   * Stretches the bitmap to exactly w by h without keeping its aspect ratio. For example, a
   * 512x1024 bitmap scaled to 256x256 gets factors 0.5 and 0.25. The zero rotation leaves a pure
   * scale, and createBitmap filters the result.
   */
  static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    float scaleWidth = ((float) w) / width;
    float scaleHeight = ((float) h) / height;
    // create a matrix for the manipulation
    Matrix matrix = new Matrix();
    // resize the bit map
    matrix.postScale(scaleWidth, scaleHeight);
    // rotate the Bitmap
    matrix.postRotate(0);
    // recreate the new Bitmap
    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
  }

  /**
   * Reads a file from the app's assets through Start.context, so that context must be set before
   * any asset loads. On any failure it prints the path and the message and returns null.
   */
  static Bitmap loadAsset(String url) {
    Bitmap result = null;
    try {
      InputStream inputStream;
      inputStream = Start.context.getAssets().open(url);
      result = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
    } catch (Exception e) {
      System.out.println("[" + url + "]" + "  ~~~~~  " + e.getMessage());
    }
    return result;
  }

  /**
   * Makes a plane of fixed size 21.33 by 1.33, whatever the bitmap's size, and does not add it to
   * the scene; the caller attaches it. Every texture made here is named strbuild. Returns null if
   * building fails.
   */
  Plane createSpriteFromBitmap(Bitmap bitmap) {
    Plane sprite = null;
    try {
      Material material = new Material();
      String name = "strbuild";
      Texture texture = new Texture(name, bitmap);
      material.addTexture(texture);
      material.setColorInfluence(0f);
      sprite = new Plane(21.33f, 1.33f, 1, 1);
      sprite.setMaterial(material);
      sprite.setDoubleSided(true);
    } catch (Exception e) {
      sprite = null;
    }
    return sprite;
  }

  /**
   * Loads an asset, wraps it in a transparent plane turned 180 degrees about Y, and adds that
   * plane to the scene. If the asset is missing, loadAsset returns null, getWidth throws, and the
   * method returns null.
   */
  Plane createSprite(String url) {
    Plane sprite = null;
    try {
      Bitmap bitmap = loadAsset(url);
      Material material = new Material();
      // Drops dots, slashes and png/jpg from the path, so ui/more.png becomes uimore.
      String name = url.replace(".", "").replace("/", "").
          replace("png", "").replace("jpg", "");
      Texture texture = new Texture(name, bitmap);
      material.addTexture(texture);
      material.setColorInfluence(0f);
      // Size is 1/24 of the pixel size, so a 480x240 image gives a plane of 20 by 10 units.
      sprite = new Plane(bitmap.getWidth() / 24.0f, bitmap.getHeight() / 24.0f, 1, 1);
      sprite.setMaterial(material);
      sprite.setScale(1.0);
      sprite.setRotation(0d, 180d, 0d);
      sprite.setTransparent(true);
      sprite.setDoubleSided(true);
      getCurrentScene().addChild(sprite);
    } catch (Exception e) {
      sprite = null;
    }
    return sprite;
  }

  @Override
  protected void initScene() {
    // Touches on the activity's surface view are sent to onTouch.
    startActivity.surfaceView.setOnTouchListener(this);
    logoSprite = createSprite("logo.png");
    logoSprite.setPosition(0.0, 0.0, 0.0);
    // A far plane of 1000 keeps the background in range: loadSprites places it at z = -350, which
    // is 374 units from the camera at z = 24.
    getCurrentCamera().setFarPlane(1000.0);
    // The light points down and slightly toward -z.
    sceneLight = new DirectionalLight(0.0, -16.0, -5.0);
    sceneLight.setColor(1f, 1f, 1f);
    sceneLight.setPower(1f);
    getCurrentScene().addLight(sceneLight);
    getCurrentScene().setBackgroundColor(0xffffffff);
    // The camera sits 24 units in front of the logo, which is at the origin.
    getCurrentCamera().setPosition(0.0, 0.0, 24.0);
  }

  @Override
  public void onRender(long ellapsedRealtime, double deltaTime) {
    super.onRender(ellapsedRealtime, deltaTime);
    // Touch logic runs once per frame, after the base class has drawn.
    touchHandler.update();
  }

  /**
   * Puts a run back at its start. It resets TrackState, zeroes the speed step and the touch
   * offset, moves the signal, stations and stop relative to position, rerolls randomFlags and
   * loads the textures for state.trackIndex. It needs the objects that loadScene builds.
   */
  void resetTrack(boolean firstTime) {
    state.reset();
    for (int i = 0; i < tileFlags.length; i++) {
      tileFlags[0] = 0;
    }
    mode = 1;
    lastTreeIndex = -1;
    lastTrackIndex = -1;
    position = 100f;
    SoundPlayer.speedStep = 0;
    touchHandler.offset = 0;
    // With position at 100, the signal goes to z = 80, the stations to 84.1 and 115.9, and the
    // stop to 108. All four fail the test against 40, so they start hidden.
    signalSprite.setZ(position - 20.0);
    station2Sprite.setZ(position + 15.9);
    stationSprite.setZ(position - 15.9);
    stopSprite.setZ(position + 8.0);
    // Both lights sit 0.28 beyond the signal post along z.
    signalLights[0].setZ(signalSprite.getZ() + 0.28);
    signalLights[1].setZ(signalSprite.getZ() + 0.28);
    signalSprite.setVisible(position < 40f);
    stationSprite.setVisible(position < 40f);
    station2Sprite.setVisible(position < 40f);
    stopSprite.setVisible(position < 40f);
    // Only one light may show: red when doorState >= 0 and green when doorState < 0, and both
    // only when the 40 test passes.
    signalLights[0].setVisible(state.doorState >= 0 && position < 40f);
    signalLights[1].setVisible(state.doorState < 0 && position < 40f);
    for (int x = 0; x < leftTrainSprites.length; x++) {
      for (int u = 0; u < leftTrainSprites[x].length; u++) {
        randomFlags[x][u] = SoundPlayer.random.nextBoolean();
      }
    }
    for (int v = 0; v < treeSprites.length; v++) {
      // Each tree takes the position of one of the first track tiles, which needs treeSprites to
      // be no longer than a track row (3 against 15).
      treeSprites[v].setPosition(trackSprites[0][v].getPosition());
    }
    // The road, tree and tree-alpha images are picked by state.trackIndex (track2.png for index
    // 2), and each replaceTexture call uploads the new bitmap again.
    roadTexture.setBitmap(loadAsset("track" + state.trackIndex + ".png"));
    getTextureManager().replaceTexture(roadTexture);
    treeTexture.setBitmap(loadAsset("tree" + state.trackIndex + ".png"));
    getTextureManager().replaceTexture(treeTexture);
    treeAltTexture.setBitmap(loadAsset("treea" + state.trackIndex + ".png"));
    getTextureManager().replaceTexture(treeAltTexture);
    // Asks the activity to prepare an interstitial ad for the run.
    startActivity.prepareInterstitialAd();
  }

  // textures[0] replaces the train skin, textures[1] the below-stop sign, textures[2] the side sprites.
  // Textures that arrive before loadScene are kept and applied when it ends.
  Bitmap pendingTextures[];

  /**
   * Because extraLayer is only set in loadSprites, a null extraLayer means the scene is not ready,
   * and the array is stored instead of applied. Entries that are missing or null are skipped. The
   * one exception is a null third entry, which puts the bundled amazon.png on the side trains.
   */
  void applyTextures(Bitmap textures[]) {
    if (textures == null) {
      return;
    }
    if (extraLayer == null) {
      pendingTextures = textures;
      return;
    }
    if (textures.length > 0 && textures[0] != null) {
      try {
        // The image is stretched to 256x256 whatever its shape; if this fails, the old skin stays.
        largeBitmap = TrackRenderer.scaleBitmap(textures[0], 256, 256);
        trainTexture.setBitmap(largeBitmap);
        getTextureManager().replaceTexture(trainTexture);
      } catch (Exception e) {
      }
    }
    if (textures.length > 1 && textures[1] != null) {
      try {
        smallBitmap = TrackRenderer.scaleBitmap(textures[1], 128, 128);
        belowStopTexture.setBitmap(smallBitmap);
        getTextureManager().replaceTexture(belowStopTexture);
      } catch (Exception e) {
      }
    }
    if(textures.length > 2) {
      if (textures[2] != null) {
        // Adds one new plane to each of the four row-0 side trains, 6.15 units along their local
        // x, and every call adds another set. If createSpriteFromBitmap returns null, setRotation
        // throws, and the return leaves the remaining trains without a plane.
        for (int x = 0; x < leftTrainSprites[0].length; x++) {
          try {
            Plane sprite = createSpriteFromBitmap(textures[2]);
            sprite.setRotation(0.0, 90.0, -90.0);
            sprite.setPosition(6.15, 0, 0.63f);
            leftTrainSprites[0][x].addChild(sprite);
          } catch (Exception e) {
            return;
          }
        }
      }
      else {
        for (int x = 0; x < leftTrainSprites[0].length; x++) {
          try {
            Plane sprite = createSpriteFromBitmap(TrackRenderer.loadAsset("amazon.png"));
            sprite.setRotation(0.0, 90.0, -90.0);
            sprite.setPosition(6.15, 0, 0.63f);
            leftTrainSprites[0][x].addChild(sprite);
          } catch (Exception e) {
            return;
          }
        }
      }
    }
  }

  /**
   * Builds the 3D objects in a fixed order. Because one catch covers everything, a failure at any
   * step leaves all later steps undone, including loadSprites, resetTrack and applyTextures.
   */
  void loadScene() {
    try {
      Bitmap textures;
      textures = loadAsset("belowStop.png");
      Material mat = new Material();
      belowStopTexture = new Texture("belowStop", textures);
      mat.addTexture(belowStopTexture);
      mat.setColorInfluence(0f);
      belowStopSprite = new Plane(1f, 1f, 1, 1);
      belowStopSprite.setMaterial(mat);
      belowStopSprite.setRotation(0.0, 180.0, 0.0);
      belowStopSprite.setScale(2.6f);
      belowStopSprite.setTransparent(false);
      belowStopSprite.setDoubleSided(true);

      getCurrentScene().addChild(belowStopSprite);


      trackSprites = new Object3D[1][15];
      roadTexture = new Texture("road2", loadAsset("track0.png"));
      for (int y = 0; y < trackSprites.length; y++) {
        for (int x = 0; x < trackSprites[y].length; x++) {
          if (x == 0) {
            mat = new Material();
            mat.setColorInfluence(0f);
            if (y == 0) {
              mat.addTexture(roadTexture);
              // Tile 0 is parsed once, and the other 14 tiles are clones of it.
              loader = new LoaderOBJ(this, R.raw.track);
            } else {
              mat.addTexture(new Texture("brig", loadAsset("gridge.png")));
              loader = new LoaderOBJ(this, R.raw.gridge);
            }
            loader.parse();
            trackSprites[y][x] = loader.getParsedObject();
            trackSprites[y][x].setMaterial(mat);
            trackSprites[y][x].setRotation(0.0, 0.0, 90.0);
            trackSprites[y][x].setDoubleSided(true);
            trackSprites[y][x].setScale(0.8f);
            loader.e();
          } else {
            trackSprites[y][x] = trackSprites[y][0].clone(true);
          }
          // Tile x sits at z = -32x (40 times the 0.8 scale), so tile 14 ends up at z = -448.
          trackSprites[y][x].setPosition(3, 0, -40f * x * 0.8f);
          getCurrentScene().addChild(trackSprites[y][x]);
        }
      }
      leftTrainSprites = new Object3D[2][4];
      for (int y = 0; y < leftTrainSprites.length; y++) {
        for (int x = 0; x < leftTrainSprites[y].length; x++) {
          if (y == 0) {
            mat = new Material();
            mat.setColorInfluence(0f);
            switch (x) {
              case 0:
                // Row 0 alternates the aleft and bleft models, skinned with a1, b1, a2 and b2.
                mat.addTexture(new Texture("l" + y, loadAsset("a1.png")));
                loader = new LoaderOBJ(this, R.raw.aleft);
                break;
              case 1:
                mat.addTexture(new Texture("l" + y, loadAsset("b1.png")));
                loader = new LoaderOBJ(this, R.raw.bleft);
                break;
              case 2:
                mat.addTexture(new Texture("l" + y, loadAsset("a2.png")));
                loader = new LoaderOBJ(this, R.raw.aleft);
                break;
              case 3:
                mat.addTexture(new Texture("l" + y, loadAsset("b2.png")));
                loader = new LoaderOBJ(this, R.raw.bleft);
                break;
            }
            loader.parse();
            leftTrainSprites[y][x] = loader.getParsedObject();
            leftTrainSprites[y][x].setMaterial(mat);
            leftTrainSprites[y][x].setRotation(0.0, 0.0, 90.0);
            leftTrainSprites[y][x].setDoubleSided(true);
            leftTrainSprites[y][x].setScale(0.8f);
            loader.e();
          } else {
            // the second row mirrors the first one in reverse order
            leftTrainSprites[y][x] = leftTrainSprites[0][3 - x].clone(true);
            leftTrainSprites[y][x].setRotation(-90.0, -90.0, 180.0);
          }
          // Row 0 goes to x = -17 and row 1 to x = 23, using the same 32-unit z spacing as the
          // track.
          leftTrainSprites[y][x].setPosition(3 + (y == 0 ? -20 : 20), 0, -40f * x * 0.8f);
          getCurrentScene().addChild(leftTrainSprites[y][x]);
        }
      }
      // Sized from row 0, which works because both rows hold four trains.
      randomFlags = new boolean[leftTrainSprites.length][leftTrainSprites[0].length];
      mat = new Material();
      mat.setColorInfluence(0f);
      mat.addTexture(new Texture("cR", loadAsset("crossroad.png")));
      loader = new LoaderOBJ(this, R.raw.crossroad);
      loader.parse();
      crossroadSprite = loader.getParsedObject();
      crossroadSprite.setMaterial(mat);
      crossroadSprite.setRotation(0.0, 0.0, 90.0);
      crossroadSprite.setDoubleSided(true);
      crossroadSprite.setScale(0.8f);
      crossroadSprite.setPosition(3, 0, 0);
      loader.e();
      getCurrentScene().addChild(crossroadSprite);

      mat = new Material();
      mat.setColorInfluence(0f);
      mat.addTexture(new Texture("Cbrig", loadAsset("overbridege.png")));
      loader = new LoaderOBJ(this, R.raw.overbridege);
      loader.parse();
      overBridgeSprite = loader.getParsedObject();
      overBridgeSprite.setMaterial(mat);
      overBridgeSprite.setRotation(0.0, 0.0, 90.0);
      overBridgeSprite.setDoubleSided(true);
      overBridgeSprite.setScale(0.8f);
      overBridgeSprite.setPosition(3, 0, 0);
      loader.e();
      getCurrentScene().addChild(overBridgeSprite);

      mat = new Material();
      mat.setColorInfluence(0f);
      mat.addTexture(new Texture("sig", loadAsset("signal.png")));
      loader = new LoaderOBJ(this, R.raw.signal);
      loader.parse();
      signalSprite = loader.getParsedObject();
      signalSprite.setMaterial(mat);
      signalSprite.setRotation(0.0, 0.0, 90.0);
      signalSprite.setDoubleSided(true);
      signalSprite.setScale(1.6f);
      signalSprite.setPosition(3, -3.5, 0);
      loader.e();
      getCurrentScene().addChild(signalSprite);
      signalClone = signalSprite.clone(true);
      getCurrentScene().addChild(signalClone);
      // The cloned signal stands at x = -7, the same x where loadSprites puts greenLight.
      signalClone.setPosition(-7, -3.5, 0);

      mat = new Material();
      mat.setColorInfluence(0f);
      mat.addTexture(new Texture("sta", loadAsset("station.png")));
      loader = new LoaderOBJ(this, R.raw.station);
      loader.parse();
      stationSprite = loader.getParsedObject();
      stationSprite.setMaterial(mat);
      stationSprite.setRotation(0.0, 0.0, 90.0);
      stationSprite.setScale(0.8f);
      stationSprite.setPosition(3, -1, 0);
      loader.e();
      getCurrentScene().addChild(stationSprite);


      mat = new Material();
      mat.setColorInfluence(0f);
      mat.addTexture(new Texture("sta2", loadAsset("station1.png")));
      loader = new LoaderOBJ(this, R.raw.station1);
      loader.parse();
      station2Sprite = loader.getParsedObject();
      station2Sprite.setMaterial(mat);
      station2Sprite.setRotation(0.0, 0.0, 90.0);
      station2Sprite.setDoubleSided(true);
      station2Sprite.setScale(0.8f);
      station2Sprite.setPosition(3, -1, 0);
      loader.e();
      getCurrentScene().addChild(station2Sprite);

      mat = new Material();
      mat.setColorInfluence(0f);
      mat.addTexture(new Texture("sto", loadAsset("stop.png")));
      loader = new LoaderOBJ(this, R.raw.stop);
      loader.parse();
      stopSprite = loader.getParsedObject();
      stopSprite.setMaterial(mat);
      stopSprite.setRotation(0.0, 0.0, 90.0);
      stopSprite.setDoubleSided(true);
      stopSprite.setScale(1.6f);
      stopSprite.setPosition(-3.2, -3.5, 0);
      loader.e();
      getCurrentScene().addChild(stopSprite);

      treeSprites = new Object3D[3];
      for (int x = 0; x < treeSprites.length; x++) {
        if (x == 0) {

          Material m = new Material();
          m.setColorInfluence(0f);
          // Tree 0 holds the texture and alpha map that resetTrack replaces for each track; trees
          // 1 and 2 are clones of it.
          treeTexture = new Texture("tre", loadAsset("tree0.png"));
          treeAltTexture = new AlphaMapTexture("tre2", loadAsset("treea0.png"));
          m.addTexture(treeTexture);
          m.addTexture(treeAltTexture);
          loader = new LoaderOBJ(this, R.raw.tree);

          loader.parse();
          treeSprites[x] = loader.getParsedObject();
          treeSprites[x].setMaterial(m);
          treeSprites[x].setRotation(0.0, 0.0, 90.0);
          treeSprites[x].setDoubleSided(true);
          treeSprites[x].setScale(0.8f);

          loader.e();
        } else {
          treeSprites[x] = treeSprites[0].clone(true);
        }
        treeSprites[x].setPosition(3, 0, 0);
        getCurrentScene().addChild(treeSprites[x]);
      }
      trainTexture = new Texture("tren", loadAsset("train.png"));
      Material m = new Material();
      m.setColorInfluence(0f);
      m.addTexture(trainTexture);
      loader = new LoaderOBJ(this, R.raw.train);

      loader.parse();
      trainSprite = loader.getParsedObject();
      trainSprite.setMaterial(m);
      trainSprite.setRotation(0.0, 0.0, 90.0);
      trainSprite.setDoubleSided(true);
      trainSprite.setScale(0.8f);
      loader.e();
      // The train runs at x = 6.6, which is 3.6 to the side of the track at x = 3.
      trainSprite.setPosition(3 + 3.6, 0, 0);
      getCurrentScene().addChild(trainSprite);

      bridgeSprites = new Object3D[1];
      for (int x = 0; x < bridgeSprites.length; x++) {
        if (x == 0) {

          m = new Material();
          m.setColorInfluence(0f);
          m.addTexture(new Texture("brig", loadAsset("gridge.png")));
          loader = new LoaderOBJ(this, R.raw.gridge);
          loader.parse();
          bridgeSprites[x] = loader.getParsedObject();
          bridgeSprites[x].setMaterial(m);
          bridgeSprites[x].setRotation(0.0, 0.0, 90.0);
          bridgeSprites[x].setDoubleSided(true);
          bridgeSprites[x].setScale(0.8f);
          loader.e();
        } else {
          bridgeSprites[x] = bridgeSprites[0].clone(true);
        }
        bridgeSprites[x].setPosition(3 + 3.6, 0, 0);
        getCurrentScene().addChild(bridgeSprites[x]);
      }
      // One flag per track row, which is a single entry here.
      tileFlags = new byte[trackSprites.length];
      loadSprites();
      resetTrack(false);
      // Everything starts hidden. applyTextures then applies any textures that were stored while
      // extraLayer was null; loadSprites has just set extraLayer.
      setVisible(false);
      applyTextures(pendingTextures);
    } catch (Exception e) {
    }
  }

  /**
   * Shows or hides the whole scene at once. Every field it touches except belowStopSprite must be
   * set, so after a partly failed load it throws.
   */
  void setVisible(final boolean flag) {
    trainSprite.setVisible(flag);
    for (Object3D sb : bridgeSprites) {
      sb.setVisible(flag);
    }
    for (int y = 0; y < trackSprites.length; y++) {
      for (Object3D sprite : trackSprites[y]) {
        sprite.setVisible(flag);
      }
    }
    crossroadSprite.setVisible(flag);
    overBridgeSprite.setVisible(flag);
    signalSprite.setVisible(flag);
    stationSprite.setVisible(flag);
    station2Sprite.setVisible(flag);
    stopSprite.setVisible(flag);
    for (Object3D ts : treeSprites) {
      ts.setVisible(flag);
    }
    for (int y = 0; y < leftTrainSprites.length; y++) {
      for (Object3D sprite : leftTrainSprites[y]) {
        sprite.setVisible(flag);
      }
    }
    logoSprite.setVisible(flag);
    backgroundSprite.setVisible(flag);
    for (Plane sl : signalLights) {
      sl.setVisible(flag);
    }
    for(Plane kata : kataSprites) {
      kata.setVisible(flag);
    }
    greenLight.setVisible(flag);
    moreButton.setVisible(flag);
    playButton.setVisible(flag);
    rateButton.setVisible(flag);
    settingsButton.setVisible(flag);
    play2Button.setVisible(flag);
    backButton.setVisible(flag);
    homeButton.setVisible(flag);
    resumeButton.setVisible(flag);
    peopleSprite.setVisible(flag);
    signalClone.setVisible(flag);
    // Restores the 180-degree Y turn that createSprite gave the play2 button.
    play2Button.setRotation(0d, 180d, 0d);
    if (belowStopSprite != null) {
      belowStopSprite.setVisible(flag);
    }
    // re-upload custom textures that were applied earlier
    if (largeBitmap != null) {
      trainTexture.setBitmap(largeBitmap);
      getTextureManager().replaceTexture(trainTexture);
    }
    if (smallBitmap != null) {
      belowStopTexture.setBitmap(smallBitmap);
      getTextureManager().replaceTexture(belowStopTexture);

    }
  }

  /**
   * Creates the flat sprites and extraLayer under a single catch. A missing asset stops everything
   * after it, and if that happens before extraLayer is made, applyTextures keeps storing its
   * textures without applying them.
   */
  void loadSprites() {
    try {
      backgroundSprite = createSprite("background.png");
      backgroundSprite.setRotation(0, 0, 16);
      // Placed far back at z = -350, tilted 16 degrees and scaled 19 times.
      backgroundSprite.setPosition(-40, 0, -350);
      backgroundSprite.setScale(19.0);
      backgroundSprite.setDoubleSided(true);
      signalLights = new Plane[2];
      signalLights[0] = createSprite("red.png");
      signalLights[0].setRotation(0.0, 0.0, 0.0);
      signalLights[0].setScale(0.48);
      signalLights[0].setDoubleSided(false);
      signalLights[1] = createSprite("green.png");
      signalLights[1].setRotation(0.0, 0.0, 0.0);
      signalLights[1].setScale(0.48);
      signalLights[1].setDoubleSided(false);
      // Red sits above green on the signal at x = 3; resetTrack sets their z.
      signalLights[0].setPosition(3d, 5d, 0d);
      signalLights[1].setPosition(3d, 3.7d, 0d);
      greenLight = createSprite("green.png");
      greenLight.setRotation(0.0, 0.0, 0.0);
      greenLight.setScale(0.48);
      greenLight.setDoubleSided(false);
      greenLight.setPosition(-7, 3.7, 0);
      peopleSprite = createSprite("gp/people.png");
      peopleSprite.setPosition(-8, 2.6, 21);


      peopleSprite.setScale(1.1f, 0.6f, 1.1f);
      peopleSprite.setRotation(0.0, -75.0, 0.0);
      extraLayer = new HudRenderer(this);
      kataSprites = new Plane[2];
      // Two copies of the same image at very small scale, side by side near y = 4.5.
      kataSprites[0] = createSprite("gp/kata.png");
      kataSprites[0].setPosition(-0.437, 4.539, -1);
      kataSprites[0].setScale(0.058);
      kataSprites[1] = createSprite("gp/kata.png");
      kataSprites[1].setPosition(-0.266, 4.538, -1);
      kataSprites[1].setScale(0.058);
      moreButton = createSprite("ui/more.png");
      playButton = createSprite("ui/playbtn.png");
      rateButton = createSprite("ui/rate.png");
      settingsButton = createSprite("ui/setting.png");
      resumeButton = createSprite("ui/resume.png");
      play2Button = createSprite("ui/play2.png");
      backButton = createSprite("ui/backbtn.png");
      homeButton = createSprite("ui/home.png");
    } catch (Exception e) {
    }
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    // Returning true marks every touch event on the surface as handled.
    touchHandler.handleTouch(event);
    return true;
  }
}
