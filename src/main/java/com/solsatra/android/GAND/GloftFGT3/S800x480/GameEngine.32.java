package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class GameEngine extends GLLib implements GameCallback
{
	private static String titleText;
	private static String amLabel;
	public static int pageCount;
	private static String hintText;
	private static String infoText;
	private static String scoreText;
	private static String nameText;
	private static String charSource;
	static int elapsedTicks;
	static int frameCounter2;
	private static String langSuffix;
	private static Frame[] uiSprites;
	// Sprite list
	static Frame[] sprites;
	private static boolean[] spritesToLoad;
	private static boolean[] soundsToLoad;
	static Entity player;
	private static int scoreBase;
	private static GameEngine instance;
	private static boolean textPending;
	private static String pendingText2;
	private static int messageWidth;
	private static int messageSpeed;
	private static int messageOffset;
	private static int messageLimit;
	private static int bonusCount4;
	private static int[] levels;
	private static int comboCount2;
	private static InputStream dataStream;
	private static byte[] byteBuffer;
	private static int bufferPos;
	private static int bufferLimit;
	private static int loadPhase;
	private static int loadIndex;
	private static int dragStartX;
	private static int dragEndX;
	private static boolean countingPass;
	private static byte[][] statTable;
	private static int[] rowFlags;
	private static int[] flagTable;
	private static int[] recordTable;
	private static int languageIndex;
	private static boolean muted;
	private static int[] levelData;
	private static int[] slotStates;
	private static int[] flags2;
	private static int currentScene;
	private static boolean sceneChanged;
	private static boolean allowUpper;
	private static boolean soundOn;
	private static byte[] progressBytes;
	private static byte[] recordBytes;
	private static byte[] statusBytes;
	private static byte[] soundFlags;
	private static byte[] bonusFlags;
	private static boolean bossDefeated;
	private static boolean bgmStarted;
	private static int lives;
	private static int bonusTotal;
	private static byte[] keyBytes;
	private static byte[] ivBytes;
	private static SoundPlayer soundPlayer;
	private static String helpBody;
	private static int soundRetries;
	static int kills;
	static int elapsedMs2;
	private static boolean loadDone;
	private static int doneMask;
	private static int cash;
	private static int difficulty4;
	private static boolean bonusFlag;
	private static int bonusCounter;
	private static boolean doubleSpeed;
	private static byte[][] itemOwned;
	private static int[] levelLayout;
	private static int[] frameIds;
	private static int[][][] frameData2;
	private static short[][][] frameShorts;
	private static boolean firstRun = true;
	private static boolean hasSave = false;
	private static boolean menuFlag = false;
	private static byte difficulty = 0;
	private static int savePos = 0;
	static int screenId;
	private static int[][] sceneTable;
	private static int bonusLevel;
	private static int[] cellTable;
	private static byte[] dataE;
	private static int[] rankValues;
	private static byte[] dataF;
	private static byte[] completedMask;
	private static boolean hasPendingTouch;
	private static boolean hardFlag;
	public static int[] counterValues;
	private static short cursorDelay;
	private static int sourceType;
	private static boolean loadFailed;
	private static boolean loadFinished;
	private static boolean soundLoaded;

	private static final String RMS_NAME = "FerrariGT3";


	private static int combineCoords(int d0, int d1, int i, int i0, int d3) {
		switch (d3) {
			case 0:
				i = multiplyFixed(cosine(i0), d0) - multiplyFixed(sine(i0), d1);
				break;
			case 1:
				i = multiplyFixed(sine(i0), d0) + multiplyFixed(cosine(i0), d1);
				break;
			case 2:
				break;
			default:
				i = 0;
				break;
		}
		return i;
	}

	/** Sets or clears a bit in the second column of the flagTable row for pieceId. */
	private static void setPieceFlag(int pieceId, int flagBit, boolean enabled) {
		for (int index = 0; index < flagTable.length / 3; index++) {
			if (flagTable[(index * 3)] == pieceId) {
				if (enabled) {
					flagTable[index * 3 + 1] = flagTable[index * 3 + 1] | (1 << flagBit);
				} else {
					flagTable[index * 3 + 1] = clearBit(flagTable[index * 3 + 1], flagBit);
				}
				return;
			}
		}
	}

	private static void showMessage(int eventId, String tag) {
		SmsBilling.setParam(SmsBilling.paramKeys[2], String.valueOf(eventId));
		SmsBilling.setParam(SmsBilling.paramKeys[5], tag);
		SmsBilling.sendEvent(eventId, tag);
	}

	private static void setSoundFlag(int slot, boolean flagSet) {
		if (flagSet) {
			soundFlags[slot] = 1;
		} else {
			soundFlags[slot] = 0;
		}
	}

	private static void saveState(boolean backup)throws IOException {
		if (keyBytes == null) {
			keyBytes = new byte[2048];
		}
		fillBytes(keyBytes, 0);
		initKey(keyBytes);
		setVolumeState(40);
		writeInt(lives);
		writeInt(pageCount);
		writeInt(elapsedTicks);
		writeInt(comboCount2);
		setFlagAndRefresh(menuFlag);
		setFlagAndRefresh(hasSave);
		setFlagAndRefresh(soundOn);
		setFlagAndRefresh(allowUpper);
		writeInt(languageIndex);
		setFlagAndRefresh(hasPendingTouch);
		setFlagAndRefresh(hardFlag);
		savePos = bufferPos;
		setFlagAndRefresh(bossDefeated);
		setFlagAndRefresh(bgmStarted);

		setVolumeState(difficulty);
		setFlagAndRefresh(firstRun);
		writeBytes(progressBytes);
		writeBytes(recordBytes);
		initTable(slotStates);
		initTable(flags2);
		for (int i = 0; i < rowFlags.length / 2; i++) {
			writeInt(rowFlags[(i << 1) + 1]);
		}
		for (int i = 0; i < recordTable.length / 2; i++) {
			writeInt(recordTable[(i << 1) + 1]);
		}
		for (int i = 0; i < flagTable.length / 3; i++) {
			writeInt(flagTable[(i * 3) + 1]);
			writeInt(flagTable[(i * 3) + 2]);
		}
		writeBytes(statusBytes);
		writeBytes(soundFlags);
		writeBytes(bonusFlags);
		writeInt(doneMask);
		writeInt(cash);
		writeInt(bonusLevel);
		writeInt(difficulty4);
		writeInt(bonusCount4);
		initTable(levels);
		writeInt(bonusTotal);
		for (int i = 0; i < statTable.length; i++) {
			writeBytes(statTable[i]);
		}
		writeBytes(dataF);
		writeBytes(completedMask);
		initTable(cellTable);
		initTable(rankValues);
		writeBytes(dataE);
		setFlagAndRefresh(bonusFlag);
		writeInt(bonusCounter);
		setFlagAndRefresh(doubleSpeed);
		for (byte[] b : itemOwned) {
			writeBytes(b);
		}
		new StringBuffer("Rms.Save:").append(bufferPos).append(" bytes").toString();
		decryptData(keyBytes, ivBytes);
		writeRecord(RMS_NAME, keyBytes);
		if (backup) {
			writeRecord("FerrariGT3_bak", keyBytes);
		}
		closeStream();
	}

	private static byte[] readBytes(byte[] out)throws IOException {
		int n = out.length;
		switch (sourceType) {
			case 0:
				readResource(out, 0, n);
				break;
			case 1:
				readStream(dataStream, out, 0, n);
				break;
			case 2:
				if (bufferPos + n <= bufferLimit) {
					System.arraycopy(byteBuffer, bufferPos, out, 0, n);
					bufferPos += n;
					break;
				}
				throw new EOFException();
			default:
				throw new IOException("Unknow Source");
		}
		return out;
	}

	private static int readInt2() throws IOException {
		return readUnsignedByte() << 16 | 0xFF000000 | readUnsignedByte() << 8 | readUnsignedByte();
	}

	private static void initAssets()throws IOException {
		dragStartX = 21;
		countingPass = true;
		for (int i = 0; i < 21; i++) {
			loadPhase = i;
			loadIndex = 0;
			loadStep();
		}
		countingPass = false;
		loadPhase = 0;
		loadIndex = 0;
		dragEndX = 0;
	}

	private static void runLoadStep()throws IOException {
		if (!loadFinished) {
			long timeLimit = 66 + System.currentTimeMillis();
			if (screenId == 3) {
				timeLimit = 33 + System.currentTimeMillis();
			}
			do {
				loadStep();
			} while (!loadFinished && System.currentTimeMillis() < timeLimit);
		}
	}

	private static void loadStep() throws IOException {
		// The counting pass only visits phases 1, 7, 10 and 13 to total up the loading steps
		if (countingPass) {
			switch (loadPhase) {
				case 1:
				case 7:
				case 10:
				case 13:
					dragStartX--;
					break;
				default:
					return;
			}
		}
		if (!loadDone || !loadFailed || screenId != 0) {
			switch (loadPhase) {
				case 0:
					initScreen();
					soundPlayer = new SoundPlayer();
					break;
				case 1:
					if (countingPass) {
						dragStartX = dragStartX + 3;
						dragStartX = dragStartX + 2;
						return;
					}
					openPack("/8");
					loadIndex = 0;
					break;
				case 2:
					if (loadIndex == 0) {
						loadSprite(0, true);
					} else if (loadIndex == 1) {
						loadSprite(1, false);
						loadSprite(2, true);
					} else if (loadIndex == 2) {
						loadSprite(9, true);
						loadSprite(11, true);
						loadSprite(30, true);
						loadSprite(31, true);
						loadSprite(4, true);
						loadSprite(5, true);
					} else if (loadIndex == 3) {
						loadSprite(7, false);
					} else if (loadIndex == 4) {
						loadSprite(8, false);
					}
					loadIndex++;
					if (loadIndex < 5) {
						loadPhase--;
						break;
					}
					break;
				case 3:
					closePack();
					break;
				case 4:
					openPack("/1");
					sharedTable = (int[]) loadPackData(0);
					loadPackData(1);
					closePack();
					break;
				case 5:
					loadFrames();
					break;
				case 6: {
					if (ivBytes == null) {
						setRandomSeed((long) (RMS_NAME.hashCode() ^ appInstance.getClass().getName().hashCode()));
						byte[] ivBytes = new byte[16];
						for (int i = 0; i < 16; i++) {
							ivBytes[i] = (byte) randomRange(-128, 128);
						}
						GameEngine.ivBytes = ivBytes;
						setRandomSeed(System.currentTimeMillis());
					}
					byte[] bytes = readRecord(RMS_NAME);
					boolean reset = (bytes == null || bytes.length != 2048);
					if (!reset) {
						decryptData2(bytes, ivBytes);
						initKey(bytes);
						if ((byte) readUnsignedByte() != 40) {
							reset = true;
						}
					}
					if (reset) {
						closeStream();
						initGameState();
					} else {
						lives = readInt();
						pageCount = readInt();
						elapsedTicks = readInt();
						comboCount2 = readInt();
						menuFlag = readBoolean();
						hasSave = readBoolean();
						soundOn = readBoolean();
						allowUpper = readBoolean();
						languageIndex = readInt();
						hasPendingTouch = readBoolean();
						hardFlag = readBoolean();
						savePos = bufferPos;
						bossDefeated = readBoolean();
						bgmStarted = readBoolean();
						difficulty = (byte) readUnsignedByte();
						firstRun = readBoolean();
						readBytes(progressBytes);
						readBytes(recordBytes);
						readIntArray(slotStates);
						readIntArray(flags2);
						for (int i = 0; i < rowFlags.length / 2; i++) {
							rowFlags[(i << 1) + 1] = readInt();
						}
						for (int i = 0; i < recordTable.length / 2; i++) {
							recordTable[(i << 1) + 1] = readInt();
						}
						for (int i = 0; i < flagTable.length / 3; i++) {
							flagTable[(i * 3) + 1] = readInt();
							flagTable[(i * 3) + 2] = readInt();
						}
						readBytes(statusBytes);
						readBytes(soundFlags);
						readBytes(bonusFlags);
						doneMask = readInt();
						cash = readInt();
						bonusLevel = readInt();
						difficulty4 = readInt();
						bonusCount4 = readInt();
						readIntArray(levels);
						bonusTotal = readInt();
						for (int i = 0; i < statTable.length; i++) {
							readBytes(statTable[i]);
						}
						readBytes(dataF);
						readBytes(completedMask);
						readIntArray(cellTable);
						readIntArray(rankValues);
						readBytes(dataE);
						bonusFlag = readBoolean();
						bonusCounter = readInt();
						doubleSpeed = readBoolean();
						for (byte[] b : itemOwned) {
							readBytes(b);
						}
						new StringBuffer("Rms.Load:").append(bufferPos).append(" bytes").toString();
						closeStream();
						if (!hasSave) {
							loadDone = true;
						}
					}
					switch (languageIndex) {
						case 0:
							langSuffix = "/EN";
							break;
						case 1:
							langSuffix = "/FR";
							break;
						case 2:
							langSuffix = "/DE";
							break;
						case 3:
							langSuffix = "/IT";
							break;
						case 4:
							langSuffix = "/ES";
							break;
						case 5:
							langSuffix = "/BR";
							break;
						case 6:
							langSuffix = "/TR";
							break;
						case 7:
							langSuffix = "/RU";
							break;
						case 8:
							langSuffix = "/TH";
							break;
						case 9:
							langSuffix = "/VI";
							break;
					}
					loadTextPack(langSuffix, 1);
					helpBody = getString(1024);
					loadTextPack(langSuffix, 0);
					loadTextPack(langSuffix, 3);
					String msgNoSound = getString(83);
					if (msgNoSound != null) {
						msgNoSound.toCharArray();
					}
					amLabel = getString(76);
					hintText = getString(77);
					infoText = getString(78);
					scoreText = getString(80);
					if (nameText == null) {
						nameText = getString(85);
						if (nameText == null) {
							nameText = " ";
						}
					}
					if (charSource == null) {
						charSource = getString(84);
						if (charSource == null) {
							charSource = " ";
						}
					}
					if (titleText == null) {
						titleText = new StringBuffer().append(getString(357)).append("?").append(getString(358)).toString();
						break;
					}
					break;
				}
				case 7:
					if (countingPass) {
						dragStartX = dragStartX + 8;
						return;
					}
					openPack("/3");
					loadIndex = 0;
					break;
				case 8:
					switch (loadIndex) {
						case 0:
							uiSprites[1] = loadFont(1, 1, 255, true, false);
							break;
						case 1:
							uiSprites[1].loadTable((int[]) loadPackData(6));
							soundLoaded = true;
							break;
						case 2:
							uiSprites[2] = loadFont(2, 2, 255, true, false);
							break;
						case 3:
							uiSprites[2].loadTable((int[]) loadPackData(7));
							break;
						case 4:
							uiSprites[0] = loadFont(0, 1, 255, true, false);
							break;
						case 5:
							uiSprites[0].loadTable((int[]) loadPackData(5));
							break;
						case 6:
							uiSprites[4] = loadFont(4, 0, 255, false, false);
							break;
						case 7:
							uiSprites[4].loadTable((int[]) loadPackData(9));
							break;
					}
					loadIndex++;
					if (loadIndex < 8) {
						loadPhase--;
						break;
					}
					break;
				case 9:
					closePack();
					break;
				case 10:
					if (countingPass) {
						setSpriteNeeded(15);
						setSpriteNeeded(19);
						setSpriteNeeded(10);
						setSpriteNeeded(0);
						setSpriteNeeded(18);
						setSpriteNeeded(17);
						setSpriteNeeded(26);
						setSpriteNeeded(25);
						setSpriteNeeded(27);
						for (int i = 0; i < 29; i++) {
							if (soundsToLoad[i]) {
								dragStartX = dragStartX + 1;
							}
						}
						return;
					}
					openPack("/7");
					loadIndex = 0;
					soundRetries = 0;
					while (loadIndex < 29 && !soundsToLoad[loadIndex]) {
						loadIndex++;
					}
					break;
				case 11:
					try {
						requireRecord(loadIndex);
						soundRetries = 0;
					} catch (Throwable e) {
						soundRetries++;
						SoundPlayer.unload(loadIndex);
						if (soundRetries < 3) {
							loadIndex--;
							dragEndX--;
						} else {
							MessageLog.pushLine(new StringBuffer("Can't load sound: ").append(loadIndex).toString());
						}
					}
					do {
						loadIndex++;
						if (loadIndex >= 29) {
							break;
						}
					} while (!soundsToLoad[loadIndex]);
					if (loadIndex < 29) {
						loadPhase--;
						break;
					}
					break;
				case 12:
					loadFailed = true;
					closePack();
					break;
				case 13:
					if (countingPass) {
						setSpriteLoaded(6);
						setSpriteLoaded(9);
						setSpriteLoaded(10);
						setSpriteLoaded(11);
						setSpriteLoaded(36);
						setSpriteLoaded(26);
						setSpriteLoaded(45);
						setSpriteLoaded(39);
						setSpriteLoaded(32);
						setSpriteLoaded(40);
						setSpriteLoaded(28);
						setSpriteLoaded(29);
						setSpriteLoaded(30);
						setSpriteLoaded(37);
						setSpriteLoaded(27);
						setSpriteLoaded(31);
						setSpriteLoaded(33);
						setSpriteLoaded(34);
						setSpriteLoaded(35);
						setSpriteLoaded(38);
						setSpriteLoaded(9);
						setSpriteLoaded(41);
						setSpriteLoaded(43);
						setSpriteLoaded(42);
						for (int i = 0; i < levelData.length; i += 14) {
							setSpriteLoaded(levelData[i + 5]);
							setSpriteLoaded(levelData[i + 3]);
							if (levelData[i + 4] != -1) {
								setSpriteLoaded(levelData[i + 4]);
							}
						}
						frameIds = new int[237];
						frameShorts = new short[237][][];
						frameData2 = new int[237][][];
						for (int i = 0; i < 237; i++) {
							if (spritesToLoad[i]) {
								dragStartX = dragStartX + 1;
							}
						}
						return;
					}
					loadIndex = 0;
					while (loadIndex < 237 && !spritesToLoad[loadIndex]) {
						loadIndex++;
					}
					openPack("/8");
					break;
				case 14:
					loadSprite(loadIndex, false);
					if (loadIndex == 42) {
						tintSprite(42, 0);
					}
					spritesToLoad[loadIndex] = false;
					if (containsRecord(loadIndex)) {
						frameIds[loadIndex] = sprites[loadIndex].dataCount;
						frameData2[loadIndex] = sprites[loadIndex].dataTables[0];
						clearSprite(loadIndex);
					}
					do {
						loadIndex++;
						if (loadIndex >= 237) {
							break;
						}
					} while (!spritesToLoad[loadIndex]);
					if (loadIndex < 237) {
						loadPhase--;
						break;
					}
					break;
				case 15:
					tintSprite(32, -32);
					closePack();
					break;
				case 16:
					for (int i = 0; i < levelData.length; i += 14) {
						int dstFrame = levelData[i + 5];
						int s1 = levelData[i + 3];
						int s2 = levelData[i + 4];
						if (dstFrame >= 0) {
							Frame frameA = s1 < 0 ? null : sprites[s1];
							Frame frameB = s2 < 0 ? null : sprites[s2];
							fillFrames(frameIds[dstFrame], frameData2[dstFrame], frameShorts[dstFrame], frameA);
							if (frameB != null) {
								fillFrames(frameIds[dstFrame], frameData2[dstFrame], frameShorts[dstFrame], frameB);
							}
							tintSprite(s1, 32);
							if (frameB != null) {
								tintSprite(s2, 32);
							}
						}
					}
					frameIds = null;
					frameShorts = null;
					frameData2 = null;
					break;
				case 17:
					loadDigits();
					break;
				case 18:
					loadFrameData();
					break;
				case 19:
					initGame();
					break;
				case 20:
					loadStageInfo();
					break;
			}
			dragEndX++;
			loadPhase++;
			if (loadPhase == 21) {
				loadFinished = true;
			}
		}
	}

	private static int setSpriteText(int spriteIndex, String text) {
		uiSprites[spriteIndex].prepareText(text);
		return Frame.getTextWidth();
	}

	private static void drawTwice(int sprite, int frame, int x, int y, int offset) {
		drawEntity(sprite, frame, frameCounter2, x, y, 0);
		int x2 = x + offset;
		if (x2 < screenWidth) {
			drawEntity(sprite, frame, frameCounter2, x2, y, 0);
		}
	}

	/** Sets or clears a bit in the third column of the flagTable row for pieceId. */
	private static void setFlagBit(int pieceId, int flagBit, boolean enabled) {
		for (int index = 0; index < flagTable.length / 3; index++) {
			if (flagTable[(index * 3)] == pieceId) {
				if (enabled) {
					flagTable[index * 3 + 2] = flagTable[index * 3 + 2] | (1 << flagBit);
				} else {
					flagTable[index * 3 + 2] = clearBit(flagTable[index * 3 + 2], flagBit);
				}
				return;
			}
		}
	}

	private static void setScene(int sceneNumber, boolean before) {
		currentScene = sceneNumber;
		sceneChanged = true;
		if (before && (sceneTable[screenId][4] >= 0 ? (char) 1 : '\u0000') != '\u0000') {
			loadLevel(sceneTable[screenId][1], sceneTable[screenId][2], sceneTable[screenId][4]);
			cursorDelay = 0;
		}
	}

	/** Stores the flag and copies it into both sound-related flags. */
	private static void setMusic(boolean enable) {
		muted = enable;
		if (enable) {
			allowUpper = true;
			soundOn = true;
			return;
		}
		allowUpper = false;
		soundOn = false;
	}

	private static void writeBytes(byte[] out) {
		int n = out.length;
		checkWritable(n);
		System.arraycopy(out, 0, byteBuffer, bufferPos, n);
		bufferPos += n;
	}

	private static int getIntFlag(int type, boolean low) {
		int idx = 2;
		int v = 0;
		int[] stats = levelLayout;
		switch (type) {
			case 1:
				return player.raceIndex;
			case 2: {
				int i = (stats[10] << 12) - scoreBase;
				for (; idx >= 0; idx--) {
					if (stats[idx + 10] << 12 >= i) {
						return 2 - idx;
					}
				}
				break;
			}
			case 3:
				if (low) {
					if (stats[53] <= counterValues[1]) {
						return v;
					}
					break;
				}
				for (; idx >= 0; idx--) {
					if (stats[idx + 13] <= counterValues[1]) {
						return 2 - idx;
					}
				}
				break;
			case 4:
			case 5:
				return v;
			case 6:
				for (; idx >= 0; idx--) {
					if (stats[idx + 16] <= counterValues[3]) {
						return 2 - idx;
					}
				}
				break;
			case 7: {
				int v2 = counterValues[11];
				if (low) {
					if (stats[19] > v2) {
						return v;
					}
					break;
				}
				for (; idx >= 0; idx--) {
					if (stats[idx + 19] > v2) {
						return 2 - idx;
					}
				}
				break;
			}
			case 8:
				if (low) {
					if (stats[54] <= counterValues[13]) {
						return v;
					}
					break;
				}
				for (; idx >= 0; idx--) {
					if (stats[idx + 28] <= counterValues[13]) {
						return 2 - idx;
					}
				}
				break;
			case 9:
				counterValues[14] = elapsedMs2 / 1000;
				if (stats[31] <= counterValues[14]) {
					return v;
				}
				break;
			case 10: {
				counterValues[15] = normalize(kills);
				int v4 = stats[55];
				if ((v4 == 0 && kills > 0) || counterValues[15] >= v4) {
					return v;
				}
				break;
			}
			case 11: {
				int i = (stats[10] << 12) - scoreBase;
				for (; idx >= 0; idx--) {
					if (stats[idx + 10] << 12 >= i) {
						return 2 - idx;
					}
				}
				break;
			}
			default:
				break;
		}
		return 0xFF;
	}

	private static void drawBar(int type, int coordX0, int coordY0, int numSteps, int amountPercent) {
		pendingText2 = type > 0 ? GameEngine.getString(type) : null;
		messageSpeed = coordY0;
		messageOffset = 0;
		if (textPending) {
			pendingText2 = expandTokens(pendingText2);
			textPending = false;
		}
		uiSprites[1].prepareText(pendingText2);
		messageWidth = Frame.getTextWidth();
		messageLimit = 70;
	}
}
