// Stand-in for the game's text component (not the real game): either a literal string or a
// translation key that is looked up when the text is read.
package net.minecraft;

public final class class_2561 {
    private final String literal;
    private final String key;

    private class_2561(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key);
    }

    /** Host: the text as shown (a key is translated each time). */
    public String getString() {
        return literal != null ? literal : class_1074.method_4662(key);
    }

    @Override
    public String toString() {
        return getString();
    }
}
