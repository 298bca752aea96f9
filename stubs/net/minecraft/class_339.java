// Stand-in for the game's widget base class (not the real game): a rectangle with a message that
// draws itself (as a button by default) and takes clicks and keys.
package net.minecraft;

public abstract class class_339 {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** Host: the label shown on the widget. */
    public class_2561 getMessage() {
        return message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Host: a press at (mouseX, mouseY); true when this widget took it. */
    public boolean mouseClicked(double mouseX, double mouseY, boolean doubleClick) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        onPress();
        return true;
    }

    /** Host: what a click on the widget does. */
    protected void onPress() {
    }

    /** Host: a key press (java.awt.event.KeyEvent code) while focused; true when used. */
    public boolean keyPressed(int awtKeyCode) {
        return false;
    }

    /** Host: a typed character while focused; true when used. */
    public boolean charTyped(char c) {
        return false;
    }

    /** Host: draws the widget as a button with its message centred. */
    public void render(class_332 ctx, class_327 font, int mouseX, int mouseY) {
        boolean hover = isMouseOver(mouseX, mouseY);
        ctx.method_25294(x, y, x + width, y + height, hover ? 0xFFFFFFFF : 0xFF000000);
        ctx.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hover ? 0xFF7A7AA0 : 0xFF5A5A66);
        String text = font.method_27523(message.getString(), width - 6);
        int textX = x + (width - font.method_1727(text)) / 2;
        int textY = y + (height - font.lineHeight()) / 2 + 1;
        ctx.method_27535(font, class_2561.method_43470(text), textX, textY, 0xFFFFFFFF);
    }
}
