package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.q;
import a.a.b.r;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The game's sprites: modules (rectangles of palette-indexed pixels), frames (modules placed with
 * offsets and flags), animations (frames with durations and offsets), several ARGB palettes and,
 * for a sprite font, its line metrics and character map. Modules are drawn as a.a.b.r images,
 * built per palette on first use (or ahead by the cache calls) and built again when a palette is
 * edited in place.
 *
 * The blob that load(data, offset) reads (pack entries of "/3", "/8", "/9" and "/10"). Numbers
 * are big-endian; u = unsigned, s = signed:
 *
 *   u8  lineHeight      fonts: the height of a line of text (0 for other sprites)
 *   s8  lineSpacing     fonts: pixels between two lines
 *   s8  charSpacing     fonts: pixels between two characters
 *   u8  paletteCount
 *   u16 colorCount      colours in each palette
 *   paletteCount x colorCount x s32    ARGB colours; alpha 0 is transparent. The game also takes
 *                       magenta for transparent (tintSprite skips it), so a transparent entry is
 *                       0x00FF00FF.
 *   u16 moduleCount
 *   moduleCount x { u8 type (0 bitmap, 1 animated colours), s16 x, s16 y, s16 width, s16 height,
 *                   s32 length, length bytes of pixels }
 *   u16 frameCount
 *   frameCount x u8     each frame's number of modules
 *   (their sum) x { u16 module, s16 x, s16 y, u8 flags }      frame 0's modules first
 *   u16 animationCount
 *   animationCount x u8 each animation's number of frames
 *   (their sum) x { u16 frame, u8 time, s16 x, s16 y, u8 flags }
 *
 * Pixels are palette indices row by row in encoding 0x27F1 (m_dataFormat): a byte b above 127
 * is followed by an index that stands b - 128 times; any other byte is one pixel of index b.
 * Flags (of a frame's modules, of an animation's frames and of every draw): bit 0 mirrors left to
 * right, bit 1 top to bottom, bit 2 turns a quarter clockwise first. A frame is drawn with its
 * (0, 0) at the given x, y, and an animation frame moved by its x, y. Times are in the ticks of
 * the animation player (SoundPlayer).
 *
 * A font's frame f draws the character charMap[f] (setCharMap); a character the map lacks draws
 * frame 0. Its text may hold \0 to \9 (a backslash and a digit: draw on in that palette) and \n.
 */
public class SpriteSet {

    /** MIDP's drawRegion transforms for the flags 0..7. */
    private static final int[] TRANSFORMS = {0, 2, 1, 3, 5, 4, 7, 6};

    /** Scratch for decoding module pixels (the game's lineBuffer). */
    static int[] pixelBuffer;
    /** The widest line of the text that prepareText measured last. */
    private static int s_textWidth;

    int paletteCount;
    /** [0][p] is palette p. [0] has room for two palettes more, which the game adds. */
    int[][][] palettes;
    int frameCount;
    /** Each module's pixels; null after releaseRawData. */
    byte[][] frameData;
    /** [palette][module]: the images drawn. */
    r[][] m_moduleImages;
    /** The palettes as they were when their images were built. */
    private int[][] m_imagePalettes;
    /** Palette bits that buildCache builds. */
    private int m_cacheFlags = -1;
    private int m_currentPalette;

    int m_dataFormat = 0x27F1;
    /** Bit 0x100000 would select 16-bit counts of frame modules; this format has 8-bit ones. */
    int m_flags;
    byte[] m_frameModuleCounts8;
    short[] m_frameModuleCounts16;
    short[] m_frameModuleStart;
    byte[] m_frameModuleFlags;
    /** For packed runs (encoding 0x64F0), which this format doesn't use. */
    int[] m_rleMasks;
    int[] m_rleShifts;
    short[] m_animFrameStart;

    private byte[] m_moduleTypes;
    private short[] m_moduleX;
    private short[] m_moduleY;
    private short[] m_moduleWidth;
    private short[] m_moduleHeight;
    private short[] m_frameModules;
    private short[] m_frameModuleX;
    private short[] m_frameModuleY;
    private short[] m_animFrames;
    private byte[] m_animFrameTimes;
    private short[] m_animFrameX;
    private short[] m_animFrameY;
    private byte[] m_animFrameFlags;

    private int m_lineHeight;
    private int m_lineSpacing;
    private int m_charSpacing;
    private short[] m_charFrames;

    void load(byte[] data, int offset) {
        ByteBuffer in = ByteBuffer.wrap(data, offset, data.length - offset);
        m_lineHeight = in.get() & 0xFF;
        m_lineSpacing = in.get();
        m_charSpacing = in.get();
        paletteCount = in.get() & 0xFF;
        int colors = in.getShort() & 0xFFFF;
        palettes = new int[1][paletteCount + 2][];
        for (int p = 0; p < paletteCount; p++) {
            palettes[0][p] = new int[colors];
            for (int i = 0; i < colors; i++) {
                palettes[0][p][i] = in.getInt();
            }
        }
        int modules = in.getShort() & 0xFFFF;
        m_moduleTypes = new byte[modules];
        m_moduleX = new short[modules];
        m_moduleY = new short[modules];
        m_moduleWidth = new short[modules];
        m_moduleHeight = new short[modules];
        frameData = new byte[modules][];
        for (int m = 0; m < modules; m++) {
            m_moduleTypes[m] = in.get();
            m_moduleX[m] = in.getShort();
            m_moduleY[m] = in.getShort();
            m_moduleWidth[m] = in.getShort();
            m_moduleHeight[m] = in.getShort();
            frameData[m] = new byte[in.getInt()];
            in.get(frameData[m]);
        }
        frameCount = in.getShort() & 0xFFFF;
        m_frameModuleCounts8 = new byte[frameCount];
        m_frameModuleStart = new short[frameCount];
        int total = 0;
        for (int f = 0; f < frameCount; f++) {
            m_frameModuleCounts8[f] = in.get();
            m_frameModuleStart[f] = (short) total;
            total += m_frameModuleCounts8[f] & 0xFF;
        }
        m_frameModules = new short[total];
        m_frameModuleX = new short[total];
        m_frameModuleY = new short[total];
        m_frameModuleFlags = new byte[total];
        for (int i = 0; i < total; i++) {
            m_frameModules[i] = in.getShort();
            m_frameModuleX[i] = in.getShort();
            m_frameModuleY[i] = in.getShort();
            m_frameModuleFlags[i] = in.get();
        }
        int anims = in.getShort() & 0xFFFF;
        // One more start than animations: the last is where the next would begin.
        m_animFrameStart = new short[anims + 1];
        total = 0;
        for (int a = 0; a < anims; a++) {
            m_animFrameStart[a] = (short) total;
            total += in.get() & 0xFF;
        }
        m_animFrameStart[anims] = (short) total;
        m_animFrames = new short[total];
        m_animFrameTimes = new byte[total];
        m_animFrameX = new short[total];
        m_animFrameY = new short[total];
        m_animFrameFlags = new byte[total];
        for (int i = 0; i < total; i++) {
            m_animFrames[i] = in.getShort();
            m_animFrameTimes[i] = in.get();
            m_animFrameX[i] = in.getShort();
            m_animFrameY[i] = in.getShort();
            m_animFrameFlags[i] = in.get();
        }
    }

    // ---- Caching ----

    /** The image of a module in a palette, built when missing or when the palette was edited. */
    private r moduleImage(int palette, int module) {
        if (m_moduleImages == null || palette >= m_moduleImages.length) {
            int count = Math.max(palette + 1, paletteCount);
            m_moduleImages = m_moduleImages == null ? new r[count][] : Arrays.copyOf(m_moduleImages, count);
            m_imagePalettes = m_imagePalettes == null ? new int[count][] : Arrays.copyOf(m_imagePalettes, count);
        }
        if (frameData != null && !Arrays.equals(palettes[0][palette], m_imagePalettes[palette])) {
            m_moduleImages[palette] = null;
            m_imagePalettes[palette] = palettes[0][palette].clone();
        }
        if (m_moduleImages[palette] == null) {
            m_moduleImages[palette] = new r[m_moduleWidth.length];
        }
        int width = m_moduleWidth[module];
        int height = m_moduleHeight[module];
        if (m_moduleImages[palette][module] == null && frameData != null && width > 0 && height > 0) {
            m_moduleImages[palette][module] = r.createRGBImage(getModulePixels(module, palette, null), width, height, true);
        }
        return m_moduleImages[palette][module];
    }

    /** flags is -1 from the callers: one image serves every flip, as drawRegion turns it. */
    void cacheModuleRange(int palette, int first, int last, int flags) {
        for (int m = first; m <= last; m++) {
            moduleImage(palette, m);
        }
    }

    void cacheModule(int palette, int module) {
        cacheModuleRange(palette, module, module, -1);
    }

    void cacheFrameRange(int palette, int first, int last, int flags) {
        for (int f = first; f <= last; f++) {
            for (int i = 0; i < getFrameModuleCount(f); i++) {
                moduleImage(palette, getFrameModuleId(f, i));
            }
        }
    }

    /** Caches the frames of the animations first..last; palette -1 is the last palette. */
    void cachePaletteRange(int palette, int first, int last) {
        if (palette < 0) {
            palette = paletteCount - 1;
        }
        for (int a = first; a <= last; a++) {
            for (int i = 0; i < getFrameCount(a); i++) {
                cacheFrameRange(palette, getAnimFrame(a, i), getAnimFrame(a, i), -1);
            }
        }
    }

    void prepareFrame(int frame) {
        cacheFrameRange(m_currentPalette, frame, frame, -1);
    }

    /** Drops the modules' pixels: from now on only the images built so far are drawn. */
    void releaseRawData() {
        frameData = null;
    }

    void clearCache() {
        m_moduleImages = null;
        m_imagePalettes = null;
    }

    /** Palettes first..last (below 32) are the ones buildCache builds. */
    void setCacheRange(int first, int last) {
        m_cacheFlags = 0;
        for (int p = first; p <= last; p++) {
            m_cacheFlags |= 1 << p;
        }
    }

    int getCacheFlags() {
        return m_cacheFlags;
    }

    void setCacheFlags(int flags) {
        m_cacheFlags = flags;
    }

    /** Builds every module in the palettes of the cache flags; rebuild drops their images first. */
    void buildCache(boolean rebuild) {
        for (int p = 0; p < paletteCount && p < 32; p++) {
            if ((m_cacheFlags & 1 << p) != 0) {
                if (rebuild && m_moduleImages != null && p < m_moduleImages.length) {
                    m_moduleImages[p] = null;
                }
                cacheModuleRange(p, 0, m_moduleWidth.length - 1, -1);
            }
        }
    }

    void cachePalettes(int first, int last) {
        setCacheRange(first, last);
        buildCache(false);
    }

    // ---- Palettes ----

    void setPalette(int palette) {
        m_currentPalette = palette;
    }

    int getCurrentPalette() {
        return m_currentPalette;
    }

    // ---- Modules and frames ----

    int getModuleType(int module) {
        return m_moduleTypes[module];
    }

    int getModuleX(int module) {
        return m_moduleX[module];
    }

    int getModuleY(int module) {
        return m_moduleY[module];
    }

    int getModuleWidth(int module) {
        return m_moduleWidth[module];
    }

    int getModuleHeight(int module) {
        return m_moduleHeight[module];
    }

    /**
     * The module's ARGB pixels in a palette, into buffer (a new one when null). Transparent
     * pixels leave the buffer as it was.
     */
    int[] getModulePixels(int module, int palette, int[] buffer) {
        int count = m_moduleWidth[module] * m_moduleHeight[module];
        int[] indices = pixelBuffer != null && pixelBuffer.length >= count ? pixelBuffer : new int[count];
        byte[] data = frameData[module];
        for (int i = 0, p = 0; p < count; ) {
            int b = data[i++] & 0xFF;
            if (b > 127) {
                int index = data[i++] & 0xFF;
                for (b -= 128; b > 0; b--) {
                    indices[p++] = index;
                }
            } else {
                indices[p++] = b;
            }
        }
        if (buffer == null) {
            buffer = new int[count];
        }
        int[] colors = palettes[0][palette];
        for (int p = 0; p < count; p++) {
            int color = colors[indices[p]];
            if ((color & 0xFF000000) != 0) {
                buffer[p] = color;
            }
        }
        return buffer;
    }

    int getFrameCount() {
        return frameCount;
    }

    int getFrameModuleCount(int frame) {
        return m_frameModuleCounts8[frame] & 0xFF;
    }

    int getFrameModuleId(int frame, int index) {
        return m_frameModules[m_frameModuleStart[frame] + index];
    }

    /** frameModule counts over all frames (m_frameModuleStart[frame] + index). */
    int getFrameModuleX(int frameModule) {
        return m_frameModuleX[frameModule];
    }

    int getFrameModuleY(int frameModule) {
        return m_frameModuleY[frameModule];
    }

    /** Flags turned then mirrored by draw flags, as one set of flags. */
    private static int combine(int drawFlags, int flags) {
        if ((drawFlags & 4) != 0) {
            // Turning swaps the mirrors, and two turns are both mirrors.
            flags = (flags & 1) << 1 | (flags & 2) >> 1 | flags & 4;
            flags = (flags & 4) != 0 ? flags & 3 ^ 3 : flags | 4;
        }
        return flags ^ drawFlags & 3;
    }

    /** Turns and mirrors the rectangle {x, y, w, h} about the frame's origin. */
    private static void transform(int[] rect, int flags) {
        if ((flags & 4) != 0) {
            int x = rect[0];
            int w = rect[2];
            rect[0] = -rect[1] - rect[3];
            rect[1] = x;
            rect[2] = rect[3];
            rect[3] = w;
        }
        if ((flags & 1) != 0) {
            rect[0] = -rect[0] - rect[2];
        }
        if ((flags & 2) != 0) {
            rect[1] = -rect[1] - rect[3];
        }
    }

    /** The rectangle {x, y, w, h} of one of a frame's modules, drawn with flags. */
    void getModuleRect(int frame, int index, int[] rect, int flags) {
        int frameModule = m_frameModuleStart[frame] + index;
        int module = m_frameModules[frameModule];
        boolean turned = (m_frameModuleFlags[frameModule] & 4) != 0;
        rect[0] = m_frameModuleX[frameModule];
        rect[1] = m_frameModuleY[frameModule];
        rect[2] = turned ? m_moduleHeight[module] : m_moduleWidth[module];
        rect[3] = turned ? m_moduleWidth[module] : m_moduleHeight[module];
        transform(rect, flags);
    }

    /** The corners {x0, y0, x1, y1} around a frame's modules, drawn with flags at x, y. */
    void getFrameRect(int[] rect, int frame, int x, int y, int flags) {
        int[] module = new int[4];
        int x0 = 0;
        int y0 = 0;
        int x1 = 0;
        int y1 = 0;
        for (int i = 0; i < getFrameModuleCount(frame); i++) {
            getModuleRect(frame, i, module, flags);
            x0 = i == 0 ? module[0] : Math.min(x0, module[0]);
            y0 = i == 0 ? module[1] : Math.min(y0, module[1]);
            x1 = i == 0 ? module[0] + module[2] : Math.max(x1, module[0] + module[2]);
            y1 = i == 0 ? module[1] + module[3] : Math.max(y1, module[1] + module[3]);
        }
        rect[0] = x + x0;
        rect[1] = y + y0;
        rect[2] = x + x1;
        rect[3] = y + y1;
    }

    int getFrameWidth(int frame, int flags) {
        int[] rect = new int[4];
        getFrameRect(rect, frame, 0, 0, flags);
        return rect[2] - rect[0];
    }

    int getFrameWidth(int frame) {
        return getFrameWidth(frame, 0);
    }

    int getFrameHeight(int frame) {
        int[] rect = new int[4];
        getFrameRect(rect, frame, 0, 0, 0);
        return rect[3] - rect[1];
    }

    int getFrameX(int frame) {
        int[] rect = new int[4];
        getFrameRect(rect, frame, 0, 0, 0);
        return rect[0];
    }

    int getFrameY(int frame) {
        int[] rect = new int[4];
        getFrameRect(rect, frame, 0, 0, 0);
        return rect[1];
    }

    /** The frame's pixels, drawn with flags, in its rectangle (getFrameRect at 0, 0). */
    private int[] framePixels(int frame, int palette, int flags, int[] rect) {
        getFrameRect(rect, frame, 0, 0, flags);
        int width = rect[2] - rect[0];
        int[] pixels = new int[width * (rect[3] - rect[1])];
        int[] place = new int[4];
        for (int i = 0; i < getFrameModuleCount(frame); i++) {
            int frameModule = m_frameModuleStart[frame] + i;
            r image = moduleImage(palette, m_frameModules[frameModule]);
            if (image == null) {
                continue;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            int[] source = new int[w * h];
            image.getRGB(source, 0, w, 0, 0, w, h);
            getModuleRect(frame, i, place, flags);
            int turn = combine(flags, m_frameModuleFlags[frameModule]);
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    int x = (turn & 4) != 0 ? h - 1 - row : col;
                    int y = (turn & 4) != 0 ? col : row;
                    if ((turn & 1) != 0) {
                        x = place[2] - 1 - x;
                    }
                    if ((turn & 2) != 0) {
                        y = place[3] - 1 - y;
                    }
                    int color = source[row * w + col];
                    if ((color & 0xFF000000) != 0) {
                        pixels[(place[1] - rect[1] + y) * width + place[0] - rect[0] + x] = color;
                    }
                }
            }
        }
        return pixels;
    }

    r getFrameImage(int frame, int palette, int flags) {
        int[] rect = new int[4];
        int[] pixels = framePixels(frame, palette, flags, rect);
        return r.createRGBImage(pixels, rect[2] - rect[0], rect[3] - rect[1], true);
    }

    // ---- Animations ----

    int getAnimationCount() {
        return m_animFrameStart.length - 1;
    }

    /** The number of frames of an animation. */
    int getFrameCount(int anim) {
        return m_animFrameStart[anim + 1] - m_animFrameStart[anim];
    }

    /** The frame that an animation's frame aframe shows. */
    int getAnimFrame(int anim, int aframe) {
        return m_animFrames[m_animFrameStart[anim] + aframe];
    }

    int getFrameDuration(int anim, int aframe) {
        return m_animFrameTimes[m_animFrameStart[anim] + aframe] & 0xFF;
    }

    int getAnimFrameFlags(int anim, int aframe) {
        return m_animFrameFlags[m_animFrameStart[anim] + aframe];
    }

    /** index counts animation frames over all animations (m_animFrameStart[anim] + aframe). */
    int getAnimFrameOffsetX(int index) {
        return m_animFrameX[index];
    }

    int getAnimFrameOffsetY(int index) {
        return m_animFrameY[index];
    }

    int getFrameOffsetY(int anim, int aframe) {
        return getAnimFrameOffsetY(m_animFrameStart[anim] + aframe);
    }

    /** The rectangle of the frame that an animation frame shows, at x, y (its offset left out). */
    int[] getFrameRect(int anim, int aframe, int[] rect, int x, int y) {
        getFrameRect(rect, getAnimFrame(anim, aframe), x, y, 0);
        return rect;
    }

    // ---- Drawing ----

    void paintFrame(q g, int frame, int x, int y, int flags) {
        int[] rect = new int[4];
        for (int i = 0; i < getFrameModuleCount(frame); i++) {
            int frameModule = m_frameModuleStart[frame] + i;
            r image = moduleImage(m_currentPalette, m_frameModules[frameModule]);
            if (image != null) {
                getModuleRect(frame, i, rect, flags);
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                        TRANSFORMS[combine(flags, m_frameModuleFlags[frameModule])], x + rect[0], y + rect[1], 20);
            }
        }
    }

    /** Draws a frame grown or shrunk to scale percent about its origin. */
    void paintFrame(q g, int frame, int x, int y, int flags, int scale) {
        if (scale == 100) {
            paintFrame(g, frame, x, y, flags);
            return;
        }
        int[] rect = new int[4];
        int[] pixels = framePixels(frame, m_currentPalette, flags, rect);
        int width = rect[2] - rect[0];
        int height = rect[3] - rect[1];
        int scaledWidth = width * scale / 100;
        int scaledHeight = height * scale / 100;
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            return;
        }
        int[] scaled = new int[scaledWidth * scaledHeight];
        for (int row = 0; row < scaledHeight; row++) {
            for (int col = 0; col < scaledWidth; col++) {
                scaled[row * scaledWidth + col] = pixels[row * height / scaledHeight * width + col * width / scaledWidth];
            }
        }
        g.drawRGB(scaled, 0, scaledWidth, x + rect[0] * scale / 100, y + rect[1] * scale / 100, scaledWidth, scaledHeight, true);
    }

    void paintAnimFrameScaled(q g, int anim, int aframe, int x, int y, int flags, int scale) {
        int index = m_animFrameStart[anim] + aframe;
        int[] offset = {m_animFrameX[index], m_animFrameY[index], 0, 0};
        transform(offset, flags);
        paintFrame(g, m_animFrames[index], x + offset[0] * scale / 100, y + offset[1] * scale / 100,
                combine(flags, m_animFrameFlags[index]), scale);
    }

    void paintAnimFrame(q g, int anim, int aframe, int x, int y, int flags) {
        paintAnimFrameScaled(g, anim, aframe, x, y, flags, 100);
    }

    /** Draws an animation frame moved by offsetX, offsetY (the animation player's). */
    void paintFrame(q g, int anim, int aframe, int x, int y, int flags, int offsetX, int offsetY) {
        paintAnimFrameScaled(g, anim, aframe, x + offsetX, y + offsetY, flags, 100);
    }

    // ---- Text ----

    void setCharMap(int[] charMap) {
        int last = 0;
        for (int f = 0; f < charMap.length; f++) {
            last = Math.max(last, charMap[f]);
        }
        m_charFrames = new short[last + 1];
        for (int f = charMap.length - 1; f >= 0; f--) {
            m_charFrames[charMap[f]] = (short) f;
        }
    }

    int getCharFrame(char c) {
        return m_charFrames != null && c < m_charFrames.length ? m_charFrames[c] : 0;
    }

    int getFontHeight() {
        return m_lineHeight;
    }

    int getLineSpacing() {
        return m_lineSpacing;
    }

    /** A backslash and a digit: draw on in that palette. */
    private static boolean isPaletteCode(String text, int i) {
        return text.charAt(i) == '\\' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1));
    }

    /**
     * Breaks text into lines no wider than width, at spaces where it can and at \n. Returns the
     * number of lines in [0], then per line its end in the text ([2i+1]) and its width ([2i+2]).
     * A line starts where the last one ended, past the space or \n it ended at. Lines aren't
     * dropped for height (drawPage draws as many as asked).
     */
    short[] wrapText(String text, int width, int height) {
        int length = text.length();
        short[] lines = new short[length * 2 + 3];
        int start = 0;
        while (true) {
            int end = start;
            int lineWidth = 0;
            int space = -1;
            int spaceWidth = 0;
            while (end < length && text.charAt(end) != '\n') {
                if (isPaletteCode(text, end)) {
                    end += 2;
                    continue;
                }
                if (text.charAt(end) == ' ') {
                    space = end;
                    spaceWidth = lineWidth;
                }
                int charWidth = getFrameWidth(getCharFrame(text.charAt(end))) + m_charSpacing;
                if (lineWidth + charWidth > width && end > start) {
                    break;
                }
                lineWidth += charWidth;
                end++;
            }
            if (end < length && text.charAt(end) != '\n' && space > start) {
                end = space;
                lineWidth = spaceWidth;
            }
            int line = ++lines[0];
            lines[line * 2 - 1] = (short) end;
            lines[line * 2] = (short) lineWidth;
            if (end >= length) {
                return lines;
            }
            start = lineStart(text, lines, line);
        }
    }

    /** The same; the flag that some callers pass changes nothing. */
    short[] wrapText(String text, int width, boolean flag) {
        return wrapText(text, width, 0);
    }

    /** The text with \n where wrapText breaks it. */
    String wrapText(String text, int width) {
        short[] lines = wrapText(text, width, 0);
        StringBuffer wrapped = new StringBuffer();
        for (int i = 0; i < lines[0]; i++) {
            if (i > 0) {
                wrapped.append('\n');
            }
            wrapped.append(text.substring(lineStart(text, lines, i), lines[i * 2 + 1]));
        }
        return wrapped.toString();
    }

    private static int lineStart(String text, short[] lines, int line) {
        if (line == 0) {
            return 0;
        }
        int end = lines[line * 2 - 1];
        return text.charAt(end) == ' ' || text.charAt(end) == '\n' ? end + 1 : end;
    }

    /**
     * Draws count lines (-1: all) of wrapped text from line first. The anchor places the block of
     * lines and each line in it as MIDP places text.
     */
    void drawPage(q g, String text, short[] lines, int x, int y, int first, int count, int anchor) {
        int last = count < 0 ? lines[0] : Math.min(lines[0], first + count);
        int step = m_lineHeight + m_lineSpacing;
        int height = (last - first) * step - m_lineSpacing;
        if ((anchor & 2) != 0) {
            y -= height / 2;
        } else if ((anchor & (32 | 64)) != 0) {
            y -= height;
        }
        int palette = m_currentPalette;
        for (int line = first; line < last; line++) {
            int lineWidth = lines[line * 2 + 2];
            int penX = (anchor & 1) != 0 ? x - lineWidth / 2 : (anchor & 8) != 0 ? x - lineWidth : x;
            for (int i = lineStart(text, lines, line); i < lines[line * 2 + 1]; i++) {
                if (isPaletteCode(text, i)) {
                    setPalette(text.charAt(++i) - '0');
                    continue;
                }
                int frame = getCharFrame(text.charAt(i));
                paintFrame(g, frame, penX, y, 0);
                penX += getFrameWidth(frame) + m_charSpacing;
            }
            y += step;
        }
        setPalette(palette);
    }

    void drawString(q g, String text, int x, int y, int anchor) {
        drawPage(g, text, wrapText(text, Short.MAX_VALUE, 0), x, y, 0, -1, anchor);
    }

    /** Draws text, or when it is null the characters (up to a 0 when zeroEnded). */
    void drawChars(q g, String text, char[] chars, int x, int y, int anchor, boolean zeroEnded) {
        if (text == null) {
            int length = 0;
            while (length < chars.length && !(zeroEnded && chars[length] == 0)) {
                length++;
            }
            text = new String(chars, 0, length);
        }
        drawString(g, text, x, y, anchor);
    }

    /** Measures text for getTextWidth (null: nothing, 0 wide). */
    void prepareText(String text) {
        short[] lines = wrapText(text == null ? "" : text, Short.MAX_VALUE, 0);
        s_textWidth = 0;
        for (int i = 0; i < lines[0]; i++) {
            s_textWidth = Math.max(s_textWidth, lines[i * 2 + 2]);
        }
    }

    static int getTextWidth() {
        return s_textWidth;
    }

    /** Forgets the last measure. */
    void resetWrap() {
        s_textWidth = 0;
    }
}
