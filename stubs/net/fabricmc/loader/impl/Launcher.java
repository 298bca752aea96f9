// Stand-in for Fabric Loader's launcher (not the real loader): starts the loader, applies the mods'
// mixins with the real Mixin library, calls the "main" entrypoints, then runs the game stand-in.
// Run it with -Djava.system.class.loader=net.fabricmc.loader.impl.MixinClassLoader.
package net.fabricmc.loader.impl;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static boolean mixinReady;

    private Launcher() {
    }

    /** Usage: Launcher [--gameDir DIR] (the game folder defaults to the working folder). */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) {
                gameDir = Path.of(args[++i]);
            } else {
                throw new IllegalArgumentException("Unknown argument: " + args[i]);
            }
        }
        boot(gameDir);
        // The game's classes are named only by string, so they load through the system class
        // loader (with the mixins applied) and not through this class's own loader.
        Class<?> clientClass = Class.forName("net.minecraft.class_310", true, ClassLoader.getSystemClassLoader());
        try {
            Object client = clientClass.getConstructor().newInstance();
            clientClass.getMethod("run").invoke(client);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ex ? ex : e;
        }
    }

    /**
     * Starts the loader on the given game folder, sets up Mixin with every mod's mixin configs
     * (side CLIENT), then calls every "main" entrypoint's onInitialize(). Called again in the same
     * JVM, it moves the game folder and calls the "main" entrypoints again; Mixin is set up once.
     */
    public static synchronized void boot(Path gameDir) {
        FabricLoader loader = FabricLoader.start(gameDir);
        if (!mixinReady) {
            setUpMixin(loader);
            mixinReady = true;
        }
        for (ModInitializer initializer : loader.getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
    }

    private static void setUpMixin(FabricLoader loader) {
        if (!(ClassLoader.getSystemClassLoader() instanceof MixinClassLoader classLoader)) {
            throw new IllegalStateException("The system class loader is not MixinClassLoader: run with "
                    + "-Djava.system.class.loader=" + MixinClassLoader.class.getName());
        }
        MixinBootstrap.init();
        for (String config : loader.getMixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        // No launcher agent tells Mixin the side or moves its phases, so the host does both, or no
        // mixin is applied.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        HostMixinService service = (HostMixinService) MixinService.getService();
        service.goToPhase(MixinEnvironment.Phase.INIT);
        service.goToPhase(MixinEnvironment.Phase.DEFAULT);
        classLoader.setTransformer(service.createTransformer());
    }
}
