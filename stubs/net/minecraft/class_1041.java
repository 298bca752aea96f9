// Stand-in for the game's window handle (not the real game); the host's AWT window is GameWindow.
package net.minecraft;

public class class_1041 {
}
