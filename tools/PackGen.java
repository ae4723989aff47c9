import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the game's data packs in their plainest working form: "/0".."/13" and the text packs /EN.. /VI,
 * under src/main/resources (or the folder given as the first argument). Placeholder art is solid shapes;
 * the fonts are glyphs rendered from DejaVu Sans; the sounds are short plain tones.
 * Run from the repository root: java tools/PackGen.java
 */
public class PackGen {
    static String out = "src/main/resources";
    static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
    static final String[] LANGS = {"EN", "FR", "DE", "IT", "ES", "BR", "TR", "RU", "TH", "VI"};
    static final int CARS = 57, TRACKS = 19, SKY = 60;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) out = args[0];
        new File(out).mkdirs();
        write("0", new byte[4]);             // the chunk table: a count of 0
        pack("1", obj(new int[] {0, 0, 0, 0}), obj(new int[0]));
        pack("2", tables());
        pack("3", fonts());
        pack("4", layouts());
        pack("5", scripts());
        pack("7", sounds());
        pack("8", sprites());
        pack("9", roads());
        pack("10", scenery());
        pack("11", track());
        pack("13", cars());
        for (String lang : LANGS) {
            write(lang, textPack());
        }
    }

    // ------------------------------------------------------------------ bytes

    static final class Out extends ByteArrayOutputStream {
        boolean le;
        Out() { }
        Out(boolean littleEndian) { le = littleEndian; }
        Out b(int v) { write(v); return this; }
        Out s(int v) {
            if (le) { write(v); write(v >> 8); } else { write(v >> 8); write(v); }
            return this;
        }
        Out i(int v) {
            if (le) { s(v); s(v >> 16); } else { s(v >> 16); s(v); }
            return this;
        }
        /** A 24-bit colour, as GameEngine.readInt2 reads it (byte order as the stream's). */
        Out rgb(int v) {
            if (le) { write(v); write(v >> 8); write(v >> 16); } else { write(v >> 16); write(v >> 8); write(v); }
            return this;
        }
        Out bytes(byte[] d) { write(d, 0, d.length); return this; }
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
            f.write(data);
        }
    }

    static void pack(String name, byte[]... entries) throws IOException {
        write(name, container(entries));
    }

    static void pack(String name, List<byte[]> entries) throws IOException {
        pack(name, entries.toArray(new byte[0][]));
    }

    // ------------------------------------------------------------------ formats of GLLib and SpriteSet

    /** GLLib's pack container. */
    static byte[] container(byte[][] entries) {
        Out o = new Out();
        o.s(entries.length);
        int off = 0;
        for (byte[] e : entries) {
            o.i(off);
            off += e.length;
        }
        o.i(off);
        for (byte[] e : entries) o.bytes(e);
        return o.toByteArray();
    }

    /** One typed entry as GLLib's loadPackData reads it: int[], short[], and arrays of them. */
    static byte[] obj(Object a) {
        Out o = new Out();
        putObj(o, a);
        return o.toByteArray();
    }

    static void putObj(Out o, Object a) {
        if (a instanceof int[]) {
            int[] v = (int[]) a;
            o.b(2).i(v.length);
            for (int x : v) o.i(x);
        } else if (a instanceof short[]) {
            short[] v = (short[]) a;
            o.b(1).i(v.length);
            for (short x : v) o.s(x);
        } else {
            Object[] v = (Object[]) a;
            o.b(8).i(v.length);
            for (Object x : v) putObj(o, x);
        }
    }

    /** A GLLib text pack: chunk n holds the strings whose id >> 10 is n. */
    static byte[] textPack() {
        String[] all = texts();
        byte[][] chunks = new byte[4][];
        for (int c = 0; c < 4; c++) {
            Out o = new Out();
            o.s(1024);
            for (int k = 0; k < 1024; k++) {
                String t = all[(c << 10) + k];
                byte[] u = (t == null ? "" : t).getBytes(StandardCharsets.UTF_8);
                o.s(u.length).bytes(u);
            }
            chunks[c] = o.toByteArray();
        }
        return container(chunks);
    }

    /**
     * A sprite in SpriteSet's blob format: modules are rectangles of palette indices (each one colour,
     * or a bitmap), frames place modules, each animation shows frames.
     */
    static final class Spr {
        int lineHeight, charSpacing;
        List<int[]> modules = new ArrayList<>();     // {w, h}
        List<byte[]> pixels = new ArrayList<>();     // per module: its palette indices, row by row
        List<int[]> frames = new ArrayList<>();      // {module, x, y, module, x, y, ...}
        List<int[]> anims = new ArrayList<>();       // frame ids, one per animation frame
        int[][] palettes;

        int rect(int w, int h, int colour) {
            byte[] px = new byte[w * h];
            java.util.Arrays.fill(px, (byte) colour);
            return bitmap(w, h, px);
        }

        int bitmap(int w, int h, byte[] px) {
            modules.add(new int[] {w, h});
            pixels.add(px);
            return modules.size() - 1;
        }

        int frame(int... parts) {
            frames.add(parts);
            return frames.size() - 1;
        }

        byte[] bytes() {
            Out o = new Out();
            o.b(lineHeight).b(0).b(charSpacing).b(palettes.length).s(palettes[0].length);
            for (int[] p : palettes) for (int c : p) o.i(c);
            o.s(modules.size());
            for (int m = 0; m < modules.size(); m++) {
                byte[] rle = rle(pixels.get(m));
                o.b(0).s(0).s(0).s(modules.get(m)[0]).s(modules.get(m)[1]).i(rle.length).bytes(rle);
            }
            o.s(frames.size());
            for (int[] f : frames) o.b(f.length / 3);
            for (int[] f : frames) for (int k = 0; k < f.length; k += 3) o.s(f[k]).s(f[k + 1]).s(f[k + 2]).b(0);
            o.s(anims.size());
            for (int[] a : anims) o.b(a.length);
            for (int[] a : anims) for (int f : a) o.s(f).b(1).s(0).s(0).b(0);
            return o.toByteArray();
        }

        /** Encoding 0x27F1: a byte b above 127 repeats the next byte b - 128 times, else is one pixel. */
        static byte[] rle(byte[] px) {
            Out o = new Out();
            for (int k = 0; k < px.length; ) {
                int n = 1;
                while (k + n < px.length && px[k + n] == px[k] && n < 127) n++;
                if (n == 1 && px[k] >= 0) o.b(px[k]); else o.b(128 + n).b(px[k]);
                k += n;
            }
            return o.toByteArray();
        }
    }

    /** A font's character map as SpriteSet.setCharMap reads it: frame f draws character map[f]. */
    static int[] charMap(String chars) {
        int[] m = new int[chars.length()];
        for (int k = 0; k < m.length; k++) m[k] = chars.charAt(k);
        return m;
    }

    // ------------------------------------------------------------------ "/2": the 48 tables

    static byte[][] tables() {
        Object[] t = new Object[48];
        t[0] = new int[] {0xFFFF4040, 0xFF40FF40, 0xFF4080FF, 0xFFFFFF40};   // effect colours
        int[] car = new int[CARS * 14];
        for (int c = 0; c < CARS; c++) {
            int[] r = {
                160 + c,            // 0 name
                c / 12,             // 1 class
                c,                  // 2 item id, also the "/13" record
                114 + c % 4,        // 3 menu sprite, its palette the paint
                -1,                 // 4 second menu sprite
                50 + c % 4,         // 5 race body sprite, its palettes the paints
                54,                 // 6 decal sprite
                55,                 // 7 hud icon
                56,                 // 8 health sprite
                0xFF,               // 9 its paints, a bit each
                c % 4 * 8,          // 10 its paints' first swatch in "/2" 10
                5000 + c * 2500,    // 11 price
                -1,                 // 12 effect frame base
                460 + c,            // 13 rating text (a number)
            };
            System.arraycopy(r, 0, car, c * 14, 14);
        }
        t[1] = car;
        // prizes: rows of 17 ints {track, race type, ..., [9] the base prize}, every track and type; a
        // finish pays the base times its place's multiplier (300, 200, 100), the score parts times the base
        int[] prizes = new int[TRACKS * 12 * 17];
        for (int k = 0; k < TRACKS * 12; k++) {
            prizes[k * 17] = k / 12;
            prizes[k * 17 + 1] = k % 12;
            prizes[k * 17 + 9] = 50;
        }
        t[2] = prizes;
        t[3] = new int[] {40, 41, 42, 43, 44, 45, 46, 47};        // car set B
        t[4] = new int[] {48, 49, 50, 51, 52, 53, 54, 55, 56};    // car set A
        // challenges: 5 of 10 ints, the race type, then 3 events of (track, 0, race type)
        int[] types = {2, 3, 6, 8, 11};
        int[] list = new int[5 * 10];
        for (int k = 0; k < 5; k++) {
            list[k * 10] = types[k];
            for (int e = 0; e < 3; e++) {
                list[k * 10 + 1 + e * 3] = raceTrack(k * 3 + e);
                list[k * 10 + 3 + e * 3] = types[k];
            }
        }
        t[5] = list;
        // the challenges' prize by event and rank (bonusTable): 15000 for the first of the 5 ranks, 3000 less a rank
        int[][] prize = new int[8][10];
        for (int[] row : prize) for (int r = 0; r < 5; r++) row[r] = 15000 - r * 3000;
        t[6] = prize;
        t[7] = new int[0];
        // the race parameters of a track and race type: [0] type, [5] laps, [9] racers (type 2 alone:
        // its rules end it on a first place or at the time out), the places' bounds, third to first
        // (getIntFlag): [10..12] target seconds, [13..15] [16..18] [19..21] [28..30] objectives (type
        // 6's are combos of quick overtakes, 3 at most a race, and it is won once [18] is reached;
        // type 7 lost at [19]), [51] [52] the bonus stars' goals (kinds 3, 7, 9, 10), their bounds
        // [53..55] read too
        int[][][] race = new int[TRACKS][12][56];
        for (int k = 0; k < TRACKS; k++) {
            for (int type = 0; type < 12; type++) {
                int[] p = race[k][type];
                p[0] = type;
                p[5] = 3;
                p[9] = type == 2 ? 1 : 6;
                for (int place = 0; place < 3; place++) {
                    p[10 + place] = type == 3 || type == 8 ? 20 : 240 - place * 40;   // [10] types 3 and 8's time
                    p[13 + place] = 5 + place;
                    p[16 + place] = 1 + place;
                    p[19 + place] = 3 - place;
                    p[28 + place] = 3 + place;
                }
                p[51] = 3;
                p[52] = 7;
                p[53] = 5;                                      // kind 3's bound: a jump's length at least
                p[54] = 3;                                      // kind 8's: items
            }
        }
        t[8] = race;
        t[9] = new int[0];
        int[] swatches = new int[4 * 8];                          // the race cars' paints, 8 a body sprite
        for (int k = 0; k < swatches.length; k++) swatches[k] = racerPaint(50 + k / 8, k % 8);
        t[10] = swatches;
        t[11] = new int[] {50, 2000000, 51, 2500000};            // premium cars: id, price
        t[12] = new int[] {0, 5000, 1, 7500};                    // id, price
        t[13] = new int[0];
        // the career: 9 cups of a header row and 5 events {track, track, race type, race type (its
        // name, getIconId), tier, 0}
        int[][] events = new int[54][];
        for (int row = 0; row < 54; row++) {
            int cup = row / 6, slot = row % 6;
            int track = raceTrack(cup * 5 + slot);
            // the header row leads with its cup (findRow); [4] the car tier an event needs
            // each event of a cup its own race type: a race's stars go to every event of its type
            int type = new int[] {1, 1, 6, 2, 4, 8}[slot];
            events[row] = new int[] {slot == 0 ? cup : track, track, type, type, 1 + cup / 2, 0};
        }
        t[14] = events;
        t[15] = new int[] {2238, 2049, 2057, 2050, 2051, 2058, 2062};
        t[16] = new int[] {2238, 2049, 2057, 2236, 2050, 2051, 2058, 2062};
        t[17] = new int[] {2238, 2049, 2050, 2051, 2058, 2062};
        // the challenges' 5 targets an event (cellTable), best first: times of 120..240 s in 12-bit fixed point
        // for race types 2 and 11 (lower is better), counts 5..1 for the others
        int[] targets = new int[15 * 5];
        for (int k = 0; k < 75; k++) {
            int type = types[k / 15], r = k % 5;
            targets[k] = type == 2 || type == 11 ? (120 + r * 30) << 12 : 5 - r;
        }
        t[18] = targets;
        t[19] = new int[] {717, 718, 146, 59};
        t[20] = new short[] {0, 0, 0, 0, 0, 0, 14, 16, 12, 8};        // main menu rows' animations
        t[21] = new int[0];
        t[22] = new short[] {93, 94, 95, 97, 99, 100, 101, 102, 103, 140};   // main menu entries
        t[23] = new short[] {0, 1, 0, 2, 3, 0, 4, 5, 0, 6, 7, 0};      // career hub: 3 animations an entry
        t[24] = new int[TRACKS * 2];                           // the tracks on the cup map: (x, y) each
        t[25] = new int[] {0, 0, 0, 0};                           // crowd counts
        t[26] = new int[0];
        int[] tiers = new int[7 * 14];
        for (int k = 0; k < tiers.length; k++) tiers[k] = k % 14;
        t[27] = tiers;
        t[28] = new int[] {0, 200, 200, 300, 300, 400, 400, 500, 500, 100000};
        // shop tabs of item ids (the code keeps the car level's at [1][2]); tab 2 the real-money packs
        // (shown only with purchases on), the last one cash for credits
        t[29] = new int[][] {{755, 756, 759, 760}, {761, 762, 763, 764}, {30, 70, 1500000, 4000000}, {784}};
        // (price, currency) per item, with purchases on (30) and off (31): 0 cash, 1 credits, -1 real money
        int[][] prices = {{30000, 0, 90000, 0, 25000, 0, 15000, 0}, {5000, 0, 2, 1, 20000, 0, 10000, 0},
                {0, -1, 0, -1, 0, -1, 0, -1}, {3, 1}};
        t[30] = prices;
        t[31] = prices;
        t[32] = new int[][] {{0, 0, 0, 0, 100}};
        t[33] = new int[][] {new int[8], new int[8], new int[8], new int[2]};   // shop icons: 2 an item
        t[34] = new int[] {2092, 40, 2093, 41, 2140, 42};         // the race's pop-ups: kind, sprite 10's frame
        t[35] = new int[][] {{0}, {0, 0}};
        t[36] = new int[0];
        t[37] = new int[] {-1};
        short[] lv = new short[TRACKS * 6];
        for (int k = 0; k < TRACKS; k++) {
            lv[k * 6] = (short) (k == 9 ? 0 : 2); // "/11": the tutorial's track (level 9), the races'
            lv[k * 6 + 1] = (short) (430 + k);  // name
            lv[k * 6 + 2] = (short) (600 + k * 30); // start minute of the day
            lv[k * 6 + 3] = SKY;                // the panel behind the road
            lv[k * 6 + 4] = 0;
        }
        t[38] = lv;
        t[39] = new int[][][] {{{-1}}, {{0}}};
        // unlocks {level needed, type, ...}: 1 cars, 4 a cup's events, 5 a car tier; at most 3 new
        // cars or events a race (applyUnlocks keeps them for the notices in arrays of 3): 3 cars a
        // row, 10 stars apart (a race earns at most 5); a cup's first 3 events, its last 2 5 stars later
        List<int[]> unlocks = new ArrayList<>();
        int[] needed = {0, 20, 60, 100, 140};
        for (int cls = 0; cls < 5; cls++) {
            for (int c = cls * 12; c < Math.min(CARS, cls * 12 + 12); c += 3) {
                int[] r = new int[2 + Math.min(3, CARS - c)];
                r[0] = cls == 0 ? 0 : needed[cls] + (c - cls * 12) / 3 * 10;
                r[1] = 1;
                for (int k = 2; k < r.length; k++) r[k] = c + k - 2;
                unlocks.add(r);
            }
            unlocks.add(new int[] {needed[cls], 5, cls + 1});
        }
        for (int cup = 0; cup < 9; cup++) {
            unlocks.add(new int[] {cup * 15, 4, cup, 0, 1, 2});
            unlocks.add(new int[] {cup * 15 + 5, 4, cup, 3, 4});
        }
        t[40] = unlocks.toArray(new int[0][]);
        t[41] = new int[] {0xFFFFFF00, 0xFFFF8000, 0xFFFFFFFF};
        t[42] = new int[] {0, 25, 50, 75};
        t[43] = new int[] {0, 1, 2, 3};
        t[44] = new short[][] {{-1}, {0}};
        int[] pairs = new int[20 * 2];
        for (int k = 0; k < 20; k++) pairs[k * 2] = k;
        t[45] = pairs;
        int[] unlocked = new int[9 * 2];                            // (cup, unlocked events): cup 1's first
        for (int k = 0; k < 9; k++) {
            unlocked[k * 2] = k;
            unlocked[k * 2 + 1] = k == 0 ? 1 : 0;
        }
        t[46] = unlocked;
        int[] triples = new int[9 * 3];
        for (int k = 0; k < 9; k++) triples[k * 3] = k;
        t[47] = triples;
        byte[][] e = new byte[48][];
        for (int k = 0; k < 48; k++) e[k] = obj(t[k]);
        return e;
    }

    /** The n-th track of the events, which leave out level 9: the tutorial's (its own "/11" track). */
    static int raceTrack(int n) {
        int k = n % (TRACKS - 1);
        return k < 9 ? k : k + 1;
    }

    // ------------------------------------------------------------------ "/4": 41 screen layouts

    static short[][][] lay = new short[41][][];

    /** A layout element: type, id, x, y, then the type's fields from [5] on; [4] is 1, shown. */
    static void el(int l, int i, int type, int x, int y, int... f) {
        short[] e = new short[17];
        e[0] = (short) type;
        e[1] = (short) i;
        e[2] = (short) x;
        e[3] = (short) y;
        e[4] = 1;
        for (int k = 0; k < f.length; k++) e[5 + k] = (short) f[k];
        lay[l][i] = e;
    }

    /** Type 2: a filled rectangle. */
    static void rect(int l, int i, int x, int y, int w, int h, int alpha, int rgb) {
        el(l, i, 2, x, y, w, h, alpha, rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, 1);
    }

    /** Type 6: string id centred in a box, font 1 palette 0 (white). */
    static void text(int l, int i, int x, int y, int w, int stringId) {
        el(l, i, 6, x, y, w, 40, 1 << 4, stringId, 3, 0, 0);
    }

    /** Type 12: the screen's label n (set by the code) centred in a box. */
    static void label(int l, int i, int x, int y, int w, int n) {
        el(l, i, 12, x, y, w, 40, 1 << 4, n, 3, 0, 0);
    }

    /** Type 7: a sprite's animation, top-left at x, y. */
    static void spr(int l, int i, int x, int y, int sprite, int anim) {
        el(l, i, 7, x, y, sprite, 0, anim, 0, 0);
    }

    /** A column of n sprite rows from element i on. */
    static void rows(int l, int i, int n, int x, int y, int dy, int sprite, int anim) {
        for (int k = 0; k < n; k++) spr(l, i + k, x, y + k * dy, sprite, anim);
    }

    static void screen(int l, int rgb, int title) {
        rect(l, 0, 0, 0, 800, 480, 255, rgb);
        if (title >= 0) text(l, 63, 100, 10, 600, title);
    }

    static byte[][] layouts() {
        for (int l = 0; l < 41; l++) {
            lay[l] = new short[64][];
            for (int i = 0; i < 64; i++) el(l, i, 0, 40 + (i % 6) * 120, 60 + (i / 6) * 36);
        }
        int menu = 0x182848, race = 0x000000;
        for (int l = 0; l < 41; l++) screen(l, menu, -1);
        // type 1 ends the part drawn once into the screen's buffer (the background, and a fixed title
        // or panel just after it); what follows it is drawn every frame
        // (30, the code check, is drawn over the dialog 32 and only after its start: it has no background;
        // 32, the dialog, has its panel drawn every frame: the code check's screen draws 32 only there;
        // the hint dialogs 4 and 5, drawn over the race, have no background)
        for (int l = 0; l < 41; l++) el(l, l == 30 || l == 32 || l == 4 || l == 5 ? 0 : 1, 1, 0, 0);
        for (int l : new int[] {3, 26, 27, 29}) rect(l, 0, 0, 0, 800, 480, 150, 0);   // over the race
        // the results over the race (26, 27, 29) draw no road: a panel over that half of the standings
        // (26 and 27 have the band that the code draws, below)
        rect(29, 2, 0, 240, 800, 240, 255, menu);
        // 0: credits, back button at 4 (at 5 after the game's end: the left soft key, which the menus'
        // touch layouts also place there), the scrolling text's area 7
        spr(0, 4, 20, 410, 9, 2);
        spr(0, 5, 600, 410, 9, 4);
        el(0, 7, 0, 100, 60, 600, 340);
        // 2: challenge top 5: labels 0..4 ranks, 5..9 values, rows 18..22 highlight; under them the
        // race's own result, row 23 with its value label 10
        screen(2, menu, 95);
        for (int k = 0; k < 5; k++) {
            rows(2, 18 + k, 1, 150, 90 + k * 60, 0, 30, 17);
            label(2, 30 + k, 150, 90 + k * 60, 100, k);
            label(2, 40 + k, 300, 90 + k * 60, 350, k + 5);
        }
        rows(2, 23, 1, 150, 390, 0, 30, 17);
        label(2, 45, 300, 390, 350, 10);
        // 17: earnings: meter 6, texts 7 8, the rows' anchors 9 (names, left-aligned) and 10 (values,
        // right-aligned at the end of the 364-wide rule under them), at the y 140 that the code resets
        spr(17, 6, 50, 200, 10, 0);
        text(17, 7, 250, 60, 300, 280);
        text(17, 8, 250, 360, 300, 282);
        el(17, 9, 0, 218, 140);
        el(17, 10, 0, 582, 140);
        // 19: notices: title 5, rows 10 14 18 with their labels 0..2 at 12 16 20 (the code shows and hides the two together), foot 22;
        // the rows are icons of sprite 32, the achievements' (the code sets a new achievement's row
        // its animation item * 3, as the achievements' list numbers their icons; a new car's 3)
        text(19, 5, 100, 20, 600, 637);
        for (int k = 0; k < 3; k++) {
            spr(19, 10 + 4 * k, 100, 90 + k * 100, 32, 0);
            label(19, 12 + 4 * k, 160, 98 + k * 100, 500, k);
        }
        text(19, 22, 100, 400, 600, 813);
        // 4, 5: the race's hint dialogs (the script's entries of kind 2 and 1): panel 1, the hint's text 2
        // (its string set by the code)
        for (int l = 4; l <= 5; l++) {
            rect(l, 1, 150, 100, 500, 60, 170, 0);
            text(l, 2, 150, 110, 500, 0);
        }
        // 6, 7: car level; labels 0, 1; 6: meter 7, text 9
        spr(6, 7, 50, 300, 10, 0);
        text(6, 9, 100, 360, 600, 282);
        for (int l = 6; l <= 7; l++) {
            label(l, 40, 100, 150, 600, 0);
            label(l, 41, 100, 220, 600, 1);
        }
        // 8: dealership buy or sell, rows 5.. (the code sets them sprite 28's animation 20, 170 wide)
        // with their words on them, back 12
        screen(8, menu, 96);
        rows(8, 5, 2, 220, 140, 80, 28, 0);
        text(8, 40, 220, 140, 170, 352);
        text(8, 41, 220, 220, 170, 353);
        spr(8, 12, 20, 410, 9, 2);
        // 9: help pages, the page's text 4, label 0 page n/m, arrows 7 8 (4, 7, 8 drawn by the screen's own code), back 9
        screen(9, menu, 100);
        text(9, 4, 50, 200, 700, 357);
        label(9, 40, 300, 420, 200, 0);
        spr(9, 7, 20, 200, 36, 53);
        spr(9, 8, 690, 200, 36, 52);
        spr(9, 9, 20, 410, 9, 4);
        for (int i : new int[] {4, 7, 8}) lay[9][i][4] = 0;
        // 10: the race: back 25, steering 26..29; the HUD's anchors: 0 and 1 the time (the code draws its box
        // at x 0), 2 the boost gauge, 3 the speed gauge (drawn 20 to its left), 5 the speed (its box 55 to
        // the left), 14 the speed's unit, 30 the boost button (29 its pressed picture and its touch area)
        rect(10, 0, 0, 0, 0, 0, 0, race);
        el(10, 2, 0, 700, 290);
        el(10, 3, 0, 445, 62);
        el(10, 5, 0, 480, 23);
        el(10, 14, 0, 560, 13);
        el(10, 30, 0, 690, 380);
        spr(10, 25, 690, 10, 9, 14);
        spr(10, 26, 10, 380, 9, 6);
        spr(10, 27, 120, 380, 9, 8);
        spr(10, 28, 580, 380, 9, 12);
        spr(10, 29, 690, 380, 9, 10);
        // 11: pause menu, a row for each entry 5..11 (support, resume, restart, options, help, main menu,
        // quit: the code greys 7 in the short menu) and their words 12..18 (the help pages hide 5..18),
        // the help pages' labels 0 1 at 20 21 (shown by the help pages alone), buttons 22..24
        rect(11, 0, 0, 0, 800, 480, 160, 0);
        text(11, 63, 100, 10, 600, 2048);
        rows(11, 5, 7, 220, 60, 46, 9, 0);
        int[] pauseWords = {2238, 2049, 2057, 2050, 2051, 2058, 2062};
        for (int k = 0; k < 7; k++) text(11, 12 + k, 220, 64 + k * 46, 360, pauseWords[k]);
        label(11, 20, 300, 440, 200, 0);
        label(11, 21, 100, 400, 600, 1);
        for (int i : new int[] {20, 21}) lay[11][i][4] = 0;
        spr(11, 22, 20, 200, 36, 53);
        spr(11, 23, 690, 200, 36, 52);
        spr(11, 24, 20, 410, 9, 2);
        // 12: loading: 4 track flag, labels 1..3 at 5..7, slots 9 10 (sprite 10's pictures, beside the
        // two columns of labels 4..7 at 11..14), 17 label 0, 18 bar; the load gauge: its needle, which
        // the code draws red from the pivot 16 as the load goes on, over its dial 3 (top right)
        screen(12, menu, -1);
        rect(12, 3, 640, 20, 100, 100, 255, 0x606060);
        el(12, 16, 0, 690, 70);
        spr(12, 4, 40, 40, 10, 0);
        label(12, 5, 100, 120, 600, 1);
        label(12, 6, 100, 170, 600, 2);
        label(12, 7, 50, 260, 700, 3);
        el(12, 9, 0, 40, 336);
        el(12, 10, 0, 440, 336);
        label(12, 11, 50, 320, 300, 4);
        label(12, 12, 450, 320, 300, 5);
        label(12, 13, 50, 360, 300, 6);
        label(12, 14, 450, 360, 300, 7);
        label(12, 17, 100, 420, 600, 0);
        rect(12, 18, 740, 277, 24, 0, 255, 0xFFD000);
        // 13: main menu: rows 4..13 (sprite 28) and their texts 14..23, in the order of the entries
        // 93, 94, 95, 97, 99, 100, 101, 102, 103, 140; the first 6 in two columns, as the keys move;
        // credits under them, as wide as help (the touch areas take both from sprite 28's frame 8)
        screen(13, menu, -1);
        int[] entries = {93, 94, 95, 97, 99, 100, 101, 102, 103, 140};
        for (int k = 0; k < 10; k++) {
            int x = k < 6 ? 30 + k % 2 * 390 : k == 9 ? 30 : 20 + (k - 6) * 195, y = k < 6 ? 80 + k / 2 * 90 : k == 9 ? 350 : 410;
            int w = k < 6 || k == 9 ? 360 : 170;
            spr(13, 4 + k, x, y, 28, k < 6 ? 0 : k == 6 ? 14 : k == 7 ? 16 : k == 8 ? 12 : 8);
            el(13, 14 + k, 6, x, y, w, 40, 4 << 4, entries[k], 3, 0, 0);   // font 4: the menu sets its texts' font to it
        }
        // 15: career hub: rows 7..10 (custom drawn, [4] 0: the chosen one lit), icons 11..14, 15 16,
        // texts of the 4 entries 30..33, back 17; the new cars' count 4 and the stars' icon 5 (the
        // hub, the cups and the events draw them there), right of back
        screen(15, menu, 94);
        for (int k = 0; k < 4; k++) {
            spr(15, 7 + k, 30 + k * 190, 180, 30, 0);
            spr(15, 11 + k, 40 + k * 190, 150, 35, 0);
            text(15, 30 + k, 30 + k * 190, 192, 180, new int[] {94, 96, 95, 657}[k]);
        }
        spr(15, 15, 30, 260, 10, 0);
        spr(15, 16, 340, 300, 31, 0);
        for (int i = 7; i <= 16; i++) lay[15][i][4] = 0;
        spr(15, 17, 20, 410, 9, 2);
        el(15, 4, 0, 440, 440);
        el(15, 5, 0, 690, 433);
        // 16: help menu rows 7 8, back 11
        screen(16, menu, 100);
        rows(16, 7, 2, 220, 160, 90, 9, 0);
        spr(16, 11, 20, 410, 9, 2);
        // 18: achievements, 3 rows 93 px apart: the chosen row's highlight 12, icons 16..18 (sprite 32),
        // names 19..21, the scrollbar's fill 24 (down to the thumb) and thumb 28 (50x50 at x 686, from
        // y 104), arrows 25 26, back 27 (a soft key), the chosen one's text 34 and icon 35
        screen(18, menu, 657);
        rect(18, 12, 100, 60, 560, 90, 80, 0xFFFFFF);
        for (int k = 0; k < 3; k++) {
            spr(18, 16 + k, 110, 101 + k * 93, 32, 0);
            text(18, 19 + k, 170, 105 + k * 93, 400, 638);
        }
        rect(18, 24, 700, 104, 22, 296, 255, 0xFFD000);
        rect(18, 28, 686, 104, 50, 50, 255, 0xFFFFFF);
        for (int i : new int[] {12, 16, 17, 18, 19, 20, 21, 24, 28}) lay[18][i][4] = 0;
        spr(18, 25, 690, 20, 36, 58);
        spr(18, 26, 690, 400, 36, 56);
        el(18, 34, 0, 400, 300);
        el(18, 35, 0, 376, 180);
        // 20: events of a cup: slots 11..15 with icons 16..20, flags 21..25, records 27..31; car 32,
        // track flag 34, track name 35, event kind 36, stars 37..41, back 42, the bonus
        // goals' names 43 44 one over the other (their text top-left there), a locked one's notice 45
        screen(20, menu, 94);
        for (int k = 0; k < 5; k++) {
            spr(20, 11 + k, 40, 60 + k * 70, 30, 2);
            spr(20, 16 + k, 50, 72 + k * 70, 35, 0);
            spr(20, 21 + k, 300, 72 + k * 70, 35, 2);
            spr(20, 27 + k, 340, 72 + k * 70, 35, 4);
            spr(20, 37 + k, 460 + k * 60, 300, 35, 33);
        }
        spr(20, 32, 460, 200, 10, 0);
        spr(20, 34, 700, 60, 10, 0);
        text(20, 35, 440, 70, 340, 430);
        text(20, 36, 440, 120, 340, 680);
        el(20, 43, 0, 540, 206);
        el(20, 44, 0, 540, 240);
        el(20, 45, 0, 600, 360);
        spr(20, 42, 20, 410, 9, 2);
        // 21: cups 21..29 in a row, as the keys move (animations 48 open, 49 locked, 50 chosen and locked),
        // the chosen one's frame 20 behind them (the code sets its x to the chosen cup's), cup picture
        // 10, its name 14, event points 30..34 on the map, back 19
        screen(21, menu, 94);
        for (int k = 0; k < 9; k++) spr(21, 21 + k, 36 + k * 82, 170, 36, 48);
        spr(21, 20, 36, 170, 36, 51);
        spr(21, 10, 40, 290, 10, 0);
        text(21, 14, 100, 294, 300, 285);
        for (int k = 0; k < 5; k++) spr(21, 30 + k, 580 + k * 30, 300, 35, 6);
        spr(21, 19, 20, 410, 9, 2);
        // 22: challenges list: rows 11..15, icons 16..20, name 9 and text 10 of the one chosen
        screen(22, menu, 95);
        rows(22, 11, 5, 60, 60, 64, 30, 0);
        for (int k = 0; k < 5; k++) spr(22, 16 + k, 70, 72 + k * 64, 35, 0);
        text(22, 9, 440, 120, 340, 691);
        text(22, 10, 440, 180, 340, 692);
        // 23: challenge detail: track name 12, a locked event's "finish first" (label 12) at 35, go 32,
        // arrows 38 39, back 40; a row for each of the 5 targets and a sixth for the best result, one over the
        // other: the mark 26..31 (the code sets it reached or not), on it labels 0..5 at 43..48 (the
        // target's rank; the sixth, the best rank reached) and beside it labels 6..11 at 20..25 (the
        // target's time or count; the sixth, the best result)
        screen(23, menu, 95);
        text(23, 12, 100, 60, 600, 430);
        label(23, 35, 100, 100, 600, 12);
        for (int k = 0; k < 6; k++) {
            spr(23, 26 + k, 250, 140 + k * 42, 35, 0);
            label(23, 43 + k, 250, 136 + k * 42, 32, k);
            label(23, 20 + k, 300, 136 + k * 42, 250, 6 + k);
        }
        spr(23, 32, 340, 400, 42, 0);
        spr(23, 38, 20, 200, 36, 53);
        spr(23, 39, 690, 200, 36, 52);
        spr(23, 40, 20, 410, 9, 2);
        // 24: car carousel: title 2, the cars 26..30 (28 the chosen one, its touch area sprite 114's
        // frame 0), its name 49, fire text 19 (the table's for an owned car to race), info 51, price 23,
        // cash 58 (type 9, right-aligned; a locked car's stars at its place), arrows 46 47 (cars) and
        // 52 53 (classes) with the class's range 20 "-" (59) 21 between the latter, the paint button
        // 45, in the paint preview the swatches 55 (the code's, from x 80 at y 340) and their arrows 54
        // 56 above them (56 moved right by the swatches), back 60; those of [4] 0 drawn by the
        // screen's own code
        screen(24, menu, -1);
        text(24, 2, 100, 10, 600, 320);
        for (int i = 26; i <= 30; i++) el(24, i, 0, 397, 280);
        text(24, 49, 100, 120, 600, 160);
        text(24, 19, 300, 340, 200, 354);
        el(24, 51, 6, 100, 370, 600, 40, 1 << 4, 834, 3, 0, 0);
        el(24, 58, 9, 600, 28, 180, 28, 0, 0, 8);
        el(24, 20, 6, 180, 190, 200, 40, 1 << 4, 0, 8 | 2, 0, 0);
        el(24, 21, 6, 420, 190, 200, 40, 1 << 4, 0, 4 | 2, 0, 0);
        el(24, 59, 0, 400, 210);
        spr(24, 46, 20, 325, 36, 53);
        spr(24, 47, 700, 325, 36, 52);
        spr(24, 52, 20, 150, 36, 53);
        spr(24, 53, 700, 150, 36, 52);
        spr(24, 54, 0, 256, 36, 53);
        spr(24, 56, 92, 256, 36, 52);
        spr(24, 45, 670, 410, 9, 20);
        spr(24, 60, 20, 410, 9, 2);
        for (int i : new int[] {19, 20, 21, 23, 26, 27, 28, 29, 30, 46, 47, 49, 51, 52, 53, 54, 55, 56, 58}) lay[24][i][4] = 0;
        // 25: career summary: labels 0 1, meter 5, text 7, stars 14..18 and 19..23
        label(25, 40, 100, 150, 600, 0);
        label(25, 41, 100, 220, 600, 1);
        spr(25, 5, 50, 300, 10, 0);
        text(25, 7, 100, 360, 600, 282);
        for (int k = 0; k < 5; k++) {
            spr(25, 14 + k, 250 + k * 60, 60, 35, 33);
            spr(25, 19 + k, 250 + k * 60, 100, 35, 33);
        }
        // 26, 27: career and challenge result: the band that the code draws over the road's half 3,
        // the blinking prompt 9 (26) or 11 (27); 26: by the place (the code sets their animations) 5
        // and 8; 27: labels 0 1
        for (int l = 26; l <= 27; l++) {
            el(l, 3, 0, 0, 240, 800, 240);
            text(l, l == 26 ? 9 : 11, 100, 400, 600, 2127);
            lay[l][3][4] = 0;
            lay[l][l == 26 ? 9 : 11][4] = 0;
        }
        spr(26, 5, 352, 300, 10, 0);
        spr(26, 8, 400, 300, 10, 1);
        label(27, 40, 100, 150, 600, 0);
        label(27, 41, 100, 220, 600, 1);
        // 28: notices, ok 7
        spr(28, 7, 300, 400, 9, 5);
        // 30: code check: title 1 (the code sets wrong or accepted) in the dialog's free band, the
        // outcome's mark 2 (wrong) or 3 (accepted), label 0 (what was got) above the dialog
        text(30, 1, 100, 165, 600, 789);
        rect(30, 2, 300, 208, 200, 6, 255, 0xD03030);
        rect(30, 3, 300, 208, 200, 6, 255, 0x30D030);
        label(30, 40, 100, 40, 600, 0);
        // 31: shop: tabs 3..6 and their words 14..17 (the code sets their x), the chosen tab's frame 13
        // (its y set); 4 items in 2x2 cells, the code placing the first column and row and the second
        // 300 and 150 away: cells 26..29 (touch areas sprite 27's frame 0), names 30..33 (labels 0..3),
        // prices 34..37 (labels 4..7), price icons 38..41, item icons 42..45, real-money prices 51..54
        // (drawn by the code); cash 9, credits 10, the chosen item's text 11 (labels 8..10), info 24,
        // back 50
        screen(31, menu, 97);
        for (int t = 0; t < 4; t++) {
            spr(31, 3 + t, 22, 60 + t * 80, 30, 2);
            text(31, 14 + t, 56, 72 + t * 80, 120, 779 + t);
        }
        spr(31, 13, 22, 60, 30, 3);
        for (int k = 0; k < 4; k++) {
            int x = 178 + k % 2 * 300, y = 102 + k / 2 * 150;
            spr(31, 26 + k, x, y, 30, 0);
            label(31, 30 + k, x + 7, y + 68, 200, k);
            label(31, 34 + k, x + 103, y + 19, 30, k + 4);   // centred (the code's alignment) left of its icon
            spr(31, 38 + k, x + 165, y + 25, 35, 26);
            spr(31, 42 + k, x + 14, y + 6, 35, 0);
            el(31, 51 + k, 6, x + 7, y + 85, 200, 40, 1 << 4, 0, 3, 0, 0);
            lay[31][51 + k][4] = 0;
        }
        label(31, 9, 440, 10, 200, 8);
        label(31, 10, 440, 45, 200, 9);
        el(31, 11, 12, 240, 400, 540, 40, 1 << 4, 10, 3, 1, 0);   // wrapped beside back
        spr(31, 24, 690, 20, 36, 30);
        spr(31, 50, 20, 410, 9, 2);
        // 32: dialog: the panel 1, title label 0 at 2 (the car screens' dialog hides it and draws its
        // own), buttons 4 5 one over the other, at the heights that the reset screen puts back as it
        // leaves (it moves them a little lower while it shows)
        rect(32, 1, 100, 100, 600, 280, 255, 0x304870);
        label(32, 2, 120, 120, 560, 0);
        spr(32, 4, 300, 228, 9, 5);
        spr(32, 5, 300, 298, 9, 5);
        el(32, 6, 6, 300, 230, 200, 56, 1 << 4, 38, 3, 0, 0);      // the buttons' words
        el(32, 7, 6, 300, 298, 200, 56, 1 << 4, 39, 3, 0, 0);
        // 33: unlock code: digit boxes 4..8 (their colours set by the code) with labels 0..4, lights
        // 9..13, keys 25..36 (1..5, *, 7, 8, 9, 0, 6, #), back 39, the left soft key (confirm) 40, where
        // its touch area is (sprite 9's frame 4 at layout 0's element 5): the code gives 36 and 40 the
        // same animations 28 and 29, so 40 is drawn from sprite 9
        screen(33, menu, 835);
        int[] keyAnims = {6, 8, 10, 12, 14, 26, 18, 20, 22, 24, 16, 28};
        for (int k = 0; k < 12; k++) spr(33, 25 + k, 250 + (k % 3) * 110, 150 + (k / 3) * 78, 27, keyAnims[k]);
        for (int k = 0; k < 5; k++) {
            rect(33, 4 + k, 200 + k * 80, 60, 60, 50, 255, 0x5A5A5A);
            rect(33, 9 + k, 215 + k * 80, 115, 30, 8, 255, 0x5A5A5A);
            label(33, 45 + k, 200 + k * 80, 65, 60, k);
        }
        spr(33, 39, 20, 410, 9, 2);
        spr(33, 40, 600, 410, 9, 28);
        // 34, 35: splash and title
        screen(34, 0, -1);
        screen(35, menu, -1);
        // 36: purchase wait: text (label 0) at 2, button 4
        rect(36, 0, 0, 0, 800, 480, 170, 0);
        label(36, 2, 100, 100, 600, 0);
        spr(36, 4, 300, 330, 9, 5);
        // 37: in-race options rows 5..9
        rect(37, 0, 0, 0, 800, 480, 170, 0);
        for (int k = 0; k < 5; k++) spr(37, 5 + k, k % 2 == 0 || k == 4 ? 20 : 420, 80 + (k / 2) * 90, 9, 0);
        spr(37, 10, 20, 410, 9, 2);
        // 38: options rows 6..13 (music, sound, vibration, units, language, support, reset, privacy),
        // placed as the keys move between them (the code's neighbour table): support on top, then
        // sound and language, music and units, vibration and reset; privacy below. The code draws the
        // toggles' names with their values, so the values' elements 16..22 stay hidden; the texts of
        // rows 10..13 are 23..26 (the code hides 24 and 25 with rows 11 and 12)
        screen(38, menu, 99);
        int[][] at = {{30, 190}, {30, 120}, {30, 260}, {420, 190}, {420, 120}, {30, 50}, {420, 260}, {225, 330}};
        for (int k = 0; k < 8; k++) spr(38, 6 + k, at[k][0], at[k][1], 9, 0);
        for (int k = 0; k < 4; k++) {
            text(38, 16 + k * 2, 0, 0, 180, k < 3 ? 63 : 72);   // on / off, units
            lay[38][16 + k * 2][4] = 0;
        }
        spr(38, 14, 20, 410, 9, 2);
        int[] more = {830, 831, 832, 833};
        for (int k = 0; k < 4; k++) text(38, 23 + k, at[4 + k][0], at[4 + k][1], 360, more[k]);
        // 39: languages, rows 7..16, back 6
        screen(39, menu, 600);
        for (int k = 0; k < 10; k++) {
            spr(39, 7 + k, 30 + (k / 5) * 390, 70 + (k % 5) * 64, 9, 0);
            text(39, 17 + k, 30 + (k / 5) * 390, 70 + (k % 5) * 64, 360, 601 + k);
        }
        spr(39, 6, 20, 410, 9, 2);
        byte[][] e = new byte[41][];
        for (int l = 0; l < 41; l++) {
            Out o = new Out();
            for (short[] el : lay[l]) {
                for (int k = 0; k < 4; k++) o.s(el[k]);
                o.b(el.length - 4);
                for (int k = 4; k < el.length; k++) o.s(el[k]);
            }
            e[l] = o.toByteArray();
        }
        return e;
    }

    // ------------------------------------------------------------------ "/5": 9 animation scripts

    static byte[][] scripts() {
        byte[][] e = new byte[9][];
        for (int k = 0; k < 9; k++) e[k] = new byte[1 + 8];   // a skipped byte, then 8 empty parts
        return e;
    }

    // ------------------------------------------------------------------ "/7": 29 tones

    static byte[][] sounds() {
        byte[][] e = new byte[29][];
        for (int k = 0; k < 29; k++) {
            boolean music = k == 0 || k == 1 || k == 2 || k == 8 || k == 9 || k == 28;
            e[k] = wav(220 + k * 30, music ? 1000 : 120);
        }
        return e;
    }

    static byte[] wav(int hz, int ms) {
        int rate = 8000, n = rate * ms / 1000;
        Out o = new Out(true);
        o.bytes("RIFF".getBytes()).i(36 + n).bytes("WAVEfmt ".getBytes()).i(16).s(1).s(1).i(rate).i(rate).s(1).s(8);
        o.bytes("data".getBytes()).i(n);
        for (int k = 0; k < n; k++) {
            double env = Math.min(1, Math.min(k, n - k) / 200.0);
            o.b(128 + (int) (60 * env * Math.sin(2 * Math.PI * hz * k / rate)));
        }
        return o.toByteArray();
    }

    // ------------------------------------------------------------------ art

    static final int CLEAR = 0x00FF00FF;
    /** A chosen or pressed control: white text outlined black and black words read on it. */
    static final int CHOSEN = 0xFFE87A00;

    static int hue(int k, float s, float b) {
        return 0xFF000000 | Color.HSBtoRGB((k * 0.173f) % 1f, s, b);
    }

    static Font font(float size) throws Exception {
        return Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE)).deriveFont(size);
    }

    /** Palette indices of a w x h box of colour bg with a word centred on it, white on dark (1), else black. */
    static byte[] word(int w, int h, int bg, String word) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        float size = Math.min(h * 0.5f, 22);
        while (g.getFontMetrics(font(size)).stringWidth(word) > w - 4) size--;   // narrower than the box
        g.setFont(font(size));
        g.setColor(Color.WHITE);
        java.awt.FontMetrics fm = g.getFontMetrics();
        g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        byte[] px = new byte[w * h];
        for (int k = 0; k < px.length; k++) px[k] = (byte) ((img.getRGB(k % w, k / w) >>> 24) > 127 ? (bg == 1 ? 3 : 4) : bg);
        return px;
    }

    /**
     * A placeholder sprite of the given frame count: frame f is one solid box, top-left at (0, 0), dark
     * for even frames and orange for odd ones (a control's normal and chosen or pressed states), and
     * animation a shows frame a. size(f) gives a frame's {w, h} and label(f) a word written on it.
     */
    static Spr boxes(int id, int count, java.util.function.IntFunction<int[]> size, java.util.function.IntFunction<String> label) throws Exception {
        return boxes(id, count, size, label, a -> a);
    }

    /** The same, with animation a showing frame anim(a). */
    static Spr boxes(int id, int count, java.util.function.IntFunction<int[]> size, java.util.function.IntFunction<String> label,
            java.util.function.IntUnaryOperator anim) throws Exception {
        return boxes(id, count, size, label, anim, f -> f % 2 == 0 ? 1 : 2);
    }

    /** The same, frame f of colour colour(f): 1 dark (normal), 2 orange (chosen, pressed), 5 grey (locked, off). */
    static Spr boxes(int id, int count, java.util.function.IntFunction<int[]> size, java.util.function.IntFunction<String> label,
            java.util.function.IntUnaryOperator anim, java.util.function.IntUnaryOperator colour) throws Exception {
        Spr s = new Spr();
        s.palettes = new int[8][];
        for (int p = 0; p < 8; p++) {
            s.palettes[p] = new int[] {CLEAR, hue(id + p * 3, 0.7f, 0.5f), CHOSEN, 0xFFFFFFFF, 0xFF000000, 0xFF808080};
        }
        java.util.Map<String, Integer> made = new java.util.HashMap<>();
        for (int f = 0; f < count; f++) {
            int[] wh = size.apply(f);
            String w = label.apply(f);
            int bg = colour.applyAsInt(f);
            String key = wh[0] + "x" + wh[1] + ":" + bg + ":" + w;
            Integer m = made.get(key);
            if (m == null) {
                m = w == null ? s.rect(wh[0], wh[1], bg) : s.bitmap(wh[0], wh[1], word(wh[0], wh[1], bg, w));
                made.put(key, m);
            }
            s.frame(m, 0, 0);
            s.anims.add(new int[] {anim.applyAsInt(f)});
        }
        return s;
    }

    static int[] wh(int w, int h) {
        return new int[] {w, h};
    }

    /** Frame sizes and words of the sprites that the screens and the race draw by frame. */
    static Spr sprite(int id) throws Exception {
        switch (id) {
            case 0: {
                // the splash: drawn at the screen's centre, so centred on its origin
                Spr s = boxes(id, 2, f -> wh(400, 160), f -> "SPLASH");
                for (int[] f : s.frames) { f[1] = -200; f[2] = -80; }
                return s;
            }
            case 1: return boxes(id, 2, f -> wh(240, 40), f -> "NOTICE");    // also the credits' logo, over their first line
            // the race: 18 the speed's box (its digits from 55 in), 19 the time's (its text from 200 in), the
            // boost button 10 (23 once a third of the meter is full, 22 once all of it, 11 pressed), the boost
            // gauge by the same thirds 24 grey, 25 orange, 16 white (square: it fills upward by the meter's
            // share of its width)
            case 9: return boxes(id, 64, f -> f < 2 || f == 63 ? wh(360, 48) : f < 4 ? wh(200, 56) : f < 6 || f == 14 || f == 15 || f == 20 || f == 21 || f == 28 || f == 29 ? wh(110, 56)
                            : f < 14 || f == 22 || f == 23 ? wh(100, 90) : f == 18 ? wh(130, 46) : f == 19 ? wh(340, 28)
                            : f == 16 || f == 24 || f == 25 ? wh(80, 80) : wh(200, 56),
                    f -> f == 2 || f == 3 || f == 4 || f == 5 || f == 14 || f == 15 ? "BACK" : f == 20 || f == 21 ? "PAINT" : f == 28 || f == 29 ? "OK"
                            : f == 6 || f == 7 ? "LEFT" : f == 8 || f == 9 ? "RIGHT" : f == 10 || f == 11 || f == 22 || f == 23 ? "BOOST" : f == 12 || f == 13 ? "BRAKE" : null,
                    a -> a == 5 || a == 6 ? a + 25 : a == 17 ? 63 : a,     // animations 5, 6: a dialog button (30, 31: 16 is the gauge)
                    f -> f == 63 || f == 24 ? 5 : f == 16 ? 3 : f == 19 || f == 23 || f % 2 == 0 ? 1 : 2);     // 17: the pause menu's row that it greys
            case 28: return boxes(id, 80, f -> f < 10 ? wh(360, 40) : wh(170, 40), f -> f == 12 || f == 13 ? "QUIT" : null);   // the menu hides quit's text
            case 30: return boxes(id, 64, f -> wh(180, 64), f -> null);
            case 36: {
                // the cups: 48 open, 49 locked (grey), 50 the chosen one locked, 51 the chosen one's frame
                // (drawn behind it, 4 wider all round), 65 their touch area
                Spr s = boxes(id, 80, f -> f == 65 || f >= 48 && f <= 50 ? wh(78, 90) : f == 51 ? wh(86, 98) : f == 35 ? wh(24, 24) : wh(80, 80),
                        f -> f == 35 ? "*" : f == 70 || f == 71 ? "NEXT" : f == 72 || f == 73 ? "PREV" : f == 74 || f == 75 ? "DOWN" : f == 76 || f == 77 ? "UP"
                                : f == 49 || f == 50 ? "LOCKED" : null,
                        a -> a == 53 || a == 54 ? a + 19 : a == 52 ? 70 : a == 55 ? 71 : a == 56 || a == 57 ? a + 18
                                : a == 58 ? 76 : a == 60 ? 77 : a,   // left, right, down and up arrows
                        f -> f == 49 ? 5 : f == 50 || f % 2 == 1 ? 2 : 1);
                s.frames.set(51, new int[] {s.frames.get(51)[0], -4, -4});
                return s;
            }
            case 32: return boxes(id, 64, f -> wh(48, 48), f -> f % 3 == 2 ? "-" : "*");   // achievements: done, chosen, not done
            case 27: return boxes(id, 64, f -> wh(100, 70), f -> f < 6 || f > 29 ? null : f < 24 ? String.valueOf((f - 4) / 2)
                    : f < 26 ? "0" : f < 28 ? "DEL" : "AGAIN");                        // the code's keys: * erases, # asks again
            case 35: return boxes(id, 64, f -> wh(32, 32), f -> f == 36 ? "*" : null);   // 36 a lit star, 33 an unlit one
            case 42: {
                // as many frames as palettes; animations 0..9, one a track (mapCarTypeToIndex)
                Spr s = boxes(id, 8, f -> wh(120, 56), f -> "GO");
                for (int a = 8; a < 10; a++) s.anims.add(new int[] {0});
                return s;
            }
            // digits; 10 and 14 a jump's unit (m, ft), 11 a count's "x"
            case 232: return boxes(id, 64, f -> f == 10 || f == 11 || f == 14 ? wh(34, 30) : wh(20, 30),
                    f -> f < 10 ? String.valueOf(f) : f == 10 ? "m" : f == 11 ? "x" : f == 14 ? "ft" : null);
            case 10: {
                // the race's pop-ups (scoreLabels, "/2" 34): 40 a jump in the air, 41 a jump landed, 42 a
                // hit; drawScores puts their count left of x, so each ends at the screen's edge. 5..10
                // the combo (drawTimer, at 650, 90: left of the lap's count), 5 as it runs out
                Spr s = boxes(id, 64, f -> f >= 40 && f <= 42 || f >= 5 && f <= 10 ? wh(56, 40) : wh(48, 48),
                        f -> f == 40 ? "AIR" : f == 41 ? "JUMP" : f == 42 ? "HIT" : f >= 5 && f <= 10 ? "COMBO" : null);
                for (int f = 40; f <= 42; f++) s.frames.set(f, new int[] {s.frames.get(f)[0], -42, -5});
                for (int f = 5; f <= 10; f++) s.frames.set(f, new int[] {s.frames.get(f)[0], -60, 0});
                return s;
            }
            // the speed's unit (0 mph, 1 km/h) and its gauge within the gear, 3..16 a bar that grows with the speed
            case 221: return boxes(id, 64, f -> f >= 3 && f <= 16 ? wh(10 + (f - 3) * 10, 14) : wh(60, 40), f -> f == 0 ? "mph" : f == 1 ? "km/h" : null,
                    a -> a, f -> f >= 3 ? 2 : 1);
            case SKY: {
                // the sky over the horizon: drawn with its bottom on the horizon, twice side by side
                Spr s = boxes(id, 64, f -> wh(48, 48), f -> null);
                for (int[] p : s.palettes) p[2] = 0xFF6FA8E0;
                int sky = s.rect(800, 300, 2);
                s.frames.set(0, new int[] {sky, 0, -300});
                s.frames.set(1, new int[] {sky, 0, -300});
                return s;
            }
            default:
                if (id >= 114 && id <= 117) return carMenu(id);
                if (id >= 50 && id <= 56) return racer(id);
                return boxes(id, id < 57 || id == 114 || id >= 183 ? 64 : 16, f -> wh(48, 48), f -> null);
        }
    }

    /**
     * A car in the race (50..53), its decal (54) and two effects (55, 56): 8 frames of a module each
     * (module 4 is the one the race builds the player's image from); a car's 8 palettes are its paints.
     */
    static Spr racer(int id) throws Exception {
        Spr s = new Spr();
        s.palettes = new int[8][];
        for (int p = 0; p < 8; p++) s.palettes[p] = new int[] {CLEAR, hue(id + p * 5, 0.8f, 0.55f), racerPaint(id, p), 0xFFFFFFFF, 0xFF000000};
        int w = id <= 54 ? 90 : 32, h = id <= 54 ? 50 : 32;
        for (int f = 0; f < 8; f++) {
            byte[] px;
            if (id < 54) {
                px = word(w, h, 2, "CAR " + (id - 49));
            } else {
                px = new byte[w * h];
                for (int k = 0; k < px.length; k++) px[k] = (byte) (id == 54 ? (k / w >= h / 2 - 4 && k / w < h / 2 + 4 ? 3 : 0) : 2);
            }
            s.frame(s.bitmap(w, h, px), -w / 2, -h);
            s.anims.add(new int[] {f});
        }
        return s;
    }

    /**
     * A car of the dealership (114..117, a car's [3]), centred on its origin: palettes 0..7 its paints,
     * those of its race body (50..53) as "/2" 10 lists them, the last one the car not owned (dark). As
     * many frames as palettes: the screens read either count.
     */
    static Spr carMenu(int id) throws Exception {
        Spr s = new Spr();
        s.palettes = new int[9][];
        for (int p = 0; p < 9; p++) {
            int paint = p < 8 ? racerPaint(id - 64, p) : 0xFF505050;
            s.palettes[p] = new int[] {CLEAR, paint, paint, 0xFFFFFFFF, 0xFF000000};
        }
        byte[] px = word(200, 100, 2, "CAR");   // four sprites for all the cars: no number
        // the screens draw it mirrored (flag 1): its word is written mirrored, so that it reads
        for (int k = 0; k < px.length / 2; k++) {
            int a = k / 100 * 200 + k % 100, b = k / 100 * 200 + 199 - k % 100;
            byte t = px[a];
            px[a] = px[b];
            px[b] = t;
        }
        int m = s.bitmap(200, 100, px);
        for (int f = 0; f < 9; f++) {
            s.frame(m, -100, -50);
            s.anims.add(new int[] {f});
        }
        return s;
    }

    static int racerPaint(int id, int p) {
        return hue(id * 2 + p * 5, 0.75f, 1f);
    }

    static List<byte[]> sprites() throws Exception {
        List<byte[]> e = new ArrayList<>();
        for (int id = 0; id < 237; id++) e.add(sprite(id).bytes());
        return e;
    }

    static List<byte[]> roads() {
        List<byte[]> e = new ArrayList<>();
        Spr s = new Spr();
        s.palettes = new int[][] {{CLEAR, 0xFF606060, 0xFFFFFFFF}};
        // a 128 x 32 texture across the road: white edges, dashed lines between its 4 lanes
        byte[] px = new byte[128 * 32];
        for (int k = 0; k < px.length; k++) {
            int x = k % 128, y = k / 128;
            px[k] = (byte) (x < 6 || x >= 122 || y < 16 && (x / 2 == 15 || x / 2 == 31 || x / 2 == 47) ? 2 : 1);
        }
        s.frame(s.bitmap(128, 32, px), 0, 0);
        s.anims.add(new int[] {0});
        e.add(s.bytes());
        return e;
    }

    static List<byte[]> scenery() throws Exception {
        List<byte[]> e = new ArrayList<>();
        for (int id = 0; id < 118; id++) e.add(boxes(id + 300, 1, f -> wh(32, 64), f -> null).bytes());
        return e;
    }

    static byte[][] fonts() throws Exception {
        String chars = chars();
        byte[][] e = new byte[10][];
        int[] sizes = {18, 20, 26, 16, 14};
        for (int f = 0; f < 5; f++) {
            e[f] = glyphs(chars, sizes[f]).bytes();
            e[5 + f] = obj(charMap(chars));
        }
        return e;
    }

    /** The characters of the fonts: printable ASCII. */
    static String chars() {
        StringBuilder b = new StringBuilder();
        for (char c = 32; c < 127; c++) b.append(c);
        return b.toString();
    }

    /** Renders each character of DejaVu Sans Bold into a module of its own, one frame per character. */
    static Spr glyphs(String chars, int size) throws Exception {
        Font font = font(size);
        Graphics2D pg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        java.awt.FontMetrics fm = pg.getFontMetrics(font);
        int h = fm.getAscent() + fm.getDescent();
        Spr s = new Spr();
        s.lineHeight = h;
        s.charSpacing = 1;
        // palette 0 white, 1 yellow (highlight), 2 and 4 dark (4 on the white notice), 3 light blue;
        // outlined black, the dark ones white
        int[] ink = {0xFFFFFFFF, 0xFFFFD040, 0xFF202020, 0xFF80C0FF, 0xFF101010, 0xFF80FF80, 0xFFC0C0C0, 0xFFFFA040};
        s.palettes = new int[8][];
        for (int p = 0; p < 8; p++) s.palettes[p] = new int[] {CLEAR, ink[p], p == 2 || p == 4 ? 0xFFFFFFFF : 0xFF000000};
        for (int k = 0; k < chars.length(); k++) {
            char c = chars.charAt(k);
            int w = Math.max(1, fm.charWidth(c)) + 2;
            BufferedImage img = new BufferedImage(w, h + 2, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setFont(font);
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(c), 1, fm.getAscent() + 1);
            g.dispose();
            byte[] px = new byte[w * (h + 2)];
            for (int y = 0; y < h + 2; y++) for (int x = 0; x < w; x++) if ((img.getRGB(x, y) >>> 24) > 110) px[y * w + x] = 1;
            byte[] edged = px.clone();
            for (int y = 0; y < h + 2; y++) for (int x = 0; x < w; x++) {
                if (px[y * w + x] != 0) continue;
                for (int d = 0; d < 4; d++) {
                    int nx = x + (d == 0 ? 1 : d == 1 ? -1 : 0), ny = y + (d == 2 ? 1 : d == 3 ? -1 : 0);
                    if (nx >= 0 && ny >= 0 && nx < w && ny < h + 2 && px[ny * w + nx] == 1) edged[y * w + x] = 2;
                }
            }
            s.frame(s.bitmap(w, h + 2, edged), -1, -1);
        }
        s.anims.add(new int[] {0});
        return s;
    }

    // ------------------------------------------------------------------ "/11": one closed track, twice

    /**
     * Entries 0 and 1: the tutorial's track (level 9) and its objects; 2 and 3: every other level's.
     * The same road, two cells a row: the tutorial's are the marks its steps 5 and 6 show (tag 12,
     * band 1 cones in column 0, band 0 items in column 1, each every row); the races' are
     * items (tag 3, kind 0), cones (kind 1) and the stop zone (tag 10) between two posts.
     */
    static byte[][] track() {
        return new byte[][] {track(false), objects(), track(true), objects()};
    }

    /** The objects the cells name: 0 an item (a yellow box), 1 a cone (orange), 2 the stop zone's post. */
    static byte[] objects() {
        Out o = new Out(true);
        int[][] shapes = {{0xFFD020, 90, 180}, {0xFF7010, 70, 220}, {-1, 40, 600}};      // colour, half width, height
        for (int[] c : shapes) {
            Out b = new Out(true);
            b.b(0).b(0).s(c[0] < 0 ? 2 : 3);                                            // no frames; the commands:
            if (c[0] < 0) b.b(13);                                                      // red, green once grabbed
            else b.b(11).s(0).s(0).b(0).b(c[0] >> 16).b(c[0] >> 8).b(c[0]);              // until taken, its colour
            // a box facing the road, centred on the cell's offset: the rect is placed from the road's right edge
            b.b(1).s(-600 - c[1]).s(512).s(0).s(-600 + c[1]).s(512).s(c[2]).s(0);
            b.b(0);
            byte[] d = b.toByteArray();
            o.s(d.length).bytes(d);
        }
        return o.toByteArray();
    }

    /** A cell of tag 3 (an object) or 12 (a band's mark), its kind (bits 24..27) and object, at lateral offset x. */
    static void cell(Out o, int tag, int kind, int object, int x) {
        if (tag == 0) {
            o.i(0);
        } else {
            o.i(tag << 28 | kind << 24 | 1 << 16 | object).s(x).s(0).b(0);             // bit 16: its colours afar
        }
    }

    static byte[] track(boolean race) {
        int len = 200;
        Out o = new Out(true);
        int sky = 0x5080D0, grass = 0x2E8B2E;
        for (int k = 0; k < 8; k++) o.rgb(k == 3 ? 0xA0B8D0 : k < 2 ? sky : grass);     // colours, fog 3rd
        o.s(5000).rgb(0xA0B0C0);                                                        // fog
        o.s(100).s(100).s(100);                                                         // frameRates 6..8
        o.s(600).s(0);                                                                  // lane width, height
        o.b(4 << 4);                                                                    // 4 lanes
        o.rgb(0).rgb(0).rgb(0x707070).rgb(0x505050).b(0);                               // frameRates 16..18
        o.s(-1).s(-1);                                                                  // range
        o.b(0);                                                                         // links
        o.b(0).b(0).b(0).b(4).b(4);                                                     // map cols, rows
        o.s(3);                                                                         // objects
        o.s(0);                                                                         // anchors
        o.b(1).rgb(0x2E8B2E).rgb(0x3FA83F).rgb(0x1E6B1E).b(0).b(0).s(0);                  // one object: the
        o.b(0).b(0).b(0).b(0).b(0).b(0);                                                // roadside colours
        o.s(0);                                                                         // triggers
        o.s(len);                                                                       // track length
        o.b(2).b(0).b(0).b(0).b(0).b(0).b(0).s(0).b(0);                                 // columns, ...
        o.b(0).b(1).b(2);                                                               // spawn points
        o.b(1).b(0).b(0).s(0).s(len - 1);                                               // one road over all
        for (int k = 0; k < len; k++) {
            int q = k % 50;
            o.b(q >= 20 && q < 29 ? 10 : 0);                                            // 4 corners of 90 degrees
            int r = k % 55 - 30;                                                        // 2 crests: pitch 6 up, 6 down
            o.s(k > 80 && k < 150 && r >= 0 && r < 10 ? (r < 5 ? 6 : -6 & 31) << 7 : 0);
        }
        for (int k = 0; k < 5; k++) o.s(0);
        for (int k = 0; k < len; k++) o.b(0);                                           // map visibility
        o.s(4 * 5);
        for (int c = 0; c < 4; c++) o.s(c * 50 + 20).s(c * 50 + 28).s(9).s(90).s(0);  // corners
        o.s(0);                                                                         // events
        o.s(0);                                                                         // paths
        for (int k = 0; k < len; k++) o.b(0).b(0);                                      // object index pairs
        o.s(len);
        for (int k = 0; k < len; k++) o.b(0);                                           // palette per segment
        for (int k = 0; k < len; k++) o.b(0).b(0);                                      // cell pairs
        for (int k = 0; k < len; k++) {                                                 // cells, 2 a row
            if (race) {
                int item = k % 100 >= 30 && k % 100 <= 38 && k % 4 == 2 ? 1 : 0;          // 30, 34, 38, 130, 134, 138
                int cone = k >= 50 && k <= 58 && k % 4 == 2 ? 1 : 0;                       // 50, 54, 58
                if (k == 180 || k == 189) {
                    cell(o, 3, 2, 2, 1100);                                               // the stop zone's posts, off the road
                } else {
                    cell(o, item + cone > 0 ? 3 : 0, cone, cone, k % 8 < 4 ? -150 : 150);
                }
                o.i(k >= 180 && k <= 189 ? 10 << 28 : 0);                                 // the stop zone
            } else {
                cell(o, 12, 1, 1, k % 4 < 2 ? -150 : 150);                                // band 1: cones, side to side
                cell(o, 12, 0, 0, k % 8 < 4 ? -150 : 150);                                // band 0: items, 4 a side
            }
        }
        for (int k = 0; k < len; k++) o.b(0);                                           // cell kind
        for (int k = 0; k < len; k++) o.b(0);                                           // cell extra
        o.b(0);                                                                         // frame table
        o.s(0);                                                                         // animations
        o.b(0).b(0).s(0);
        o.s(0);                                                                         // map sprites
        o.s(0);                                                                         // bounds
        return o.toByteArray();
    }

    // ------------------------------------------------------------------ "/13": one record per car

    /**
     * Read by loadCarData from the record carTable[car * 14 + 2]: class, power, top speed (km/h), the
     * speed curve, the acceleration ratios (per mille), grip, item slot, steering, braking distance,
     * two handling bytes, 11 stat bytes and a last byte.
     */
    static byte[][] cars() {
        byte[][] e = new byte[CARS][];
        for (int c = 0; c < CARS; c++) {
            int top = 180 + c * 2;
            Out o = new Out();
            o.b(c / 12).s(100 + c * 5).s(top);
            o.b(5);
            for (int k = 1; k <= 5; k++) o.s(top * k / 5);
            o.b(5);
            for (int k = 1; k <= 5; k++) o.s(k * 200);
            o.s(2).s(0).b(50).s(2000).b(50).b(50);
            for (int k = 0; k < 11; k++) o.b(20 + c);
            o.b(30);
            e[c] = o.toByteArray();
        }
        return e;
    }

    // ------------------------------------------------------------------ text

    /** Every string id the game reads; the ones whose use the code shows say it, the others their id. */
    static String[] texts() {
        String[] t = new String[4096];
        int[][] ranges = {{0, 838}, {1024, 1114}, {2048, 2241}, {3072, 3264}};
        for (int[] r : ranges) for (int k = r[0]; k <= r[1]; k++) t[k] = String.valueOf(k);
        String[] named = {
            "38", "Yes", "39", "No", "41", "OK", "50", "Yes", "51", "No",
            "52", "Help pages", "53", "Play the tutorial race first?", "54", "Tutorial race",
            "59", "Units", "65", "s", "66", " km/h", "68", " mph", "71", "$", "72", "km/h", "73", "mph",
            "76", " AM", "77", " PM", "78", " h", "80", ":", "83", ",", "84", ",", "85", ".",
            "88", "Tap to continue", "90", "Quit the game?", "91", "Quit", "93", "Quick race", "94", "Career",
            "95", "Challenges", "96", "Dealership", "97", "Shop", "98", "Visit the shop?", "99", "Options", "100", "Help",
            "101", "More games", "102", "Visit our site", "103", "Quit", "104", "You", "140", "Credits", "657", "Achievements",
            "280", "Earnings", "281", "Earnings", "282", "1st place", "283", "2nd place", "284", "3rd place",
            "128", "Race prize", "129", "Distance", "130", "Points", "131", "Overtakes", "132", "Combos",
            "133", "Air", "134", "Hits and crashes", "135", "Clean race", "136", "Slipstream", "137", "Total",
            "626", "Race time", "628", "Bonus goal A", "629", "Bonus goal B", "630", "Items", "631", "Retries",
            "146", "Vibration", "151", "More games", "315", "Level", "320", "Choose a car", "321", "Price", "322", "Sells for",
            "323", "Dealership", "336", "Not owned", "337", "Owned", "338", "Top level", "352", "Buy", "353", "Sell",
            "354", "Choose", "348", "Buy this car?", "349", "Sell this car?", "350", "Not enough money",
            "355", "Choose an item", "356", "Press any key", "357", "Help page 1 ", "358", "Help page 2",
            "600", "Language", "601", "English", "602", "French", "603", "German", "604", "Italian", "605", "Spanish",
            "606", "Portuguese", "607", "Turkish", "608", "Russian", "609", "Thai", "610", "Vietnamese",
            "625", "Get more games?", "702", "Hard", "703", "Normal", "704", "Medium", "705", "Easy", "706", "Training",
            // the bonus goals by getIntFlag's kinds 3, 10, 9, 7 (getRewardLabel): the jumps' length, the knock-outs, the race time, the hits
            "707", "Jump far", "708", "Knock out rivals", "709", "Race time", "710", "Few hits", "711", "$0 needed", "712", "New cars: $0",
            "717", "Music", "718", "Sound", "719", "Swipe or use the arrows to see the cars.", "721", "This event needs a car of tier $0.",
            "722", "Credits", "723", "Buy this item?",
            "740", "Buy for <price><currency>.", "741", "Charged to your phone bill.", "742", "Help: <support number>",
            "743", "Confirm to buy.", "744", "Offer: <price> <currency>",
            "745", "Buy for <price><currency>.", "746", "Charged by the web.", "747", "Help: <support number>",
            "748", "Confirm to buy.", "749", "Offer: <price> <currency>",
            "755", "Unlock car set A", "756", "Unlock car set B", "757", "Extra credits", "758", "More credits",
            "759", "Unlock all challenges", "760", "Long combos", "761", "Full nitro", "762", "Full nitro x5",
            "765", "Pack", "766", "Unlocks the cars of set A", "767", "Unlocks the cars of set B",
            "768", "Extra credits", "769", "More credits", "770", "Opens all the challenges",
            "771", "Combos last twice as long", "772", "Your next race starts with a full nitro meter",
            "773", "Your next five races start with a full nitro meter", "774", "Takes a car to the top level",
            "775", "Races at double speed", "776", "Credits for real money", "777", "Get $0 cash",
            "778", "Cash for real money", "779", "Unlocks", "780", "Boosts", "781", "Packs", "782", "Cash",
            "727", "Buy this item?", "728", "Connecting...", "729", "Purchase failed", "730", "Sending SMS is not allowed",
            "733", "Enter the code that the SMS brings?", "46", "Quit", "48", "Enter code",
            "786", "Not enough money. Buy more?", "793", "You already have this item", "797", "The purchase timed out",
            "835", "Enter the unlock code",
            "763", "Car level max", "764", "Double speed", "784", "Cash", "785", "pts",
            "792", "You got $0", "794", "Purchase failed", "795", "No network", "796", "Try again later",
            "807", "Please wait...", "812", "Reset progress?", "815", "10+", "816", "Finish $0 first",
            "817", "You can't sell your last car", "818", "Progress reset", "819", "New challenge event", "820", "$0 event $1 unlocked",
            "637", "New achievements", "808", "New car", "809", "New cars", "810", "New events",
            "813", "This car is now for sale", "814", "These cars are now for sale",
            "822", "This car can't be sold", "823", "Unlock this car?", "824", "Unlock this cup?", "825", "Not enough credits",
            "826", "XP", "830", "Language", "831", "Support", "832", "Reset progress",
            "833", "Privacy notice", "834", "Top speed $0   Level $1", "838", "Press back again to quit",
            "1024", "Loading", "1025", "Tap to continue", "1107", "Laps", "1108", "Opponents", "1109", "Race type",
            "1110", "Target", "1111", "Reward", "1112", "Difficulty", "1113", "Best", "1114", "Record",
            "2048", "Pause", "2049", "Resume", "2050", "Options", "2051", "Help", "2057", "Restart", "2058", "Main menu",
            "2059", "Back to the main menu?", "2060", "Restart the race?", "2061", "Quit the game?", "2062", "Quit",
            "2064", "Vibration", "2065", "Units", "2068", "Off", "2069", "On", "2070", "Confirm", "2071", "No", "2072", "Yes",
            "63", "On", "64", "Off", "789", "Wrong code", "791", "Code accepted", "2089", "New record", "2090", "Finish", "2125", "Lap", "2127", "Tap to continue", "2128", "Tap to skip",
            // the race types' names (getIconId), by type: 1, 2, 4, 5, 3, 6, 7, 8, 11
            "680", "Top 3 finish", "681", "Win in time", "682", "Win the race", "683", "Elimination",
            "684", "Jump target", "685", "Combos", "686", "Few hits", "687", "Take the items", "688", "Stop in the zone",
            "2130", "Name", "2131", "Time", "2132", "Pos", "2162", "Out in place %d",
            // the race rules' ends, by race type: 1, 2, 3, 4, 5, 6, 7, 8, 11
            "2148", "Finished in the top 3", "2149", "Finished out of the top 3", "2141", "Finished first",
            "2142", "Out of time", "2144", "10 seconds left", "2172", "Jump target reached",
            "2173", "Jump target missed", "2176", "Halfway to the jump target", "2169", "You won the race",
            "2170", "You did not win", "2160", "Last car racing", "2161", "Knocked out",
            "2165", "Last place: get out of it", "2181", "Combo target reached", "2182", "Not enough combos",
            "2178", "Finished with few hits", "2179", "Too many hits or out of time",
            "2184", "Item target reached", "2185", "Not enough items", "2151", "Stopped in the zone",
            "2152", "Not enough items", "2153", "You hit a cone", "2154", "Out of time",
            "2188", "Steer with left and right", "2189", "Turn here",
            "2190", "Brake now", "2191", "Boost now", "2192", "Tap to boost",
            // the tutorial's hints, by its steps: steer, brake, jump, cones (band 1), items (band 0), boost
            "2193", "Steer to keep the car on the road", "2197", "Press left or right to steer",
            "2198", "Stay on the road to keep speed", "2203", "Hold down to brake",
            "2194", "Fast over a crest, the car jumps", "2199", "Take the crest ahead flat out",
            "2200", "Land the jump to go on", "2201", "Well jumped!", "2202", "Jumps fill the boost meter",
            "2211", "Steer around 10 cones",
            "2212", "Cones ahead: steer around them", "2213", "You hit a cone", "2214", "Well done: 10 cones passed",
            "2216", "Too many cones hit", "2217", "Now take the items on the road", "2219", "Drive over 5 items",
            "2218", "Items ahead: drive over them", "2220", "Well done: 5 items taken", "2222", "Some items were missed",
            "2204", "Fill up the boost meter", "2205", "The boost meter is full", "2206", "Time is up",
            "2207", "Press boost to use it", "2208", "Tutorial complete", "2209", "You are ready to race",
            "2234", "Music", "2235", "Sound", "2236", "Skip tutorial", "2237", "Skip the tutorial?", "2238", "Support",
            "2239", "Visit the shop?", "2241", "Press back again to quit",
            "3072", "Credits", "3073", "", "3074", "Version ",
        };
        for (int k = 0; k < 5; k++) {
            t[691 + k * 2] = "Challenge " + (k + 1);
            t[692 + k * 2] = "Win its 3 events";
        }
        for (int k = 0; k < named.length; k += 2) t[Integer.parseInt(named[k])] = named[k + 1];
        for (int c = 0; c < CARS; c++) {
            t[160 + c] = "Car " + (c + 1);
            t[460 + c] = String.valueOf(carRating(c));
        }
        for (int k = 0; k < TRACKS; k++) t[430 + k] = "Track " + (k + 1);
        for (int k = 2; k < 27; k++) t[357 + k] = "Help page " + (k + 1);   // the help pages are 357.. (the pause menu's help splits 357?358 one character before the '?')
        for (int k = 0; k < 15; k++) t[305 + k] = "Rival " + (k + 1);
        for (int k = 0; k < 19; k++) t[638 + k] = "Achievement " + (k + 1);   // names (657, the 20th, names the hub's entry)
        for (int k = 0; k < 20; k++) t[658 + k] = "Achievement " + (k + 1);
        for (int k = 0; k < 9; k++) t[285 + k] = "Cup " + (k + 1);
        for (int k = 3075; k <= 3264; k++) t[k] = "Credits line " + (k - 3071);       // the credits' lines
        for (int k = 0; k < 6; k++) t[3080 + k] = "Notice, part " + (k + 1) + ".";    // the first start's notice
        for (int k = 0; k < 11; k++) t[3089 + k] = "Notice, part " + (k + 7) + ".";   // (two paragraphs), also credits lines
        for (int k = 1026; k <= 1103; k++) t[k] = "Tip " + (k - 1025);
        return t;
    }

    /** A car's rating, the number its text id [13] holds: 100..548, 5 classes. */
    static int carRating(int c) {
        return 100 + c * 8;
    }
}
