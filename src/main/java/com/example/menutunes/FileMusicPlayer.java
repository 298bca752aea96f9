/*
 * Plays one Vorbis file at a time through OpenAL, holding a single source and buffer in static
 * fields. `play` stops whatever was playing and decodes the whole file into PCM. It uploads that
 * PCM to a buffer, frees the native copy and starts the source, then records the track id, path,
 * gain and start time and passes the measured length to `MusicPicker`. `tick` must run
 * periodically: while the source plays it reapplies the gain, and once it has stopped past a short
 * grace period it releases everything and clears `MusicPicker`. State-changing methods synchronize
 * on the class, but the plain getters do not.
 */
package com.example.menutunes;

import com.example.menutunes.config.MenuTunesConfig;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.lwjgl.openal.AL10;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libc.LibCStdlib;

/**
 * 文件音乐播放器
 * 使用 stb_vorbis 直接解码 Vorbis 文件，通过 OpenAL 直接播放。
 * 完全绕过 Minecraft 音频系统。
 */
@Environment(EnvType.CLIENT)
public class FileMusicPlayer {

    /**
     * A source that is not playing within 1500 ms of its start is treated as still starting.
     * `tick` only reapplies the volume then; after this window a stopped source counts as
     * finished.
     */
    private static final long STARTUP_GRACE_MS = 1_500L;

    /**
     * The value -1 marks that nothing is allocated; `stop` and `isPlaying` test for values of 0
     * and above.
     */
    private static int sourceId = -1;
    private static int bufferId = -1;
    private static String activeTrackId;
    private static String activeSourcePath;
    /**
     * Set to -1 after `stop`, a value no clamped gain in [0,1] can equal.
     */
    private static float lastAppliedGain = -1.0f;
    private static long startedAtMs = 0L;

    public static synchronized boolean play(Path oggPath, float volume) {
        return play(oggPath, volume, null);
    }

    public static synchronized boolean play(Path oggPath, float volume, String trackId) {
        // The previous track is released first, so even a missing or undecodable file leaves the
        // player silent rather than still on the old track.
        stop();

        if (!Files.exists(oggPath)) return false;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer ch = stack.mallocInt(1);
            IntBuffer sr = stack.mallocInt(1);

            // Decodes the entire file into native memory, with the channel count and sample rate
            // written into the one-int stack buffers; a null result means decoding failed.
            ShortBuffer pcm = STBVorbis.stb_vorbis_decode_filename(
                    oggPath.toAbsolutePath().toString(), ch, sr);

            if (pcm == null) return false;

            int channels = ch.get(0);
            int sampleRate = sr.get(0);
            // Any channel count other than 1 is uploaded as 16-bit stereo.
            int format = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;

            // Stored before the upload so the next `stop` can delete the buffer even if a later
            // step throws.
            bufferId = AL10.alGenBuffers();
            try {
                AL10.alBufferData(bufferId, format, pcm, sampleRate);
            } finally {
                LibCStdlib.free(pcm);
            }

            int src = AL10.alGenSources();
            AL10.alSourcei(src, AL10.AL_BUFFER, bufferId);
            // Clamps the requested volume to [0,1]: 1.4 becomes 1.0 and -0.2 becomes 0.
            AL10.alSourcef(src, AL10.AL_GAIN, Math.max(0f, Math.min(1f, volume)));
            AL10.alSourcePlay(src);
            sourceId = src;
            activeTrackId = trackId;
            activeSourcePath = oggPath.toAbsolutePath().toString();
            lastAppliedGain = Math.max(0f, Math.min(1f, volume));
            startedAtMs = System.currentTimeMillis();
            // Opens the file a second time to measure its length, which overrides the catalog
            // duration in `MusicPicker`. A 0 from a failed measurement is ignored there.
            MusicPicker.setDisplayDurationSec(readDurationSec(oggPath));
            if (MenuTunesLog.isDebugEnabled()) {
                MenuTunesLog.debug("FileMusicPlayer.play started: trackId={}, path={}, requestedGain={}, appliedGain={}, durationSec={}",
                    trackId, activeSourcePath, volume, lastAppliedGain, MusicPicker.getDisplayDurationSec());
            }
            return true;
        } catch (Exception e) {
            MenuTunesLog.error("Failed to play OGG: " + oggPath, e);
            return false;
        }
    }

    /**
     * Deletes the source before the buffer, because a buffer still attached to a source cannot be
     * deleted. Calling it with nothing playing only resets the track fields.
     */
    public static synchronized void stop() {
        if (sourceId >= 0) {
            AL10.alSourceStop(sourceId);
            AL10.alDeleteSources(sourceId);
            sourceId = -1;
        }
        if (bufferId >= 0) {
            AL10.alDeleteBuffers(bufferId);
            bufferId = -1;
        }
        lastAppliedGain = -1.0f;
        activeTrackId = null;
        activeSourcePath = null;
        startedAtMs = 0L;
    }

    public static synchronized boolean isPlaying() {
        if (sourceId < 0) return false;
        return AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING;
    }

    /**
     * Called every client tick. Handles auto-stop when the current file finishes
     * and clears the picker state afterwards.
     * Volume is reapplied each tick while playing.
     */
    public static synchronized void tick(class_310 client) {
        // Does nothing without a source, or when `client` or its `method_22683()` is null.
        if (sourceId < 0 || client == null || client.method_22683() == null) return;

        if (!isPlaying()) {
            // For example, a source reporting not-playing 800 ms after `play` is kept and its
            // volume reapplied.
            if (System.currentTimeMillis() - startedAtMs < STARTUP_GRACE_MS) {
                if (MenuTunesLog.isDebugEnabled()) {
                    MenuTunesLog.debug("FileMusicPlayer.tick within startup grace: trackId={}, elapsedMs={}, sourceState={}",
                        activeTrackId, System.currentTimeMillis() - startedAtMs, sourceId >= 0 ? AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) : -1);
                }
                applyVolume(client);
                return;
            }
            if (MenuTunesLog.isDebugEnabled()) {
                MenuTunesLog.debug("FileMusicPlayer.tick finished: trackId={}, path={}, displayPicked={}, lastPicked={}",
                    activeTrackId, activeSourcePath, MusicPicker.getDisplayPicked(), MusicPicker.getLastPicked());
            }

            // Clearing `MusicPicker` also resets `lastPicked` and `lastPickTime`, so the next
            // `pick` is not held back by the finished track's duration.
            stop();
            MusicPicker.clear();
        } else {
            applyVolume(client);
        }
    }

    /**
     * Applies the music category volume multiplied by the mod's volume setting
     * to the source gain.
     */
    private static void applyVolume(class_310 client) {
        float musicVolume = client.method_75759();
        // Uses the value for `class_3419.field_15253` from `field_1690` when present, otherwise
        // the `method_75759` result.
        float categoryVolume = client.field_1690 != null ? client.field_1690.method_71978(class_3419.field_15253) : musicVolume;
        // The config volume is a percentage, not clamped here: 50 gives 0.5, and with a category
        // volume of 0.8 the gain is 0.4.
        float modVolume = MenuTunesConfig.getInstance().volume / 100f;
        float vol = categoryVolume * modVolume;

        // The gain is written on every call; the comparison below only limits updating
        // `lastAppliedGain` and logging to changes above 0.0001.
        AL10.alSourcef(sourceId, AL10.AL_GAIN, vol);
        if (Math.abs(lastAppliedGain - vol) < 0.0001f) {
            return;
        }
        lastAppliedGain = vol;
        if (MenuTunesLog.isDebugEnabled()) {
            MenuTunesLog.debug("FileMusicPlayer.applyVolume: trackId={}, musicVolume={}, categoryVolume={}, modVolume={}, windowActive={}, pauseOnLostFocus={}, finalGain={}",
                activeTrackId, musicVolume, categoryVolume, modVolume, client.method_1569(), client.field_1690 != null && client.field_1690.field_1837, vol);
        }
    }

    /**
     * True only between a successful `play` that was given a track id and the next `stop`. The
     * two-argument `play` leaves it false even while sound plays.
     */
    public static boolean hasActiveTrack() {
        return activeTrackId != null;
    }

    public static String getActiveTrackId() {
        return activeTrackId;
    }

    public static String getActiveSourcePath() {
        return activeSourcePath;
    }

    public static float getLastAppliedGain() {
        return lastAppliedGain;
    }

    /**
     * Returns the length rounded to whole seconds with a minimum of 1, and 0 when the file
     * cannot be opened or measured, so the known duration stays. Example: 0.4 s rounds to 0 and
     * becomes 1.
     */
    private static int readDurationSec(Path oggPath) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer error = stack.mallocInt(1);
            long decoder = STBVorbis.stb_vorbis_open_filename(oggPath.toAbsolutePath().toString(), error, null);
            if (decoder == 0L) {
                return 0;
            }
            try {
                float sec = STBVorbis.stb_vorbis_stream_length_in_seconds(decoder);
                return sec > 0f ? Math.max(1, Math.round(sec)) : 0;
            } finally {
                // Closing in `finally` releases the decoder whether measuring succeeds or throws.
                STBVorbis.stb_vorbis_close(decoder);
            }
        } catch (Exception e) {
            MenuTunesLog.error("Failed to read OGG duration: " + oggPath, e);
            return 0;
        }
    }
}
