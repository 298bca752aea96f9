// Stand-in for the game's item list (not the real game): only the music disc items the mod names.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8144 = new class_1792();
    public static final class_1792 field_8806 = new class_1792();
    public static final class_1792 field_23984 = new class_1792();
    public static final class_1792 field_35358 = new class_1792();
    public static final class_1792 field_38973 = new class_1792();
    public static final class_1792 field_44705 = new class_1792();
    public static final class_1792 field_51628 = new class_1792();
    public static final class_1792 field_51629 = new class_1792();
    public static final class_1792 field_51630 = new class_1792();
    public static final class_1792 field_8355 = new class_1792();
    public static final class_1792 field_8623 = new class_1792();

    private class_1802() {
    }
}
