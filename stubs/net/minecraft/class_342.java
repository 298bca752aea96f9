// Stand-in for the game's text field (not the real game): one line of text, focused by a click,
// edited by typing and Backspace; tells its listener after every change.
package net.minecraft;

import java.awt.event.KeyEvent;
import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private class_2561 placeholder;
    private Consumer<String> listener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1852(String text) {
        this.text = text;
        changed();
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public String method_1882() {
        return text;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, boolean doubleClick) {
        return isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int awtKeyCode) {
        // Only Backspace works, always at the end; the game's field edits at a movable cursor and
        // also handles Delete and the arrow keys.
        if (awtKeyCode != KeyEvent.VK_BACK_SPACE) return false;
        if (!text.isEmpty()) {
            text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
            changed();
        }
        return true;
    }

    @Override
    public boolean charTyped(char c) {
        if (Character.isISOControl(c) || c == KeyEvent.CHAR_UNDEFINED) return false;
        // No length cap here, unlike the game's field, which stops at 32 characters by default.
        text = text + c;
        changed();
        return true;
    }

    private void changed() {
        if (listener != null) listener.accept(text);
    }

    @Override
    public void render(class_332 ctx, class_327 renderer, int mouseX, int mouseY) {
        ctx.method_25294(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        ctx.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - font.lineHeight()) / 2 + 1;
        ctx.method_44379(x + 2, y + 1, x + width - 2, y + height - 1);
        if (text.isEmpty() && !isFocused() && placeholder != null) {
            ctx.method_27535(font, placeholder, x + 4, textY, 0xFF707070);
        } else {
            // Show the end of a text too long for the box, and a blinking cursor when focused.
            String shown = text;
            while (!shown.isEmpty() && font.method_1727(shown + "_") > width - 8) {
                shown = shown.substring(shown.offsetByCodePoints(0, 1));
            }
            boolean cursor = isFocused() && System.currentTimeMillis() / 300 % 2 == 0;
            ctx.method_27535(font, class_2561.method_43470(shown + (cursor ? "_" : "")), x + 4, textY, 0xFFE0E0E0);
        }
        ctx.method_44380();
    }
}
