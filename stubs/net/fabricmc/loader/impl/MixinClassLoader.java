// Stand-in for Fabric Loader's class loader (not the real loader): installed as the JVM's system
// class loader (-Djava.system.class.loader=net.fabricmc.loader.impl.MixinClassLoader). It loads
// the game's, the mod's and Mod Menu's classes itself, passing their bytes through Mixin once the
// Launcher has set it up, and leaves every other class and all resources to its parent.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinClassLoader extends ClassLoader {
    /** Class name prefixes this loader defines itself. */
    private static final String[] OWN_PREFIXES = {"net.minecraft.", "com.example.menutunes.", "com.terraformersmc."};

    static {
        registerAsParallelCapable();
    }

    private volatile IMixinTransformer transformer;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
    }

    /** Host: from now on, classes this loader defines pass through the given Mixin transformer. */
    public void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /** Host: whether this loader defines the named class itself. */
    public static boolean isOwnClass(String name) {
        for (String prefix : OWN_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwnClass(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!isOwnClass(name)) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes = readClassBytes(getParent(), name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        IMixinTransformer t = transformer;
        if (t != null) {
            bytes = t.transformClassBytes(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Host: the class file of the named class as the given loader's resources hold it, or null. */
    public static byte[] readClassBytes(ClassLoader loader, String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = loader.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
