/*
 * Replaces the music that the client's method_1544 would choose while a menu screen is open and no
 * world player exists, and defers to vanilla otherwise. Each call asks MusicPicker for a track and
 * then takes one of three routes: custom OGG files and exact resource-pack tracks play through
 * FileMusicPlayer while a silence entry is returned, and any other pick becomes a returned
 * class_5195 built from a registry sound event. MusicPicker's one-shot flags decide whether a pick
 * is fresh and whether it starts at once. Any early return leaves the callback unset, so vanilla's
 * own result is used.
 */
package com.example.menutunes.mixin;

import com.example.menutunes.FileMusicPlayer;
import com.example.menutunes.MenuTunesLog;
import com.example.menutunes.MusicPicker;
import com.example.menutunes.ResourcePackTrackSync;
import com.example.menutunes.config.MenuTunesConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_5195;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts the vanilla music selection to force our situational menu tracks,
 * or silence for enabled custom OGG tracks.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class SituationalMusicMixin {
	/**
	 * Wall-clock time of the last empty-pick debug line; being static, it throttles that log to
	 * one line per 2000 ms across all calls.
	 */
	private static long lastEmptyPickLogAt = 0L;

	@Inject(method = "method_1544()Lnet/minecraft/class_5195;", at = @At("HEAD"), cancellable = true)
	private void overrideMusic(CallbackInfoReturnable<class_5195> cir) {
		try {
			// The mixin is merged into class_310, so the cast through Object yields the client
			// instance itself.
			class_310 mc = (class_310) (Object) this;

			// In-game: stop our player and let vanilla choose the music
			if (mc.field_1724 != null) {
				// Leaving menus for a world stops file playback and resets picker state, so
				// nothing carries over into gameplay.
				FileMusicPlayer.stop();
				MusicPicker.clear();
				return;
			}

			// Only hijack in menus/screens (not in-world)
			if (mc.field_1755 == null || mc.method_18506() != null) return;

			MenuTunesConfig cfg = MenuTunesConfig.getInstance();
			if (cfg == null || !cfg.enabled) return;
			// Sync runs before the enabled-track check, so it happens on every qualifying menu
			// call while the mod is enabled, even with no tracks enabled.
			ResourcePackTrackSync.ensureSynced();
			if (cfg.enabledTracks == null || cfg.enabledTracks.isEmpty()) return;

			// If our player is already playing a track, suppress vanilla music with silence.
			if (FileMusicPlayer.isPlaying() && !MusicPicker.hasForceImmediate() && !MusicPicker.hasImmediateNext()) {
				if (MenuTunesLog.isDebugEnabled()) {
					MenuTunesLog.debug(
							"getSituationalMusic: FileMusicPlayer already active, suppressing vanilla music with silence placeholder: activeTrack={}, activePath={}, displayPicked={}, lastPicked={}",
							FileMusicPlayer.getActiveTrackId(),
							FileMusicPlayer.getActiveSourcePath(),
							MusicPicker.getDisplayPicked(),
							MusicPicker.getLastPicked()
					);
				}
				// Return silence so vanilla music does not overlap the active track.
				class_6880.class_6883<class_3414> silence = class_7923.field_41172
						.method_10223(class_2960.method_12829("menutunes:silence"))
						.orElse(null);
				if (silence != null) {
					cir.setReturnValue(new class_5195(silence, 12000, 12000, false));
					return;
				}
			}

			class_2960 pick = MusicPicker.pick(cfg);
			if (pick == null) {
				// Logs only when resource-pack tracks exist and at least two seconds have passed,
				// so repeated empty picks do not flood the debug log.
				if (MenuTunesLog.isDebugEnabled()
						&& cfg.resourcePackTracks != null
						&& !cfg.resourcePackTracks.isEmpty()
						&& System.currentTimeMillis() - lastEmptyPickLogAt >= 2_000L) {
					lastEmptyPickLogAt = System.currentTimeMillis();
					MenuTunesLog.debug(
							"getSituationalMusic: pick=null, lastPicked={}, displayPicked={}, lastPickTime={}, resourcePackTracks={}, enabledTracks={}",
							MusicPicker.getLastPicked(),
							MusicPicker.getDisplayPicked(),
							MusicPicker.getLastPickTime(),
							describeResourcePackTracks(cfg),
							cfg.enabledTracks
					);
				}
				return;
			}
			// A pick that MusicPicker does not report as just made returns without a value,
			// leaving vanilla's choice in place.
			if (!MusicPicker.consumeJustPicked()) return;

			// Configured gap in ticks, at least one second
			int ticks = cfg.gapSec * 20;
			// For example, gapSec 3 gives 60 ticks, while 0 or a negative value is raised to 20
			// ticks.
			if (ticks < 20) ticks = 20;

			// The || short-circuits, so once one flag method returns true the later consume
			// methods are not called on this pass.
			boolean immediate = MusicPicker.consumeForceImmediate()
					|| MusicPicker.consumeImmediateNext()
					|| MusicPicker.consumeBagRefilled()
					|| MusicPicker.consumeInitial();

			// Check if this is a custom OGG track
			MenuTunesConfig.CustomTrack customTrack = findCustomTrack(cfg, pick.toString());
			// A matching custom track with an empty or null filePath is not treated as custom and
			// falls through to the resource-pack and sound-event routes.
			if (customTrack != null && customTrack.filePath != null && !customTrack.filePath.isEmpty()) {
				// Stop vanilla sounds before our own playback.
				mc.method_1538().method_4859();
				// An immediate request cuts off the current file so the new pick can start below;
				// otherwise a track still playing is left alone.
				if (immediate) {
					FileMusicPlayer.stop();
				}
				// Play custom OGG file through our own player
				if (!FileMusicPlayer.isPlaying()) {
					Path oggPath = Path.of(customTrack.filePath);
					// The mod volume is a percentage scaling method_75759, e.g. 0.8 × (50 / 100f)
					// = 0.4.
					float volume = mc.method_75759() * (cfg.volume / 100f);
					if (MenuTunesLog.isDebugEnabled()) {
						MenuTunesLog.debug(
								"Custom track playback attempt: picked={}, path={}, immediate={}, baseMusicVolume={}, modVolume={}, finalVolume={}",
								pick,
								oggPath,
								immediate,
								mc.method_75759(),
								cfg.volume / 100f,
								volume
						);
					}
					if (FileMusicPlayer.play(oggPath, volume, pick.toString())) {
						// lastPicked is updated only when play reports success.
						MusicPicker.setLastPicked(pick);
						if (MenuTunesLog.isDebugEnabled()) {
							MenuTunesLog.debug(
									"Custom track playback started: picked={}, activeTrack={}, activePath={}, displayPickedAfter={}, lastPickedAfter={}",
									pick,
									FileMusicPlayer.getActiveTrackId(),
									FileMusicPlayer.getActiveSourcePath(),
									MusicPicker.getDisplayPicked(),
									MusicPicker.getLastPicked()
							);
						}
					}
				}
				// Return a silent music entry so vanilla doesn't play anything
				class_6880.class_6883<class_3414> silence = class_7923.field_41172
						.method_10223(class_2960.method_12829("menutunes:silence"))
						.orElse(null);
				// The silence entry keeps vanilla from starting its own music under the file
				// track; if it is absent, nothing is returned and vanilla proceeds.
				if (silence != null) {
					cir.setReturnValue(new class_5195(silence, 12000, 12000, false));
				}
				return;
			}

			// Resource-pack track playback through our own player.
			if (ResourcePackTrackSync.isExactSoundTrack(cfg, pick.toString())) {
				// Same ordering as the custom branch: the vanilla stop call runs first, then an
				// immediate pick stops the current file.
				mc.method_1538().method_4859();
				if (immediate) {
					FileMusicPlayer.stop();
				}
				if (!FileMusicPlayer.isPlaying()) {
					Path packTrackPath = ResourcePackTrackSync.resolveSoundFile(pick.toString());
					float volume = mc.method_75759() * (cfg.volume / 100f);
					if (MenuTunesLog.isDebugEnabled()) {
						MenuTunesLog.debug(
								"Resource pack track playback attempt: picked={}, soundLocation={}, resolvedPath={}, immediate={}, baseMusicVolume={}, modVolume={}, finalVolume={}, displayPickedBefore={}, lastPickedBefore={}",
								pick,
								ResourcePackTrackSync.getSoundLocationId(cfg, pick.toString()),
								packTrackPath,
								immediate,
								mc.method_75759(),
								cfg.volume / 100f,
								volume,
								MusicPicker.getDisplayPicked(),
								MusicPicker.getLastPicked()
						);
					}
					// A null resolved path counts as a failure, the same as play returning false.
					if (packTrackPath != null && FileMusicPlayer.play(packTrackPath, volume, pick.toString())) {
						MusicPicker.setLastPicked(pick);
						if (MenuTunesLog.isDebugEnabled()) {
							MenuTunesLog.debug(
									"Resource pack track playback started: picked={}, activeTrack={}, activePath={}, displayPickedAfter={}, lastPickedAfter={}",
									pick,
									FileMusicPlayer.getActiveTrackId(),
									FileMusicPlayer.getActiveSourcePath(),
									MusicPicker.getDisplayPicked(),
									MusicPicker.getLastPicked()
							);
						}
					} else {
						// On failure the pick is cleared from MusicPicker only if it still matches
						// this pick.
						MusicPicker.clearIfMatches(pick);
						if (MenuTunesLog.isDebugEnabled()) {
							MenuTunesLog.debug(
									"Resource pack track playback failed: picked={}, resolvedPath={}, fileExists={}",
									pick,
									packTrackPath,
									packTrackPath != null && Files.exists(packTrackPath)
							);
						}
					}
				}
				class_6880.class_6883<class_3414> silence = class_7923.field_41172
						.method_10223(class_2960.method_12829("menutunes:silence"))
						.orElse(null);
				if (silence != null) {
					cir.setReturnValue(new class_5195(silence, 12000, 12000, false));
				}
				return;
			} else if (immediate) {
				FileMusicPlayer.stop();
			}

			// Resolve the sound event for the picked track
			class_2960 soundId = class_2960.method_12829(
					ResourcePackTrackSync.resolveSoundEventId(cfg, pick.toString()));

			// A null parse result or an unregistered id ends the call with no return value.
			class_6880.class_6883<class_3414> entry = soundId != null
					? class_7923.field_41172.method_10223(soundId).orElse(null)
					: null;
			if (entry == null) return;

			int gap;
			if (immediate) {
				gap = 0; // request immediate start
			} else {
				gap = ticks; // schedule gap before starting
			}

			if (!immediate) {
				// The display is scheduled for when the gap ends, at 50 ms per tick: 60 ticks puts
				// it 3000 ms ahead.
				MusicPicker.scheduleDisplay(pick, System.currentTimeMillis() + (gap * 50L));
			}

			if (MenuTunesLog.isDebugEnabled()) {
				MenuTunesLog.debug(
						"getSituationalMusic: picked={}, resolvedSound={}, immediate={}, delayTicks={}, lastPicked={}, displayPicked={}, resourcePackTracks={}",
						pick,
						soundId,
						immediate,
						gap,
						MusicPicker.getLastPicked(),
						MusicPicker.getDisplayPicked(),
						describeResourcePackTracks(cfg)
				);
			}

			// The same gap fills both delay arguments, so an immediate pick passes 0 and true
			// together.
			cir.setReturnValue(new class_5195(entry, gap, gap, immediate));
		} catch (Exception e) {
			// Any exception is only logged; the callback stays unset, so vanilla music selection
			// continues normally.
			MenuTunesLog.error("Situational music override failed", e);
		}
	}

	/**
	 * Linear scan by exact string match on id; with duplicate ids the first entry wins, and a null
	 * list yields null.
	 */
	private static MenuTunesConfig.CustomTrack findCustomTrack(MenuTunesConfig cfg, String id) {
		if (cfg.customTracks == null) return null;
		for (MenuTunesConfig.CustomTrack t : cfg.customTracks) {
			if (t.id.equals(id)) return t;
		}
		return null;
	}

	private static String describeResourcePackTracks(MenuTunesConfig cfg) {
		if (cfg == null || cfg.resourcePackTracks == null || cfg.resourcePackTracks.isEmpty()) {
			return "[]";
		}
		StringBuilder out = new StringBuilder("[");
		for (int i = 0; i < cfg.resourcePackTracks.size(); i++) {
			MenuTunesConfig.ResourcePackTrack track = cfg.resourcePackTracks.get(i);
			if (track == null) {
				continue;
			}
			// A comma goes in only after the first appended entry, so skipped null tracks leave no
			// stray separators.
			if (out.length() > 1) {
				out.append(", ");
			}
			// Each entry reads id->soundEventId@sourcePackId, giving for two tracks a string like
			// "[a->b@c, d->e@f]".
			out.append(track.id)
					.append("->")
					.append(track.soundEventId)
					.append("@")
					.append(track.sourcePackId);
		}
		out.append(']');
		return out.toString();
	}
}
