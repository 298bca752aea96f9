// Stand-in for the game's drawing context (not the real game): draws into a java.awt.Graphics2D
// whose coordinates are GUI pixels (the window scales it).
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final Graphics2D g;
    private final List<Shape> savedClips = new ArrayList<>();

    public class_332(Graphics2D g) {
        this.g = g;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /** Text with a shadow one pixel down and right; y is the top of the line. */
    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        String s = text.getString();
        g.setFont(renderer.font());
        int baseline = y + renderer.ascent();
        g.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
        g.drawString(s, x + 1, baseline + 1);
        g.setColor(new Color(color, true));
        g.drawString(s, x, baseline);
    }

    /** Fills the rectangle between two corners with an ARGB color. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Limits drawing to the rectangle (inside any clip already on) until method_44380. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        savedClips.add(g.getClip());
        g.clipRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        g.setClip(savedClips.isEmpty() ? null : savedClips.remove(savedClips.size() - 1));
    }

    /** The item icon: a blank 16x16 square. */
    public void method_51427(class_1799 stack, int x, int y) {
        method_25294(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }
}
