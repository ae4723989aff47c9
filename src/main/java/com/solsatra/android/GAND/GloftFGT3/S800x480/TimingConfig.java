/*
 * Interface constants for delays, sizes and chances, each passed through the scaleTime, scaleSize
 * or toFixed helpers on com.a.a.a.d. Interface fields are initialized in declaration order on
 * first use. So the GLLib.step calls inside the init methods run in the order 5, 20, 30, 30, 10,
 * interleaved with the scaling calls around them.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

interface TimingConfig
{
    int timeoutLong     = com.a.a.a.d.scaleTime(5000);
    int slotSize        = com.a.a.a.d.scaleSize(240);
    int delayShort      = com.a.a.a.d.scaleTime(150);
    int timeoutMedium   = com.a.a.a.d.scaleTime(1000);
    int timeoutExtra    = com.a.a.a.d.scaleTime(1500);
    /**
     * Integer 90, 70 and 60 percent of timeoutExtra: a timeoutExtra of 1500 gives 1350, 1050 and
     * 900. timeoutExtra is declared above, so it is already set here.
     */
    int extraTimeoutHigh= (9 * timeoutExtra) / 10;
    int extraTimeoutMid = (7 * timeoutExtra) / 10;
    int extraTimeoutLow = (6 * timeoutExtra) / 10;
    int retryDelay      = com.a.a.a.d.scaleTime(400);
    int introDelay = initIntroDelay();

    static int initIntroDelay()
    {
        GLLib.step(5);
        GLLib.step(20);
        return com.a.a.a.d.scaleTime(300);
    }
    int pauseDelay      = com.a.a.a.d.scaleTime(1000);
    int fadeDelay       = com.a.a.a.d.scaleTime(400);
    int holdDelay       = com.a.a.a.d.scaleTime(800);
    int blinkDelay      = com.a.a.a.d.scaleTime(100);
    int flashDelay      = com.a.a.a.d.scaleTime(100);
    int slideDelay      = com.a.a.a.d.scaleTime(450);
    int speedFactor     = com.a.a.a.d.scaleSize(30);
    int bounceDelay     = com.a.a.a.d.scaleTime(100);
    int wobbleDelay     = com.a.a.a.d.scaleSize(200);
    int hitChance = initHitChance();

    static int initHitChance()
    {
        GLLib.step(30);
        // The division by 100 is integer and truncates; dodgeChance and critChance below are
        // computed the same way.
        return com.a.a.a.d.toFixed(20) / 100;
    }
    int dodgeChance     = com.a.a.a.d.toFixed(25) / 100;
    int critChance      = com.a.a.a.d.toFixed(25) / 100;
    int spawnDelay = initSpawnDelay();

    static int initSpawnDelay()
    {
        GLLib.step(30);
        return com.a.a.a.d.scaleTime(800);
    }
    int rangeNear       = com.a.a.a.d.scaleSize(150);
    int rangeMid        = com.a.a.a.d.scaleSize(120);
    int rangeFar        = com.a.a.a.d.scaleSize(200);
    int rangeWide       = com.a.a.a.d.scaleSize(150);
    boolean ready = initReady();

    /**
     * Returns true after its GLLib.step call, so ready is true once the interface is initialized.
     */
    static boolean initReady()
    {
        GLLib.step(10);
        return true;
    }
}
