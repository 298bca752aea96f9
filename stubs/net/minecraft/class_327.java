// Stand-in for the game's text renderer (not the real game): measures text with a plain java.awt
// font (no display needed, so it works with java.awt.headless=true).
package net.minecraft;

import java.awt.Font;
import java.awt.font.FontRenderContext;

public class class_327 {
    /** Anti-aliased, fractional metrics: class_332 draws with the same hints, so widths match. */
    static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    private final Font font = new Font(Font.DIALOG, Font.PLAIN, 8);
    private final int ascent = Math.round(font.getLineMetrics("Ag", CONTEXT).getAscent());

    public class_327() {
    }

    public int method_1727(String text) {
        return (int) Math.ceil(font.getStringBounds(text, CONTEXT).getWidth());
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** The longest start of the text that is at most maxWidth wide. */
    public String method_27523(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (method_1727(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }

    /** Host: the font text is drawn with. */
    public Font font() {
        return font;
    }

    /** Host: the height of a line of text in GUI pixels. */
    public int lineHeight() {
        return 9;
    }

    /** Host: distance from the top of a line to its baseline. */
    public int ascent() {
        return ascent;
    }
}
