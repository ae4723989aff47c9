package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.io.IOException;

public final class GameEngine extends GLLib implements LayoutTables {
    private static StringBuffer textBuffer;
    private static int displayFlags;
    private static int prevTrackPos;
    private static int fadeTarget;
    private static int fadeAlpha;
    private static int screenActive;
    private static int hudSlot;
    private static String pendingMessage;
    private static short[] priceTable;
    private static int hudOffset;
    private static int gaugeWidth;
    private static int gaugeFillX;
    private static int gaugeFillY;
    private static boolean speedBelowMax;
    private static int bestRaceIndex;
    private static int textCursor;
    static int textLineA;
    private static int lastSegment;
    static int textLineC;
    private static int bonusCount3;
    private static boolean needsRedraw;
    static int trackLength;
    static int priceMode;
    static int frameDelta;
    private static int hudRank;
    private static int ammoB;
    private static int ammoC;
    static Kart player;
    static boolean inMenu;
    private static int bestTime;
    private static boolean blinkOn;
    private static int blinkInterval;
    private static GameEngine instance;
    private static int gameMode;
    private static int bannerTimer;
    private static int bannerState;
    private static int stateTimer;
    private static int fadeTimer;
    private static int trackGap;
    private static int stateTimer2;
    private static int[] levels;
    private static int timerValue2;
    private static int timerBonus;
    private static int eventMarker;
    private static int comboElapsed;
    private static boolean comboActive;
    private static int comboTimer;
    private static int reserveCount;
    private static int queueHead;
    private static int queueCount;
    private static boolean reached100;
    private static boolean reached150;
    private static boolean reached200;
    private static int languageIndex;
    private static boolean muted;
    private static int[] levelData;
    private static boolean allowUpper;
    private static boolean soundOn;
    private static int[] ignoreList;
    private static int[] priceIds;
    private static int screenSubState;
    private static int cash;
    private static boolean bonusFlag;
    private static int bonusCounter;
    private static boolean doubleSpeed;
    private static int itemCount3;
    static int shopItemType;
    static int shopItemTier;
    static int[][] itemPrices;
    private static byte[][] itemOwned;
    private static int[][] itemIcons;
    private static String currencyName;
    private static int[] cardsA;
    private static int[] cardsB;
    static StringBuffer codeInput;
    private static int currencyStyle;
    static int screenId;
    private static int rankPenalty;
    private static int levelIndex;
    private static int coins;
    private static byte[] dataF;
    static int selectedSlot;
    private static int paymentType;
    private static final int[] keysA;
    private static final int[] keysB;
    static boolean iapEnabled;
    private static boolean itemsLoaded;
    static boolean autoPlay;
    private static int lightPhase;
    private static final int barMax;
    private static final int barValueAlt;
    private static int barStyle;
    private static int barValue;
    static int dimFlag;
    private static int dimHeight;
    private static int hudCurrent;
    private static int blinkPeriod;
    static int difficulty;
    private static boolean needsRefresh;
    private static int chipsLeft;
    private static ChipPanel chipPanel;
    private static int fadeTotal;
    private static int prevDimFlag;
    private static int rangeLow;
    public static short[][][] screenLayouts;
    private static int[] eventIds;
    private static int[] scoreMax;
    private static int[] eventStates;
    private static int[] eventKinds;
    private static int[] eventValues;
    private static int[] scoreCount;

    static void buildShopPage() {
	short[][] layout = screenLayouts[31];
	int iconBase = 0;
	// Icons of all earlier types come first in the icon list. If types 0 and 1 have 4 and 6 icons,
	// type 2 starts at 10.
	for (int type = 0; type < shopItemType; type++) {
	    iconBase += itemIcons[type].length;
	}
	for (int slot = 0; slot <= 3; slot++) {
	    setKeyFlag(31, slot + 38, false);
	}
	setKeyFlag(31, 20, true);
	setKeyFlag(31, 22, true);
	drawLabelAt(31, 8, new StringBuffer("\\3").append(GLLib.formatNumber(cash, languageIndex)).toString());
	drawLabelAt(31, 9, new StringBuffer("\\3").append(GLLib.formatNumber(coins, languageIndex)).toString());
	setKeyFlag(31, 21, iapEnabled);
	setKeyFlag(31, 22, iapEnabled);
	setKeyFlag(31, 55, false);
	// The panel's y is set from the item type, 111 per type: type 2 gives 2*111 + 105 = 327.
	layout[49][3] = (short) (shopItemType * 111 + 50 + 55);
	for (int tab = 0; tab < itemPrices.length; tab++) {
	    setKeyFlag(31, tab + 3, tab < itemCount3);
	    setKeyFlag(31, tab + 14, tab < itemCount3);
	}
	layout[13][3] = layout[shopItemType + 3][3];
	for (int slot = 0; slot <= 3; slot++) {
	    // selectedSlot values 4 to 7 stand for grid cells 0 to 3.
	    if (selectedSlot == slot + 4) {
		layout[slot + 26][7] = 1;
		// move the selection frame onto the chosen cell of the 2x2 grid
		if (slot % 2 == 1) {
		    // Odd cells are the right column, shifted by the spacing between cells 30 and 31.
		    layout[47][2] = (short) (layout[46][2] + layout[31][2] - layout[30][2]);
		} else {
		    layout[47][2] = layout[46][2];
		}
		// Cells 2 and 3 are the bottom row, shifted by the spacing between cells 30 and 32.
		if (slot / 2 == 1) {
		    layout[47][3] = (short) (layout[46][3] + layout[32][3] - layout[30][3]);
		} else {
		    layout[47][3] = layout[46][3];
		}
	    } else {
		layout[slot + 26][7] = 0;
	    }
	    setKeyFlag(31, slot + 26, true);
	    setKeyFlag(31, slot + 42, true);
	    setKeyFlag(31, slot + 30, true);
	    setKeyFlag(31, slot + 34, true);
	    setKeyFlag(31, slot + 38, true);
	    // Cells past the end of this type's list are hidden again after being enabled above.
	    if (slot >= itemPrices[shopItemType].length) {
		setKeyFlag(31, slot + 26, false);
		setKeyFlag(31, slot + 42, false);
		setKeyFlag(31, slot + 30, false);
		setKeyFlag(31, slot + 34, false);
		setKeyFlag(31, slot + 38, false);
	    } else {
		int owned = itemOwned[shopItemType][slot] == 1 ? 1 : 0;
		if (shopItemType == 3) {
		    // Type 3 uses the same icon pair for every slot.
		    layout[slot + 42][7] = (short) (owned + iconBase);
		} else if (shopItemType == 2) {
		    setKeyFlag(31, slot + 38, false);
		    // Type 2 picks the icon pair from the pack's price id, not from the slot. An id
		    // outside these four leaves the icon unchanged.
		    if (itemPrices[shopItemType][slot] == 30) {
			layout[slot + 42][7] = (short) (owned + iconBase);
		    } else if (itemPrices[shopItemType][slot] == 70) {
			layout[slot + 42][7] = (short) (owned + (iconBase + 2));
		    } else if (itemPrices[shopItemType][slot] == 1500000) {
			layout[slot + 42][7] = (short) (owned + (iconBase + 4));
		    } else if (itemPrices[shopItemType][slot] == 4000000) {
			layout[slot + 42][7] = (short) (owned + (iconBase + 6));
		    }
		} else {
		    // Each slot uses two adjacent icons, unowned then owned. So slot 3 uses iconBase+6, or
		    // iconBase+7 once owned.
		    layout[slot + 42][7] = (short) (owned + ((slot << 1) + iconBase));
		}
		int frameKey = slot + 30;
		setKeyFlag(31, frameKey, true);
		drawLabelAt(31, slot, getItemText(shopItemType, slot, false));
		layout[frameKey][7] = 16;
		if (shopItemType == 2) {
		    layout[slot + 30][9] = 17;
		    layout[slot + 34][9] = 3;
		    layout[slot + 34][7] = 64;
		} else {
		    layout[slot + 30][9] = 3;
		    layout[slot + 34][9] = 33;
		    layout[slot + 34][7] = 19;
		}
		int price = getAnimationFrameCount(slot);
		textBuffer.delete(0, textBuffer.length());
		String priceText = GLLib.formatNumber(price, languageIndex);
		textBuffer.append(priceText);
		if (itemOwned[shopItemType][slot] == 1) {
		    drawLabelAt(31, slot + 4, "-");
		} else {
		    drawLabelAt(31, slot + 4, textBuffer.toString());
		}
		// With paymentType -1, the real-money price label replaces the in-game price drawn just
		// above.
		if (paymentType == -1) {
		    int labelKey = slot + 4;
		    String realPrice;
		    switch (itemPrices[shopItemType][slot]) {
		    case 30:
			realPrice = formatPrice(2, "Cash");
			break;
		    case 70:
			realPrice = formatPrice(3, "Cash");
			break;
		    case 1500000:
			realPrice = formatPrice(2, "Coin");
			break;
		    case 4000000:
			realPrice = formatPrice(3, "Coin");
			break;
		    default:
			realPrice = null;
			break;
		    }
		    drawLabelAt(31, labelKey, realPrice);
		    layout[slot + 38][7] = 26;
		} else if (paymentType == 0) {
		    layout[slot + 38][7] = 27;
		} else if (paymentType == 1) {
		    layout[slot + 38][7] = 29;
		}
	    }
	}
	if (!Features.isEnabled(11)) {
	    layout[24][7] = 30;
	} else {
	    layout[24][7] = 31;
	}
	if (!Features.isEnabled(13)) {
	    layout[50][7] = 2;
	} else {
	    layout[50][7] = 3;
	}
	layoutButtons(layout, 2, 2);
	// Cell 0 of type 2 on screen 52 shows a fixed text with key 24 in place of the item
	// description.
	if (selectedSlot == 0 && shopItemType == 2 && screenId == 52) {
	    drawLabelAt(31, 10, getString(355));
	    setKeyFlag(31, 24, true);
	} else {
	    drawLabelAt(31, 10, getItemText(shopItemType, shopItemTier, true));
	    layout[25][11] = 0;
	    setKeyFlag(31, 24, false);
	}
    }

    private static void loadPurchaseData() {
	
	// Runs only once; itemsLoaded stays set even if the billing setup fails.
	if (!itemsLoaded) {				
	    itemsLoaded = true;
			
	    // muted, soundOn and allowUpper are saved here and restored after the billing calls below.
	    boolean old_muted = muted;
	    boolean old_soundOn = soundOn;
	    boolean old_allowUpper = allowUpper;
			
	    try {
		// A missing, unparsable or out-of-range setting falls back to style 0.
		currencyStyle = Integer.parseInt(getSetting("IAP-Test").trim());
		if (currencyStyle < 0 || currencyStyle > 2) {
		    currencyStyle = 0;
		}
	    } catch (Exception ex) {
		currencyStyle = 0;
	    }
					
	    String enbl = getSetting("IAP-EnableIAP");
	    if ("1".equals(enbl)) {					
		try {
		    iapEnabled = SmsBilling.isAvailable();
		} catch (Exception ex) {
		    iapEnabled = false;
		}
				
		reloadStore();
				
		autoPlay = !iapEnabled;
				
		if (iapEnabled) {
		    int foundIndex = 0;
		    // levelData holds 57 records of 14 ints; field 2 is the item id and field 11 receives
		    // the price id. Both lists are flat (id, value) pairs.
		    for (int i = 0; i < 57; ++i) {

			boolean found = false;
			for (int k = 0; k < ignoreList.length; k += 2) {
			    if (levelData[i * 14 + 2] == ignoreList[k]) {
			        found = true;
			        foundIndex = k;
			        break;
			    }
			}

			if (!found) {
			    for (int k = 0; k < priceIds.length; k += 2) {
				if (levelData[i * 14 + 2] == priceIds[k]) {
				    levelData[i * 14 + 11] = priceIds[k + 1];
				    break;
				}
			    }
			} else {
			    // Items on ignoreList get their paired value and are marked done and flagged
			    // unless already done.
			    levelData[i * 14 + 11] = ignoreList[foundIndex + 1];
			    int itemId = levelData[i * 14 + 2];
			    if (!isDone(itemId)) {
				markDone(itemId);
				setFlagValue(itemId, true);
			    }
			}
		    }
		}
				
		muted = old_muted;
		soundOn = old_soundOn;
		allowUpper = old_allowUpper;  
	    }
	}
    }
    
    private static int applyPurchase() throws IOException {

	int purchasedIndex = itemPrices[shopItemType][shopItemTier];
	boolean success = false;

	// The four real-money packs only set currencyName and return 2 or 3. They charge, save and
	// play nothing; every other id returns -1.
	switch (purchasedIndex)
	{
	case 30:
	    currencyName = "Cash";
	    return 2; 
	case 70:
	    currencyName = "Cash";
	    return 3;
	case 1500000:
	    currencyName = "Coin";
	    return 2;
	case 4000000:
	    currencyName = "Coin";
	    return 3;
	case 755:
	    markAllDone(cardsA);
	    success = true;
	    break;
	case 756:
	    markAllDone(cardsB);
	    success = true;
	    break;
	case 757:
	    clearIntArray(keysA);
	    success = true;
	    break;
	case 758:
	    clearIntArray(keysB);
	    success = true;
	    break;
	case 759:
	    fillBytes(dataF, 0);
	    success = true;
	    break;
	case 760:
	    bonusFlag = true;
	    success = true;
	    break;
	case 761:
	    ++bonusCounter;
	    break;
	case 762:
	    bonusCounter += 5;
	    break;
	case 763:
	    levels[levelIndex] = 70;
	    openMainMenu();
	    break;
	case 764:
	    doubleSpeed = true;
	    success = true;
	    break;
	default:
	    if (purchasedIndex == 784) {
		int maxRush = 99999999;
		int rushBonus = 50000;
		int price = getAnimationFrameCount(shopItemTier);
		// Each price unit adds 50000 cash, capped at 99999999; a price of 3 adds 150000.
		cash = Math.min(cash + rushBonus * price, maxRush);
	    }
	    break;
	}

	// The cost is charged for every non-pack id, including ones that do not set success.
	final int cost = getAnimationFrameCount(shopItemTier);

	if (paymentType == 1) {
	    reduceTimer(cost);
	} else {
	    if (paymentType == 0) {
		cash -= cost;
	    }
	}
	
	if (success) {
	    itemOwned[shopItemType][shopItemTier] = (byte) 1;
	    // Buying pack 756 also marks every 755 entry as owned.
	    if (purchasedIndex == 756) {
		for (int i = 0; i < itemCount3; ++i) {
		    for (int j = 0; j < itemPrices[i].length; ++j) {
			if (itemPrices[i][j] == 755) {
			    itemOwned[i][j] = (byte) 1;
			}
		    }
		}
	    }
	}

	saveState(false);
	playSound(1, 25, false);
	return -1;
    }

    private static boolean blinkPhase(int period) {
	final int half = period / 2;
	final long time = System.currentTimeMillis();
	// True in the later half of each period; with 1000 that is when time % 1000 is 501 to 999.
	// period must not be 0.
	return time % period > half;
    }

    private static void updateNameEntry() {

	short[][] nw = screenLayouts[33];
	String sc;
	
	// The code has exactly 5 slots. Filled slots show their character and empty ones show "-".
	for (int i = 0; i < 5; ++i) {
	    if (i < codeInput.length()) {
		sc = codeInput.charAt(i) + "";
		nw[i + 14][7] = 0;
	    } else {
		sc = "-";
		nw[i + 14][7] = 2;
	    }
	    
	    drawLabelAt(33, i, sc);

	    // highlight the slot where the next character goes
	    if (i == codeInput.length()) {
		nw[i + 9][8] = 248;
		nw[i + 9][9] = 248;
		nw[i + 9][10] = 0;
		nw[i + 4][8] = 201;
		nw[i + 4][9] = 201;
		nw[i + 4][10] = 201;
	    } else {
		nw[i + 9][8] = 86;
		nw[i + 9][9] = 16;
		nw[i + 9][10] = 1;
		nw[i + 4][8] = 90;
		nw[i + 4][9] = 89;
		nw[i + 4][10] = 89;
	    }
	}

	// The confirm key is enabled only when all 5 characters are entered.
	if (codeInput.length() == 5) {
	    setKeyFlag(33, 40, true);
	} else {
	    setKeyFlag(33, 40, false);
	}

	needsRedraw = true;
    }

    private static boolean isStateActive(int index) {
	return 2 == screenActive;
    }

    private static void setState(int n) {

	switch (n) {
	case 0:
	case 1:
	    // States 0 and 1 start a fade from full alpha with 800 ms to run; state 2 ends it.
	    fadeAlpha = 100;
	    fadeTarget = 800;
	    break;
	case 2:
	    fadeAlpha = 0;
	    fadeTarget = 0;
	    break;
	}

	screenActive = n;
    }

    private static void updateScreen(int delta) {

	if (player.trackPos != prevTrackPos) {
	    prevTrackPos = player.trackPos;
	}

	// A change of dimFlag restarts the dim timer from fadeTotal, which must not be 0.
	if (prevDimFlag != dimFlag) {
	    fadeTimer = fadeTotal;
	}
	
	if (fadeTimer >= 0) {
	    fadeTimer -= frameDelta;
	}

	switch (dimFlag) {
	case 0:
	    dimHeight = 0;
	    break;
	case 1:
	    // Grows 0 to 40 over fadeTotal. With fadeTotal 400 and fadeTimer 100, 40*300/400 = 30.
	    dimHeight = 40 * (fadeTotal - fadeTimer) / fadeTotal;
	    if (fadeTimer < 0) {
		dimFlag = 2;
	    }
	    break;
	case 2:
	    dimHeight = 40;
	    break;
	case 3:
	    dimHeight = 40 * fadeTimer / fadeTotal;
	    if (fadeTimer < 0) {
		dimFlag = 0;
	    }
	    break;
	}

	prevDimFlag = dimFlag;
	
	switch (screenActive) {
	case 1:
	    fadeTarget -= delta;
	    // Alpha follows the remaining time: 400 of 800 gives 50.
	    fadeAlpha = fadeTarget * 100 / 800;
	    if (fadeTarget <= 0) {
		fadeTarget = 0;
		setState(2);
	    }
	    break;

	case 2:
	    if ((displayFlags & 16) != 0) {
		hudRank = 0;
		hudCurrent = 0;
		int curIdx = player.speedStep;
		// The step is raised to at least 1 so that speedSteps[curIdx - 1] stays in range.
		if (curIdx <= 0) {
		    curIdx = 1;
		}
		int curSpeed = player.speedSteps[curIdx - 1];
		int maxSpeed = player.speedSteps[curIdx];
		player.segmentSpeed(curIdx, true);
		player.segmentSpeed(curIdx, false);
		if (curIdx > 1) {
		    int lastSpeed = player.speedSteps[curIdx - 2];
		    // The lower bound moves halfway back toward the step below. Steps 100, 200, 300 at
		    // curIdx 2 give 150 to 300, so speed 225 shows rank 50 and gauge 7.
		    curSpeed -= (curSpeed - lastSpeed) / 2;
		}
		int rankLimit = 0 - rankPenalty;
		int displayRank;
		int displayCurrent;
		if (screenId != 34) {
		    // maxSpeed must differ from curSpeed or this divides by zero.
		    displayCurrent = (player.speed - curSpeed) * 14 / (maxSpeed - curSpeed);
		    displayRank = (player.speed - curSpeed) * 100 / (maxSpeed - curSpeed);
		} else {
		    displayCurrent = 0;
		    displayRank = 0;
		}
		if (displayRank > rankLimit) {
		    displayRank = rankLimit;
		} else if (displayRank < 0) {
		    displayRank = 0;
		}
		// The gauge index stays within 0 to 13.
		displayCurrent = clampValue(displayCurrent, 0, 13);
		ammoB += hudRank;
		ammoC += hudRank;
		hudRank = displayRank;
		hudCurrent = displayCurrent;
	    }

	    if ((displayFlags & 4) != 0) {
		if (bestTime > 0) {
		    bestTime -= delta;
		    if (blinkInterval > 0) {
			blinkInterval -= delta;
		    } else {
			blinkOn = !blinkOn;
			blinkInterval = blinkPeriod;
		    }
		}
	    }

	    if ((displayFlags & 65536) != 0) {
		if (chipPanel.getSource() != null) {
		    chipPanel.advance(frameDelta / 3);
		}
		if (chipsLeft > 0 && needsRefresh) {
		    chipsLeft -= frameDelta;
		}
	    }

	    if ((displayFlags & 262144) != 0) {
		int dist = GLLib.frameTime;
		bannerTimer = 0;
		// Keeps the farthest offset within 30 positions ahead that has a link, or 0 if none.
		for (int i = 0; i < 30; ++i) {
		    if (findLink(player.trackPos + i) != -1) {
			bannerTimer = i;
		    }
		}
		// States 0, 1 and 3 run on stateTimer. State 2 waits until no link is ahead, and state 4
		// waits until one appears again.
		switch (bannerState) {
		case 0: {
		    stateTimer -= dist;
		    if (stateTimer <= 0) {
		        setState2(1);
		    }
		    break;
		}
		case 1: {
		    stateTimer -= dist;
		    if (stateTimer <= 0) {
			setState2(2);
		    }
		    break;
		}
		case 2: {
		    if (bannerTimer <= 0) {
			setState2(3);
		    }
		    break;
		}
		case 3: {
		    stateTimer -= dist;
		    if (stateTimer <= 0) {
			setState2(4);
		    }
		    break;
		}
		case 4: {
		    if (bannerTimer > 0) {
			setState2(0);
		    }
		    break;
		}
		}
	    }

	    if ((displayFlags & 32768) != 0) {
		if (player.knockedOut) {
		    hudSlot = 0;
		} else {
		    if (checkRandomHit() && screenId == 35 && Kart.boostMeter < Kart.boostCapBase / 3 && lightPhase <= 0) {
			lightPhase = 1000;
		    }
		    if (lightPhase > 0) {
			lightPhase -= GLLib.frameTime;
		    } else {
			lightPhase = 0;
		    }
		    if (Kart.boostMeter >= Kart.boostCapBase / 3) {
			lightPhase = 0;
		    }
		    // Fixed point with 12 fraction bits: boostMeter/boostMax of gaugeWidth, capped at full
		    // width.
		    hudSlot = GLLib.fixedDiv(GLLib.fixedMul(Kart.boostMeter, gaugeWidth << 12), Kart.boostMax);
		    if (hudSlot > gaugeWidth << 12) {
			hudSlot = gaugeWidth << 12;
		    }
		    if (Kart.boostTimer > 0) {
			hudOffset = GLLib.fixedDiv(GLLib.fixedMul(Kart.boostPending, gaugeWidth << 12), Kart.boostMax);
		    } else {
			hudOffset = hudSlot;
		    }
		}
	    }
		
	    if ((displayFlags & 0x80000) != 0 && !inMenu) {
		if (player.speed < player.maxSpeed) {
		    speedBelowMax = false;
		}
		if (textCursor > 0) {
		    textCursor -= frameDelta;
		}
		if (player.airTimer <= 0) {
		    textLineC = 0;
		}
		if (bestRaceIndex == -1 || player.raceIndex > bestRaceIndex) {
		    bestRaceIndex = player.raceIndex;
		}

		if (player.airTimer > 0 && !player.knockedOut) {
		    if (player.trackPos != lastSegment) {
			lastSegment = player.trackPos;
			// Units of 1024/5; textLineC 2048 gives 10.
			final int n4 = textLineC * 5 / 1024;
			// Each new unit adds 240 energy, plus 2000 for the first unit of a jump.
			if (reserveCount < n4) {
			    addEnergy((n4 - reserveCount) * 240);
			}
			if (n4 > 0) {
			    if (reserveCount == 0) {
				addEnergy(2000);
			    }
			    enqueueEvent(2092, n4);
			}
			reserveCount = n4;
		    }
		} else if (player.jumpDir == 0 && textLineA <= 0) {
		    // nothing pending to report
		} else {
		    if (textLineA * 5 / 1024 > 0) {
			enqueueEvent(2093, textLineA * 5 / 1024);
		    }
		}

		if (textLineA != 0) {
		    final int n5 = textLineA * 5 / 1024;
		    // Because this is an else-if chain, at most one milestone is set per frame.
		    if (n5 >= 200 && !reached200) {
			reached200 = true;
		    } else if (n5 >= 150 && !reached150) {
			reached150 = true;
		    } else if (n5 >= 100 && !reached100) {
			reached100 = true;
		    }
		}

		if (player.jumpDir == 0) {
		    if (textLineA != 0) {
			textLineA = 0;
		    }
		    // Milestones reset only once the jump ends.
		    reached200 = false;
		    reached150 = false;
		    reached100 = false;
		}

		if (bonusCount3 > 0) {
		    bonusCount3 -= frameDelta;
		}
	    }
	    if (difficulty == 11 && rangeLow >= 0) {
		trackGap = Kart.computeTrackDistance(player.trackPos) - Kart.computeTrackDistance(rangeLow);
		// The gap wraps around the track length. Gaps of up to 30 select 2, longer ones 4.
		if (trackGap < 0) {
		    trackGap += trackLength;
		}
		if (trackGap <= 30) {
		    stateTimer2 = 2;
		} else {
		    stateTimer2 = 4;
		}
	    }
	    break;
	}

	// move the next queued event into a free display slot
	if (queueCount > 0)
	{
	    int freeSlot;
	    // A free slot is searched before dequeueing, so events stay queued while all 4 slots are
	    // busy.
	    for (freeSlot = 0; freeSlot < 4; ++freeSlot)
	    {
		if (eventStates[freeSlot] == 0)
		{
		    break;
		}
	    }

	    if (freeSlot == 4)
	    {
		freeSlot = -1;
	    }

	    if (freeSlot != -1)
	    {
		int event = -1;
		if (queueCount > 0)
		{
		    event = queueCount <= 0 ? -1 : eventIds[queueHead];
		    // eventIds is a ring of 8. Each entry has the kind in its high 16 bits and the value
		    // in its low 16 bits.
		    queueHead = (queueHead + 1) % 8;
		    --queueCount;
		}

		// A value of 0 turns the entry into a message-bar text, shown only when the bar is idle.
		if ((event & 65535) == 0)
		{
		    String msg = getString(event >> 16 & 65535);
		    if (barStyle == 0)
		    {
			pendingMessage = msg;
			barValue = 1;
		    }
		}
		else
		{
		    int slot;
		    for (slot = 0; slot < 4; ++slot)
		    {
			// An event of a kind already shown in state 1 or 2 updates that slot. In state 2 its
			// timer restarts.
			if (eventStates[slot] > 0 && eventStates[slot] < 3 && eventKinds[slot] == (event >> 16 & 65535))
			{
			    eventValues[slot] = (event & 65535);
			    if (eventStates[slot] == 2)
			    {
				scoreCount[slot] = 0;
			    }

			    break;
			}
		    }

		    if (slot == 4)
		    {
			eventStates[freeSlot] = 1;
			eventKinds[freeSlot] = event >> 16 & 65535;
			eventValues[freeSlot] = (event & 65535);
			scoreCount[freeSlot] = 0;
		    }
		}
	    }
	}

	for (int i = 0; i < 4; ++i) {
	    if (eventStates[i] != 0) {
		scoreCount[i] += frameDelta;
		// Slots go through states 1, 2 and 3, each lasting scoreMax[state], then free up.
		if (scoreCount[i] >= scoreMax[eventStates[i]]) {
		    eventStates[i]++;
		    scoreCount[i] = 0;
		    if (eventStates[i] > 3) {
			eventStates[i] = 0;
			if (eventKinds[i] == 2140) {
			    eventMarker = 0;
			}
		    }
		}
	    }
	}

	comboElapsed += frameDelta;

	// The combo ends after 12288 ms, or 24576 ms with bonusFlag. Mode 3 at difficulty 0 never
	// times out.
	if ((gameMode != 3 || difficulty != 0) && (!bonusFlag && comboElapsed > 12288 || bonusFlag && comboElapsed > 24576)) {
	    comboActive = false;
	    comboTimer = 0;
	    comboTimer = 0;
	    timerBonus = 0;
	    timerValue2 = 0;
	}

	// From here on, the passed delta is ignored in favor of frameDelta.
	delta = frameDelta;

	if (barValue > 0) {
	    barValue -= delta;
	    if (barValue <= 0) {
		// The bar steps through styles 1 to 6 and stops after wrapping to 0. Styles 1 to 4 last
		// about 4 frames, and style 5 uses barValueAlt.
		++barStyle;
		if (barStyle > 6) {
		    barStyle = 0;
		} else {
		    barValue = barMax;
		    if (barStyle == 5) {
			barValue = barValueAlt;
		    }
		    if (barStyle == 3 || barStyle == 2 || barStyle == 1 || barStyle == 4) {
			barValue = delta * 4 + 1;
		    }
		}
	    }
	}
    }

    static boolean checkBillingState() {
	if (iapEnabled) {
	    // Statuses 2 and 8 switch to scene 54 unless it is already showing.
	    switch (SmsBilling.getStatus()) {
	    case 2:
	    case 8:
		if (screenId != 54) {
		    setScene(54, true);
		}
		return true;
	    default:
		break;
	    }
	}
	return false;
    }

    private static int getPrice(int index) {
	return priceTable[index * 5 + 1] + priceMode * 0;
    }

    private static void reloadStore() {
	if (iapEnabled) {
	    SmsBilling.setLanguage(GLLib.getLanguageCode(languageIndex));
	}
    }

    private static void resetStore() {
	boolean old_muted = muted;
	boolean old_soundOn = soundOn;
	boolean old_allowUpper = allowUpper;

	if (iapEnabled) {
	    SmsBilling.reset();
	}

	reloadStore();

	muted = old_muted;
	soundOn = old_soundOn;
	allowUpper = old_allowUpper;
    }

    private static void scalePrices(int index) {
	for (int i = 0; i < priceTable.length; i += 5) {
	    // The index is a percentage: 150 turns 200 into 300. The result is truncated to short.
	    int scaled = priceTable[i + 3] * index / 100;
	    priceTable[i + 3] = (short) scaled;
	}
    }

    private static String intToString(int num) {
	StringBuffer sb = new StringBuffer();
	int rest = num;

	// Digits are prepended from the lowest one up. The do-while makes 0 come out as "0".
	do {
	    sb.insert(0, rest % 10);
	    rest /= 10;
	} while (rest > 0);

	if (num < 0) {
	    sb.insert(0, "-");
	}

	return sb.toString();
    }
}
