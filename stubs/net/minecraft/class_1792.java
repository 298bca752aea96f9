// Stand-in for the game's item class (not the real game): items carry nothing here.
package net.minecraft;

public class class_1792 {
}
