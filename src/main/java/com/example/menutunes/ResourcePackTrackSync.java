/*
 * Keeps the mod's config in step with whichever resource pack overrides the "music.menu" sound
 * event. ensureSynced is polled and throttled to one probe every two seconds. Each probe finds the
 * source pack in this order: the resource manager's sounds.json, then four fixed menu .ogg paths,
 * then options.txt with the pack files on disk. It then rebuilds a catalog that maps each of that
 * pack's menu sound locations to a readable name and, when the config differs from that catalog,
 * rewrites resourcePackTracks, enabledTracks, extraResourceTrackIds and selectedTrack. The public
 * lookups turn track ids into sound event ids, sound locations, display names and cached .ogg
 * files. The catalog and active-sound fields are static and volatile, written by the sync path and
 * read by the display helpers.
 */
package com.example.menutunes;

import com.example.menutunes.config.MenuTunesConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

@Environment(EnvType.CLIENT)
public final class ResourcePackTrackSync {
    /**
     * Event id every generated track stores as soundEventId, so all tracks from one pack share it.
     */
    private static final String MENU_SOUND_EVENT_ID = "minecraft:music.menu";
    /**
     * Id of the single pool track used when no per-sound catalog can be read; per-sound ids extend
     * it as "<this>/<slug>_<index>", which is why updateActiveMenuSound matches by prefix.
     */
    private static final String MENU_TRACK_ID = "menutunes:rp/minecraft_music_menu";
    /**
     * Wall-clock millis of the last probe that got past the throttle; 0 at start, so the first
     * call always probes.
     */
    private static long lastSyncAt;
    /**
     * Override state seen by the previous probe; only used to log a debug line when it flips.
     */
    private static boolean lastMenuOverridden;
    /**
     * Consecutive probes that found no pack while the pool track is still configured; removal goes
     * through once this reaches 3.
     */
    private static int missCount;
    /**
     * Readable name of the menu sound now playing, or null; getActiveDisplayName builds the pool
     * label from it.
     */
    private static volatile String activeMenuSoundDisplayName;
    private static volatile String activeMenuSourcePackName;
    /**
     * Number of entries in the current catalog, or 0 when no pack is detected; a pool label shows
     * "(+n)" with n = count - 1.
     */
    private static volatile int activeMenuSoundCount;
    /**
     * Catalog keyed by normalized sound location ("namespace:path") with readable names as values,
     * in sounds.json order; replaced wholesale, never mutated in place.
     */
    private static volatile Map<String, String> menuSoundDisplayNames = Map.of();
    /**
     * Pack name handed to the last syncConfig, kept only so the advance debug line can show the
     * old and new pack.
     */
    private static volatile String lastSyncedSourcePackName;

    private ResourcePackTrackSync() {
    }

    /**
     * Entry point, safe to call every frame: returns at once without a config or client, or within
     * 2000 ms of the last probe, then detects the pack, refreshes the catalog and rewrites the
     * config only when isSynced reports a mismatch. Whenever it rewrites the config, it may also
     * advance playback.
     */
    public static void ensureSynced() {
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        class_310 client = class_310.method_1551();
        if (config == null || client == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // Example: with lastSyncAt = 10_000 a call at 11_500 returns (1500 < 2000) and one at
        // 12_000 probes.
        if (now - lastSyncAt < 2000L) {
            return;
        }
        String sourcePackName = findMenuMusicSourcePack(client);
        boolean menuOverridden = sourcePackName != null;
        // Read before lastSyncedSourcePackName is overwritten, so the advance log can show both
        // names.
        String previousSourcePackName = lastSyncedSourcePackName;
        // Must run before the checks below, because isSynced, shouldForceExpandedResync and
        // syncConfig all read the catalog through currentMenuSoundCatalog.
        refreshMenuSoundCatalog(client, sourcePackName);
        // A config holding only the pool track, while the catalog now lists two or more sounds, is
        // expanded into per-sound tracks right away, skipping the probe log and the miss
        // tolerance.
        if (menuOverridden && shouldForceExpandedResync(config, sourcePackName)) {
            lastMenuOverridden = menuOverridden;
            lastSyncAt = now;
            syncConfig(config, sourcePackName);
            lastSyncedSourcePackName = sourcePackName;
            triggerTrackAdvanceAfterSync(config, previousSourcePackName, sourcePackName);
            return;
        }
        if (MenuTunesLog.isDebugEnabled() && menuOverridden != lastMenuOverridden) {
            MenuTunesLog.debug("ResourcePackTrackSync probe: sourcePack={}, overridden={}, tracks={}, enabledHasMenuTrack={}",
                    sourcePackName,
                    menuOverridden,
                    describeResourcePackTracks(config),
                    config.enabledTracks != null && config.enabledTracks.contains(MENU_TRACK_ID));
        }
        // Tolerate a few missed detections before dropping the tracked pack.
        if (!menuOverridden && hasTrackedMenuPack(config) && missCount < 3) {
            // With a two-second throttle, three misses in a row return early here; the fourth
            // probe, at least six seconds after the first, falls through and drops the tracks.
            // hasTrackedMenuPack looks only for the exact pool id, so per-sound tracks get no such
            // grace.
            missCount++;
            lastSyncAt = now;
            return;
        }
        // Reset only when a pack is seen; a miss without a tracked pool track leaves the count
        // where it was.
        missCount = menuOverridden ? 0 : missCount;
        // Nothing to write: only the timestamp and override state are recorded.
        if (isSynced(config, sourcePackName)) {
            lastMenuOverridden = menuOverridden;
            lastSyncAt = now;
            return;
        }
        lastMenuOverridden = menuOverridden;
        lastSyncAt = now;

        if (MenuTunesLog.isDebugEnabled()) {
            MenuTunesLog.debug("ResourcePackTrackSync sync: sourcePack={}, beforeTracks={}, enabledTracks={}",
                    sourcePackName,
                    describeResourcePackTracks(config),
                    config.enabledTracks);
        }
        // Runs for a newly found pack, a changed catalog and a vanished pack alike; with a null
        // name it clears the resource pack tracks.
        syncConfig(config, sourcePackName);
        lastSyncedSourcePackName = sourcePackName;
        triggerTrackAdvanceAfterSync(config, previousSourcePackName, sourcePackName);
        if (MenuTunesLog.isDebugEnabled()) {
            MenuTunesLog.debug("ResourcePackTrackSync synced: afterTracks={}, enabledTracks={}, selectedTrack={}",
                    describeResourcePackTracks(config),
                    config.enabledTracks,
                    config.selectedTrack);
        }
    }

    /**
     * Stops the file player and asks MusicPicker for the next track, but only when the playing or
     * last picked track is one of the resource pack tracks. The check runs after syncConfig, so it
     * is made against the new track list: a track whose id vanished in the sync no longer counts.
     */
    private static void triggerTrackAdvanceAfterSync(MenuTunesConfig config, String previousSourcePackName, String sourcePackName) {
        if (config == null) {
            return;
        }

        boolean resourcePackTrackActive = isResourcePackTrackActive(config);
        if (!resourcePackTrackActive) {
            return;
        }

        FileMusicPlayer.stop();
        MusicPicker.skipToNext(config);
        if (MenuTunesLog.isDebugEnabled()) {
            MenuTunesLog.debug("ResourcePackTrackSync advance after sync: previousSourcePack={}, newSourcePack={}, resourcePackTrackActive={}, selectedTrack={}, enabledTracks={}",
                previousSourcePackName,
                sourcePackName,
                resourcePackTrackActive,
                config.selectedTrack,
                config.enabledTracks);
        }
    }

    private static boolean isResourcePackTrackActive(MenuTunesConfig config) {
        if (config == null) {
            return false;
        }

        // The file player's active id is checked first; if it is absent or not a resource pack
        // track, the picker's last pick is tried by its string form.
        String activeFileTrack = FileMusicPlayer.getActiveTrackId();
        if (activeFileTrack != null && containsTrackId(config, activeFileTrack)) {
            return true;
        }

        class_2960 lastPicked = MusicPicker.getLastPicked();
        return lastPicked != null && containsTrackId(config, lastPicked.toString());
    }

    /**
     * Collects configured resource pack track ids, dropping null or empty ids and duplicates while
     * keeping first-seen order; config itself must be non-null.
     */
    public static List<String> getDynamicTrackIds(MenuTunesConfig config) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (config.resourcePackTracks != null) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && track.id != null && !track.id.isEmpty()) {
                    ids.add(track.id);
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Null-safe membership test on resourcePackTracks; null or empty ids are never contained.
     */
    public static boolean containsTrackId(MenuTunesConfig config, String id) {
        if (config == null || config.resourcePackTracks == null || id == null || id.isEmpty()) {
            return false;
        }
        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track != null && id.equals(track.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * First matching track's displayName, or null; config and id must be non-null because
     * id.equals is called.
     */
    public static String getTrackDisplayName(MenuTunesConfig config, String id) {
        if (config.resourcePackTracks != null) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && id.equals(track.id)) {
                    return track.displayName;
                }
            }
        }
        return null;
    }

    /**
     * The pool track shows the pack name plus the current sound. For example, source "Foo", sound
     * "Menu Alt" and count 3 give "[Foo] Menu Alt (+2)". A per-sound track, or the pool with no
     * current sound and a count of 1 or less, takes its name from the config.
     */
    public static String getActiveDisplayName(MenuTunesConfig config, String id) {
        // Only the exact pool id gets the composed label; per-sound ids, which only share its
        // prefix, fall through to their configured name.
        if (MENU_TRACK_ID.equals(id)) {
            String sourceName = activeMenuSourcePackName != null ? activeMenuSourcePackName : "Resource Pack";
            if (activeMenuSoundDisplayName != null && !activeMenuSoundDisplayName.isEmpty()) {
                // The count includes the current sound: a count of 1 adds no suffix, a count of 3
                // adds "(+2)".
                int extraCount = Math.max(0, activeMenuSoundCount - 1);
                return extraCount > 0
                        ? "[" + sourceName + "] " + activeMenuSoundDisplayName + " (+" + extraCount + ")"
                        : "[" + sourceName + "] " + activeMenuSoundDisplayName;
            }
            // Example: pool with nothing playing and 4 catalog entries gives "[Foo] Menu Music
            // Pool (4)".
            if (activeMenuSoundCount > 1) {
                return "[" + sourceName + "] Menu Music Pool (" + activeMenuSoundCount + ")";
            }
        }
        return getTrackDisplayName(config, id);
    }

    /**
     * Records the readable name of the sound now playing for pool and per-sound tracks; any other
     * track id, or a missing location, clears it.
     */
    public static void updateActiveMenuSound(String trackId, String soundLocationId) {
        if (trackId == null || !trackId.startsWith(MENU_TRACK_ID)) {
            activeMenuSoundDisplayName = null;
            return;
        }
        if (soundLocationId == null || soundLocationId.isEmpty()) {
            activeMenuSoundDisplayName = null;
            return;
        }
        // The location must be in the catalog's normalized "namespace:path" form to hit; otherwise
        // the name is derived, e.g. "minecraft:music/menu/menu_alt" gives "Menu Alt".
        activeMenuSoundDisplayName = menuSoundDisplayNames.get(soundLocationId);
        if (activeMenuSoundDisplayName == null) {
            activeMenuSoundDisplayName = prettifySoundName(soundLocationId);
        }
    }

    public static void clearActiveMenuSound() {
        activeMenuSoundDisplayName = null;
    }

    /**
     * Returns the id itself when no track matches or the match has no soundEventId, so ids that
     * are not resource pack tracks pass through as their own event id.
     */
    public static String resolveSoundEventId(MenuTunesConfig config, String id) {
        if (config.resourcePackTracks != null) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && id.equals(track.id) && track.soundEventId != null && !track.soundEventId.isEmpty()) {
                    return track.soundEventId;
                }
            }
        }
        return id;
    }

    /**
     * Null-safe; returns the first matching track's non-empty soundLocationId, which only
     * per-sound tracks carry.
     */
    public static String getSoundLocationId(MenuTunesConfig config, String id) {
        if (config == null || config.resourcePackTracks == null || id == null) {
            return null;
        }
        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track != null && id.equals(track.id) && track.soundLocationId != null && !track.soundLocationId.isEmpty()) {
                return track.soundLocationId;
            }
        }
        return null;
    }

    /**
     * True for per-sound tracks, false for the pool track, whose soundLocationId is null.
     */
    public static boolean isExactSoundTrack(MenuTunesConfig config, String id) {
        return getSoundLocationId(config, id) != null;
    }

    /**
     * Copies the .ogg behind a per-sound track out of the resource manager into a file the file
     * player can open; returns null for the pool track, unknown ids, unparsable ids or any
     * failure.
     */
    public static Path resolveSoundFile(String trackId) {
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        String soundLocationId = getSoundLocationId(config, trackId);
        if (soundLocationId == null || soundLocationId.isEmpty()) {
            return null;
        }

        // A bare path gains the minecraft namespace: "music/menu/menu_alt" becomes
        // "minecraft:music/menu/menu_alt".
        class_2960 soundId = class_2960.method_12829(normalizeSoundReference(soundLocationId));
        if (soundId == null) {
            return null;
        }

        // Maps the sound id to its asset path: the example above resolves
        // "minecraft:sounds/music/menu/menu_alt.ogg".
        class_2960 resourceId = class_2960.method_12829(soundId.method_12836() + ":sounds/" + soundId.method_12832() + ".ogg");
        if (resourceId == null) {
            return null;
        }

        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return null;
            }

            List<class_3298> resourceStack = client.method_1478().method_14489(resourceId);
            if (resourceStack == null || resourceStack.isEmpty()) {
                return null;
            }

            // Uses the last entry of the list that method_14489 returns for this path.
            class_3298 resource = resourceStack.get(resourceStack.size() - 1);
            if (resource == null) {
                return null;
            }

            // Files land in <config>/menutunes/pack-cache/<namespace>/.
            Path cacheDir = FabricLoader.getInstance().getConfigDir().resolve("menutunes").resolve("pack-cache").resolve(soundId.method_12836());
            Files.createDirectories(cacheDir);
            // Path separators are flattened: "music/menu/menu_alt" is written as
            // "music_menu_menu_alt.ogg", overwriting any copy from an earlier call.
            Path out = cacheDir.resolve(soundId.method_12832().replace('/', '_') + ".ogg");
            try (InputStream stream = resource.method_14482()) {
                Files.copy(stream, out, StandardCopyOption.REPLACE_EXISTING);
            }
            return out;
        } catch (Exception e) {
            if (MenuTunesLog.isDebugEnabled()) {
                MenuTunesLog.debug("resolveSoundFile failed: trackId={}, soundLocationId={}, resourceId={}, message={}",
                    trackId,
                    soundLocationId,
                    resourceId,
                    e.getMessage());
            }
            return null;
        }
    }

    /**
     * Maps an event id back to a track id: the preferred id wins when it carries that event;
     * otherwise a match counts only if it is unique.
     */
    public static String resolveTrackIdForSoundEvent(MenuTunesConfig config, String soundEventId, String preferredTrackId) {
        if (soundEventId == null || soundEventId.isEmpty() || config == null || config.resourcePackTracks == null) {
            return null;
        }

        if (preferredTrackId != null && !preferredTrackId.isEmpty()) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && preferredTrackId.equals(track.id) && soundEventId.equals(track.soundEventId)) {
                    return track.id;
                }
            }
        }

        String match = null;
        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track == null || !soundEventId.equals(track.soundEventId)) {
                continue;
            }
            // A second match makes the answer ambiguous. Every generated track stores
            // "minecraft:music.menu", so with two or more per-sound tracks this yields null unless
            // the preferred id matched above.
            if (match != null) {
                return null;
            }
            match = track.id;
        }
        return match;
    }

    /**
     * Same lookup over custom tracks, but only those without a filePath qualify, and a track
     * matches when its own id equals the event id.
     */
    public static String resolveCustomTrackIdForSoundEvent(MenuTunesConfig config, String soundEventId, String preferredTrackId) {
        if (soundEventId == null || soundEventId.isEmpty() || config == null || config.customTracks == null) {
            return null;
        }

        if (preferredTrackId != null && !preferredTrackId.isEmpty()) {
            for (MenuTunesConfig.CustomTrack track : config.customTracks) {
                if (track != null && preferredTrackId.equals(track.id) && (track.filePath == null || track.filePath.isEmpty()) && soundEventId.equals(track.id)) {
                    return track.id;
                }
            }
        }

        // Without a usable preferred id, the first file-less custom track whose id equals the
        // event id wins; duplicates are not treated as ambiguous.
        for (MenuTunesConfig.CustomTrack track : config.customTracks) {
            if (track == null || track.filePath != null && !track.filePath.isEmpty()) {
                continue;
            }
            if (soundEventId.equals(track.id)) {
                return track.id;
            }
        }
        return null;
    }

    /**
     * Maps a concrete sound location to a track: preferred id first when it carries that location,
     * else the first track with it. Locations must match exactly, in normalized form.
     */
    public static String resolveTrackIdForPlayingSound(MenuTunesConfig config, String soundLocationId, String preferredTrackId) {
        if (soundLocationId == null || soundLocationId.isEmpty() || config == null || config.resourcePackTracks == null) {
            return null;
        }

        if (preferredTrackId != null && !preferredTrackId.isEmpty()) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && preferredTrackId.equals(track.id) && soundLocationId.equals(track.soundLocationId)) {
                    return track.id;
                }
            }
        }

        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track != null && soundLocationId.equals(track.soundLocationId)) {
                return track.id;
            }
        }
        return null;
    }

    /**
     * True when the config already reflects the detected pack and catalog, so ensureSynced can
     * skip syncConfig and its save.
     */
    private static boolean isSynced(MenuTunesConfig config, String sourcePackName) {
        if (sourcePackName == null) {
            // With no pack, synced means no resource pack tracks are left and the pool id is
            // neither selected nor enabled.
            return (config.resourcePackTracks == null || config.resourcePackTracks.isEmpty())
                    && (config.selectedTrack == null || !MENU_TRACK_ID.equals(config.selectedTrack))
                    && (config.enabledTracks == null || !config.enabledTracks.contains(MENU_TRACK_ID));
        }

        Map<String, String> expectedNames = currentMenuSoundCatalog(sourcePackName);
        // An empty catalog still expects one pool track, so the expected count is never 0 here.
        int expectedCount = expectedNames.isEmpty() ? 1 : expectedNames.size();
        if (config.resourcePackTracks == null || config.resourcePackTracks.size() != expectedCount) {
            return false;
        }
        if (config.enabledTracks == null) {
            return false;
        }

        if (expectedNames.isEmpty()) {
            // Pool case: the single track must be the pool id for this event and pack, and it must
            // be enabled exactly when it is listed in extraResourceTrackIds.
            MenuTunesConfig.ResourcePackTrack track = config.resourcePackTracks.get(0);
            return track != null
                && MENU_TRACK_ID.equals(track.id)
                && MENU_SOUND_EVENT_ID.equals(track.soundEventId)
                && Objects.equals(sourcePackName, track.sourcePackId)
                && config.extraResourceTrackIds.contains(MENU_TRACK_ID) == config.enabledTracks.contains(MENU_TRACK_ID);
        }

        // Copied because remove consumes it; a location listed twice in the config fails, since
        // the second remove returns false.
        Set<String> expectedLocations = new LinkedHashSet<>(expectedNames.keySet());
        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track == null) {
                return false;
            }
            if (!MENU_SOUND_EVENT_ID.equals(track.soundEventId)) {
                return false;
            }
            if (!Objects.equals(sourcePackName, track.sourcePackId)) {
                return false;
            }
            if (track.soundLocationId == null || !expectedLocations.remove(track.soundLocationId)) {
                return false;
            }
            // Enabled state must mirror extraResourceTrackIds for each track, the same rule
            // syncConfig enforces.
            if (config.enabledTracks.contains(track.id) != config.extraResourceTrackIds.contains(track.id)) {
                return false;
            }
        }
        // Any catalog entry with no track left in the config means the config is out of date.
        return expectedLocations.isEmpty();
    }

    /**
     * Null-safe check for the exact pool id only; per-sound ids do not match.
     */
    private static boolean hasTrackedMenuPack(MenuTunesConfig config) {
        if (config == null || config.resourcePackTracks == null) {
            return false;
        }
        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track != null && MENU_TRACK_ID.equals(track.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds resourcePackTracks from the catalog, then reconciles enabledTracks,
     * extraResourceTrackIds and selectedTrack, and saves. A null pack name leaves the discovered
     * map empty, which removes every resource pack track. enabledTracks, extraResourceTrackIds and
     * selectedTrack must be non-null.
     */
    private static void syncConfig(MenuTunesConfig config, String sourcePackName) {
        Map<String, MenuTunesConfig.ResourcePackTrack> discovered = new LinkedHashMap<>();
        if (sourcePackName != null) {
            String shortName = shortenSourcePackName(sourcePackName);
            Map<String, String> names = currentMenuSoundCatalog(sourcePackName);
            if (names.isEmpty()) {
                discovered.put(MENU_TRACK_ID, new MenuTunesConfig.ResourcePackTrack(
                    MENU_TRACK_ID,
                    "[" + shortName + "] Menu Music",
                    MENU_SOUND_EVENT_ID,
                    null,
                    sourcePackName,
                    true
                ));
            } else {
                int index = 0;
                for (Map.Entry<String, String> entry : names.entrySet()) {
                    String displayName = entry.getValue();
                    // The index keeps ids unique when names slugify alike: display "Menu Alt" at
                    // index 0 gives "menutunes:rp/minecraft_music_menu/menu_alt_0".
                    String trackId = MENU_TRACK_ID + "/" + slugify(displayName) + "_" + index++;
                    discovered.put(trackId, new MenuTunesConfig.ResourcePackTrack(
                        trackId,
                        "[" + shortName + "] " + displayName,
                        MENU_SOUND_EVENT_ID,
                        entry.getKey(),
                        sourcePackName,
                        true
                    ));
                }
            }
        }

        // Both sets are snapshots taken before any mutation, since the steps below compare old and
        // new state.
        Set<String> oldIds = new LinkedHashSet<>();
        Set<String> previouslyExplicitIds = new LinkedHashSet<>(config.extraResourceTrackIds);
        if (config.resourcePackTracks != null) {
            for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
                if (track != null && track.id != null) {
                    oldIds.add(track.id);
                }
            }
        }

        Set<String> newIds = discovered.keySet();
        config.resourcePackTracks = new ArrayList<>(discovered.values());
        // Explicit opt-ins are kept only for ids that still exist.
        config.extraResourceTrackIds.removeIf(trackId -> !newIds.contains(trackId));
        // Ids the user had explicitly enabled and that survive are put back into enabledTracks if
        // missing.
        for (String id : newIds) {
            if (previouslyExplicitIds.contains(id) && !config.enabledTracks.contains(id)) {
                config.enabledTracks.add(id);
            }
        }

        // Newly discovered ids stay disabled unless opted in via extraResourceTrackIds.
        config.enabledTracks.removeIf(trackId -> newIds.contains(trackId) && !config.extraResourceTrackIds.contains(trackId));
        // Ids from the old list that are gone are dropped; enabled ids that were never resource
        // pack tracks are untouched.
        config.enabledTracks.removeIf(trackId -> oldIds.contains(trackId) && !newIds.contains(trackId));
        // A selection that pointed at a vanished track is cleared.
        if (!config.selectedTrack.isEmpty() && oldIds.contains(config.selectedTrack) && !newIds.contains(config.selectedTrack)) {
            config.selectedTrack = "";
        }
        // A selection on a surviving track that is not explicitly opted in is also cleared.
        if (!config.selectedTrack.isEmpty() && newIds.contains(config.selectedTrack) && !config.extraResourceTrackIds.contains(config.selectedTrack)) {
            config.selectedTrack = "";
        }
        config.save();
    }

    /**
     * Returns the normalized name of the pack overriding menu music, or null. Checks the resource
     * manager's sounds.json first, then the four menu .ogg paths, then options.txt.
     */
    private static String findMenuMusicSourcePack(class_310 client) {
        try {
            Object resourceManager = client.method_1478();
            // getResource is looked up by its runtime (intermediary) name, and its result may be
            // an Optional or the resource itself. Both forms are unwrapped below.
            Method getResource = resourceManager.getClass().getMethod("method_14486", class_2960.class);

            String soundsJsonPack = findMenuEventPack(getResource, resourceManager, class_2960.method_12829("minecraft:sounds.json"));
            if (soundsJsonPack != null) {
                return soundsJsonPack;
            }

            // The first of these files whose pack name survives normalizePackName wins; "vanilla"
            // and "Default" normalize to null, so files from those packs are skipped.
            for (class_2960 id : new class_2960[] {
                    class_2960.method_12829("minecraft:sounds/music/menu/menu1.ogg"),
                    class_2960.method_12829("minecraft:sounds/music/menu/menu2.ogg"),
                    class_2960.method_12829("minecraft:sounds/music/menu/menu3.ogg"),
                    class_2960.method_12829("minecraft:sounds/music/menu/menu4.ogg")
            }) {
                if (id == null) {
                    continue;
                }
                Object result = getResource.invoke(resourceManager, id);
                if (result == null) {
                    continue;
                }

                // Both return shapes are handled, an Optional or the resource itself.
                Object resource = result instanceof Optional<?> optional ? optional.orElse(null) : result;
                if (resource == null) {
                    continue;
                }

                String pack = extractPackName(resource);
                if (pack != null) {
                    return pack;
                }
            }
        } catch (Exception ignored) {
            // Fall back to options.txt-based detection below.
        }

        // Also reached when the probes above found nothing, not only on an exception.
        return findMenuMusicSourcePackFromOptions();
    }

    /**
     * Reads the pack id through its runtime (intermediary) accessor name and returns it when it
     * survives normalization.
     */
    private static String extractPackName(Object resource) {
        // Each candidate accessor is tried in turn; on a null result or an exception, the loop
        // moves on to the next one.
        for (String name : new String[] {"method_14480"}) {
            try {
                Method method = resource.getClass().getMethod(name);
                Object value = method.invoke(resource);
                String pack = normalizePackName(value);
                if (pack != null) {
                    return pack;
                }
            } catch (Exception ignored) {
                // Try next
            }
        }
        return null;
    }

    /**
     * Turns a pack id into a display name, or null for empty, "vanilla" or "Default". Example:
     * "file/My Pack.zip" is cut after its last slash to "My Pack.zip", then loses ".zip" to give
     * "My Pack". A trailing slash blocks the cut, so "file/" becomes "" after the prefix strip and
     * returns null.
     */
    private static String normalizePackName(Object value) {
        if (value == null) {
            return null;
        }
        String raw = value.toString();
        if (raw == null) {
            return null;
        }

        String normalized = raw.trim();
        if (normalized.isEmpty() || normalized.equals("vanilla") || normalized.equals("Default")) {
            return null;
        }

        int slash = Math.max(normalized.lastIndexOf('/'), normalized.lastIndexOf('\\'));
        if (slash >= 0 && slash + 1 < normalized.length()) {
            normalized = normalized.substring(slash + 1);
        }

        if (normalized.endsWith(".zip")) {
            normalized = normalized.substring(0, normalized.length() - 4);
        }

        if (normalized.startsWith("file/")) {
            normalized = normalized.substring("file/".length());
        }

        return normalized.isEmpty() ? null : normalized;
    }

    /**
     * Reports a pack only when the merged sounds.json defines a non-empty menu sounds array; if
     * the pack name cannot be read, a fixed placeholder name is returned instead of null.
     */
    private static String findMenuEventPack(Method getResource, Object resourceManager, class_2960 soundsJsonId) {
        try {
            if (soundsJsonId == null) {
                return null;
            }

            Object result = getResource.invoke(resourceManager, soundsJsonId);
            if (result == null) {
                return null;
            }

            Object resource = result instanceof Optional<?> optional ? optional.orElse(null) : result;
            if (resource == null) {
                return null;
            }

            Method getInputStream = resource.getClass().getMethod("method_14482");
            try (InputStream stream = (InputStream) getInputStream.invoke(resource);
                 InputStreamReader reader = new InputStreamReader(stream)) {
                if (!hasMenuMusicOverride(reader)) {
                    return null;
                }

                String pack = extractPackName(resource);
                return pack != null ? pack : "Resource Pack Menu Music";
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Disk fallback: scans the enabled pack ids from the end of the list backwards and returns the
     * first one whose folder or zip defines a menu override.
     */
    private static String findMenuMusicSourcePackFromOptions() {
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            Path optionsPath = gameDir.resolve("options.txt");
            if (!Files.exists(optionsPath)) {
                return null;
            }

            List<String> packIds = readEnabledResourcePackIds(optionsPath);
            if (packIds.isEmpty()) {
                return null;
            }

            for (int index = packIds.size() - 1; index >= 0; index--) {
                String packId = packIds.get(index);
                String normalized = normalizePackName(packId);
                if (normalized == null) {
                    continue;
                }
                Path packPath = resolvePackPath(gameDir, packId, normalized);
                if (packPath != null && packOverridesMenuMusic(packPath)) {
                    return normalized;
                }
            }
        } catch (Exception ignored) {
            // Ignore parse errors and treat the option lookup as unavailable.
        }
        return null;
    }

    /**
     * Parses the first line starting with "resourcePacks:" as a JSON array of strings, skipping
     * other elements. Example: resourcePacks:["vanilla","file/Foo.zip"] gives both strings.
     * Without such a line, or on any error, the list is empty.
     */
    private static List<String> readEnabledResourcePackIds(Path optionsPath) {
        try {
            for (String line : Files.readAllLines(optionsPath, StandardCharsets.UTF_8)) {
                if (!line.startsWith("resourcePacks:")) {
                    continue;
                }
                String raw = line.substring("resourcePacks:".length()).trim();
                JsonElement parsed = JsonParser.parseString(raw);
                if (!parsed.isJsonArray()) {
                    return List.of();
                }
                JsonArray array = parsed.getAsJsonArray();
                List<String> values = new ArrayList<>();
                for (JsonElement element : array) {
                    if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                        continue;
                    }
                    values.add(element.getAsString());
                }
                return values;
            }
        } catch (Exception ignored) {
            // Ignore IO or parse issues.
        }
        return List.of();
    }

    /**
     * "file/" ids map straight under resourcepacks with the prefix removed and no existence check;
     * other ids try a folder, then a .zip, named after the normalized id.
     */
    private static Path resolvePackPath(Path gameDir, String rawPackId, String normalizedPackId) {
        if (rawPackId == null || rawPackId.isEmpty()) {
            return null;
        }
        if (rawPackId.startsWith("file/")) {
            return gameDir.resolve("resourcepacks").resolve(rawPackId.substring("file/".length()));
        }

        Path direct = gameDir.resolve("resourcepacks").resolve(normalizedPackId);
        if (Files.exists(direct)) {
            return direct;
        }

        Path zip = gameDir.resolve("resourcepacks").resolve(normalizedPackId + ".zip");
        if (Files.exists(zip)) {
            return zip;
        }

        return null;
    }

    /**
     * Checks assets/minecraft/sounds.json inside a pack folder or zip; a missing file, unreadable
     * zip or bad JSON all count as no override.
     */
    private static boolean packOverridesMenuMusic(Path packPath) {
        if (packPath == null || !Files.exists(packPath)) {
            return false;
        }
        try {
            if (Files.isDirectory(packPath)) {
                Path soundsPath = packPath.resolve("assets").resolve("minecraft").resolve("sounds.json");
                if (!Files.exists(soundsPath)) {
                    return false;
                }
                try (Reader reader = Files.newBufferedReader(soundsPath, StandardCharsets.UTF_8)) {
                    return hasMenuMusicOverride(reader);
                }
            }

            try (ZipFile zip = new ZipFile(packPath.toFile())) {
                ZipEntry entry = zip.getEntry("assets/minecraft/sounds.json");
                if (entry == null) {
                    return false;
                }
                try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                    return hasMenuMusicOverride(reader);
                }
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * An override means "music.menu" is an object whose "sounds" is a non-empty array; parse
     * errors are thrown to the callers, which catch them.
     */
    private static boolean hasMenuMusicOverride(Reader reader) {
        JsonElement root = JsonParser.parseReader(reader);
        if (!root.isJsonObject()) {
            return false;
        }
        JsonObject object = root.getAsJsonObject();
        if (!object.has("music.menu")) {
            return false;
        }
        JsonElement menu = object.get("music.menu");
        if (!menu.isJsonObject()) {
            return false;
        }
        JsonObject menuObject = menu.getAsJsonObject();
        return menuObject.has("sounds") && menuObject.get("sounds").isJsonArray() && !menuObject.getAsJsonArray("sounds").isEmpty();
    }

    /**
     * Clears every catalog and active-sound field when no pack is detected. Otherwise it prefers
     * the resource manager's sounds.json and falls back to the pack file found via options.txt.
     */
    private static void refreshMenuSoundCatalog(class_310 client, String sourcePackName) {
        if (sourcePackName == null) {
            activeMenuSourcePackName = null;
            activeMenuSoundCount = 0;
            menuSoundDisplayNames = Map.of();
            activeMenuSoundDisplayName = null;
            return;
        }

        Map<String, String> names = loadMenuSoundCatalogFromResourceManager(client);
        if (names.isEmpty()) {
            names = loadMenuSoundCatalogFromOptions(sourcePackName);
        }

        // activeMenuSoundDisplayName is left as is here; only updateActiveMenuSound and the
        // no-pack branch change it.
        activeMenuSourcePackName = sourcePackName;
        activeMenuSoundCount = names.size();
        menuSoundDisplayNames = names;
    }

    /**
     * Returns the cached catalog whenever it is non-empty, without checking which pack filled it;
     * ensureSynced refreshes it just before use. An empty cache makes each call reread the pack
     * from disk.
     */
    private static Map<String, String> currentMenuSoundCatalog(String sourcePackName) {
        if (sourcePackName == null) {
            return Map.of();
        }

        if (!menuSoundDisplayNames.isEmpty()) {
            return menuSoundDisplayNames;
        }

        return loadMenuSoundCatalogFromOptions(sourcePackName);
    }

    /**
     * Reads the merged sounds.json, which is not tied to a pack name; any failure yields an empty
     * map.
     */
    private static Map<String, String> loadMenuSoundCatalogFromResourceManager(class_310 client) {
        if (client == null) {
            return Map.of();
        }

        try {
            Object resourceManager = client.method_1478();
            Method getResource = resourceManager.getClass().getMethod("method_14486", class_2960.class);
            Object result = getResource.invoke(resourceManager, class_2960.method_12829("minecraft:sounds.json"));
            if (result == null) {
                return Map.of();
            }

            Object resource = result instanceof Optional<?> optional ? optional.orElse(null) : result;
            if (resource == null) {
                return Map.of();
            }

            Method getInputStream = resource.getClass().getMethod("method_14482");
            try (InputStream stream = (InputStream) getInputStream.invoke(resource);
                 InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return extractMenuSoundDisplayNames(reader);
            }
        } catch (Exception ignored) {
            return Map.of();
        }
    }

    /**
     * Finds the enabled pack whose normalized id equals the detected name, searching from the end
     * of the list, and reads its catalog; no match gives an empty map.
     */
    private static Map<String, String> loadMenuSoundCatalogFromOptions(String sourcePackName) {
        try {
            Path gameDir = FabricLoader.getInstance().getGameDir();
            List<String> packIds = readEnabledResourcePackIds(gameDir.resolve("options.txt"));
            for (int index = packIds.size() - 1; index >= 0; index--) {
                String packId = packIds.get(index);
                String normalized = normalizePackName(packId);
                if (!sourcePackName.equals(normalized)) {
                    continue;
                }

                Path packPath = resolvePackPath(gameDir, packId, normalized);
                if (packPath == null || !Files.exists(packPath)) {
                    continue;
                }

                return loadMenuSoundCatalogFromPack(packPath);
            }
        } catch (Exception ignored) {
        }
        return Map.of();
    }

    private static Map<String, String> loadMenuSoundCatalogFromPack(Path packPath) {
        try {
            if (Files.isDirectory(packPath)) {
                Path soundsPath = packPath.resolve("assets").resolve("minecraft").resolve("sounds.json");
                if (!Files.exists(soundsPath)) {
                    return Map.of();
                }
                try (Reader reader = Files.newBufferedReader(soundsPath, StandardCharsets.UTF_8)) {
                    return extractMenuSoundDisplayNames(reader);
                }
            }

            try (ZipFile zip = new ZipFile(packPath.toFile())) {
                ZipEntry entry = zip.getEntry("assets/minecraft/sounds.json");
                if (entry == null) {
                    return Map.of();
                }
                try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                    return extractMenuSoundDisplayNames(reader);
                }
            }
        } catch (Exception ignored) {
            return Map.of();
        }
    }

    /**
     * Builds the catalog from "music.menu".sounds, where entries are plain strings or objects with
     * "name". Example: ["music/menu/a", {"name":"custom:menu/b_c"}] gives
     * {"minecraft:music/menu/a"="A", "custom:menu/b_c"="B C"}. A name listed twice keeps one entry
     * with its first position.
     */
    private static Map<String, String> extractMenuSoundDisplayNames(Reader reader) {
        JsonElement root = JsonParser.parseReader(reader);
        if (!root.isJsonObject()) {
            return Map.of();
        }

        JsonObject object = root.getAsJsonObject();
        JsonElement menu = object.get("music.menu");
        if (menu == null || !menu.isJsonObject()) {
            return Map.of();
        }

        JsonArray sounds = menu.getAsJsonObject().getAsJsonArray("sounds");
        if (sounds == null || sounds.isEmpty()) {
            return Map.of();
        }

        Map<String, String> result = new LinkedHashMap<>();
        for (JsonElement soundElement : sounds) {
            if (soundElement == null) {
                continue;
            }

            String name = null;
            if (soundElement.isJsonPrimitive() && soundElement.getAsJsonPrimitive().isString()) {
                name = soundElement.getAsString();
            } else if (soundElement.isJsonObject()) {
                JsonObject soundObject = soundElement.getAsJsonObject();
                if (soundObject.has("name") && soundObject.get("name").isJsonPrimitive()) {
                    name = soundObject.get("name").getAsString();
                }
            }

            if (name == null || name.isEmpty()) {
                continue;
            }

            result.put(normalizeSoundReference(name), prettifySoundName(name));
        }
        return result;
    }

    /**
     * Adds the minecraft namespace only when no colon is present; empty or null gives "".
     */
    private static String normalizeSoundReference(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.contains(":") ? name : ("minecraft:" + name);
    }

    /**
     * Lowercases and collapses each run of other characters into one '_', trimming trailing ones:
     * "Menu Alt (2)" gives "menu_alt_2". A leading '_' is kept ("!x" gives "_x"); nothing
     * alphanumeric gives "menu_track".
     */
    private static String slugify(String value) {
        if (value == null || value.isEmpty()) {
            return "menu_track";
        }

        StringBuilder out = new StringBuilder();
        for (char c : value.toLowerCase().toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                out.append(c);
            } else if (out.length() == 0 || out.charAt(out.length() - 1) != '_') {
                out.append('_');
            }
        }

        while (out.length() > 0 && out.charAt(out.length() - 1) == '_') {
            out.setLength(out.length() - 1);
        }

        return out.length() > 0 ? out.toString() : "menu_track";
    }

    /**
     * Drops the namespace and the folders, splits on '_' and '-', and upper-cases each part's
     * first letter: "minecraft:music/menu/calm-night_2" gives "Calm Night 2". The rest of each
     * part keeps its case, and an empty result gives "Menu Music".
     */
    private static String prettifySoundName(String soundName) {
        if (soundName == null || soundName.isEmpty()) {
            return "Menu Music";
        }

        String normalized = soundName;
        int colon = normalized.indexOf(':');
        if (colon >= 0 && colon + 1 < normalized.length()) {
            normalized = normalized.substring(colon + 1);
        }
        int slash = normalized.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < normalized.length()) {
            normalized = normalized.substring(slash + 1);
        }

        String[] parts = normalized.replace('-', '_').split("_");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                out.append(part.substring(1));
            }
        }
        return out.length() > 0 ? out.toString() : "Menu Music";
    }

    private static String shortenSourcePackName(String sourcePackName) {
        if (sourcePackName == null || sourcePackName.isEmpty()) {
            return "RP";
        }

        // Cut at the first '_' that is followed by a digit.
        int cut = sourcePackName.length();
        for (int index = 0; index < sourcePackName.length() - 1; index++) {
            if (sourcePackName.charAt(index) == '_' && Character.isDigit(sourcePackName.charAt(index + 1))) {
                cut = index;
                break;
            }
        }

        String shortened = sourcePackName.substring(0, cut).trim();
        return shortened.isEmpty() ? sourcePackName : shortened;
    }

    /**
     * True only when the config holds exactly one track, the pool track from this same pack, while
     * the catalog now lists two or more sounds.
     */
    private static boolean shouldForceExpandedResync(MenuTunesConfig config, String sourcePackName) {
        if (config == null || sourcePackName == null || config.resourcePackTracks == null || config.resourcePackTracks.isEmpty()) {
            return false;
        }

        int expectedCount = currentMenuSoundCatalog(sourcePackName).size();
        if (expectedCount <= 1) {
            return false;
        }

        return config.resourcePackTracks.size() == 1
            && config.resourcePackTracks.get(0) != null
            && MENU_TRACK_ID.equals(config.resourcePackTracks.get(0).id)
            && Objects.equals(sourcePackName, config.resourcePackTracks.get(0).sourcePackId);
    }

    /**
     * Debug rendering as "id->soundEventId@sourcePackId" per track, skipping null entries; no
     * tracks gives "[]".
     */
    private static String describeResourcePackTracks(MenuTunesConfig config) {
        if (config == null || config.resourcePackTracks == null || config.resourcePackTracks.isEmpty()) {
            return "[]";
        }
        List<String> values = new ArrayList<>();
        for (MenuTunesConfig.ResourcePackTrack track : config.resourcePackTracks) {
            if (track == null) {
                continue;
            }
            values.add(track.id + "->" + track.soundEventId + "@" + track.sourcePackId);
        }
        return values.toString();
    }
}
