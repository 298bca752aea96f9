// Stand-in for the game's sound categories (not the real game): only music.
package net.minecraft;

public enum class_3419 {
    field_15253("music");

    private final String optionName;

    class_3419(String optionName) {
        this.optionName = optionName;
    }

    /** The name used in options.txt, as in "soundCategory_music". */
    public String getOptionName() {
        return optionName;
    }
}
