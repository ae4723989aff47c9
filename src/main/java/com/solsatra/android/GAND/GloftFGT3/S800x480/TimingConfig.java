package com.solsatra.android.GAND.GloftFGT3.S800x480;

interface TimingConfig
{
    int timeoutLong     = com.a.a.a.d.b(5000);
    int slotSize        = com.a.a.a.d.c(240);
    int delayShort      = com.a.a.a.d.b(150);
    int timeoutMedium   = com.a.a.a.d.b(1000);
    int timeoutExtra    = com.a.a.a.d.b(1500);
    /**
     * These three are fractions of timeoutExtra, rounded down by integer division.
     */
    int extraTimeoutHigh= (9 * timeoutExtra) / 10;
    int extraTimeoutMid = (7 * timeoutExtra) / 10;
    int extraTimeoutLow = (6 * timeoutExtra) / 10;
    int retryDelay      = com.a.a.a.d.b(400);
    /**
     * Interface constants are set in textual order. GLLib.step(5) and step(20) therefore run
     * between retryDelay and pauseDelay, and moving these lines changes when the steps run.
     */
    int introDelay = initIntroDelay();

    static int initIntroDelay()
    {
        GLLib.step(5);
        GLLib.step(20);
        return com.a.a.a.d.b(300);
    }
    int pauseDelay      = com.a.a.a.d.b(1000);
    int fadeDelay       = com.a.a.a.d.b(400);
    int holdDelay       = com.a.a.a.d.b(800);
    int blinkDelay      = com.a.a.a.d.b(100);
    int flashDelay      = com.a.a.a.d.b(100);
    int slideDelay      = com.a.a.a.d.b(450);
    int speedFactor     = com.a.a.a.d.c(30);
    int bounceDelay     = com.a.a.a.d.b(100);
    int wobbleDelay     = com.a.a.a.d.c(200);
    int hitChance = initHitChance();

    static int initHitChance()
    {
        GLLib.step(30);
        // The division comes after the call, so the result is truncated toward zero.
        return com.a.a.a.d.a(20) / 100;
    }
    int dodgeChance     = com.a.a.a.d.a(25) / 100;
    int critChance      = com.a.a.a.d.a(25) / 100;
    int spawnDelay = initSpawnDelay();

    static int initSpawnDelay()
    {
        GLLib.step(30);
        return com.a.a.a.d.b(800);
    }
    int rangeNear       = com.a.a.a.d.c(150);
    int rangeMid        = com.a.a.a.d.c(120);
    int rangeFar        = com.a.a.a.d.c(200);
    int rangeWide       = com.a.a.a.d.c(150);
    boolean ready = initReady();

    static boolean initReady()
    {
        GLLib.step(10);
        return true;
    }
}
