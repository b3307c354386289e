package com.peltelix.traindrivingsimulator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import org.rajawali3d.d_2;

import com.peltelix.traindrivingsimulator.R;

@SuppressLint("ClickableViewAccessibility")
public class TrackRenderer extends org.rajawali3d.j.b implements View.OnTouchListener {
  final byte maxLevel = 3;
  org.rajawali3d.i.b backgroundSprite, rateButton, play2Button,
      settingsButton, homeButton, kataSprites[], playButton,
      moreButton, greenLight, resumeButton, backButton, logoSprite;
  org.rajawali3d.i.b signalLights[];
  d_2[][] trackSprites;
  d_2[][] leftTrainSprites;
  boolean randomFlags[][];
  org.rajawali3d.f.d.i treeTexture;
  org.rajawali3d.f.d.e treeAltTexture;
  org.rajawali3d.f.d.i trainTexture, roadTexture, belowStopTexture;
  org.rajawali3d.e.e loader;
  byte mode, tileFlags[];
  org.rajawali3d.i.b peopleSprite;
  org.rajawali3d.i.b belowStopSprite;
  d_2[] treeSprites, bridgeSprites;
  d_2 stopSprite, signalClone, trainSprite, stationSprite,
      station2Sprite, signalSprite, crossroadSprite, overBridgeSprite;
  int lastTrackIndex, lastTreeIndex;
  org.rajawali3d.d.b sceneLight;
  int frameCounter = 0;
  boolean running = true;
  float speed = 0;
  Bitmap smallBitmap = null, largeBitmap = null;
  TrackState state;
  float position = -100.0f;
  int counterW = 0, counterX = 0;
  static Start startActivity = null;
  TouchHandler touchHandler;

  /**
   * The context must be a Start activity, because the cast below fails for any other context and
   * the activity is kept in a static field.
   */
  public TrackRenderer(Context context) {
    super(context);
    startActivity = (Start) context;
    touchHandler = new TouchHandler(this, context);
    state = new TrackState(this);
  }

  HudRenderer extraLayer;

  static Bitmap downloadedBitmap;

  /**
   * Scales a bitmap to exactly w by h, whatever its aspect ratio. For example, a 512x128 source
   * asked for 256x256 gets scale factors 0.5 and 2.0.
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
    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    return resizedBitmap;
  }

  /**
   * Returns null when the asset cannot be opened or decoded; the error is printed, not thrown.
   * Start.context must already be set before this is called.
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
   * The sprite size here is fixed (21.33 by 1.33) and does not depend on the bitmap. Any failure
   * gives null, so callers must expect a null sprite.
   */
  org.rajawali3d.i.b createSpriteFromBitmap(Bitmap bitmap) {
    org.rajawali3d.i.b sprite = null;
    try {
      org.rajawali3d.f.b_2 material = new org.rajawali3d.f.b_2();
      String name = "strbuild";
      org.rajawali3d.f.d.i texture = new org.rajawali3d.f.d.i(name, bitmap);
      material.a(texture);
      material.a(0f);
      // These dimensions are the same for every bitmap, so a custom texture is stretched to this
      // shape.
      sprite = new org.rajawali3d.i.b(21.33f, 1.33f, 1, 1);
      sprite.a(material);
      sprite.b(true);
    } catch (Exception e) {
      sprite = null;
    }
    return sprite;
  }

  /**
   * Loads an asset and wraps it in a sprite sized at 24 pixels per world unit, then adds it to the
   * scene. It returns null if anything fails, including a missing asset.
   */
  org.rajawali3d.i.b createSprite(String url) {
    org.rajawali3d.i.b sprite = null;
    try {
      Bitmap bitmap = loadAsset(url);
      org.rajawali3d.f.b_2 material = new org.rajawali3d.f.b_2();
      // The texture name comes from the path with dots, slashes and "png"/"jpg" removed. For
      // example, "ui/more.png" becomes "uimore". Two paths that reduce to the same text get the
      // same texture name.
      String name = url.replace(".", "").replace("/", "").
          replace("png", "").replace("jpg", "");
      org.rajawali3d.f.d.i texture = new org.rajawali3d.f.d.i(name, bitmap);
      material.a(texture);
      material.a(0f);
      // A missing asset leaves bitmap null, so this line throws, and the catch turns that into a
      // null sprite.
      sprite = new org.rajawali3d.i.b(bitmap.getWidth() / 24.0f, bitmap.getHeight() / 24.0f, 1, 1);
      sprite.a(material);
      sprite.b(1.0);
      sprite.b(0d, 180d, 0d);
      sprite.c(true);
      sprite.b(true);
      p().a(sprite);
    } catch (Exception e) {
      sprite = null;
    }
    return sprite;
  }

  @Override
  protected void a() {
    startActivity.surfaceView.setOnTouchListener(this);
    logoSprite = createSprite("logo.png");
    // createSprite can return null, so this would throw if logo.png cannot be loaded.
    logoSprite.a(0.0, 0.0, 0.0);
    o().d(1000.0);
    sceneLight = new org.rajawali3d.d.b(0.0, -16.0, -5.0);
    sceneLight.a(1f, 1f, 1f);
    sceneLight.a(1f);
    p().a(sceneLight);
    p().a(0xffffffff);
    o().a(0.0, 0.0, 24.0);
  }

  @Override
  public void a(long ellapsedRealtime, double deltaTime) {
    super.a(ellapsedRealtime, deltaTime);
    touchHandler.update();
  }

  /**
   * Puts the track back at its start position and reloads the textures for state.trackIndex. It
   * needs loadScene to have created every sprite and texture first.
   */
  void resetTrack(boolean firstTime) {
    state.reset();
    // Only the first element is cleared on each pass. tileFlags has one entry per track row, and
    // there is currently one row.
    for (int i = 0; i < tileFlags.length; i++) {
      tileFlags[0] = 0;
    }
    mode = 1;
    lastTreeIndex = -1;
    lastTrackIndex = -1;
    position = 100f;
    SoundPlayer.speedStep = 0;
    touchHandler.offset = 0;
    // The signal, stations and stop are placed relative to position. With position = 100 they sit
    // at 80, 115.9, 84.1 and 108.
    signalSprite.a(position - 20.0);
    station2Sprite.a(position + 15.9);
    stationSprite.a(position - 15.9);
    stopSprite.a(position + 8.0);
    // Both lights follow the signal post, offset by 0.28, so they move together with it.
    signalLights[0].a(signalSprite.f() + 0.28);
    signalLights[1].a(signalSprite.f() + 0.28);
    // With position reset to 100 these tests are all false, so a reset hides these props.
    signalSprite.e(position < 40f);
    stationSprite.e(position < 40f);
    station2Sprite.e(position < 40f);
    stopSprite.e(position < 40f);
    // Only one light may show: red when lane >= 0 and green when lane < 0, and both only when the
    // 40 test passes.
    signalLights[0].e(state.lane >= 0 && position < 40f);
    signalLights[1].e(state.lane < 0 && position < 40f);
    for (int x = 0; x < leftTrainSprites.length; x++) {
      for (int u = 0; u < leftTrainSprites[x].length; u++) {
        randomFlags[x][u] = SoundPlayer.random.nextBoolean();
      }
    }
    for (int v = 0; v < treeSprites.length; v++) {
      // Trees are lined up with the first track tiles. This assumes there are no more tree sprites
      // than tiles in row 0 (3 trees against 15 tiles).
      treeSprites[v].a(trackSprites[0][v].c());
    }
    // Asset names are built from trackIndex, for example "track2.png". A missing file gives a null
    // bitmap for the texture.
    roadTexture.a(loadAsset("track" + state.trackIndex + ".png"));
    f().c(roadTexture);
    treeTexture.a(loadAsset("tree" + state.trackIndex + ".png"));
    f().c(treeTexture);
    treeAltTexture.a(loadAsset("treea" + state.trackIndex + ".png"));
    f().c(treeAltTexture);
    startActivity.prepareInterstitialAd();
  }

  // textures[0] replaces the train skin, textures[1] the below-stop sign, textures[2] the side sprites.
  // Textures that arrive before loadScene are kept and applied when it ends.
  Bitmap pendingTextures[];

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
        // The scaled copies are kept so that setVisible can upload them again later.
        largeBitmap = TrackRenderer.scaleBitmap(textures[0], 256, 256);
        trainTexture.a(largeBitmap);
        f().c(trainTexture);
      } catch (Exception e) {
      }
    }
    if (textures.length > 1 && textures[1] != null) {
      try {
        smallBitmap = TrackRenderer.scaleBitmap(textures[1], 128, 128);
        belowStopTexture.a(smallBitmap);
        f().c(belowStopTexture);
      } catch (Exception e) {
      }
    }
    // Index 2 supplies the side panels for row 0 only. When it is null, the bundled amazon.png is
    // used instead.
    if(textures.length > 2) {
      if (textures[2] != null) {
        for (int x = 0; x < leftTrainSprites[0].length; x++) {
          try {
            org.rajawali3d.i.b sprite = createSpriteFromBitmap(textures[2]);
            sprite.b(0.0, 90.0, -90.0);
            sprite.a(6.15, 0, 0.63f);
            // If a sprite cannot be built, the loop stops and leaves the remaining trains
            // unchanged.
            leftTrainSprites[0][x].b(sprite);
          } catch (Exception e) {
            return;
          }
        }
      }
      else {
        for (int x = 0; x < leftTrainSprites[0].length; x++) {
          try {
            org.rajawali3d.i.b sprite = createSpriteFromBitmap(TrackRenderer.loadAsset("amazon.png"));
            sprite.b(0.0, 90.0, -90.0);
            sprite.a(6.15, 0, 0.63f);
            leftTrainSprites[0][x].b(sprite);
          } catch (Exception e) {
            return;
          }
        }
      }
    }
  }

  /**
   * Builds every model, with its texture, once. Any exception cancels the rest silently, which can
   * leave fields null for later calls.
   */
  void loadScene() {
    try {
      Bitmap textures;
      textures = loadAsset("belowStop.png");
      org.rajawali3d.f.b_2 mat = new org.rajawali3d.f.b_2();
      belowStopTexture = new org.rajawali3d.f.d.i("belowStop", textures);
      mat.a(belowStopTexture);
      mat.a(0f);
      belowStopSprite = new org.rajawali3d.i.b(1f, 1f, 1, 1);
      belowStopSprite.a(mat);
      belowStopSprite.b(0.0, 180.0, 0.0);
      belowStopSprite.b(2.6f);
      belowStopSprite.c(false);
      belowStopSprite.b(true);

      p().a(belowStopSprite);


      trackSprites = new d_2[1][15];
      roadTexture = new org.rajawali3d.f.d.i("road2", loadAsset("track0.png"));
      for (int y = 0; y < trackSprites.length; y++) {
        for (int x = 0; x < trackSprites[y].length; x++) {
          if (x == 0) {
            mat = new org.rajawali3d.f.b_2();
            mat.a(0f);
            if (y == 0) {
              mat.a(roadTexture);
              // Row 0 uses the track model and row 1 the bridge model. With one row, only the
              // track model is loaded.
              loader = new org.rajawali3d.e.e(this, R.raw.track);
            } else {
              mat.a(new org.rajawali3d.f.d.i("brig", loadAsset("gridge.png")));
              loader = new org.rajawali3d.e.e(this, R.raw.gridge);
            }
            loader.b();
            trackSprites[y][x] = loader.c();
            trackSprites[y][x].a(mat);
            trackSprites[y][x].b(0.0, 0.0, 90.0);
            trackSprites[y][x].b(true);
            trackSprites[y][x].b(0.8f);
            loader.e();
          } else {
            // Tiles after the first are clones that share the first tile's material.
            trackSprites[y][x] = trackSprites[y][0].d(true);
          }
          // Tiles are spaced 32 units apart along -z (40 * 0.8). For example, tile 14 is at z =
          // -448.
          trackSprites[y][x].a(3, 0, -40f * x * 0.8f);
          p().a(trackSprites[y][x]);
        }
      }
      // Row 0 loads four trains from two models with alternating skins. Row 1 holds clones of
      // them.
      leftTrainSprites = new d_2[2][4];
      for (int y = 0; y < leftTrainSprites.length; y++) {
        for (int x = 0; x < leftTrainSprites[y].length; x++) {
          if (y == 0) {
            mat = new org.rajawali3d.f.b_2();
            mat.a(0f);
            switch (x) {
              case 0:
                mat.a(new org.rajawali3d.f.d.i("l" + y, loadAsset("a1.png")));
                loader = new org.rajawali3d.e.e(this, R.raw.aleft);
                break;
              case 1:
                mat.a(new org.rajawali3d.f.d.i("l" + y, loadAsset("b1.png")));
                loader = new org.rajawali3d.e.e(this, R.raw.bleft);
                break;
              case 2:
                mat.a(new org.rajawali3d.f.d.i("l" + y, loadAsset("a2.png")));
                loader = new org.rajawali3d.e.e(this, R.raw.aleft);
                break;
              case 3:
                mat.a(new org.rajawali3d.f.d.i("l" + y, loadAsset("b2.png")));
                loader = new org.rajawali3d.e.e(this, R.raw.bleft);
                break;
            }
            loader.b();
            leftTrainSprites[y][x] = loader.c();
            leftTrainSprites[y][x].a(mat);
            leftTrainSprites[y][x].b(0.0, 0.0, 90.0);
            leftTrainSprites[y][x].b(true);
            leftTrainSprites[y][x].b(0.8f);
            loader.e();
          } else {
            // the second row mirrors the first one in reverse order
            leftTrainSprites[y][x] = leftTrainSprites[0][3 - x].d(true);
            leftTrainSprites[y][x].b(-90.0, -90.0, 180.0);
          }
          // Row 0 sits at x = -17 and row 1 at x = 23, both with the same 32-unit spacing.
          leftTrainSprites[y][x].a(3 + (y == 0 ? -20 : 20), 0, -40f * x * 0.8f);
          p().a(leftTrainSprites[y][x]);
        }
      }
      // There is one random flag per side train, and resetTrack fills them again.
      randomFlags = new boolean[leftTrainSprites.length][leftTrainSprites[0].length];
      mat = new org.rajawali3d.f.b_2();
      mat.a(0f);
      mat.a(new org.rajawali3d.f.d.i("cR", loadAsset("crossroad.png")));
      loader = new org.rajawali3d.e.e(this, R.raw.crossroad);
      loader.b();
      crossroadSprite = loader.c();
      crossroadSprite.a(mat);
      crossroadSprite.b(0.0, 0.0, 90.0);
      crossroadSprite.b(true);
      crossroadSprite.b(0.8f);
      crossroadSprite.a(3, 0, 0);
      loader.e();
      p().a(crossroadSprite);

      mat = new org.rajawali3d.f.b_2();
      mat.a(0f);
      mat.a(new org.rajawali3d.f.d.i("Cbrig", loadAsset("overbridege.png")));
      loader = new org.rajawali3d.e.e(this, R.raw.overbridege);
      loader.b();
      overBridgeSprite = loader.c();
      overBridgeSprite.a(mat);
      overBridgeSprite.b(0.0, 0.0, 90.0);
      overBridgeSprite.b(true);
      overBridgeSprite.b(0.8f);
      overBridgeSprite.a(3, 0, 0);
      loader.e();
      p().a(overBridgeSprite);

      mat = new org.rajawali3d.f.b_2();
      mat.a(0f);
      mat.a(new org.rajawali3d.f.d.i("sig", loadAsset("signal.png")));
      loader = new org.rajawali3d.e.e(this, R.raw.signal);
      loader.b();
      signalSprite = loader.c();
      signalSprite.a(mat);
      signalSprite.b(0.0, 0.0, 90.0);
      signalSprite.b(true);
      signalSprite.b(1.6f);
      signalSprite.a(3, -3.5, 0);
      loader.e();
      p().a(signalSprite);
      // The clone is added to the scene before it is moved, and the x move happens after it is
      // added.
      signalClone = signalSprite.d(true);
      p().a(signalClone);
      signalClone.a(-7, -3.5, 0);

      mat = new org.rajawali3d.f.b_2();
      mat.a(0f);
      mat.a(new org.rajawali3d.f.d.i("sta", loadAsset("station.png")));
      loader = new org.rajawali3d.e.e(this, R.raw.station);
      loader.b();
      stationSprite = loader.c();
      stationSprite.a(mat);
      stationSprite.b(0.0, 0.0, 90.0);
      stationSprite.b(0.8f);
      stationSprite.a(3, -1, 0);
      loader.e();
      p().a(stationSprite);


      mat = new org.rajawali3d.f.b_2();
      mat.a(0f);
      mat.a(new org.rajawali3d.f.d.i("sta2", loadAsset("station1.png")));
      loader = new org.rajawali3d.e.e(this, R.raw.station1);
      loader.b();
      station2Sprite = loader.c();
      station2Sprite.a(mat);
      station2Sprite.b(0.0, 0.0, 90.0);
      station2Sprite.b(true);
      station2Sprite.b(0.8f);
      station2Sprite.a(3, -1, 0);
      loader.e();
      p().a(station2Sprite);

      mat = new org.rajawali3d.f.b_2();
      mat.a(0f);
      mat.a(new org.rajawali3d.f.d.i("sto", loadAsset("stop.png")));
      loader = new org.rajawali3d.e.e(this, R.raw.stop);
      loader.b();
      stopSprite = loader.c();
      stopSprite.a(mat);
      stopSprite.b(0.0, 0.0, 90.0);
      stopSprite.b(true);
      stopSprite.b(1.6f);
      stopSprite.a(-3.2, -3.5, 0);
      loader.e();
      p().a(stopSprite);

      treeSprites = new d_2[3];
      for (int x = 0; x < treeSprites.length; x++) {
        if (x == 0) {

          org.rajawali3d.f.b_2 m = new org.rajawali3d.f.b_2();
          m.a(0f);
          treeTexture = new org.rajawali3d.f.d.i("tre", loadAsset("tree0.png"));
          // This second texture is a different texture type, and both are applied to the one tree
          // material.
          treeAltTexture = new org.rajawali3d.f.d.e("tre2", loadAsset("treea0.png"));
          m.a(treeTexture);
          m.a(treeAltTexture);
          loader = new org.rajawali3d.e.e(this, R.raw.tree);

          loader.b();
          treeSprites[x] = loader.c();
          treeSprites[x].a(m);
          treeSprites[x].b(0.0, 0.0, 90.0);
          treeSprites[x].b(true);
          treeSprites[x].b(0.8f);

          loader.e();
        } else {
          treeSprites[x] = treeSprites[0].d(true);
        }
        treeSprites[x].a(3, 0, 0);
        p().a(treeSprites[x]);
      }
      trainTexture = new org.rajawali3d.f.d.i("tren", loadAsset("train.png"));
      org.rajawali3d.f.b_2 m = new org.rajawali3d.f.b_2();
      m.a(0f);
      m.a(trainTexture);
      loader = new org.rajawali3d.e.e(this, R.raw.train);

      loader.b();
      trainSprite = loader.c();
      trainSprite.a(m);
      trainSprite.b(0.0, 0.0, 90.0);
      trainSprite.b(true);
      trainSprite.b(0.8f);
      loader.e();
      trainSprite.a(3 + 3.6, 0, 0);
      p().a(trainSprite);

      bridgeSprites = new d_2[1];
      for (int x = 0; x < bridgeSprites.length; x++) {
        if (x == 0) {

          m = new org.rajawali3d.f.b_2();
          m.a(0f);
          m.a(new org.rajawali3d.f.d.i("brig", loadAsset("gridge.png")));
          loader = new org.rajawali3d.e.e(this, R.raw.gridge);
          loader.b();
          bridgeSprites[x] = loader.c();
          bridgeSprites[x].a(m);
          bridgeSprites[x].b(0.0, 0.0, 90.0);
          bridgeSprites[x].b(true);
          bridgeSprites[x].b(0.8f);
          loader.e();
        } else {
          bridgeSprites[x] = bridgeSprites[0].d(true);
        }
        bridgeSprites[x].a(3 + 3.6, 0, 0);
        p().a(bridgeSprites[x]);
      }
      // One flag per track row.
      tileFlags = new byte[trackSprites.length];
      // The sprites must exist before resetTrack and setVisible, because both of them use the
      // lights and buttons.
      loadSprites();
      resetTrack(false);
      setVisible(false);
      applyTextures(pendingTextures);
    } catch (Exception e) {
    }
  }

  /**
   * Shows or hides every scene object in one step. It throws if loadScene or loadSprites stopped
   * partway.
   */
  void setVisible(final boolean flag) {
    trainSprite.e(flag);
    for (d_2 sb : bridgeSprites) {
      sb.e(flag);
    }
    for (int y = 0; y < trackSprites.length; y++) {
      for (d_2 sprite : trackSprites[y]) {
        sprite.e(flag);
      }
    }
    crossroadSprite.e(flag);
    overBridgeSprite.e(flag);
    signalSprite.e(flag);
    stationSprite.e(flag);
    station2Sprite.e(flag);
    stopSprite.e(flag);
    for (d_2 ts : treeSprites) {
      ts.e(flag);
    }
    for (int y = 0; y < leftTrainSprites.length; y++) {
      for (d_2 sprite : leftTrainSprites[y]) {
        sprite.e(flag);
      }
    }
    logoSprite.e(flag);
    backgroundSprite.e(flag);
    for (org.rajawali3d.i.b sl : signalLights) {
      sl.e(flag);
    }
    for(org.rajawali3d.i.b kata : kataSprites) {
      kata.e(flag);
    }
    greenLight.e(flag);
    moreButton.e(flag);
    playButton.e(flag);
    rateButton.e(flag);
    settingsButton.e(flag);
    play2Button.e(flag);
    backButton.e(flag);
    homeButton.e(flag);
    resumeButton.e(flag);
    peopleSprite.e(flag);
    signalClone.e(flag);
    play2Button.b(0d, 180d, 0d);
    if (belowStopSprite != null) {
      belowStopSprite.e(flag);
    }
    // re-upload custom textures that were applied earlier
    if (largeBitmap != null) {
      trainTexture.a(largeBitmap);
      f().c(trainTexture);
    }
    if (smallBitmap != null) {
      belowStopTexture.a(smallBitmap);
      f().c(belowStopTexture);

    }
  }

  /**
   * A null createSprite result makes the next call throw, and the rest of the sprites are then
   * skipped.
   */
  void loadSprites() {
    try {
      backgroundSprite = createSprite("background.png");
      backgroundSprite.b(0, 0, 16);
      backgroundSprite.a(-40, 0, -350);
      backgroundSprite.b(19.0);
      backgroundSprite.b(true);
      signalLights = new org.rajawali3d.i.b[2];
      signalLights[0] = createSprite("red.png");
      signalLights[0].b(0.0, 0.0, 0.0);
      signalLights[0].b(0.48);
      signalLights[0].b(false);
      signalLights[1] = createSprite("green.png");
      signalLights[1].b(0.0, 0.0, 0.0);
      signalLights[1].b(0.48);
      signalLights[1].b(false);
      signalLights[0].a(3d, 5d, 0d);
      signalLights[1].a(3d, 3.7d, 0d);
      greenLight = createSprite("green.png");
      greenLight.b(0.0, 0.0, 0.0);
      greenLight.b(0.48);
      greenLight.b(false);
      greenLight.a(-7, 3.7, 0);
      peopleSprite = createSprite("gp/people.png");
      peopleSprite.a(-8, 2.6, 21);


      // The people sprite is stretched in x and z and flattened in y, then turned -75 degrees
      // around y.
      peopleSprite.d(1.1f, 0.6f, 1.1f);
      peopleSprite.b(0.0, -75.0, 0.0);
      extraLayer = new HudRenderer(this);
      kataSprites = new org.rajawali3d.i.b[2];
      kataSprites[0] = createSprite("gp/kata.png");
      kataSprites[0].a(-0.437, 4.539, -1);
      kataSprites[0].b(0.058);
      kataSprites[1] = createSprite("gp/kata.png");
      kataSprites[1].a(-0.266, 4.538, -1);
      kataSprites[1].b(0.058);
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
    touchHandler.handleTouch(event);
    return true;
  }
}
