package com.solsatra.android.GAND.GloftFGT3.S800x480;

public final class GameEngine extends GLLib implements GameCallback
{
    static int trackLength;
    private static boolean skipCellNine;
    static int mapSpriteIds[];
    private static int zoomTimer;
    static int frameDelta;

    private static boolean moving;
    private static int startEase;
    private static int baseZoom;
    private static int zoomLimit;
    private static int glowTimer;
    private static int cursorOffset;
    private static int ratioField;
    static int currentIndex;
    private static int direction;
    static int changeTarget;
    private static int startX;
    private static int startY;
    private static int baseX;
    private static int baseY;
    // Zoom phase: 1 eases from baseZoom to zoomLimit, 3 eases back to baseZoom.
    private static int cameraX3;
    private static int viewHeight;
    private static int wobbleTimer;
    private static int[][] stageInfo;
    static int activeSlot;
    static int screenId;
    private static int menuState;
    private static int moveStart;
    private static int jumpDelay;
    private static int blinkPeriod;
    private static int[] bounds;
    private static int[][] table;
    private static int cursorRow;
    private static int currentCell;
    private static int viewWidth;
    private static int blinkOffTicks;
    private static String nameText;
    private static boolean blinkInverted;
    private static int stageIndex2;
    private static int baseValue;

    static final void updateMovement(int key)
    {
        wobbleTimer -= frameDelta;
        cursorRow -= frameDelta;
        if(moveStart < 0)
            moving = false;
        if(wobbleTimer < 0)
        {
            if(direction == 0)
                cursorOffset--;
            else
                cursorOffset++;
            // Flips direction at magnitude 33, so cursorOffset swings between -33 and 33.
            if(Math.abs(cursorOffset) >= 33)
                direction = 1 - direction;
        }
        // Phase 0 re-captures the base view and start offsets every frame, so a later zoom is
        // anchored to the current view. Screen 49 never starts a zoom.
        if(cameraX3 == 0)
        {
            if(cursorRow < 0)
            {
                if(screenId != 49)
                    cameraX3 = 1;
                cursorRow = jumpDelay;
            }
            moving = true;
            baseX = viewWidth;
            baseY = viewHeight;
            startX = computeAngleOffset(lookupSecondary(currentCell), ratioField, viewWidth);
            startY = computeAngleOffset(lookupValue(currentCell), ratioField, viewHeight);
        } else
        if(cameraX3 == 1)
        {
            if(cursorRow < 0)
            {
                // Zoom-in is finished: pin the ratio at zoomLimit and return, so no key is handled
                // on this frame.
                cameraX3 = 2;
                cursorRow = 0;
                ratioField = zoomLimit;
                int offsetX = computeAngleOffset(lookupSecondary(currentCell), ratioField, viewWidth);
                int offsetY = computeAngleOffset(lookupValue(currentCell), ratioField, viewHeight);
                // Shifts the view by how far the focused cell's offset moved since the zoom began,
                // so the cell stays in place on screen.
                viewWidth = baseX - (offsetX - startX);
                viewHeight = baseY - (offsetY - startY);
                return;
            }
            ratioField = computeRatio(baseZoom, zoomLimit, zoomTimer - cursorRow, zoomTimer, true);
            int offsetX = computeAngleOffset(lookupSecondary(currentCell), ratioField, viewWidth);
            int offsetY = computeAngleOffset(lookupValue(currentCell), ratioField, viewHeight);
            viewWidth = baseX - (offsetX - startX);
            viewHeight = baseY - (offsetY - startY);
        } else
        if(cameraX3 == 3)
        {
            ratioField = computeRatio(zoomLimit, baseZoom, zoomTimer - cursorRow, zoomTimer, true);
            int offsetX = computeAngleOffset(lookupSecondary(currentCell), ratioField, viewWidth);
            int offsetY = computeAngleOffset(lookupValue(currentCell), ratioField, viewHeight);
            viewWidth = baseX - (offsetX - startX);
            viewHeight = baseY - (offsetY - startY);
            // Zoom-out is finished: commit menuState as the new cell, return to phase 0 and reset
            // to the fixed 400x260 view, replacing the values just computed.
            if(cursorRow < 0)
            {
                currentCell = menuState;
                cameraX3 = 0;
                cursorRow = glowTimer;
                moveStart = startEase;
                ratioField = baseZoom;
                viewWidth = 400;
                viewHeight = 260;
            }
        }
        // Keys are ignored while zooming in or out. Only phases 0 and 2 take input.
        if(cameraX3 == 3 || cameraX3 == 1)
            return;
        if(key == 10 || key == 3)
        {
            // On screen 50 the target comes from column 0 of table row changeTarget+activeSlot+1,
            // whatever the key.
            if(screenId == 50)
            {
                menuState = table[changeTarget + activeSlot + 1][0];
            } else
            {
                menuState = resolveOverride(currentCell, 1);
                // Cell 9 is skipped by resolving once more from 9 in the same direction.
                if(skipCellNine && menuState == 9)
                    menuState = resolveOverride(9, 1);
            }
            if(menuState != currentCell)
                advanceTarget();
            return;
        }
        if(key == 12 || key == 4)
        {
            if(screenId == 50)
            {
                menuState = table[changeTarget + activeSlot + 1][0];
            } else
            {
                menuState = resolveOverride(currentCell, 2);
                if(skipCellNine && menuState == 9)
                    menuState = resolveOverride(9, 2);
            }
            if(menuState != currentCell)
                advanceTarget();
        }
    }

    private static int getCurrentValue()
    {
        return stageInfo[stageIndex2][1];
    }

    private static int nextIndex(int start)
    {
        // Wraps: trackLength 5, start 4 gives 0.
        return ++start < trackLength ? start : 0;
    }

    private static int prevIndex(int start)
    {
        // A start found in column 2 or 3 jumps to column 0 of its group. Otherwise it steps back,
        // wrapping to trackLength-1.
        int slot = findSlot(start);
        if(slot != -1)
            return mapSpriteIds[slot];
        start = start - 1;
        if(start < 0)
            start = trackLength - 1;
        return start;
    }

    private static String formatCurrentPair()
    {
        int val = getCurrentValue();
        return (new StringBuffer()).append(val / 10).append(nameText).append(val % 10).toString();
    }

    /**
     * mapSpriteIds holds groups of 4 and its length must be a multiple of 4. Returns the group's
     * base index for a match in column 0 or 1, or -1.
     */
    static int findLink(int target)
    {
        for(int itr = 0; itr < mapSpriteIds.length; itr += 4)
            if(mapSpriteIds[itr] == target || mapSpriteIds[itr + 1] == target)
                return itr;

        return -1;
    }

    private static String formatCurrentTriple()
    {
        int val = getCurrentValue();
        // The remainder is not zero-padded: 205 gives "2", nameText, "5".
        return (new StringBuffer()).append(val / 100).append(nameText).append(val % 100).toString();
    }

    private static int getCurrentZoneIndex()
    {
        return scaleForMode(stageInfo[stageIndex2][2]);
    }

    private static int findSlot(int target)
    {
        for(int itr = 0; itr < mapSpriteIds.length; itr += 4)
            if(mapSpriteIds[itr + 2] == target || mapSpriteIds[itr + 3] == target)
                return itr;

        return -1;
    }

    static int checkZoneHit(int x)
    {
        currentIndex = -1;
        for(int itr = 0; itr < mapSpriteIds.length; itr += 4)
        {
            // bounds uses the same index as mapSpriteIds: bounds[itr] ends column 2's range and
            // bounds[itr+1] ends column 3's. Returns -1, 1, or 0 for no hit. currentIndex is
            // itr*4, e.g. 8 gives 32.
            if(mapSpriteIds[itr + 2] <= x && bounds[itr] >= x)
            {
                currentIndex = itr << 2;
                return -1;
            }
            if(mapSpriteIds[itr + 3] <= x && bounds[itr + 1] >= x)
            {
                currentIndex = itr << 2;
                return 1;
            }
        }

        return 0;
    }

    private static void initSavedState()
    {
        blinkOffTicks = baseValue << 1;
        blinkInverted = true;
        blinkPeriod = baseValue;
    }
}
