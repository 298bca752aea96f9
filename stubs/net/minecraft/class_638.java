// Stand-in for the game's client world (not the real game); it holds nothing.
package net.minecraft;

public class class_638 {
}
