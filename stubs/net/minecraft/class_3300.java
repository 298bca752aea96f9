// Stand-in for the game's resource manager (not the real game): looks files up in the resource
// packs (folders or zips in gameDir/resourcepacks) that options.txt enables.
package net.minecraft;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class class_3300 {
    private final Path gameDir;

    public class_3300(Path gameDir) {
        this.gameDir = gameDir;
    }

    /**
     * Every resource with this id, lowest priority pack first. The pack list is read from
     * options.txt on each call, so packs added or removed on disk are seen at once.
     */
    public List<class_3298> method_14489(class_2960 id) {
        String entryName = "assets/" + id.method_12836() + "/" + id.method_12832();
        List<class_3298> found = new ArrayList<>();
        for (String packId : new class_315(gameDir.resolve("options.txt")).getResourcePacks()) {
            Path pack = findPack(packId);
            if (pack == null) {
                continue;
            }
            if (Files.isDirectory(pack)) {
                Path file = pack.resolve(entryName);
                if (Files.isRegularFile(file)) {
                    found.add(new class_3298(packId, () -> Files.newInputStream(file)));
                }
            } else if (zipHasEntry(pack, entryName)) {
                found.add(new class_3298(packId, () -> openZipEntry(pack, entryName)));
            }
        }
        return found;
    }

    /** The resource with this id from the highest-priority pack that has it. */
    public Optional<class_3298> method_14486(class_2960 id) {
        List<class_3298> found = method_14489(id);
        return found.isEmpty() ? Optional.empty() : Optional.of(found.get(found.size() - 1));
    }

    /** The folder or zip for a pack id like "file/Foo.zip", "file/Foo" or "Foo"; null if none. */
    private Path findPack(String packId) {
        String name = packId.startsWith("file/") ? packId.substring("file/".length()) : packId;
        if (name.isEmpty()) {
            return null;
        }
        Path packs = gameDir.resolve("resourcepacks");
        for (Path candidate : List.of(packs.resolve(name), packs.resolve(name + ".zip"))) {
            if (Files.exists(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean zipHasEntry(Path zip, String entryName) {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            ZipEntry entry = file.getEntry(entryName);
            return entry != null && !entry.isDirectory();
        } catch (IOException e) {
            System.out.println("Could not read resource pack " + zip + ": " + e.getMessage());
            return false;
        }
    }

    private static InputStream openZipEntry(Path zip, String entryName) throws IOException {
        ZipFile file = new ZipFile(zip.toFile());
        ZipEntry entry = file.getEntry(entryName);
        if (entry == null) {
            file.close();
            throw new IOException(entryName + " is no longer in " + zip);
        }
        return new FilterInputStream(file.getInputStream(entry)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    file.close();
                }
            }
        };
    }
}
