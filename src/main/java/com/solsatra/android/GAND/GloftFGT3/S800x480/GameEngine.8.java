package com.solsatra.android.GAND.GloftFGT3.S800x480;
import java.io.IOException;

// This excerpt is one part of the GameEngine class. It covers the update and draw handlers for
// the startup, notice, help, options, pause, save, selection and confirm screens.
// Each handler takes a phase: 0 enters the screen, 1 leaves it, 2 updates it and 3 paints it.
// Members it uses that are declared in other parts:
//   private static void loadStep() throws IOException
//   private static void runLoadStep() throws IOException
//   private static void clearInput()
//   private static void fill(int[] is, int i)
//   private static void clearSprite(int i)
//   private static String getString(int i)
//   private static void setScene(int sceneId, boolean z)
//   private static void setMusic(boolean rZ)
//   private static void saveState(boolean z) throws IOException
//   private static void playSound(int i, int i1, boolean z)
//   private static void setKeyFlag(int i, int i1, boolean z)
//   private static void setCursorPos(int rC, int rD)
//   private static void drawLabelAt(int i, int i1, String s)
//   private static void resetLevel()
//   private static void playLevelTrack()
//   private static void initLevel()
//   private static void checkScreenMode()
//   private static void drawLayerSprites(int i)
//   private static boolean isSingleMode()
//   public static void openMainMenu()
//   private static void setupRaceState()
//   private static void runRaceFrame()
//   static void drawClippedRect(int i, int i1, int i2, int i3)
public final class GameEngine extends GLLib implements GameCallback {
    private static boolean battleActive;
    private static String langSuffix;
    private static SpriteSet[] uiSprites;
    static SpriteSet[] sprites;
    private static boolean needsRedraw;
    static boolean frozen;
    private static boolean paused;
    static int frameDelta;
    static Entity player;
    private static boolean paused2;
    private static int penalty;
    private static boolean locked;
    private static int[] inputKeys;
    static int inputLevel;
    private static int languageIndex;
    private static boolean bossDefeated;
    private static int screenParam;
    private static int activeDelay;
    private static SpritePlayer trackIterator;
    private static int elapsedMs;
    private static int countdown;
    private static String bodyText;
    static boolean helpShown;
    private static boolean hasSave2;
    private static boolean autoStopped;
    private static int[] layoutHeights;
    private static boolean settingsLoaded = false;
    private static int IDLE_LIMIT = com.compat.midp.ui.Timing.scaled(2000);
    private static int[] mainMenuItems;
    private static int[] dialogItems;
    public static int pointerIndex;
    private static int touchTarget;
    private static int[] loadSlots;
    private static int targetIndex;
    private static int raceMode;
    static int difficulty;
    public static short[][][] layoutTable;
    private static boolean menuLoaded;
    private static boolean canLeaveSplash;

    private static void handleStartupScreen(int phase) throws IOException {
        if (phase == 0) {
            // Sets every load slot to -1 before loading starts.
            fill(loadSlots, -1);
            needsRedraw = true;
            // Blocks in the enter phase until sprites[0] is loaded. After that, loading runs one
            // loadStep per update until menuLoaded is set.
            while (sprites[0] == null) {
                runLoadStep();
            }
            clearInput();
        }
        if (phase == 2) {
            if (!menuLoaded) {
                loadStep();
            }
            // Leaves the splash only after 4000 ms and once canLeaveSplash is set. Without loaded
            // settings it also waits for the menu and goes to scene 56; otherwise it goes to scene
            // 2.
            if (elapsedMs >= 4000 && canLeaveSplash) {
                if (!settingsLoaded) {
                    if (menuLoaded) {
                        setScene(56, true);
                    }
                } else {
                    setScene(2, true);
                }
            }
            // On this screen key 19 minimizes the app rather than leaving the splash.
            if (GLLib.getPressedKey() == 19) {
                GLLib.platformRequest("MIDlet://minimize");
            }
        }
        if (phase == 3) {
            GLLib.graphics.setColor(0);
            GLLib.fillRect(0, 0, 800, 480);
            drawEntity(0, 0, 0L, 400, 240, 0);
        }
        if (phase == 1) {
            // Leaving drops sprite 0, which was loaded in phase 0.
            clearSprite(0);
        }
    }

    private static void handleNoticeScreen(int phase) throws IOException {
        int line = 0;
        if (phase == 0) {
            needsRedraw = true;
            countdown = 3000;
            if (languageIndex == 15) {
                // Language 15 gets 6000 ms instead of 3000, because its text is shown as two pages
                // of 3000 ms each. Other languages show one page.
                countdown <<= 1;
            }
            clearInput();
        }
        if (phase == 2) {
            loadStep();
            // The frame time is subtracted before the test, so a single long frame can end the
            // notice and go straight to scene 1.
            if ((countdown -= GLLib.frameTimeMs) < 0) {
                setScene(1, true);
            } else if (countdown + GLLib.frameTimeMs >= 3000 && countdown <= 3000) {
                // the second page starts once the countdown drops below 3000
                needsRedraw = true;
            }
            if (GLLib.getPressedKey() == 19) {
                GLLib.platformRequest("MIDlet://minimize");
            }
        }
        if (phase == 3) {
            needsRedraw = false;
            GLLib.graphics.setColor(16777215);
            drawClippedRect(0, 0, 800, 480);
            if (languageIndex == 15) {
                if (countdown >= 3000) {
                    sprites[1].paintFrame(GLLib.graphics, 0, 300, 170, 0);
                    uiSprites[1].setPalette(4);
                    String s = "";
                    // Each string is followed by a space, so the label ends with one trailing
                    // space.
                    for (int part = 0; part < 6; part++) {
                        s = new StringBuffer().append(s).append(getString(part + 3080)).append(" ").toString();
                    }
                    drawLabel(s, 1, 400, 60, 600, -1, 17, true);
                    String s1 = "";
                    // Language 15 splits the body over two pages: this page shows strings 3089 to
                    // 3096, and the second page shows 3097 to 3099. Other languages show all
                    // eleven, 3089 to 3099, together below.
                    for (; line < 8; line++) {
                        s1 = new StringBuffer().append(s1).append(getString(line + 3089)).append(" ").toString();
                    }
                    drawLabel(s1, 1, 400, 255, 600, -1, 17, true);
                } else {
                    String s = "";
                    for (; line < 3; line++) {
                        s = new StringBuffer().append(s).append(getString(line + 3097)).append(" ").toString();
                    }
                    drawLabel(s, 1, 400, 240, 600, -1, 3, true);
                }
            } else {
                sprites[1].paintFrame(GLLib.graphics, 0, 300, 170, 0);
                uiSprites[1].setPalette(4);
                String s = "";
                for (int part = 0; part < 6; part++) {
                    s = new StringBuffer().append(s).append(getString(part + 3080)).append(" ").toString();
                }
                drawLabel(s, 1, 400, 60, 600, -1, 17, true);
                String s1 = "";
                for (; line < 11; line++) {
                    s1 = new StringBuffer().append(s1).append(getString(line + 3089)).append(" ").toString();
                }
                drawLabel(s1, 1, 400, 255, 600, -1, 17, true);
            }
        }
    }

    private static void handleHelpScreen(int phase) {
        // Entering hands straight over to scene 10.
        if (phase == 0) {
            setScene(10, true);
        } else {
            if (phase == 2) {
                if (GLLib.isTouchDevice) {
                    // On touch devices the choice is forced to the first option on every update,
                    // so confirming there always calls setMusic(true).
                    helpShown = true;
                }
                int key = GLLib.getPressedKey();
                if ((activeDelay -= frameDelta) < 0 || key == 1 || key == 8 || key == 2 || key == 14) {
                    activeDelay = IDLE_LIMIT;
                    trackIterator.reset();
                    trackIterator.setSprite(sprites[7]);
                    trackIterator.setAnim(5, 1);
                }
                trackIterator.updateAll(frameDelta / 15);
                if (key == 1 || key == 2) {
                    helpShown = !helpShown;
                    needsRedraw = true;
                }
                if (key == 18 || key == 5 || key == 11) {
                    // Applies the chosen option to music and returns to scene 10, the same scene
                    // phase 0 switches to.
                    setMusic(helpShown);
                    setScene(10, true);
                }
                for (int option = 0; option < 2; option++) {
                    layoutTable[32][option + 4][7] = 5;
                }
                if (helpShown && pointerIndex == 0) {
                    layoutTable[32][4][7]++;
                } else if (!helpShown && pointerIndex == 1) {
                    layoutTable[32][5][7]++;
                }
            }
            if (phase == 3) {
                boolean redraw = needsRedraw;
                boolean touch = GLLib.isTouchDevice;
                if (isSingleMode()) {
                    GLLib.graphics.setColor(0);
                    GLLib.fillRect(0, 0, GLLib.screenWidth, GLLib.screenHeight);
                }
                drawLayerSprites(32);
                needsRedraw = false;
            }
            if (phase == 1) {
                touchTarget = 0;
                bodyText = null;
            }
        }
    }

    private static void handleOptionsScreen(int phase) throws IOException {
        if (phase == 0) {
            GLLib.loadPack(langSuffix, 0);
            GLLib.loadPack(langSuffix, 3);
            bodyText = uiSprites[1].wrapText(getString(53), 240);
            activeDelay = IDLE_LIMIT;
            trackIterator.reset();
            trackIterator.setSprite(sprites[7]);
            trackIterator.setAnim(5, 1);
            touchTarget = 0;
            // Starts with the first option selected.
            helpShown = true;
            needsRedraw = true;
            bossDefeated = true;
            clearInput();
            setKeyFlag(32, 4, true);
            setKeyFlag(32, 5, true);
            // Column 8 of entries 6 and 7 in layout 32 gets 50 and 51 here. The other dialogs put
            // the ids they test in inputKeys there.
            short[][] menuLayout = layoutTable[32];
            menuLayout[6][8] = 50;
            menuLayout[7][8] = 51;
            drawLabelAt(32, 0, getString(53));
        }
        if (phase == 2) {
            int key = GLLib.getPressedKey();
            if (GLLib.isTouchDevice) {
                // On touch devices the choice is reset to the second option on every update. A
                // single key per frame cannot both toggle and confirm, so confirming there always
                // takes the second-option branch.
                helpShown = false;
            }
            // Restarts animation 5 of sprites[7] after IDLE_LIMIT without input, or at once on
            // keys 1, 2, 8 and 14.
            if ((activeDelay -= frameDelta) < 0 || key == 1 || key == 8 || key == 2 || key == 14) {
                activeDelay = IDLE_LIMIT;
                trackIterator.reset();
                trackIterator.setSprite(sprites[7]);
                trackIterator.setAnim(5, 1);
            }
            // Integer division: a 50 ms frame advances the track 3 ticks, and any frame under 15
            // ms advances it 0.
            trackIterator.updateAll(frameDelta / 15);
            if (key == 1 || key == 2) {
                helpShown = !helpShown;
                needsRedraw = true;
                playSound(1, 17, false);
            }
            if (key == 19) {
                playSound(1, 26, false);
                setScene(16, true);
                bossDefeated = true;
            }
            if (key == 18 || key == 5 || key == 11) {
                // Saves before acting on the choice, whichever option is taken.
                saveState(false);
                // Second option: resets the level when autoStopped is set, otherwise returns to
                // scene 16. First option starts a level at difficulty 0.
                if (!helpShown) {
                    playSound(1, 26, false);
                    if (autoStopped) {
                        hasSave2 = false;
                        resetLevel();
                    } else {
                        setScene(16, true);
                        hasSave2 = true;
                    }
                } else {
                    playSound(1, 18, false);
                    difficulty = 0;
                    targetIndex = 0;
                    battleActive = true;
                    paused2 = false;
                    hasSave2 = true;
                    initLevel();
                }
            }
            for (int option = 0; option < 2; option++) {
                layoutTable[32][option + 4][7] = 5;
            }
            if (helpShown && pointerIndex == 0) {
                layoutTable[32][4][7]++;
            } else if (!helpShown && pointerIndex == 1) {
                layoutTable[32][5][7]++;
            }
        }
        if (phase == 3) {
            boolean redraw = needsRedraw;
            boolean touch = GLLib.isTouchDevice;
            GLLib.graphics.setColor(0);
            GLLib.fillRect(0, 0, GLLib.screenWidth, GLLib.screenHeight);
            drawLayerSprites(32);
            needsRedraw = false;
        }
        if (phase == 1) {
            bodyText = null;
            // Every exception from the save on leave is swallowed, so leaving the screen goes on
            // even when saving fails.
            try {
                saveState(false);
            } catch (Exception e) {}
        }
    }

    private static void handlePauseScreen(int phase) {
        if (phase == 0) {
            setItems(2237, 2070, dialogItems);
            // layoutHeights is allocated on first use with three entries and shared by the
            // dialogs. Each dialog sets entry 2 to 156 when it opens.
            if (layoutHeights == null) {
                layoutHeights = new int[3];
            }
            layoutHeights[2] = 156;
            openMainMenu();
            setKeyFlag(32, 4, true);
            setKeyFlag(32, 5, true);
            short[][] menuLayout = layoutTable[32];
            menuLayout[6][8] = 2072;
            menuLayout[7][8] = 2071;
            drawLabelAt(32, 0, getString(2237));
        }
        if (phase == 2) {
            if (GLLib.isTouchDevice) {
                // With inputLevel forced to 0, only the first option can be highlighted, and only
                // while pointerIndex is 0.
                inputLevel = 0;
            }
            // Resets both option entries to 5 and raises the selected one to 6, but only when
            // pointerIndex matches inputLevel. Otherwise neither entry is highlighted.
            for (int option = 0; option < 2; option++) {
                layoutTable[32][option + 4][7] = 5;
                if (option == inputLevel && pointerIndex == inputLevel) {
                    layoutTable[32][option + 4][7]++;
                }
            }
            int key = GLLib.getPressedKey();
            if (key == 19) {
                setScene(25, true);
                playSound(1, 26, false);
            }
            if (key == 18 || key == 5 || key == 11) {
                // the low 28 bits of an entry hold the item's string id
                if ((inputKeys[inputLevel] & 0xfffffff) == 2071) {
                    // Item 2071 backs out exactly as key 19 does.
                    setScene(25, true);
                    playSound(1, 26, false);
                } else if ((inputKeys[inputLevel] & 0xfffffff) == 2072) {
                    player.respawnTimer = 0;
                    raceMode = 3;
                    setCommands(new short[]{1, 2208, 1, 2209});
                    runRaceFrame();
                    frozen = false;
                    setScene(32, true);
                    playSound(1, 18, false);
                }
            }
        }
        if (phase == 3) {
            checkScreenMode();
            if (isSingleMode()) {
                // Draws the overlay only when isSingleMode() is true. The save, selection and
                // confirm screens use the same overlay.
                GLLib.setAlphaColor(-1728053248);
                GLLib.fillAlphaRect(GLLib.graphics, 0, 0, 800, 480);
            }
            drawLayerSprites(32);
        }
    }

    private static void handleSaveScreen(int phase) throws IOException {
        if (phase == 0) {
            // frozen selects the in-game dialog (title 2061, items 2072 and 2071) over the menu
            // version (title 90, items 38 and 39). Phase 2 treats 2072 and 38 alike, and 2071 and
            // 39 alike.
            if (frozen) {
                setItems(2061, 2070, dialogItems);
                if (layoutHeights == null) {
                    layoutHeights = new int[3];
                }
                layoutHeights[2] = 156;
                setKeyFlag(32, 4, true);
                setKeyFlag(32, 5, true);
                short[][] menuLayout = layoutTable[32];
                menuLayout[6][8] = 2072;
                menuLayout[7][8] = 2071;
                drawLabelAt(32, 0, getString(2061));
            } else {
                setItems(90, 91, mainMenuItems);
                activeDelay = IDLE_LIMIT;
                trackIterator.reset();
                trackIterator.setSprite(sprites[7]);
                trackIterator.setAnim(5, 1);
                setKeyFlag(32, 4, true);
                setKeyFlag(32, 5, true);
                short[][] menuLayout = layoutTable[32];
                menuLayout[6][8] = 38;
                menuLayout[7][8] = 39;
                drawLabelAt(32, 0, getString(90));
            }
            openMainMenu();
        }
        if (phase == 2) {
            if (GLLib.isTouchDevice) {
                inputLevel = 0;
            }
            for (int option = 0; option < 2; option++) {
                layoutTable[32][option + 4][7] = 5;
                if (option == inputLevel && pointerIndex == inputLevel) {
                    layoutTable[32][option + 4][7]++;
                }
            }
            int key = GLLib.getPressedKey();
            if (!frozen) {
                if ((activeDelay -= frameDelta) < 0 || key == 1 || key == 8 || key == 2 || key == 14) {
                    activeDelay = IDLE_LIMIT;
                    trackIterator.reset();
                    trackIterator.setSprite(sprites[7]);
                    trackIterator.setAnim(5, 1);
                }
                trackIterator.updateAll(frameDelta / 15);
            }
            needsRedraw = true;
            if (key != 18 && key != 5 && key != 11) {
                if (key == 19) {
                    // Back leads to scene 24 from the in-game dialog and to scene 15 from the menu
                    // version.
                    if (frozen) {
                        setScene(24, true);
                    } else {
                        setScene(15, true);
                    }
                    playSound(1, 26, false);
                }
            } else if ((inputKeys[inputLevel] & 0xfffffff) != 2071 && (inputKeys[inputLevel] & 0xfffffff) != 39) {
                if ((inputKeys[inputLevel] & 0xfffffff) == 2072 || (inputKeys[inputLevel] & 0xfffffff) == 38) {
                    // Confirming releases all sprite players, sets nextState to -1 and saves. No
                    // scene is set here.
                    SpritePlayer.releaseAll();
                    GLLib.nextState = -1;
                    saveState(false);
                }
            } else {
                if (frozen) {
                    setScene(24, true);
                } else {
                    setScene(15, true);
                }
                playSound(1, 26, false);
            }
        }
        if (phase == 3) {
            // Only in single mode: the menu version draws layer 13 under the dialog, and the
            // in-game version calls checkScreenMode instead.
            if (isSingleMode()) {
                if (frozen) {
                    checkScreenMode();
                } else {
                    drawLayerSprites(13);
                }
            }
            if (isSingleMode()) {
                GLLib.setAlphaColor(-1728053248);
                GLLib.fillAlphaRect(GLLib.graphics, 0, 0, 800, 480);
            }
            drawLayerSprites(32);
        }
    }

    private static void handleSelectionScreen(int phase) {
        if (phase == 0) {
            setItems(2059, 2070, dialogItems);
            if (layoutHeights == null) {
                layoutHeights = new int[3];
            }
            layoutHeights[2] = 156;
            openMainMenu();
            setKeyFlag(32, 4, true);
            setKeyFlag(32, 5, true);
            short[][] menuLayout = layoutTable[32];
            menuLayout[6][8] = 2072;
            menuLayout[7][8] = 2071;
            drawLabelAt(32, 0, getString(2059));
        }
        if (phase == 2) {
            if (GLLib.isTouchDevice) {
                inputLevel = 0;
            }
            for (int option = 0; option < 2; option++) {
                layoutTable[32][option + 4][7] = 5;
                if (option == inputLevel && pointerIndex == inputLevel) {
                    layoutTable[32][option + 4][7]++;
                }
            }
            int key = GLLib.getPressedKey();
            if (key != 18 && key != 5 && key != 11) {
                if (key == 19) {
                    setScene(24, true);
                    playSound(1, 26, false);
                }
            } else if ((inputKeys[inputLevel] & 0xfffffff) == 2071) {
                setScene(24, true);
                playSound(1, 26, false);
            } else if ((inputKeys[inputLevel] & 0xfffffff) == 2072) {
                // Confirming sets the cursor to 4,15, moves to scene 9 and clears frozen.
                setCursorPos(4, 15);
                setScene(9, true);
                frozen = false;
                playSound(1, 18, false);
            }
        }
        if (phase == 3) {
            checkScreenMode();
            if (isSingleMode()) {
                GLLib.setAlphaColor(-1728053248);
                GLLib.fillAlphaRect(GLLib.graphics, 0, 0, 800, 480);
            }
            drawLayerSprites(32);
        }
    }

    private static void handleConfirmScreen(int phase) {
        if (phase == 0) {
            setItems(2060, 2070, dialogItems);
            if (layoutHeights == null) {
                layoutHeights = new int[3];
            }
            layoutHeights[2] = 156;
            // Opens with the first option selected.
            inputLevel = 0;
            openMainMenu();
            setKeyFlag(32, 4, true);
            setKeyFlag(32, 5, true);
            short[][] menuLayout = layoutTable[32];
            menuLayout[6][8] = 2072;
            menuLayout[7][8] = 2071;
            drawLabelAt(32, 0, getString(2060));
        }
        if (phase == 2) {
            if (GLLib.isTouchDevice) {
                inputLevel = 0;
            }
            for (int option = 0; option < 2; option++) {
                layoutTable[32][option + 4][7] = 5;
                if (option == inputLevel && pointerIndex == inputLevel) {
                    layoutTable[32][option + 4][7]++;
                }
            }
            needsRedraw = true;
            int key = GLLib.getPressedKey();
            // Key 19 and the confirm keys are tested separately, but a frame has one key, so at
            // most one branch runs.
            if (key == 19) {
                setScene(24, true);
                playSound(1, 26, false);
            }
            if (key == 18 || key == 5 || key == 11) {
                if ((inputKeys[inputLevel] & 0xfffffff) != 2071 && (inputKeys[inputLevel] & 0xfffffff) != 39) {
                    if ((inputKeys[inputLevel] & 0xfffffff) == 2072 || (inputKeys[inputLevel] & 0xfffffff) == 38) {
                        // Every confirmation adds one to penalty and clears paused before any
                        // scene change.
                        penalty++;
                        paused = false;
                        SpritePlayer.releaseAll();
                        // With hasSave2 and locked both clear, goes to scene 34. Otherwise sets up
                        // the race, starts the level track and enters scene 31.
                        if (!hasSave2 && !locked) {
                            setScene(34, true);
                        } else {
                            setupRaceState();
                            playLevelTrack();
                            setScene(31, true);
                        }
                        playSound(1, 18, false);
                    }
                } else {
                    setScene(24, true);
                    playSound(1, 26, false);
                }
            }
        }
        if (phase == 3) {
            checkScreenMode();
            if (isSingleMode()) {
                GLLib.setAlphaColor(-1728053248);
                GLLib.fillAlphaRect(GLLib.graphics, 0, 0, 800, 480);
            }
            drawLayerSprites(32);
        }
    }
}
