// Stand-in for the game's sound (one entry of a sound event; not the real game): its location.
package net.minecraft;

public class class_1111 {
    private final class_2960 location;

    public class_1111(class_2960 location) {
        this.location = location;
    }

    public class_2960 method_4767() {
        return location;
    }
}
