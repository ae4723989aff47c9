package com.solsatra.android.GAND.GloftFGT3.S800x480;

import com.platform.midp.util.Units;
import platform.midp.lcdui.Graphics;

public final class GameEngine extends GLLib implements LayoutTables {

   private static StringBuffer textBuffer;
   private static int menuCursor;
   private static int displayFlags;
   private static int hudWidth;
   private static int hudTopY;
   private static int hudLeftY;
   private static int blinkPeriod;
   private static int blinkTimer;
   private static int flashTimer;
   private static int flashPeriod;
   private static int blinkPhase;
   private static int posA;
   private static int totalVehicles;
   private static int maxParticles;
   private static short[] itemTypes;
   private static short[] itemStates;
   private static byte[] itemFlagA;
   private static byte[] itemFlagB;
   private static byte[] itemFlagC;
   private static int[] itemOffsets;
   private static int[] itemPhases;
   private static short[] itemKinds;
   private static short[] itemSubKinds;
   private static int[] itemXs;
   private static int[] itemSlots;
   private static int[] itemFrames;
   static int speedStat;
   private static int[] particleX;
   private static int[] particleY;
   private static int[] particleDy;
   private static int[] particleDx;
   private static int[] particleLife;
   private static int driftX;
   private static int driftY;
   private static int driftCenterX;
   private static int driftCenterY;
   private static int particleGrowth;
   private static int particleSpeedMin;
   private static int particleSpeedMax;
   private static int particleMaxSize;
   private static int particleSizeMin;
   private static int particleSizeMax;
   static int screenMode;
   private static int[] frameTable2;
   private static int tileAnim;
   private static int[] laneCounts;
   private static int[] tableDe;
   private static Sprite[] fontSprites;
   static Sprite[] sprites;
   private static boolean menuRedraw;
   static int lapTotal;
   private static short[][] flashes;
   private static int flashCount;
   private static Particle[] effects;
   static boolean frozen;
   static int trackId;
   static int laneWidth;
   static int trackLength;
   private static boolean eventRuleActive;
   private static int eventRuleCounter;
   private static int eventRuleTime;
   static int frameDelta;
   static Kart player;
   private static int trackStartParam;
   private static int targetValue;
   private static int targetTimeFixed;
   private static int raceFlags;
   private static boolean eventUnlocked;
   private static int resultTimer;
   private static short[] tutorialScript;
   private static int scriptTimer;
   private static int scriptIndex;
   private static int scriptLength;
   private static int scriptDialogSlot;
   private static boolean resultShown;
   private static int tutorialStep;
   private static int tutorialTimer;
   private static int fadeValue;
   private static int fadeStep;
   private static int fadeLevel;
   private static int fadeLimit;
   private static int flashBase;
   private static int flashPhase;
   private static int flashToggle;
   private static boolean isChallengeRace;
   private static int timerValue2;
   private static int timerBonus;
   private static boolean comboActive;
   private static int comboTimer;
   private static short[] trackTable;
   private static int stateSubStep;
   private static boolean isCareerRace;
   static int collisionCount;
   private static boolean pauseRequested;
   static int currentCup;
   private static int currentCupRace;
   private static int cupRaceResult;
   private static int[] eventParams;
   private static int cameraY;
   private static boolean cameraReady;
   public static int cameraX;
   public static boolean showParallax;
   public static int raceDistance;
   static int screenId;
   private static byte[] lockedRaces;
   private static byte[] newlyUnlocked;
   private static int racesPerCup;
   static int selectedTier;
   private static int selectedEvent;
   private static boolean replayEnabled;
   private static boolean replayLoaded;
   private static int inputCooldown;
   static int racerCount;
   static int overtakeCount;
   private static int racesStarted;
   private static int checkpointIndex;
   private static int lastCheckpoint;
   private static int[] laneLengths;
   private static int[] laneOffsets;
   private static int effect3SpeedMin;
   private static int effect3SpeedMax;
   private static int effect3SizeMin;
   private static int effect3SizeMax;
   private static int effect4SpeedMin;
   private static int effect4SpeedMax;
   private static int effect4SizeMin;
   private static int effect4SizeMax;
   private static int effect5SpeedMin;
   private static int effect5SpeedMax;
   private static int effect5SizeMin;
   private static int effect5SizeMax;
   private static int driftRange;
   private static int particleTotal;
   private static int particleColor;
   private static int[] parallaxFrames;
   private static int[] parallaxSprites;
   private static int itemMode;
   private static int[] objectiveValues;
   public static int[] raceStats;
   private static int objectiveFlags;
   private static int raceStage;
   private static int startCountdown;
   private static boolean lapRuleActive;
   private static int lapRuleCounter;
   static int eventRaceType;
   private static int eventReward;
   private static int eventRewardBonus;
   private static boolean raceEndHandled;
   private static boolean weaponsEnabled;
   private static int resultStep;
   private static int scriptState;
   private static int fadeTimer;
   private static boolean fadeDone;
   private static int pendingTouchKey;
   public static short[][][] menuLayouts;
   private static int[] lapTimes;
   private static boolean unlockPending;
   private static int unlockNoticeCount;

   private static void drawRaceHud() {
      sprites[223].setPalette(0);
      // Flag 8 or screen 31 moves the HUD to hudTopY. The text below must use the same test to
      // stay aligned with the frame.
      if((displayFlags & 8) == 0 && screenId != 31) {
         sprites[9].paintFrame(GLLib.graphics, 19, 0, hudLeftY + 1, 0);
      } else {
         sprites[9].paintFrame(GLLib.graphics, 19, 0, hudTopY + 1, 0);
      }

      fontSprites[1].setPalette(0);
      // Formats the time into textBuffer, which the label is appended to and drawBuffer then
      // paints.
      formatTime(currentRank(), true, true, true, false);
      fontSprites[1].appendText(getString(2125));
      Sprite.resetTextState();
      if((displayFlags & 8) == 0 && screenId != 31) {
         drawBuffer(GLLib.graphics, 1, textBuffer, hudWidth, hudLeftY + 14, 6);
      } else {
         drawBuffer(GLLib.graphics, 1, textBuffer, hudWidth, hudTopY + 14, 6);
      }
   }

   private static void initCrowd() {
      // All item arrays hold 100 entries, so laneCounts[posA] must not exceed 100.
      itemTypes = new short[100];
      itemStates = new short[100];
      itemFlagA = new byte[100];
      itemFlagB = new byte[100];
      itemFlagC = new byte[100];
      itemOffsets = new int[100];
      itemPhases = new int[100];
      itemKinds = new short[100];
      itemSubKinds = new short[100];
      itemXs = new int[100];
      itemSlots = new int[100];
      itemFrames = new int[100];
      frameTable2 = new int[10];
      tileAnim = player.maxSpeed / 7;
      for(int anim = 0; anim < 10; ++anim) {
         frameTable2[anim] = sprites[225].getAnimFrameCount(anim);
      }

      posA = 2;
      maxParticles = laneLengths[posA];
      totalVehicles = laneCounts[posA];
      for(int index = 0; index < totalVehicles; ++index) {
         // 14 entries per row, rows cycle through the lane offsets
         int row = index / 14;
         int column = index % 14;
         int lane = row % laneOffsets.length;
         if(index % 2 != 0) {
            GLLib.random(0, 3);
         }

         itemFrames[index] = GLLib.random(0, frameTable2[0]);
         itemXs[index] = laneOffsets[lane] + column * 57;
         itemKinds[index] = 0;
         // Kind 5 for rolls below 2, 4 below 4, 3 below 8, 2 below 12, 1 below 30, and 0
         // otherwise.
         int roll = GLLib.random(0, 100);
         if(roll < 2) {
            itemKinds[index] = 5;
         } else if(roll < 4) {
            itemKinds[index] = 4;
         } else if(roll < 8) {
            itemKinds[index] = 3;
         } else if(roll < 12) {
            itemKinds[index] = 2;
         } else if(roll < 30) {
            itemKinds[index] = 1;
         }

         // Items are spread across the lane width plus 300 on each side.
         itemOffsets[index] = GLLib.random(-(laneWidth + 300), laneWidth + 300);
         itemPhases[index] = GLLib.random(0, 1024);
         itemSubKinds[index] = (short)GLLib.random(0, 3);
      }
   }

   private static void initRaceEffects() {
      switch(screenMode) {
      case 3:
         particleTotal = 30;
         particleColor = 16750516;
         particleSpeedMin = effect3SpeedMin;
         particleSpeedMax = effect3SpeedMax;
         particleMaxSize = 5;
         particleSizeMin = effect3SizeMin;
         particleSizeMax = effect3SizeMax;
         break;
      case 4:
         particleTotal = 80;
         particleColor = 15256170;
         particleSpeedMin = effect4SpeedMin;
         particleSpeedMax = effect4SpeedMax;
         particleMaxSize = 2;
         particleSizeMin = effect4SizeMin;
         particleSizeMax = effect4SizeMax;
         break;
      case 5:
      case 6:
         // Mode 6 uses 60 particles and mode 5 uses 30.
         particleTotal = screenMode != 5 ? 60 : 30;
         particleColor = 16777215;
         particleSpeedMin = effect5SpeedMin;
         particleSpeedMax = effect5SpeedMax;
         particleMaxSize = 5;
         particleSizeMin = effect5SizeMin;
         particleSizeMax = effect5SizeMax;
         break;
      default:
         // Other modes leave the particle settings from the previous race untouched and skip the
         // drift setup.
         return;
      }

      updateParticleDrift(0, 67);
      // Mode 4 starts with no particles spawned. They appear through the recycling in
      // drawRaceEffects.
      if(screenMode != 4) {
         for(int index = 0; index < particleTotal; ++index) {
            respawnParticle(index);
         }
      }
   }

   private static void drawParallaxLayer() {
      if(cameraReady && showParallax) {
         int x = cameraX;
         int y = cameraY;
         int count = LayoutTables.parallaxDepths.length;
         for(int index = 0; index < count; ++index) {
            int depth = LayoutTables.parallaxDepths[index];
            int drawX = computeRatio(x, 400, depth, 100, false);
            int drawY = computeRatio(y, 240, depth, 100, false);
            loadSpriteVariant(44, parallaxSprites[index]);
            int frame = parallaxFrames[index];
            // The slot is checked after each load so that an empty slot is skipped instead of
            // painted.
            if(sprites[44] != null) {
               sprites[44].paintFrame(GLLib.graphics, frame, drawX, drawY, 0);
            }
         }
      }
   }

   private static void drawRaceEffects() {
      try {
         switch(screenMode) {
         case 0:
            drawParallaxLayer();
            return;
         case 2: {
            Graphics graphics = GLLib.graphics;
            for(int index = 0; index < totalVehicles; ++index) {
               int column = index % 14;
               if(itemFrames[index] >= 0 && itemFrames[index] < frameTable2[itemSlots[index]]) {
                  // the left half of each row is drawn mirrored
                  int flip = column < 7 ? 1 : 0;
                  sprites[225].paintAnimFrame(graphics, itemSlots[index], itemFrames[index], itemXs[index], 0, flip);
               }
            }

            drawEffects(graphics);
            return;
         }
         case 3:
         case 4:
            drawParallaxLayer();
            break;
         case 5:
         case 6:
            break;
         default:
            return;
         }

         int delta = frameDelta;
         int speed = player.speed;
         if(!frozen) {
            updateParticleDrift(speed, delta);
         }

         GLLib.graphics.setColor(particleColor);
         // In mode 4 below Units.scale(10) speed, particles that leave the area or outgrow
         // particleMaxSize are not recycled. They keep drifting until the kart speeds up again.
         boolean respawn = screenMode == 4 && player.speed < Units.scale(10) ? false : true;
         for(int index = 0; index < particleTotal; ++index) {
            int x = GLLib.fixedToInt(particleX[index]);
            int y = GLLib.fixedToInt(particleY[index]);
            int offsetX = x - driftCenterX;
            int offsetY = y - driftCenterY;
            // The horizontal push grows linearly with distance from the drift center and is capped
            // at driftX beyond 400 pixels, e.g. an offset of 200 gives driftX / 2 and an offset of
            // -500 gives -driftX.
            int pushX = driftX != 0 ? Math.abs(offsetX) >= 400 ? offsetX > 0 ? driftX : -driftX : driftX * offsetX / 400 : 0;
            int slope;
            int pushY;
            // offsetY is tested before the division so a particle level with the center never
            // divides by zero. The slope is |dx/dy| in 12-bit fixed point, and only particles
            // inside the driftRange cone get a vertical push.
            if(driftY != 0 && offsetY != 0 && (slope = Math.abs((offsetX << 12) / offsetY)) <= driftRange) {
               // The push fades linearly to zero at the edge of the cone, e.g. a slope of
               // driftRange / 2 gives driftY / 2. Particles above the center get half of it, in
               // the opposite direction.
               pushY = (driftRange - slope) * driftY / driftRange;
               if(offsetY < 0) {
                  pushY = -(pushY >> 1);
               }
            } else {
               pushY = 0;
            }

            if(!frozen) {
               particleX[index] = pushX + particleDx[index] + particleX[index];
               particleY[index] = pushY + particleDy[index] + particleY[index];
               particleLife[index] += particleGrowth;
            }

            int drawX = GLLib.fixedToInt(particleX[index]);
            int drawY = GLLib.fixedToInt(particleY[index]);
            int size = GLLib.fixedToInt(particleLife[index]);
            // Bounds are the 800x480 drawing area. A recycled particle is re-read before drawing
            // so that its fresh position is used this frame.
            if((size > particleMaxSize || drawX < 0 || drawX > 800 || drawY < 0 || drawY > 480) && respawn) {
               respawnParticle(index);
               drawX = GLLib.fixedToInt(particleX[index]);
               drawY = GLLib.fixedToInt(particleY[index]);
               size = GLLib.fixedToInt(particleLife[index]);
            }

            if(size > 0) {
               GLLib.fillRect(drawX, drawY, size, size);
            }
         }
      } catch (Exception e) {
      }
   }

   private static void initRaceFlashes() {
      if(flashes == null) {
         // The 4x4 table is allocated once and reused by later races, which only zero it.
         short[][] table = new short[4][4];
         flashes = table;
      }

      for(int index = 0; index < flashes.length; ++index) {
         flashes[index][0] = 0;
         flashes[index][1] = 0;
         flashes[index][2] = 0;
         flashes[index][3] = 0;
      }

      flashCount = 0;
   }

   static void drawFlashes() {
      // Each row holds remaining frames, x, y and sprite frame. Rows with no frames left are
      // skipped.
      for(int index = 0; index < flashes.length; ++index) {
         if(flashes[index][0] > 0) {
            sprites[214].paintFrame(GLLib.graphics, flashes[index][3], flashes[index][1], flashes[index][2], 0);
            // Flashes only count down on screen 35. On other screens they keep being painted
            // unchanged.
            if(screenId == 35) {
               --flashes[index][0];
               if(flashes[index][0] == 0) {
                  --flashCount;
               }
            }
         }
      }
   }

   private static void initRaceObjects() {
      if(effects == null) {
         // The pool of 1000 is allocated once and reused. updateRaceObjects walks exactly 1000
         // entries, so this must run first.
         effects = new Particle[1000];
         for(int index = 0; index < effects.length; ++index) {
            effects[index] = new Particle();
         }
      }
   }

   /**
    * Fills the first min(length, 8) cells directly, then copies the filled prefix forward in
    * chunks that double each time. For length 20, cells 0..7 are written, then 8 are copied to
    * 8..15, then 4 to 16..19. An empty array is left untouched.
    */
   private static void fill(int[] array, int value) {
      int length = array.length;
      int chunk = Math.min(length, 8);
      int count = 0;
      int filled = 0;
      while(count < chunk) {
         array[filled] = value;
         ++count;
         ++filled;
      }

      // copy the already filled part onto the rest in doubling chunks
      int remaining = length - filled;
      while(remaining > 0) {
         // filled always equals chunk before each copy, so the source range [0, chunk) is already
         // filled with value.
         System.arraycopy(array, 0, array, filled, Math.min(remaining, chunk));
         filled += chunk;
         remaining -= chunk;
         chunk <<= 1;
      }
   }

   private static void killRaceObjects() {
      if(effects != null) {
         for(int index = 0; index < effects.length; ++index) {
            effects[index].kill();
         }
      }
   }

   private static void updateRaceObjects() {
      for(int index = 0; index < 1000; ++index) {
         // Only live objects with depth -1 are drawn by this pass.
         if(effects[index].isAlive() && effects[index].depth == -1) {
            effects[index].draw(GLLib.graphics);
         }
      }
   }

   private static void setupRaceRules() {
      if(isCareerRace) {
         MessageLog.pushLine(new StringBuffer("s_event_race_type=").append(eventRaceType).toString());
         MessageLog.pushLine(new StringBuffer("s_trackID=").append(trackId).toString());
         timerValue2 = 0;
         timerBonus = 0;
         comboActive = false;
         comboTimer = 0;
         checkpointIndex = 0;
         lastCheckpoint = -1;
         for(int index = 0; index < 4; ++index) {
            lapTimes[index] = 0;
         }

         // Every race starts from the same base flag set, and each event type then sets or clears
         // bits from it.
         raceFlags = 1015838;
         objectiveFlags = 0;
         fill(raceStats, 0);
         lapRuleActive = false;
         eventRuleActive = false;
         eventRuleCounter = 0;
         eventRuleTime = trackLength;
         startCountdown = 0;
         resultShown = false;
         int[] params = eventParams;
         racerCount = params[9];
         lapTotal = params[5];
         eventReward = params[51];
         eventRewardBonus = params[52];
         switch(eventRaceType) {
         case 0:
            weaponsEnabled = false;
            replayEnabled = false;
            replayLoaded = false;
            raceFlags &= ~8;
            itemMode = 0;
            racerCount = 1;
            lapTotal = 99;
            trackId = 9;
            tutorialStep = 0;
            tutorialTimer = 0;
            // trackTable holds 6 shorts per track, so track 9 reads entry 9 * 6 + 2 = 56.
            trackStartParam = trackTable[trackId * 6 + 2];
            prepareTrainingRace();
            break;
         case 1:
            raceFlags |= 1;
            break;
         case 2:
            // Converts the target time to fixed point with 12 fractional bits, e.g. 90 becomes
            // 368640.
            targetTimeFixed = params[10] << 12;
            break;
         case 3:
            raceFlags |= 0x800;
            targetTimeFixed = params[10] << 12;
            targetValue = params[13];
            objectiveValues[1] = targetValue;
            raceFlags |= 0x100000;
            objectiveFlags = 2;
            raceFlags &= ~8;
            break;
         case 4:
            raceFlags |= 1;
            raceFlags &= ~8;
            raceFlags &= ~4;
            raceFlags &= ~0x800;
            break;
         case 5:
            eventRuleActive = true;
            raceFlags &= ~8;
            raceFlags &= ~4;
            raceFlags |= 1;
            Kart.lapsCompleted = 0;
            // The second assignment wins, so a type 5 race starts with lapsCompleted at 2.
            Kart.lapsCompleted = 2;
            lapRuleCounter = 0;
            lapRuleActive = true;
            break;
         case 6:
            objectiveFlags |= 8;
            objectiveValues[3] = params[16];
            raceFlags |= 0x100000;
            raceFlags |= 0x800;
            raceFlags &= ~8;
            targetTimeFixed = params[10] << 12;
            break;
         case 7:
            raceFlags |= 0x800;
            targetTimeFixed = params[10] << 12;
            objectiveFlags |= 0x800;
            objectiveValues[11] = params[19];
            raceFlags |= 0x100000;
            raceFlags &= ~8;
            eventRuleActive = true;
            break;
         case 8:
            eventRuleActive = true;
            raceFlags |= 0x800;
            targetTimeFixed = params[10] << 12;
            objectiveFlags |= 0x2000;
            objectiveValues[13] = params[28];
            raceFlags |= 0x100000;
            raceFlags &= ~8;
            break;
         case 11:
            eventRuleActive = true;
            targetTimeFixed = params[10] << 12;
            raceFlags &= ~8;
            objectiveFlags |= 0x2000;
            objectiveValues[13] = params[28];
            raceFlags |= 0x100000;
            break;
         default:
            break;
         }

         // These checks run after the switch and override it, so a single racer never keeps bit 1
         // even if the event type set it.
         if(racerCount == 1) {
            raceFlags &= ~1;
         }

         if(objectiveFlags != 0) {
            raceFlags |= 0x100000;
         }

         // Single-lap races and the 99-lap training race never keep bit 8.
         if(lapTotal == 1 || lapTotal == 99) {
            raceFlags &= ~8;
         }
      } else if(isChallengeRace) {
         setupChallengeRules();
      }
   }

   private static void setupChallengeRules() {
      MessageLog.pushLine(new StringBuffer("s_event_race_type=").append(eventRaceType).toString());
      MessageLog.pushLine(new StringBuffer("s_trackID=").append(trackId).toString());
      raceFlags = 1015838;
      objectiveFlags = 0;
      fill(raceStats, 0);
      lapRuleActive = false;
      eventRuleActive = true;
      eventRuleCounter = 0;
      eventRuleTime = trackLength;
      startCountdown = 0;
      resultShown = false;
      timerValue2 = 0;
      timerBonus = 0;
      comboActive = false;
      comboTimer = 0;
      checkpointIndex = 0;
      lastCheckpoint = -1;
      for(int index = 0; index < 4; ++index) {
         lapTimes[index] = 0;
      }

      int[] params = eventParams;
      racerCount = params[9];
      lapTotal = params[5];
      switch(eventRaceType) {
      case 2:
         targetTimeFixed = params[10] << 12;
         raceFlags &= ~4;
         raceFlags &= ~0x800;
         break;
      case 3:
         raceFlags |= 0x800;
         targetTimeFixed = params[10] << 12;
         raceFlags &= ~8;
         break;
      case 6:
         raceFlags |= 0x800;
         targetTimeFixed = params[10] << 12;
         raceFlags &= ~8;
         break;
      case 8:
         raceFlags |= 0x800;
         targetTimeFixed = params[10] << 12;
         raceFlags &= ~8;
         break;
      case 11:
         targetTimeFixed = params[10] << 12;
         raceFlags &= ~4;
         raceFlags &= ~0x800;
         // The objective is only armed when the event gives a positive target.
         if(params[28] > 0) {
            objectiveFlags |= 0x2000;
            objectiveValues[13] = params[28];
            raceFlags |= 0x100000;
         }
         break;
      default:
         break;
      }

      if(racerCount == 1) {
         raceFlags &= ~1;
      }

      if(objectiveFlags != 0) {
         raceFlags |= 0x100000;
      }

      // Unlike the career rules, a single-lap race of type 11 keeps bit 8.
      if(lapTotal == 1 && eventRaceType != 11) {
         raceFlags &= ~8;
      }
   }

   private static void onRaceEnd() {
      // The guard makes the end-of-race work run only once, however often this is called.
      if(!raceEndHandled) {
         raceEndHandled = true;
         if(raceStage == 3 && eventRaceType != 0) {
            markTrackPlayed(trackId);
            if(isCareerRace) {
               recordEventResult(selectedEvent, selectedTier, true);
               if(player.winCount == 0 && eventRaceType == 1) {
                  recordFirstWin(selectedEvent, selectedTier, true);
               }
            }
         }

         finishRaceState();
         if(isCareerRace || isChallengeRace) {
            updateRaceRecords();
            updateCareerStats();
            if(isCareerRace) {
               grantEventReward(computeEventReward());
            } else if(cupRaceResult <= 0) {
               // unlock the next race of the current cup
               int nextRace = currentCupRace + 1;
               if(nextRace < racesPerCup) {
                  // Races are stored cup by cup, e.g. with 4 races per cup, cup 1 and next race 3
                  // give slot 7.
                  int slot = nextRace + currentCup * racesPerCup;
                  if(lockedRaces[slot] != 0) {
                     lockedRaces[slot] = 0;
                     newlyUnlocked[slot] = 1;
                     unlockPending = true;
                     unlockNoticeCount = 1;
                  }
               }
            }

            try {
               // Save failures are swallowed so that the scene change below always happens.
               saveGame(false);
            } catch (Exception e) {
            }
         }

         // Only finished non-training races go to the result scenes. Everything else returns to
         // scene 32.
         if(raceStage == 3 && eventRaceType != 0) {
            if(isCareerRace) {
               setScene(40, true);
            }

            if(isChallengeRace) {
               setScene(41, true);
            }
         } else {
            setScene(32, true);
         }
      }
   }

   private static void recordRaceStats() {
      if(raceStage == 1) {
         // Scales speedStat by 5/1024, e.g. 2048 becomes 10.
         raceStats[1] = speedStat * 5 / 1024;
         raceStats[3] = overtakeCount;
         raceStats[8] = GLLib.fixedToInt(raceDistance);
         raceStats[11] = collisionCount;
      }
   }

   /**
    * Fills the shared textBuffer, clearing whatever it held, and returns a copy of its contents.
    * Each '%' consumes the next character as the type, and only d, D, s and S are accepted. A '%'
    * at the very end makes charAt throw.
    */
   private static String format(String pattern, Object[] args) {
      int argIndex = -1;
      textBuffer.delete(0, textBuffer.length());
      for(int pos = 0; pos < pattern.length(); ++pos) {
         char current = pattern.charAt(pos);
         if(current != '%') {
            textBuffer.append(current);
         } else {
            ++pos;
            ++argIndex;
            // The argument count is checked before the type character, so an extra placeholder
            // fails here even if its type is also wrong.
            if(argIndex >= args.length) {
               throw new RuntimeException("In format string more pointer to arguments than elements in arguments array");
            }

            char type = pattern.charAt(pos);
            switch(type) {
            case 'D':
            case 'd':
               textBuffer.append(args[argIndex]);
               break;
            case 'S':
            case 's':
               textBuffer.append(args[argIndex]);
               break;
            default:
               throw new RuntimeException(new StringBuffer("Unsupported type %").append(type).toString());
            }
         }
      }

      return textBuffer.toString();
   }

   private static void startRace() {
      ++racesStarted;
      raceStage = 2;
      Kart.lapTimer = 0;
      // The countdown starts two steps above its base value.
      startCountdown = LayoutTables.countdownBase + (LayoutTables.countdownStep << 1);
      menuCursor = 0;
      resultStep = 0;
      resultTimer = 0;
      // Rules are set before the scene change so the race scene starts with this event's flags.
      setupRaceRules();
      setScene(32, true);
   }

   /**
    * Returns true when no script is loaded or the script has closed, and false while a dialog is
    * still active.
    */
   private static boolean updateTutorialScript() {
      boolean finished = true;
      if(tutorialScript != null) {
         // entries are pairs of (dialog type, text id)
         short entryType = tutorialScript[scriptIndex << 1];
         if(entryType == 2) {
            scriptDialogSlot = 4;
         } else if(entryType == 1) {
            scriptDialogSlot = 5;
         }

         switch(scriptState) {
         case 0: {
            openMenuLayout(scriptDialogSlot, 1);
            refreshMenuLayout(scriptDialogSlot, 1);
            ++scriptTimer;
            scriptState = 1;
            short textId = tutorialScript[(scriptIndex << 1) + 1];
            menuLayouts[scriptDialogSlot][2][8] = textId;
            menuRedraw = true;
            break;
         }
         case 1: {
            if(!GLLib.wasKeyPressed(5) && !GLLib.wasKeyPressed(11)) {
               // A pause request held while on screen 32 is kept pending rather than consumed.
               if(GLLib.wasKeyPressed(18) || pauseRequested && screenId != 32) {
                  pauseRequested = false;
                  frozen = true;
                  setScene(24, true);
                  playSound(1, 18, false);
               }
            } else {
               // Past the last entry the index is held on it, so the last text stays shown while
               // the closing state runs.
               if(++scriptIndex >= scriptLength) {
                  --scriptIndex;
                  scriptTimer = 0;
                  scriptState = 2;
               }

               if(eventRaceType != 0) {
                  playSound(1, 18, false);
               } else {
                  playSound(1, 17, false);
               }
            }

            short nextType = tutorialScript[scriptIndex << 1];
            if(nextType == 2) {
               scriptDialogSlot = 4;
            } else if(nextType == 1) {
               scriptDialogSlot = 5;
            }

            short textId = tutorialScript[(scriptIndex << 1) + 1];
            menuLayouts[scriptDialogSlot][2][8] = textId;
            menuRedraw = true;
            break;
         }
         case 2:
            refreshMenuLayout(scriptDialogSlot, 1);
            // scriptTimer was zeroed when entering state 2, so the dialog closes on the seventh
            // update after the last entry.
            if(++scriptTimer > 6) {
               scriptState = 0;
               scriptIndex = 0;
               tutorialScript = null;
               scriptLength = 0;
               // The final state is -1, which makes this method report the script finished from
               // now on. The negative cooldown is set here too.
               scriptState = -1;
               inputCooldown = -10;
            }

            menuRedraw = true;
            break;
         default:
            break;
         }

         if(scriptState != -1) {
            finished = false;
         }
      }

      return finished;
   }

   private static void drawTutorialScript() {
      if(scriptState == 1) {
         drawMenuLayout(scriptDialogSlot);
      }
   }

   private static void updateFade() {
      // While fadeTimer is still non-negative, the step is forced to zero, so fadeLevel only moves
      // once the timer has run out. fadeStep itself is restored afterwards.
      fadeTimer -= 10;
      int savedStep = fadeStep;
      if(fadeTimer >= 0) {
         fadeStep = 0;
      }

      if(fadeTimer < 0) {
         // fadeDone is only ever set here, never cleared.
         fadeDone = true;
      }

      if(fadeValue > fadeLimit) {
         fadeLevel -= fadeStep;
      }

      fadeStep = savedStep;
   }

   private static void updateBlinkTimers() {
      blinkTimer -= frameDelta;
      flashTimer -= frameDelta;
      if(blinkTimer < 0) {
         // The timer restarts at the full period, so any overshoot below zero is dropped.
         blinkTimer = blinkPeriod;
         if(blinkPhase == 0) {
            blinkPhase = 1;
         } else {
            blinkPhase = 0;
         }
      }

      if(flashTimer < 0) {
         if(flashPhase == 0) {
            flashPhase = 1;
            flashTimer = flashPeriod;
            // flashToggle flips only on entering phase 1, i.e. once every two flash periods.
            flashToggle = 1 - flashToggle;
         } else if(flashPhase == 1) {
            flashPhase = 0;
            flashTimer = flashPeriod;
         }
      }
   }

   private static boolean isUpPressed() {
      boolean pressed = true;
      // A pending touch key is consumed once and counts as a press. Otherwise either of two
      // hardware key codes counts.
      if(pendingTouchKey == 19) {
         pendingTouchKey = -1;
      } else if(!GLLib.wasKeyPressed(8) && !GLLib.wasKeyPressed(1)) {
         pressed = false;
      }

      return pressed;
   }

   private static boolean isLeftPressed() {
      boolean pressed = true;
      if(pendingTouchKey == 21) {
         pendingTouchKey = -1;
      } else if(!GLLib.wasKeyPressed(10) && !GLLib.wasKeyPressed(3)) {
         pressed = false;
      }

      return pressed;
   }

   private static boolean isSelectPressed() {
      return GLLib.wasKeyPressed(11) || GLLib.wasKeyPressed(5);
   }

   private static boolean isRightPressed() {
      boolean pressed = true;
      if(pendingTouchKey == 22) {
         pendingTouchKey = -1;
      } else if(!GLLib.wasKeyPressed(12) && !GLLib.wasKeyPressed(4)) {
         pressed = false;
      }

      return pressed;
   }

   private static boolean isDownPressed() {
      boolean pressed = true;
      if(pendingTouchKey == 20) {
         pendingTouchKey = -1;
      } else if(!GLLib.wasKeyPressed(14) && !GLLib.wasKeyPressed(2)) {
         pressed = false;
      }

      return pressed;
   }

   private static boolean isConfirmPressed() {
      // Confirm accepts the select keys plus key 18.
      return isSelectPressed() || GLLib.wasKeyPressed(18);
   }
}
