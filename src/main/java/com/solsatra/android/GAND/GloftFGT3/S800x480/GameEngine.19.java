package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.q;
import a.a.b.r;

// Stage and list screen updates, road row drawing, and small array and state helpers.
public final class GameEngine extends GLLib implements GameCallback {
    private static boolean battleCheck;
    private static boolean battleActive;
    private static short[][] frameTable;
    private static int frameCursor;
    private static int frameIndex;
    private static SpriteSet[] uiSprites;
    static int bannerY;
    private static int accumulatedCost;
    static int cameraX2;
    private static int cameraRow;
    private static int cameraOffsetX;
    private static int cameraPos;
    static int[] codes;
    static int[] roadIds;
    private static int[] levelIds;
    private static int[][] mapTileRows;
    private static r[][] frameImages;
    static byte laneCount;
    private static short[] frameWidths;
    static int columnCount;
    static boolean[] mapVisibleFlags;
    static byte[] tileFlags;
    static int[] cellA;
    static int[] cellB;
    static int[] cellC;
    private static short[] cellDraw;
    static int[] trackSpeed;
    private static int[] clipBottom;
    private static int[] clipLeft;
    private static int[] clipRight;
    private static int clipTop;
    private static int[] edgePointX;
    private static int[] edgePointY;
    private static int[] edgeHeight;
    private static boolean[] dirtyFlags;
    static int[] lineBuffer;
    private static int scrollX;
    private static int pathOffsetX;
    private static int pathOffsetY;
    private static boolean allDone;
    private static boolean locked;
    private static short[] activeIds;
    private static int[] assetInts1;
    private static int[] assetInts2;
    private static byte[] assetBytes2;
    private static short[] animFrame2;
    static int prevScreen;
    private static int bonusTotal;
    private static int difficulty3;
    private static boolean hasSave2;
    private static boolean autoStopped;
    private static int extraLeft;
    private static int extraRight;
    private static int volumeLevel;
    static int[] listEntries;
    static int currentGroup2;
    private static int bonusId;
    private static int cachedValue;
    private static boolean lowDetail;
    private static int imageWidth;
    private static int imageHeight;
    static final int MAX_ITEMS = com.a.a.a.d.c(110);
    public static int hoverIndex;
    private static int[] cellTable;
    private static byte[] dataF;
    private static byte[] completedMask;
    private static int colCount;
    static boolean confirmed;
    private static int focusIndex2;
    private static int drawDistance;
    private static int phase2;
    private static int bonusA;
    private static int bonusB;
    public static short[][][] layoutTable;

    private static void updateStageScreen(int step) {
        if (step == 0) {
            if (phase2 != 3) {
                setScreen(27, false);
            } else {
                short[][] items = layoutTable[25];
                setLayoutText(25, 0, formatNumber(bonusA));
                setLayoutText(25, 1, formatNumber(bonusB));
                items[5][7] = (short) (volumeLevel + 2 - 2);
                items[7][8] = (short) (volumeLevel + 282);
                setLayoutItem(25, 5, 0, -1);
                for (int k = 0; k < 5; k++) {
                    items[k + 14][7] = 33;
                }
                for (int k2 = 0; k2 < 5; k2++) {
                    items[k2 + 19][7] = 33;
                }
                // Slots 14 to 18 and 19 to 23 are first reset to 33, then set to 34 for 3 -
                // volumeLevel lives and for the extras. A volumeLevel above 3 marks no lives.
                int noLives = 3 - volumeLevel;
                for (int k3 = 0; k3 < noLives; k3++) {
                    items[k3 + 14][7] = 34;
                }
                if (extraLeft != 0) {
                    items[17][7] = 34;
                }
                if (extraRight != 0) {
                    items[18][7] = 34;
                }
                // In the second row, the extras count by their values, whereas in the first row
                // they only mark slots 17 and 18.
                for (int k4 = 0; k4 < extraLeft + noLives + extraRight; k4++) {
                    items[k4 + 19][7] = 34;
                }
                startTransition();
            }
        }
        if (step == 2) {
            // While the transition runs, each slot marked 34 becomes 36 unless the first type-2
            // asset tied to that slot is still below its limit. A slot with no such asset also
            // becomes 36. The return skips input until the transition ends.
            if (isTransitionRunning()) {
                updateTransition();
                short[][] items2 = layoutTable[25];
                for (int k5 = 0; k5 < 25; k5++) {
                    if (k5 >= 14 && k5 <= 18 || k5 >= 19 && k5 <= 23) {
                        if (items2[k5][7] == 34) {
                            // The first matching asset decides whether the slot stays
                            int i = 0;
                            boolean belowLimit = false;
                            while (i < assetInts2.length) {
                                if (assetBytes2[i] == 2 && activeIds[i] == k5) {
                                    belowLimit = assetInts2[i] < assetInts1[i];
                                    break;
                                }
                                i++;
                            }
                            if (!belowLimit) {
                                animFrame2[k5] = 36;
                                items2[k5][7] = 36;
                            }
                        }
                    }
                }
                return;
            }
            if (allDone) {
                resetSelection();
            }
            if (isKeyPressed(18) || isKeyPressed(5) || isKeyPressed(11)) {
                setScreen(27, true);
                playSound(1, 18, false);
            }
        }
        if (step == 3) {
            paintLayout(25);
            // The blinking prompt shows only after the transition ends and while not all are done.
            if (isBlinkVisible(1000) && !isTransitionRunning() && !allDone) {
                uiSprites[1].selectPalette(0);
                uiSprites[1].drawString(graphics, getText(2127), screenWidth >> 1, screenHeight - 70, 3);
            }
        }
    }

    private static void updateListMenu(int step) {
        if (step == 0) {
            difficulty3 = 4;
            hasSave2 = false;
            autoStopped = false;
            locked = true;
            // Coming back from screen 16 starts at the first page, while other screens keep the
            // current page.
            if (prevScreen == 16) {
                currentGroup2 = 0;
            }
            refreshListPage();
        }
        if (step == 2) {
            refreshListPage();
            if (isLeftPressed()) {
                // Pages hold 10 entries. Going left from page 0 wraps to page length/10 - 1, and
                // going right wraps to 0 once the next page would start past the last entry.
                if (currentGroup2 > 0) {
                    currentGroup2--;
                } else {
                    currentGroup2 = (listEntries.length / 10) - 1;
                }
                resetSelection();
                refreshListPage();
                playSound(1, 17, false);
            } else if (isRightPressed()) {
                if ((currentGroup2 + 1) * 10 < listEntries.length) {
                    currentGroup2++;
                } else {
                    currentGroup2 = 0;
                }
                resetSelection();
                refreshListPage();
                playSound(1, 17, false);
            } else if (isSelectPressed()) {
                if (!confirmed) {
                    setScreen(46, true);
                }
                if (!confirmed) {
                    playSound(1, 18, false);
                }
            } else if (isKeyPressed(19)) {
                setScreen(16, true);
                playSound(1, 26, false);
            }
            // A negative hoverIndex means nothing is hovered, and the sound plays only when the
            // hovered item changes.
            if (hoverIndex >= 0 && focusIndex2 != hoverIndex) {
                playSound(1, 17, false);
                focusIndex2 = hoverIndex;
            }
        }
        if (step == 3) {
            paintLayout(22);
        }
    }

    /**
     * Field 5 is not stored in the table and comes from cachedValue. Other fields are read from 5
     * ints per cell, so with group 2, colCount 4 and bonusId 1 the cell is 9 and the value is at
     * 45 + field.
     */
    private static int getColumnValue(int field) {
        if (field == 5) {
            return cachedValue;
        }
        int index = (currentGroup2 * colCount) + bonusId;
        return cellTable[(index * 5) + field];
    }

    /**
     * Each index owns two slots: the even one is always set to true, and the odd one keeps flag.
     */
    private static void markDirty(int index, boolean flag) {
        dirtyFlags[index << 1] = true;
        dirtyFlags[(index << 1) + 1] = flag;
    }

    private static void drawColorRect(q canvas, int x, int y, int w, int h, int color) {
        // The top byte of color is its alpha. Zero draws nothing, and full alpha uses a plain fill
        // without clipping. Other values are clipped to the 800x480 screen before the blended
        // fill, so x -10 with w 30 fills from 0 with width 20.
        int alpha = color & -16777216;
        if (alpha == 0) {
            return;
        }
        setColor(canvas, color);
        if (alpha == -16777216) {
            fillRect(canvas, x, y, w, h);
            return;
        }
        int right = Math.min(x + w, 800);
        int bottom = Math.min(y + h, 480);
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int width = right - left;
        int height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        setAlpha(alpha);
        fillAlphaRect(canvas, left, top, width, height);
    }

    private static void drawRoadRow(boolean first, int row) {
        clipTop = 480;
        int offset = 0 - scrollX;
        int begin = first ? 0 : 11;
        int off1 = pathOffsetX;
        int off2 = pathOffsetY;
        boolean diff = battleCheck;
        if (diff) {
            boolean battle = battleActive;
        }
        // Lanes count down from the group's last lane. With first set, row 0 is lane 9; otherwise
        // it is lane 20.
        int lane = ((begin + 10) - 1) - row;
        int code = codes[lane];
        if (mapVisibleFlags[code]) {
            for (int col = columnCount - 1; col >= 0; col--) {
                int idx = (columnCount * code) + col;
                int cellInfo = cellA[(columnCount * code) + col];
                int cellX = cellB[(columnCount * code) + col];
                int cellY = cellC[(columnCount * code) + col];
                short[] drawTable = cellDraw;
                int count = columnCount;
                // In visible map rows, only cells with bit 16 set and a top nibble of 3 are drawn,
                // from the last column to the first. Bits 17-18 and the low 16 bits are passed on.
                if (((cellInfo >> 16) & 1) != 0 && ((cellInfo >> 28) & 15) == 3) {
                    lowDetail = ((cellInfo >> 16) & 1) != 0;
                    drawCellObject(cellInfo & 65535, lane, cellX, cellY, (cellInfo >> 17) & 3, idx);
                }
            }
        } else if (edgeHeight[lane] != 0 && edgeHeight[lane + 1] != 0 && Math.abs(trackSpeed[lane]) < drawDistance) {
            // For later groups the row is processed only when its code differs from the code 11
            // lanes back.
            if (first || codes[lane] != codes[lane - begin]) {
                clipBottom[lane] = 480;
                clipLeft[lane] = offset;
                clipRight[lane] = 800;
                int p1x = edgePointX[lane];
                int p1y = edgePointY[lane];
                int p1h = edgeHeight[lane];
                int p2x = edgePointX[lane + 1];
                int p2y = edgePointY[lane + 1];
                int p2h = edgeHeight[lane + 1];
                int flip = tileFlags[code] & 1;
                int n = (tileFlags[code] >> 1) & 1;
                // Only segments whose bottom end is not above the screen and whose top end is not
                // below it are handled. If the far end is lower on screen, only the clip bottom is
                // recorded.
                if (p1y >= 0 && p2y <= 480) {
                    if (p1y < p2y) {
                        if (p1y < 480) {
                            p1y++;
                        } else {
                            p1y = 480;
                        }
                        clipBottom[lane] = p1y;
                    } else if (p1y >= p2y) {
                        // clipTop is reset to 480 at the start of each call, so here the start row
                        // is simply clamped to 479.
                        int p1HitTop = p1y >= clipTop ? clipTop - 1 : p1y >= 480 ? 479 : p1y;
                        if (p2y < 0) {
                            p2y = 0;
                        }
                        if (p1HitTop >= p2y && clipRight[lane] > 0) {
                            // When flip plus the second tile bit reaches laneCount, nothing is
                            // drawn, and clipTop only records the top of the segment.
                            if (flip + n >= laneCount) {
                                clipTop = p2y;
                            } else {
                                int idx2 = 0;
                                // A road id of -1 uses entry 0. An id missing from levelIds logs a
                                // message and abandons the whole row.
                                if (roadIds[code] == -1) {
                                    idx2 = 0;
                                } else {
                                    int i = 0;
                                    while (true) {
                                        if (i < levelIds.length) {
                                            if (levelIds[i] == roadIds[code]) {
                                                idx2 = i;
                                                break;
                                            }
                                            i++;
                                        } else {
                                            idx2 = -1;
                                            break;
                                        }
                                    }
                                    if (idx2 == -1) {
                                        MessageLog.pushLine("road not build");
                                        MessageLog.start();
                                        return;
                                    }
                                }
                                drawSegment: {
                                    if (mapTileRows[idx2] != null) {
                                        // Texture-mapped segment, rendered line by line into the pixel buffer
                                        int[] texture = mapTileRows[idx2];
                                        int p2Right = p2x + p2h;
                                        int p1Right = p1x + p1h;
                                        if (p2y < p1y && p2x <= p2Right && p1x <= p1Right && p1y > 0 && p2y < 480) {
                                            int imgw = imageWidth;
                                            int imgh = imageHeight;
                                            int dy2 = p1y - p2y;
                                            // Texture rows are stepped in 12-bit fixed point so
                                            // that v runs from 0 up to imgh over the segment
                                            // height. For example, imgh 64 over dy2 128 gives
                                            // vStep 2048, which is half a texel row per screen
                                            // row.
                                            int sxdBase = imgh << 12;
                                            int vStep = sxdBase / dy2;
                                            int leftStep = ((p1x - p2x) << 12) / dy2;
                                            int rightStep = ((p1Right - p2Right) << 12) / dy2;
                                            int leftFixed = p2x << 12;
                                            int rightFixed = p2Right << 12;
                                            int vFixed;
                                            // If the top end is above the screen, the rows above y
                                            // = 0 are skipped, and v and both edges are advanced
                                            // by the same count. The segment is dropped if nothing
                                            // remains or v would leave the texture.
                                            if (p2y < 0) {
                                                int skip = 0 - p2y;
                                                dy2 -= skip;
                                                if (dy2 <= 0) {
                                                    break drawSegment;
                                                }
                                                vFixed = vStep * skip + 0;
                                                if (vFixed < 0 || vFixed >= sxdBase) {
                                                    break drawSegment;
                                                }
                                                leftFixed += leftStep * skip;
                                                rightFixed += skip * rightStep;
                                                p2x = fromFixed(leftFixed);
                                                p2Right = fromFixed(rightFixed);
                                                p2y = 0;
                                            } else {
                                                vFixed = 0;
                                            }
                                            int v = fromFixed(vFixed);
                                            if (v >= 0 && v < imgh) {
                                                // The part below the bottom edge is trimmed in the
                                                // same way, moving the lower edge points back up by
                                                // the rows that were cut.
                                                if (p1y > 480) {
                                                    int over = p1y - 480;
                                                    dy2 -= over;
                                                    if (dy2 <= 0) {
                                                        break drawSegment;
                                                    }
                                                    p1x = fromFixed((p1x << 12) - leftStep * over);
                                                    p1Right = fromFixed((p1Right << 12) - rightStep * over);
                                                    p1y = 480;
                                                }
                                                // The top span is widened to cover the bottom span,
                                                // so the strip width lw fits every row. The buffer
                                                // then holds lw pixels per row, and lineBuffer must
                                                // have room for lw * dy2 ints.
                                                if (p2x > p1x) {
                                                    p2x = p1x;
                                                }
                                                if (p2Right < p1Right) {
                                                    p2Right = p1Right;
                                                }
                                                if (p2x < 800 && p2Right > 0) {
                                                    if (p2x < 0) {
                                                        p2x = 0;
                                                    }
                                                    if (p2Right > 800) {
                                                        p2Right = 800;
                                                    }
                                                    int lw = p2Right - p2x;
                                                    if (lw > 0) {
                                                        int fx = fromFixed(leftFixed);
                                                        int fxEnd = fromFixed(rightFixed);
                                                        int lineStart = 0;
                                                        int[] buffer = lineBuffer;
                                                        // If the whole bottom span lies outside the strip on
                                                        // one side, a row that leaves on that side can never
                                                        // come back. The remaining rows are dropped from dy2
                                                        // so that drawRgb only blits rows that were filled.
                                                        boolean noIntersect1 = p1Right <= p2x;
                                                        boolean noIntersect2 = p1x >= p2Right;
                                                        int y = p2y;
                                                        while (y < p1y) {
                                                            if (fx >= p2Right) {
                                                                if (noIntersect2) {
                                                                    dy2 -= p1y - y;
                                                                    break;
                                                                }
                                                            } else if (fxEnd <= p2x) {
                                                                if (noIntersect1) {
                                                                    dy2 -= p1y - y;
                                                                    break;
                                                                }
                                                            } else if (fx < fxEnd) {
                                                                int u = 0;
                                                                int texRow = v * imgw;
                                                                int uStep = (imgw << 12) / (fxEnd - fx);
                                                                // A uStep below 2730 (about 0.67 texel per pixel)
                                                                // means each texel covers more than one pixel, so
                                                                // the fetched color is reused until the texel column
                                                                // changes.
                                                                boolean smallStep = uStep < 2730;
                                                                int dst;
                                                                // Pixels of the strip to the left of the span are
                                                                // cleared so that stale buffer contents are not
                                                                // drawn. A span starting left of the strip instead
                                                                // advances u by the hidden columns.
                                                                if (fx != p2x) {
                                                                    if (fx < p2x) {
                                                                        u = (p2x - fx) * uStep + 0;
                                                                        dst = lineStart;
                                                                        fx = p2x;
                                                                    } else {
                                                                        int gap = fx - p2x;
                                                                        dst = lineStart + gap;
                                                                        clearPixels(buffer, lineStart, gap);
                                                                    }
                                                                } else {
                                                                    dst = lineStart;
                                                                }
                                                                // Same on the right side: the span is cut at the
                                                                // strip edge, or the uncovered tail of the row is
                                                                // cleared.
                                                                if (fxEnd != p2Right) {
                                                                    if (fxEnd > p2Right) {
                                                                        fxEnd = p2Right;
                                                                    } else {
                                                                        clearPixels(buffer, lineStart + fxEnd - p2x, p2Right - fxEnd);
                                                                    }
                                                                }
                                                                if (smallStep) {
                                                                    // Magnified texture: reuse the texel until the column changes
                                                                    int color = texture[texRow];
                                                                    // lastU starts at 0 even when u was advanced for
                                                                    // left clipping. The first pass then sees a changed
                                                                    // column and moves texRow by the full offset.
                                                                    int lastU = 0;
                                                                    while (fx < fxEnd) {
                                                                        int curU = u >> 12;
                                                                        if (lastU != curU) {
                                                                            texRow += curU - lastU;
                                                                            color = texture[texRow];
                                                                        } else {
                                                                            curU = lastU;
                                                                        }
                                                                        buffer[dst] = color;
                                                                        fx++;
                                                                        u += uStep;
                                                                        dst++;
                                                                        lastU = curU;
                                                                    }
                                                                } else {
                                                                    for (; fx < fxEnd; fx++) {
                                                                        buffer[dst] = texture[(u >> 12) + texRow];
                                                                        dst++;
                                                                        u += uStep;
                                                                    }
                                                                }
                                                            }
                                                            lineStart += lw;
                                                            leftFixed += leftStep;
                                                            rightFixed += rightStep;
                                                            vFixed += vStep;
                                                            fx = leftFixed >> 12;
                                                            fxEnd = rightFixed >> 12;
                                                            y++;
                                                            v = vFixed >> 12;
                                                        }
                                                        if (dy2 > 0) {
                                                            drawRgb(graphics, buffer, 0, lw, p2x, p2y, lw, dy2, true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Sprite segment, drawn one scanline at a time from the bottom up
                                        r[] frames = frameImages[idx2];
                                        // 16.16 fixed-point steps from the bottom end up to the
                                        // top end. Since p1y >= p2y on this path, the extra -1
                                        // keeps the divisor nonzero when both ends lie on the same
                                        // row.
                                        int xStep = ((p2x - p1x) << 16) / ((p2y - p1y) - 1);
                                        // The width shrinks along the segment at the same rate as
                                        // x. Both are preset to the first row drawn (p1HitTop),
                                        // which may be above p1y after clamping.
                                        int widthStep = ((p2h - p1h) << 16) / ((p2y - p1y) - 1);
                                        int widthFixed = (p1h << 16) + (p1HitTop - p1y) * widthStep;
                                        int xFixed = (p1HitTop - p1y) * xStep + (p1x << 16);
                                        while (p1HitTop >= p2y) {
                                            int width = widthFixed >> 16;
                                            // The frame is picked from the row's width in steps of
                                            // 16 pixels above 50, capped at 122 and then clamped
                                            // to the frames that exist. For example, a width of
                                            // 130 gives (80 >> 4) + 1 = frame 6, and a width of 18
                                            // gives -1, which clamps to frame 0.
                                            int frame = Math.min((width - 50) >> 4, 121) + 1;
                                            if (frame < 0) {
                                                frame = 0;
                                            } else if (frame >= frames.length) {
                                                frame = frames.length - 1;
                                            }
                                            // The frame is centred on the interpolated span, and
                                            // srcX moves the source by one frame width when the
                                            // flip bit of tileFlags is set.
                                            int drawX = (xFixed >> 16) - ((frames[frame].getWidth() - width) >> 1);
                                            int srcX = frameWidths[frame] * flip;
                                            short[] widths = frameWidths;
                                            int leftOver = drawX + srcX - clipLeft[lane];
                                            if (leftOver < 0) {
                                                srcX -= leftOver;
                                                int[] lefts = clipLeft;
                                            }
                                            int[] lefts = clipLeft;
                                            int[] rights = clipRight;
                                            int spanW = 0;
                                            int spanX = 0;
                                            // Each row is clipped to a one-pixel-high strip whose
                                            // width and x are interpolated between the two ends
                                            // and clamped to the 800-pixel screen.
                                            if (p1y - p2y != 0) {
                                                int step = p1y - p1HitTop;
                                                spanW = interpolate(p1h, p2h, step, p1y - p2y, false);
                                                spanX = interpolate(p1x, p2x, step, p1y - p2y, false);
                                                if (spanX < 0) {
                                                    spanW -= 0 - spanX;
                                                    spanX = 0;
                                                }
                                                if (spanX + spanW >= 800) {
                                                    spanW = 800 - spanX;
                                                }
                                                setClip(spanX, p1HitTop, spanW, 1);
                                            }
                                            // When the wanted source strip would run past the
                                            // image, the whole frame is drawn and the one-row clip
                                            // limits it.
                                            if (srcX + spanW > frames[frame].getWidth()) {
                                                graphics.a(frames[frame], spanX, p1HitTop, 20);
                                            } else {
                                                graphics.a(frames[frame], srcX, 0, spanW, 1, 0, spanX, p1HitTop, 20);
                                            }
                                            p1HitTop--;
                                            widthFixed -= widthStep;
                                            xFixed -= xStep;
                                        }
                                    }
                                }
                                // After drawing, clipTop holds the topmost row that was drawn.
                                clipTop = p1HitTop + 1;
                            }
                        }
                    }
                }
                // Resets the clip entry just past this group's lanes (index 10 or 21).
                clipLeft[begin + 10] = offset;
                clipRight[begin + 10] = 800;
            }
        }
    }

    /**
     * For every id, each of modules 0 to 4 that is not loaded yet is loaded. The array itself is
     * not changed.
     */
    private static void clearIntArray(int[] ids) {
        int i = 0;
        while (i < ids.length) {
            for (int j = 0; j < 5; j++) {
                if (!isModuleLoaded(ids[i], j)) {
                    loadModule(ids[i], j);
                }
            }
            i++;
        }
    }

    /**
     * The first min(length, 8) slots are written one by one, and the filled prefix is then copied
     * over the rest in doubling blocks. For example, with length 20, 8 are set, 8 are copied, then
     * the last 4 are copied. An empty array is left untouched.
     */
    private static void fillShortArray(short[] arr, int value) {
        int length = arr.length;
        short v = (short) value;
        int min = Math.min(length, 8);
        int j = 0;
        for (int i = 0; i < min; i++) {
            arr[j] = v;
            j++;
        }
        int i2 = length - j;
        int k = min;
        while (i2 > 0) {
            System.arraycopy(arr, 0, arr, j, Math.min(i2, k));
            j += k;
            i2 -= k;
            k <<= 1;
        }
    }

    /**
     * frameTable rows hold 4 shorts per entry, and the sprite frame is the fourth.
     */
    private static int getSpriteFrame(int index) {
        return toInt(frameTable[frameCursor][(index << 2) + 3]);
    }

    /**
     * True only when all 15 flags, 0 to 14, are set.
     */
    private static boolean allFlagsSet() {
        for (int i = 14; i >= 0; i--) {
            if (!isFlagSet(i, 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Without a frame table nothing changes. Otherwise both accumulatedCost and cameraX2 start
     * from the first entry's Z value, and bannerY from its Y value.
     */
    private static void initMapCursor(int frame) {
        if (frameTable == null) {
            return;
        }
        clearFrameState();
        frameCursor = frame;
        frameIndex = 0;
        cameraRow = getFrameX(0);
        cameraX2 = getFrameZ(frameIndex);
        accumulatedCost = cameraX2;
        cameraOffsetX = 0;
        cameraPos = getFrameY(frameIndex);
        bannerY = cameraPos;
    }

    /**
     * Uses the same cell index as getColumnValue.
     */
    private static boolean isCurrentMarked() {
        int index = (currentGroup2 * colCount) + bonusId;
        return dataF[index] != 0;
    }

    /**
     * Scans every page of 10 list entries, and only a value of exactly 1 counts as marked.
     */
    private static boolean hasMarkedCell() {
        for (int i = 0; i < listEntries.length / 10; i++) {
            for (int col = 0; col < colCount; col++) {
                if (completedMask[(colCount * i) + col] == 1) {
                    return true;
                }
            }
        }
        return false;
    }
}
