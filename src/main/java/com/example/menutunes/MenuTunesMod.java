/*
 * On mod initialization, registers a silence sound event and one event per built-in track into
 * `class_7923.field_41172`, then loads the config.
 */
package com.example.menutunes;

import com.example.menutunes.config.MenuTunesConfig;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public class MenuTunesMod implements ModInitializer {
    public static final String MOD_ID = "menutunes";

    @Override
    public void onInitialize() {
        // 注册无声音效事件
        class_2378.method_10230(class_7923.field_41172,
                class_2960.method_12829(MOD_ID + ":silence"),
                class_3414.method_47908(class_2960.method_12829(MOD_ID + ":silence")));
        // 注册所有内置音乐音效事件
        for (BuiltinTracks.TrackInfo t : BuiltinTracks.ALL_TRACKS) {
            class_2960 soundId = class_2960.method_12829(t.id);
            // A track whose id `method_12829` turns into null is skipped instead of registered.
            if (soundId != null) {
                class_2378.method_10230(class_7923.field_41172, soundId,
                        class_3414.method_47908(soundId));
            }
        }
        // The config is loaded only after all sound events are registered.
        MenuTunesConfig.load();
    }
}
