package com.solsatra.android.GAND.GloftFGT3.S800x480;

import a.a.b.r;

// 游戏主循环及生命周期回调
public final class GameEngine extends GLLib implements LayoutTables
{
    // === 基本变量 ===
    private static boolean needsRedraw; // 需要重绘标志
    static int cellCount;
    static int frameDelta;
    static Entity player; // 玩家实体
    static Entity[] enemies; // 参赛实体数组
    private static long idleTimer2; // 无按键等待时间
    private static long keyRate; // 上一秒的帧数
    private static long inputCount; // 当前秒内的帧计数
    static boolean inMenu;
    private static boolean hideHint;
    private static int minTime;
    private static r canvas; // 离屏画布
    private static a.a.b.q graphics; // 离屏画布的图形对象
    private static boolean allDone; // 全部完成标志
    private static boolean locked; // 锁定标志
    private static int levelIndex; // 关卡索引
    private static int levelSubIndex; // 关卡子索引
    private static int levelId; // 关卡ID
    private static int[] assetInts1; // 资源整数1
    private static int[] assetInts2; // 资源整数2
    private static ScreenController inputHandler; // 输入处理器
    static int prevScreen; // 上一个场景
    private static int currentScene; // 待切换的场景
    private static boolean sceneChangePending; // 请求切换场景
    private static boolean sceneInitPending; // 需要初始化场景
    private static int sceneFrames; // 场景帧数
    private static int autoTimer; // 自动计时器
    private static boolean bgmStarted;
    private static int bonusTotal; // 奖励总数
    private static int elapsedMs; // 经过的毫秒数
    private static boolean hasSave2; // 存档2标志
    private static int cooldown; // 冷却时间
    private static boolean pauseRequested;
    static int screenId; // 当前场景ID
    private static int[][] sceneTable; // 场景表
    private static int pendingKey; // 暂停时保存、恢复时使用的值
    private static int highlightIndex;
    private static int focusIndex2;
    static boolean autoPlay;
    private static boolean autoAdvance;
    private static int fpCount;
    private static int defaultKey;
    private static long fpsWindowStart; // 帧计数窗口的起始时间
    private static boolean fpsReady;
    private static boolean showFps; // 显示帧数
    private static int phase2;
    static int difficulty; // 难度
    private static boolean fadeIn;
    private static boolean fadeOut;
    private static short cursorDelay; // 光标延迟
    private static String[] cheatCodes; // 作弊码数组
    private static boolean firePressed;
    private static boolean allSeen; // 全部见过标志
    private static boolean altPressed;
    private static StringBuffer inputBuffer; // 输入缓冲区

    // === 方法 ===

    @Override
    final void update2()
    {
        int matchedCode = -1; // 匹配到的作弊码索引，-1 表示未匹配

        // The idle timer counts down by frame time and goes back to 2000 ms on any key press, or
        // when it runs out with no key pressed.
        idleTimer2 -= (long)GLLib.frameTime; // 更新等待时间
        if (GLLib.getPressedKey() != -1) { // 如果有按键按下
            idleTimer2 = 2000L; // 重置为默认值
        } else if (idleTimer2 <= 0L) { // 如果无按键按下且等待时间为0
            idleTimer2 = 2000L; // 重置等待时间
        }

        try { // 尝试执行
            try { // 尝试执行
                // When the message log draws and returns true, the whole frame body is skipped: no
                // input tick, scene update or drawing happens.
                if (!MessageLog.draw(GLLib.screenGraphics)) { // 日志未占用屏幕时才运行本帧
                    if (inputHandler != null) { // 如果输入处理器存在
                        inputHandler.tick(); // 执行tick
                    }

                    // Scene 35 keeps the key state it carries in; every other scene starts with
                    // keys cleared.
                    if (sceneInitPending) { // 如果需要初始化场景
                        if (screenId != 35) { // 如果场景ID不等于35
                            GLLib.resetKeys();
                        }

                        // Init event 0 may itself request another scene, so the loop keeps
                        // following the chain until a scene initialises without redirecting.
                        // prevScreen is not updated along this chain.
                        do { // 执行
                            sceneInitPending = false;
                            resetInput(); // 执行resetInput
                            handleScreenEvent(0); // 执行handleScreenEvent
                            if (sceneChangePending) { // 如果请求切换场景
                                sceneChangePending = false;
                                sceneInitPending = true;
                                screenId = currentScene; // 切换到待切换的场景
                                currentScene = -1; // 重置待切换的场景
                            }
                        } while(sceneInitPending); // 直到场景初始化完成

                        sceneFrames = 0; // 重置场景帧数
                        elapsedMs = 0; // 重置已过毫秒数
                        // Columns 1, 2 and 3 of the scene row are passed to loadLevel only when
                        // column 3 is not negative; a negative value means the scene loads no
                        // level.
                        if ((sceneTable[screenId][3] >= 0 ? 1 : 0) != 0) { // 如果场景表中的值大于等于0
                            loadLevel(sceneTable[screenId][1], sceneTable[screenId][2], sceneTable[screenId][3]); // 执行loadLevel
                            cursorDelay = 0; // 重置光标延迟
                        }

                        focusIndex2 = -1;
                    }

                    if (GLLib.inputActive) {
                        autoTimer = 500; // 重置自动计时器
                    }

                    frameDelta = getSpriteIndex(GLLib.frameTime);
                    updateAndReset(); // 执行updateAndReset
                    handleScreenEvent(2); // 执行handleScreenEvent
                    // The clip is reset to the fixed 800x480 area every frame before the scene
                    // update draws.
                    GLLib.setClip(0, 0, 800, 480); // 设置裁剪区域
                    if (canvas != null) { // 如果画布存在
                        // The fade-in frame renders enterScreen(1) once into the offscreen canvas,
                        // then switches the screen graphics back. Later frames reuse that image
                        // through fadeOut.
                        if (fadeIn) {
                            fadeIn = false;
                            a.a.b.q savedGraphics = GLLib.screenGraphics; // 保存当前图形对象
                            GLLib.screenGraphics = graphics; // 改为绘制到离屏画布
                            enterScreen(1); // 执行enterScreen
                            GLLib.screenGraphics = savedGraphics; // 恢复原图形对象
                            fadeOut = true;
                        }
                    } else { // 否则
                        fadeOut = false;
                    }

                    if (fadeOut) {
                        // The blit uses the real screen size, unlike the fixed 800x480 clip above.
                        GLLib.setClip(0, 0, GLLib.screenWidth, GLLib.screenHeight); // 重设置裁剪区域为整个屏幕
                        GLLib.screenGraphics.a(canvas, 0, 0, 20); // 绘制离屏画布
                        enterScreen(2); // 执行enterScreen
                    } else { // 否则
                        enterScreen(0); // 执行enterScreen
                    }

                    allDone = false; // 重置allDone
                    int idx;
                    checkLoaded: // 标签：检查是否加载完成
                    {
                        // allDone is set only when cursorDelay is not negative and every
                        // assetInts2 entry has reached the matching assetInts1 entry. assetInts1
                        // must be at least as long as assetInts2. Empty arrays count as done at
                        // once.
                        if (cursorDelay >= 0) { // 如果光标延迟大于等于0
                            for (idx = 0; idx < assetInts2.length; idx++) { // 遍历assetInts2数组
                                if (assetInts2[idx] < assetInts1[idx]) { // 如果尚未达到assetInts1中的值
                                    break checkLoaded; // 跳出
                                }
                            }

                            haltScript(); // 停止脚本
                            allDone = true; // 设置allDone为true
                        }
                    }

                    if (sceneChangePending) { // 如果请求切换场景
                        int sceneMatches; // 场景是否与已加载的关卡一致

                        // A requested scene change is held back while a script is running and the
                        // target scene's columns 1, 2 and 4 equal the loaded levelId, levelIndex
                        // and levelSubIndex. Otherwise the old scene gets exit event 1 before the
                        // switch, and init runs on the next frame.
                        if (isScriptRunning()) { // 如果脚本正在运行
                            idx = sceneTable[screenId][1];
                            int tableIndex = sceneTable[screenId][2];
                            int tableSubIndex = sceneTable[screenId][4];
                            sceneMatches = idx == levelId && tableIndex == levelIndex && tableSubIndex == levelSubIndex ? 1 : 0; // 判断场景是否匹配
                        } else { // 否则
                            sceneMatches = 0; // 脚本未运行，不匹配
                        }

                        if (sceneMatches == 0) { // 如果场景不匹配
                            handleScreenEvent(1); // 执行handleScreenEvent
                            sceneChangePending = false;
                            sceneInitPending = true;
                            prevScreen = screenId; // 设置上一个场景ID
                            screenId = currentScene; // 切换到待切换的场景
                            currentScene = -1; // 重置待切换的场景
                        }
                    }

                    a.a.b.q frameGraphics = GLLib.screenGraphics;
                    ++sceneFrames; // 递增场景帧数
                    elapsedMs += GLLib.frameTime; // 增加elapsedMs
                    SoundPlayer.ensureThread(); // 执行ensureThread
                    idx = highlightIndex;
                    if (idx != 2 && idx != 2) {
                        // Input activity keeps pushing autoTimer back to 500 ms. After that much
                        // quiet time the highlighted sound replays, and the timer then waits 5000
                        // ms before the next replay.
                        autoTimer -= GLLib.frameTime; // 减少自动计时器
                        if (autoTimer <= 0) { // 如果自动计时器小于等于0
                            // Scenes 37, 40 and 41 never replay. Scenes 31 to 34 replay only at
                            // difficulty 0. All others replay unless inMenu is set without
                            // hasSave2 or locked.
                            if (screenId != 37 && screenId != 40 && screenId != 41 && (screenId < 31 || screenId >= 35)
                                    && (!inMenu || hasSave2 || locked)) {
                                if (!tryStore(0) && idx != -1) {
                                    // In scene 35 with autoAdvance, a shuffled sound is chosen
                                    // instead. Index 9 is excluded from this only at difficulty 0.
                                    if (screenId == 35 && (difficulty != 0 || idx != 9) && autoAdvance) {
                                        nextShuffled(); // 执行nextShuffled
                                        playSound(0, defaultKey, false);
                                        autoTimer = 5000; // 重置自动计时器
                                    } else { // 否则
                                        playSound(0, idx, false);
                                        autoTimer = 5000; // 重置自动计时器
                                    }
                                }
                            } else if (screenId >= 31 && screenId < 35 && difficulty == 0 && !tryStore(0) && idx != -1) { // 场景ID在31到34之间且难度为0
                                playSound(0, idx, false);
                                autoTimer = 5000; // 重置自动计时器
                            }
                        }
                    }

                    if (autoPlay) {
                        String[] codes = cheatCodes; // 获取作弊码数组

                        int currentLength;
                        int codeLength;
                        read: // 标签 - 读取按键
                        {
                            if (GLLib.getPressedKey() != 0) { // 如果有按键按下
                                // Each frame adds at most one character. The first matching key in
                                // this order wins.
                                if (GLLib.wasKeyPressed(16)) { // 如果按下标为16的按键
                                    inputBuffer.append('*'); // 将'*'追加到输入缓冲区
                                } else if (GLLib.wasKeyPressed(17)) { // 否则如果按下标为17的按键
                                    inputBuffer.append('#'); // 将'#'追加到输入缓冲区
                                } else if (GLLib.wasKeyPressed(6)) { // 否则如果按下标为6的按键
                                    inputBuffer.append('0'); // 将'0'追加到输入缓冲区
                                } else if (GLLib.wasKeyPressed(7)) { // 否则如果按下标为7的按键
                                    inputBuffer.append('1'); // 将'1'追加到输入缓冲区
                                } else if (checkTrigger19()) { // 否则如果执行checkTrigger19()成功
                                    inputBuffer.append('2'); // 将'2'追加到输入缓冲区
                                } else if (GLLib.wasKeyPressed(9)) { // 否则如果按下标为9的按键
                                    inputBuffer.append('3'); // 将'3'追加到输入缓冲区
                                } else if (checkTrigger21()) { // 否则如果执行checkTrigger21()成功
                                    inputBuffer.append('4'); // 将'4'追加到输入缓冲区
                                } else if (checkRandomHit()) { // 否则如果执行checkRandomHit()成功
                                    inputBuffer.append('5'); // 将'5'追加到输入缓冲区
                                } else if (checkTrigger22()) { // 否则如果执行checkTrigger22()成功
                                    inputBuffer.append('6'); // 将'6'追加到输入缓冲区
                                } else if (GLLib.wasKeyPressed(13)) { // 否则如果按下标为13的按键
                                    inputBuffer.append('7'); // 将'7'追加到输入缓冲区
                                } else if (checkTrigger20()) { // 否则如果执行checkTrigger20()成功
                                    inputBuffer.append('8'); // 将'8'追加到输入缓冲区
                                } else {
                                    if (!GLLib.wasKeyPressed(15)) { // 如果也没有按下标为15的按键
                                        break read;
                                    }

                                    inputBuffer.append('9'); // 将'9'追加到输入缓冲区
                                }

                                // The buffer keeps only the last 12 characters, so a code longer
                                // than 12 can never match.
                                if (inputBuffer.length() > 12) { // 如果输入缓冲区长度大于12
                                    inputBuffer.deleteCharAt(0); // 删除第一个字符
                                }

                                int bufferLength = inputBuffer.length(); // 输入缓冲区长度

                                // Each code is compared against the end of the buffer, scanning
                                // backwards, and the first code in array order that matches wins.
                                // Example: buffer "123456" and code "45_": '_' matches '6', then
                                // '5' and '4' match, so the code counts.
                                match: // 标签 - 匹配作弊码
                                        for (idx = 0; idx < codes.length; idx++) { // 遍历作弊码数组
                                    codeLength = codes[idx].length(); // 当前作弊码长度
                                    if (codeLength <= bufferLength) { // 如果当前作弊码长度小于等于输入缓冲区长度
                                        for (int offset = 1; ; offset++) { // 从末尾开始比较当前作弊码
                                            if (offset > codeLength) { // 所有字符都匹配
                                                currentLength = inputBuffer.length(); // 最终输入缓冲区长度
                                                inputBuffer.delete(0, currentLength - codeLength); // 删除前面多余的字符
                                                inputBuffer.toString(); // 获取输入缓冲区字符串
                                                // The buffer is emptied after a match, so the same
                                                // keys cannot trigger a second code.
                                                inputBuffer.setLength(0); // 重置输入缓冲区长度为0
                                                matchedCode = idx; // 记录匹配到的作弊码
                                                break match; // 跳出循环
                                            }

                                            char expected = codes[idx].charAt(codeLength - offset); // 当前作弊码索引字符
                                            if (expected != 95 // 95 = '_'，作为通配符
                                                    && inputBuffer.charAt(bufferLength - offset) != expected) { // 字符不匹配
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (matchedCode >= 0) { // 如果匹配到作弊码
                            // Codes 3, 4 and 6 work on any scene, though code 3 only takes effect
                            // on scene 15. Codes 0, 1 and 2 need scene 35 and a negative cooldown.
                            if (matchedCode == 6) {
                                allSeen = true;
                            } else if (matchedCode == 4) {
                                idx = showFps ? 0 : 1; // 切换帧数显示
                                showFps = idx != 0;
                            } else if (matchedCode == 3) {
                                if (screenId == 15) { // 如果场景ID等于15
                                    resetAll(true); // 执行resetAll
                                    needsRedraw = true; // 设置重绘标志
                                }
                            } else if (screenId == 35 // 如果场景ID等于35
                                    && cooldown < 0) { // 并且cooldown小于0
                                switch (matchedCode) { // 分支判断
                                    case 1 -> {
                                        altPressed = true;
                                        if (hasSave2 || locked) {
                                            break;
                                        }

                                        // The swap keeps the rule enemies[e.raceIndex] == e true
                                        // for both entities while the player moves to the last
                                        // slot.
                                        Entity last = enemies[enemies.length - 1]; // 获取数组的最后一个元素
                                        if (last != player) { // 如果玩家不在最后一位
                                            enemies[player.raceIndex] = last; // 交换player和最后一个元素的位置
                                            last.raceIndex = player.raceIndex;
                                            enemies[enemies.length - 1] = player;
                                            player.raceIndex = enemies.length - 1; // 更新player的raceIndex
                                        }

                                        // These steps are skipped when hasSave2 or locked is set.
                                        // The flags set above this point still apply.
                                        player.lap = cellCount;
                                        inMenu = true; // 设置inMenu为true
                                        hideHint = false;
                                        resetStageFlags(); // 执行resetStageFlags
                                    }
                                    case 0, 2 -> {
                                        if (matchedCode == 2) {
                                            for (idx = 0; idx < 9; idx++) { // 遍历9个单元
                                                for (int row = 0; row < 5; row++) { // 遍历每个单元的5行
                                                    setPieceFlag(idx, row, true); // 设置piece flag
                                                }
                                            }

                                            bgmStarted = false;
                                        }

                                        firePressed = true;
                                        if (hasSave2 || locked) {
                                            break;
                                        }

                                        // Same swap as above, but the player moves to slot 0
                                        // instead.
                                        Entity first = enemies[0]; // 获取数组的第一个元素
                                        if (first != player) { // 如果玩家不在第一位
                                            enemies[player.raceIndex] = first; // 交换player和第一个元素的位置
                                            first.raceIndex = player.raceIndex;
                                            enemies[0] = player;
                                            player.raceIndex = 0; // 更新player的raceIndex
                                        }

                                        player.lap = cellCount;
                                        inMenu = true; // 设置inMenu为true
                                        hideHint = true;
                                        phase2 = 3;
                                        fpCount = 0;
                                        resetStageFlags(); // 执行resetStageFlags
                                        minTime = 1;
                                    }
                                }
                            }
                        }
                    }

                    if (showFps) { // 如果显示帧数
                        // -1 marks a window that has not started yet. keyRate holds the number of
                        // frames counted in the last window longer than 1000 ms.
                        if (fpsWindowStart == -1L) { // 如果计数窗口尚未开始
                            fpsWindowStart = System.currentTimeMillis(); // 设置为当前系统时间
                        }

                        ++inputCount; // 增加帧计数
                        if (System.currentTimeMillis() - fpsWindowStart > 1000L) { // 每过一秒
                            keyRate = inputCount; // 保存上一秒的帧数
                            inputCount = 0L; // 重置帧计数
                            fpsWindowStart = System.currentTimeMillis(); // 重新开始计数窗口
                            long rate = keyRate;
                            fpsReady = false; // 设置fpsReady为false
                        }
                    }

                    ScreenController handler = inputHandler;
                    a.a.b.q lastGraphics = GLLib.screenGraphics;
                    ScreenController.noop(); // 执行noop
                }
            } catch (Exception ignored) {
            }
        } catch (OutOfMemoryError error) { // 捕获内存不足异常
            MessageLog.addLine("WOOPS! " + "OUT OF MEMORY!");
            // Memory sizes are logged in KB. Example: 16777216 bytes prints as 16384.
            MessageLog.addLine(new StringBuffer("Total=").append(Runtime.getRuntime().totalMemory() / 1024L).toString());
            MessageLog.addLine(new StringBuffer("Free=").append(Runtime.getRuntime().freeMemory() / 1024L).toString());
            MessageLog.addLine(error.getMessage());
            MessageLog.start();
        }
    }

    @Override
    public final void onPause()
    {
        if (tryStore(0)) {
            // The stored value is kept so onResume can replay it. -1 means nothing is pending.
            pendingKey = queryStore(0); // 保存以便恢复时使用
        }
        if (screenId == 32) { // 如果当前场景ID等于32
            // Scene 32 is switched to scene 24 before the base pause handling runs.
            setScene(24, true);
        }

        super.onPause(); // 执行onPause

        try {
            SoundPlayer.updateAll(); // 执行updateAll
            handleScreenEvent(5); // 执行handleScreenEvent
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume(); // 执行onResume

        try {
            handleScreenEvent(4); // 执行handleScreenEvent
            if (pendingKey >= 0) { // 如果暂停时保存了值
                // The second argument is true only when the scene is not 12 and the saved value is
                // 0.
                if (screenId == 12
                        || pendingKey != 0) {
                    playSound(0, pendingKey, false);
                } else {
                    playSound(0, pendingKey, true);
                }

                // The value is cleared so a later resume does not replay it again.
                pendingKey = -1; // 清除保存的值
            }

            needsRedraw = true; // 设置重绘标志
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }

    @Override
    public final void onEnterMenu()
    {
        super.onEnterMenu();
        // Only these gameplay scenes set a pause request. The menu in other scenes leaves the flag
        // unchanged.
        if (screenId == 35
                || screenId == 39
                || screenId == 33
                || screenId == 34
                || screenId == 40
                || screenId == 41
                || screenId == 31
                || screenId == 32) { // 仅在这些场景中请求暂停
            pauseRequested = true;
        }
    }

    @Override
    public final void onSizeChanged(int width, int height)
    {
        // The reported width and height are ignored; the clip always goes back to the fixed
        // 800x480 area.
        GLLib.setClip(0, 0, 800, 480); // 重设裁剪区域
    }
}
