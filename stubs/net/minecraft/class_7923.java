// Stand-in for the game's table of built-in registries (not the real game): only sound events.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    static {
        registerSoundEvent("minecraft:music.menu");
        registerSoundEvent("minecraft:music.game");
    }

    private class_7923() {
    }

    private static void registerSoundEvent(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        class_2378.method_10230(field_41172, parsed, class_3414.method_47908(parsed));
    }
}
