// Stand-in for the game's resource (not the real game): one file inside one resource pack.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    /** Opens a fresh stream on the file each time it is called. */
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final String packId;
    private final Opener opener;

    public class_3298(String packId, Opener opener) {
        this.packId = packId;
        this.opener = opener;
    }

    /** The id of the pack that holds the file, as options.txt names it ("file/Foo.zip"). */
    public String method_14480() {
        return packId;
    }

    public InputStream method_14482() throws IOException {
        return opener.open();
    }
}
