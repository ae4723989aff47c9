package com.solsatra.android.GAND.GloftFGT3.S800x480;
import java.io.IOException;

import com.common.platform.util.TimeScale;

public final class GameEngine extends GLLib implements GameCallback {
    private static StringBuffer textBuffer;
    private static boolean currencyBeforeValue;
    private static String charSource;
    private static Sprite[] uiSprites;
    static Sprite[] sprites;
    private static boolean overlayActive;
    private static GameEngine instance;
    private static int[] levels;
    private static int[] inputKeys;
    static int hoverIndex;
    private static int languageIndex;
    private static int[] levelData;
    private static int stageIndex2;
    private static int[] stageList;
    static int prevScreen;
    private static int spareCounter;
    private static int activeDelay;
    private static Player soundPlayer;
    private static int difficulty3;
    private static int[][] stageGrid;
    private static int cursorIndex;
    private static int cash;
    private static boolean purchaseBlocked;
    private static boolean purchasePrompt;
    private static boolean isFree;
    private static int itemCount3;
    static int pageIndex2;
    static int itemIndex;
    private static int lastTab;
    static int[][] itemPrices;
    private static byte[][] itemOwned;
    private static int[][] itemSlots2;
    private static int[][] altPriceTable;
    private static boolean isFirstVisit;
    private static boolean inputLocked;
    static int lastMode;
    private static int[][] pairTable;
    private static int[] codeTable;
    private static String currencyName;
    static StringBuffer codeInput;
    private static int nextScreen;
    private static int SB_error;
    private static boolean codeValid;
    private static int[][] stageInfo;
    private static String currentScript;
    private static int IDLE_LIMIT = TimeScale.scale(2000);
    private static String[] stageNames;
    private static int[] buttonArea;
    public static int focusIndex;
    private static int levelIndex2;
    private static int bonusLevel;
    private static int holdTimer;
    static boolean confirmed;
    private static int bonusCashId;
    private static int bonusCoinId;
    private static boolean bonusUnlocked;
    static int selectedPage;
    private static int pageIndex3;
    private static String[] hintLines;
    private static String[] priceLines;
    private static boolean hasTarget;
    static boolean itemFocused;
    static boolean iapEnabled;
    private static int[] remapTable;
    private static int retryDelayMs;
    private static int retryCountdown;
    private static boolean hardFlag;
    public static short[][][] layoutTable;

    /**
     * Without hardFlag the cost is scaled by 2.205 with truncation; 1000 becomes 2205. The product
     * overflows int once the stored cost exceeds 973915.
     */
    private static int getScaledCost() {
        int num = stageInfo[stageIndex2][6];
        return !hardFlag ? num * 2205 / 1000 : num;
    }

    private static String buildCharText() {
        // charSource must not be empty, because charAt(0) throws on an empty string.
        insertSeparators(getScaledCost(), charSource.charAt(0), currencyBeforeValue);
        return textBuffer.toString();
    }

    /**
     * Screen handler. Action 0 sets up on entry, action 2 handles input each frame, and action 3
     * draws.
     */
    private static void runShopState(int action) {
        if (action == 0) {
            // Setup is skipped when returning from screen 53 or 17, which keeps the current page.
            if (prevScreen != 53 && prevScreen != 17) {
                if (itemOwned[1][2] == 1) {
                    // the item stays owned only while no unlocked stage is below 70
                    int complete = 1;
                    for (int row = 0; row < (stageList.length >> 1); ++row) {
                        // levelData holds one record of 14 ints per stage, so this is the column
                        // count.
                        for (int i = 0; i < levelData.length / 14; ++i) {
                            int i2 = -1;
                            if (stageGrid[row][i] != -1) {
                                i2 = levelData[stageGrid[row][i] * 14 + 2];
                            }
                            if (stageGrid[row][i] != -1 && isFlagSetB(i2) && levels[i2] < 70) {
                                complete = 0;
                                break;
                            } else if (stageGrid[row][i] == -1) {
                                break;
                            }
                        }
                        if (complete == 0) {
                            break;
                        }
                    }
                    if (complete == 0) {
                        itemOwned[1][2] = 0;
                    }
                }
                itemCount3 = itemPrices.length;
                pageIndex2 = 0;
                itemIndex = 0;
                int size = -1;
                if (!iapEnabled) {
                    // Without IAP the count is the table length minus 2; with IAP it is the length
                    // minus 1. For 5 price rows that gives 3 or 4. size shifts the sprite values
                    // below by the same amount.
                    itemCount3 = --itemCount3 - 1;
                    size = -2;
                } else {
                    itemCount3--;
                }
                if (iapEnabled) {
                    int count = 4;
                    // A zero marks an offer with no price, so it is left out. The survivors are
                    // copied into itemPrices[2] in this order, which makes count the number of
                    // non-null offers. runPurchaseState matches these same four values.
                    int[] price = {1500000, 30 * 1, 4000000, 70};
                    String cash2 = getOfferPrice(2, "Cash");
                    String cash3 = getOfferPrice(3, "Cash");
                    String coin2 = getOfferPrice(2, "Coin");
                    String coin3 = getOfferPrice(3, "Coin");
                    if (coin2 == null) {
                        price[0] = 0;
                        count = 3;
                    }
                    if (cash2 == null) {
                        price[1] = 0;
                        count--;
                    }
                    if (coin3 == null) {
                        price[2] = 0;
                        count--;
                    }
                    if (cash3 == null) {
                        price[3] = 0;
                        count--;
                    }
                    itemPrices[2] = new int[count];
                    int tmp = 0;
                    for (int i = 0; i < price.length; i++) {
                        if (price[i] != 0) {
                            itemPrices[2][tmp++] = price[i];
                        }
                    }
                }
                setSpriteAlpha(31, 3, 24 + size);
                setSpriteAlpha(31, 4, 22 + size);
                setSpriteAlpha(31, 5, 21 + size);
                setSpriteAlpha(31, 6, 20 + size * 2);
                setSpriteAlpha(31, 14, 24 + 32 + size);
                setSpriteAlpha(31, 15, 22 + 32 + size);
                setSpriteAlpha(31, 16, 21 + 32 + size);
                setSpriteAlpha(31, 17, 55 + size * 2);
            }
            levelIndex2 = 0;
            bonusUnlocked = false;
            // Leaving the info dialog (mode 4) restarts the retry countdown and writes it into
            // layout 36.
            if (lastMode == 4) {
                retryCountdown = 120;
                retryDelayMs = 8000;
                layoutTable[36][2][3] = (short) retryCountdown;
            }
            // Key flags 7 and 8 are always set opposite to each other, following iapEnabled.
            if (iapEnabled) {
                setKeyFlag(31, 7, true);
                setKeyFlag(31, 8, false);
            } else {
                setKeyFlag(31, 7, false);
                setKeyFlag(31, 8, true);
            }
            lastMode = 0;
            itemIndex = 0;
            selectedPage = 0;
            buildShopPage();
            // Arriving from screen 18 always ends on page 2. It prompts a purchase when stage flag
            // C is set and the stage bonus exceeds bonusLevel; otherwise it only shows the blocked
            // notice.
            if (prevScreen == 18) {
                isFirstVisit = true;
                if (isFlagSetC(getCurrentStageId()) && getStageBonus() > bonusLevel) {
                    purchasePrompt = true;
                } else {
                    purchaseBlocked = true;
                }
            } else if (prevScreen == 51) {
                inputLocked = true;
                purchasePrompt = true;
                pageIndex2 = 2;
                buildShopPage();
            }
            // Only one of the two flags is handled per entry, and it is cleared before page 2
            // opens. handleBackPressed returning true ends setup early.
            if (!purchasePrompt && !purchaseBlocked) {
                return;
            }
            if (purchasePrompt) {
                purchasePrompt = false;
                pageIndex2 = 2;
                buildShopPage();
                if (handleBackPressed()) {
                    return;
                }
            } else if (purchaseBlocked) {
                purchaseBlocked = false;
                pageIndex2 = 2;
                buildShopPage();
                if (handleBackPressed()) {
                    return;
                }
            }
        }
        if (action == 2) {
            // Changing tab clears the item focus and plays the tab sound once.
            if (pageIndex2 != lastTab) {
                itemFocused = false;
                playSound(1, 17, false);
            }
            lastTab = pageIndex2;
            if (checkAnyTrigger() && selectedPage != 0) {
                // This call also sets pageIndex3 as a side effect, so it must run before
                // pageIndex3 is tested below.
                int id = getAnimationFrameCount(itemIndex);
                purchaseBlocked = false;
                purchasePrompt = false;
                isFree = itemOwned[pageIndex2][itemIndex] == 1;
                if (!isFree) {
                    if (pageIndex3 == 1) {
                        if (bonusLevel < id) {
                            if (!confirmed) {
                                purchasePrompt = true;
                            }
                        }
                    } else if (pageIndex3 == 0) {
                        // When cash is short, a shortfall above bonusLevel*50000 offers a purchase
                        // and a smaller one only blocks. With bonusLevel 2, cash 10000 and cost
                        // 100000, the shortfall of 90000 is within 100000, so the purchase is
                        // blocked.
                        if (cash < id) {
                            if (id - cash > bonusLevel * 50000) {
                                if (!confirmed) {
                                    purchasePrompt = true;
                                }
                            } else {
                                purchaseBlocked = true;
                            }
                        }
                    }
                }
                // An affordable, unowned item whose price entry is 763 goes to scene 17 instead of
                // 53, and it sets bonusUnlocked and difficulty3.
                if (itemPrices[pageIndex2][itemIndex] == 763 && !isFree && !purchasePrompt && !purchaseBlocked) {
                    if (!confirmed) {
                        setScene(17, true);
                    }
                    bonusUnlocked = true;
                    difficulty3 = 7;
                } else if (!confirmed) {
                    setScene(53, true);
                }
                if (isFree) {
                    playSound(1, 27, false);
                } else {
                    playSound(1, 18, false);
                }
            } else if (isKeyPressed(19)) {
                // Back returns to 17 after a first visit, to 49 while input is locked, and
                // otherwise to 15. The flag that was used is cleared.
                if (isFirstVisit) {
                    isFirstVisit = false;
                    setScene(17, true);
                } else if (inputLocked) {
                    inputLocked = false;
                    setScene(49, true);
                } else {
                    setScene(15, true);
                }
                playSound(1, 26, false);
            } else if (isKeyPressed(16) && selectedPage == 0 && pageIndex2 == 2 && iapEnabled) {
                // first cash offer among slots 2 and 3, or -1
                int i = 2;
                while (true) {
                    if (i > 3) {
                        i = -1;
                        break;
                    }
                    if (getOfferPrice(i, "Cash") != null) {
                        break;
                    }
                    i++;
                }
                String iapTest;
                // A non-zero SB_error replaces the offer text with a test tag. Blank offer text
                // counts as absent.
                if (SB_error != 0) {
                    iapTest = new StringBuffer("<\\").append(1).append("IAP-Test: ").append(SB_error).append("\\").append(0).append(">").toString();
                } else {
                    iapTest = SmsBilling.getOfferInfo(i, "Cash");
                    if (iapTest != null && iapTest.trim().length() == 0) {
                        iapTest = null;
                    }
                }
                // The http_2d billing type selects the string block at 745 instead of 740.
                int i3 = "http_2d".equals(SmsBilling.getBillingType(i, "Cash")) ? 745 : 740;
                // Five consecutive strings are used when there is offer text and four when there
                // is none. They are joined by blank lines, and the trailing separator is cut; at
                // least one string always precedes it.
                int i4 = 5;
                if (iapTest == null) {
                    i4 = 4;
                }
                StringBuffer localStringBuffer = new StringBuffer();
                for (int j = 0; j < i4; j++) {
                    localStringBuffer.append(getString(i3 + j));
                    localStringBuffer.append("\n\n");
                }
                localStringBuffer.setLength(localStringBuffer.length() - 2);
                String localObject = localStringBuffer.toString();
                String str1 = replaceAny(localObject, hintLines, getOfferPrice(i, "Cash"));
                String str2 = iapTest != null ? replaceAny(str1, priceLines, iapTest) : str1;
                // Mode 4 makes the dialog screen use layout 36 with a scrolling text area.
                lastMode = 4;
                selectOption(str2, 41, -1);
                updateScroll();
                holdTimer = getSpriteValue(8, 2);
                switchScreen(53);
                playSound(1, 18, false);
            }
            // Each frame, layout 31 elements 38 to 41 whose index 7 holds 29 get index 2 set to
            // these values.
            short[][] arrayOfShort = layoutTable[31];
            if (arrayOfShort[38][7] == 29) {
                arrayOfShort[38][2] = 303;
            }
            if (arrayOfShort[39][7] == 29) {
                arrayOfShort[39][2] = 608;
            }
            if (arrayOfShort[40][7] == 29) {
                arrayOfShort[40][2] = 310;
            }
            if (arrayOfShort[41][7] == 29) {
                arrayOfShort[41][2] = 611;
            }
        }
        if (action == 3) {
            drawLayerSprites(31);
        }
    }

    private static void runPurchaseState(int action) throws IOException {
        if (action == 0) {
            overlayActive = true;
            // Coming back from screen 6 keeps the dialog exactly as it was.
            if (prevScreen == 6) {
                return;
            }
            cursorIndex = -1;
            activeDelay = IDLE_LIMIT;
            soundPlayer.reset();
            soundPlayer.setSource(sprites[7]);
            soundPlayer.setAnimation(5, 1);
            hoverIndex = 0;
            if (selectedPage != 0) {
                holdTimer = 0;
                lastMode = 0;
                int id = itemPrices[pageIndex2][itemIndex];
                if (isFree) {
                    drawLocalizedText(793, 41, -1);
                } else if (purchasePrompt || purchaseBlocked) {
                    if (iapEnabled) {
                        lastMode = 2;
                        drawLocalizedText(786, 38, 39);
                    } else {
                        drawLocalizedText(350, 41, -1);
                        purchasePrompt = false;
                        purchaseBlocked = false;
                    }
                } else if (id == 30 * 1 || id == 70 || id == 1500000 || id == 4000000) {
                    if (languageIndex == 6 && prevScreen != 54) {
                        lastMode = 10;
                        selectOption(getString(723), 38, 39);
                    } else {
                        lastMode = 5;
                        drawLocalizedText(728, -1, -1);
                        try {
                            resetStore();
                            // Exceptions are swallowed and lastMode stays 5, so the update step
                            // keeps polling the billing state.
                            showMessage(applyPurchase(), currencyName);
                        } catch (Exception ignored) {}
                    }
                } else {
                    lastMode = 1;
                    drawLocalizedText(727, 38, 39);
                }
            }
        }
        if (action == 1) {
            holdTimer = 0;
            drawLabelAt(36, 0, (String) null);
        }
        if (action == 2) {
            // Index 9 of layout 36 element 2 is 17 in mode 4 and 3 otherwise.
            if (lastMode == 4) {
                layoutTable[36][2][9] = 17;
            } else {
                layoutTable[36][2][9] = 3;
            }
            // A button frame is 5, or 6 when it is both hovered and focused. Modes 4 and 9 have
            // one button in layout 36; the other modes have two in layout 32.
            if (lastMode == 4 || lastMode == 9) {
                layoutTable[36][4][7] = 5;
                if (hoverIndex == 0 && focusIndex == hoverIndex) {
                    layoutTable[36][4][7]++;
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    layoutTable[32][i + 4][7] = 5;
                    if (hoverIndex == i && focusIndex == hoverIndex) {
                        layoutTable[32][i + 4][7]++;
                    }
                }
            }
            if (lastMode == 4) {
                updateScroll();
            } else if (lastMode == 9) {
                drawLabelAt(36, 0, currentScript);
            }
            // While billing is pending, only its state is acted on. State 2 opens mode 6, state 3
            // reports the error, and state 7 grants the reward. Any other state returns before key
            // handling.
            if (iapEnabled && lastMode == 5) {
                switch (SmsBilling.getState()) {
                    case 2:
                        lastMode = 6;
                        drawLocalizedText(733, 46, 48);
                        return;
                    case 3:
                        lastMode = 8;
                        // Error -9 uses mode 9, which draws its text through layout 36.
                        if (SmsBilling.getErrorCode() == -9) {
                            lastMode = 9;
                        }
                        int i = 0;
                        // Codes -1 to -4 map to strings 794 to 797, and codes 0 to 8 map to 798 to
                        // 806. Any other code shows 729.
                        switch (SmsBilling.getErrorCode()) {
                            case -9:
                                i = 730;
                                break;
                            case -4:
                                i = 797;
                                break;
                            case -3:
                                i = 796;
                                break;
                            case -2:
                                i = 795;
                                break;
                            case -1:
                                i = 794;
                                break;
                            case 0:
                                i = 798;
                                break;
                            case 1:
                                i = 799;
                                break;
                            case 2:
                                i = 800;
                                break;
                            case 3:
                                i = 801;
                                break;
                            case 4:
                                i = 802;
                                break;
                            case 5:
                                i = 803;
                                break;
                            case 6:
                                i = 804;
                                break;
                            case 7:
                                i = 805;
                                break;
                            case 8:
                                i = 806;
                                break;
                            default:
                                i = 729;
                                break;
                        }
                        drawLocalizedText(i, 41, -1);
                        itemFocused = false;
                        resetStore();
                        return;
                    case 7:
                        lastMode = 7;
                        applyRewardPurchase();
                        if (bonusCashId != 0) {
                            buildLabel(bonusCashId, 1, " ");
                        } else if (bonusCoinId != 0) {
                            buildLabel(bonusCoinId, 0, " ");
                        }
                        setCaption(0, textBuffer.toString());
                        drawLocalizedText(792, 41, -1);
                        return;
                    default:
                        return;
                }
            }
            if (inputKeys.length <= 0) {
                return;
            }
            // With two buttons, back closes the dialog to scene 52 and clears both purchase flags.
            if (isKeyPressed(19) && inputKeys.length == 2) {
                purchaseBlocked = false;
                purchasePrompt = false;
                setScene(52, true);
                return;
            }
            // Input is only accepted on key 18 with a target, or on a checkRandomHit hit.
            if ((!hasTarget || !isKeyPressed(18)) && !checkRandomHit()) {
                return;
            }
            // With a single button, hover index 1 has no entry.
            if (inputKeys.length == 1 && hoverIndex == 1) {
                return;
            }
            // Only the low 28 bits of a button entry form its id.
            int id = inputKeys[hoverIndex] & 0xFFFFFFF;
            // 41 and 39 close the dialog. Cancel from scene 17 returns there, and otherwise scene
            // 17, 49 or 52 is chosen as on the shop's back key.
            if (id == 41 || id == 39) {
                if (id == 41) {
                    playSound(1, 18, false);
                } else {
                    playSound(1, 26, false);
                    purchaseBlocked = false;
                    purchasePrompt = false;
                    if (prevScreen == 17) {
                        setScene(17, true);
                        bonusUnlocked = false;
                        return;
                    }
                }
                if (isFirstVisit) {
                    isFirstVisit = false;
                    setScene(17, true);
                    return;
                } else if (inputLocked) {
                    inputLocked = false;
                    setScene(49, true);
                    return;
                }
                setScene(52, true);
                return;
            } else if (id < 0) {
                return;
            }
            if (id == 38) {
                playSound(1, 18, false);
            }
            switch (lastMode) {
                case 1:
                    applyPurchase();
                    // Page 3 shows its slot value times 50000 instead of the listed price.
                    if (pageIndex2 == 3) {
                        buildLabel(50000 * itemSlots2[pageIndex2][itemIndex << 1], 0, " ");
                        setCaption(0, textBuffer.toString());
                    } else {
                        setCaption(0, getLabelFlagged(itemPrices[pageIndex2][itemIndex], false));
                    }
                    selectOption(getString(792), 41, -1);
                    break;
                case 2:
                    setScene(52, true);
                    break;
                case 3:
                    if (iapEnabled) {
                        lastMode = 5;
                        drawLocalizedText(728, -1, -1);
                        try {
                            resetStore();
                            showMessage(applyPurchase(), currencyName);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case 4:
                    if (iapEnabled) {
                        if (id != 41 && id == 48) {
                            setScene(52, true);
                            playSound(1, 26, false);
                        }
                    }
                    break;
                case 6:
                    if (iapEnabled) {
                        if (id == 46) {
                            setScene(6, true);
                            playSound(1, 18, false);
                        } else if (id == 48) {
                            setScene(54, true);
                            playSound(1, 26, false);
                        }
                    }
                    break;
                case 10:
                    if (iapEnabled && id == 38) {
                        lastMode = 5;
                        drawLocalizedText(728, -1, -1);
                        try {
                            resetStore();
                            showMessage(applyPurchase(), currencyName);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // The screen the dialog came from is redrawn under a black fill at alpha 0x99, about 60%
        // opacity.
        if (action == 3) {
            overlayActive = false;
            if (isSingleMode()) {
                if (prevScreen == 17) {
                    drawMainLayer(24);
                } else {
                    drawMainLayer(31);
                }
                GLLib.setColor(0x99000000);
                GLLib.fillRect(GLLib.graphics, 0, 0, GLLib.screenWidth, GLLib.screenHeight);
            }
            if (lastMode == 4 || lastMode == 9) {
                drawMainLayer(36);
            } else {
                drawLayerSprites(32);
            }
            // Mode 5 draws the waiting animation and a message wrapped to 600 pixels.
            if (lastMode == 5) {
                drawEntity(35, 28, GLLib.frameTime, 400, 230, 0);
                String tmp = getString(807);
                short[] msgSize = uiSprites[1].wrapText(tmp, 600, 480);
                uiSprites[1].setPalette(0);
                uiSprites[1].drawPageText(GLLib.graphics, tmp, msgSize, 400, 260, 0, -1, 17);
            }
        }
    }

    /**
     * Reads a (cost, kind) pair at index*2 from the IAP table or the alternate table; index 3
     * reads entries 6 and 7. The kind is stored in pageIndex3 and the cost is returned.
     */
    private static int getAnimationFrameCount(int index) {
        int result;
        if (iapEnabled) {
            result = itemSlots2[pageIndex2][index << 1];
            pageIndex3 = itemSlots2[pageIndex2][(index << 1) + 1];
        } else {
            result = altPriceTable[pageIndex2][index << 1];
            pageIndex3 = altPriceTable[pageIndex2][(index << 1) + 1];
        }
        return result;
    }

    /**
     * Five-digit code entry, used only with IAP; without it the entry goes straight to scene 15.
     */
    private static void runNameEntry(int action) {
        if (action == 0) {
            if (!iapEnabled) {
                setScene(15, true);
                return;
            } else if (iapEnabled) {
                clearInput();
                // nextScreen is where back and a valid code lead. From 52, 53, 18 or 51 it is 52.
                // Returning from 55 keeps the previous value. Any other entry uses 15 and leaves
                // at once unless handleBackPressed returns true.
                if (prevScreen == 52 || prevScreen == 53 || prevScreen == 18 || prevScreen == 51) {
                    nextScreen = 52;
                } else if (prevScreen != 55) {
                    nextScreen = 15;
                    if (!handleBackPressed()) {
                        setScene(15, true);
                        return;
                    }
                }
                // The capacity matches the five-digit limit enforced below.
                codeInput = new StringBuffer(5);
                updateNameEntry();
                setActive(false);
            }
        }
        if (iapEnabled) {
            if (action == 1) {
                setActive(true);
            }
            if (action == 2) {
                short[][] arrayOfShort = layoutTable[33];
                // Each keypad element shows an odd frame while its button is held and the even one
                // below it when released. Digits 1 to 5 map to elements 25 to 29, 6 maps to 35,
                // and 7 to 9 and 0 map to 31 to 34.
                if (!ScreenController.isButtonPressed(1)) {
                    arrayOfShort[25][7] = 6;
                } else {
                    arrayOfShort[25][7] = 7;
                }
                if (!ScreenController.isButtonPressed(2)) {
                    arrayOfShort[26][7] = 8;
                } else {
                    arrayOfShort[26][7] = 9;
                }
                if (!ScreenController.isButtonPressed(3)) {
                    arrayOfShort[27][7] = 10;
                } else {
                    arrayOfShort[27][7] = 11;
                }
                if (!ScreenController.isButtonPressed(4)) {
                    arrayOfShort[28][7] = 12;
                } else {
                    arrayOfShort[28][7] = 13;
                }
                if (!ScreenController.isButtonPressed(5)) {
                    arrayOfShort[29][7] = 14;
                } else {
                    arrayOfShort[29][7] = 15;
                }
                if (!ScreenController.isButtonPressed(6)) {
                    arrayOfShort[35][7] = 16;
                } else {
                    arrayOfShort[35][7] = 17;
                }
                if (!ScreenController.isButtonPressed(7)) {
                    arrayOfShort[31][7] = 18;
                } else {
                    arrayOfShort[31][7] = 19;
                }
                if (!ScreenController.isButtonPressed(8)) {
                    arrayOfShort[32][7] = 20;
                } else {
                    arrayOfShort[32][7] = 21;
                }
                if (!ScreenController.isButtonPressed(9)) {
                    arrayOfShort[33][7] = 22;
                } else {
                    arrayOfShort[33][7] = 23;
                }
                if (!ScreenController.isButtonPressed(0)) {
                    arrayOfShort[34][7] = 24;
                } else {
                    arrayOfShort[34][7] = 25;
                }
                if (!ScreenController.isButtonPressed(11)) {
                    arrayOfShort[30][7] = 26;
                } else {
                    arrayOfShort[30][7] = 27;
                }
                if (!ScreenController.isButtonPressed(10)) {
                    arrayOfShort[36][7] = 28;
                } else {
                    arrayOfShort[36][7] = 29;
                }
                if (!ScreenController.isButtonPressed(13)) {
                    arrayOfShort[39][7] = 2;
                } else {
                    arrayOfShort[39][7] = 3;
                }
                if (!ScreenController.isButtonPressed(12)) {
                    arrayOfShort[40][7] = 28;
                } else {
                    arrayOfShort[40][7] = 29;
                }
                // Key 17 requests a code from SmsBilling, and any failure there is ignored.
                if (isKeyPressed(17)) {
                    try {
                        SmsBilling.requestCode();
                    } catch (Exception ex) {    }
                    playSound(1, 18, false);
                    return;
                } else if (isKeyPressed(19)) {
                    switchScreen(nextScreen);
                    playSound(1, 26, false);
                    return;
                } else if (isKeyPressed(18)) {
                    // Confirming needs exactly five digits.
                    if (codeInput.length() == 5) {
                        switchScreen(55);
                        playSound(1, 18, false);
                    }
                } else {
                    // key 16 erases a digit, keys 6..15 enter digits 0..9
                    int key = GLLib.getPressedKey();
                    int length = codeInput.length();
                    if (key == 16) {
                        if (length > 0) {
                            codeInput.deleteCharAt(--length);
                        }
                        updateNameEntry();
                    } else {
                        if (length < 5 && key >= 6 && key <= 15) {
                            // The digit is appended in decimal, so key 9 adds "3".
                            codeInput.append(key - 6);
                            updateNameEntry();
                        }
                        return;
                    }
                }
            }
            if (action == 3) {
                drawLayerSprites(33);
            }
        }
    }

    private static void runCodeEntry(int action) throws IOException {
        if (iapEnabled) {
            if (action == 0) {
                // codeInput holds only digits and is exactly five long here, so parseInt succeeds;
                // "01234" becomes 1234. The result is kept for the update step.
                codeValid = SmsBilling.validateCode(Integer.parseInt(codeInput.toString()));
                if (codeValid) {
                    setItems(-1, -1, buttonArea);
                    applyRewardPurchase();
                } else {
                    setItems(-1, -1, buttonArea);
                }
                short[][] arrayOfShort = layoutTable[30];
                // Key flags 2 to 6 are cleared first, so only the set for the outcome stays on: 3
                // to 5 when valid, 2 when not.
                for (int i = 2; i < 7; i++) {
                    setKeyFlag(30, i, false);
                }
                if (codeValid) {
                    setKeyFlag(30, 3, true);
                    setKeyFlag(30, 4, true);
                    setKeyFlag(30, 5, true);
                    if (bonusCashId != 0) {
                        buildLabel(bonusCashId, 1, " ");
                    } else if (bonusCoinId != 0) {
                        buildLabel(bonusCoinId, 0, " ");
                    }
                    setCaption(0, textBuffer.toString());
                    drawLabelAt(30, 0, getString(792));
                    arrayOfShort[1][8] = 791;
                } else {
                    setKeyFlag(30, 2, true);
                    arrayOfShort[1][8] = 789;
                }
                activeDelay = IDLE_LIMIT;
                soundPlayer.reset();
                soundPlayer.setSource(sprites[7]);
                soundPlayer.setAnimation(5, 1);
                overlayActive = true;
            }
            if (action == 2) {
                updateScreen();
                // Releasing the pointer returns the hover to the first button.
                if (GLLib.pointerReleased) {
                    hoverIndex = 0;
                }
                // Only the OK button (41) leaves: to nextScreen on a valid code, otherwise to
                // scene 54.
                if (checkRandomHit() && (inputKeys[hoverIndex] & 0xFFFFFFF) == 41) {
                    if (codeValid) {
                        setScene(nextScreen, true);
                    } else {
                        setScene(54, true);
                    }
                }
            }
            if (action == 3) {
                if (isSingleMode()) {
                    drawMainLayer(31);
                    GLLib.setColor(0x99000000);
                    GLLib.fillRect(GLLib.graphics, 0, 0, GLLib.screenWidth, GLLib.screenHeight);
                }
                if (isMultiMode()) {
                    drawOverlay();
                    drawMainLayer(30);
                    if (blinkPhase(1000)) {
                        GLLib.setClip(0, 0, GLLib.screenWidth, GLLib.screenHeight);
                        uiSprites[1].setPalette(0);
                        uiSprites[1].drawString(GLLib.graphics, getString(88), GLLib.screenWidth >> 1, GLLib.screenHeight - 70, 3);
                    }
                }
            }
        }
    }

    private static int getStageIndex() {
        return stageInfo[stageIndex2][2];
    }

    private static int getStageBonusA() {
        // Stage records are 14 ints; field 4 is read here, 3 in getStageScore, 9 in
        // getStageReward, 11 in getStageBonus and 13 in getStageTitle.
        return levelData[stageIndex2 * 14 + 4];
    }

    private static int getStageScore() {
        return levelData[stageIndex2 * 14 + 3];
    }

    /**
     * pairTable stores a key row at each even index and its values in the following row. The
     * result is 0 when the key is absent, and the table needs an even row count.
     */
    private static int lookupSecondary(int i) {
        int j = 0;
        for (int k = 0; k < pairTable.length; k += 2) {
            if (pairTable[k][0] == i) {
                j = pairTable[(k + 1)][0];
                break;
            }
        }
        return j;
    }

    /**
     * Same layout as lookupSecondary, but reads the second value of the following row; 0 when
     * absent.
     */
    private static int lookupValue(int i) {
        int j = 0;
        for (int k = 0; k < pairTable.length; k += 2) {
            if (pairTable[k][0] == i) {
                j = pairTable[(k + 1)][1];
                break;
            }
        }
        return j;
    }

    private static int getStageReward() {
        return levelData[stageIndex2 * 14 + 9];
    }

    private static int getStageBonus() {
        return levelData[stageIndex2 * 14 + 11];
    }

    private static String getStageName() {
        int i = stageInfo[stageIndex2][0];
        // An out-of-range name index yields an empty string.
        return i < stageNames.length && i >= 0 ? stageNames[i] : "";
    }

    /**
     * Flat key/value pairs; an absent key maps to itself. The array length must be even.
     */
    private static int remapCode(int i) {
		for (int k = 0; k < remapTable.length; k += 2) {
			if (remapTable[k] == i) {
				return remapTable[(k+1)];
			}
		}
		return i;
	}

	/**
	 * Flat key/value pairs; an absent key gives -1.
	 */
	private static int lookupCodeValue(int i) {
		for (int k = 0; k < codeTable.length; k += 2) {
			if (codeTable[k] == i) {
				return codeTable[(k+1)];
			}
		}
		return -1;
	}

    private static String getStageTitle() {
        return getString(levelData[stageIndex2 * 14 + 13]);
    }
}
