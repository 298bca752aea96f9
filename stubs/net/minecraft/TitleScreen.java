// Stand-in for the game's title screen (not the real game): Singleplayer enters a world, Mods opens
// the first Mod Menu entrypoint's config screen, Quit closes the game.
package net.minecraft;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class TitleScreen extends class_437 {
    public TitleScreen() {
        super(class_2561.method_43470("Title Screen"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100;
        int y = field_22790 / 4 + 48;
        method_37063(class_4185.method_46430(class_2561.method_43470("Singleplayer"), b -> {
            // Singleplayer enters a world at once here; the game first opens a screen for choosing
            // a world.
            field_22787.method_1481(new class_638());
            field_22787.method_1507(null);
        }).method_46434(x, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Mods"), b -> openModConfig())
            .method_46434(x, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Quit"), b -> field_22787.method_1490())
            .method_46434(x, y + 48, 200, 20).method_46431());
    }

    /**
     * Mod Menu's Mods button opens a list of mods, whereas this one goes straight to the first
     * "modmenu" entrypoint's config screen and does nothing when there is no entrypoint or no
     * factory.
     */
    private void openModConfig() {
        List<ModMenuApi> entrypoints = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);
        if (entrypoints.isEmpty()) return;
        ConfigScreenFactory<?> factory = entrypoints.get(0).getModConfigScreenFactory();
        if (factory != null) field_22787.method_1507(factory.create(this));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        String text = getTitle().getString();
        ctx.method_27535(field_22793, getTitle(), (field_22789 - field_22793.method_1727(text)) / 2, field_22790 / 4, 0xFFFFFFFF);
    }

    @Override
    protected boolean closesOnEscape() {
        return false;
    }
}
