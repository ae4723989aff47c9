package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.io.IOException;

public final class GameEngine extends GLLib
    implements GameCallback
{

    private static int currentCell;
    private static int screenNext;
    private static int particleX[];
    private static int particleY[];
    private static int particleVelY[];
    private static int particleVelX[];
    private static int particleLife[];
    private static int emitter_age;
    private static int emitter_age_range;
    private static int emitter_velx;
    private static int emitter_vely;
    static int screenMode;
    static PrimitiveGroup prim_all[];
    private static Worker workers[];
    private static int ENTITIES[];
    static int trackLength;
    static int MAPS_ANIMS[];
    private static int commands_count[];
    private static short commands[][][];
    private static boolean bandEnabled;
    private static int bandEnd;
    private static int bandStart;
    static Player player;
    private static GameEngine instance;
    private static short GENERAL_ICONS[];
    private static int auxState;
    private static boolean hasSave2;
    private static int cash;
    private static int table[][];
    private static boolean moving;
    private static int cameraX3;
    private static int cursorRow;
    private static int moveStart;
    private static boolean soundToggle;
    private static int viewWidth;
    private static int viewHeight;
    private static int scale;
    static int screenId;
    private static int bonusLevel;
    static int activeSlot;
    private static int activeRow;
    private static int bonusCashId;
    private static int bonusCoinId;
    private static int homeTimer;
    private static int duration;
    private static int lastStep;
    private static int hudAlpha;
    private static int codeRemap[];
    private static short eventsA[];
    private static short eventsB[];
    private static short eventsC[];
    private static short eventsD[];
    private static int bandTag;
    public static short layoutTable[][][];

    private static void applyRewardPurchase()
        throws IOException
    {
        // Both bonuses are cleared first, so an unknown name or a tier other than 2 or 3 adds
        // nothing and leaves no value from an earlier purchase.
        bonusCashId = 0;
        bonusCoinId = 0;
        GameEngine engine = instance;
        int tier = SmsBilling.getTier();
        String s = SmsBilling.GetName();
        if("Cash".equals(s))
        {
            if(tier == 2)
                bonusCashId = 30;
            else
            if(tier == 3)
                bonusCashId = 70;
        } else
        if("Coin".equals(s))
            if(tier == 2)
                bonusCoinId = 0x16e360;
            else
            if(tier == 3)
                bonusCoinId = 0x3d0900;
        if(bonusCashId > 0)
            bonusLevel += bonusCashId;
        if(bonusCoinId > 0)
        {
            cash += bonusCoinId;
            // The cap applies only on the coin path; cash is never left above 0x5f5e0ff after a
            // coin reward.
            if(cash > 0x5f5e0ff)
                cash = 0x5f5e0ff;
        }
        // The new totals are saved before the store is reset.
        saveState(false);
        resetStore();
    }

    private static void drawSelector()
    {
        // The view offset is shifted by 12 into the same fixed-point form as the angle offset; for
        // example, a viewWidth of 100 becomes 409600.
        int px = computeAngleOffset(lookupSecondary(currentCell), scale, viewWidth << 12);
        int py = computeAngleOffset(lookupValue(currentCell), scale, viewHeight << 12) + hudAlpha;
        int lineBottom = 226;
        int lineTop = 36;
        if(hasSave2)
            if(screenId == 50)
            {
                lineBottom = 306;
                lineTop = 178;
            } else
            {
                lineBottom = 242;
                lineTop = 36;
            }
        graphics.setColor(0xffff11);
        // The ring's radius is 5 plus one pixel, and every crosshair line stops 6 pixels from the
        // centre so it does not cross the ring.
        drawArc(graphics, px - 5 - 1, py - 5 - 1, 10, 10, 0, 360, true);
        drawLine(0, py, px - 5 - 1, py);
        drawLine(px + 5 + 1, py, 800, py);
        drawLine(px, lineTop, px, py - 5 - 1);
        // The lower vertical line is drawn only when the marker sits above the band's bottom edge.
        if(lineBottom > py + 5 + 1)
            drawLine(px, py + 5 + 1, px, lineBottom);
    }

    private static void resetParticle(int i)
    {
        // Positions are kept shifted by 12. Vertical speed is never negative, while horizontal
        // speed can go either way.
        particleX[i] = GLLib.randomRange(0, 800) << 12;
        particleY[i] = GLLib.randomRange(0, 480) << 12;
        int velX = GLLib.randomRange(-emitter_velx, emitter_velx);
        int velY = GLLib.randomRange(0, emitter_vely);
        particleVelX[i] = velX;
        particleVelY[i] = velY;
        particleLife[i] = GLLib.randomRange(emitter_age, emitter_age_range);
    }

    private static final void advanceTarget()
    {
        // States 1 and 3 block any new target.
        if(cameraX3 == 3 || cameraX3 == 1)
            return;
        // When the codes match, the cursor moves at once; otherwise a nonzero state switches to 3
        // and waits for the duration instead of moving.
        if(lookupCodeValue(screenNext) == lookupCodeValue(currentCell))
        {
            cursorRow = homeTimer;
            moving = true;
            moveStart = lastStep;
            currentCell = screenNext;
        } else
        if(cameraX3 != 0)
        {
            cameraX3 = 3;
            cursorRow = duration;
        } else
        {
            moving = true;
            moveStart = lastStep;
            cursorRow = homeTimer;
            currentCell = screenNext;
        }
        updateTargetSprite();
    }

    static final void setScreenMode(int i)
    {
        // Negative modes clamp to 0. Setting the current mode again returns early, so the init
        // calls run only on a change.
        if(i < 0)
            i = 0;
        if(i == screenMode)
            return;
        screenMode = i;
        switch(screenMode)
        {
        case 2: // '\002'
            initRaceItems();
            break;

        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
            setupEffectMode();
            break;
        }
    }

    private static void updateTargetSprite()
    {
        int i = screenNext;
        if(!hasSave2)
        {
            if(soundToggle)
            {
                // codeRemap holds pairs; map the second value back to the first
                for(int k = 0; k < codeRemap.length; k += 2)
                {
                    if(codeRemap[k + 1] != i)
                        continue;
                    i = codeRemap[k];
                    break;
                }

            } else
            {
                i = remapCode(i);
            }
        }
        // Icons are stored six per code with this field at offset 1, so the code must be below
        // GENERAL_ICONS.length / 6.
        layoutTable[14][11][8] = GENERAL_ICONS[1 + 6 * i];
        layoutTable[14][10][7] = getRecordFlag(i);
    }

    private static void notifyWorkers(int i)
    {
        // This always walks 1000 workers, so the array needs at least that many non-null entries.
        for(int k = 0; k < 1000; k++)
            if(workers[k].isAlive())
                workers[k].update(i);

    }

    private static void drawCommands()
    {
        // Only list 0 is drawn, and a colour carries over to later shapes until the next type 0.
        // For example, 255,128,0 gives 0xff8000.
        int count = commands_count[0];
        int color = 0;
        for(int n = 0; n < count; n++)
        {
            short cmd[] = commands[0][n];
            // type 0 sets the RGB colour, type 2 draws a three-point shape
            if(cmd[0] == 0)
            {
                color = cmd[3] + (cmd[2] << 8) + (cmd[1] << 16);
                continue;
            }
            if(cmd[0] != 2)
                continue;
            // Coordinates are percentages of scale; for example, 50 gives half the scale plus the
            // view offset.
            int x1 = toScreen(fixedMul(fixedDiv(cmd[2] << 12, com.gameengine.math.fixed.FixedPoint.toFixed(100)), scale) + (viewWidth << 12));
            int x2 = toScreen(fixedMul(fixedDiv(cmd[5] << 12, com.gameengine.math.fixed.FixedPoint.toFixed(100)), scale) + (viewWidth << 12));
            int x3 = toScreen(fixedMul(fixedDiv(cmd[8] << 12, com.gameengine.math.fixed.FixedPoint.toFixed(100)), scale) + (viewWidth << 12));
            int y1 = fixedMul(fixedDiv(cmd[4] << 12, com.gameengine.math.fixed.FixedPoint.toFixed(100)), scale);
            // Y is flipped against the 480-pixel height, so larger values go up the screen.
            y1 = toScreen(toScreen(480) - y1 + (viewHeight << 12));
            int y2 = fixedMul(fixedDiv(cmd[7] << 12, com.gameengine.math.fixed.FixedPoint.toFixed(100)), scale);
            y2 = toScreen(toScreen(480) - y2 + (viewHeight << 12));
            int y3 = fixedMul(fixedDiv(cmd[10] << 12, com.gameengine.math.fixed.FixedPoint.toFixed(100)), scale);
            y3 = toScreen(toScreen(480) - y3 + (viewHeight << 12));
            graphics.setColor(color);
            drawFrameFlagged(x1, y1 + hudAlpha, x2, y2 + hudAlpha, x3, y3 + hudAlpha, true);
        }

    }

    private static boolean flushUnitEvents(int i)
    {
        boolean flag = false;
        // each event entry is four shorts: owner, two values and a target
        for(int pos = 0; (pos = findCommand(eventsB, i, pos)) >= 0;)
        {
            short from = eventsB[pos + 1];
            short to = eventsB[pos + 2];
            short target = eventsB[pos + 3];
            if(from == to)
                prim_all[i].setSingle(target, from);
            else
                prim_all[i].setRange(target, from, to, -1);
            // Skipping past the entry makes the next search start after it; without this, the same
            // entry would be found forever.
            pos += 4;
            flag = true;
        }

        for(int pos = 0; (pos = findCommand(eventsC, i, pos)) >= 0;)
        {
            short first = eventsC[pos + 1];
            short second = eventsC[pos + 2];
            int index = eventsC[pos + 3];
            // An index of -1 selects the last entry.
            if(index == -1)
                index = prim_all[i].entryCount - 1;
            prim_all[i].setEntry(index, first, second);
            pos += 4;
            flag = true;
        }

        for(int pos = 0; (pos = findCommand(eventsA, i, pos)) >= 0;)
        {
            short from = eventsA[pos + 1];
            short to = eventsA[pos + 2];
            short target = eventsA[pos + 3];
            prim_all[i].addRange(target, from, to, -1);
            pos += 4;
            flag = true;
        }

        // The commit runs once, after all range and entry changes, and it does not set the
        // returned flag.
        if(findCommand(eventsD, i, 0) >= 0)
        {
            prim_all[i].commit();
        }
        return flag;
    }

    private static void drawSlotMarkers()
    {
        for(int i = 0; i < 10; i++)
        {
            // When hasSave2 is set, marker 9 is not drawn.
            if(hasSave2 && i == 9)
                continue;
            int px = computeAngleOffset(lookupSecondary(i), scale, viewWidth << 12);
            int py = computeAngleOffset(lookupValue(i), scale, viewHeight << 12) + hudAlpha;
            if(screenId == 49) { }
            int size = 7;
            int color = 0x818181;
            if(screenId != 49 && screenId != 51)
            {
                color = 0x818181;
                for(int slot = 0; slot < 5; slot++)
                    if(isUnlocked(activeRow, slot) && (table[slot + 1 + activeRow * 6][0] == i || table[slot + 1 + activeRow * 6][0] == i + 10))
                        color = 0xff0000;

                if(i == currentCell || i == currentCell - 10)
                    if(isUnlocked(activeRow, activeSlot))
                    {
                        if(blinkPhase(300))
                        {
                            size = 9;
                            color = 0xdda35f;
                        } else
                        {
                            size = 9;
                            color = 0xff0000;
                        }
                    } else
                    {
                        color = 0x818181;
                    }
            }
            // A black disc one pixel up and left, then a colour disc 2 pixels smaller, gives an
            // outline.
            graphics.setColor(0);
            fillArc(px - size / 2 - 1, py - size / 2 - 1, size, size, 0, 360);
            graphics.setColor(color);
            fillArc(px - size / 2, py - size / 2, size - 2, size - 2, 0, 360);
        }

    }

    private static void scanPathFrom(int i)
    {
        bandTag = i;
        bandEnabled = true;
        // look up to 20 steps ahead of the player for a linked entry, then for the next one
        for(int step = 0; step < 20; step++)
        {
            // Linked entries are tried before ENTITIES. The band ends 20 past the later of the two
            // values, less the step, wrapped by trackLength; for example, 100 at step 5 gives 115.
            int link = findLink(player.trackPos + step);
            if(link == -1)
                continue;
            bandEnd = Math.max(MAPS_ANIMS[link + 2], MAPS_ANIMS[link + 3]);
            bandEnd = (bandEnd + 20) - step;
            bandEnd = bandEnd % trackLength;
            bandStart = player.trackPos;
            return;
        }

        for(int step = 0; step < 20; step++)
        {
            int next = findNext(player.trackPos + step);
            if(next == -1)
                continue;
            bandEnd = Math.max(ENTITIES[next + 2], ENTITIES[next + 3]);
            bandEnd = (bandEnd + 20) - step;
            bandEnd = bandEnd % trackLength;
            bandStart = player.trackPos;
            return;
        }

        // If nothing is found, the band covers the next 20 positions.
        bandEnd = player.trackPos + 20;
        bandEnd = bandEnd % trackLength;
        bandStart = player.trackPos;
    }

    private static void drawSelectionRing()
    {
        // The ring grows from 25 to 60 since the move started and disappears once it is full size
        // or no longer moving.
        int size = computeRatio(25, 60, lastStep - moveStart, lastStep, false);
        if(size < 60 && moving)
        {
            int px = computeAngleOffset(lookupSecondary(currentCell), scale, viewWidth << 12);
            int py = computeAngleOffset(lookupValue(currentCell), scale, viewHeight << 12) + hudAlpha;
            graphics.setColor(0x64c1f779);
            fillArc(px - size / 2, py - size / 2, size, size, 0, 360);
        }
    }

}
