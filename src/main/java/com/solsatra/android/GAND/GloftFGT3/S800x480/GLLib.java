package com.solsatra.android.GAND.GloftFGT3.S800x480;

import android.content.Context;
import android.util.Log;
import com.solsatra.android.wrapper.ResourceLoader;
import com.solsatra.android.wrapper.Wrapper;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.util.Random;

/**
 * The engine base class that GameEngine is written against: the frame loop and the lifecycle, the
 * keys and the pointer, drawing helpers on the frame's Graphics, packs, the record store, text
 * packs, 12-bit fixed point, trig and random, and the device's requests.
 *
 * <p>The frame loop runs on its own thread: once a frame it takes the keys and touches that came
 * in since the last frame, calls update2() with graphics on the frame being drawn, and shows the
 * finished 800x480 frame with the Display's flushGraphics. The host's events and the lifecycle
 * calls run between frames, never during one.
 *
 * <p>Keys are indices: 1 up, 2 down, 3 left, 4 right, 5 fire, 6..15 the digits 0..9, 16 '*',
 * 17 '#', 18 the left soft key, 19 the right soft key (Android's back key). The MIDP key codes the
 * host sends map to them as: -1, -2, -3, -4, -5 to 1..5; '0'..'9' (48..57) to 6..15; '*' (42)
 * to 16; '#' (35) to 17; -6 to 18; -7 to 19. remapKey changes the map.
 *
 * <p>Pack container (a class-path resource such as "/8"); numbers are big-endian:
 * <pre>
 *   u16 count                 number of entries
 *   u32 offset[count + 1]     where each entry starts, counted from the first data byte;
 *                             offset[count] is the size of the data
 *   u8  data[]                the entries back to back: entry i is data[offset[i] .. offset[i+1])
 * </pre>
 * packReadShort and packReadInt read big-endian from the entry that packSeek chose; bytesToShort
 * is big-endian too. An entry read with loadPackData is a typed value: a type byte, then
 * <pre>
 *   1: u32 n, n x s16         a short[]
 *   2: u32 n, n x s32         an int[]
 *   8: u32 n, n typed values  an array of them (int[][], short[][], int[][][] ...)
 * </pre>
 * A text pack ("/EN", "/FR" ...) is a pack whose entry c holds the strings of chunk c:
 * <pre>
 *   u16 n, n x (u16 length, length bytes in textEncoding)
 * </pre>
 * String id (c &lt;&lt; 10) | i is string i of chunk c. Loading any chunk makes every chunk's
 * strings available.
 */
public abstract class GLLib implements a.a.b.m.Listener
{
    private static final String TAG = "GLLib";
    /** The frame period aimed at, in ms. */
    private static final int FRAME_MS = 33;
    private static final String[] LANGUAGES = {"EN", "FR", "DE", "IT", "ES", "BR", "TR", "RU", "TH", "VI"};
    /** sin of each whole degree in 12-bit fixed point. */
    private static final int[] SIN = new int[360];

    static
    {
        for (int i = 0; i < 360; i++)
        {
            SIN[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 4096);
        }
    }

    // ------------------------------------------------------------------ lifecycle and loop

    static a.a.d.a_2 midlet;
    private static a.a.b.m display;
    private static a.a.b.r frame;
    private static a.a.b.q frameGraphics;
    private static long lastFrameTime;
    /** True from initialize until the game quits; GameLoopTicker runs while it is set. */
    static boolean running;
    /** True while the application is paused. */
    static boolean suspended;
    /** Set to -1, the game quits after the frame. */
    static int nextState;
    /** ms the last frame took. */
    static int frameTime;
    /** Frames since the start; the frame being run. */
    static int frameCounter;
    /** Seconds since the start, counted by onTimerTick. */
    static int tickCount;
    /** Set in the first frame after the application was paused. */
    static boolean wasInterrupted;
    /** Set in the first frame after a resume: the whole screen is to be drawn again. */
    static boolean forceRedraw;

    GLLib()
    {
    }

    GLLib(Object midlet, Object display)
    {
        GLLib.midlet = (a.a.d.a_2) midlet;
        GLLib.display = (a.a.b.m) display;
        frame = a.a.b.r.createImage(screenWidth, screenHeight);
        frameGraphics = frame.getGraphics();
        graphics = frameGraphics;
    }

    /** Once, after construction: the host's events, the loop and the ticker. */
    public void initialize()
    {
        display.setCurrent(this);
        running = true;
        lastFrameTime = System.currentTimeMillis();
        new Thread(new Runnable()
        {
            public void run()
            {
                loop();
            }
        }).start();
        new Thread(new GameLoopTicker()).start();
    }

    public synchronized void resume()
    {
        if (suspended)
        {
            onResume();
        }
    }

    public synchronized void pause()
    {
        if (!suspended)
        {
            onEnterMenu();
            onPause();
        }
    }

    public String getProperty(String key)
    {
        return midlet.getAppProperty(key);
    }

    private void loop()
    {
        while (running)
        {
            long start = System.currentTimeMillis();
            if (!suspended)
            {
                runFrame();
                // Outside the frame's lock: the host may hold the frame while it sends events.
                display.flushGraphics(frame);
                if (nextState == -1)
                {
                    running = false;
                    midlet.notifyDestroyed();
                }
            }
            long rest = FRAME_MS - (System.currentTimeMillis() - start);
            try
            {
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /** One frame: the input that came in since the last one, then update2. */
    final synchronized void runFrame()
    {
        long now = System.currentTimeMillis();
        frameTime = (int) (now - lastFrameTime);
        lastFrameTime = now;
        frameCounter++;
        boolean interrupted = wasInterrupted;
        inputActive = lastInputFrame == frameCounter;
        pointerReleased = pointerReleaseFrame == frameCounter;
        for (int key = 0; key < keyQueueSize; key++)
        {
            keyQueue[key] = isKeyPressed(key) ? -1 : 0;
        }
        graphics = frameGraphics;
        update2();
        forceRedraw = false;
        if (interrupted)
        {
            wasInterrupted = false;
        }
    }

    /** Once a second, from GameLoopTicker. */
    static void onTimerTick()
    {
        tickCount++;
    }

    /** A loading step of the given size, as the constant tables report it while they are set up. */
    static void step(int size)
    {
        debugLog(new StringBuffer("step ").append(size).toString());
    }

    // ------------------------------------------------------------------ hooks

    /** The frame's update and drawing. */
    abstract void update2();

    public void onPause()
    {
        suspended = true;
        wasInterrupted = true;
    }

    public void onResume()
    {
        suspended = false;
        forceRedraw = true;
        lastFrameTime = System.currentTimeMillis();
    }

    /** The host stopped showing the game: keys held now are never released. */
    public void onStop()
    {
        clearKeys();
    }

    /** The application is interrupted; the game may open its pause menu. */
    public void onEnterMenu()
    {
    }

    public void onSizeChanged(int width, int height)
    {
    }

    protected void onPointerPressed(int x, int y)
    {
    }

    protected void onPointerDragged(int x, int y)
    {
    }

    /** The pointer is released at (x, y). */
    protected void moveBy(int x, int y)
    {
    }

    // ------------------------------------------------------------------ the host's events

    public synchronized void keyPressed(int keyCode)
    {
        lastKeyCode = keyCode;
        lastInputFrame = frameCounter + 1;
        applyKey(keyCode);
    }

    public synchronized void keyReleased(int keyCode)
    {
        lastInputFrame = frameCounter + 1;
        onKeyReleased(keyCode);
    }

    public synchronized void pointerPressed(int x, int y)
    {
        touchActive = true;
        lastInputFrame = frameCounter + 1;
        onPointerPressed(x, y);
    }

    public synchronized void pointerDragged(int x, int y)
    {
        lastInputFrame = frameCounter + 1;
        onPointerDragged(x, y);
    }

    public synchronized void pointerReleased(int x, int y)
    {
        touchActive = false;
        lastInputFrame = frameCounter + 1;
        pointerReleaseFrame = frameCounter + 1;
        moveBy(x, y);
    }

    public synchronized void sizeChanged(int w, int h)
    {
        onSizeChanged(w, h);
    }

    public synchronized void hideNotify()
    {
        onStop();
    }

    // ------------------------------------------------------------------ keys and pointer

    /** Key index of each MIDP key code + 8 (codes -8..57). */
    private static final int[] keyMap = new int[66];
    /** Frame in which each key index was last pressed and released (0: not since a clear). */
    static int[] keyPressTime = new int[20];
    static int[] keyReleaseTime = new int[20];
    /** Bit i set while key index i is held. */
    static int keyState;
    /** MIDP code of the last key pressed. */
    static int lastKeyCode;
    /** By key index, keyQueueSize of them: negative for a key pressed since the last frame. */
    static int[] keyQueue = new int[20];
    static int keyQueueSize = keyQueue.length;
    /** A key or touch came in since the last frame. */
    static boolean inputActive;
    private static int lastInputFrame;
    /** Set, the yes/no dialogs force their choice each frame, over the one a touch made. */
    static boolean isTouchDevice;
    /** The pointer is down. */
    static boolean touchActive;
    /** The pointer was released since the last frame. */
    static boolean pointerReleased;
    private static int pointerReleaseFrame;

    static
    {
        remapKey(true, 0, 0);
    }

    /** Binds a MIDP key code to a key index; reset first puts back the standard map. */
    static void remapKey(boolean reset, int keyCode, int key)
    {
        if (reset)
        {
            java.util.Arrays.fill(keyMap, 0);
            for (int i = 1; i <= 5; i++)
            {
                keyMap[8 - i] = i;
            }
            for (int i = 0; i <= 9; i++)
            {
                keyMap[8 + '0' + i] = 6 + i;
            }
            keyMap[8 + '*'] = 16;
            keyMap[8 + '#'] = 17;
            keyMap[8 - 6] = 18;
            keyMap[8 - 7] = 19;
        }
        if (keyCode + 8 >= 0 && keyCode + 8 < keyMap.length)
        {
            keyMap[keyCode + 8] = key;
        }
    }

    private static int keyIndex(int keyCode)
    {
        return keyCode + 8 >= 0 && keyCode + 8 < keyMap.length ? keyMap[keyCode + 8] : 0;
    }

    /** A key comes down: it counts as pressed in the next frame. */
    protected void applyKey(int keyCode)
    {
        int key = keyIndex(keyCode);
        if (key != 0)
        {
            keyPressTime[key] = frameCounter + 1;
            keyState |= 1 << key;
        }
    }

    protected void onKeyReleased(int keyCode)
    {
        int key = keyIndex(keyCode);
        if (key != 0)
        {
            keyReleaseTime[key] = frameCounter + 1;
            keyState &= ~(1 << key);
        }
    }

    /** Key pressed since the last frame. */
    static boolean isKeyPressed(int key)
    {
        return keyPressTime[key] == frameCounter && keyPressTime[key] != 0;
    }

    /** Key released since the last frame. */
    static boolean isKeyReleased(int key)
    {
        return keyReleaseTime[key] == frameCounter && keyReleaseTime[key] != 0;
    }

    /** Key held in this frame: pressed before it, and not released before it. */
    static boolean isKeyDown(int key)
    {
        int pressed = keyPressTime[key];
        int released = keyReleaseTime[key];
        return pressed != 0 && pressed <= frameCounter && (released < pressed || released > frameCounter);
    }

    /** ms the key has been held, 0 when it is not. */
    static int getHoldTime(int key)
    {
        return isKeyDown(key) ? (frameCounter - keyPressTime[key]) * FRAME_MS : 0;
    }

    /** The key index pressed since the last frame, -1 for none. */
    static int getPressedKey()
    {
        for (int key = 1; key < keyPressTime.length; key++)
        {
            if (isKeyPressed(key))
            {
                return key;
            }
        }
        return -1;
    }

    /** Forgets every key: none is held, pressed or released. */
    static void clearKeys()
    {
        java.util.Arrays.fill(keyPressTime, 0);
        java.util.Arrays.fill(keyReleaseTime, 0);
        keyState = 0;
    }

    /** Forgets the pointer. */
    static void aM()
    {
        touchActive = false;
        pointerReleased = false;
        pointerReleaseFrame = 0;
    }

    // ------------------------------------------------------------------ graphics

    /** The Graphics of the frame being drawn; the helpers below draw on it. */
    static a.a.b.q graphics;
    static int screenWidth = 800;
    static int screenHeight = 480;
    static int baseOffset;
    static int baseLeft;
    static int baseTop;
    static int viewportX;
    static int viewportY;
    /** Alpha (0..255) of fillAlphaRect's colour. */
    private static int alpha = 255;
    private static int[] alphaRow = new int[0];
    /** A mode for the sprites drawn next and its amount (100: as drawn). */
    static int renderMode;
    static int renderAmount = 100;
    static int transitionState;
    static int transitionWidth;
    static int transitionHeight;
    static int[][] transitionParams;
    static int fadeColor;
    static boolean fadeActive;
    private static int fadeAlpha = 255;
    private static final int FADE_MS = 500;

    static void setClip(int x, int y, int w, int h)
    {
        graphics.setClip(x, y, w, h);
    }

    static int getClipX()
    {
        return graphics.getClipX();
    }

    static int getClipY()
    {
        return graphics.getClipY();
    }

    static int getClipWidth()
    {
        return graphics.getClipWidth();
    }

    static int getClipHeight()
    {
        return graphics.getClipHeight();
    }

    /** Drawing origin and clip of a shifted view. */
    static void setViewport(int x, int y, int w, int h)
    {
        viewportX = x;
        viewportY = y;
        setClip(x, y, w, h);
    }

    static void setColor(int rgb)
    {
        graphics.setColor(rgb);
    }

    static void setColor(a.a.b.q g, int rgb)
    {
        g.setColor(rgb);
    }

    /** The colour and alpha of fillAlphaRect. */
    static void setARGBColor(int argb)
    {
        alpha = argb >>> 24;
        graphics.setColor(argb);
    }

    /** The alpha (top byte of argb) of fillAlphaRect, which keeps the Graphics' colour. */
    static void setAlpha(int argb)
    {
        alpha = argb >>> 24;
    }

    static void drawLine(int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void fillRect(int x, int y, int w, int h)
    {
        graphics.fillRect(x, y, w, h);
    }

    static void fillRect(a.a.b.q g, int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    static void drawRect(int x, int y, int w, int h)
    {
        graphics.drawRect(x, y, w, h);
    }

    /** An outline; thick adds a second one a pixel inside. */
    static void drawRect(a.a.b.q g, int x, int y, int w, int h, boolean thick)
    {
        g.drawRect(x, y, w, h);
        if (thick)
        {
            g.drawRect(x + 1, y + 1, w - 2, h - 2);
        }
    }

    static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    static void fillArc(int x, int y, int w, int h, int start, int arc)
    {
        graphics.fillArc(x, y, w, h, start, arc);
    }

    /** An arc outline; thick adds a second one a pixel inside. */
    static void drawArc(a.a.b.q g, int x, int y, int w, int h, int start, int arc, boolean thick)
    {
        g.drawArc(x, y, w, h, start, arc);
        if (thick)
        {
            g.drawArc(x + 1, y + 1, w - 2, h - 2, start, arc);
        }
    }

    /** A rectangle in g's colour at the alpha of setARGBColor or setAlpha. */
    static void fillAlphaRect(a.a.b.q g, int x, int y, int w, int h)
    {
        if (w <= 0 || h <= 0)
        {
            return;
        }
        if (alphaRow.length < w)
        {
            alphaRow = new int[w];
        }
        java.util.Arrays.fill(alphaRow, 0, w, alpha << 24 | (g.getColor() & 0xffffff));
        g.drawRGB(alphaRow, 0, 0, x, y, w, h, true);
    }

    static void drawRGB(a.a.b.q g, int[] rgb, int off, int scan, int x, int y, int w, int h, boolean alpha)
    {
        g.drawRGB(rgb, off, scan, x, y, w, h, alpha);
    }

    static void setRenderMode(int mode)
    {
        renderMode = mode;
    }

    static void setRenderAmount(int amount)
    {
        renderAmount = amount;
    }

    static void resetRenderMode()
    {
        renderMode = 0;
        renderAmount = 100;
    }

    /** While fadeActive: fadeColor over the screen, clearing a little each frame until it is gone. */
    static void drawFade()
    {
        if (!fadeActive)
        {
            return;
        }
        graphics.setColor(fadeColor);
        alpha = fadeAlpha;
        fillAlphaRect(graphics, 0, 0, screenWidth, screenHeight);
        fadeAlpha -= 255 * frameTime / FADE_MS + 1;
        if (fadeAlpha <= 0)
        {
            fadeActive = false;
            fadeAlpha = 255;
        }
    }

    // ------------------------------------------------------------------ packs and resources

    private static byte[] pack;
    private static int[] packOffsets;
    private static int packData;
    private static int packPos;
    /** Length of the last entry read by readPackData. */
    static int lastDataLength;
    /** The chunks of resource "/0", as the game reads them. */
    static byte[][] resourceChunks;
    /** The stream of openResource that readResourceInt and readBytes read. */
    static InputStream resourceStream;

    static InputStream openResource(String name)
    {
        return ResourceLoader.getResourceAsStream(name);
    }

    /** Reads len bytes of in into b, all of them. */
    static void readStream(InputStream in, byte[] b, int off, int len) throws IOException
    {
        while (len > 0)
        {
            int n = in.read(b, off, len);
            if (n < 0)
            {
                throw new java.io.EOFException();
            }
            off += n;
            len -= n;
        }
    }

    static void readBytes(byte[] b, int off, int len) throws IOException
    {
        readStream(resourceStream, b, off, len);
    }

    /** A big-endian int of resourceStream. */
    static int readResourceInt() throws IOException
    {
        byte[] b = new byte[4];
        readBytes(b, 0, 4);
        return bytesToShort(b, 0) << 16 | bytesToShort(b, 2) & 0xffff;
    }

    static short bytesToShort(byte[] b, int pos)
    {
        return (short) (b[pos] << 8 | b[pos + 1] & 0xff);
    }

    private static byte[] readAll(String name)
    {
        InputStream in = openResource(name);
        try
        {
            if (in == null)
            {
                throw new FileNotFoundException(name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; )
            {
                out.write(b, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** The offsets of a pack's entries, with the data's start as the last element. */
    private static int[] offsets(byte[] data)
    {
        int count = (data[0] & 0xff) << 8 | data[1] & 0xff;
        int start = 2 + 4 * (count + 1);
        int[] offsets = new int[count + 2];
        for (int i = 0; i <= count; i++)
        {
            int at = 2 + 4 * i;
            offsets[i] = start + (bytesToShort(data, at) << 16 | bytesToShort(data, at + 2) & 0xffff);
        }
        offsets[count + 1] = start;
        return offsets;
    }

    private static byte[] entry(byte[] data, int[] offsets, int i)
    {
        byte[] e = new byte[offsets[i + 1] - offsets[i]];
        System.arraycopy(data, offsets[i], e, 0, e.length);
        return e;
    }

    /** Opens a pack; the one open before is closed. */
    static void openPack(String name)
    {
        pack = readAll(name);
        packOffsets = offsets(pack);
        packData = packOffsets[packOffsets.length - 1];
        packPos = packData;
    }

    static void closePack()
    {
        pack = null;
        packOffsets = null;
    }

    /** Entry i of the open pack; lastDataLength is its length. */
    static byte[] readPackData(int i)
    {
        byte[] e = entry(pack, packOffsets, i);
        lastDataLength = e.length;
        packPos = packOffsets[i + 1];
        return e;
    }

    /** Entry i of the open pack as the typed value it holds. */
    static Object loadPackData(int i)
    {
        packSeek(i);
        return readObject();
    }

    private static Object readObject()
    {
        int type = packReadByte();
        int n = packReadInt();
        if (type == 1)
        {
            short[] a = new short[n];
            for (int k = 0; k < n; k++)
            {
                a[k] = (short) packReadShort();
            }
            return a;
        }
        if (type == 2)
        {
            int[] a = new int[n];
            for (int k = 0; k < n; k++)
            {
                a[k] = packReadInt();
            }
            return a;
        }
        Object[] items = new Object[n];
        for (int k = 0; k < n; k++)
        {
            items[k] = readObject();
        }
        Object a = Array.newInstance(n > 0 ? items[0].getClass() : int[].class, n);
        System.arraycopy(items, 0, a, 0, n);
        return a;
    }

    /** Reading goes on at the start of entry i. */
    static void packSeek(int i)
    {
        packPos = packOffsets[i];
    }

    static void packSkip(int n)
    {
        packPos += n;
    }

    /** The next byte, 0..255, or -1 at the end of the pack. */
    static int packReadByte()
    {
        return packPos < pack.length ? pack[packPos++] & 0xff : -1;
    }

    static int packReadShort()
    {
        short v = bytesToShort(pack, packPos);
        packPos += 2;
        return v;
    }

    static int packReadInt()
    {
        return packReadShort() << 16 | packReadShort() & 0xffff;
    }

    /** len bytes of the open pack into b. */
    static void readResource(byte[] b, int off, int len)
    {
        System.arraycopy(pack, packPos, b, off, len);
        packPos += len;
    }

    // ------------------------------------------------------------------ record store

    /** The record, or null when there is none. */
    static byte[] readRecord(String name)
    {
        try
        {
            InputStream in = Wrapper.getContext().openFileInput(name);
            try
            {
                byte[] b = new byte[in.available()];
                readStream(in, b, 0, b.length);
                return b;
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    static void writeRecord(String name, byte[] data) throws IOException
    {
        OutputStream out = Wrapper.getContext().openFileOutput(name, Context.MODE_PRIVATE);
        try
        {
            out.write(data);
        }
        finally
        {
            out.close();
        }
    }

    // ------------------------------------------------------------------ text

    static String textEncoding = "UTF-8";
    /** For each chunk: its number of strings while it is loaded, -1 when it is not. */
    static int[] loadedStringPacks = new int[32];
    private static String textPack;
    private static String[][] texts = new String[0][];

    static
    {
        java.util.Arrays.fill(loadedStringPacks, -1);
    }

    /** Loads chunk of the text pack; every chunk's strings become available. */
    static void loadTextPack(String name, int chunk)
    {
        if (!name.equals(textPack))
        {
            byte[] data = readAll(name);
            int[] offsets = offsets(data);
            String[][] all = new String[offsets.length - 2][];
            for (int c = 0; c < all.length; c++)
            {
                byte[] e = entry(data, offsets, c);
                int pos = 2;
                all[c] = new String[(e[0] & 0xff) << 8 | e[1] & 0xff];
                for (int i = 0; i < all[c].length; i++)
                {
                    int len = bytesToShort(e, pos) & 0xffff;
                    all[c][i] = new String(e, pos + 2, len, java.nio.charset.Charset.forName(textEncoding));
                    pos += 2 + len;
                }
            }
            texts = all;
            textPack = name;
            unloadText();
        }
        loadedStringPacks[chunk] = texts[chunk].length;
    }

    static void unloadText()
    {
        java.util.Arrays.fill(loadedStringPacks, -1);
    }

    /** String id (chunk << 10 | index), or null. */
    static String getText(int id)
    {
        int chunk = id >> 10;
        int i = id & 1023;
        return chunk < texts.length && i < texts[chunk].length ? texts[chunk][i] : null;
    }

    static String getLanguageCode(int language)
    {
        return LANGUAGES[language];
    }

    /** The value with its thousands grouped as the language writes them: 1,234,567 or 1.234.567. */
    static String formatNumber(int value, int language)
    {
        String sign = value < 0 ? "-" : "";
        String digits = Long.toString(Math.abs((long) value));
        char separator = language == 0 || language >= 8 ? ',' : language == 1 || language == 7 ? ' ' : '.';
        StringBuffer s = new StringBuffer(sign);
        for (int i = 0; i < digits.length(); i++)
        {
            if (i > 0 && (digits.length() - i) % 3 == 0)
            {
                s.append(separator);
            }
            s.append(digits.charAt(i));
        }
        return s.toString();
    }

    // ------------------------------------------------------------------ math

    /** Whole degrees in the sin/cos table. */
    static int angleTableSize = 360;
    static int reverseAngle = 180;
    static int turnAngle = 90;
    static int intersectX;
    static int intersectY;
    static int[] sortIndices;
    static int[] sortValues;
    static int sortOffset;
    static int sortStride = 1;
    private static final Random random = new Random();

    static int fixedToInt(int f)
    {
        return f >> 12;
    }

    static int intToFixed(int i)
    {
        return i << 12;
    }

    static int fixedMul(int a, int b)
    {
        return (int) ((long) a * b >> 12);
    }

    static int fixedDiv(int a, int b)
    {
        return (int) (((long) a << 12) / b);
    }

    /** To the nearest whole number. */
    static int roundFixed(int f)
    {
        return f + 2048 >> 12;
    }

    static int abs(int v)
    {
        return v < 0 ? -v : v;
    }

    /** sin of an angle in whole degrees, in fixed point. */
    static int sin(int degrees)
    {
        int d = degrees % 360;
        return SIN[d < 0 ? d + 360 : d];
    }

    static int cos(int degrees)
    {
        return sin(degrees + 90);
    }

    /** cos of an angle in fixed-point degrees, in fixed point. */
    static int fixedCos(int angle)
    {
        return (int) Math.round(Math.cos(Math.toRadians(angle / 4096.0)) * 4096);
    }

    static int fixedTan(int angle)
    {
        return (int) Math.round(Math.tan(Math.toRadians(angle / 4096.0)) * 4096);
    }

    /** Degrees to an angle where 4096 is a whole turn. */
    static int toFixedAngle(int degrees)
    {
        return degrees * 4096 / 360;
    }

    /** Into one turn: 0..4095. */
    static int normalizeAngle(int angle)
    {
        return angle & 4095;
    }

    /** The index of an angle (4096 a turn) in a table of size entries a turn. */
    static int angleIndex(int size, int angle)
    {
        return (angle & 4095) * size >> 12;
    }

    /** A 16-bit value stored in an int, with its sign. */
    static int decodeShort(int v)
    {
        return (short) v;
    }

    /** A byte 0..255 as 0..100. */
    static int scaleByte(int b)
    {
        return b * 100 / 255;
    }

    /** A size given for this 800x480 screen, which is the screen. */
    static int scale(int v)
    {
        return v;
    }

    static boolean sameSign(long a, long b)
    {
        return (a ^ b) >= 0;
    }

    /** From min up to max, max excluded; min when the range is empty. */
    static int randomRange(int min, int max)
    {
        return max > min ? min + random.nextInt(max - min) : min;
    }

    static void setRandomSeed(long seed)
    {
        random.setSeed(seed);
    }

    /** Sorts sortIndices[lo..hi] up by sortValues[index * sortStride + sortOffset]. */
    static void quickSort(int lo, int hi)
    {
        while (lo < hi)
        {
            int pivot = sortValues[sortIndices[lo + hi >>> 1] * sortStride + sortOffset];
            int i = lo;
            int j = hi;
            while (i <= j)
            {
                while (sortValues[sortIndices[i] * sortStride + sortOffset] < pivot)
                {
                    i++;
                }
                while (sortValues[sortIndices[j] * sortStride + sortOffset] > pivot)
                {
                    j--;
                }
                if (i <= j)
                {
                    int t = sortIndices[i];
                    sortIndices[i++] = sortIndices[j];
                    sortIndices[j--] = t;
                }
            }
            quickSort(lo, j);
            lo = i;
        }
    }

    // ------------------------------------------------------------------ sound and device

    /** Makes room before a player of length bytes is created. */
    static void prepareMedia(int length)
    {
        if (Runtime.getRuntime().freeMemory() < length)
        {
            collectGarbage();
        }
    }

    static void vibrate(int ms)
    {
        display.vibrate(ms);
    }

    /** A URL to view, or "MIDlet://minimize", "Show_Toast_text", "Cancel_Toast" for the host. */
    static void platformRequest(String url)
    {
        midlet.platformRequest(url);
    }

    // ------------------------------------------------------------------ debug

    static void debugLog(String message)
    {
        Log.d(TAG, message);
    }

    static void reportError()
    {
        Log.e(TAG, "error", new Throwable());
    }

    static void collectGarbage()
    {
        System.gc();
    }
}
