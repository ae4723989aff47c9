package com.solsatra.android.GAND.GloftFGT3.S800x480;
import java.io.IOException;

import com.device.util.math.FixedMath;
import device.ui.gfx.GraphicsContext;

public final class GLGame extends GLLib implements GameConstants {
    private static StringBuffer lines;
    static int altFrameCounter;
    private static Sprite[] uiSprites;
    static Sprite[] sprites;
    static int projectionDistance;
    private static int angleOffset;
    private static int referenceSegment;
    static int heightOffset;
    static int horizonY;
    private static int[] branchTable;
    static int[] rowSegment;
    static int[] rowX;
    static int[] rowY;
    static int trackHalfWidth;
    static int trackLength;
    static int[] segmentCurve;
    static int[] segmentPitch;
    static int[] linkTable;
    static int[] rowHeading;
    static int[] rowZ;
    static int[] rowDirX;
    static int[] rowDirY;
    static int[] rowDirZ;
    private static int[] rowScale;
    private static short[] rowFlags;
    private static int[] rowScreenX;
    private static int[] rowScreenY;
    private static int[] rowScreenWidth;
    static TrackCamera camera;
    private static boolean animateMenus;
    private static int messageFlags;
    private static int messageState;
    private static String pendingMessage;
    private static String currentMessage;
    private static short[] sequenceData;
    private static int sequenceIndex;
    private static int sequenceTimer;
    private static int sequenceLength;
    private static short[] wrappedLines;
    private static boolean overrideLayout;
    private static short overrideX;
    private static short overrideY;
    private static short overrideAlpha;
    private static short overrideScale;
    private static short overrideWidthPercent;
    private static short overrideHeightPercent;
    private static short overrideAnim;
    private static int overrideAnchor;
    private static short overrideFrame;
    private static String[][] layoutTexts;
    private static boolean drawingNested;
    private static int[] valueStringIds;
    static int menuSelection;
    private static int[] menuItems;
    static int menuScroll;
    private static int languageIndex;
    private static boolean wrapWords;
    private static int scrollState;
    private static int effectTimer;
    private static MenuEffect menuEffect;
    private static int primaryValue;
    private static int displayNumber;
    static int selectedLayout;
    static int[][] layoutSlots;
    static int menuType;
    private static int barRemaining;
    private static int barTotal;
    private static boolean hasBranch;
    private static boolean branchReversed;
    private static int branchRow;
    private static int branchSegment;
    private static int branchHeading;
    private static int branchX;
    private static int branchY;
    private static int branchZ;
    private static String menuTitle;
    private static int[] menuStringIds;
    private static int effectDuration = FixedMath.fromMillis(2000);
    static int gameState;
    private static char[] charBuffer;
    private static int secondaryValue;
    private static int menuOffset;
    private static int messageMode;
    private static int sequenceState;
    private static int messageTimer;
    private static int messageDuration;
    private static short[] tempElement;

    // Draws one layout element; element[0] holds its type, element[2..3] its position.
    private static void drawLayoutElement(int screenId, short[] element) {
        int x = element[2];
        short y = element[3];
        if (overrideLayout) {
            x = overrideX;
            y = overrideY;
        }
        // element[2..3] give the position unless overrideLayout is set; then every element type
        // here draws at overrideX/overrideY.
        switch (element[0]) {
            case 2:
                {
                    short width = element[5];
                    short height = element[6];
                    short alpha = element[7];
                    // Shifts bind tighter than |, so the alpha (the override alpha when
                    // overriding) lands in bits 24-31, element[8] in 16-23 and element[9] in 8-15;
                    // element[10] is OR-ed into the low byte below.
                    int argb = (overrideLayout ? overrideAlpha : alpha) << 24 | element[8] << 16 | element[9] << 8;
                    int color = element[10] | argb;
                    // element[11] chooses the style: 0 draws an outline with no alpha, anything
                    // else fills with the ARGB color.
                    if (element[11] == 0) {
                        GLLib.graphics.setColor(color);
                        GLLib.drawRect(x, y, width, height);
                        break;
                    }
                    fillRectAlpha(GLLib.graphics, x, y, width, height, color);
                    break;
                }
            case 3:
                {
                    int clipWidth = element[5];
                    int clipHeight = element[6];
                    if (overrideLayout) {
                        // Override sizes are percentages of the stored clip, e.g. 200 at 50 gives
                        // 100.
                        clipWidth = clipWidth * overrideWidthPercent / 100;
                        clipHeight = clipHeight * overrideHeightPercent / 100;
                    }
                    GLLib.setClip(x, y, clipWidth, clipHeight);
                    break;
                }
            case 4:
                // Resets the clip to the whole 800x480 screen.
                GLLib.setClip(0, 0, 800, 480);
                break;
            case 5:
                {
                    // gradient made of bands of "step" pixels, from the start color to the end color
                    short width = element[5];
                    short height = element[6];
                    short step = element[8];
                    short startA = element[9];
                    short startR = element[10];
                    short startG = element[11];
                    short startB = element[12];
                    short endA = element[13];
                    short endR = element[14];
                    short endG = element[15];
                    short endB = element[16];
                    int deltaA = endA - startA;
                    int deltaR = endR - startR;
                    int deltaG = endG - startG;
                    int deltaB = endB - startB;
                    switch (element[7]) {
                        case 0:
                            {
                                // steps counts the full bands before the last one; e.g. width 100
                                // and step 10 give 9 bands of 10 px, and the end color fills the
                                // remaining 10 px. When step exceeds width - 1, steps is 0, the
                                // loop never divides, and the whole area takes the end color. step
                                // must not be 0.
                                int steps = (width - 1) / step;
                                int right = width + x;
                                for (int n = 0; n < steps; n++) {
                                    // + binds tighter than <<, so each channel is start + delta *
                                    // n / steps before shifting. Band n = 0 gets exactly the start
                                    // color.
                                    int color = deltaA * n / steps + startA << 24 | deltaR * n / steps + startR << 16 | deltaG * n / steps + startG << 8
                                            | deltaB * n / steps + startB;
                                    fillRectAlpha(GLLib.graphics, x, y, step, height, color);
                                    x += step;
                                }
                                // Filling up to right, not one more step, keeps the gradient
                                // inside the element width when width is not a multiple of step.
                                fillRectAlpha(GLLib.graphics, x, y, right - x, height, endA << 24 | endR << 16 | endG << 8 | endB);
                                return;
                            }
                        case 1:
                            {
                                int steps = (height - 1) / step;
                                int bottom = y + height;
                                int n = 0;
                                int bandY = y;
                                while (n < steps) {
                                    int color = deltaA * n / steps + startA << 24 | deltaR * n / steps + startR << 16 | deltaG * n / steps + startG << 8
                                            | deltaB * n / steps + startB;
                                    fillRectAlpha(GLLib.graphics, x, bandY, width, step, color);
                                    n++;
                                    bandY += step;
                                }
                                // Same remainder rule as the horizontal case, using bottom.
                                fillRectAlpha(GLLib.graphics, x, bandY, width, bottom - bandY, endA << 24 | endR << 16 | endG << 8 | endB);
                                return;
                            }
                        default:
                            return;
                    }
                }
            case 6:
                if (element[8] >= 0) {
                    short font = element[7];
                    short stringId = element[8];
                    short anchor = element[5];
                    short spacing = element[6];
                    short width = element[9];
                    short height = element[10];
                    short palette = element[11];
                    // The pack index is the string id above its low 10 bits; pack < 32 also keeps
                    // the lookup inside the pack table.
                    int pack = stringId >> 10;
                    // only draw strings whose pack is loaded
                    if (GLLib.loadedStringPacks != null && pack < 32 && GLLib.loadedStringPacks[pack] >= 0) {
                        drawAlignedText(font, getString(stringId), x, y, anchor, spacing, width, height, palette);
                    }
                }
                break;
            case 7:
                if (element[5] >= 0 && element[7] >= 0) {
                    short spriteIndex = element[5];
                    if (sprites != null && sprites.length > spriteIndex && sprites[spriteIndex] != null) {
                        int anim = element[7];
                        int frame = element[8];
                        int flags = element[9];
                        short scale = 100;
                        if (overrideLayout) {
                            anim = overrideAnim;
                            frame = overrideFrame;
                            flags = overrideAnchor;
                            scale = overrideScale;
                        } else if (frame == -1) {
                            frame = GLLib.frameCounter;
                        } else if (frame == -2) {
                            frame = altFrameCounter;
                        }
                        sprites[spriteIndex].setPalette(element[6]);
                        if (scale == 100) {
                            // && binds before ||, so sprite 5 takes this path on every screen and
                            // sprite 6 only on screen 35. For language 5 they draw the next
                            // animation.
                            if (screenId == 35 && spriteIndex == 6 || spriteIndex == 5) {
                                paintSpriteAnim(spriteIndex, languageIndex == 5 ? anim + 1 : anim, frame, x, y, flags);
                                break;
                            }
                            paintSpriteAnim(spriteIndex, anim, frame, x, y, flags);
                            break;
                        }
                        // Only override scales other than 100 get here; the frame is wrapped by
                        // the animation's frame count.
                        long time = frame;
                        Sprite sprite = sprites[spriteIndex];
                        if (sprite != null) {
                            int frameIndex = getAnimFrame(sprite, anim, (int) (time % getFrameCount(sprite, anim)));
                            sprite.paintAnimFrameScaled(GLLib.graphics, anim, frameIndex, x, y, flags, scale);
                        }
                    }
                }
                break;
            case 8:
                // Text variants are drawn through a type-6 copy in tempElement, so the layout data
                // is never changed. tempElement must be at least as long as the element.
                copyShorts(element, tempElement);
                tempElement[0] = 6;
                drawElementText(new StringBuffer().append(getString(315)).append(" ").append(displayNumber).toString(), tempElement);
                break;
            case 9:
                {
                    copyShorts(element, tempElement);
                    getSelectedIndex();
                    int iconX = 0;
                    int iconWidth;
                    String text;
                    // Game states 49 and 51 show secondaryValue with icon frame 32; every other
                    // state shows primaryValue with icon frame 27.
                    if (gameState != 49 && gameState != 51) {
                        text = new StringBuffer("\\3").append(GLLib.formatValue(primaryValue, languageIndex)).toString();
                        iconWidth = sprites[35].getFrameWidth(27);
                    } else {
                        text = new StringBuffer("\\3").append(GLLib.formatValue(secondaryValue, languageIndex)).toString();
                        iconWidth = sprites[35].getFrameWidth(32);
                    }
                    // Total width is text + icon + the 5 px gap used again when placing the text.
                    int totalWidth = getTextWidth(1, text) + iconWidth + 5;
                    short height = element[6];
                    short anchor = element[9];
                    // Anchor bit 8 aligns the icon and value to the right edge of element[5], bit
                    // 1 centers them, and bit 4 aligns them left. With none of these bits set,
                    // iconX stays 0.
                    if ((anchor & 8) != 0) {
                        iconX = x + element[5] - totalWidth;
                    } else if ((anchor & 1) != 0) {
                        iconX = x + (element[5] - totalWidth) / 2;
                    } else if ((anchor & 4) != 0) {
                        iconX = x;
                    }
                    if (gameState != 49 && gameState != 51) {
                        if (gameState != 49) {
                            sprites[35].paintFrame(GLLib.graphics, 27, iconX, y - 2, 0);
                            drawText(1, text, iconWidth + iconX + 5, y + height / 2, 6);
                        }
                    } else {
                        sprites[35].paintFrame(GLLib.graphics, 32, iconX, y + 1, 0);
                        drawText(1, text, iconWidth + iconX + 5, y + height / 2, 6);
                    }
                    tempElement[0] = 6;
                    break;
                }
            case 10:
                // drawingNested is true only while the nested layout paints; the overlay is
                // painted after it is cleared.
                drawingNested = true;
                paintNestedLayout();
                drawingNested = false;
                paintLayoutOverlay();
                break;
            case 11:
                copyShorts(element, tempElement);
                tempElement[0] = 6;
                drawElementText(GLLib.formatValue(valueStringIds[getSelectedIndex()], languageIndex), tempElement);
                break;
            case 12:
                copyShorts(element, tempElement);
                // The override position is written into the copy, because drawElementText reads
                // position from the element.
                if (overrideLayout) {
                    tempElement[2] = (short) x;
                    tempElement[3] = (short) y;
                }
                tempElement[0] = 6;
                drawElementText(layoutTexts[screenId][tempElement[8]], tempElement);
                break;
            case 13:
                {
                    // two-colored bar split by the current bar values, out of 20 units
                    short width = element[5];
                    short height = element[6];
                    // The bar is split out of 20 units. With barTotal 20, barRemaining 5 and width
                    // 200, the first part is 150 px and the second 50 px.
                    int firstWidth = (barTotal - barRemaining) * width / 20;
                    int secondWidth = barRemaining * width / 20;
                    GLLib.graphics.setColor(16776960);
                    GLLib.fillRect(x, y, firstWidth, height);
                    GLLib.graphics.setColor(159);
                    GLLib.fillRect(firstWidth + x, y, secondWidth, height);
                    GLLib.graphics.setColor(16776960);
                    // The outline is drawn last, in the first color, over both parts.
                    GLLib.drawRect(x, y, width, height);
                    break;
                }
            default:
                break;
        }
    }

    // Sets the alpha byte of every palette color of a sprite from the given masks, scaled by alpha.
    private static void applyPaletteAlpha(int spriteIndex, byte[][] alphaMasks, int alpha) {
        // Alpha below 0 is clamped to 0. Above 255 the level stays 255, so 255 is the cap. A
        // negative sprite index changes nothing.
        int level = 255;
        if (spriteIndex >= 0) {
            if (alpha < 0) {
                alpha = 0;
            }
            if (alpha <= 255) {
                level = alpha;
            }
            Sprite sprite = sprites[spriteIndex];
            for (int paletteIndex = 0; paletteIndex < sprite.paletteCount; paletteIndex++) {
                int[] palette = sprite.palettes[0][paletteIndex];
                // Only as many colors as both the mask and the palette have are touched.
                int count = Math.min(alphaMasks[paletteIndex].length, palette.length);
                for (int colorIndex = 0; colorIndex < count; colorIndex++) {
                    // The mask byte is scaled by level/256: mask 255 at level 128 gives alpha 127.
                    // The RGB bits are kept.
                    palette[colorIndex] = palette[colorIndex] & 0xffffff | (alphaMasks[paletteIndex][colorIndex] & 0xff) * level >> 8 << 24;
                }
            }
        }
    }

    private static void setPalettes(int count, int[][] palettes, short[][] extra, Sprite sprite) {
        sprite.paletteCount = count;
        int sourceLength = palettes[0].length;
        int targetLength = sprite.palettes[0][0].length;
        // When the sprite's palettes are no longer than the source, it keeps the passed arrays
        // themselves, so later writes through either reference reach both.
        if (targetLength <= sourceLength) {
            sprite.palettes[0] = palettes;
        } else {
            for (int n = 0; n < count; n++) {
                int[][] target = sprite.palettes[0];
                int[] source = palettes[n];
                // Otherwise each palette is copied into a new array of the sprite's length;
                // entries past the source length stay 0.
                int[] copy = new int[targetLength];
                System.arraycopy(source, 0, copy, 0, Math.min(targetLength, source.length));
                target[n] = copy;
            }
        }
    }

    private static void drawBuffer(GraphicsContext g, int font, StringBuffer buffer, int x, int y, int anchor) {
        // Clearing first stops characters left over from a longer earlier string from being drawn
        // after this one. The buffer must fit in charBuffer, or getChars throws.
        for (int n = 0; n < charBuffer.length; n++) {
            charBuffer[n] = '\0';
        }
        buffer.getChars(0, buffer.length(), charBuffer, 0);
        uiSprites[1].drawChars(g, null, charBuffer, x, y, anchor, true);
    }

    private static void paintAnimFrame(Sprite sprite, int anim, long time, int x, int y, int flags) {
        if (sprite != null) {
            int frameCount = getFrameCount(sprite, anim);
            // The frame-count check keeps the modulo below from dividing by zero.
            if (frameCount > 0) {
                int frameIndex = getAnimFrame(sprite, anim, (int) (time % frameCount));
                sprite.paintAnimFrame(GLLib.graphics, anim, frameIndex, x, y, flags);
            }
        }
    }

    private static void copyPalettes(Sprite source, Sprite target) {
        // Goes through setPalettes, so the target may end up sharing the source's palette arrays.
        // In-place edits such as applyPaletteAlpha would then show on both sprites.
        int[][] palettes = source.palettes[0];
        setPalettes(source.paletteCount, palettes, null, target);
    }

    private static void drawWrappedText(String text, int font, int x, int y, int width, int height, int anchor, boolean clip) {
        // The wrap result is kept in wrappedLines.
        wrappedLines = uiSprites[1].wrapText(text, width, wrapWords);
        uiSprites[1].drawWrapped(GLLib.graphics, text, wrappedLines, x, y, 0, -1, anchor);
    }

    private static void initMenu(String title, int unused, int[] stringIds) {
        int maxWidth = 0;
        // Menu types 4 and 5 keep their menuOffset between menus.
        if (menuType != 4 && menuType != 5) {
            menuOffset = 0;
        }
        sprites[8].setPalette(0);
        menuTitle = title;
        // The open effect restarts only when menus animate or in game state 18.
        if (animateMenus || gameState == 18) {
            effectTimer = effectDuration;
            menuEffect.reset();
            menuEffect.setSprite(sprites[7]);
            menuEffect.setAnimation(5, 1);
        }
        menuStringIds = stringIds;
        for (int n = 0; n < menuStringIds.length; n++) {
            uiSprites[1].measureString(getString(menuStringIds[n]));
            Sprite.getMeasuredWidth();
        }
        menuSelection = 0;
        menuScroll = 0;
        menuItems = stringIds;
        int n = 0;
        // Leaves maxWidth as the widest item's measured width.
        while (n < menuItems.length) {
            uiSprites[1].measureString(getString(menuItems[n]));
            int width = Sprite.getMeasuredWidth();
            if (width <= maxWidth) {
                width = maxWidth;
            }
            n++;
            maxWidth = width;
        }
        int menuX = GLLib.screenWidth - maxWidth >> 1;
        int menuHeight = menuItems.length * 20;
    }

    private static void drawLabel(String text, String suffix, int x, int y, int anchor) {
        uiSprites[1].setPalette(0);
        // lines is a shared static buffer and is emptied on every call.
        lines.delete(0, lines.length());
        lines.append(text);
        if (suffix != null) {
            lines.append(" ");
            lines.append(suffix);
        }
        drawBuffer(GLLib.graphics, 1, lines, x, y, 3);
    }

    private static void showMessage(String text, boolean force) {
        // A non-forced message is dropped while another is active. A forced one in mode 1 is
        // queued in pendingMessage and shown later. In mode 2 it restarts messageState and
        // replaces the current message.
        if (messageMode == 0 || force) {
            if (force) {
                if (messageMode == 1) {
                    pendingMessage = text;
                    return;
                }
                if (messageMode == 2) {
                    messageState = 0;
                }
            }
            messageFlags |= 1;
            currentMessage = text;
            messageTimer = GameConstants.DEFAULT_DURATION;
            messageDuration = GameConstants.DEFAULT_DURATION;
        }
    }

    private static void drawElementText(String text, short[] element) {
        drawAlignedText(element[7], text, element[2], element[3], element[5], element[6], element[9], element[10], element[11]);
    }

    // Builds ten consecutive track rows starting at the given segment and projects the last one.
    private static void buildRows(boolean primary, int startSegment, int startHeading, int startX, int startY, int startZ) {
        // Primary calls fill rows 0-9 and the others fill rows 11-20; after the loop row is 10 or
        // 21, which gets the projected end point.
        int pitch = segmentPitch[startSegment] - angleOffset;
        int z;
        int x;
        int heading;
        int y;
        int segment;
        resolve: {
            if (primary) {
                hasBranch = false;
                // Looks back up to 10 segments, wrapping below 0 by trackLength, for a link the
                // rows could cross.
                for (int back = 0; back < 10; back++) {
                    int probe = startSegment - back;
                    if (probe < 0) {
                        probe += trackLength;
                    }
                    int link = findLink(probe);
                    if (link != -1) {
                        hasBranch = true;
                        branchReversed = probe == linkTable[link + 2];
                        traceBranch(startX, startY, startZ, startHeading, startSegment, linkTable[link], angleOffset, branchReversed);
                        int target;
                        if (branchReversed) {
                            target = linkTable[link + 3] + back;
                        } else {
                            target = linkTable[link + 2] + back;
                        }
                        traceBranch(branchX, branchY, branchZ, branchHeading, linkTable[link], target, angleOffset, !branchReversed);
                        branchSegment = target;
                        // When not reversed, the primary rows continue along the traced branch.
                        // The branch state is then swapped to hold the start position. When
                        // reversed, break leaves the loop and the rows start at the given
                        // position.
                        if (!branchReversed) {
                            // continue from the branch and keep the start position as the branch state
                            segment = branchSegment;
                            heading = branchHeading;
                            pitch = segmentPitch[segment] - angleOffset;
                            x = branchX;
                            y = branchY;
                            z = branchZ;
                            branchSegment = startSegment;
                            branchHeading = startHeading;
                            branchX = startX;
                            branchY = startY;
                            branchZ = startZ;
                            break resolve;
                        }
                        break;
                    }
                }
            }
            z = startZ;
            y = startY;
            x = startX;
            heading = startHeading;
            segment = startSegment;
        }
        int rise = GLLib.fixedToInt(camera.elevation * cos(pitch));
        // Heights are taken relative to the camera. A camera on a segment other than
        // referenceSegment also has that segment's pitch term subtracted.
        int relZ = z - ((camera.segmentIndex != referenceSegment ? rise + GLLib.fixedToInt(cos(segmentPitch[referenceSegment] - angleOffset) << 10) : rise) + heightOffset);
        int first;
        if (primary) {
            first = 0;
        } else {
            first = 11;
        }
        int row = first;
        int dirY = 0;
        int leftEdge = 0;
        int nextY = 0;
        int nextZ = 0;
        while (row < first + 10) {
            rowFlags[row] = 0;
            rowHeading[row] = heading;
            int dirX = -cos(heading);
            dirY = GLLib.sin(pitch);
            int dirZ = cos(pitch);
            rowSegment[row] = segment;
            rowX[row] = x;
            rowY[row] = y;
            rowZ[row] = relZ;
            rowDirX[row] = dirX;
            rowDirY[row] = dirY;
            rowDirZ[row] = dirZ;
            int previousLeft = x - trackHalfWidth;
            x += scaleFixed(dirX, 12, 10);
            nextY = scaleFixed(dirY, 12, 10) + y;
            nextZ = relZ + scaleFixed(dirZ, 12, 10);
            leftEdge = x - trackHalfWidth;
            storeRowGeometry(row, nextY, dirY, previousLeft, y, relZ, leftEdge, nextY, nextZ);
            int link = findLinkAt(segment);
            if (link != -1) {
                if (primary) {
                    hasBranch = true;
                    branchSegment = startSegment;
                    branchHeading = startHeading;
                    branchX = startX;
                    branchY = startY;
                    branchZ = startZ;
                }
                if (primary) {
                    // Primary rows follow link entry +2 and secondary rows follow entry +3. The
                    // segment is set one below the target before wrapSegment.
                    segment = linkTable[link + 2];
                } else {
                    segment = linkTable[link + 3];
                }
                segment--;
            } else {
                int branch = findBranch(segment);
                if (branch != -1) {
                    // A branch is recorded only when at least one more primary row remains after
                    // this one.
                    if (primary && row + 1 < 10) {
                        hasBranch = true;
                        branchReversed = segment == branchTable[branch];
                        branchRow = row;
                        traceBranch(startX, startY, startZ, startHeading, startSegment, branchTable[branch + 2], angleOffset, branchReversed);
                        int target;
                        if (branchReversed) {
                            target = branchTable[branch + 1] - row;
                        } else {
                            target = branchTable[branch] - row;
                        }
                        traceBranch(branchX, branchY, branchZ, branchHeading, branchTable[branch + 2], target, angleOffset, !branchReversed);
                        branchSegment = target;
                    }
                    segment = branchTable[branch + 2] - 1;
                }
            }
            segment = wrapSegment(segment);
            heading += segmentCurve[segment];
            pitch = segmentPitch[segment] - angleOffset;
            row++;
            relZ = nextZ;
            y = nextY;
        }
        // Width and scale are zeroed first, so an end point that is not projected reads as width
        // 0.
        rowScreenWidth[row] = 0;
        rowScale[row] = 0;
        // Only points at least 200 ahead and moving away are projected. This also keeps the
        // divisor well above zero.
        if (nextY >= 200 && dirY > 0) {
            int scale = (projectionDistance << 12) / nextY;
            int screenY = horizonY - GLLib.fixedToInt(nextZ * scale);
            // 400 centers the road horizontally on the 800 px screen.
            int screenX = GLLib.fixedToInt(leftEdge * scale) + 400;
            int roadWidth = GLLib.fixedToInt((trackHalfWidth << 1) * scale);
            rowX[row] = x;
            rowY[row] = y;
            rowZ[row] = relZ;
            // Roads narrower than 50 px widen to 50 around their center: width 30 gives -20,
            // shifting x by -10.
            if (roadWidth < 50) {
                roadWidth -= 50;
                screenX += roadWidth >> 1;
                roadWidth = 50;
            }
            rowScreenX[row] = screenX;
            rowScreenY[row] = screenY;
            rowScreenWidth[row] = roadWidth;
            rowScale[row] = scale;
        }
    }

    // TEA block encryption of data in place with a 128-bit key.
    private static void teaEncrypt(byte[] data, byte[] key) throws IOException {
        // The key supplies four ints, so it must hold at least 16 bytes.
        openBuffer(key);
        int key0 = readInt();
        int key1 = readInt();
        int key2 = readInt();
        int key3 = readInt();
        closeBuffer();
        int length = data.length;
        openBuffer(data);
        // Each pass reads two ints, encrypts them and rewinds 8 bytes to overwrite them, so data
        // is handled in 8-byte blocks.
        for (int offset = 0; offset < length; offset += 8) {
            int value0 = readInt();
            int value1 = readInt();
            int sum = 0;
            for (int round = 0; round < 32; round++) {
                // Subtracting this constant steps sum through the TEA schedule, 32 times per
                // block.
                sum -= 1640531527;
                // + binds tighter than ^, so each half is ((v << 4) + k) ^ (v + sum) ^ ((v >> 5) +
                // k'). The shift is the signed >>, and a matching decoder has to use the same
                // shift.
                value0 += (value1 << 4) + key0 ^ value1 + sum ^ (value1 >> 5) + key1;
                value1 += (value0 << 4) + key2 ^ value0 + sum ^ (value0 >> 5) + key3;
            }
            skipBytes(-8);
            writeInt(value0);
            writeInt(value1);
        }
        closeBuffer();
    }

    private static void copyInts(int[] source, int[] target) {
        // Copying an array onto itself is skipped. The target must be at least as long as the
        // source.
        if (target != source) {
            System.arraycopy(source, 0, target, 0, source.length);
        }
    }

    private static void startSequence(short[] data) {
        if (data != null && data.length != 0) {
            sequenceIndex = 0;
            sequenceState = 0;
            sequenceTimer = 0;
            sequenceData = data;
            // data holds pairs, so the length counts pairs and an odd last value is ignored. Null
            // or empty data only sets state -1.
            sequenceLength = data.length / 2;
        } else {
            sequenceState = -1;
        }
    }

    private static void copyShorts(short[] source, short[] target) {
        if (target != source) {
            System.arraycopy(source, 0, target, 0, source.length);
        }
    }

    // Positions the slot elements depending on how many slots the selected layout has.
    private static void arrangeSlots(short[][] elements, int unused1, int unused2) {
        int slot = 0;
        int count = layoutSlots[selectedLayout].length;
        int offsetX;
        int offsetY;
        // One slot shifts everything right by 152 and down by 72, two slots shift down only, and
        // more slots use the base positions.
        if (count == 1) {
            offsetX = 152;
            offsetY = 72;
        } else if (count == 2) {
            offsetY = 72;
            offsetX = 0;
        } else {
            offsetY = 0;
            offsetX = 0;
        }
        for (int n = 0; n < 2; n++) {
            // The first loop sets y for elements n+26 and n+27 of each group. The second sets x
            // for elements 26 and 28, stepping by two.
            elements[n + 26][3] = (short) (offsetY + 102);
            elements[n + 42][3] = (short) (offsetY + 108);
            elements[n + 30][3] = (short) (offsetY + 170);
            elements[n + 34][3] = (short) (offsetY + 121);
            elements[n + 38][3] = (short) (offsetY + 127);
            elements[n + 51][3] = (short) (offsetY + 187);
        }
        for (int n = 0; n < 2; n++) {
            elements[(n << 1) + 26][2] = (short) (offsetX + 178);
            elements[(n << 1) + 42][2] = (short) (offsetX + 192);
            elements[(n << 1) + 30][2] = (short) (offsetX + 185);
            elements[(n << 1) + 34][2] = (short) (offsetX + 281);
            elements[(n << 1) + 38][2] = (short) (offsetX + 343);
        }
        offsetX += 201;
        elements[46][2] = (short) offsetX;
        offsetY += 115;
        elements[46][3] = (short) offsetY;
        // Element 55 is placed against the first slot holding 70: 20 px right of its element and
        // 113 px below it. With no such slot it stays where it is.
        while (slot < count) {
            if (layoutSlots[selectedLayout][slot] != 70) {
                slot++;
                continue;
            }
            elements[55][2] = (short) (elements[slot + 34][2] + 20);
            slot += 34;
            elements[55][3] = (short) (elements[slot][3] + 113);
            break;
        }
    }

    // Intersection of the segments start1-end1 and start2-end2, written to out when they cross.
    public static boolean intersectSegments(int[] start1, int[] end1, int[] start2, int[] end2, int[] out) {
        boolean found = false;
        // A zero denominator means parallel or collinear lines; the method returns false and
        // leaves out untouched.
        int denominator = start1[0] * (end2[1] - start2[1]) + end1[0] * (start2[1] - end2[1]) + end2[0] * (end1[1] - start1[1])
                + start2[0] * (start1[1] - end1[1]);
        if (denominator != 0) {
            // t and u are fractions scaled by 4096 along each segment. Each numerator times 4096
            // must still fit in an int.
            int t = (start1[0] * (end2[1] - start2[1]) + start2[0] * (start1[1] - end2[1]) + end2[0] * (start2[1] - start1[1]) << 12) / denominator;
            int u = (-(start1[0] * (start2[1] - end1[1]) + end1[0] * (start1[1] - start2[1]) + start2[0] * (end1[1] - start1[1])) << 12) / denominator;
            // Only crossings inside both segments, endpoints included, count.
            if (t >= 0 && t <= FixedMath.toFixed(1) && u >= 0 && u <= FixedMath.toFixed(1)) {
                out[0] = GLLib.fixedToInt((start1[0] << 12) + (end1[0] - start1[0]) * t);
                out[1] = GLLib.fixedToInt((start1[1] << 12) + (end1[1] - start1[1]) * t);
                found = true;
            }
        }
        return found;
    }
}
