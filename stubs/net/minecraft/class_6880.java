// Stand-in for the game's registry entry (not the real game): a holder of a registered value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** A registered entry, as the registry hands it out. */
    final class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) {
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }
    }
}
