/*
 * Shared constants for screen positions, star thresholds and race timing, held as implicitly
 * static final interface fields. Interface fields are initialized in declaration order when the
 * interface is first initialized, so the scaled limits and timeouts are computed first, then
 * initStarThresholds runs its GLLib.step(3) call, and only then are the position tables built.
 * Timing values pass through scaleTime, and counts pass through toFixed, at that same moment.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

public interface LayoutTables
{
    int maxCount = com.a.a.a.d.toFixed(50);
    int minCount = com.a.a.a.d.toFixed(2);
    int bigTimeout = com.a.a.a.d.scaleTime(3500);
    int smallTimeout = com.a.a.a.d.scaleTime(500);

    /**
     * Three ascending thresholds: 30, 55 and 90.
     */
    int[] starThresholds = initStarThresholds();
    static int[] initStarThresholds()
    {
        GLLib.step(3);
        return new int[] { 30, 55, 90 };
    }
    int[][] positionsA = initPositionsA();
    /**
     * Returns five x,y pairs; positionsB, positionsC and positionsD each hold five pairs in the
     * same shape.
     */
    static int[][] initPositionsA()
    {
        int[][] spriteOffsets = new int[][]
        {
            {0},{-60,-155},
            {10},{-60,-155},
            {1},{13,-173},
            {11},{13,-173},
            {9},{-29,-147},
            {2},{-40,-142},
            {12},{-40,-142},
            {6},{-313,-90},
            {16},{-313,-90},
            {3},{117,-80},
            {13},{117,-80},
            {4},{360,-113},
            {14},{360,-113},
            {5},{-424,-125},
            {15},{-424,-125},
            {7},{295,-75},
            {17},{295,-75},
            {8},{400,110},
            {18},{400,110}
        };
        return new int[][]
        {
            {297, 146},
            {373, 208},
            {478, 157},
            {348, 197},
            {502, 218}
        };
    }
    int[][] positionsB = {
        {318, 202},
        {282, 230},
        {416, 131},
        {445, 181},
        {519, 157}
    };
    int[][] positionsC = {
        {356, 165},
        {518, 149},
        {470, 172},
        {401, 139},
        {271, 205}
    };
    int[][] positionsD = {
        {521, 181},
        {428, 196},
        {283, 125},
        {399, 176},
        {347, 186}
    };
    /**
     * The five cursor pairs of the career hub's first entry (the other entries use positionsA..C).
     */
    int[][] spriteOffsets = positionsD;
    // Race timings: the start lights, the overtake combo cooldown and the race message time.
    int COUNTDOWN_TIME = com.a.a.a.d.scaleTime(3000);
    int countdownBase = com.a.a.a.d.scaleTime(1000);
    int countdownStep = com.a.a.a.d.scaleTime(1000);
    int COMBO_WINDOW = com.a.a.a.d.scaleTime(7000);
    int MESSAGE_TIME = com.a.a.a.d.scaleTime(2000);
    /**
     * MESSAGE_TIME is declared above, so its scaled value is ready when this field is initialized,
     * and the two always match.
     */
    int DEFAULT_DURATION = MESSAGE_TIME;
    // Depths in percent of the parallax layers, far to near.
    int[] parallaxDepths = { 25, 50, 75 };
}
