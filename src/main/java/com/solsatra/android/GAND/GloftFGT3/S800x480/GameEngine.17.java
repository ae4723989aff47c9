package com.solsatra.android.GAND.GloftFGT3.S800x480;
import java.io.IOException;

public final class GameEngine extends GLLib implements GameConstants {
    private static StringBuffer textBuffer;
    private static String pageText;
    private static int blinkTimer;
    private static boolean prevFrozen;
    private static FontSprite[] fonts;
    private static boolean needsRedraw;
    static boolean frozen;
    static int frameDelta;
    static Player player;
    private static boolean subMenuOpen;
    static boolean inMenu;
    private static int levelBase;
    private static boolean locked;
    private static int[] menuItemIds;
    static int selectedIndex;
    static int previousScene;
    private static int nextScene;
    private static boolean allowUpper;
    private static boolean soundOn;
    private static int musicDelay;
    private static boolean isFirstLevel;
    private static boolean bgmStarted;
    private static int scrollStep;
    private static int blinkRatio;
    private static boolean hasSave2;
    private static int pageCount;
    private static int returnScene;
    private static String pageOneText;
    private static String pageTwoText;
    private static int doneMask;
    private static int bonusMask;
    private static int scoreAdd;
    private static int scoreRaw;
    private static int damageScore;
    private static int powerUpScore;
    private static int slot5;
    private static int neutralScore;
    private static int slot6;
    private static int slot8;
    private static int slot9;
    private static int penaltyScore;
    private static int idleScore;
    private static int slot10;
    private static int slot2;
    private static int scoreTotal3;
    private static boolean listComplete;
    private static boolean hintShown;
    private static int rowTimer;
    private static int scrollMode;
    private static int volumeLevel;
    private static int unlockCount;
    private static int[] menuParams;
    static int currentScene;
    private static int pageIndex;
    static int[] gameMenuItems;
    private static int[] limitedMenuItems;
    private static boolean limitedMenu;
    private static int[] urlItems;
    private static int[] noUrlItems;
    static final int[] optionItems;
    static final int[] optionItemsWithExtra;
    private static int currentMusic;
    private static boolean[] rowHidden;
    private static int remainingTime;
    private static int itemBase;
    private static int itemGap;
    private static int blinkPeriod;
    private static boolean randomMusic;
    private static boolean hasPendingTouch;
    private static boolean hardFlag;
    private static int menuMusic;
    private static int[] stats;
    private static int gameMode;
    static int difficulty;
    public static short[][][] layoutTable;

    // Screen handlers take a phase: 0 = enter, 1 = leave, 2 = update, 3 = paint.
    private static void runMainMenu(int i_cmd) {
        if (i_cmd == 0) {
            setKeyFlag(11, 24, false);
            openMainMenu();
            if (!limitedMenu) {
                // Once set, limitedMenu stays set across later entries; only a start from scene 40
                // or 41 turns it on here.
                limitedMenu = previousScene == 40 || previousScene == 41;
            }
            if (difficulty == 0 && gameMode != 3 || !limitedMenu) {
                setItems(2048, -1, gameMenuItems);
            } else {
                setItems(2048, -1, limitedMenuItems);
            }
            selectedIndex = 1;
            String urlSupport = getSetting("URL-SUPPORT");
            if (urlSupport == null || urlSupport.equals("0")) {
                selectedIndex = 0;
                urlItems = noUrlItems;
            }
            // Submenu scenes are not stored as returnScene, so backing out of the menu after
            // visiting one still returns to the scene that opened the menu.
            if (!(previousScene == 7 || previousScene == 6 || previousScene == 8 || previousScene == 26 || previousScene == 25 || previousScene == 5)) {
                returnScene = previousScene;
            }
            prevFrozen = frozen;
            frozen = true;
            store(0);
            needsRedraw = true;
            subMenuOpen = false;
            if (menuParams == null) {
                menuParams = new int[3];
            }
            menuParams[2] = 156;
            currentMusic = -1;
            // A shuffled track plays only when the menu was opened from a scene outside 31..34 and
            // 37..41.
            if ((returnScene < 37 || returnScene > 41) && (returnScene < 31 || returnScene >= 35) && difficulty != 0 && randomMusic && menuMusic != 9) {
                nextShuffled();
                playSound(0, menuMusic);
            }
            selectedIndex = -1;
        }
        if (i_cmd == 1 && nextScene != 7 && nextScene != 6 && nextScene != 34 && nextScene != 8 && nextScene != 26 && nextScene != 25 && nextScene != 5) {
            // Going to scene 35 while inMenu is set leaves the music and currentMusic untouched.
            if (nextScene == 35 && inMenu) {
                return;
            }
            // Music started on entry is stopped here unless the next scene is one of the submenus
            // skipped above. The restart delay of 5000 is set for the scene being returned to.
            if ((nextScene < 37 || nextScene > 41) && (nextScene < 31 || nextScene >= 35) || menuMusic != -1 && menuMusic != 1) {
                playSound(0, menuMusic, false);
            }
            if (difficulty == 0) {
                playSound(0, menuMusic, false);
            }
            currentMusic = menuMusic;
            musicDelay = 5000;
        }
        if (i_cmd == 2) {
            short[][] MenuLayout = layoutTable[11];
            String s_urlSupport = getSetting("URL-SUPPORT");
            // Menu rows start at layout row 6 without URL support and at row 5 with it. Every
            // row's column 7 is reset to 0 and the selected row's is then raised to 1.
            for (int i2 = 0; i2 < gameMenuItems.length; i2++) {
                if (s_urlSupport == null || s_urlSupport.equals("0")) {
                    MenuLayout[i2 + 6][7] = 0;
                } else {
                    MenuLayout[i2 + 5][7] = 0;
                }
                if (i2 == selectedIndex) {
                    if (s_urlSupport == null || s_urlSupport.equals("0")) {
                        int i_anim = i2 + 6;
                        MenuLayout[i_anim][7] = (short) (MenuLayout[i_anim][7] + 1);
                    } else {
                        int i_anim2 = i2 + 5;
                        MenuLayout[i_anim2][7] = (short) (MenuLayout[i_anim2][7] + 1);
                    }
                }
            }
            if (s_urlSupport == null || s_urlSupport.equals("0")) {
                setKeyFlag(11, 5, false);
                setKeyFlag(11, 12, false);
            }
            if (limitedMenu) {
                MenuLayout[7][7] = 17;
            }
            // The timer counts down by the frame time, and the ratio is taken from the elapsed
            // part of the period. For example, with a period of 1000 and 250 left, 750 of 1000 is
            // passed in. It restarts at the full period once it reaches zero.
            blinkTimer -= frameDelta;
            blinkRatio = computeRatio(0, 2, blinkPeriod - blinkTimer, blinkPeriod, false);
            if (blinkTimer <= 0) {
                blinkTimer = blinkPeriod;
            }
            updateScreen();
            int code = GLLib.getKeyCode();
            if (code != 5 && code != 11) {
                if (code == 19) {
                    setScene(7, true);
                    playSound(1, 18, false);
                } else if (code == 18) {
                    new StringBuffer().append("value Menu key.. keycode = ").append(code).toString();
                    // Back restores the frozen state saved on entry, so the menu does not leave
                    // the game frozen.
                    switchScreen(returnScene);
                    frozen = prevFrozen;
                    GLLib.clearKeyState();
                    playSound(1, 26, false);
                    return;
                }
            } else {
                // selectedIndex is -1 when no item is picked, so a confirm key does nothing.
                if (selectedIndex == -1) {
                    return;
                }
                // 268435455 is 0x0FFFFFFF; the top four bits of an item id are masked off before
                // it is compared with the plain ids.
                if ((menuItemIds[selectedIndex] & 268435455) == 2049) {
                    setScene(returnScene, true);
                    frozen = prevFrozen;
                    GLLib.clearKeyState();
                    playSound(1, 26, false);
                    return;
                }
                if ((menuItemIds[selectedIndex] & 268435455) == 2057) {
                    if (!limitedMenu) {
                        setScene(8, true);
                    }
                } else if ((menuItemIds[selectedIndex] & 268435455) == 2050) {
                    setScene(25, true);
                } else if ((menuItemIds[selectedIndex] & 268435455) == 2051) {
                    setScene(26, true);
                } else if ((menuItemIds[selectedIndex] & 268435455) == 2058) {
                    setScene(7, true);
                } else if ((menuItemIds[selectedIndex] & 268435455) == 2062) {
                    setScene(6, true);
                } else if ((menuItemIds[selectedIndex] & 268435455) == 2238) {
                    openSupportUrl();
                }
                // In the limited menu, item 2057 neither changes scene nor plays the confirm
                // sound.
                if ((menuItemIds[selectedIndex] & 268435455) != 2057 || !limitedMenu) {
                    playSound(1, 18, false);
                }
            }
        }
        if (i_cmd == 3) {
            handleScreenMode();
            drawOverlay();
        }
    }

    private static void runOptionsMenu(int i_cmd) throws IOException {
        if (i_cmd == 0) {
            // Difficulty 0 uses the longer item list and enables key flag 9 of layout 37 for the
            // extra row.
            int[] menuItems = optionItems;
            if (difficulty == 0) {
                menuItems = optionItemsWithExtra;
            }
            if (difficulty == 0) {
                setKeyFlag(37, 9, true);
            } else {
                setKeyFlag(37, 9, false);
            }
            // Key flags 11..19 are disabled while the options screen is open and re-enabled on
            // leave.
            for (int i = 11; i <= 19; i++) {
                setKeyFlag(37, i, false);
            }
            setItems(2050, -1, menuItems);
            if (menuParams == null) {
                menuParams = new int[3];
            }
            menuParams[2] = 156;
            openMainMenu();
            selectedIndex = -1;
        }
        if (i_cmd == 2) {
            needsRedraw = true;
            int code = GLLib.getKeyCode();
            if (code == 19) {
                setScene(24, true);
                playSound(1, 26, false);
            }
            if (code == 18 || code == 5 || code == 11) {
                // A confirm or back key with nothing selected returns before the highlight and
                // button frames are updated.
                if (selectedIndex != -1) {
                    switch (selectedIndex) {
                        case 0:
                            // When sound goes from on to off, stored sound state is flushed and
                            // currentMusic is cleared before the toggle.
                            if (soundOn) {
                                store(0);
                                currentMusic = -1;
                            }
                            soundOn = !soundOn;
                            if (!soundOn) {
                                break;
                            } else {
                                if (!SoundPlayer.isPlaying(0) || SoundPlayer.getTrackId(0) != 8) {
                                    playSound(0, 8, false);
                                    break;
                                } else {
                                    playSound(0, 28, false);
                                    break;
                                }
                            }
                        case 1:
                            allowUpper = !allowUpper;
                            if (allowUpper) {
                                playSound(1, 18, false);
                            }
                            break;
                        case 2:
                            hasPendingTouch = !hasPendingTouch;
                            if (hasPendingTouch) {
                                GLLib.vibrate(100);
                            }
                            playSound(1, 18, false);
                            break;
                        case 3:
                            isFirstLevel = !isFirstLevel;
                            playSound(1, 18, false);
                            break;
                        case 4:
                            setScene(5, true);
                            playSound(1, 18, false);
                            break;
                        case 5:
                            setScene(26, true);
                            playSound(1, 18, false);
                            break;
                    }
                    needsRedraw = true;
                } else {
                    return;
                }
            }
            selectMenuItem();
            short[][] OptionLayout = layoutTable[37];
            if (difficulty == 0) {
                for (int i2 = 0; i2 < optionItemsWithExtra.length; i2++) {
                    OptionLayout[i2 + 5][7] = 0;
                    if (i2 == selectedIndex) {
                        int i_anim = i2 + 5;
                        OptionLayout[i_anim][7] = (short) (OptionLayout[i_anim][7] + 1);
                    }
                }
            } else {
                for (int i3 = 0; i3 < optionItems.length; i3++) {
                    OptionLayout[i3 + 5][7] = 0;
                    if (i3 == selectedIndex) {
                        int i_anim2 = i3 + 5;
                        OptionLayout[i_anim2][7] = (short) (OptionLayout[i_anim2][7] + 1);
                    }
                }
            }
            if (!ScreenController.isButtonPressed(13)) {
                OptionLayout[10][7] = 2;
            } else {
                OptionLayout[10][7] = 3;
            }
        }
        if (i_cmd == 3) {
            drawLayerSprites(37);
            if (isMultiMode()) {
                drawLabelPair(getString(2234), getString(soundOn ? 2069 : 2068), 200, getCenterY(37, 5), 3);
                drawLabelPair(getString(2235), getString(allowUpper ? 2069 : 2068), 600, getCenterY(37, 6), 3);
                drawLabelPair(getString(2064), getString(hasPendingTouch ? 2069 : 2068), 200, getCenterY(37, 7), 3);
                drawLabelPair(getString(2065), getString(isFirstLevel ? 2069 : 2068), 600, getCenterY(37, 8), 3);
                if (difficulty == 0) {
                    drawLabelPair(getString(2236), null, 400, getCenterY(37, 9), 3);
                }
            }
            needsRedraw = false;
        }
        if (i_cmd == 1) {
            // Leaving the options screen saves the toggled settings.
            saveState(false);
            for (int i4 = 11; i4 <= 19; i4++) {
                setKeyFlag(37, i4, true);
            }
            selectedIndex = -1;
        }
    }

    private static void runPageMenu(int i_cmd) {
        if (i_cmd == 0) {
            pageIndex = 0;
            pageCount = 2;
            // The page text holds both pages, split at '?'.
            for (int i = 0; i < pageText.length(); i++) {
                if (pageText.charAt(i) == '?') {
                    // Page one stops one character before the '?' and page two starts just after
                    // it, so "ab ?cd" gives "ab" and "cd". The loop runs to the end, so the last
                    // '?' decides the split. Without any '?', both pages keep their earlier text.
                    pageOneText = pageText.substring(0, i - 1);
                    pageTwoText = pageText.substring(i + 1, pageText.length());
                }
            }
            openMainMenu();
            setKeyFlag(11, 21, true);
            setKeyFlag(11, 20, true);
            setKeyFlag(11, 24, true);
        }
        if (i_cmd == 2) {
            blinkTimer -= frameDelta;
            blinkRatio = computeRatio(0, 2, blinkPeriod - blinkTimer, blinkPeriod, false);
            if (blinkTimer <= 0) {
                blinkTimer = blinkPeriod;
            }
            int code = GLLib.getKeyCode();
            if (code == 4 || code == 12) {
                // Paging wraps in both directions. With two pages, going forward from index 1
                // gives 0, and going back from 0 gives 1.
                pageIndex++;
                if (pageIndex == pageCount) {
                    pageIndex %= pageCount;
                }
                openMainMenu();
                playSound(1, 17, false);
            } else if (code == 3 || code == 10) {
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = pageCount - 1;
                }
                openMainMenu();
                playSound(1, 17, false);
            } else if (code == 19) {
                setScene(24, true);
                playSound(1, 26, false);
            }
            drawLabelAt(11, 0, new StringBuffer().append(pageIndex + 1).append("/").append(pageCount).toString());
            if (pageIndex == 0) {
                drawLabelAt(11, 1, pageOneText);
            } else {
                drawLabelAt(11, 1, pageTwoText);
            }
            if ((menuItemIds[selectedIndex] & 268435455) == 2049) {
                switchScreen(returnScene);
                frozen = false;
            }
            needsRedraw = true;
            for (int i2 = 5; i2 <= 18; i2++) {
                setKeyFlag(11, i2, false);
            }
            // Each on-screen button shows its pressed frame while held and its normal frame
            // otherwise.
            if (!ScreenController.isButtonPressed(4)) {
                layoutTable[11][22][7] = 53;
            } else {
                layoutTable[11][22][7] = 54;
            }
            if (!ScreenController.isButtonPressed(6)) {
                layoutTable[11][23][7] = 52;
            } else {
                layoutTable[11][23][7] = 55;
            }
            if (!ScreenController.isButtonPressed(13)) {
                layoutTable[11][24][7] = 2;
            } else {
                layoutTable[11][24][7] = 3;
            }
        }
        if (i_cmd == 3) {
            handleScreenMode();
            drawLayerSprites(11);
        }
        if (i_cmd == 1) {
            for (int i3 = 5; i3 <= 18; i3++) {
                setKeyFlag(11, i3, true);
            }
            setKeyFlag(11, 21, false);
            setKeyFlag(11, 20, false);
        }
    }

    private static void reduceTimer(int amount) {
        remainingTime -= amount;
    }

    private static void runItemMenu(int i_cmd) throws IOException {
        if (i_cmd == 0) {
            listComplete = false;
            needsRedraw = true;
            // The extra rows 6 and 8 are shown only in mode 3, or when unlocked, without hasSave2
            // and with a race index below 3. Otherwise they are hidden and row 7 is moved and
            // resized.
            if (gameMode == 3 || (!locked && !hasSave2 && player.raceIndex < 3)) {
                layoutTable[17][6][7] = (short) (volumeLevel + 2 - 2);
                layoutTable[17][8][8] = (short) (volumeLevel + 282);
                layoutTable[17][6][4] = 1;
                layoutTable[17][8][4] = 1;
                layoutTable[17][7][8] = 280;
            } else {
                layoutTable[17][6][4] = 0;
                layoutTable[17][8][4] = 0;
                layoutTable[17][7][8] = 281;
                layoutTable[17][7][2] = 0;
                layoutTable[17][7][5] = 800;
            }
            // Rows whose value is zero are not listed.
            rowHidden[0] = scoreAdd == 0;
            rowHidden[1] = scoreRaw == 0;
            rowHidden[2] = slot2 == 0;
            rowHidden[3] = damageScore == 0;
            rowHidden[4] = powerUpScore == 0;
            rowHidden[5] = slot5 == 0;
            rowHidden[11] = penaltyScore == 0;
            rowHidden[6] = slot6 == 0;
            rowHidden[7] = neutralScore == 0;
            rowHidden[8] = slot8 == 0;
            rowHidden[9] = slot9 == 0;
            rowHidden[10] = slot10 == 0;
            rowHidden[12] = idleScore == 0;
            rowHidden[13] = false;
            // rowTimer is the delay before the next row is revealed. scrollMode is the index of
            // the last revealed row.
            rowTimer = itemBase + itemGap;
            scrollMode = 0;
            saveState(false);
            hintShown = true;
        }
        if (i_cmd == 1) {
            // These reset the list position and row 7's size that the enter and paint phases
            // change, so the next entry starts from the same layout.
            layoutTable[17][7][2] = 250;
            layoutTable[17][7][5] = 300;
            layoutTable[17][9][3] = 140;
            layoutTable[17][10][3] = 140;
        }
        if (i_cmd == 2) {
            int ms = GLLib.frameTime;
            handleKeys(false, 4);
            int code = GLLib.getKeyCode();
            if (code == 18 || code == 5 || code == 11) {
                needsRedraw = true;
                // The first confirm while rows are still appearing reveals all of them at once.
                // Only a later confirm leaves the screen.
                if (scrollMode < rowHidden.length) {
                    scrollMode = rowHidden.length;
                    for (int i = 0; i < rowHidden.length; i++) {
                    }
                    listComplete = true;
                    openMainMenu();
                } else if (gameMode == 3 && levelBase > 0) {
                    setScene(42, true);
                } else if (hasSave2) {
                    // bgmStarted makes the jump to scene 13 happen only once. After that, scene 50
                    // is used even when everything is unlocked.
                    if (allUnlocked() && !bgmStarted) {
                        saveState(false);
                        bgmStarted = true;
                        setScene(13, true);
                    } else {
                        setScene(50, true);
                    }
                } else {
                    setScene(46, true);
                }
                playSound(1, 18, false);
            }
        }
        if (i_cmd == 3) {
            rowTimer -= frameDelta;
            // When the delay runs out, the reveal moves on to the next row and skips hidden ones.
            // Passing the last row marks the list complete, and the reveal sound plays only for a
            // row that exists.
            if (rowTimer < 0 && !listComplete) {
                rowTimer = itemBase + itemGap;
                scrollMode++;
                while (scrollMode < rowHidden.length && rowHidden[scrollMode]) {
                    scrollMode++;
                }
                if (scrollMode >= rowHidden.length) {
                    listComplete = true;
                    openMainMenu();
                }
                if (scrollMode < rowHidden.length) {
                    playSound(1, 23, false);
                }
            }
            drawLayerSprites(17);
            // Rows are drawn when multi mode is on or when the prompt was drawn this frame.
            boolean ignore = isMultiMode();
            // The prompt blinks with a 1000 period and appears only after the list is complete.
            if (blinkPhase(1000) && listComplete && rowTimer < 0) {
                GLLib.setClip(0, 0, GLLib.screenWidth, GLLib.screenHeight);
                fonts[1].setPalette(0);
                fonts[1].drawString(GLLib.graphics, getString(2127), GLLib.screenWidth >> 1, (GLLib.screenHeight - 70) + 14, 3);
                ignore = true;
            }
            if (ignore) {
                int phase = gameMode;
                int x1 = getAnchorX(17, 9);
                int y1 = getAnchorY(17, 9);
                int x2 = getAnchorX(17, 10);
                int y2 = getAnchorY(17, 10);
                GLLib.setClip(0, 124, 800, 598);
                // Each shown row moves the next one down by 22 pixels, so hidden rows leave no
                // gap.
                if (!rowHidden[0] && scrollMode >= 0) {
                    updateScroll(scoreAdd, 0);
                    drawBox(128, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                }
                if (!rowHidden[1] && scrollMode > 0) {
                    updateScroll(scoreRaw, 1);
                    drawBox(129, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                }
                if (!rowHidden[2] && scrollMode >= 2) {
                    updateScroll(slot2, 2);
                    drawBox(130, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                }
                if (!rowHidden[3] && scrollMode >= 3) {
                    updateScroll(damageScore, 3);
                    drawBox(131, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                }
                if (!rowHidden[4] && scrollMode >= 4) {
                    updateScroll(powerUpScore, 4);
                    drawBox(132, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                }
                if (!rowHidden[5] && scrollMode >= 5) {
                    updateScroll(slot5, 5);
                    drawBox(133, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                }
                if (!rowHidden[6] && scrollMode >= 6) {
                    updateScroll(slot6, 6);
                    drawBox(626, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                    // Once rows reach y 598, the anchors of rows 9 and 10 move toward 22 pixels
                    // higher, scrolling the list up. Both are computed from row 9's value so they
                    // stay aligned.
                    if (y1 >= 598) {
                        short s = layoutTable[17][9][3];
                        int angle = layoutTable[17][9][3] - 22;
                        layoutTable[17][9][3] = (short) approachValue(s, 4, angle);
                        layoutTable[17][10][3] = (short) approachValue(s, 4, angle);
                    }
                }
                if (!rowHidden[7] && scrollMode >= 7) {
                    updateScroll(neutralScore, 7);
                    drawBox(627, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                    if (y1 >= 598) {
                        short s2 = layoutTable[17][9][3];
                        int angle2 = layoutTable[17][9][3] - 22;
                        layoutTable[17][9][3] = (short) approachValue(s2, 4, angle2);
                        layoutTable[17][10][3] = (short) approachValue(s2, 4, angle2);
                    }
                }
                if (!rowHidden[8] && scrollMode >= 8) {
                    updateScroll(slot8, 8);
                    drawBox(628, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                    if (y1 >= 598) {
                        short s3 = layoutTable[17][9][3];
                        int angle3 = layoutTable[17][9][3] - 22;
                        layoutTable[17][9][3] = (short) approachValue(s3, 4, angle3);
                        layoutTable[17][10][3] = (short) approachValue(s3, 4, angle3);
                    }
                }
                if (!rowHidden[9] && scrollMode >= 9) {
                    updateScroll(slot9, 9);
                    drawBox(629, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                    if (y1 >= 598) {
                        short s4 = layoutTable[17][9][3];
                        int angle4 = layoutTable[17][9][3] - 22;
                        layoutTable[17][9][3] = (short) approachValue(s4, 4, angle4);
                        layoutTable[17][10][3] = (short) approachValue(s4, 4, angle4);
                    }
                }
                if (!rowHidden[10] && scrollMode >= 10) {
                    updateScroll(slot10, 10);
                    drawBox(630, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                    if (y1 >= 598) {
                        short s5 = layoutTable[17][9][3];
                        int angle5 = layoutTable[17][9][3] - 22;
                        layoutTable[17][9][3] = (short) approachValue(s5, 4, angle5);
                        layoutTable[17][10][3] = (short) approachValue(s5, 4, angle5);
                    }
                }
                if (!rowHidden[11] && scrollMode >= 11) {
                    updateScroll(penaltyScore, 11);
                    // A negative penalty uses label 134; zero is hidden, and a positive value uses
                    // label 135.
                    if (penaltyScore < 0) {
                        drawBox(134, x1, x2, y1, y2, false);
                    } else {
                        drawBox(135, x1, x2, y1, y2, false);
                    }
                    y1 += 22;
                    y2 += 22;
                    if (y1 >= 598) {
                        short s6 = layoutTable[17][9][3];
                        int angle6 = layoutTable[17][9][3] - 22;
                        layoutTable[17][9][3] = (short) approachValue(s6, 4, angle6);
                        layoutTable[17][10][3] = (short) approachValue(s6, 4, angle6);
                    }
                }
                if (!rowHidden[12] && scrollMode >= 12) {
                    updateScroll(idleScore, 12);
                    drawBox(631, x1, x2, y1, y2, false);
                    y1 += 22;
                    y2 += 22;
                    if (y1 >= 598) {
                        short s7 = layoutTable[17][9][3];
                        int angle7 = layoutTable[17][9][3] - 22;
                        layoutTable[17][9][3] = (short) approachValue(s7, 4, angle7);
                        layoutTable[17][10][3] = (short) approachValue(s7, 4, angle7);
                    }
                }
                // The total row is never hidden. It is drawn under a two-tone rule 364 pixels wide
                // and shifted down 2 pixels.
                if (!rowHidden[13] && scrollMode >= 13) {
                    GLLib.graphics.setColor(13369344);
                    GLLib.drawLine(x1, y1 - 11, x1 + 364, y1 - 11);
                    GLLib.graphics.setColor(3342336);
                    GLLib.drawLine(x1, (y1 - 11) + 1, x1 + 364, (y1 - 11) + 1);
                    updateScroll(scoreTotal3, 13);
                    drawBox(137, x1, x2, y1 + 2, y2 + 2, true);
                }
            }
            // hintShown makes the reveal sound for the first row play only once after entering.
            if (hintShown && !rowHidden[0] && scrollMode >= 0) {
                playSound(1, 23, false);
                hintShown = false;
            }
            clearScreen();
        }
    }

    private static String buildLabel(int index) {
        switch (index) {
            case 3:
                // Each case sets caption 0 to the value and returns the text it fills in. Any
                // index other than 3, 7, 9 or 10 gives "ERROR".
                setCaption(0, String.valueOf(stats[1]));
                return hardFlag ? getString(702) : getString(703);
            case 7:
                setCaption(0, String.valueOf(stats[11]));
                return getString(706);
            case 9:
                // The stored value is shifted left 12 bits before formatting, so 3 becomes 12288.
                formatTime(stats[14] << 12, true, true, true, false);
                setCaption(0, textBuffer.toString());
                return getString(705);
            case 10:
                formatTime(stats[15] << 12, true, true, true, false);
                setCaption(0, textBuffer.toString());
                return getString(704);
            default:
                return "ERROR";
        }
    }

    private static int offsetId(int index) {
        return index + 638;
    }

    public static void markUnlocked(int index) {
        // Nothing happens on difficulty 0 or when the bit is already set in either mask, so an
        // index is counted at most once and unlockCount stays equal to the bits granted.
        if (difficulty == 0 || isBitSet(doneMask, index) || isBitSet(bonusMask, index)) {
            return;
        }
        // The same bit is set in both masks.
        doneMask |= 1 << index;
        bonusMask |= 1 << index;
        unlockCount++;
        incrementFrame();
        // Once every other bit is set, bit 0 is granted as well.
        if (doneMask == 1048574) {
            doneMask |= 1;
            bonusMask |= 1;
            unlockCount++;
            incrementFrame();
        }
        // An unlock while scene 18 is showing switches to scene 28.
        if (currentScene == 18) {
            setScene(28, true);
        }
        // A failed save is ignored. The unlock stays in memory and is only persisted by a later
        // save.
        try {
            saveState(false);
        } catch (Exception e) {
        }
    }
}
