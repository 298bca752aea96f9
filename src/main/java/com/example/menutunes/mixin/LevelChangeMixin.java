/*
 * Hooks the start of class_310's method_1481 and method_1490 so that file-based playback is
 * stopped whenever the level changes or method_1490 runs. A non-null level only stops audio and
 * resets MusicPicker. A null level does the same and then asks MusicPicker for the next track.
 */
package com.example.menutunes.mixin;

import com.example.menutunes.FileMusicPlayer;
import com.example.menutunes.MusicPicker;
import com.example.menutunes.config.MenuTunesConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 监听游戏内/外切换，中断当前音乐并重置选歌状态。
 *
 * 仅在世界卸载（level 为 null）时选下一首，加入世界时不选歌。
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class LevelChangeMixin {

    @Inject(method = "method_1481(Lnet/minecraft/class_638;)V", at = @At("HEAD"))
    private void onSetLevel(class_638 level, CallbackInfo ci) {
        if (level != null) {
            // 加入世界：只中断当前音源并清空状态，不追加选歌/播放
            FileMusicPlayer.stop();
            MusicPicker.clear();
            class_310 self = (class_310) (Object) this;
            self.method_1538().method_4859();
        } else {
            // 退出世界：中断当前音源，清空状态，然后立即选下一首
            FileMusicPlayer.stop();
            // In this branch the picker is cleared only after both stop calls, so skipToNext below
            // starts from an emptied picker state.
            class_310 self = (class_310) (Object) this;
            self.method_1538().method_4859();
            MusicPicker.clear();
            MenuTunesConfig config = MenuTunesConfig.getInstance();
            // skipToNext needs a config, so without one the picker is only asked to play
            // immediately.
            if (config != null) {
                MusicPicker.skipToNext(config);
            } else {
                MusicPicker.requestImmediatePlay();
            }
        }
    }

    @Inject(method = "method_1490()V", at = @At("HEAD"))
    private void onDestroy(CallbackInfo ci) {
        FileMusicPlayer.stop();
    }

}
