/*
 * Steers class_1142's music toward tracks chosen by MusicPicker. At the HEAD of method_4858, a
 * minecraft:music.menu request is rewritten to the picked track's sound event, or to
 * menutunes:silence while nothing can be picked. At the TAIL of the same method, the sound that
 * actually started is mapped back to a track ID and stored as lastPicked. The can-replace redirect
 * in method_18669 and the method_50025 hooks compare lastPicked with the playing sound, so the
 * current track is not replaced or stopped early. Each method_18669 call also drives
 * FileMusicPlayer first.
 */
package com.example.menutunes.mixin;

import com.example.menutunes.FileMusicPlayer;
import com.example.menutunes.MenuTunesLog;
import com.example.menutunes.MusicPicker;
import com.example.menutunes.ResourcePackTrackSync;
import com.example.menutunes.config.MenuTunesConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_1142;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_5195;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 拦截原版音乐管理器的 tick 和 startPlaying/stopPlaying。
 *
 * 功能：
 * - 在 tick 时驱动 FileMusicPlayer
 * - 在 startPlaying 时把原版菜单音乐事件替换为 MenuTunes 选中的曲目，并记录实际播放的曲目
 * - 在 stopPlaying 时清除发声侧 active 状态，或保护仍在播放期内的当前曲目
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1142.class)
public class MusicManagerMixin {

    /**
     * Shadowed target field; when it is null or its field_1724 is non-null, primeInitialMenuTrack
     * and shouldProtectCurrentPlayback return early.
     */
    @Shadow @Final private class_310 field_5575;
    /**
     * Time in ms of the last "canReplace blocked" debug line; being static, the 2-second throttle
     * is shared by every instance.
     */
    private static long lastCanReplaceBlockedLogAt;

    /**
     * Bound by Mixin to the target's own static check, which the redirect below falls back to when
     * the current track need not be kept.
     */
    @Shadow
    private static boolean method_75844(class_5195 music, class_1113 currentMusic) {
        throw new AssertionError();
    }

    /**
     * 直接改写原版准备播放菜单音乐的入口。
     * 当传入的是菜单音乐时，把原版 MUSIC_MENU 的事件实例替换成本次挑中的 MenuTunes 曲目；
     * 尚未挑出曲目时，用 menutunes:silence 暂时顶替。
     */
    @ModifyVariable(
            method = "method_4858(Lnet/minecraft/class_5195;)V",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true
    )
    private class_5195 rewriteStartPlayingMusic(class_5195 original) {
        // Music with no comp_5124 has no sound ID to inspect, so it passes through unchanged.
        if (original == null || original.comp_5124() == null) {
            return original;
        }

        class_2960 originalId = original.comp_5124().comp_349().comp_3319();
        // Only a request whose sound ID is exactly minecraft:music.menu is rewritten; all other
        // music keeps its original event.
        if (!"minecraft:music.menu".equals(originalId.toString())) {
            return original;
        }

        MenuTunesConfig config = MenuTunesConfig.getInstance();
        class_2960 lastPicked = MusicPicker.getLastPicked();
        if (config == null || !config.enabled) {
            return original;
        }
        // With nothing picked yet, a first track is picked on the spot; if silence is also not
        // registered, the original request goes through.
        if (lastPicked == null) {
            lastPicked = primeInitialMenuTrack();
            if (lastPicked == null) {
                class_6880.class_6883<class_3414> silence =
                        class_7923.field_41172.method_10223(class_2960.method_12829("menutunes:silence"))
                                .orElse(null);
                if (silence != null) {
                    if (MenuTunesLog.isDebugEnabled()) {
                        MenuTunesLog.debug(
                                "MusicManager.startPlaying suppressed initial vanilla menu music until MenuTunes is ready: originalSoundId={}",
                                originalId);
                    }
                    // The min and max delays (comp_4359, comp_4360) are copied from the original
                    // while the last argument is forced to false; the rewrite below builds its
                    // result the same way.
                    return new class_5195(
                            silence,
                            original.comp_4359(),
                            original.comp_4360(),
                            false
                    );
                }
                return original;
            }
        }

        // The track ID is mapped to a sound event ID string before parsing; a string that cannot
        // be parsed leaves the value null, which is checked below.
        class_2960 resolvedSoundId = class_2960.method_12829(
                ResourcePackTrackSync.resolveSoundEventId(config, lastPicked.toString()));
        class_6880.class_6883<class_3414> holder = resolvedSoundId != null
                ? class_7923.field_41172.method_10223(resolvedSoundId).orElse(null)
                : null;

        // Falls back to the original when the ID has no registry entry or resolves back to the
        // original ID.
        if (holder == null || resolvedSoundId == null || resolvedSoundId.equals(originalId)) {
            return original;
        }

        if (MenuTunesLog.isDebugEnabled()) {
            MenuTunesLog.debug(
                    "MusicManager.startPlaying rewrite: originalSoundId={}, lastPicked={}, resolvedSoundId={}, replaceCurrentMusic={}, minDelay={}, maxDelay={}",
                    originalId,
                    lastPicked,
                    resolvedSoundId,
                    original.comp_4361(),
                    original.comp_4359(),
                    original.comp_4360());
        }

        return new class_5195(
                holder,
                original.comp_4359(),
                original.comp_4360(),
                false
        );
    }

    /**
     * Picks a first menu track for the very first menu request; it runs only while field_5575
     * exists and its field_1724 is null, and returns null whenever nothing can be picked, so the
     * caller uses silence.
     */
    private class_2960 primeInitialMenuTrack() {
        if (field_5575 == null || field_5575.field_1724 != null) {
            return null;
        }

        MenuTunesConfig config = MenuTunesConfig.getInstance();
        if (config == null || !config.enabled || config.enabledTracks == null || config.enabledTracks.isEmpty()) {
            return null;
        }

        // Runs before the filter, so the ResourcePackTrackSync lookups in isDirectBootstrapTrack
        // see the state left by ensureSynced.
        ResourcePackTrackSync.ensureSynced();

        // 只保留可直接解析为音效事件的曲目：跳过 exact sound track 和带文件路径的自定义曲目
        MenuTunesConfig bootstrapConfig = new MenuTunesConfig();
        // A throwaway config holding only enabled, playMode, selectedTrack and a filtered track
        // list makes MusicPicker.pick choose among directly resolvable tracks without changing the
        // real enabledTracks list.
        bootstrapConfig.enabled = config.enabled;
        bootstrapConfig.playMode = config.playMode;
        bootstrapConfig.selectedTrack = config.selectedTrack;
        bootstrapConfig.enabledTracks = new ArrayList<>();
        for (String trackId : config.enabledTracks) {
            if (isDirectBootstrapTrack(config, trackId)) {
                bootstrapConfig.enabledTracks.add(trackId);
            }
        }

        // If every enabled track was filtered out, for example all are custom tracks with file
        // paths, nothing is primed and the caller falls back to silence.
        if (bootstrapConfig.enabledTracks.isEmpty()) {
            return null;
        }

        class_2960 picked = MusicPicker.pick(bootstrapConfig);
        if (picked == null) {
            return null;
        }

        // The pick is scheduled for display from the current time, with its track duration, so the
        // display starts together with this first request.
        int durationSec = MusicPicker.getTrackDurationSec(picked.toString());
        MusicPicker.scheduleDisplay(picked, System.currentTimeMillis());
        MusicPicker.setDisplayDurationSec(durationSec);

        if (MenuTunesLog.isDebugEnabled()) {
            MenuTunesLog.debug(
                    "MusicManager.startPlaying primed initial menu track: picked={}, selectedTrack={}, enabledCount={}",
                    picked,
                    config.selectedTrack,
                    config.enabledTracks.size());
        }
        return picked;
    }

    /**
     * Accepts a track only when it is non-empty, is not an exact sound track, is not a custom
     * track with a file path, and resolves to a parseable event other than minecraft:music.menu.
     * The loop checks every custom track with the same id, so one matching entry with a non-empty
     * filePath is enough to reject the track.
     */
    private static boolean isDirectBootstrapTrack(MenuTunesConfig config, String trackId) {
        if (trackId == null || trackId.isEmpty()) {
            return false;
        }
        if (ResourcePackTrackSync.isExactSoundTrack(config, trackId)) {
            return false;
        }
        for (MenuTunesConfig.CustomTrack customTrack : config.customTracks) {
            if (customTrack == null || !trackId.equals(customTrack.id)) {
                continue;
            }
            if (customTrack.filePath != null && !customTrack.filePath.isEmpty()) {
                return false;
            }
        }
        class_2960 resolvedSoundId = class_2960.method_12829(
                ResourcePackTrackSync.resolveSoundEventId(config, trackId));
        // A track resolving to minecraft:music.menu would be dropped anyway, because
        // rewriteStartPlayingMusic returns the original request when the resolved ID equals the
        // original ID.
        return resolvedSoundId != null && !"minecraft:music.menu".equals(resolvedSoundId.toString());
    }

    /** 每 tick 驱动 FileMusicPlayer */
    @Inject(method = "method_18669()V", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        FileMusicPlayer.tick(field_5575);
    }

    /**
     * Replaces the method_75844 call inside method_18669. It returns false when
     * shouldKeepCurrentTrack holds and otherwise defers to the original check.
     */
    @Redirect(
            method = "method_18669()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1142;method_75844(Lnet/minecraft/class_5195;Lnet/minecraft/class_1113;)Z"
            )
    )
    private boolean menutunes$guardCanReplace(class_5195 music, class_1113 currentMusic) {
        if (shouldKeepCurrentTrack(music, currentMusic)) {
            // This can fire on every method_18669 call while the track is blocked, so debug output
            // is limited to one line per 2000 ms.
            if (MenuTunesLog.isDebugEnabled()
                    && System.currentTimeMillis() - lastCanReplaceBlockedLogAt >= 2000L) {
                lastCanReplaceBlockedLogAt = System.currentTimeMillis();
                MenuTunesLog.debug(
                        "MusicManager.canReplace blocked: incomingSoundId={}, currentSoundId={}, lastPicked={}",
                        music != null && music.comp_5124() != null
                                ? music.comp_5124().comp_349().comp_3319()
                                : null,
                        currentMusic != null ? currentMusic.method_4775() : null,
                        MusicPicker.getLastPicked()
                );
            }
            return false;
        }
        return method_75844(music, currentMusic);
    }

    /**
     * 记录原版实际开始播放的 MusicSound。
     *
     * 识别顺序：
     * 1. menutunes 命名空间的事件直接作为曲目 ID
     * 2. 按当前实际播放的音源位置解析曲目
     * 3. 按音效事件 ID 解析资源包曲目
     * 4. 按音效事件 ID 解析自定义曲目
     */
    @Inject(method = "method_4858(Lnet/minecraft/class_5195;)V", at = @At("TAIL"))
    private void onStartPlaying(class_5195 music, CallbackInfo ci) {
        if (music == null || music.comp_5124() == null) {
            return;
        }

        class_2960 id = music.comp_5124().comp_349().comp_3319();
        MenuTunesConfig config = MenuTunesConfig.getInstance();
        if (id.toString().equals("menutunes:silence")) {
            return;
        }
        // Read once up front, so the location mapping and the ambiguous-event test below use the
        // same snapshot.
        String actualSoundLocation = currentSoundLocation();
        class_2960 previousLastPicked = MusicPicker.getLastPicked();

        class_2960 pickedId = null;
        // The location lookup runs only for IDs outside the menutunes namespace. The two event-ID
        // lookups run whenever a config exists and earlier steps left pickedId null.
        if (id.toString().startsWith("menutunes:")) {
            pickedId = id;
        } else if (config != null) {
            String mappedTrackId = ResourcePackTrackSync.resolveTrackIdForPlayingSound(
                    config,
                    actualSoundLocation,
                    MusicPicker.getLastPicked() != null ? MusicPicker.getLastPicked().toString() : null);
            if (mappedTrackId != null) {
                // A mapped ID that fails to parse leaves pickedId null, so the next lookup still
                // gets a chance.
                pickedId = class_2960.method_12829(mappedTrackId);
            }
        }
        if (pickedId == null && config != null) {
            String mappedTrackId = ResourcePackTrackSync.resolveTrackIdForSoundEvent(
                    config,
                    id.toString(),
                    previousLastPicked != null ? previousLastPicked.toString() : null);
            if (mappedTrackId != null) {
                pickedId = class_2960.method_12829(mappedTrackId);
            }
        }
        if (pickedId == null && config != null) {
            String mappedTrackId = ResourcePackTrackSync.resolveCustomTrackIdForSoundEvent(
                    config,
                    id.toString(),
                    previousLastPicked != null ? previousLastPicked.toString() : null);
            if (mappedTrackId != null) {
                pickedId = class_2960.method_12829(mappedTrackId);
            }
        }

        // 拿不到实际音源位置、又无法识别的原版菜单事件：保留上一条 lastPicked，不清空
        if (pickedId == null && previousLastPicked != null && actualSoundLocation == null
                && "minecraft:music.menu".equals(id.toString())) {
            // Reaching here means no lookup matched, a previous pick exists, the playing location
            // is unknown and the event is the default menu one.
            if (MenuTunesLog.isDebugEnabled()) {
                MenuTunesLog.debug(
                        "MusicManager.startPlaying keeping previous lastPicked for ambiguous menu event: soundId={}, previousLastPicked={}, resourcePackTracks={}",
                        id,
                        previousLastPicked,
                        describeResourcePackTracks(config));
            }
            return;
        }

        if (MenuTunesLog.isDebugEnabled()) {
            MenuTunesLog.debug(
                    "MusicManager.startPlaying: soundId={}, actualSoundLocation={}, mappedTrackId={}, previousLastPicked={}, displayPicked={}, filePlayerActiveTrack={}, filePlayerSourcePath={}, resourcePackTracks={}",
                    id,
                    actualSoundLocation,
                    pickedId,
                    previousLastPicked,
                    MusicPicker.getDisplayPicked(),
                    FileMusicPlayer.getActiveTrackId(),
                    FileMusicPlayer.getActiveSourcePath(),
                    describeResourcePackTracks(config));
        }
        // Any other unresolved event also leaves lastPicked and the active menu sound untouched.
        if (pickedId == null) {
            return;
        }

        // This value is what shouldKeepCurrentTrack and shouldProtectCurrentPlayback later compare
        // against the playing sound.
        MusicPicker.setLastPicked(pickedId);
        // 同步记录当前菜单音源的 active 状态
        ResourcePackTrackSync.updateActiveMenuSound(
                pickedId.toString(),
                actualSoundLocation != null ? actualSoundLocation : id.toString());

        // 单曲模式下，若资源包曲目中不含该曲目 ID，则把它记为选中曲目
        if (config != null && config.playMode == MenuTunesConfig.PlayMode.SINGLE) {
            // Only an ID absent from the resource-pack track list becomes selectedTrack, and the
            // assignment changes the shared config instance itself.
            if (!ResourcePackTrackSync.containsTrackId(config, pickedId.toString())) {
                config.selectedTrack = pickedId.toString();
            }
        }
    }

    /**
     * FileMusicPlayer 正在播放时忽略 stopPlaying；
     * 否则清除发声侧 active 状态。
     */
    @Inject(method = "method_50025(Lnet/minecraft/class_5195;)V", at = @At("TAIL"))
    private void onStopPlaying(CallbackInfo ci) {
        if (FileMusicPlayer.hasActiveTrack()) {
            if (MenuTunesLog.isDebugEnabled()) {
                MenuTunesLog.debug(
                        "MusicManager.stopPlaying ignored while FileMusicPlayer owns playback: activeTrack={}, activePath={}, lastPicked={}, displayPicked={}, lastAppliedGain={}",
                        FileMusicPlayer.getActiveTrackId(),
                        FileMusicPlayer.getActiveSourcePath(),
                        MusicPicker.getLastPicked(),
                        MusicPicker.getDisplayPicked(),
                        FileMusicPlayer.getLastAppliedGain());
            }
            return;
        }
        // This TAIL hook runs only when the HEAD hook below did not cancel method_50025, so a
        // protected track also keeps its active menu sound.
        ResourcePackTrackSync.clearActiveMenuSound();
    }

    /**
     * 在菜单中，若当前播放的就是 lastPicked 且仍在其时长内，取消 stopPlaying(music)。
     */
    @Inject(method = "method_50025(Lnet/minecraft/class_5195;)V", at = @At("HEAD"), cancellable = true)
    private void onStopPlayingTargeted(class_5195 music, CallbackInfo ci) {
        // Cancelling at HEAD skips the rest of method_50025, including the TAIL hook above.
        if (!shouldProtectCurrentPlayback(music)) {
            return;
        }

        if (MenuTunesLog.isDebugEnabled()) {
            MenuTunesLog.debug(
                    "MusicManager.stopPlaying(music) cancelled: music={}, lastPicked={}, currentSoundLocation={}, elapsedMs={}",
                    music != null && music.comp_5124() != null
                            ? music.comp_5124().comp_349().comp_3319()
                            : null,
                    MusicPicker.getLastPicked(),
                    currentSoundLocation(),
                    System.currentTimeMillis() - MusicPicker.getLastPickTime());
        }

        ci.cancel();
    }

    /**
     * Joins each non-null track as id->soundEventId@sourcePackId. For example, two tracks give
     * "[a->x@p, b->y@q]", and a null or empty list gives "[]".
     */
    private static String describeResourcePackTracks(MenuTunesConfig config) {
        if (config == null || config.resourcePackTracks == null || config.resourcePackTracks.isEmpty()) {
            return "[]";
        }
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < config.resourcePackTracks.size(); i++) {
            MenuTunesConfig.ResourcePackTrack track = config.resourcePackTracks.get(i);
            if (track == null) {
                continue;
            }
            // A length above 1 means something already follows the opening bracket, so skipped
            // null entries never leave a stray separator.
            if (out.length() > 1) {
                out.append(", ");
            }
            out.append(track.id)
                    .append("->").append(track.soundEventId)
                    .append("@").append(track.sourcePackId);
        }
        out.append(']');
        return out.toString();
    }

    /**
     * 传入的是原版菜单音乐时，若尚未选歌，或当前播放的就是 lastPicked，
     * 则阻止原版替换当前音乐。
     */
    private static boolean shouldKeepCurrentTrack(class_5195 incomingMusic, class_1113 currentMusic) {
        if (incomingMusic == null || incomingMusic.comp_5124() == null || currentMusic == null) {
            return false;
        }
        class_2960 incomingId = incomingMusic.comp_5124().comp_349().comp_3319();
        if (incomingId == null || !"minecraft:music.menu".equals(incomingId.toString())) {
            return false;
        }

        class_2960 lastPicked = MusicPicker.getLastPicked();
        // With no pick yet, every menu request is refused, so nothing replaces the current music
        // until a track is picked.
        if (lastPicked == null) {
            return true;
        }

        MenuTunesConfig config = MenuTunesConfig.getInstance();
        class_2960 resolvedLastPicked = class_2960.method_12829(
                ResourcePackTrackSync.resolveSoundEventId(config, lastPicked.toString()));
        class_2960 currentId = currentMusic.method_4775();
        class_2960 currentSoundLocation = currentSoundLocation(currentMusic);
        // A pick whose event ID cannot be parsed also blocks replacement rather than letting the
        // default menu music in.
        if (resolvedLastPicked == null) {
            return true;
        }
        // The resolved ID and the raw track ID are each compared with both the instance's
        // method_4775 ID and its sound location. For example, if lastPicked menutunes:x resolves
        // to y, the current music is kept when either its ID or its location is x or y.
        return resolvedLastPicked.equals(currentId)
                || resolvedLastPicked.equals(currentSoundLocation)
                || lastPicked.equals(currentId)
                || lastPicked.equals(currentSoundLocation);
    }

    /**
     * Reads the location from a given instance. A null instance, a null method_4776 result or any
     * exception yields null, which simply fails the equality checks above.
     */
    private static class_2960 currentSoundLocation(class_1113 soundInstance) {
        if (soundInstance == null) {
            return null;
        }
        try {
            class_1111 sound = soundInstance.method_4776();
            return sound != null ? sound.method_4767() : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Protection applies only when field_5575 exists with a null field_1724, a track has been
     * picked, the playing location matches it, and its time window has not run out.
     */
    private boolean shouldProtectCurrentPlayback(class_5195 music) {
        if (music == null || music.comp_5124() == null || field_5575 == null || field_5575.field_1724 != null) {
            return false;
        }

        class_2960 lastPicked = MusicPicker.getLastPicked();
        if (lastPicked == null) {
            return false;
        }

        String currentSoundLocation = currentSoundLocation();
        class_2960 resolvedLastPicked = class_2960.method_12829(
                ResourcePackTrackSync.resolveSoundEventId(MenuTunesConfig.getInstance(), lastPicked.toString()));
        // The location is compared as a string with both the resolved event ID and the raw track
        // ID, so either form counts as a match.
        boolean currentMatches = currentSoundLocation != null && (
                (resolvedLastPicked != null && resolvedLastPicked.toString().equals(currentSoundLocation))
                        || lastPicked.toString().equals(currentSoundLocation));
        if (!currentMatches) {
            return false;
        }

        // The window is the track duration plus 3 s from the last pick time. For example, a 180 s
        // track stays protected until 183000 ms have passed, and a duration of 0 still gives 3000
        // ms.
        long elapsed = System.currentTimeMillis() - MusicPicker.getLastPickTime();
        int durSec = MusicPicker.getTrackDurationSec(lastPicked.toString());
        if (elapsed >= (durSec + 3L) * 1000L) {
            return false;
        }

        // Once the checks above pass, the result is true whenever the requested music has a
        // non-null sound ID.
        class_2960 requestedId = music.comp_5124().comp_349().comp_3319();
        return requestedId != null;
    }

    /**
     * Reads field_5574 of this instance reflectively and returns its sound's method_4767 value as
     * a string, or null when any step yields nothing.
     */
    private String currentSoundLocation() {
        try {
            // This is a reflective lookup by the field's runtime (intermediary) name. If no such
            // field exists at runtime, the exception makes every location-based check see null.
            Field field = class_1142.class.getDeclaredField("field_5574");
            field.setAccessible(true);
            Object current = field.get(this);
            // The instanceof test also covers a null field value.
            if (!(current instanceof class_1113 soundInstance)) {
                return null;
            }
            class_1111 sound = soundInstance.method_4776();
            if (sound == null || sound.method_4767() == null) {
                return null;
            }
            return sound.method_4767().toString();
        } catch (Exception ignored) {
            return null;
        }
    }
}
