package com.solsatra.android.GAND.GloftFGT3.S800x480;

import com.app.core.util.TimeUnits;

// Per-frame update of the challenge and record modes of the game engine.
public final class GameEngine extends GLLib implements LayoutTables {

    private static int timerValue2;
    private static int displayFlags;
    static int raceProgress;
    static Frame[] sprites;
    static int cellCount;
    static int columnCount;
    static int[] cellA;
    private static boolean boostFlag;
    static Kart player;
    static Kart[] enemies;
    private static int baseCost;
    private static int timer;
    static boolean inMenu;
    private static boolean quitRequested;
    private static int gameMode;
    private static boolean phaseEntered;
    /**
     * Tutorial key bits: 1 is key 3, 2 is key 4, and 4 is the key-2 hold.
     */
    private static int inputBits;
    private static int phaseTimer;
    private static boolean hadDanger;
    static boolean grabbed;
    static int grabCount;
    static boolean abort;
    private static boolean locked;
    private static int tutorialHits;
    private static int stateCounter;
    private static boolean challengeMode;
    static int bonusB2;
    private static int volumeLevel;
    private static int[] levelLayout;
    static boolean autoPlay;
    private static boolean bonusActive;
    private static boolean bonusPending;
    static int enemyCount;
    static int comboCount;
    private static int finishTimer;
    static boolean lightingOn;
    private static int[] limits;
    public static int[] counters;
    private static int mode2;
    /**
     * Sub-phase of a challenge or record run. Scoring checks run only in 1. Values 3 and 4 end the
     * run with a win or a loss. In 2, the method returns true once delay has expired.
     */
    private static int phase2;
    private static int delay;
    private static boolean hintShown;
    private static int needReset;
    static int difficulty;
    private static int frames;
    private static int scoreNow;
    private static int bestScore;
    private static boolean alarm;
    private static boolean challengeDone;
    private static SpriteAnimator hud;
    private static int busy;
    public static short[][][] layoutTable;
    // Debug shortcuts: force the running challenge to succeed or to fail.
    private static boolean forceWin;
    private static boolean forceLose;

    /**
     * State machine; per-mode scoring & sub-phase progression.
     */
    private static boolean updateState(int elapsed) {
        // Never changed, so this method returns true only from a phase2 == 2 branch, after delay
        // has counted down to zero or below.
        boolean stateCase = false;
        if(challengeMode) {
            volumeLevel = getIntFlag(difficulty, false);
            int[] levelLayout = GameEngine.levelLayout;
            // A lap number past cellCount marks the end of the run. inMenu is set here every frame
            // after that.
            if(player.lap > cellCount) {
                inMenu = true;
            }
            int n4 = 0;
            if(phase2 != 2) {
                if(delay > 0) {
                    delay = delay - elapsed;
                }
                // Once a win sets phase2 to 3, runRaceFrame runs on every frame after delay has
                // reached zero.
                if(delay <= 0 && phase2 == 3) {
                    runRaceFrame();
                }
                updateRaceStats();
                switch(difficulty) {
                case 0:
                    // Tutorial: each step shows its hints once on entry, then waits for the player to complete it.
                    if(phase2 == 1) {
                        // Capture phaseEntered before the step runs. The hint scene and the
                        // clearing of phaseEntered at the bottom happen only when the flag was
                        // already set at frame start. A step that sets phaseEntered therefore runs
                        // its entry branch once, on the next frame, instead of in the frame of the
                        // switch.
                        boolean flag = phaseEntered;
                        switch(gameMode) {
                        case 0:
                            // trackPos != prevTrackPos holds only on the frame a new cell is
                            // entered. Each trigger here fires at most once per cell, and only on
                            // lap 1.
                            if(player.lap == 1 && player.trackPos != player.prevTrackPos && player.trackPos == 10) {
                                gameMode = 1;
                                phaseEntered = true;
                                challengeDone = false;
                            }
                            break;
                        case 1:
                            if(phaseEntered) {
                                setCommands(new short[] {
                                            1, 2193, 1, 2197
                                        });
                                hud.setSource(sprites[9]);
                                hud.action(22,  - 1);
                                // layoutTable[10][n] gives the HUD position in entries 2 and 3.
                                hud.reposition(layoutTable[10][26][2], layoutTable[10][26][3]);
                            }
                            else {
                                if(player.trackPos != player.prevTrackPos) {
                                    challengeDone = true;
                                }
                                if(player.lap == 1 && player.trackPos != player.prevTrackPos && player.trackPos == 50) {
                                    setCommands(new short[] {
                                                1, 2198
                                            });
                                    setScene(31, true);
                                }
                                boolean flag7 = GLLib.isKeyPressed(3);
                                boolean flag4 = GLLib.isKeyPressed(4);
                                if(flag7) {
                                    inputBits = inputBits | 1;
                                }
                                if(flag4) {
                                    inputBits = inputBits | 2;
                                }
                                // Advance once key 3 or key 4 has been pressed, on the next cell
                                // change. Any value holding bit 4 does not match.
                                if((inputBits == 1 || inputBits == 2 || inputBits == 3) && player.trackPos != player.prevTrackPos) {
                                    // Clear the collected keys so the next step starts from 0 and
                                    // its exact test == 4 can match.
                                    inputBits = 0;
                                    gameMode = 2;
                                    phaseEntered = true;
                                    hud.reset();
                                    challengeDone = false;
                                }
                            }
                            break;
                        case 2:
                            if(phaseEntered) {
                                setCommands(new short[] {
                                            1, 2203
                                        });
                                hud.setSource(sprites[9]);
                                hud.action(25,  - 1);
                                hud.reposition(layoutTable[10][28][2], layoutTable[10][28][3]);
                            }
                            else {
                                if(player.trackPos != player.prevTrackPos) {
                                    challengeDone = true;
                                }
                                boolean flag5 = GLLib.isKeyDown(2);
                                if(flag5) {
                                    inputBits = inputBits | 4;
                                }
                                if(player.lap == 1 && player.trackPos != player.prevTrackPos && player.trackPos == 50) {
                                    setCommands(new short[] {
                                                1, 2198
                                            });
                                    setScene(31, true);
                                }
                                // Needs exactly bit 4, so the key-2 hold alone counts here. The
                                // step cannot end in cells 47 to 53, around the cell-50 message.
                                if(inputBits == 4 && player.trackPos != player.prevTrackPos && (player.trackPos < 47 || player.trackPos > 53)) {
                                    gameMode = 3;
                                    phaseEntered = true;
                                    inputBits = 0;
                                    hud.reset();
                                    challengeDone = false;
                                }
                            }
                            break;
                        case 3:
                            if(phaseEntered) {
                                setCommands(new short[] {
                                            1, 2194, 1, 2199, 1, 2200
                                        });
                                timerValue2 = 0;
                                mode2 = 2;
                                limits[1] = 4000;
                                displayFlags |= 1048576;
                            }
                            else {
                                if(player.lap == 1 && player.trackPos != player.prevTrackPos && player.trackPos == 50) {
                                    setCommands(new short[] {
                                                1, 2198
                                            });
                                    setScene(31, true);
                                }
                                counters[1] = GLLib.getHoldTime(0);
                                // Step 3 ends only with jumpDir at 0 and at least one tutorial
                                // hit.
                                if(player.jumpDir == 0 && tutorialHits > 0) {
                                    gameMode = 4;
                                    phaseEntered = true;
                                }
                            }
                            break;
                        case 4:
                            if(phaseEntered) {
                                setCommands(new short[] {
                                            1, 2201, 1, 2202
                                        });
                                phaseTimer = TimeUnits.fromSeconds(5);
                                mode2 = 0;
                            }
                            else {
                                phaseTimer = phaseTimer - elapsed;
                                boolean flag8 = bonusActive;
                                if(phaseTimer < 0) {
                                    gameMode = 5;
                                    phaseEntered = true;
                                    // alarm lets step 5 show message 2213 once, the first time
                                    // counters[10] is 1 on a cell change.
                                    alarm = true;
                                }
                            }
                            break;
                        case 5:
                            if(phaseEntered) {
                                setCommands(new short[] {
                                            1, 2211
                                        });
                                scanPathFrom(1);
                                frames = 0;
                                scoreNow = 0;
                                bestScore = 0;
                                mode2 = 1024;
                                limits[10] = 10;
                            }
                            else {
                                if(player.lap == 1 && player.trackPos != player.prevTrackPos && player.trackPos == 48) {
                                    setCommands(new short[] {
                                                1, 2198
                                            });
                                    setScene(31, true);
                                }
                                if(bonusPending) {
                                    setCommands(new short[] {
                                                1, 2212
                                            });
                                    bonusPending = false;
                                    setScene(31, true);
                                }
                                if(player.trackPos != player.prevTrackPos) {
                                    challengeDone = true;
                                    // frames grows only when the player enters a new track cell.
                                    // The 200 limit below counts cells passed, not rendered
                                    // frames.
                                    frames = frames + 1;
                                    for(int col = 0; col < columnCount; col++) {
                                        int trackPos = player.prevTrackPos;
                                        // cellA is read row-major, one row of columnCount cells
                                        // per track position. With columnCount 3 and prevTrackPos
                                        // 10, this reads indices 30 to 32, so cellA needs
                                        // columnCount * (highest track position + 1) entries.
                                        int i = cellA[columnCount * trackPos + col];
                                        trackPos = player.prevTrackPos;
                                        if(isInBand(i, trackPos)) {
                                            scoreNow = scoreNow + 1;
                                        }
                                    }

                                    if(counters[10] == 1 && alarm) {
                                        setCommands(new short[] {
                                                    1, 2213
                                                });
                                        setScene(31, true);
                                        alarm = false;
                                    }
                                    // bestScore keeps the highest net score (scoreNow minus
                                    // counters[10]) reached during step 5.
                                    if(scoreNow - counters[10] > bestScore) {
                                        bestScore = scoreNow - counters[10];
                                    }
                                    // Step 5 ends after 200 cells or a net score of 10. Net means
                                    // scoreNow minus counters[10]. For example, 12 in band with 2
                                    // in counters[10] gives exactly 10.
                                    if(frames >= 200 || scoreNow - counters[10] >= 10) {
                                        gameMode = 6;
                                        phaseEntered = true;
                                        bonusActive = false;
                                        challengeDone = false;
                                    }
                                }
                            }
                            break;
                        case 6:
                            if(phaseEntered) {
                                if(scoreNow - counters[10] >= 10) {
                                    setCommands(new short[] {
                                                1, 2214, 1, 2217, 1, 2219
                                            });
                                }
                                else {
                                    setCommands(new short[] {
                                                1, 2216, 1, 2217, 1, 2219
                                            });
                                }
                                scanPathFrom(0);
                                frames = 0;
                                mode2 = 8192;
                                limits[13] = 5;
                            }
                            else {
                                if(bonusPending) {
                                    setCommands(new short[] {
                                                1, 2218
                                            });
                                    bonusPending = false;
                                    setScene(31, true);
                                }
                                if(player.trackPos != player.prevTrackPos) {
                                    challengeDone = true;
                                    frames = frames + 1;
                                    for(int col = 0; col < columnCount; col++) {
                                        int trackPos = player.prevTrackPos;
                                        int i = cellA[columnCount * trackPos + col];
                                        trackPos = player.prevTrackPos;
                                        if(isInBand(i, trackPos)) {
                                            scoreNow = scoreNow + 1;
                                        }
                                    }

                                    // Step 6 ends after 200 cells or when counters[13] reaches 5.
                                    // The 5 matches limits[13], set on entry.
                                    if(frames >= 200 || counters[13] >= 5) {
                                        gameMode = 7;
                                        phaseEntered = true;
                                        bonusActive = false;
                                        challengeDone = false;
                                    }
                                }
                            }
                            break;
                        case 7:
                            if(phaseEntered) {
                                if(counters[13] >= 5) {
                                    setCommands(new short[] {
                                                1, 2220, 1, 2204
                                            });
                                }
                                else {
                                    setCommands(new short[] {
                                                1, 2222, 1, 2204
                                            });
                                }
                                phaseTimer = TimeUnits.fromSeconds(30);
                                boostFlag = false;
                                mode2 = 512;
                                // limits[9] holds the full 30 s for display. counters[9] below
                                // holds what remains.
                                limits[9] = phaseTimer;
                                displayFlags |= 1048576;
                                // Start the meter at four fifths of its maximum. For example,
                                // boostMax 1000 gives 4000 / 5 = 800. The shift overflows int if
                                // boostMax is 2^29 or more.
                                Kart.boostMeter = (Kart.boostMax << 2) / 5;
                            }
                            else {
                                lightingOn = true;
                                phaseTimer = phaseTimer - elapsed;
                                // Step 7 ends on timeout or once the meter is full. Step 8 picks
                                // its message from which of the two happened.
                                if(phaseTimer < 0 || Kart.boostMeter >= Kart.boostMax) {
                                    gameMode = 8;
                                    phaseEntered = true;
                                }
                                counters[9] = phaseTimer;
                            }
                            break;
                        case 8:
                            if(phaseEntered) {
                                // -1048577 is ~1048576. This clears only bit 20, which steps 3 and
                                // 7 set. The bit stays set through steps 3 to 7, because step 4
                                // does not clear it.
                                displayFlags = displayFlags &= -1048577;
                                if(Kart.boostMeter >= Kart.boostMax) {
                                    setCommands(new short[] {
                                                1, 2205, 1, 2207
                                            });
                                }
                                else {
                                    // On a timeout, the meter is raised to at least half. For
                                    // example, boostMax 1000 gives a floor of 500, while a higher
                                    // meter is kept.
                                    if(Kart.boostMeter < Kart.boostMax / 2) {
                                        Kart.boostMeter = Kart.boostMax / 2;
                                    }
                                    setCommands(new short[] {
                                                1, 2206, 1, 2207
                                            });
                                }
                                hadDanger = false;
                                hud.setSource(sprites[9]);
                                hud.action(24,  - 1);
                                hud.reposition(layoutTable[10][29][2], layoutTable[10][29][3]);
                            }
                            else {
                                challengeDone = false;
                                // hadDanger records that boostTimer went positive at least once.
                                // The step finishes only on the frame it falls back to zero or
                                // below.
                                if(Kart.boostTimer > 0) {
                                    hadDanger = true;
                                    challengeDone = false;
                                }
                                if(Kart.boostTimer <= 0 && hadDanger) {
                                    hud.reset();
                                    Kart.respawnTimer = 0;
                                    phase2 = 3;
                                    setCommands(new short[] {
                                                1, 2208, 1, 2209
                                            });
                                    // Leaving the tutorial uses half of bigTimeout as the delay
                                    // before runRaceFrame starts. The other win paths use 0.
                                    delay = LayoutTables.bigTimeout / 2;
                                }
                            }
                            break;
                        default:
                            break;
                        }
                        // Close the entry frame of a tutorial step. Because flag was sampled
                        // before the switch, a step entered this frame keeps phaseEntered true
                        // until its entry branch has run.
                        if(phaseEntered && flag) {
                            setScene(31, true);
                            phaseEntered = false;
                        }
                    }
                    break;
                case 1: {
                    if(phase2 == 1) {
                        // The debug flags act only while phase2 is 1. They set the lap past
                        // cellCount so checkPlacement sees a finished race.
                        if(forceWin) {
                          player.lap = cellCount+1;
                          player.raceIndex = GLLib.randomRange(0, 3);
                        }
                        if(forceLose) {
                            player.lap = cellCount+1;
                            player.raceIndex = GLLib.randomRange(3, enemyCount);
                        }
                    }
                    busy = 1;
                    short[] _win_ =
                    {1, 2148};
                    checkPlacement(cellCount, 2, _win_, new short[] {1, 2149});
                    break;
                }
                case 2: {                                                                                                       //timer scoring
                    busy = 1;
                    timer = timer - elapsed;
                    short[] bCommand_3 =
                    {1,2141};
                    int timer2 = timer;
                    checkPhase(cellCount,0,bCommand_3);
                    if(phase2 == 1) {
                        if(forceWin) {
                            player.lap = cellCount+1;
                            // checkPhase is called again so the forced lap is judged in this same
                            // frame.
                            checkPhase(cellCount,0,bCommand_3);
                        }
                        if(forceLose) {
                            timer=0;
                        }
                        if(timer <= 0) {
                            phase2 = 4;
                            setCommands(new short[] {1,2142});
                            startRace();
                        }
                        // The message falls in a 200 ms window, from 9.8 s to 10 s left. It is
                        // called on every frame inside that window, and a frame step longer than
                        // 200 ms can skip it.
                        if(timer < TimeUnits.fromSeconds(10) && timer > TimeUnits.fromMillis(9800)) {
                            showMessage(2144, false);
                        }
                    }
                    break;
                }
                case 3: {
                    busy = 1;
                    short[] cCommand_2 =
                    {1,2172};
                    short[] cCommand =
                    {1,2173};
                    timer = timer - elapsed;
                    if (phase2 == 1) {
                        limits[1] = baseCost;
                        // Scale progress to the displayed count. For example, raceProgress 2048
                        // gives 2048 * 5 / 1024 = 10. The product overflows int once raceProgress
                        // is above about 429 million.
                        counters[1] = raceProgress * 5 / 1024;
                        if (forceWin) {
                            timer = 0;
                            counters[1] = GLLib.randomRange(baseCost, baseCost << 1);
                        }
                        if (forceLose) {
                            timer = 0;
                            counters[1] = GLLib.randomRange(0, baseCost);
                        }
                        if (timer <= 0) {
                            if (counters[1] >= baseCost) {
                                Kart.respawnTimer = 0;
                                phase2 = 3;
                                finishTimer = 0;
                                setCommands(cCommand_2);
                                delay = 0;
                            } else {
                                phase2 = 4;
                                setCommands(cCommand);
                                startRace();
                            }
                        }
                    }
                    // This check is outside the phase2 test. quitRequested makes the half-way
                    // message appear only once, for example at 5 when baseCost is 10.
                    if (counters[1] >= baseCost / 2 && !quitRequested) {
                        showMessage(2176, false);
                        quitRequested = true;
                    }
                    break;
                }
                case 4: {
                    if (phase2 == 1) {
                        if(forceWin) {
                            player.lap = cellCount+1;
                            player.raceIndex = 0;
                        }
                        if(forceLose) {
                            player.lap = cellCount+1;
                            player.raceIndex = 1;
                        }
                    }
                    busy = 1;
                    short[] cCommand_3 =
                    {1,2169};
                    checkPlacement(cellCount, 0, cCommand_3, new short[] {1, 2170});
                    break;
                }
                case 5:
                    if(phase2 == 1) {
                        busy = 1;
                        short[] dCommand_2 = new short[] {
                                1, 2160
                            };
                        short[] dCommand_3 = new short[] {
                                1, 2161
                            };
                        if(autoPlay) {
                            if(forceWin) {
                                Kart.respawnTimer = 0;
                                phase2 = 3;
                                finishTimer = 0;
                                setCommands(dCommand_2);
                                delay = 0;
                                // break leaves the whole difficulty switch, so the forced result
                                // skips the hint logic this frame.
                                break;
                            }
                            if(forceLose) {
                                phase2 = 4;
                                setCommands(dCommand_3);
                                startRace();
                                break;
                            }
                        }
                        int j = 0;
                        for(int idx = 0; idx < enemies.length; idx++){
                            if(enemies[idx].flag_0x0010bit4)
                                j++;
                        }
                        // --j makes the target the flagged-enemy count minus one. With 3 flagged
                        // enemies, the player must have raceIndex 2.
                        if(player.raceIndex == --j) {
                            needReset = needReset + elapsed;
                        } else {
                            // Leaving that position clears hintShown but not needReset. Time spent
                            // there accumulates across visits until the hint fires.
                            hintShown = false;
                        }
                        // After more than 5 s at that position, the hint is shown only when the
                        // random roll is above 50, and the timer restarts either way.
                        if(needReset > TimeUnits.fromSeconds(5) && !hintShown) {
                            hintShown = true;
                            needReset = 0;
                            if(GLLib.randomRange(0, 100) > 50)
                                showMessage(2165, false);
                        }
                    }
                    break;
                case 6: {
                    timer = timer - elapsed;
                    busy = 1;
                    short[] _win1 = new short[] {
                            1, 2181
                        };
                    short[] _lose1 = new short[] {
                            1, 2182
                        };
                    if(phase2 == 1) {
                        counters[3] = comboCount;
                        if(forceWin) {
                            timer = 0;
                            counters[3] = comboCount = GLLib.randomRange(levelLayout[16], levelLayout[16] << 1);
                        }
                        if(forceLose) {
                            timer = 0;
                            counters[3] = comboCount = GLLib.randomRange(0, levelLayout[16]);
                        }
                        if(timer <= 0) {
                            if(comboCount >= levelLayout[16]) {
                                Kart.respawnTimer = 0;
                                phase2 = 3;
                                finishTimer = 0;
                                setCommands(_win1);
                                delay = 0;
                            } else {
                                phase2 = 4;
                                setCommands(_lose1);
                                startRace();
                            }
                        } else if(counters[3] >= levelLayout[18]) {
                            Kart.respawnTimer = 0;
                            phase2 = 3;
                            finishTimer = 0;
                            setCommands(_win1);
                            delay = 0;
                        }
                    }
                    break;
                }
                case 7: {
                    busy = 1;
                    short[] fCommand_2 = new short[] {
                            1, 2178
                        };
                    short[] fCommand_3 = new short[] {
                            1, 2179
                        };
                    timer = timer - elapsed;
                    if(phase2 == 1) {
                        counters[11] = bonusB2;
                        if(forceWin)
                          player.lap = cellCount+1;
                        if(forceLose) {
                            if(GLLib.randomRange(0, 100) < 50) {
                                timer = 0;
                            } else {
                                counters[11] = bonusB2 = GLLib.randomRange(levelLayout[19], levelLayout[19] << 1);
                            }
                        }
                        // In mode 7, hitting the levelLayout[19] count or timing out loses.
                        // Finishing the laps wins. A loss on the same frame takes precedence over
                        // the lap test.
                        if(timer <= 0 || bonusB2 >= levelLayout[19]) {
                            phase2 = 4;
                            setCommands(fCommand_3);
                            startRace();
                        } else if(player.lap > cellCount) {
                            Kart.respawnTimer = 0;
                            phase2 = 3;
                            finishTimer = 0;
                            setCommands(fCommand_2);
                            delay = 0;
                        }
                    }
                    break;
                }
                case 8: {
                    short[] gCommand_2 = new short[] {
                            1, 2184
                        };
                    short[] gCommand_3 = new short[] {
                            1, 2185
                        };
                    timer = timer - elapsed;
                    if(phase2 == 1) {
                        if(autoPlay) {
                            if(forceWin) {
                                timer = 0;
                                counters[13] = GLLib.randomRange(limits[13], limits[13] << 1);
                            }
                            if(forceLose) {
                                timer = 0;
                                counters[13] = GLLib.randomRange(0, limits[13]);
                            }
                        }
                        if(timer <= 0) {
                            if(counters[13] >= limits[13]) {
                                Kart.respawnTimer = 0;
                                phase2 = 3;
                                finishTimer = 0;
                                setCommands(gCommand_2);
                                delay = 0;
                            } else {
                                phase2 = 4;
                                setCommands(gCommand_3);
                                startRace();
                            }
                        }
                    }
                    break;
                }
                case 11:
                    timer = timer - elapsed;
                    if(phase2 == 1) {
                        short[] hCommand_2 = new short[] {
                                1, 2151
                            };
                        short[] hCommand_3 = new short[] {
                                1, 2152
                            };
                        if(autoPlay) {
                            if(forceWin) {
                                grabbed = true;
                                player.setSpeed(0);
                                // One above the needed count, so the grab test below passes as
                                // soon as the speed is 0.
                                grabCount = player.bodyOffsets[11] + 1;
                            }
                            if(forceLose) {
                                int i = GLLib.randomRange(0, 3);
                                switch(i) {
                                default:
                                break;
                                case 0:
                                case 1:
                                  timer = 0;
                                break;
                                case 2:
                                  abort = true;
                                break;
                                }
                            }
                        }
                        // Any of these ends in a loss. counters[10] picks message 2153 first, then
                        // a timeout picks 2154, otherwise 2152 stays.
                        if(timer <= 0 || abort || counters[10] > 0) {
                            if(counters[10] > 0) {
                                hCommand_3[1] = 2153;
                            } else if(timer <= 0) {
                                hCommand_3[1] = 2154;
                            }
                            phase2 = 4;
                            setCommands(hCommand_3);
                            startRace();
                        } else if(grabbed && player.speed == 0 && grabCount >= player.bodyOffsets[11]) {
                            if(counters[13] >= limits[13]) {
                                Kart.respawnTimer = 0;
                                phase2 = 3;
                                finishTimer = 0;
                                setCommands(hCommand_2);
                                delay = 0;
                            } else {
                                phase2 = 4;
                                setCommands(hCommand_3);
                                startRace();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                n4 = 0;
            }
            else if(phase2 == 2) {
                if(delay > 0)
                    delay = delay - elapsed;
                if(delay <= 0)
                    n4 = 1;
            }

            if(n4 != 0)
                return true;
        }
        // Record modes run only while locked. Otherwise the method returns false here.
        if(!locked)
            return stateCase;
        if(player.lap > cellCount)
            inMenu = true;
        int n4 = 0;
        if(phase2 != 2) {
            if(delay > 0)
                delay = delay - elapsed;
            if(delay <= 0 && phase2 == 3)
                runRaceFrame();
            updateRaceStats();
            short[] aCommand =
            {1, 2141};
            switch (difficulty) {
                case 2: {
                    int timerplaceholder_1 = currentRank();
                    if(autoPlay && phase2 == 1) {
                        if(forceWin) {
                            // A forced win picks a value from 95 percent of column 0 up to column
                            // 4. For example, column 0 at 60000 gives 57000. The * 95 overflows
                            // above about 22 million.
                            timerplaceholder_1 = GLLib.randomRange(getColumnValue(0) * 95 / 100, getColumnValue(4));
                            inMenu = true;
                        }
                        if(forceLose) {
                            timerplaceholder_1 = getColumnValue(4) + 1000;
                            inMenu = true;
                        }
                    }
                    if(phase2 == 1 && inMenu) {
                        short _lose1[] = new short[] {
                                        1, 2142
                                    };
                        // In record mode, the run wins only if insertScore accepts the value.
                        if(insertScore(timerplaceholder_1))
                        {
                            Kart.respawnTimer = 0;
                            phase2 = 3;
                            finishTimer = 0;
                            setCommands(aCommand);
                            delay = 0;
                        } else {
                            phase2 = 4;
                            setCommands(_lose1);
                            startRace();
                        }
                    }
                break;
                }
                case 3: {
                    if(autoPlay && phase2 == 1) {
                        // timer is set to 0 before the decrement below, so it ends below zero and
                        // the expiry test still holds.
                        if(forceWin || forceLose)
                            timer = 0;
                    }
                    busy = 1;
                    short[] cCommand_2 = new short[] {
                            1, 2172
                        };
                    short[] cCommand = new short[] {
                            1, 2173
                        };
                    timer = timer - elapsed;
                    if(phase2 == 1) {
                        limits[1] = baseCost;
                        counters[1] = (raceProgress * 5) / 1024;
                        if(autoPlay && phase2 == 1) {
                            if(forceWin)
                                counters[1] = GLLib.randomRange(getColumnValue(4), getColumnValue(0)+5);
                            if(forceLose)
                                counters[1] = GLLib.randomRange(0, getColumnValue(4));
                        }
                        if(timer <= 0) {
                            if(insertScore(counters[1])) {
                                Kart.respawnTimer = 0;
                                phase2 = 3;
                                finishTimer = 0;
                                setCommands(cCommand_2);
                                delay = 0;
                            } else {
                                phase2 = 4;
                                setCommands(cCommand);
                                startRace();
                            }
                        }
                    }
                break;
                }
                case 6: {
                    if(autoPlay && phase2 == 1) {
                        if(forceWin) {
                            timer = 0;
                            comboCount = GLLib.randomRange(getColumnValue(4), getColumnValue(0)+5);
                        }
                        if(forceLose) {
                            timer = 0;
                            comboCount = GLLib.randomRange(0, getColumnValue(4));
                        }
                    }
                    timer = timer - elapsed;
                    busy = 1;
                    short[] _win13 = new short[] {
                            1, 2181
                        };
                    short[] _lose13 = new short[] {
                            1, 2182
                        };
                    if(phase2 == 1) {
                        counters[3] = comboCount;
                        if(timer <= 0) {
                            if(insertScore(comboCount)) {
                                Kart.respawnTimer = 0;
                                phase2 = 3;
                                finishTimer = 0;
                                setCommands(_win13);
                                delay = 0;
                            } else {
                                phase2 = 4;
                                setCommands(_lose13);
                                startRace();
                            }
                        }
                    }
                    break;
                }
                case 8: {
                    if(autoPlay && phase2 == 1) {
                        if(forceWin) {
                            timer = 0;
                            counters[13] = GLLib.randomRange(getColumnValue(4), getColumnValue(0)+5);
                        }
                        if(forceLose) {
                            timer = 0;
                            counters[13] = GLLib.randomRange(0, getColumnValue(4));
                        }
                    }
                    short _win_8[] = new short[] {1, 2184};
                    short _lose_8[] = new short[] {1, 2185};
                    timer = timer - elapsed;
                    if(phase2 == 1 && timer <= 0) {
                        if(insertScore(counters[13])) {
                            Kart.respawnTimer = 0;
                            phase2 = 3;
                            finishTimer = 0;
                            setCommands(_win_8);
                            delay = 0;
                        } else {
                            phase2 = 4;
                            setCommands(_lose_8);
                            startRace();
                        }
                    }
                break;
                }
                case 11: {
                    int timerplaceholder = currentRank();
                    if(autoPlay && phase2 == 1) {
                        if(forceWin) {
                            grabbed = true;
                            // Exactly the needed count, which the >= test in the grab check
                            // accepts.
                            grabCount = player.bodyOffsets[11];
                            player.speed = 0;
                            timerplaceholder = GLLib.randomRange(getColumnValue(0) * 95 / 100,
                                getColumnValue(4));
                        }
                        if(forceLose) {
                            abort = true;
                            timerplaceholder = getColumnValue(4) + 1000;
                        }
                    }
                    if(phase2 == 1) {
                        short _win_22[] = new short[] {
                            1, 2151
                        };
                        short _lose_22[] = new short[] {
                                1, 2152
                        };
                        // Without abort or counters[10], nothing happens until the grab is
                        // complete. The break leaves the switch with phase2 still 1.
                        if(!abort && counters[10] <= 0) {
                            if(grabbed && player.speed == 0 && grabCount >= player.bodyOffsets[11]) {
                                int[] counterValues = counters;
                                int[] limitValues = limits;
                                if(insertScore(timerplaceholder)) {
                                    Kart.respawnTimer = 0;
                                    phase2 = 3;
                                    finishTimer = 0;
                                    setCommands(_win_22);
                                    delay = 0;
                                    break;
                                }
                                // A complete grab that insertScore rejects loses with message
                                // 2154.
                                _lose_22[1] = 2154;
                                phase2 = 4;
                                setCommands(_lose_22);
                                startRace();
                            }
                            break;
                        }
                        // An abort alone keeps message 2152. counters[10] above zero switches it
                        // to 2153.
                        if(counters[10] > 0)
                            _lose_22[1] = 2153;
                        phase2 = 4;
                        setCommands(_lose_22);
                        startRace();
                    }
                    break;
                }
                default:
                break;
            }

            n4 = 0;
        } else if(phase2 == 2) {
            if(delay > 0)
                delay = delay - elapsed;
            if(delay <= 0)
                n4 = 1;
        }
        if(n4 != 0)
            return true;
        else
        return stateCase;
    }
}
