// Stand-in for the game's sound manager (not the real game). It opens the default OpenAL device
// and context (the mod's file player plays through them) but has no audio for game sound events:
// it only prints each one it starts and stops, and a started one counts as playing until stopped.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();
    private long device;
    private long context;

    /** Opens the default OpenAL device and a context on it; without a device there is no audio. */
    public class_1144() {
        try {
            loadOpenAL();
            device = ALC10.alcOpenDevice((ByteBuffer) null);
            if (device == 0L) {
                System.out.println("Sound: no audio device, running without audio");
                return;
            }
            ALCCapabilities deviceCaps = ALC.createCapabilities(device);
            context = ALC10.alcCreateContext(device, (IntBuffer) null);
            if (context == 0L || !ALC10.alcMakeContextCurrent(context)) {
                System.out.println("Sound: could not create an OpenAL context, running without audio");
                closeAudio();
                return;
            }
            AL.createCapabilities(deviceCaps);
            System.out.println("Sound: OpenAL device opened: "
                    + ALC10.alcGetString(device, ALC10.ALC_DEVICE_SPECIFIER));
        } catch (RuntimeException | LinkageError e) {
            System.out.println("Sound: OpenAL unavailable (" + e + "), running without audio");
            device = 0L;
            context = 0L;
        }
    }

    /** Loads the OpenAL library once per process (LWJGL loads it itself when ALC is first used). */
    private static void loadOpenAL() {
        try {
            ALC.getFunctionProvider();
        } catch (IllegalStateException notLoaded) {
            ALC.create();
        }
    }

    public void play(class_1113 sound) {
        playing.add(sound);
        System.out.println("Sound started: " + sound.method_4775());
    }

    public void stop(class_1113 sound) {
        if (playing.remove(sound)) {
            System.out.println("Sound stopped: " + sound.method_4775());
        }
    }

    public boolean isPlaying(class_1113 sound) {
        return playing.contains(sound);
    }

    /** Stops every sound. */
    public void method_4859() {
        for (class_1113 sound : new ArrayList<>(playing)) {
            stop(sound);
        }
    }

    /** Stops every sound and closes the OpenAL context and device. */
    public void close() {
        method_4859();
        closeAudio();
    }

    private void closeAudio() {
        if (context != 0L) {
            if (ALC10.alcGetCurrentContext() == context) {
                ALC10.alcMakeContextCurrent(0L);
                AL.setCurrentProcess(null);
            }
            ALC10.alcDestroyContext(context);
            context = 0L;
        }
        if (device != 0L) {
            ALC10.alcCloseDevice(device);
            device = 0L;
            System.out.println("Sound: OpenAL device closed");
        }
    }
}
