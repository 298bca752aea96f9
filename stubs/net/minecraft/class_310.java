// Stand-in for the game's client (not the real game): holds the options, sound, resource and
// music managers, the open screen and whether a world is joined, and runs the host's window.
package net.minecraft;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class class_310 {
    private static final class_5195 MENU_MUSIC = new class_5195(soundEvent("minecraft:music.menu"), 20, 600, true);
    private static final class_5195 GAME_MUSIC = new class_5195(soundEvent("minecraft:music.game"), 12000, 24000, false);
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public final class_315 field_1690;
    public final class_327 textRenderer = new class_327();
    private final class_1144 soundManager;
    private final class_3300 resourceManager;
    private final class_1142 musicManager;
    private final class_1041 window = new class_1041();
    private GameWindow gameWindow;

    public class_310() {
        instance = this;
        Path gameDir = FabricLoader.getInstance().getGameDir();
        field_1690 = new class_315(gameDir.resolve("options.txt"));
        soundManager = new class_1144();
        resourceManager = new class_3300(gameDir);
        musicManager = new class_1142(this);
    }

    private static class_6880<class_3414> soundEvent(String id) {
        return class_7923.field_41172.method_10223(class_2960.method_12829(id)).orElseThrow();
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1144 method_1538() {
        return soundManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    /** The overlay drawn over the screen; the host never shows one. */
    public class_4071 method_18506() {
        return null;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Whether the window has focus; true when no window is open. */
    public boolean method_1569() {
        return gameWindow == null
                || KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() != null;
    }

    public float method_75759() {
        return field_1690.method_71978(class_3419.field_15253);
    }

    /** The music that fits now: game music in a world, menu music out of one. */
    public class_5195 method_1544() {
        return field_1724 != null ? GAME_MUSIC : MENU_MUSIC;
    }

    /** Opens a screen, or closes the open one when s is null. */
    public void method_1507(class_437 s) {
        field_1755 = s;
        if (s != null) {
            s.init(this, 480, 300);
        }
    }

    /** Joins a world, or leaves it when w is null. */
    public void method_1481(class_638 w) {
        field_1724 = w != null ? new class_746() : null;
    }

    /** Quits: stops all sound, closes OpenAL and the window, and exits when a window was open. */
    public void method_1490() {
        musicManager.stopMusic();
        soundManager.close();
        if (gameWindow != null) {
            gameWindow.close();
            gameWindow = null;
            System.exit(0);
        }
    }

    public class_1142 getMusicManager() {
        return musicManager;
    }

    /** Runs a task on the game's thread: here the AWT event thread, where the window ticks and draws. */
    public void execute(Runnable task) {
        EventQueue.invokeLater(task);
    }

    /** One game tick (the window calls this every 50 ms). */
    public void tick() {
        musicManager.method_18669();
    }

    /** Opens the title screen and the window, on the AWT event thread. */
    public void run() {
        Runnable start = () -> {
            method_1507(new TitleScreen());
            gameWindow = new GameWindow(this);
            gameWindow.open();
        };
        if (EventQueue.isDispatchThread()) {
            start.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(start);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not open the game window", e.getCause());
        }
    }
}
