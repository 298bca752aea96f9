// Stand-in for the game's screen overlay (not the real game); the host never shows one.
package net.minecraft;

public class class_4071 {
}
