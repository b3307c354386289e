/*
 * Holds the counters of one drive for its TrackRenderer. reset, which resetTrack calls, zeroes the
 * counters and starts the clock, and advance adds up distance from SoundPlayer.speedStep.
 */
package com.peltelix.traindrivingsimulator.activity;

public class TrackState {
  TrackRenderer owner;
  int trackIndex = 0;
  boolean hasStarted = false;
  int winTimer = 0;
  int failState = 0;
  int trainIndex = 0;
  float distance = 0, timer = 0;
  int cycle = 0;
  boolean done = false;
  int stopIndex, lastPerfectStop;
  int doorState, picked, dropped;
  long startTime;
  int stopsMade, hornCount, brakeCount;
  boolean braking, overSpeed;
  public TrackState(TrackRenderer owner) {
    this.owner = owner;
  }
  void reset() {
    distance = 0;
    timer = 0;
    overSpeed = false;
    doorState = 0;
    picked = 0;
    dropped = 0;
    // Wall-clock milliseconds at the start of the run.
    startTime = System.currentTimeMillis();
    stopsMade = 0;
    hornCount = 0;
    brakeCount = 0;
    // Picks a random index in the range of cityNameSets[0]; nextInt throws if that array is empty.
    cycle = SoundPlayer.random.nextInt(SoundPlayer.cityNameSets[0].length);
    // After a reset this is -1, not the field's starting value of 0.
    failState = -1;
    done = false;
    stopIndex = 0;
    lastPerfectStop = 0;
    winTimer = 0;
  }
  /**
   * Each tick adds the current speed step to distance, to timer and to the renderer's total distance.
   */
  void advance() {
    distance += SoundPlayer.speedStep;
    timer += SoundPlayer.speedStep;
    owner.totalDistance += SoundPlayer.speedStep;
  }
}
