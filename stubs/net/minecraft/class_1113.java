// Stand-in for the game's sound instance (not the real game): one playing of a sound event.
package net.minecraft;

public class class_1113 {
    private final class_2960 eventId;
    private final class_1111 sound;

    public class_1113(class_2960 eventId, class_1111 sound) {
        this.eventId = eventId;
        this.sound = sound;
    }

    public class_2960 method_4775() {
        return eventId;
    }

    public class_1111 method_4776() {
        return sound;
    }
}
