// Stand-in for the game's resource identifier (not the real game): a "namespace:path" pair.
package net.minecraft;

/**
 * Parses "namespace:path" text into an immutable pair. A missing or empty namespace becomes
 * minecraft, and the namespace may hold only lowercase letters, digits, underscores, dots and
 * hyphens, with slashes also allowed in the path. Equality and hashing use both parts.
 */
public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "ns:path" (no colon, or an empty namespace, means minecraft); null when invalid. */
    public static class_2960 method_12829(String id) {
        if (id == null) {
            return null;
        }
        String namespace = "minecraft";
        String path = id;
        int colon = id.indexOf(':');
        if (colon >= 0) {
            path = id.substring(colon + 1);
            if (colon > 0) {
                namespace = id.substring(0, colon);
            }
        }
        if (!isValid(namespace, false) || !isValid(path, true)) {
            return null;
        }
        return new class_2960(namespace, path);
    }

    private static boolean isValid(String text, boolean allowSlash) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '.' || c == '-' || (allowSlash && c == '/');
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
