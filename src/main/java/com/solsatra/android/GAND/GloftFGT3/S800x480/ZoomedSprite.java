/*
 * Builds scaled and perspective-warped copies of sprite frames and draws them on an 800 by 480
 * target. buildFrame composes a frame from its modules, reached through prepareFrame,
 * loadFrameWithLevel or loadFrameTable. It stores the result as palette-index bytes or ARGB pixels
 * in a 300-slot key/object table that all the static methods share. The draw routines find their
 * entry by the same makeKey value, sample it with 12-bit fixed-point steps into the shared
 * GameEngine.lineBuffer, and usually pass that buffer to GLLib.drawRGB. Palettes are copied per
 * sprite into two static caches, and the global index set by setPaletteIndex picks the colour row,
 * so initCaches must run before any build or draw.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.r;

public final class ZoomedSprite {

    private static boolean s_enabled = true;
    /**
     * Number of leading slots in the two table arrays that hold live entries; inserts and removals
     * keep the live entries packed at the front.
     */
    private static int s_cachedSpriteCount = 0;
    /**
     * Keys built by makeKey; slot i pairs with slot i of s_cachedSprites. The arrays have 300
     * slots and never grow, so the table holds at most 300 prepared frames, animation tables and
     * tile sets.
     */
    private static int[] s_cachedSpriteKeys = new int[300];
    private static ZoomedSprite[] s_cachedSprites = new ZoomedSprite[300];
    /**
     * Palette row chosen by setPaletteIndex; every draw reads it to index the palette caches, fx
     * palettes and tile arrays, so it must be in range for whichever of those the drawn entry
     * uses.
     */
    private static int s_currentPaletteIndex;
    private static boolean s_paletteModified;
    private static int s_paletteOwnerId;
    /**
     * Per-sprite palette copies indexed [cacheIndex][palette][colour], where cacheIndex is the
     * sprite id, or the id plus 237 for textures; findFirstOpaque fills a palette's row once and
     * clearFrames drops the sprite's rows.
     */
    private static int[][][] s_baseFrameCache;
    /**
     * Second copy with the same layout; the draws prefer it over s_baseFrameCache when the sprite
     * has a row here, and being public it can be recoloured without touching the base copy.
     */
    public static int[][][] s_paletteFrameCache;
    /**
     * ARGB pixels of the composed frame, width times height, row by row; set when the frame came
     * from module images rather than index data.
     */
    private int[] m_pixels;
    /**
     * One palette index per pixel in the same layout, read back with & 0xFF so indices 0 to 255
     * are usable.
     */
    private byte[] m_palettedPixels;
    /**
     * Frame width, height and the frame rectangle's left and top, in that order; width and height
     * are read back unsigned.
     */
    private short[] m_dimensions;
    /**
     * Set by the constructor; buildTiles uses it to choose the tile count and the sprite array.
     */
    private boolean isTexture;
    /**
     * Palette whose module images produced m_pixels, or -1; when it differs from the current
     * palette the draws fall back to m_palettedPixels.
     */
    private int m_paletteId;
    private boolean m_hasTiles = false;
    /**
     * Four shorts per tile: width, height and the scaled frame left and top.
     */
    private short[] m_tileInfo;
    /**
     * Tile objects indexed [palette][tile], built by buildTiles for the current palette only.
     */
    private r[][] m_tiles;
    /**
     * Per-palette counter that buildTiles resets to 0 and renderFrameTo checks before drawing a
     * tile.
     */
    private int[] m_tileCount;
    /**
     * Five shorts per animation frame: duration, x offset, y offset, flags and the frame id that
     * was prepared for it.
     */
    private short[] m_frameTable;
    private int m_frameTableSize;
    /**
     * Counts the type-1 modules met while composing; a nonzero count makes buildFrame build fx
     * palettes, and a rebuild of the same entry adds to it rather than resetting it.
     */
    private int m_animatedFrameCount = 0;
    private int m_spriteId;
    /**
     * Palettes the draws use in place of the caches when present, indexed by the current palette
     * index.
     */
    private int[][] m_fxPalettes;
    /**
     * Working rows, one per sprite palette plus one per fx palette; free colour slots hold
     * 0xFF00FF until a type-1 module claims them.
     */
    private int[][] m_fxPaletteTakenRefs;
    /**
     * For each remapped colour slot, the ordinal of the type-1 module that claimed it.
     */
    private int[] m_fxPaletteRefs;
    private int m_frameId;
    /**
     * Palette index written to every cell of a new frame buffer and skipped when paletted modules
     * are copied in; it is the result of the last findFirstOpaque call in buildFrame.
     */
    private int m_transparentColor;

    /**
     * Records only the entry's identity; reserved is not stored, and buildFrame or buildTiles
     * fills in all pixel and palette data later.
     */
    private ZoomedSprite(final int spriteId, final int frameId, final int reserved, final boolean texture) {
        this.m_spriteId = spriteId;
        this.isTexture = texture;
        this.m_frameId = frameId;
    }

    /**
     * Writes a debug line for a table failure, decoding the key back into its fields; key -1 means
     * no entry and prints every field as -1. Code 0 is a missing table, 1 a null entry, 2 a
     * duplicate key and 3 a second init; any other code prints nothing.
     */
    private static void reportError(final int key, final int errorCode) {
        int texture = -1;
        int spriteId;
        int frameId;
        int anim;
        if (key != -1) {
            // Sprite and frame are each taken as ten bits here, so a sprite id above 1023 prints
            // only its low ten bits.
            spriteId = key >> 10 & 0x3FF;
            frameId = key & 0x3FF;
            anim = key >> 30 & 0x1;
            texture = key >> 31 & 0x1;
        } else {
            anim = -1;
            frameId = -1;
            spriteId = -1;
        }
        switch (errorCode) {
            case 0:
                GLLib.debugLog("s_zoomedSpriteTable have not been init!");
                break;
            case 1:
                GLLib.debugLog(new StringBuffer("sprite:").append(spriteId).append(" frame:").append(frameId).append(" isAnim:").append(anim).append(" isTexture:").append(texture).append(" value == null").toString());
                break;
            case 2:
                GLLib.debugLog(new StringBuffer("sprite:").append(spriteId).append(" frame:").append(frameId).append(" isAnim:").append(anim).append(" isTexture:").append(texture).append(" already in the hashtable!").toString());
                break;
            case 3:
                GLLib.debugLog("s_zoomedSpriteTable have already init!");
                break;
            default:
                break;
        }
    }

    // Caches the base and working copies of a palette and returns the index of its first fully transparent colour.
    private static int findFirstOpaque(final int spriteId, final int paletteId, final boolean texture) {
        // Stays 0 when no palette entry has a zero alpha byte, so callers cannot tell that case
        // from a transparent entry at index 0.
        int result = 0;
        // spriteId here is the cache index; texture callers pass the id plus 237, and subtracting
        // 237 reaches the right GameEngine.extraSprites slot.
        final SpriteSet set = texture ? GameEngine.extraSprites[spriteId - 237] : GameEngine.sprites[spriteId];
        // Row arrays are sized by the set's palette count on first use; s_baseFrameCache itself
        // must already exist, which only initCaches arranges.
        if (ZoomedSprite.s_baseFrameCache[spriteId] == null) {
            ZoomedSprite.s_baseFrameCache[spriteId] = new int[set.paletteCount][];
        }
        if (ZoomedSprite.s_paletteFrameCache[spriteId] == null) {
            ZoomedSprite.s_paletteFrameCache[spriteId] = new int[set.paletteCount][];
        }
        // The base copy is made once per palette and kept on later calls, so later edits to the
        // set's palette do not reach it; only the first entry of set.palettes is ever copied.
        if (ZoomedSprite.s_baseFrameCache[spriteId][paletteId] == null) {
            ZoomedSprite.s_baseFrameCache[spriteId][paletteId] = new int[set.palettes[0][paletteId].length];
            System.arraycopy(set.palettes[0][paletteId], 0, ZoomedSprite.s_baseFrameCache[spriteId][paletteId], 0, set.palettes[0][paletteId].length);

            // Example: alpha bytes FF, FF, 00 in the first three entries give a result of 2.
            for (int i = 0; i < set.palettes[0][paletteId].length; ++i) {
                if ((set.palettes[0][paletteId][i] & 0xFF000000) == 0x0) {
                    result = i;
                    break;
                }
            }
        } else {
            // The same search runs when the copy already exists, so the returned index does not
            // depend on the cache state.
            for (int j = 0; j < set.palettes[0][paletteId].length; ++j) {
                if ((set.palettes[0][paletteId][j] & 0xFF000000) == 0x0) {
                    result = j;
                    break;
                }
            }
        }
        // The working copy is likewise made only once; the length test skips a palette index
        // beyond the row array.
        if (ZoomedSprite.s_paletteFrameCache[spriteId].length > paletteId && ZoomedSprite.s_paletteFrameCache[spriteId][paletteId] == null) {
            ZoomedSprite.s_paletteFrameCache[spriteId][paletteId] = new int[set.palettes[0][paletteId].length];
            System.arraycopy(set.palettes[0][paletteId], 0, ZoomedSprite.s_paletteFrameCache[spriteId][paletteId], 0, set.palettes[0][paletteId].length);
        }

        return result;
    }

    // Key layout: bit 31 texture, bit 30 animation, bits 10..29 sprite, bits 0..9 frame.
    private static int makeKey(final int spriteId, final int frameId, final boolean anim, final boolean texture) {
        // The parts are added rather than ORed, which gives the same bits as long as the frame id
        // is below 1024 and the sprite id below 2^20. Example: sprite 5, frame 3, no flags gives
        // (5 << 10) + 3 = 5123; a texture key has the sign bit set and is negative.
        return ((!texture ? 0 : 1) << 31) + (((anim ? 1 : 0) << 30) + ((spriteId << 10) + frameId));
    }

    /**
     * Stretches a prepared texture frame to scaleX by scaleY pixels, placed from x, y on the 800
     * by 480 screen; flag bit 0 mirrors columns and bit 1 mirrors rows. Only the texture key is
     * looked up, so the frame must have been built with texture set.
     */
    public static void drawSpriteTransformed(final int spriteId, final int frameId, final int scaleX, final int scaleY, int x, int y, final int flags) {
        final ZoomedSprite lookup = findSprite(makeKey(spriteId, frameId, false, true));

        if (lookup == null) {
            GLLib.debugLog(new StringBuffer("Not prepare spriteID:").append(spriteId).append(" frameID:").append(frameId).append(" yet!").toString());
            return;
        }
        // Textures sit 237 slots above plain sprites in the palette caches.
        final int cacheIndex = spriteId + 237;
        final int paletteIndex = ZoomedSprite.s_currentPaletteIndex;
        int width = 0;
        int height = 0;
        byte[] indices;
        int[] palette;
        int[] pixels;
        // Index data is used when there are no ARGB pixels, or when those pixels were built for a
        // palette other than the current one.
        if (lookup.m_palettedPixels != null && (lookup.m_pixels == null || paletteIndex != lookup.m_paletteId)) {
            // When the entry has fx palettes, the current palette index must be below their count.
            palette = lookup.m_fxPalettes != null ? lookup.m_fxPalettes[paletteIndex]
                    : ZoomedSprite.s_paletteFrameCache[cacheIndex] != null ? ZoomedSprite.s_paletteFrameCache[cacheIndex][paletteIndex]
                    : ZoomedSprite.s_baseFrameCache[cacheIndex][paletteIndex];
            indices = lookup.m_palettedPixels;
            pixels = null;
        } else {
            pixels = lookup.m_pixels;
            indices = null;
            palette = null;
        }
        short offsetX;
        short offsetY;
        // Tiled entries keep width and height at 0, and the copy below runs only for untiled
        // entries, so they draw nothing here.
        if (!lookup.m_hasTiles) {
            width = lookup.m_dimensions[0] & 0xFFFF;
            height = lookup.m_dimensions[1] & 0xFFFF;
            offsetX = lookup.m_dimensions[2];
            offsetY = lookup.m_dimensions[3];
        } else {
            offsetY = 0;
            offsetX = 0;
        }
        int clipHighX = 0;
        // zoomX is the target-to-frame width ratio in 12-bit fixed point; example: a 64-wide frame
        // stretched to 128 gives 8192, that is 2.0.
        final int zoomX = GLLib.fixedDiv(GLLib.intToFixed(scaleX), GLLib.intToFixed(width));
        final int zoomY = GLLib.fixedDiv(GLLib.intToFixed(scaleY), GLLib.intToFixed(height));
        // The frame offsets are scaled as well; drawWidth is right minus left, so truncating both
        // ends can make it differ from scaleX by one.
        final int left = GLLib.fixedToInt(offsetX * zoomX);
        final int top = GLLib.fixedToInt(offsetY * zoomY);
        final int right = GLLib.fixedToInt((offsetX + width) * zoomX);
        final int bottom = GLLib.fixedToInt((offsetY + height) * zoomY);
        final int drawWidth = right - left;
        final int drawHeight = bottom - top;
        // Nothing is drawn when the scaled size rounds to zero in either direction.
        if (drawWidth == 0 || drawHeight == 0) {
            return;
        }
        int endX;
        int clipLowX;
        int stepX;
        int startX;
        // Unflipped: the columns past the right edge at 800 and those left of 0 are trimmed, and x
        // moves to the first visible column.
        if ((flags & 0x1) == 0x0) {
            if (x + right > 800) {
                clipHighX = x + right - 800;
            }
            if (x < 0) {
                clipLowX = -x;
                x += clipLowX;
            } else {
                clipLowX = 0;
            }
            endX = drawWidth - clipHighX;
            stepX = 1;
            startX = clipLowX;
        } else {
            int flippedRight = x + right;
            if (flippedRight > 800) {
                clipLowX = flippedRight - 800;
            } else {
                clipLowX = 0;
            }
            if (flippedRight - right < 0) {
                clipHighX = -(flippedRight - right);
                flippedRight += clipHighX;
            } else {
                clipHighX = 0;
            }
            startX = drawWidth - 1 - clipHighX;
            x = flippedRight - right;
            endX = clipLowX - 1;
            stepX = -1;
        }
        int clipHighY;
        int stepY;
        int startY;
        int clipLowY;
        int endY;
        // Rows follow the same scheme against a height of 480.
        if ((flags & 0x2) == 0x0) {
            if (y + bottom > 480) {
                clipHighY = y + bottom - 480;
            } else {
                clipHighY = 0;
            }
            if (y < 0) {
                startY = -y;
                y += startY;
            } else {
                startY = 0;
            }
            stepY = 1;
            clipLowY = startY;
            endY = drawHeight - clipHighY;
        } else {
            if (y > 480) {
                clipLowY = y - 480;
            } else {
                clipLowY = 0;
            }
            if (y - bottom < 0) {
                clipHighY = -(y - bottom);
                y += clipHighY;
            } else {
                clipHighY = 0;
            }
            startY = drawHeight - 1 - clipHighY;
            stepY = -1;
            endY = clipLowY - 1;
            y -= bottom;
        }
        final int visibleWidth = drawWidth - clipLowX - clipHighX;
        final int visibleHeight = drawHeight - clipLowY - clipHighY;
        // The whole visible block must fit in the shared line buffer; otherwise the call draws
        // nothing, without any message.
        if (visibleWidth * visibleHeight < GameEngine.lineBuffer.length && visibleWidth > 0 && visibleHeight > 0) {
            // 2^24 divided by the zoom is the source step per target pixel in 12-bit fixed point;
            // example: zoomX 8192 gives 2048, half a source pixel per target pixel.
            final int stepFixedX = 16777216 / zoomX;
            final int stepFixedY = 16777216 / zoomY;
            int srcX;
            if (stepX > 0) {
                srcX = startX * stepFixedX;
            } else {
                // A mirrored walk starts at the last source column, less the clipped columns;
                // adding 4095 keeps the start just under the next whole pixel, so truncation lands
                // on column width - 1.
                srcX = GLLib.intToFixed(width - 1) - clipHighX * stepFixedX + 4096 - 1;
            }
            int srcY;
            if (stepY > 0) {
                srcY = startY * stepFixedY;
            } else {
                srcY = GLLib.intToFixed(height - 1) - clipHighY * stepFixedY + 4096 - 1;
            }
            final int incX = stepFixedX * stepX;
            final int incY = stepFixedY * stepY;
            int destRow = 0;
            final int[] rgbTemp = GameEngine.lineBuffer;
            // Each target row reads source row srcY >> 12 and walks srcX across it by incX, taking
            // the integer column with >> 12.
            if (!lookup.m_hasTiles) {
                int skippedRows = 0;
                if (indices != null) {
                    for (; startY != endY; startY += stepY) {
                        final int row = GLLib.fixedToInt(srcY);
                        final int rowOffset = row * width;
                        // Source rows at or past the height are not written but counted, and the
                        // drawn height shrinks by that count.
                        if (row >= 0 && row < height) {
                            int destIndex = destRow;
                            int sx = srcX;
                            for (int col = startX; col != endX; col += stepX) {
                                rgbTemp[destIndex] = palette[indices[(sx >> 12) + rowOffset] & 0xFF];
                                destIndex++;
                                sx += incX;
                            }
                        } else if (row >= 0) {
                            skippedRows++;
                        }
                        // destRow advances by the visible width on every row, written or not, so
                        // buffer rows stay matched to target rows.
                        destRow += visibleWidth;
                        srcY += incY;
                    }
                } else {
                    for (; startY != endY; startY += stepY) {
                        final int row = GLLib.fixedToInt(srcY);
                        final int rowOffset = row * width;
                        if (row >= 0 && row < height) {
                            int destIndex = destRow;
                            int sx = srcX;
                            for (int col = startX; col != endX; col += stepX) {
                                rgbTemp[destIndex] = pixels[(sx >> 12) + rowOffset];
                                destIndex++;
                                sx += incX;
                            }
                        } else if (row >= 0) {
                            skippedRows++;
                        }
                        destRow += visibleWidth;
                        srcY += incY;
                    }
                }
                // Draws visibleWidth by visibleHeight - skippedRows pixels from the start of the
                // line buffer at the clipped position.
                GLLib.drawRGB(GLLib.graphics, GameEngine.lineBuffer, 0, visibleWidth, x, y, visibleWidth, visibleHeight - skippedRows, true);
            }
        }
    }

    /**
     * Draws a texture frame as a trapezoid between screen rows startY and endY: row startY spans
     * topLeft to topRight and row endY spans bottomLeft to bottomRight, with the edges
     * interpolated linearly. Each target row shows one source row stretched across its span; flag
     * bit 0 mirrors horizontally and bit 1 vertically.
     */
    public static void drawPerspectiveX(final int spriteId, final int frameId, int startY, int endY, int topLeft, int topRight, int bottomLeft,
                                        int bottomRight, final int flags, final boolean reserved) {
        // Empty or inverted spans, and shapes wholly above or below the 480-row screen, are
        // rejected before any lookup.
        if (startY >= endY || topLeft > topRight || bottomLeft > bottomRight || endY <= 0 || startY >= 480) {
            return;
        }
        final ZoomedSprite lookup = findSprite(makeKey(spriteId, frameId, false, true));
        if (lookup == null) {
            GLLib.debugLog(new StringBuffer("Not prepare spriteID:").append(spriteId).append(" frameID:").append(frameId).append(" yet!").toString());
            return;
        }
        final int cacheIndex = spriteId + 237;
        final int paletteIndex = ZoomedSprite.s_currentPaletteIndex;
        final boolean flipX = (flags & 0x1) != 0x0;
        final boolean flipY = (flags & 0x2) != 0x0;
        final int width = lookup.m_dimensions[0] & 0xFFFF;
        final int height = lookup.m_dimensions[1] & 0xFFFF;
        int rows = endY - startY;
        final int heightFixed = GLLib.intToFixed(height);
        // Source rows advance by height / rows per target row; example: a 32-row frame over 64
        // rows gives 2048, one source row every two target rows.
        int stepV = heightFixed / rows;
        int srcV = 0;
        // Mirrored vertically: the walk starts one step below the bottom and moves upward.
        if (flipY) {
            srcV = heightFixed - stepV;
            stepV = -stepV;
        }
        final int widthFixed = GLLib.intToFixed(width);
        // Per-row change of the left and right edges, in fixed point.
        final int stepLeft = GLLib.intToFixed(bottomLeft - topLeft) / rows;
        final int stepRight = GLLib.intToFixed(bottomRight - topRight) / rows;
        int leftFixed = GLLib.intToFixed(topLeft);
        int rightFixed = GLLib.intToFixed(topRight);
        // Rows above the screen are skipped by advancing the source row and both edges by the same
        // count; the call ends if that runs past the frame.
        if (startY < 0) {
            final int skip = 0 - startY;
            rows -= skip;
            if (rows <= 0) {
                return;
            }
            srcV = stepV * skip + srcV;
            if (srcV < 0 || srcV >= heightFixed) {
                return;
            }
            leftFixed += stepLeft * skip;
            rightFixed = stepRight * skip + rightFixed;
            topLeft = GLLib.fixedToInt(leftFixed);
            topRight = GLLib.fixedToInt(rightFixed);
            startY = 0;
        }
        int srcRow = GLLib.fixedToInt(srcV);
        // The first source row must lie within the frame, else nothing is drawn.
        if (srcRow < 0 || srcRow >= height) {
            return;
        }

        // Rows below 480 are trimmed, and the bottom edges are pulled back by the same number of
        // steps; these values only feed the bounding box below.
        if (endY > 480) {
            final int overflow = endY - 480;
            rows -= overflow;
            if (rows <= 0) {
                return;
            }
            bottomLeft = GLLib.fixedToInt(GLLib.intToFixed(bottomLeft) - stepLeft * overflow);
            bottomRight = GLLib.fixedToInt(GLLib.intToFixed(bottomRight) - overflow * stepRight);
            endY = 480;
        }

        // The horizontal bounding box of both edges, clamped to the 800-pixel width, sets the
        // width of the block written into the line buffer.
        int min = Math.min(topLeft, bottomLeft);
        if (min < 0) {
            min = 0;
        }
        int max = Math.max(topRight, bottomRight);
        if (max > 800) {
            max = 800;
        }
        final int spanWidth = max - min;

        if (spanWidth <= 0) {
            return;
        }
        // The block is spanWidth by rows and must fit in the line buffer; fillBuffer then resets
        // that many cells, so pixels outside the trapezoid keep the fill value.
        final int area = spanWidth * rows;
        if (area >= GameEngine.lineBuffer.length) {
            GLLib.debugLog("DrawXPerspective the destination is larger than the buffer!");
            return;
        }

        GameEngine.fillBuffer(GameEngine.lineBuffer, 0, area);

        int[] palette = null;
        byte[] indices = null;
        int[] pixels = null;
        // Unlike the flat draws, index data is used whenever it exists, whatever palette any ARGB
        // pixels were built for.
        if (lookup.m_palettedPixels != null) {
            palette = lookup.m_fxPalettes != null ? lookup.m_fxPalettes[paletteIndex]
                    : ZoomedSprite.s_paletteFrameCache[cacheIndex] != null ? ZoomedSprite.s_paletteFrameCache[cacheIndex][paletteIndex]
                    : ZoomedSprite.s_baseFrameCache[cacheIndex][paletteIndex];
            indices = lookup.m_palettedPixels;
        } else {
            pixels = lookup.m_pixels;
        }
        int left = GLLib.fixedToInt(leftFixed);
        int right = GLLib.fixedToInt(rightFixed);
        int rowOffset = 0;
        final int[] rgbTemp = GameEngine.lineBuffer;
        // The paletted and ARGB loops below differ only in how a colour is fetched.
        if (palette != null) {
            for (int row = startY; row < endY; row++) {
                // Rows whose span is empty or lies wholly outside the box keep the fill value, but
                // they still advance every stepper.
                if (left < right && left < max && right > min) {
                    int srcU = 0;
                    int lastU = 0;
                    int srcIndex = srcRow * width;
                    // Source columns per target pixel; example: a 64-wide frame over a 128-pixel
                    // span gives 2048.
                    int stepU = GLLib.intToFixed(width) / (right - left);
                    // Mirrored: srcU starts one step before the right end, and the first loop pass
                    // moves srcIndex by u - 0, jumping straight to that column.
                    if (flipX) {
                        srcU = widthFixed - stepU;
                        stepU = -stepU;
                    }
                    int destIndex;
                    // A span starting left of the box also skips its hidden pixels in the source.
                    if (left < min) {
                        srcU += (min - left) * stepU;
                        destIndex = rowOffset;
                        left = min;
                    } else {
                        destIndex = left - min + rowOffset;
                    }
                    if (right > max) {
                        right = max;
                    }
                    // The colour is fetched again only when the integer source column changes, and
                    // srcIndex moves by the difference from lastU.
                    int color = palette[indices[srcIndex] & 0xFF];
                    while (left < right) {
                        final int u = srcU >> 12;
                        if (lastU != u) {
                            srcIndex = u - lastU + srcIndex;
                            color = palette[indices[srcIndex] & 0xFF];
                        }
                        rgbTemp[destIndex] = color;
                        left++;
                        srcU += stepU;
                        destIndex++;
                        lastU = u;
                    }
                }
                // Edges and source row step in fixed point and are truncated with >> 12 for the
                // next row.
                rowOffset += spanWidth;
                leftFixed += stepLeft;
                rightFixed += stepRight;
                srcV += stepV;
                left = leftFixed >> 12;
                srcRow = srcV >> 12;
                right = rightFixed >> 12;
            }
        } else {
            for (int row = startY; row < endY; row++) {
                if (left < right && left < max && right > min) {
                    int srcU = 0;
                    int lastU = 0;
                    int srcIndex = srcRow * width;
                    int stepU = GLLib.intToFixed(width) / (right - left);
                    if (flipX) {
                        srcU = widthFixed - stepU;
                        stepU = -stepU;
                    }
                    int destIndex;
                    if (left < min) {
                        srcU += (min - left) * stepU;
                        destIndex = rowOffset;
                        left = min;
                    } else {
                        destIndex = left - min + rowOffset;
                    }
                    if (right > max) {
                        right = max;
                    }
                    int color = pixels[srcIndex];
                    while (left < right) {
                        final int u = srcU >> 12;
                        if (lastU != u) {
                            srcIndex = u - lastU + srcIndex;
                            color = pixels[srcIndex];
                        }
                        rgbTemp[destIndex] = color;
                        left++;
                        srcU += stepU;
                        destIndex++;
                        lastU = u;
                    }
                }
                rowOffset += spanWidth;
                leftFixed += stepLeft;
                rightFixed += stepRight;
                srcV += stepV;
                left = leftFixed >> 12;
                srcRow = srcV >> 12;
                right = rightFixed >> 12;
            }
        }

        // Draws the whole bounding block at (min, startY).
        GLLib.drawRGB(GLLib.graphics, rgbTemp, 0, spanWidth, min, startY, spanWidth, rows, true);
    }

    /**
     * Draws a prepared plain-sprite or texture frame, scaled by zoom, clipped to the full 800 by
     * 480 area.
     */
    public static void drawSprite(final int spriteId, final int frameId, final int zoom, final int x,
                                  final int y, final int flags, final boolean texture) {
        renderFrameTo(spriteId, frameId, zoom, x, y, 800, 480, flags, texture, false, null, false);
    }

    /**
     * Builds a frame with a single fx palette slot.
     */
    private static void prepareFrame(final int spriteId, final int frameId, final int[] palettes, final boolean texture) {
        buildFrame(spriteId, frameId, palettes, texture, 1);
    }

    /**
     * Composes one frame of a sprite or texture from its modules, stores its pixels and dimensions
     * in the table entry for its key, and remaps any type-1 modules through fx palettes. palettes
     * lists the palette rows to cache, or null for all of the set's palettes.
     */
    private static void buildFrame(final int spriteId, final int frameId, final int[] palettes, final boolean texture,
                                   final int fxPaletteCount) {
        // An existing entry is reused, so fields left by earlier builds, such as m_palettedPixels
        // and m_animatedFrameCount, carry over.
        ZoomedSprite lookup = findSprite(makeKey(spriteId, frameId, false, texture));
        if (lookup == null) {
            lookup = new ZoomedSprite(spriteId, frameId, -1, texture);
            lookup.m_paletteId = -1;
        }
        // The raw id indexes GameEngine.extraSprites here; the +237 offset applies only to cache
        // indices.
        final SpriteSet set = texture ? GameEngine.extraSprites[spriteId] : GameEngine.sprites[spriteId];
        final int cacheIndex = texture ? (spriteId + 237) : spriteId;
        lookup.m_transparentColor = 0;
        // Each call fills the caches for one palette, and the transparent index kept is the one
        // from the last palette handled.
        if (palettes == null) {
            for (int i = 0; i < set.paletteCount; ++i) {
                lookup.m_transparentColor = findFirstOpaque(cacheIndex, i, texture);
            }
        } else {
            for (int i = 0; i < palettes.length; ++i) {
                lookup.m_transparentColor = findFirstOpaque(cacheIndex, palettes[i], texture);
            }
        }

        // Every module is placed at its own position minus the frame rectangle's left and top.
        final int[] rect = new int[4];
        set.getFrameRect(rect, frameId, 0, 0, 0);
        final int frameX = rect[0];
        final int frameY = rect[1];
        final int frameWidth = rect[2] - rect[0];
        final int frameHeight = rect[3] - rect[1];
        GLLib.collectGarbage();
        // Every cell starts at the transparent index, so cells that no module covers stay
        // transparent.
        final int[] frameBuffer = new int[frameWidth * frameHeight];
        for (int i = 0; i < frameBuffer.length; ++i) {
            frameBuffer[i] = lookup.m_transparentColor;
        }
        int moduleCount;
        // Flag bit 0x100000 of the set selects the 16-bit module-count table over the 8-bit one.
        if ((set.m_flags & 0x100000) != 0x0) {
            moduleCount = set.m_frameModuleCounts16[frameId] & 0xFFFF;
        } else {
            moduleCount = set.m_frameModuleCounts8[frameId] & 0xFF;
        }
        final short firstFrameModule = set.m_frameModuleStart[frameId];
        int moduleIndex = 0;
        int frameModule = firstFrameModule;
        boolean paletted = false;

        while (moduleIndex < moduleCount) {
            final int moduleId = set.getFrameModuleId(frameId, moduleIndex);
            final int posX = set.getFrameModuleX(frameModule) - frameX;
            final int posY = set.getFrameModuleY(frameModule) - frameY;
            final byte moduleFlags = set.m_frameModuleFlags[frameModule];
            final int moduleWidth = set.getModuleWidth(moduleId);
            final int moduleHeight = set.getModuleHeight(moduleId);
            // Type-0 modules carry pixels; type-1 modules are only counted here and are handled by
            // the fx pass below.
            if (set.getModuleType(moduleId) == 0) {
                // Index data, when present, is decoded into GameEngine.lineBuffer; otherwise a
                // prebuilt ARGB image for the set's current palette is unpacked there.
                final byte[] data = GameEngine.getFrameData(set, moduleId);
                if (data != null) {
                    int dataIndex = 0;
                    final int sizeX = set.getModuleWidth(moduleId);
                    final int sizeY = set.getModuleHeight(moduleId);
                    int pixelIndex = 0;
                    final int pixelCount = sizeX * sizeY;
                    if (pixelCount > GameEngine.lineBuffer.length) {
                        new StringBuffer("ERROR: sizeX x sizeY > s_rgbTemp.length (").append(sizeX).append(" x ").append(sizeY).append(" = ").append(pixelCount).append(" > ").append(GameEngine.lineBuffer.length).append(") !!!").toString();
                        GLLib.reportError();
                    }

                    final int[] decoded = GameEngine.lineBuffer;
                    // Each byte holds a colour in the bits of m_rleMasks[0] and a run field
                    // shifted by m_rleShifts[0]; the post-decrement test writes the colour run + 1
                    // times, so a run field of 2 gives three pixels.
                    if (set.m_dataFormat == 25840) {
                        while (pixelIndex < pixelCount) {
                            final int value = data[dataIndex++] & 0xFF;
                            final int color = value & set.m_rleMasks[0];
                            int count = value >> set.m_rleShifts[0];
                            while (count-- >= 0) {
                                decoded[pixelIndex++] = color;
                            }
                        }
                    } else if (set.m_dataFormat == 10225) {
                        // Bytes above 127 start a run of value - 128 copies of the next byte, and
                        // smaller bytes are a literal index; example: 0x83 0x05 gives 5, 5, 5.
                        while (pixelIndex < pixelCount) {
                            final int value = data[dataIndex++] & 0xFF;
                            if (value > 127) {
                                final int color = data[dataIndex++] & 0xFF;
                                int count = value - 128;
                                while (count-- > 0) {
                                    decoded[pixelIndex++] = color;
                                }
                            } else {
                                decoded[pixelIndex++] = value;
                            }
                        }
                    } else if (set.m_dataFormat == 22258) {
                        // The reverse scheme: bytes above 127 are followed by value - 128 literal
                        // indices, and smaller bytes repeat the next byte value times; example:
                        // 0x02 0x07 gives 7, 7, and 0x82 0x01 0x09 gives 1, 9.
                        while (pixelIndex < pixelCount) {
                            final int value = data[dataIndex++] & 0xFF;
                            if (value > 127) {
                                int count = value - 128;
                                while (count-- > 0) {
                                    decoded[pixelIndex++] = (data[dataIndex++] & 0xFF);
                                }
                            } else {
                                final int color = data[dataIndex++] & 0xFF;
                                int count = value;
                                while (count-- > 0) {
                                    decoded[pixelIndex++] = color;
                                }
                            }
                        }
                    } else if (set.m_dataFormat == 5632) {
                        // Two 4-bit indices per byte, high nibble first; the mask removes the
                        // byte's sign extension.
                        while (pixelIndex < pixelCount) {
                            final byte packed = data[dataIndex];
                            decoded[pixelIndex++] = (packed >> 4 & 0xF);
                            decoded[pixelIndex++] = (packed & 0xF);
                            dataIndex++;
                        }
                    } else if (set.m_dataFormat == 1024) {
                        // Four 2-bit indices per byte, highest pair first.
                        while (pixelIndex < pixelCount) {
                            final byte packed = data[dataIndex];
                            decoded[pixelIndex++] = (packed >> 6 & 0x3);
                            decoded[pixelIndex++] = (packed >> 4 & 0x3);
                            decoded[pixelIndex++] = (packed >> 2 & 0x3);
                            decoded[pixelIndex++] = (packed & 0x3);
                            dataIndex++;
                        }
                    } else if (set.m_dataFormat == 512) {
                        // Eight 1-bit indices per byte, highest bit first.
                        while (pixelIndex < pixelCount) {
                            final byte packed = data[dataIndex++];
                            decoded[pixelIndex++] = (packed >> 7 & 0x1);
                            decoded[pixelIndex++] = (packed >> 6 & 0x1);
                            decoded[pixelIndex++] = (packed >> 5 & 0x1);
                            decoded[pixelIndex++] = (packed >> 4 & 0x1);
                            decoded[pixelIndex++] = (packed >> 3 & 0x1);
                            decoded[pixelIndex++] = (packed >> 2 & 0x1);
                            decoded[pixelIndex++] = (packed >> 1 & 0x1);
                            decoded[pixelIndex++] = (packed & 0x1);
                        }
                    } else if (set.m_dataFormat == 22018) {
                        // One unsigned byte per pixel.
                        for (int src = 0; pixelIndex < pixelCount; ++pixelIndex, ++src) {
                            decoded[pixelIndex] = (data[src] & 0xFF);
                        }
                    } else {
                        new StringBuffer("ERROR : sprite encoding Not Enabled, look at your configuration. Encoding requested : ").append(set.m_dataFormat).toString();
                        GLLib.reportError();
                    }
                    // paletted is set by any type-0 module with index data and cleared by the ARGB
                    // branch, so the last module that had data decides how the frame is stored.
                    paletted = true;
                } else if (set.m_moduleImages != null && set.m_moduleImages[set.getCurrentPalette()] != null && set.m_moduleImages[set.getCurrentPalette()][moduleId] != null) {
                    GameEngine.expandRows(set.m_moduleImages[set.getCurrentPalette()][moduleId], GameEngine.lineBuffer, 0, moduleWidth, 0, 0, moduleWidth, moduleHeight);
                    paletted = false;
                    lookup.m_paletteId = set.getCurrentPalette();
                } else {
                    GLLib.debugLog(new StringBuffer("PrepareZoomedSprite: module data not avaible spriteID=").append(cacheIndex).append(" frameID=").append(frameId).append(" isTexture=").append(texture).toString());
                }
                final int[] source = GameEngine.lineBuffer;
                // Low three flag bits select one of the eight flip/rotate placements of the module.
                switch (moduleFlags & 0x7) {
                    case 0: {
                        // Paletted data skips cells equal to the transparent index, and ARGB data
                        // skips cells whose alpha byte is 0; later modules overwrite earlier ones.
                        for (int row = 0; row < moduleHeight; ++row) {
                            for (int col = 0; col < moduleWidth; ++col) {
                                final int src = row * moduleWidth + col;
                                final int dst = (posY + row) * frameWidth + posX + col;
                                if (paletted) {
                                    if (source[src] != lookup.m_transparentColor) {
                                        frameBuffer[dst] = source[src];
                                    }
                                } else if ((source[src] & 0xFF000000) != 0) {
                                    frameBuffer[dst] = source[src];
                                }
                            }
                        }
                        break;
                    }
                    // Case 1 reverses columns, case 2 reverses rows and case 3 reverses both.
                    case 1: {
                        for (int row = 0; row < moduleHeight; ++row) {
                            for (int col = 0; col < moduleWidth; ++col) {
                                final int src = row * moduleWidth + col;
                                final int dst = (posY + row) * frameWidth + posX + (moduleWidth - col - 1);
                                if (paletted) {
                                    if (source[src] != lookup.m_transparentColor) {
                                        frameBuffer[dst] = source[src];
                                    }
                                } else if ((source[src] & 0xFF000000) != 0) {
                                    frameBuffer[dst] = source[src];
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        for (int row = 0; row < moduleHeight; ++row) {
                            for (int col = 0; col < moduleWidth; ++col) {
                                final int src = row * moduleWidth + col;
                                final int dst = (moduleHeight - row - 1 + posY) * frameWidth + posX + col;
                                if (paletted) {
                                    if (source[src] != lookup.m_transparentColor) {
                                        frameBuffer[dst] = source[src];
                                    }
                                } else if ((source[src] & 0xFF000000) != 0) {
                                    frameBuffer[dst] = source[src];
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        for (int row = 0; row < moduleHeight; ++row) {
                            for (int col = 0; col < moduleWidth; ++col) {
                                final int src = row * moduleWidth + col;
                                final int dst = (moduleHeight - row - 1 + posY) * frameWidth + posX + (moduleWidth - col - 1);
                                if (paletted) {
                                    if (source[src] != lookup.m_transparentColor) {
                                        frameBuffer[dst] = source[src];
                                    }
                                } else if ((source[src] & 0xFF000000) != 0) {
                                    frameBuffer[dst] = source[src];
                                }
                            }
                        }
                        break;
                    }
                    // Cases 4 to 7 swap axes: a module column becomes a frame row, so the module
                    // covers moduleHeight columns and moduleWidth rows.
                    case 4: {
                        for (int row = 0; row < moduleHeight; ++row) {
                            for (int col = 0; col < moduleWidth; ++col) {
                                final int src = row * moduleWidth + col;
                                final int dst = (posY + col) * frameWidth + posX + (moduleHeight - row - 1);
                                if (paletted) {
                                    if (source[src] != lookup.m_transparentColor) {
                                        frameBuffer[dst] = source[src];
                                    }
                                } else if ((source[src] & 0xFF000000) != 0) {
                                    frameBuffer[dst] = source[src];
                                }
                            }
                        }
                        break;
                    }
                    // Case 5 is the plain transpose; cases 4, 6 and 7 add a reversal of one axis
                    // or both.
                    case 5: {
                        for (int row = 0; row < moduleHeight; ++row) {
                            for (int col = 0; col < moduleWidth; ++col) {
                                final int src = row * moduleWidth + col;
                                final int dst = (posY + col) * frameWidth + posX + row;
                                if (paletted) {
                                    if (source[src] != lookup.m_transparentColor) {
                                        frameBuffer[dst] = source[src];
                                    }
                                } else if ((source[src] & 0xFF000000) != 0) {
                                    frameBuffer[dst] = source[src];
                                }
                            }
                        }
                        break;
                    }
                    case 6: {
                        for (int row = 0; row < moduleHeight; ++row) {
                            for (int col = 0; col < moduleWidth; ++col) {
                                final int src = row * moduleWidth + col;
                                final int dst = (moduleWidth - col - 1 + posY) * frameWidth + posX + (moduleHeight - row - 1);
                                if (paletted) {
                                    if (source[src] != lookup.m_transparentColor) {
                                        frameBuffer[dst] = source[src];
                                    }
                                } else if ((source[src] & 0xFF000000) != 0) {
                                    frameBuffer[dst] = source[src];
                                }
                            }
                        }
                        break;
                    }
                    case 7: {
                        for (int row = 0; row < moduleHeight; ++row) {
                            for (int col = 0; col < moduleWidth; ++col) {
                                final int src = row * moduleWidth + col;
                                final int dst = (moduleWidth - col - 1 + posY) * frameWidth + posX + row;
                                if (paletted) {
                                    if (source[src] != lookup.m_transparentColor) {
                                        frameBuffer[dst] = source[src];
                                    }
                                } else if ((source[src] & 0xFF000000) != 0) {
                                    frameBuffer[dst] = source[src];
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else if (set.getModuleType(moduleId) == 1) {
                ++lookup.m_animatedFrameCount;
            }
            ++moduleIndex;
            ++frameModule;
        }
        // Index data is written only if the entry has none yet, and the palette caches are filled
        // again for the same palettes.
        if (paletted) {
            if (lookup.m_palettedPixels == null) {
                lookup.m_palettedPixels = new byte[frameBuffer.length];
                // The byte cast keeps the low eight bits, matching the & 0xFF on read.
                for (int j = 0; j < frameBuffer.length; ++j) {
                    lookup.m_palettedPixels[j] = (byte)frameBuffer[j];
                }
            }
            if (palettes == null) {
                for (int j = 0; j < set.paletteCount; ++j) {
                    findFirstOpaque(cacheIndex, j, texture);
                }
            } else {
                for (int j = 0; j < palettes.length; ++j) {
                    findFirstOpaque(cacheIndex, palettes[j], texture);
                }
            }
        } else {
            // ARGB frames keep this buffer itself, without copying.
            lookup.m_pixels = frameBuffer;
        }

        // Each type-1 module's pixels are moved to palette slots of their own, so the colours at
        // those slots in the fx palette are kept apart from the rest of the frame.
        if (lookup.m_animatedFrameCount > 0) {
            // fx palette rows are 256 long, so any byte index is valid.
            lookup.m_fxPalettes = new int[fxPaletteCount][256];
            lookup.m_fxPaletteRefs = new int[256];
            // At least three rows are needed, since row 2 is written below, and at least two base
            // palettes, since palette 1 is read.
            lookup.m_fxPaletteTakenRefs = new int[set.paletteCount + fxPaletteCount][256];

            // Each base palette is copied into its row, and the unused tail is marked free with
            // 0xFF00FF.
            for (int p = 0; p < s_baseFrameCache[cacheIndex].length; ++p) {
                System.arraycopy(s_baseFrameCache[cacheIndex][p], 0, lookup.m_fxPaletteTakenRefs[p], 0, s_baseFrameCache[cacheIndex][p].length);
                for (int k = s_baseFrameCache[cacheIndex][p].length; k < lookup.m_fxPaletteTakenRefs[0].length; ++k) {
                    lookup.m_fxPaletteTakenRefs[p][k] = 16711935;
                }
            }

            // The search starts one past the end of palette 1; example: a 40-colour palette 1
            // makes slot 41 the first candidate.
            int freeSlot = s_baseFrameCache[cacheIndex][1].length + 1;
            final short animFirstModule = set.m_frameModuleStart[frameId];
            int animIndex = 0;
            // Palette entries at or after the first magenta colour are not remapped.
            int magentaIndex = 0;
            for (int k = 0; k < set.palettes[0][1].length; ++k) {
                if ((set.palettes[0][1][k] & 0xFFFFFF) == 16711935) {
                    magentaIndex = k;
                    break;
                }
            }
            int animModuleIndex = 0;
            int animFrameModule = animFirstModule;
            while (animModuleIndex < moduleCount) {
                final int moduleId = set.getFrameModuleId(frameId, animModuleIndex);
                // The coin is drawn for every module, type 1 or not, and chooses the palette 1 or
                // palette 0 colour for the whole module.
                final boolean useSecondPalette = GLLib.randomRange(0, 100) < 50;
                if (set.getModuleType(moduleId) == 1) {
                    final int posX = set.getFrameModuleX(animFrameModule) - frameX;
                    final int posY = set.getFrameModuleY(animFrameModule) - frameY;
                    final int moduleWidth = set.getModuleWidth(moduleId);
                    final int moduleHeight = set.getModuleHeight(moduleId);
                    int slot = freeSlot;
                    // The module's area is walked column by column at its unrotated width and
                    // height; orientation flags are not applied here.
                    for (int px = posX; px < posX + moduleWidth; ++px) {
                        for (int py = posY; py < posY + moduleHeight; ++py) {
                            final int colorIndex = frameBuffer[py * frameWidth + px];
                            int color;
                            if (useSecondPalette) {
                                color = lookup.m_fxPaletteTakenRefs[1][colorIndex];
                            } else {
                                color = lookup.m_fxPaletteTakenRefs[0][colorIndex];
                            }
                            int nextSlot = slot;
                            // The first slot already holding the same colour is reused. The search
                            // stops at the first free slot, which is claimed only for indices
                            // below the first magenta entry, so other pixels keep their index.
                            for (int search = freeSlot; search < lookup.m_fxPaletteTakenRefs[1].length; ++search) {
                                if (lookup.m_fxPaletteTakenRefs[1][search] == color) {
                                    frameBuffer[py * frameWidth + px] = search;
                                    break;
                                }
                                if (lookup.m_fxPaletteTakenRefs[1][search] != 16711935) {
                                    continue;
                                }
                                if (colorIndex < magentaIndex) {
                                    lookup.m_fxPaletteTakenRefs[1][search] = color;
                                    // In every row other than 1, the claimed slot copies the
                                    // colour of the pixel's original index.
                                    for (int p = 0; p < lookup.m_fxPaletteTakenRefs.length; ++p) {
                                        if (p != 1) {
                                            lookup.m_fxPaletteTakenRefs[p][search] = lookup.m_fxPaletteTakenRefs[p][colorIndex];
                                        }
                                    }
                                    lookup.m_fxPaletteRefs[search] = animIndex;
                                    frameBuffer[py * frameWidth + px] = search;
                                    nextSlot = search;
                                }
                                break;
                            }
                            slot = nextSlot;
                        }
                    }
                    // The next module's search starts two past the last slot claimed here, so
                    // slots claimed by earlier modules are not searched again.
                    freeSlot = slot + 2;
                    ++animIndex;
                }
                ++animModuleIndex;
                ++animFrameModule;
            }
            // Row 2 is rebuilt as palette 0 shaded by -50 through GameEngine.shadeColor, replacing
            // whatever was copied there.
            for (int j = 0; j < lookup.m_fxPaletteTakenRefs[0].length; ++j) {
                lookup.m_fxPaletteTakenRefs[2][j] = GameEngine.shadeColor(lookup.m_fxPaletteTakenRefs[0][j], -50);
            }
            // Only the first fx palette is filled, from the remapped row 1.
            System.arraycopy(lookup.m_fxPaletteTakenRefs[1], 0, lookup.m_fxPalettes[0], 0, lookup.m_fxPaletteTakenRefs[0].length);

            // The remapped indices replace any earlier index data.
            lookup.m_palettedPixels = new byte[frameBuffer.length];
            for (int j = 0; j < frameBuffer.length; ++j) {
                lookup.m_palettedPixels[j] = (byte)frameBuffer[j];
            }
        }
        lookup.m_dimensions = new short[4];
        lookup.m_dimensions[0] = (short)frameWidth;
        lookup.m_dimensions[1] = (short)frameHeight;
        lookup.m_dimensions[2] = (short)frameX;
        lookup.m_dimensions[3] = (short)frameY;

        // The key is rebuilt from the raw id, so it matches the one looked up at the start.
        cacheSprite(makeKey(texture ? (cacheIndex - 237) : cacheIndex, frameId, false, texture), lookup);
    }

    /**
     * Inserts or replaces a table entry. A duplicate key keeps its slot, takes the new object and
     * logs code 2; a null object logs code 1 and stores nothing.
     */
    private static void cacheSprite(final int key, final ZoomedSprite cachedSprite) {
        if (ZoomedSprite.s_cachedSpriteKeys == null) {
            reportError(-1, 0);
            return;
        }
        if (cachedSprite == null) {
            reportError(key, 1);
            return;
        }
        if (ZoomedSprite.s_cachedSpriteCount > 0) {
            // indexOf returns 0 for an absent key, so a new key goes into slot 0 or 1 depending on
            // how it compares with the key in slot 0, and later entries move up one.
            final int found = indexOf(ZoomedSprite.s_cachedSpriteKeys, 0, ZoomedSprite.s_cachedSpriteCount - 1, key);
            if (ZoomedSprite.s_cachedSpriteKeys[found] == key) {
                reportError(key, 2);
                ZoomedSprite.s_cachedSprites[found] = cachedSprite;
                return;
            }
            int insertAt = found;
            if (ZoomedSprite.s_cachedSpriteKeys[found] < key) {
                insertAt = found + 1;
            }
            // The shift runs from the end so no entry is overwritten before it moves; the count
            // must be below 300 for the target slot to exist.
            int i = ZoomedSprite.s_cachedSpriteCount;
            while (i > insertAt) {
                ZoomedSprite.s_cachedSpriteKeys[i] = ZoomedSprite.s_cachedSpriteKeys[i - 1];
                ZoomedSprite.s_cachedSprites[i] = ZoomedSprite.s_cachedSprites[i - 1];
                --i;
            }
            ZoomedSprite.s_cachedSpriteKeys[insertAt] = key;
            ZoomedSprite.s_cachedSprites[insertAt] = cachedSprite;
            ++ZoomedSprite.s_cachedSpriteCount;
        } else {
            ZoomedSprite.s_cachedSpriteKeys[0] = key;
            ZoomedSprite.s_cachedSprites[0] = cachedSprite;
            ++ZoomedSprite.s_cachedSpriteCount;
        }
    }

    /**
     * Public form of renderFrameTo with no palette list; returnPixels and createImage choose
     * between drawing, returning the line buffer and setting GameEngine.tmpImage.
     */
    public static int[] renderFrame(final int spriteId, final int frameId, final int zoom, final int x, final int y, final int clipWidth, final int clipHeight, final int flags, final boolean texture, final boolean returnPixels, final boolean createImage) {
        return renderFrameTo(spriteId, frameId, zoom, x, y, clipWidth, clipHeight, flags, texture, returnPixels, (int[])null, createImage);
    }

    /**
     * Draws a prepared frame scaled by zoom (4096 = 1.0) at x, y, clipped to clipWidth by
     * clipHeight. Instead of drawing, it can keep the result as tmpImage or return the raw
     * pixels.
     */
    private static int[] renderFrameTo(int spriteId, final int frameId, final int zoom, int x, int y, final int clipWidth, final int clipHeight, final int flags, final boolean texture,
                                       final boolean returnPixels, final int[] palettes, final boolean createImage) {
        // The lookup uses the caller's texture flag, so a plain sprite and a texture with the same
        // id are separate entries.
        final ZoomedSprite lookup = findSprite(makeKey(spriteId, frameId, false, texture));
        if (lookup == null) {
            GLLib.debugLog(new StringBuffer("Not prepare spriteID:").append(spriteId).append(" frameID:").append(frameId).append(" yet!").toString());
            return null;
        }

        // Tiled entries draw one prebuilt tile instead of sampling; the tile is looked up again
        // under the plain-sprite key, which is where buildTiles stores it.
        if (lookup.m_hasTiles && lookup.m_tiles[ZoomedSprite.s_currentPaletteIndex] != null) {
            final ZoomedSprite tiled = findSprite(makeKey(spriteId, frameId, false, false));
            if (tiled != null && tiled.m_tiles[ZoomedSprite.s_currentPaletteIndex] != null) {
                final r[] tiles = tiled.m_tiles[ZoomedSprite.s_currentPaletteIndex];
                // The tile index grows with zoom, capped at 1.0; with 15 tiles, zoom 4096 gives
                // (61440 - 2049) >> 12 = 14, the last tile, and zoom 2048 gives 6.
                final int tile = GLLib.fixedToInt(tiles.length * (zoom > 4096 ? 4096 : zoom) - 2048 - 1);
                if (tiled.m_tileCount[ZoomedSprite.s_currentPaletteIndex] <= 0 || tile >= tiled.m_tileCount[ZoomedSprite.s_currentPaletteIndex]) {
                    // The tile's stored offsets shift it by the scaled frame position.
                    final int infoIndex = tile << 2;
                    final short[] tileInfo = tiled.m_tileInfo;
                    final int drawX = tileInfo[infoIndex + 2] + x;
                    final int drawY = tileInfo[infoIndex + 3] + y;
                    final r image = tiles[tile];
                    GLLib.graphics.drawImage(image, drawX, drawY, 20);
                }
            }
            // A tiled entry never falls through to sampling, even when no tile was drawn.
            return null;
        }

        // From here on spriteId is the cache index.
        if (texture) {
            spriteId += 237;
        }
        final int paletteIndex = ZoomedSprite.s_currentPaletteIndex;
        byte[] indices;
        int[] palette;
        int[] pixels;
        if (lookup.m_palettedPixels != null && (lookup.m_pixels == null || paletteIndex != lookup.m_paletteId)) {
            // fx palettes come first, then the working palette, then the base copy.
            palette = lookup.m_fxPalettes != null ? lookup.m_fxPalettes[paletteIndex]
                    : ZoomedSprite.s_paletteFrameCache[spriteId] != null ? ZoomedSprite.s_paletteFrameCache[spriteId][paletteIndex]
                    : ZoomedSprite.s_baseFrameCache[spriteId][paletteIndex];
            indices = lookup.m_palettedPixels;
            pixels = null;
        } else {
            pixels = lookup.m_pixels;
            indices = null;
            palette = null;
        }
        final int width = lookup.m_dimensions[0] & 0xFFFF;
        final int height = lookup.m_dimensions[1] & 0xFFFF;
        final short offsetX = lookup.m_dimensions[2];
        final short offsetY = lookup.m_dimensions[3];
        int clipLeft = 0;
        int clipTop = 0;
        int clipBottom = 0;
        // Unlike drawSpriteTransformed, the scaled frame offsets place the image, so unmirrored it
        // covers x + left to x + right. Example: offset -10, width 20, zoom 8192 give left -20,
        // right 20 and a width of 40.
        final int left = GLLib.fixedToInt(offsetX * zoom);
        final int top = GLLib.fixedToInt(offsetY * zoom);
        final int right = GLLib.fixedToInt((offsetX + width) * zoom);
        final int bottom = GLLib.fixedToInt((height + offsetY) * zoom);
        final int drawWidth = right - left;
        final int drawHeight = bottom - top;
        if (drawWidth == 0 || drawHeight == 0) {
            return null;
        }
        int endX;
        int stepX;
        int clipRight;
        int startX;
        int drawX;
        if ((flags & 0x1) == 0x0) {
            if (x + right > clipWidth) {
                clipRight = x + right - clipWidth;
            } else {
                clipRight = 0;
            }
            if (x + left < 0) {
                clipLeft = -(x + left);
                x += clipLeft;
            }
            endX = drawWidth - clipRight;
            stepX = 1;
            startX = clipLeft;
            drawX = left + x;
        } else {
            if (x - left > clipWidth) {
                clipLeft = x - left - clipWidth;
            } else {
                clipLeft = 0;
            }
            if (x - right < 0) {
                clipRight = -(x - right);
                x += clipRight;
            } else {
                clipRight = 0;
            }
            startX = drawWidth - 1 - clipRight;
            endX = clipLeft - 1;
            stepX = -1;
            drawX = x - right;
        }
        int endY;
        int drawY;
        int stepY;
        int startY;
        if ((flags & 0x2) == 0x0) {
            if (y + bottom > clipHeight) {
                clipBottom = y + bottom - clipHeight;
            }
            if (y + top < 0) {
                startY = -(y + top);
                y += startY;
            } else {
                startY = 0;
            }
            endY = drawHeight - clipBottom;
            drawY = y + top;
            clipTop = startY;
            stepY = 1;
        } else {
            // Mirrored vertically, the frame is reflected about y in the same way.
            if (y - top > clipHeight) {
                clipTop = y - top - clipHeight;
            }
            if (y - bottom < 0) {
                clipBottom = -(y - bottom);
                y += clipBottom;
            } else {
                clipBottom = 0;
            }
            endY = clipTop - 1;
            stepY = -1;
            drawY = y - bottom;
            startY = drawHeight - 1 - clipBottom;
        }
        final int visibleWidth = drawWidth - clipLeft - clipRight;
        final int visibleHeight = drawHeight - clipTop - clipBottom;
        // Blocks that would not fit in the shared line buffer, or are fully clipped, return null
        // without drawing.
        if (visibleWidth * visibleHeight >= GameEngine.lineBuffer.length) {
            return null;
        }
        if (visibleWidth <= 0 || visibleHeight <= 0) {
            return null;
        }
        // A single zoom is used, so one step serves both axes; 2^24 divided by the zoom is its
        // reciprocal in 12-bit fixed point.
        final int step = 16777216 / zoom;
        int srcX;
        if (stepX > 0) {
            srcX = startX * step;
        } else {
            srcX = GLLib.intToFixed(width - 1) - clipRight * step + 4096 - 1;
        }
        int srcY;
        if (stepY > 0) {
            srcY = startY * step;
        } else {
            srcY = GLLib.intToFixed(height - 1) - clipBottom * step + 4096 - 1;
        }
        final int incX = step * stepX;
        final int incY = step * stepY;
        final int[] rgbTemp = GameEngine.lineBuffer;
        int skippedRows = 0;
        int destRow = 0;
        if (indices != null) {
            for (; startY != endY; startY += stepY) {
                final int row = GLLib.fixedToInt(srcY);
                final int rowOffset = row * width;
                if (row >= 0 && row < height) {
                    int destIndex = destRow;
                    int sx = srcX;
                    for (int col = startX; col != endX; col += stepX) {
                        rgbTemp[destIndex] = palette[indices[(sx >> 12) + rowOffset] & 0xFF];
                        destIndex++;
                        sx += incX;
                    }
                } else if (row >= 0) {
                    skippedRows++;
                }
                destRow += visibleWidth;
                srcY += incY;
            }
        } else {
            for (; startY != endY; startY += stepY) {
                final int row = GLLib.fixedToInt(srcY);
                final int rowOffset = row * width;
                if (row >= 0 && row < height) {
                    int destIndex = destRow;
                    int sx = srcX;
                    for (int col = startX; col != endX; col += stepX) {
                        rgbTemp[destIndex] = pixels[(sx >> 12) + rowOffset];
                        destIndex++;
                        sx += incX;
                    }
                } else if (row >= 0) {
                    skippedRows++;
                }
                destRow += visibleWidth;
                srcY += incY;
            }
        }
        // createImage takes precedence over returnPixels; the image gets the height left after
        // skipped rows.
        if (createImage) {
            GameEngine.tmpImage = r.createRGBImage(GameEngine.lineBuffer, visibleWidth, visibleHeight - skippedRows, true);
            return null;
        }
        // The returned array is the shared line buffer, with rows visibleWidth apart, and it holds
        // this frame only until the next call writes the buffer.
        if (returnPixels) {
            return GameEngine.lineBuffer;
        }
        GLLib.drawRGB(GLLib.graphics, GameEngine.lineBuffer, 0, visibleWidth, drawX, drawY, visibleWidth, visibleHeight - skippedRows, true);
        return null;
    }

    /**
     * Allocates 355 palette cache rows, enough for plain sprite ids below 355 and for texture ids
     * below 118 after their +237 offset. The table count is reset, but the key slots keep their
     * old values.
     */
    public static void initCaches(final int reserved) {
        ZoomedSprite.s_paletteFrameCache = new int[355][][];
        ZoomedSprite.s_baseFrameCache = new int[355][][];
        ZoomedSprite.s_cachedSpriteCount = 0;
    }

    /**
     * Returns the table entry for a key, or null when the table is empty or the key is absent;
     * comparing the key after indexOf tells a real hit from its 0 default.
     */
    private static ZoomedSprite findSprite(final int key) {
        ZoomedSprite obj = null;
        if (ZoomedSprite.s_cachedSpriteCount > 0) {
            final int index = indexOf(ZoomedSprite.s_cachedSpriteKeys, 0, ZoomedSprite.s_cachedSpriteCount - 1, key);
            if (ZoomedSprite.s_cachedSpriteKeys[index] == key) {
                obj = ZoomedSprite.s_cachedSprites[index];
            }
        }
        return obj;
    }

    /**
     * Removes an entry by shifting later slots down one and returns it, or null if the key is
     * absent; the slot past the new end keeps its old contents.
     */
    private static ZoomedSprite removeSprite(final int key) {
        ZoomedSprite result = null;
        if (ZoomedSprite.s_cachedSpriteCount > 0) {
            final int found = indexOf(ZoomedSprite.s_cachedSpriteKeys, 0, ZoomedSprite.s_cachedSpriteCount - 1, key);
            if (ZoomedSprite.s_cachedSpriteKeys[found] == key) {
                result = ZoomedSprite.s_cachedSprites[found];
                int i = found;
                while (i < ZoomedSprite.s_cachedSpriteCount - 1) {
                    ZoomedSprite.s_cachedSpriteKeys[i] = ZoomedSprite.s_cachedSpriteKeys[i + 1];
                    ZoomedSprite.s_cachedSprites[i] = ZoomedSprite.s_cachedSprites[i + 1];
                    ++i;
                }
                --ZoomedSprite.s_cachedSpriteCount;
            }
        }
        return result;
    }

    /**
     * Drops both palette copies for one cache index, so the next build copies fresh palettes from
     * the set; callers must add 237 themselves for textures.
     */
    public static void clearFrames(final int spriteId) {
        if (ZoomedSprite.s_baseFrameCache[spriteId] != null) {
            for (int i = 0; i < ZoomedSprite.s_baseFrameCache[spriteId].length; ++i) {
                ZoomedSprite.s_baseFrameCache[spriteId][i] = null;
            }
        }
        if (ZoomedSprite.s_paletteFrameCache[spriteId] != null) {
            for (int j = 0; j < ZoomedSprite.s_paletteFrameCache[spriteId].length; ++j) {
                ZoomedSprite.s_paletteFrameCache[spriteId][j] = null;
            }
        }
        ZoomedSprite.s_baseFrameCache[spriteId] = null;
        ZoomedSprite.s_paletteFrameCache[spriteId] = null;
    }

    /**
     * Chooses the palette row used by every later draw and by buildTiles; nothing is redrawn or
     * rebuilt here.
     */
    public static void setPaletteIndex(final int s_currentPaletteIndex) {
        ZoomedSprite.s_currentPaletteIndex = s_currentPaletteIndex;
    }

    /**
     * Column form of drawPerspectiveX: column startX runs from startTop to startBottom and column
     * endX from endTop to endBottom, with both edges interpolated. Each target column shows one
     * source column stretched over its height; endBottom comes before startBottom in the parameter
     * list.
     */
    public static void drawPerspectiveY(final int spriteId, final int frameId, int startX, int endX, int startTop, int endTop, int endBottom, int startBottom, final int flags, final boolean reserved) {
        // Empty or inverted shapes, and shapes wholly left or right of the 800-column screen, are
        // rejected first.
        if (endX <= startX || startBottom < startTop || endBottom < endTop || endX <= 0 || startX >= 800) {
            return;
        }
        final ZoomedSprite lookup = findSprite(makeKey(spriteId, frameId, false, true));
        if (lookup == null) {
            GLLib.debugLog(new StringBuffer("Not prepare spriteID:").append(spriteId).append(" frameID:").append(frameId).append(" yet!").toString());
            return;
        }
        final int cacheIndex = spriteId + 237;
        final int paletteIndex = ZoomedSprite.s_currentPaletteIndex;
        final boolean flipX = (flags & 0x1) != 0x0;
        final int width = lookup.m_dimensions[0] & 0xFFFF;
        final int height = lookup.m_dimensions[1] & 0xFFFF;
        int cols = endX - startX;
        final int widthFixed = GLLib.intToFixed(width);
        // Source columns per target column; example: a 64-wide frame over 128 columns gives 2048.
        final int stepU = widthFixed / cols;
        int srcU = 0;
        final int stepTop = GLLib.intToFixed(endTop - startTop) / cols;
        final int stepBottom = GLLib.intToFixed(endBottom - startBottom) / cols;
        int colsPerPixel = 0;
        // colsPerPixel is how many target columns pass per pixel of top-edge movement, used to
        // skip columns whose top is below the screen; it stays 0 for a flat top. Example: 200
        // columns with the top moving 50 pixels give 16384, four columns per pixel.
        if (endTop != startTop) {
            colsPerPixel = GLLib.intToFixed(cols) / GLLib.abs(endTop - startTop);
        }
        int topFixed = GLLib.intToFixed(startTop);
        int bottomFixed = GLLib.intToFixed(startBottom);
        // Columns left of the screen are skipped by stepping the source column and both edges.
        if (startX < 0) {
            final int skip = 0 - startX;
            cols -= skip;
            srcU = stepU * skip + 0;
            if (srcU < 0 || srcU >= widthFixed) {
                return;
            }
            topFixed += stepTop * skip;
            bottomFixed += skip * stepBottom;
            startTop = GLLib.fixedToInt(topFixed);
            startBottom = GLLib.fixedToInt(bottomFixed);
            startX = 0;
        }
        int srcCol = GLLib.fixedToInt(srcU);
        if (srcCol < 0 || srcCol >= width || cols <= 0) {
            return;
        }

        if (endX > 800) {
            final int overflow = endX - 800;
            cols -= overflow;
            endTop = GLLib.fixedToInt(GLLib.intToFixed(endTop) - stepTop * overflow);
            endBottom = GLLib.fixedToInt(GLLib.intToFixed(endBottom) - overflow * stepBottom);
            endX = 800;
        }
        // A start top at or below row 480 skips columns until the top edge reaches row 479; with
        // colsPerPixel 16384, startTop 481 skips (2 * 16384) >> 12 = 8 columns.
        if (startTop >= 480) {
            final int skip = GLLib.fixedToInt((startTop - 480 + 1) * colsPerPixel);
            cols -= skip;
            startX += skip;
            srcU += stepU * skip;
            if (srcU < 0 || srcU >= widthFixed) {
                return;
            }
            bottomFixed += stepBottom * skip;
            startBottom = GLLib.fixedToInt(bottomFixed);
            startTop = 479;
            topFixed = GLLib.intToFixed(479);
        }
        // An end top at or below row 480 trims columns from the right end in the same way.
        if (endTop >= 480) {
            final int skip = GLLib.fixedToInt(colsPerPixel * (endTop - 480 + 1));
            cols -= skip;
            endBottom = GLLib.fixedToInt(GLLib.intToFixed(endBottom) - skip * stepBottom);
            endTop = 479;
            endX = startX + cols;
        }
        if (cols <= 0) {
            return;
        }
        // The vertical bounding box of both edges, clamped to 0 to 480, sets the height of the
        // buffer block.
        int min = Math.min(startTop, endTop);
        if (min < 0) {
            min = 0;
        }
        int max = Math.max(endBottom, startBottom);
        if (max > 480) {
            max = 480;
        }
        final int spanHeight = max - min;
        if (spanHeight <= 0) {
            return;
        }
        // The block is cols wide and spanHeight high, stored row by row, so a column's cells are
        // cols apart.
        if (spanHeight * cols >= GameEngine.lineBuffer.length) {
            GLLib.debugLog("DrawYPerspective the destination is larger than the buffer!");
            return;
        }
        int[] palette = null;
        byte[] indices = null;
        int[] pixels = null;
        if (lookup.m_palettedPixels != null) {
            palette = lookup.m_fxPalettes != null ? lookup.m_fxPalettes[paletteIndex]
                    : ZoomedSprite.s_paletteFrameCache[cacheIndex] != null ? ZoomedSprite.s_paletteFrameCache[cacheIndex][paletteIndex]
                    : ZoomedSprite.s_baseFrameCache[cacheIndex][paletteIndex];
            indices = lookup.m_palettedPixels;
        } else {
            pixels = lookup.m_pixels;
        }
        int top = GLLib.fixedToInt(topFixed);
        int bottom = GLLib.fixedToInt(bottomFixed);
        final int[] rgbTemp = GameEngine.lineBuffer;
        if (palette != null) {
            for (int col = startX; col < endX; col++) {
                if (bottom >= min && top < max) {
                    // Clear the parts of the column above and below the projected span.
                    int clearIndex = col - startX;
                    // The buffer is not cleared up front, so each column clears its own cells
                    // above and below the projected span. Column data is written with a
                    // stride of cols, into a row-major buffer.
                    for (int n = top - min - 1; n >= 0; n--) {
                        rgbTemp[clearIndex] = 0;
                        clearIndex += cols;
                    }
                    int clearIndexBottom = (spanHeight - 1) * cols + col - startX;
                    for (int n = max - bottom - 1; n >= 0; n--) {
                        rgbTemp[clearIndexBottom] = 0;
                        clearIndexBottom -= cols;
                    }
                    if (top < bottom) {
                        int destIndex = col - startX;
                        // Mirrored: the source column is reflected before use and recomputed from
                        // srcU after the column.
                        if (flipX) {
                            srcCol = width - 1 - srcCol;
                        }
                        // Source rows per target pixel for this column's height; example: a 32-row
                        // frame over a 64-pixel column gives 2048.
                        final int stepV = GLLib.intToFixed(height) / (bottom - top);
                        int srcV;
                        // A span starting above the box also skips its hidden rows in the source.
                        if (top < min) {
                            srcV = (min - top) * stepV + 0;
                            top = min;
                        } else {
                            srcV = 0;
                            destIndex += (top - min) * cols;
                        }
                        final int end = bottom > max ? max : bottom;
                        // srcCol doubles as the running index into the frame data, moving by whole
                        // rows of width when the source row changes.
                        int color = palette[indices[srcCol] & 0xFF];
                        int lastV = 0;
                        while (top < end) {
                            final int v = srcV >> 12;
                            if (lastV != v) {
                                srcCol += (v - lastV) * width;
                                color = palette[indices[srcCol] & 0xFF];
                            }
                            rgbTemp[destIndex] = color;
                            destIndex += cols;
                            top++;
                            srcV += stepV;
                            lastV = v;
                        }
                    }
                } else {
                    // A column wholly off the span clears all of its cells.
                    for (int n = 0; n < spanHeight; n++) {
                        rgbTemp[n * cols + col - startX] = 0;
                    }
                }
                // Edges and source column step in fixed point and are truncated with >> 12 for the
                // next column.
                topFixed += stepTop;
                bottomFixed += stepBottom;
                srcU += stepU;
                top = topFixed >> 12;
                bottom = bottomFixed >> 12;
                srcCol = srcU >> 12;
            }
        } else {
            for (int col = startX; col < endX; col++) {
                if (bottom >= min && top < max) {
                    int clearIndex = col - startX;
                    for (int n = top - min - 1; n >= 0; n--) {
                        rgbTemp[clearIndex] = 0;
                        clearIndex += cols;
                    }
                    int clearIndexBottom = (spanHeight - 1) * cols + col - startX;
                    for (int n = max - bottom - 1; n >= 0; n--) {
                        rgbTemp[clearIndexBottom] = 0;
                        clearIndexBottom -= cols;
                    }
                    if (top < bottom) {
                        int destIndex = col - startX;
                        final int stepV = GLLib.intToFixed(height) / (bottom - top);
                        int srcV;
                        if (top < min) {
                            srcV = (min - top) * stepV + 0;
                            top = min;
                        } else {
                            destIndex += (top - min) * cols;
                            srcV = 0;
                        }
                        // This loop clamps bottom itself; bottom is recomputed from bottomFixed
                        // after the column.
                        if (bottom > max) {
                            bottom = max;
                        }
                        int color = pixels[srcCol];
                        int lastV = 0;
                        while (top < bottom) {
                            final int v = srcV >> 12;
                            if (lastV != v) {
                                srcCol += (v - lastV) * width;
                                color = pixels[srcCol];
                            }
                            rgbTemp[destIndex] = color;
                            destIndex += cols;
                            top++;
                            srcV += stepV;
                            lastV = v;
                        }
                    }
                } else {
                    // A column wholly off the span clears all of its cells.
                    for (int n = 0; n < spanHeight; n++) {
                        rgbTemp[n * cols + col - startX] = 0;
                    }
                }
                topFixed += stepTop;
                bottomFixed += stepBottom;
                srcU += stepU;
                top = topFixed >> 12;
                bottom = bottomFixed >> 12;
                srcCol = srcU >> 12;
            }
        }
        // Draws the block at (startX, min); startX has already moved past any columns skipped at
        // the left.
        GLLib.drawRGB(GLLib.graphics, rgbTemp, 0, cols, startX, min, cols, spanHeight, true);
    }

    /**
     * Drops the entry built for this sprite, frame and texture flag, leaving the palette caches in
     * place.
     */
    public static void removeFrame(final int spriteId, final int frameId, final boolean texture) {
        removeSprite(makeKey(spriteId, frameId, false, texture));
    }

    /**
     * Prepares every frame of animation 0 of a texture sprite and stores a timing table for them
     * under the animation key with frame 0.
     */
    public static void loadFrameTable(final int spriteId, final int frameId, final int[] palettes, final boolean texture) {
        ZoomedSprite zoomedSprite = new ZoomedSprite(spriteId, -1, 0, true);
        final SpriteSet set = GameEngine.extraSprites[spriteId];

        final int count = set.getFrameCount(0);
        zoomedSprite.m_frameTableSize = count;
        zoomedSprite.m_frameTable = new short[count * 5];
        for (int i = 0; i < count; ++i) {
            final int animFrame = set.getAnimFrame(0, i);
            // Each frame is built and cached on its own under its plain frame key, so
            // releaseSprite can find it through column 4 of this table.
            prepareFrame(spriteId, animFrame, null, true);
            zoomedSprite.m_frameTable[i * 5 + 0] = (short)set.getFrameDuration(0, i);
            // The offsets are read by absolute animation-frame index: the start of animation 0
            // plus i.
            zoomedSprite.m_frameTable[i * 5 + 1] = (short)set.getAnimFrameOffsetX(set.m_animFrameStart[0] + i);
            zoomedSprite.m_frameTable[i * 5 + 2] = (short)set.getAnimFrameOffsetY(set.m_animFrameStart[0] + i);
            zoomedSprite.m_frameTable[i * 5 + 3] = (short)set.getAnimFrameFlags(0, i);
            zoomedSprite.m_frameTable[i * 5 + 4] = (short)animFrame;
        }
        // The animation bit keeps this key apart from the key of frame 0 itself.
        cacheSprite(makeKey(spriteId, 0, true, true), zoomedSprite);
    }

    /**
     * Builds a texture frame with fxPaletteCount fx palette slots, caching every palette of the
     * set.
     */
    public static void loadFrameWithLevel(final int spriteId, final int frameId, final int[] palettes, final boolean texture, final int fxPaletteCount) {
        buildFrame(spriteId, frameId, null, true, fxPaletteCount);
    }

    /**
     * Linear scan from slot 0 through slot to; returns the first match, or 0 when none matches, so
     * callers must check the key at the returned slot.
     */
    private static int indexOf(final int[] array, final int from, final int to, final int value) {
        for (int i = 0; i <= to; ++i) {
            if (array[i] == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Removes every frame listed in a texture animation table, then the table itself; without a
     * table made by loadFrameTable it logs and returns.
     */
    public static void releaseSprite(final int spriteId, final int frameId, final boolean texture) {
        final ZoomedSprite lookup = findSprite(makeKey(spriteId, 0, true, true));
        if (lookup == null) {
            GLLib.debugLog(new StringBuffer("Not prepare spriteID:").append(spriteId).append(" frameID:0").append(" yet!").toString());
            return;
        }
        for (int i = 0; i < lookup.m_frameTableSize; ++i) {
            removeSprite(makeKey(spriteId, lookup.m_frameTable[i * 5 + 4], false, true));
        }
        removeSprite(makeKey(spriteId, 0, true, true));
    }

    /**
     * Empties all 300 table slots, marking keys -1 and dropping the objects, and resets the count;
     * the palette caches are left as they are.
     */
    public static void clearCache() {
        for (int i = 0; i < ZoomedSprite.s_cachedSpriteKeys.length; ++i) {
            ZoomedSprite.s_cachedSpriteKeys[i] = -1;
            ZoomedSprite.s_cachedSprites[i] = null;
        }
        ZoomedSprite.s_cachedSpriteCount = 0;
    }

    /**
     * Returns the palette selection to row 0 and clears the two palette bookkeeping fields.
     */
    public static void resetPaletteState() {
        ZoomedSprite.s_currentPaletteIndex = 0;
        ZoomedSprite.s_paletteModified = false;
        ZoomedSprite.s_paletteOwnerId = -1;
    }

    /**
     * Returns index 1 of getScaledPixel for a plain-sprite entry, which is the scaled frame height
     * or the chosen tile's height.
     */
    public static int getPixel(final int spriteId, final int frameId, final int reserved, final int zoom) {
        return getScaledPixel(spriteId, frameId, 1, zoom, false);
    }

    /**
     * Builds a plain-sprite frame with one fx palette slot.
     */
    public static void prepareSpriteAt(final int spriteId, final int frameId, final int reserved) {
        prepareFrame(spriteId, frameId, null, false);
    }

    /**
     * Draws a plain-sprite frame scaled by zoom on the full screen.
     */
    public static void drawSpriteAt(final int spriteId, final int frameId, final int zoom, final int x, final int y, final int flags) {
        drawSprite(spriteId, frameId, zoom, x, y, flags, false);
    }

    /**
     * Builds prescaled copies of frame 4 of a plain sprite for the current palette, which
     * renderFrameTo blits instead of sampling. It always builds and caches frame 4 under the
     * plain-sprite key, whichever frameId is passed.
     */
    static void buildTiles(final int spriteId, final int frameId, final int x, final int y) {
        ZoomedSprite lookup = findSprite(makeKey(spriteId, 4, false, false));
        if (lookup == null) {
            lookup = new ZoomedSprite(spriteId, 4, -1, false);
        }
        final int m_spriteId = lookup.m_spriteId;
        final int m_frameId = lookup.m_frameId;
        // Entries created here are never textures, so this gives 15 tiles; 16 applies only to
        // texture entries.
        final int tileCount = lookup.isTexture ? 16 : 15;
        final SpriteSet set = lookup.isTexture ? GameEngine.extraSprites[m_spriteId] : GameEngine.sprites[m_spriteId];
        final int paletteCount = set.paletteCount;
        // The arrays are allocated on the first build and then reused, so tiles built for other
        // palettes remain.
        if (lookup == null || !lookup.m_hasTiles) {
            lookup.m_tileInfo = new short[tileCount << 2];
            lookup.m_tiles = new r[paletteCount][];
            lookup.m_tileCount = new int[paletteCount];
        }
        lookup.m_hasTiles = true;
        final short[] tileInfo = lookup.m_tileInfo;
        final r[][] tiles = lookup.m_tiles;
        // A palette's tiles are built when missing, or built again when its count is positive.
        if (tiles[ZoomedSprite.s_currentPaletteIndex] == null || 0 < lookup.m_tileCount[ZoomedSprite.s_currentPaletteIndex]) {
            lookup.m_tileCount[ZoomedSprite.s_currentPaletteIndex] = 0;
            final int[] rect = new int[4];
            set.getFrameRect(rect, m_frameId, 0, 0, 0);
            final int width = rect[2] - rect[0];
            final int height = rect[3] - rect[1];
            // Unpacks the frame's ARGB image for the current palette into the line buffer, which
            // must hold width times height pixels.
            GameEngine.expandRows(set.getFrameImage(m_frameId, ZoomedSprite.s_currentPaletteIndex, 0), GameEngine.lineBuffer, 0, width, 0, 0, width, height);
            GLLib.collectGarbage();
            int[] scaled;
            if (lookup.isTexture) {
                scaled = new int[width * 3 * height];
            }
            else {
                scaled = new int[width * height];
            }

            tiles[ZoomedSprite.s_currentPaletteIndex] = new r[tileCount];
            for (int t = 0; t < tileCount; ++t) {
                // Tile t is (t + 1) / 15 of full size; example: tile 0 scales by 273/4096, so a
                // 120-wide frame gives (120 * 273) >> 12 = 7 pixels, and tile 14 scales by 4096,
                // full size.
                int scale = GLLib.intToFixed(t + 1) / 15;
                // Index 15 exists only for 16-tile sets and scales by 22/15.
                if (t == 15) {
                    scale = GLLib.intToFixed(22) / 15;
                }
                int tileWidth = GLLib.fixedToInt(width * scale);
                int tileHeight = GLLib.fixedToInt(height * scale);
                // Every tile is at least one pixel in each direction.
                if (tileWidth <= 0) {
                    tileWidth = 1;
                }
                if (tileHeight <= 0) {
                    tileHeight = 1;
                }
                tileInfo[t << 2] = (short)tileWidth;
                tileInfo[(t << 2) + 1] = (short)tileHeight;
                // The offsets are the frame rectangle's left and top, scaled the same way.
                tileInfo[(t << 2) + 2] = (short)GLLib.fixedToInt(rect[0] * scale);
                tileInfo[(t << 2) + 3] = (short)GLLib.fixedToInt(rect[1] * scale);
                for (int row = 0; row < tileHeight; ++row) {
                    for (int col = 0; col < tileWidth; ++col) {
                        // Nearest-neighbour sampling about the frame centre: the tile pixel's
                        // distance from the tile centre is divided by the scale and clamped to the
                        // frame.
                        int srcX = (width >> 1) + GLLib.intToFixed(col - (tileWidth >> 1)) / scale;
                        int srcY = GLLib.intToFixed(row - (tileHeight >> 1)) / scale + (height >> 1);
                        if (srcX < 0) {
                            srcX = 0;
                        }
                        if (srcX >= width) {
                            srcX = width - 1;
                        }
                        if (srcY < 0) {
                            srcY = 0;
                        }
                        if (srcY >= height) {
                            srcY = height - 1;
                        }
                        scaled[row * tileWidth + col] = GameEngine.lineBuffer[srcY * width + srcX];
                    }
                }
                // The scaled array is reused for every tile; only its first tileWidth by
                // tileHeight cells are passed on.
                tiles[ZoomedSprite.s_currentPaletteIndex][t] = r.createRGBImage(scaled, tileWidth, tileHeight, true);
            }
            GLLib.collectGarbage();
        }
        // Stored under the frame-4 key of a plain sprite, so renderFrameTo finds these tiles when
        // called with frame 4.
        cacheSprite(makeKey(spriteId, 4, false, false), lookup);
    }

    /**
     * Builds a plain-sprite frame for all palettes with one fx palette slot.
     */
    public static void prepareFrame(int spriteId, int frameId) {
        prepareFrame(spriteId, frameId, null, false);
    }

    /**
     * Drops a plain-sprite frame entry.
     */
    public static void releaseFrame(final int spriteId, final int frameId) {
        removeFrame(spriteId, frameId, false);
    }

    /**
     * Returns one of the four entry dimensions (width, height, left and top for index 0 to 3)
     * multiplied by scale in fixed point, or 0 with a log when the entry is missing.
     */
    public static int getScaledPixel(final int spriteId, final int frameId, final int index, final int scale, final boolean texture) {
        final ZoomedSprite lookup = findSprite(makeKey(spriteId, frameId, false, texture));
        if (lookup == null) {
            GLLib.debugLog(new StringBuffer("Not prepare spriteID:").append(spriteId).append(" frameID:").append(frameId).append(" yet!").toString());
            return 0;
        }
        // Tiled entries return the stored tile size instead, picking the tile for the scale as
        // renderFrameTo does; those sizes are already scaled, so here scale only selects the tile.
        if (lookup.m_hasTiles) {
            int clamped = scale;
            if (clamped > 4096) {
                clamped = 4096;
            }
            return lookup.m_tileInfo[(GLLib.fixedToInt((lookup.m_tileInfo.length >> 2) * clamped - 2048 - 1) << 2) + index];
        }
        // Example: a width of 60 at scale 2048 gives 30.
        return GLLib.fixedToInt(lookup.m_dimensions[index] * scale);
    }

}
