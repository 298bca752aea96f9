// Stand-in for the game's resource (not the real game): one file inside one resource pack.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    /** Opens a fresh stream on the file each time it is called. */
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final Opener opener;

    public class_3298(Opener opener) {
        this.opener = opener;
    }

    public InputStream method_14482() throws IOException {
        return opener.open();
    }
}
