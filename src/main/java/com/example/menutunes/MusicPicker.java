/*
 * Chooses the next track id and keeps what the now-playing display shows. `pick` draws from
 * `config.enabledTracks` by play mode, and refuses to pick again until the last pick's duration
 * plus 3 s has passed. The display has a current slot and a pending slot: `scheduleDisplay` parks
 * future start times in the pending slot, and every display getter promotes it once its start time
 * arrives. One-shot flags set by `pick`, `skipToNext` and `requestImmediatePlay` are read and
 * reset by the consume methods. Most fields are volatile, but the shuffle bag, its hash and
 * `hasEverPlayed` are plain fields and no method here synchronizes.
 */
package com.example.menutunes;

import com.example.menutunes.config.MenuTunesConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2960;

/**
 * 音乐选择器 - 管理播放模式下的音乐选择状态。
 */
public class MusicPicker {
    private static final Random RANDOM = new Random();

    /**
     * `lastPicked` together with `lastPickTime` is what `pick` uses to suppress a new choice while
     * a track should still be playing.
     */
    private static volatile class_2960 lastPicked = null;
    private static volatile class_2960 displayPicked = null;
    private static volatile int displayDurationSec = 0;
    private static volatile long displayStartTime = 0;
    /**
     * This slot and the two fields below hold a display whose start time was still in the future
     * when it was scheduled.
     */
    private static volatile class_2960 pendingDisplayPicked = null;
    private static volatile int pendingDisplayDurationSec = 0;
    private static volatile long pendingDisplayStartTime = 0;
    private static volatile long lastPickTime = 0;
    private static volatile boolean forceImmediatePlay = false;
    private static volatile boolean immediateNext = false;
    private static volatile boolean bagJustRefilled = false;
    private static volatile boolean justPicked = false;
    /**
     * In RANDOM mode tracks are drawn from the end of this list. It is refilled when empty or when
     * the enabled list's `hashCode` differs from `shuffleBagHash`.
     */
    private static final List<String> shuffleBag = new ArrayList<>();
    private static int shuffleBagHash = 0;
    /**
     * Only ever set to true, and neither `clear` nor `resetShuffleBag` touches it, so
     * `initialPick` is raised by just the first successful pick.
     */
    private static boolean hasEverPlayed = false;
    /**
     * Survives `clear`; only `resetSequential` puts SEQUENTIAL mode back to the first track.
     */
    private static volatile String lastSequentialId = null;
    private static volatile boolean initialPick = false;

    public static void setLastPicked(class_2960 id) {
        if (id == null) {
            clear();
            return;
        }

        lastPicked = id;
        lastPickTime = System.currentTimeMillis();
        // Falls back to the current display duration, then to 300 s. For example, an id without a
        // catalog duration while 200 s is shown keeps 200.
        int durationSec = BuiltinTracks.getTrackDurationSec(id.toString());
        if (durationSec <= 0) {
            durationSec = displayDurationSec > 0 ? displayDurationSec : 300;
        }
        setDisplayNow(id, durationSec, lastPickTime);
    }

    public static void clear() {
        lastPicked = null;
        displayPicked = null;
        displayDurationSec = 0;
        displayStartTime = 0;
        pendingDisplayPicked = null;
        pendingDisplayDurationSec = 0;
        pendingDisplayStartTime = 0;
        lastPickTime = 0;
    }

    /**
     * A match against any of the three slots clears all picker state.
     */
    public static void clearIfMatches(class_2960 id) {
        if (id == null) return;
        if (id.equals(lastPicked) || id.equals(displayPicked) || id.equals(pendingDisplayPicked)) {
            clear();
        }
    }

    public static void resetSequential() {
        lastSequentialId = null;
    }

    public static class_2960 getLastPicked() {
        return lastPicked;
    }

    public static class_2960 getDisplayPicked() {
        // Each display getter first promotes a pending display whose start time has passed.
        promotePendingDisplay();
        return displayPicked;
    }

    public static int getDisplayDurationSec() {
        promotePendingDisplay();
        // A stored 0 is reported as 300 s.
        return displayDurationSec > 0 ? displayDurationSec : 300;
    }

    public static long getDisplayStartTime() {
        promotePendingDisplay();
        return displayStartTime;
    }

    /** Sets the actual duration measured by the player, overriding the pre-parsed one */
    public static void setDisplayDurationSec(int sec) {
        // A zero or negative length, such as a failed measurement, leaves the known duration in
        // place.
        if (sec <= 0) {
            return;
        }
        promotePendingDisplay();
        // The shown display takes the length if there is one, otherwise a waiting pending display,
        // otherwise the bare duration field.
        if (displayPicked != null) {
            displayDurationSec = sec;
        } else if (pendingDisplayPicked != null) {
            pendingDisplayDurationSec = sec;
        } else {
            displayDurationSec = sec;
        }
    }

    public static long getLastPickTime() {
        return lastPickTime;
    }

    public static void scheduleDisplay(class_2960 id, long startTimeMs) {
        if (id == null) {
            return;
        }

        int durationSec = getTrackDurationSec(id.toString());
        // Start times at or before now are shown at once; a future one waits in the pending slot,
        // replacing any earlier pending display.
        if (startTimeMs <= System.currentTimeMillis()) {
            setDisplayNow(id, durationSec, startTimeMs);
            return;
        }

        pendingDisplayPicked = id;
        pendingDisplayDurationSec = durationSec;
        pendingDisplayStartTime = startTimeMs;
    }

    /**
     * Clearing removes the timing gate so the next `pick` runs. `pick` reads the flag but does not
     * reset it; `consumeForceImmediate` does.
     */
    public static void requestImmediatePlay() {
        forceImmediatePlay = true;
        clear();
    }

    /** Consumes the force-immediate flag — single-shot, auto-clears */
    public static boolean consumeForceImmediate() {
        boolean v = forceImmediatePlay;
        forceImmediatePlay = false;
        return v;
    }

    /** Consumes the immediate-next flag — single-shot, auto-clears */
    public static boolean consumeImmediateNext() {
        boolean v = immediateNext;
        immediateNext = false;
        return v;
    }

    /** Peek at force-immediate flag without consuming */
    public static boolean hasForceImmediate() {
        return forceImmediatePlay;
    }

    /** Peek at immediate-next flag without consuming */
    public static boolean hasImmediateNext() {
        return immediateNext;
    }

    /** Check and consume bag refilled flag */
    public static boolean consumeBagRefilled() {
        boolean v = bagJustRefilled;
        bagJustRefilled = false;
        return v;
    }

    /** Check and consume just-picked flag (set by pick()) */
    public static boolean consumeJustPicked() {
        boolean v = justPicked;
        justPicked = false;
        return v;
    }

    /** Check and consume the initial-pick flag (only for the very first track load) */
    public static boolean consumeInitial() {
        boolean v = initialPick;
        initialPick = false;
        return v;
    }


    public static int getTrackDurationSec(String id) {
        int durationSec = BuiltinTracks.getTrackDurationSec(id);
        // Tracks without a catalog duration count as 300 s.
        return durationSec > 0 ? durationSec : 300;
    }

    public static void resetShuffleBag() {
        // With the bag empty and the hash at 0, the next RANDOM pick refills and reshuffles.
        shuffleBag.clear();
        shuffleBagHash = 0;
        bagJustRefilled = false;
    }

    /** Returns how many tracks remain in the shuffle bag */
    public static int getShuffleBagRemaining() {
        return shuffleBag.size();
    }

    /**
     * Skip to next track or restart the current track depending on play mode.
     */
    public static void skipToNext(MenuTunesConfig config) {
        // Clearing first lets the next `pick` run at once. SINGLE mode takes the force path, which
        // restarts the selected track; other modes flag `immediateNext` so the display updates
        // immediately.
        clear();
        if (config != null && config.playMode == MenuTunesConfig.PlayMode.SINGLE) {
            forceImmediatePlay = true;
        } else {
            immediateNext = true;
        }
    }

    public static class_2960 pick(MenuTunesConfig config) {
        if (config == null || !config.enabled) {
            return null;
        }

        List<String> tracks = config.enabledTracks;
        if (tracks == null || tracks.isEmpty()) {
            return null;
        }

        // For example, a 180 s track picked 100 s ago gives 100000 < 183000 and returns null; at
        // 184 s elapsed the state is cleared and a new track is chosen. A last pick that is no
        // longer enabled is dropped without waiting.
        if (lastPicked != null && lastPickTime > 0) {
            if (!tracks.contains(lastPicked.toString())) {
                if (MenuTunesLog.isDebugEnabled()) {
                    MenuTunesLog.debug("MusicPicker.pick clearing stale lastPicked={} because it is no longer enabled", lastPicked);
                }
                clear();
            } else {
                long elapsed = System.currentTimeMillis() - lastPickTime;
                int durSec = getTrackDurationSec(lastPicked.toString());
                if (elapsed < (durSec + 3) * 1000L) {
                    if (MenuTunesLog.isDebugEnabled()) {
                        MenuTunesLog.debug("MusicPicker.pick suppressed: lastPicked={}, elapsedMs={}, durationSec={}", lastPicked, elapsed, durSec);
                    }
                    return null;
                }
                if (MenuTunesLog.isDebugEnabled()) {
                    MenuTunesLog.debug("MusicPicker.pick duration elapsed for lastPicked={}, clearing for next selection", lastPicked);
                }
                clear();
            }
        }

        // Captured before `hasEverPlayed` is set below, so only the first successful pick counts.
        boolean isFirst = !hasEverPlayed;
        String id;

        // Takes `selectedTrack` if it is enabled, else the first enabled id, and removes that id
        // from the bag so RANDOM mode does not draw it again before the next refill.
        if (forceImmediatePlay) {
            id = config.selectedTrack;
            if (id == null || id.isEmpty() || !tracks.contains(id)) {
                id = tracks.get(0);
            }
            shuffleBag.remove(id);
        } else {
            id = switch (config.playMode) {
                case RANDOM -> {
                    int trackHash = tracks.hashCode();
                    // A change in the enabled list's contents or order normally changes its
                    // `hashCode` and forces a fresh shuffle.
                    if (shuffleBag.isEmpty() || trackHash != shuffleBagHash) {
                        shuffleBag.clear();
                        shuffleBag.addAll(tracks);
                        Collections.shuffle(shuffleBag, RANDOM);
                        shuffleBagHash = trackHash;
                        bagJustRefilled = true;
                    }
                    // Takes the last element: a bag [a, b, c] yields c and leaves [a, b].
                    yield shuffleBag.remove(shuffleBag.size() - 1);
                }
                case SEQUENTIAL -> {
                    // The order is built-in tracks in `ALL_TRACKS` order, then custom tracks in
                    // config order, then any remaining enabled ids in `enabledTracks` order.
                    List<String> ordered = new ArrayList<>();
                    for (BuiltinTracks.TrackInfo t : BuiltinTracks.ALL_TRACKS) {
                        if (tracks.contains(t.id)) ordered.add(t.id);
                    }
                    for (MenuTunesConfig.CustomTrack ct : config.customTracks) {
                        if (tracks.contains(ct.id)) ordered.add(ct.id);
                    }
                    for (String trackId : tracks) {
                        if (!ordered.contains(trackId)) ordered.add(trackId);
                    }
                    if (ordered.isEmpty()) {
                        String fallback = tracks.get(0);
                        lastSequentialId = fallback;
                        yield fallback;
                    }
                    // Moves one past the previous id and wraps, starting at 0 when there is no
                    // previous id or it is gone: with [a, b, c] and last c, the index is 0, giving
                    // a.
                    int idx = 0;
                    if (lastSequentialId != null) {
                        int found = ordered.indexOf(lastSequentialId);
                        if (found >= 0) idx = (found + 1) % ordered.size();
                    }
                    String result = ordered.get(idx);
                    lastSequentialId = result;
                    yield result;
                }
                case SINGLE -> {
                    // SINGLE mode keeps returning the selected track, or the first enabled one
                    // when the selection is empty or not enabled.
                    String sel = config.selectedTrack;
                    if (sel == null || sel.isEmpty() || !tracks.contains(sel)) {
                        sel = tracks.get(0);
                    }
                    yield sel;
                }
            };
        }

        // If `method_12829` gives null, nothing is recorded and null is returned.
        class_2960 result = id != null ? class_2960.method_12829(id) : null;
        if (result != null) {
            lastPicked = result;
            lastPickTime = System.currentTimeMillis();
            justPicked = true;
            // Only forced or immediate picks update the display here; otherwise it comes from
            // `scheduleDisplay` or `setLastPicked`. Both flags stay set until consumed.
            if (forceImmediatePlay || immediateNext) {
                setDisplayNow(result, getTrackDurationSec(result.toString()), lastPickTime);
            }
            if (isFirst) {
                initialPick = true;
            }
            hasEverPlayed = true;
            if (MenuTunesLog.isDebugEnabled()) {
                MenuTunesLog.debug("MusicPicker.pick selected: result={}, mode={}, forceImmediate={}, immediateNext={}, bagRefilled={}, initial={}, selectedTrack={}, enabledCount={}",
                    result, config.playMode, forceImmediatePlay, immediateNext, bagJustRefilled, initialPick, config.selectedTrack, tracks.size());
            }
        }
        return result;
    }

    /**
     * Clears the pending slot so an earlier scheduled display cannot later overwrite this one.
     */
    private static void setDisplayNow(class_2960 id, int durationSec, long startTimeMs) {
        displayPicked = id;
        displayDurationSec = durationSec > 0 ? durationSec : 300;
        displayStartTime = startTimeMs;
        pendingDisplayPicked = null;
        pendingDisplayDurationSec = 0;
        pendingDisplayStartTime = 0;
    }

    private static void promotePendingDisplay() {
        if (pendingDisplayPicked == null) {
            return;
        }
        // Before its start time the pending display stays parked. With a start of now plus 2000
        // ms, the getters keep returning the old display for 2 s.
        if (System.currentTimeMillis() < pendingDisplayStartTime) {
            return;
        }
        setDisplayNow(pendingDisplayPicked, pendingDisplayDurationSec, pendingDisplayStartTime);
    }
}
