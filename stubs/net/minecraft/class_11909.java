// Stand-in for the game's mouse click record (not the real game): the cursor position in GUI
// pixels.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799) {
}
