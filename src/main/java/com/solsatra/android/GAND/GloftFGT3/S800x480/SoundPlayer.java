/*
 * Combines two jobs: a static three-channel sound mixer driven by per-channel command queues, and
 * a per-instance sprite animation player. Game code calls queuePlay, queueSet, stopChannel or
 * stopAll, which only write commands into fixed ring buffers under the class lock. A worker thread
 * started by initialize calls processCommands every 66 ms, draining each channel's queue and
 * starting, stopping, pausing or resuming players. Until initialize runs, available is false and
 * most static calls return without effect. The instance part steps through the frames of a
 * SpriteSet animation through setTrack, advance and render.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

import java.io.ByteArrayInputStream;

final class SoundPlayer implements Runnable {

	
	
	private static final int channelCount = 3;
    private static a.a.c.c[] players;
    private static a.a.c.c[] loadedSounds;
    /**
     * Track id held by each channel; -1 when the channel is empty.
     */
    private static int[] currentTrack;
    /**
     * Priority value of the sound on each channel; while the channel plays, startChannel refuses
     * requests with a larger value.
     */
    private static int[] trackPriority;
    /**
     * Per channel: 0 means no player, 1 a player that is ready or stopped, 2 a started player, and
     * 3 a player paused by command 5.
     */
    private static int[] channelState;
    private static int[] channelGroup;
    private static int[] channelLoop;
    /**
     * Command codes stored in field 0 of a slot. processCommands also handles 5 (pause) and 6
     * (resume). 0 marks a slot cancelled by enqueue, which the switch ignores.
     */
    private static final int CMD_SET = 1;
    private static final int CMD_STOP = 2;
    private static final int CMD_PLAY = 3;
    private static final int CMD_PAUSE = 4;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_STOPPED = 1;
    private static final int STATE_PAUSED = 3;
    /**
     * Each slot holds FIELD_COUNT ints: type, sound id, priority, field 3 and field 4; each
     * channel has QUEUE_DEPTH slots.
     */
    private static final int FIELD_COUNT = 5;
    private static final int QUEUE_DEPTH = 7;
    /**
     * Ring buffers for all channels in one array of 3 * 7 * 5 = 105 ints, indexed through
     * slotBase.
     */
    private static int[] commandQueue;
    private static int[] queueHead;
    /**
     * Oldest slot and number of queued slots per channel; slots zeroed by enqueue still count
     * until they are read.
     */
    private static int[] queueCount;
    /**
     * Keeps processCommands from running on two threads at once; it is read and written only under
     * the class lock.
     */
    private static boolean processing;
    /**
     * Six ints: the five fields of the last command read, plus at index 5 the queue count before
     * that read.
     */
    private static int[] commandBuf;
    private static int volume;
    private static int soundCount;
    private static boolean available = false;
    /**
     * Raw sound bytes per track, used to build players on demand; load clears an entry once a
     * prepared player exists.
     */
    private static byte[][] rawData;
    private static int[] dataLength;
    /**
     * Multiplier applied to every SpriteSet frame duration when computing frame time.
     */
    private static int tickRate = 40;
    private int cursorX;
    private int cursorY;
    private int trackIndex;
    private int frameIndex;
    private SpriteSet source;
    private int pendingFrames;
    private int elapsed;
    private int tickSpeed;
    private int repeatsLeft;
    private boolean finished;
    private int lastStatus;
    private int savedIndex;
    private static Thread workerThread;
    private static SoundPlayer worker;

    /**
     * Start of a slot in commandQueue: channel 1, slot 2 gives 1*7*5 + 2*5 = 45.
     */
    private static final int slotBase(int channel, int index) {
        return channel * QUEUE_DEPTH * FIELD_COUNT + index * FIELD_COUNT;
    }

    static long getTime(int channel, long defaultVal) {
        if (!available) {
            return -1L;
        }
        try {
            return players[2].setMediaTime(0L);
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * Pops the head command of a channel into out[0..4] and stores the count before the pop in
     * out[5]. On an empty queue out[5] is 0 and out[0..4] keep their old values, so callers must
     * test out[5] first.
     */
    private static synchronized void readCommand(int channel, int[] out) {
        out[5] = queueCount[channel];
        if (queueCount[channel] > 0) {
            int base = slotBase(channel, queueHead[channel]);
            System.arraycopy(commandQueue, base, out, 0, FIELD_COUNT);
            queueHead[channel] = wrap(queueHead[channel] + 1);
            queueCount[channel]--;
        }
    }

    /**
     * Example: a head of 5 plus a count of 4 gives 9, which wraps to 2; a tail of 0 minus 1 gives
     * -1, which wraps to 6.
     */
    private static final int wrap(int index) {
        // QUEUE_DEPTH safe modulo wrap
        while (index >= QUEUE_DEPTH) index -= QUEUE_DEPTH;
        while (index < 0) index += QUEUE_DEPTH;
        return index;
    }

    /**
     * Allocates every table for three channels and 29 sound slots, marks the mixer available and
     * starts the worker thread.
     */
    static void initialize(int count) {
        players = new a.a.c.c[channelCount];
        loadedSounds = new a.a.c.c[29];
        currentTrack = new int[channelCount];
        trackPriority = new int[channelCount];
        channelState = new int[channelCount];
        channelGroup = new int[channelCount];
        channelLoop = new int[channelCount];
        commandQueue = new int[channelCount * QUEUE_DEPTH * FIELD_COUNT];
        queueHead = new int[channelCount];
        queueCount = new int[channelCount];
        commandBuf = new int[6];
        int ch = 0;
        while (ch < channelCount) {
            // -1 marks an empty channel, which getTrackId, stopPlayer and startChannel rely on.
            currentTrack[ch] = -1;
            queueHead[ch] = 0;
            queueCount[ch] = 0;
            ch++;
        }
        soundCount = 29;
        rawData = new byte[29][];
        dataLength = new int[soundCount];
        volume = 100;
        available = true;
        worker = new SoundPlayer();
        workerThread = new Thread(worker);
        workerThread.start();
    }

    /**
     * True when the track has either raw bytes or a prepared player.
     */
    static boolean isLoaded(int trackId) {
        boolean hasData = (rawData != null && trackId < rawData.length && rawData[trackId] != null)
                || (loadedSounds != null && trackId < loadedSounds.length && loadedSounds[trackId] != null);
        return hasData;
    }

    /**
     * Drops both forms of the track and closes its prepared player. Any channel whose current
     * track it is gets state 0 and no player, so the closed player is not reused. currentTrack
     * keeps the id, and state 0 lets startChannel rebuild it.
     */
    static void unload(int trackId) {
        if (available && trackId >= 0) {
            rawData[trackId] = null;
            if (loadedSounds != null && loadedSounds[trackId] != null) {
                loadedSounds[trackId].close();
            }
            loadedSounds[trackId] = null;
            for (int i = 0; i < channelCount; ++i) {
                if (trackId == getTrackId(i)) {
                    channelState[i] = 0;
                    players[i] = null;
                }
            }
            GLLib.collectGarbage();
        }
    }

    /**
     * Queues command 4, which stops the player but keeps it assigned with state 1, so a later play
     * of the same track restarts it without rebuilding.
     */
    static final void stopChannel(int channel) {
        queue(channel, CMD_PAUSE, -1, -1, -1, -1);
    }

    static void resetVolume(int value) {
        if (available) {
            volume = 100;
            for (int ch = 0; ch < channelCount; ch++) {
                try {
                    int group = channelGroup[ch];
                    if (available && SoundPlayer.players[ch] != null) {
                        try {
                            a.a.c.c[] current = SoundPlayer.players;
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * A channel counts as playing when its player reports state 400.
     */
    protected static boolean isPlaying(int channel) {
        return available && channel < channelCount && players[channel] != null && players[channel].getState() == 400;
    }

    /**
     * Returns -1 when the mixer is unavailable, the channel is out of range or the channel is
     * empty.
     */
    static int getPlayerState(int channel) {
        return available && channel >= 0 && channel < channelCount && players[channel] != null ? players[channel].getState() : -1;
    }

    /**
     * Prepared players from loadedSounds are only stopped, so they can be reused; players built
     * from raw bytes are also closed. The channel is left empty, with state 0 and track -1.
     */
    private static void stopPlayer(int channel) {
        if (available) {
            if (players[channel] != null) {
                players[channel].stop();
                int trackId = currentTrack[channel];
                if (trackId < 0 || loadedSounds[trackId] == null) {
                    players[channel].close();
                }
                players[channel] = null;
            }
            channelState[channel] = 0;
            currentTrack[channel] = -1;
        }
    }

    static int getTrackId(int channel) {
        return available && currentTrack != null ? currentTrack[channel] : -1;
    }

    /**
     * Frame time is the SpriteSet duration of the current frame times tickSpeed: a duration of 2
     * at tickRate 40 gives 80. It is 0 with no track, which advance treats as a stop.
     */
    private int frameDuration() {
        if (trackIndex < 0) return 0;
        return source.getFrameDuration(trackIndex, frameIndex) * tickSpeed;
    }

    /**
     * Restarts the worker on the same SoundPlayer instance if its thread has ended; before
     * initialize workerThread is null and nothing happens.
     */
    static void ensureThread() {
        if (workerThread != null && !workerThread.isAlive()) {
            workerThread = new Thread(worker);
            workerThread.start();
        }
    }

    /**
     * Drains every channel's queue, channel by channel. Only the flag check and set hold the class
     * lock, so enqueue can add commands while this runs; readCommand takes the lock for each pop.
     * A caller that finds processing set returns at once instead of waiting.
     */
    private static void processCommands() {
        synchronized (SoundPlayer.class) {
            if (!available || processing) {
                return;
            }
            processing = true;
        }
        int ch = 0;
        while (ch < channelCount) {
            readCommand(ch, commandBuf);
            if (commandBuf[FIELD_COUNT] <= 0) {
                ++ch;
            } else {
                // A channel marked playing whose player has stopped by itself is downgraded to 1
                // first. Its priority then no longer blocks startChannel, and the play branch can
                // restart it.
                if (channelState[ch] == STATE_PLAYING) {
                    boolean playing = false;
                    try {
                        playing = isPlaying(ch);
                    } catch (Exception e) {
                        playing = false;
                    }
                    if (!playing) {
                        channelState[ch] = STATE_STOPPED;
                    }
                }
                while (commandBuf[FIELD_COUNT] > 0) {
                    try {
                        // The try around each command means that a failing player call drops only
                        // that command, and the loop still reads the next one.
                        switch (commandBuf[0]) {
                            case CMD_SET:
                                startChannel(ch, commandBuf[1], commandBuf[2]);
                                break;
                            case CMD_STOP:
                                stopPlayer(ch);
                                break;
                            // Field 3 becomes the channel group and field 4 the loop count; a loop
                            // count of 0 becomes setLoopCount(-1). While GLLib.suspended is set
                            // nothing starts, but the command is still consumed.
                            case CMD_PLAY: {
                                int soundId = commandBuf[1];
                                int priority = commandBuf[2];
                                int loopCount = commandBuf[4];
                                int group = commandBuf[3];
                                if (!GLLib.suspended) {
                                    startChannel(ch, soundId, priority);
                                    // The state check starts playback only when the channel holds
                                    // a ready, non-playing player. A request refused for priority
                                    // leaves the state at 2 and is skipped. A repeated play of the
                                    // track already held at state 1 returns early in startChannel,
                                    // and the existing player restarts from time 0.
                                    if (!GLLib.suspended && channelState[ch] == STATE_STOPPED && players[ch] != null) {
                                        if (loopCount == 0) {
                                            players[ch].setLoopCount(-1);
                                        } else {
                                            players[ch].setLoopCount(loopCount);
                                        }
                                        players[ch].setMediaTime(0L);
                                        players[ch].start();
                                        channelState[ch] = STATE_PLAYING;
                                        channelGroup[ch] = group;
                                        channelLoop[ch] = loopCount;
                                        trackPriority[ch] = priority;
                                        currentTrack[ch] = soundId;
                                    }
                                }
                                break;
                            }
                            // Command 4, which stopChannel queues, stops the player whatever its
                            // state and keeps it. Command 5 acts only on a playing channel and
                            // marks it 3, so that command 6 can resume it.
                            case CMD_PAUSE:
                                if (players[ch] != null) {
                                    players[ch].stop();
                                    channelState[ch] = STATE_STOPPED;
                                }
                                break;
                            case 5: // pause
                                if (channelState[ch] == STATE_PLAYING && players[ch] != null) {
                                    players[ch].stop();
                                    channelState[ch] = STATE_PAUSED;
                                }
                                break;
                            case 6: // resume
                                if (channelState[ch] == STATE_PAUSED && players[ch] != null) {
                                    players[ch].start();
                                    channelState[ch] = STATE_PLAYING;
                                }
                                break;
                        }
                    } catch (Exception e) {
                        // suppress
                    }
                    // Reading again inside the loop lets one pass drain the whole channel,
                    // including commands added while it ran.
                    readCommand(ch, commandBuf);
                }
                ++ch;
            }
        }
        synchronized (SoundPlayer.class) {
            processing = false;
        }
    }

    /**
     * Queues a stop for every channel; while suspended it also drains the queues on the calling
     * thread rather than leaving them to the worker.
     */
    static void stopAll() {
        for (int i = 0; i < channelCount; i++) {
            stopChannel(i);
        }
        if (GLLib.suspended) {
            processCommands();
        }
    }

    /**
     * Same as stopAll but with all exceptions swallowed. While suspended the queues are drained
     * twice.
     */
    static void safeStopAll() {
        try {
            stopAll();
            if (GLLib.suspended) {
                processCommands();
            }
        } catch (Exception e) {
            // suppress
        }
    }

    /**
     * Negative ids are ignored. The arguments land in field 1 (soundId), field 2 (priority), field
     * 3 (always 100) and field 4 (loopCount).
     */
    static void queuePlay(int channel, int soundId, int loopCount, int volumeVal, int priority) {
        if (soundId >= 0) {
            queue(channel, CMD_PLAY, soundId, priority, 100, loopCount);
        }
    }

    /**
     * Appends at head + count, wrapped. Older matching commands are zeroed rather than removed, so
     * they keep their slot and their place in the count until processCommands reads and ignores
     * them.
     */
    private static synchronized void enqueue(int channel, int cmdType, int soundId, int priority, int loop, int extra) {
        if (!available) return;
        int head = queueHead[channel];
        int count = queueCount[channel];
        int tail = wrap(head + count);

        // Drop queued commands of the same type; play/set ones only if their priority value is not lower
        int idx = 0;
        while (idx < count) {
            int scanIdx = wrap(tail - idx - 1);
            int base = slotBase(channel, scanIdx);
            // Example: a queued play with priority 3 is cancelled by a new play with priority 1 (3
            // >= 1), but kept when the new one has priority 5.
            if (commandQueue[base] == cmdType
                    && (cmdType != CMD_PLAY && cmdType != CMD_SET || commandQueue[base + 2] >= priority)) {
                commandQueue[base] = 0;
            }
            idx++;
        }

        int insertBase = slotBase(channel, tail);
        commandQueue[insertBase] = cmdType;
        commandQueue[insertBase + 1] = soundId;
        commandQueue[insertBase + 2] = priority;
        commandQueue[insertBase + 3] = loop;
        commandQueue[insertBase + 4] = extra;
        queueCount[channel]++;
    }

    /**
     * Reads the pack entry numbered track and, when it has bytes, builds and prefetches a player
     * for it. Afterwards the track exists only as a prepared player, which startChannel prefers
     * and stopPlayer does not close.
     */
    static final void load(String soundPath, int track) {
        if (!available) return;
        if (track < 0) return;

        // read the sound data from the pack
        GLLib.openPack(soundPath);
        byte[] buf = GLLib.readPackData(track);
        int len = GLLib.lastDataLength;

        if (available && buf != null) {
            if (buf.length > 0) {
                SoundPlayer.rawData[track] = buf;
                SoundPlayer.dataLength[track] = len;
                // create the player immediately and drop the raw data
                ByteArrayInputStream stream = new ByteArrayInputStream(SoundPlayer.rawData[track]);
                GLLib.prepareMedia(SoundPlayer.dataLength[track]);
                SoundPlayer.loadedSounds[track] = a.a.c.a_2.createPlayer(stream);
                SoundPlayer.loadedSounds[track].prefetch();
                SoundPlayer.rawData[track] = null;
            }
        }
    }

    private static void queue(int channel, int cmd, int arg0, int arg1, int arg2, int arg3) {
        enqueue(channel, cmd, arg0, arg1, arg2, arg3);
    }

    /**
     * Queues command 1 with priority 0, which assigns the track to the channel through
     * startChannel without starting it.
     */
    static void queueSet(int channel, int soundId, int extra) {
        if (soundId >= 0) {
            queue(channel, CMD_SET, soundId, 0, -1, -1);
        }
    }

    /**
     * Assigns a track's player to a channel without starting it. A playing channel keeps its sound
     * when the new priority value is larger: with a sound playing at 1, a request at 2 is ignored,
     * and a request at 0 or 1 replaces it. Asking again for the assigned track does nothing unless
     * the channel was emptied to state 0.
     */
    private static void startChannel(int channel, int trackId, int priority) {
        if (channelState[channel] == STATE_PLAYING && trackPriority[channel] < priority) {
            return;
        }
        if (currentTrack[channel] == trackId && channelState[channel] != 0) {
            return;
        }

        int prevTrackId = currentTrack[channel];
        stopPlayer(channel);

        // The prepared player is preferred, otherwise one is built from raw bytes; with neither,
        // the channel stays empty after stopPlayer.
        players[channel] = loadedSounds[trackId];
        if (players[channel] == null) {
            if (rawData[trackId] == null) {
                return;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(rawData[trackId]);
            GLLib.prepareMedia(dataLength[trackId]);
            players[channel] = a.a.c.a_2.createPlayer(stream);
        }

        if (players[channel] != null) {
            channelState[channel] = STATE_STOPPED;
            currentTrack[channel] = trackId;

            // If the previous track's prepared player still reports state 400, it is stopped too.
            if (prevTrackId >= 0 && prevTrackId < soundCount) {
                int prevState = -1;
                if (available && prevTrackId >= 0 && prevTrackId < soundCount
                        && loadedSounds != null && loadedSounds[prevTrackId] != null) {
                    prevState = loadedSounds[prevTrackId].getState();
                }
                if (prevState == 400) {
                    loadedSounds[prevTrackId].stop();
                }
            }
        }
    }

    final void setCursor(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    /**
     * Selects an animation and how often it plays: repeats 1 plays it once, a negative value loops
     * without end, and 0 is reported as an error. Calling again with the running track keeps the
     * current frame. A new track, or a finished one, restarts at frame 0 with tickSpeed taken from
     * tickRate.
     */
    final void setTrack(int track, int repeats) {
        if (source == null) { GLLib.reportError(); }
        if (track >= source.getAnimationCount()) {
            GLLib.reportError();
        }
        if (repeats == 0) { GLLib.reportError(); }

        if (finished || track != trackIndex) {
            trackIndex = track;
            tickSpeed = tickRate;

            if (trackIndex >= 0) {
                if (source == null) {
                    GLLib.reportError();
                }
                int frameCount = -1;
                if (trackIndex >= 0) {
                    frameCount = source.getFrameCount(trackIndex);
                }
                int firstFrame;
                for (firstFrame = 0; firstFrame > frameCount; firstFrame -= frameCount) {
                }
                frameIndex = firstFrame;
                elapsed = 0;
            }

            repeatsLeft = repeats - 1;
            finished = false;
        }
    }

    /**
     * Attaching a set clears the selection through setTrack(-1, -1), and detaching one marks no
     * track; either way isFinished reports true until a track is chosen.
     */
    final void setSource(SpriteSet src) {
        source = src;
        if (source != null) {
            setTrack(-1, -1);
        } else {
            trackIndex = -1;
        }
    }

    /**
     * Consumes whole frame times from elapsed, moving one frame for each, and then adds
     * deltaTicks, so time given in this call is spent on the next call. Example: frame time 80 and
     * elapsed 170 advance two frames and leave 10 before the delta is added. After the last frame
     * it wraps to frame 0 and counts down repeatsLeft; at 0 it stays on the last frame and
     * finishes.
     */
    final void advance(int deltaTicks) {
        if (finished || trackIndex < 0) return;

        int tick = frameDuration();
        if (tick == 0) return;

        while (elapsed >= tick) {
            elapsed -= tick;
            if (frameIndex < source.getFrameCount(trackIndex) - 1) {
                frameIndex++;
            } else {
                if (repeatsLeft == 0) {
                    finished = true;
                    break;
                }
                if (repeatsLeft > 0) {
                    repeatsLeft--;
                }
                frameIndex = 0;
            }
            tick = frameDuration();
            if (tick == 0) break;
        }
        elapsed += deltaTicks;
    }

    /**
     * Returns the instance to idle: no source, no track, finished, with both render overrides at
     * -1.
     */
    final void reset() {
        cursorX = 0;
        cursorY = 0;
        trackIndex = -1;
        frameIndex = 0;
        source = null;
        pendingFrames = 0;
        elapsed = 0;
        repeatsLeft = 1;
        savedIndex = -1;
        finished = true;
        lastStatus = -1;
    }

    final SpriteSet getSource() {
        return source;
    }

    /**
     * No track counts as finished, and a negative repeatsLeft, an endless loop, never does.
     */
    final boolean isFinished() {
        if (trackIndex < 0) return true;
        if (repeatsLeft < 0) return false;
        return finished;
    }

    /**
     * Draws the current frame at the cursor. A lastStatus other than -1 or 100 switches GLLib to
     * render mode 0x0D with that amount. A savedIndex other than -1 swaps the set's palette for
     * this one draw and restores the previous palette afterwards. The render mode is reset after
     * each drawn frame.
     */
    final void render() {
        if (trackIndex < 0 || finished) return;

        if (lastStatus != -1 && lastStatus != 100) {
            GLLib.setRenderMode(0x0D);
            GLLib.setRenderAmount(lastStatus);
        }

        if (savedIndex != -1) {
            int prevStatus = source.getCurrentPalette();
            source.setPalette(savedIndex);
            source.paintFrame(GLLib.graphics, trackIndex, frameIndex, cursorX, cursorY, 0, 0, 0);
            source.setPalette(prevStatus);
        } else {
            source.paintFrame(GLLib.graphics, trackIndex, frameIndex, cursorX, cursorY, 0, 0, 0);
        }

        GLLib.resetRenderMode();
    }

    /**
     * Worker loop: drains the queues about every 66 ms for as long as workerThread is set.
     */
    @Override
    public final void run() {
        while (workerThread != null) {
            processCommands();
            try {
                Thread.sleep(66L);
            } catch (Exception e) {
            }
        }
    }

    SoundPlayer() {
        reset();
    }
}
