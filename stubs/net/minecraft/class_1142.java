// Stand-in for the game's music manager (not the real game). Each tick it asks the client for the
// music that fits, replaces or waits as that choice's delays say, and starts the next sound
// through the sound manager.
package net.minecraft;

import java.util.Random;

public class class_1142 {
    private final class_310 field_5575;
    private final Random random = new Random();
    /** The sound instance playing now, or null; the mod reads this field by its name. */
    private class_1113 field_5574;
    private int ticksUntilNextSong = 100;

    public class_1142(class_310 client) {
        this.field_5575 = client;
    }

    /** One game tick. */
    public void method_18669() {
        class_5195 music = field_5575.method_1544();
        if (field_5574 != null) {
            if (method_75844(music, field_5574)) {
                field_5575.method_1538().stop(field_5574);
                ticksUntilNextSong = randomBetween(0, music.comp_4359() / 2);
            }
            if (!field_5575.method_1538().isPlaying(field_5574)) {
                field_5574 = null;
                ticksUntilNextSong = Math.min(ticksUntilNextSong,
                        randomBetween(music.comp_4359(), music.comp_4360()));
            }
        }
        ticksUntilNextSong = Math.min(ticksUntilNextSong, music.comp_4360());
        if (field_5574 == null && ticksUntilNextSong-- <= 0) {
            method_4858(music);
        }
    }

    /** May the choice replace the current sound: it asks to, and names another event. */
    private static boolean method_75844(class_5195 music, class_1113 current) {
        return music.comp_4361() && !music.comp_5124().comp_349().comp_3319().equals(current.method_4775());
    }

    /** Starts the choice's event now; there is no sound list, so its sound's location is the event id. */
    public void method_4858(class_5195 music) {
        class_2960 eventId = music.comp_5124().comp_349().comp_3319();
        field_5574 = new class_1113(eventId, new class_1111(eventId));
        field_5575.method_1538().play(field_5574);
        ticksUntilNextSong = Integer.MAX_VALUE;
    }

    /** Stops the current sound when it is of that music's event. */
    public void method_50025(class_5195 music) {
        if (field_5574 != null && music.comp_5124().comp_349().comp_3319().equals(field_5574.method_4775())) {
            stopMusic();
        }
    }

    /** Stops the current sound, whatever it is. */
    public void stopMusic() {
        if (field_5574 != null) {
            field_5575.method_1538().stop(field_5574);
            field_5574 = null;
        }
    }

    /** The sound instance playing now, or null. */
    public class_1113 getCurrentMusic() {
        return field_5574;
    }

    private int randomBetween(int min, int max) {
        return min >= max ? min : min + random.nextInt(max - min + 1);
    }
}
