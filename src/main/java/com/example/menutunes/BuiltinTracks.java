package com.example.menutunes;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's own music that the mod offers as tracks. Each id is a sound event in the mod's
 * namespace, which the mod's sounds.json maps to the game's music file.
 */
public final class BuiltinTracks {
    public static final class TrackInfo {
        public final String id;
        public final String displayName;
        /** The composer and the game version that added the track. */
        public final String author;
        final int durationSec;
        final boolean menu;

        TrackInfo(String name, String displayName, String author, int durationSec, boolean menu) {
            this.id = MenuTunesMod.MOD_ID + ":" + name;
            this.displayName = displayName;
            this.author = author;
            this.durationSec = durationSec;
            this.menu = menu;
        }
    }

    public static final List<TrackInfo> ALL_TRACKS = List.of(
            new TrackInfo("menu1", "Mutation", "C418 (1.6)", 185, true),
            new TrackInfo("menu2", "Moog City 2", "C418 (1.6)", 180, true),
            new TrackInfo("menu3", "Beginning 2", "C418 (1.6)", 176, true),
            new TrackInfo("menu4", "Floating Trees", "C418 (1.6)", 246, true),
            new TrackInfo("calm1", "Minecraft", "C418 (1.0)", 254, false),
            new TrackInfo("calm2", "Clark", "C418 (1.0)", 191, false),
            new TrackInfo("calm3", "Sweden", "C418 (1.0)", 215, false),
            new TrackInfo("hal1", "Subwoofer Lullaby", "C418 (1.0)", 208, false),
            new TrackInfo("hal2", "Living Mice", "C418 (1.0)", 177, false),
            new TrackInfo("hal3", "Haggstrom", "C418 (1.0)", 204, false),
            new TrackInfo("hal4", "Danny", "C418 (1.0)", 254, false),
            new TrackInfo("nuance1", "Key", "C418 (1.0)", 65, false),
            new TrackInfo("nuance2", "Oxygène", "C418 (1.0)", 65, false),
            new TrackInfo("piano1", "Dry Hands", "C418 (1.0)", 68, false),
            new TrackInfo("piano2", "Wet Hands", "C418 (1.0)", 90, false),
            new TrackInfo("piano3", "Mice on Venus", "C418 (1.0)", 281, false),
            new TrackInfo("axolotl", "Axolotl", "C418 (1.13)", 303, false),
            new TrackInfo("dragon_fish", "Dragon Fish", "C418 (1.13)", 369, false),
            new TrackInfo("shuniji", "Shuniji", "C418 (1.13)", 244, false));

    private BuiltinTracks() {
    }

    /** Returns null for an id that is not a built-in track. */
    public static TrackInfo findById(String id) {
        for (TrackInfo t : ALL_TRACKS) {
            if (t.id.equals(id)) return t;
        }
        return null;
    }

    /** Returns 0 for an id that is not a built-in track. */
    public static int getTrackDurationSec(String id) {
        TrackInfo t = findById(id);
        return t != null ? t.durationSec : 0;
    }

    /** The menu tracks, which are on until the user changes the list. */
    public static List<String> getDefaultEnabled() {
        List<String> ids = new ArrayList<>();
        for (TrackInfo t : ALL_TRACKS) {
            if (t.menu) ids.add(t.id);
        }
        return ids;
    }
}
