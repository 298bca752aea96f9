// Stand-in for the game's music choice (not the real game): which event, the delays in ticks
// before it starts, and whether it may replace music already playing.
package net.minecraft;

public record class_5195(class_6880<class_3414> comp_5124, int comp_4359, int comp_4360, boolean comp_4361) {
}
