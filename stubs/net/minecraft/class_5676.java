// Stand-in for the game's cycling button (not the real game): shows "label: value"; a click moves
// to the next value, then tells the callback.
package net.minecraft;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_339 {
    private final class_2561 label;
    private final Function<T, class_2561> toText;
    private final List<T> values;
    private final UpdateCallback<T> callback;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 label, Function<T, class_2561> toText,
                       List<T> values, T value, UpdateCallback<T> callback) {
        super(x, y, width, height, label);
        this.label = label;
        this.toText = toText;
        this.values = values;
        this.callback = callback;
        this.value = value;
        updateMessage();
    }

    public static <T> Builder<T> method_32606(Function<T, class_2561> toText, T initial) {
        return new Builder<>(toText, initial);
    }

    @Override
    protected void onPress() {
        int index = values.indexOf(value);
        // Always steps forward here; the game's cycling button steps backward when Shift is held.
        value = values.get((index + 1) % values.size());
        updateMessage();
        callback.onValueChange(this, value);
    }

    private void updateMessage() {
        method_25355(class_2561.method_43470(label.getString() + ": " + toText.apply(value).getString()));
    }

    /** Host: called after each change of value. */
    public interface UpdateCallback<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    /** Host: builds a cycling button. */
    public static class Builder<T> {
        private final Function<T, class_2561> toText;
        private final T initial;
        private List<T> values;

        Builder(Function<T, class_2561> toText, T initial) {
            this.toText = toText;
            this.initial = initial;
            this.values = List.of(initial);
        }

        public Builder<T> method_32624(T[] values) {
            this.values = Arrays.asList(values.clone());
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label,
                                          UpdateCallback<T> callback) {
            return new class_5676<>(x, y, width, height, label, toText, values, initial, callback);
        }
    }
}
