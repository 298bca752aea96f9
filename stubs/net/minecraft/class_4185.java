// Stand-in for the game's push button (not the real game): runs its action when clicked.
package net.minecraft;

public class class_4185 extends class_339 {
    private final PressAction action;

    protected class_4185(int x, int y, int width, int height, class_2561 message, PressAction action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    public static Builder method_46430(class_2561 message, PressAction action) {
        return new Builder(message, action);
    }

    @Override
    protected void onPress() {
        action.onPress(this);
    }

    /** Host: what a press does. */
    public interface PressAction {
        void onPress(class_4185 button);
    }

    /** Host: builds a button; bounds default to 150x20 at 0,0. */
    public static class Builder {
        private final class_2561 message;
        private final PressAction action;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(class_2561 message, PressAction action) {
            this.message = message;
            this.action = action;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, action);
        }
    }
}
