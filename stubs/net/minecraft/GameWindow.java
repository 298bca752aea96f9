// Stand-in for the game's window (not the real game): an AWT frame of 480x300 GUI pixels drawn at
// scale 2. On the AWT event thread it ticks the client every 50 ms, repaints, and passes mouse and
// keyboard input to the open screen; with no screen it shows a plain world view (Esc leaves it).
package net.minecraft;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class GameWindow {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 300;
    public static final int SCALE = 2;

    private final class_310 client;
    private JFrame frame;
    private Timer timer;
    private int mouseX;
    private int mouseY;

    public GameWindow(class_310 client) {
        this.client = client;
    }

    /** Shows the window and starts the tick timer (on the AWT event thread). */
    public void open() {
        if (EventQueue.isDispatchThread()) create();
        else EventQueue.invokeLater(this::create);
    }

    /** Stops the timer and disposes the window. */
    public void close() {
        if (timer != null) timer.stop();
        if (frame != null) frame.dispose();
    }

    private void create() {
        View view = new View();
        frame = new JFrame("Game (stand-in)");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                client.method_1490();
            }
        });
        frame.add(view);
        // The window has a fixed size and a fixed GUI scale of 2, unlike the game, whose window
        // can be resized and whose GUI scale follows the window size and the player's setting.
        frame.setResizable(false);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        view.requestFocusInWindow();
        // Frames are drawn only on each tick and after input, unlike the game, which renders as
        // fast as its frame limit allows, so anything animated between ticks moves in 50 ms steps.
        timer = new Timer(50, e -> {
            client.tick();
            view.repaint();
        });
        timer.start();
    }

    private class View extends JPanel {
        View() {
            setPreferredSize(new Dimension(GUI_WIDTH * SCALE, GUI_HEIGHT * SCALE));
            setFocusable(true);
            setFocusTraversalKeysEnabled(false);
            MouseAdapter mouse = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    requestFocusInWindow();
                    move(e);
                    class_437 screen = client.field_1755;
                    // Only the left button reaches the screen here; the game passes every mouse
                    // button on to the open screen.
                    if (screen != null && e.getButton() == MouseEvent.BUTTON1) {
                        screen.method_25402(click(), e.getClickCount() >= 2);
                    }
                    repaint();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    move(e);
                    class_437 screen = client.field_1755;
                    if (screen != null && e.getButton() == MouseEvent.BUTTON1) screen.method_25406(click());
                    repaint();
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    int oldX = mouseX;
                    int oldY = mouseY;
                    move(e);
                    class_437 screen = client.field_1755;
                    if (screen != null) screen.method_25403(click(), mouseX - oldX, mouseY - oldY);
                    repaint();
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                    move(e);
                    repaint();
                }

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    move(e);
                    class_437 screen = client.field_1755;
                    // AWT counts turns toward the user as positive; the game counts them negative.
                    if (screen != null) screen.method_25401(mouseX, mouseY, 0, -e.getPreciseWheelRotation());
                    repaint();
                }
            };
            addMouseListener(mouse);
            addMouseMotionListener(mouse);
            addMouseWheelListener(mouse);
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    class_437 screen = client.field_1755;
                    if (screen != null) {
                        screen.keyPressed(e.getKeyCode());
                    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        // Esc in a world leaves it for the title screen here, whereas the game
                        // opens its pause menu.
                        client.method_1481(null);
                        client.method_1507(new TitleScreen());
                    }
                    repaint();
                }

                @Override
                public void keyTyped(KeyEvent e) {
                    class_437 screen = client.field_1755;
                    if (screen != null) screen.charTyped(e.getKeyChar());
                    repaint();
                }
            });
        }

        private void move(MouseEvent e) {
            mouseX = e.getX() / SCALE;
            mouseY = e.getY() / SCALE;
        }

        private class_11909 click() {
            return new class_11909(mouseX, mouseY);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.scale(SCALE, SCALE);
                class_332 ctx = new class_332(g2);
                class_437 screen = client.field_1755;
                if (screen != null) {
                    ctx.method_25294(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF20222C);
                    screen.method_25394(ctx, mouseX, mouseY, 0f);
                } else {
                    ctx.method_25294(0, 0, GUI_WIDTH, GUI_HEIGHT * 2 / 3, 0xFF78A7FF);
                    ctx.method_25294(0, GUI_HEIGHT * 2 / 3, GUI_WIDTH, GUI_HEIGHT, 0xFF5B8731);
                    ctx.method_27535(client.textRenderer, class_2561.method_43470("In a world. Esc leaves it."), 8, 8, 0xFFFFFFFF);
                }
            } finally {
                g2.dispose();
            }
        }
    }
}
