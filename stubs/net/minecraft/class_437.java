// Stand-in for the game's screen base class (not the real game): holds widgets, draws them, and
// passes mouse and keyboard input to them. The host calls init, keyPressed and charTyped.
package net.minecraft;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final class_2561 title;
    private final List<class_339> widgets = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Host: opens the screen at the given GUI size, rebuilding its widgets. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.textRenderer;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    /** Host: the screen's title. */
    public class_2561 getTitle() {
        return title;
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void method_37067() {
        widgets.clear();
        setFocus(null);
    }

    /** Draws the widgets. */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_339 widget : new ArrayList<>(widgets)) widget.render(ctx, field_22793, mouseX, mouseY);
    }

    /** A press goes to the first widget under it, which gets the focus; true if one took it. */
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        for (class_339 widget : new ArrayList<>(widgets)) {
            if (widget.mouseClicked(click.comp_4798(), click.comp_4799(), doubleClick)) {
                // The action may have rebuilt the screen; focus the widget only if it is still here.
                setFocus(widgets.contains(widget) ? widget : null);
                return true;
            }
        }
        setFocus(null);
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    /** Host: a key press (java.awt.event.KeyEvent code). Esc closes; other keys go to the focus. */
    public boolean keyPressed(int awtKeyCode) {
        if (awtKeyCode == KeyEvent.VK_ESCAPE && closesOnEscape()) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(awtKeyCode);
    }

    /** Host: a typed character, for the focused widget. */
    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }

    /** Host: whether Esc closes this screen. */
    protected boolean closesOnEscape() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    private void setFocus(class_339 widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }
}
