/*
 * Launches the program through Radon.main and finds its sketch by scanning AWT frames that did not
 * exist before, so that sketches started by other test classes in the same JVM are ignored. It
 * checks the presented window and the printed credits, then checks that the intro stops running
 * frames and stays idle until a key is pressed. The window and the sketch are disposed after the
 * class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.event.KeyEvent;

/** Starts the program as its users do, through Radon.main. */
public class StartTest {
    static Radon sketch;
    /** Frames of sketches that other test classes started before this one. */
    static List<Frame> others;

    @BeforeClass
    public static void start() throws Exception {
        Driver.captureConsole();
        // This snapshot of the open frames must be taken before main runs, or the new window would
        // be counted among the others.
        others = Arrays.asList(Frame.getFrames());
        Radon.main(new String[0]);
        // Waits up to 20 s for the window to appear and for its sketch to create the bike.
        assertTrue(Driver.waitFor(() -> sketch() != null && sketch.MR1 != null, 20000));
    }

    static Radon sketch() {
        for (Frame frame : Frame.getFrames()) {
            if (others.contains(frame)) continue;
            // Every new frame is cast to JFrame, and if more than one Radon is found, the last one
            // wins.
            for (Component component : ((JFrame) frame).getContentPane().getComponents())
                if (component instanceof Radon) sketch = (Radon) component;
        }
        return sketch;
    }

    @AfterClass
    public static void stop() {
        // Both the sketch and its frame are disposed so that the full-screen window closes.
        sketch.dispose();
        sketch.frame.dispose();
    }

    @Test
    public void mainOpensThePresentedSketchAndPrintsTheCredits() throws Exception {
        assertEquals(800, sketch.width);
        assertEquals(500, sketch.height);
        assertTrue(sketch.frame.isUndecorated());
        // The sketch is 800 × 500 but its undecorated frame fills the screen, with a grey
        // background around the sketch.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), sketch.frame.getSize());
        assertEquals(new Color(0x666666), ((JFrame) sketch.frame).getContentPane().getBackground());
        assertTrue(Driver.waitFor(() -> Driver.console().contains("Examplecorp RADON simulator\u00a9, 2010\n"
                + "-------------------------------\n"
                + "Developed for Examplecorp Labs Co by Jane Doe\n"), 5000));
    }

    @Test
    public void introPlaysThenWaitsForAKey() throws Exception {
        Radon.Mechanism_Radon bike = sketch.MR1;
        assertTrue(Driver.waitFor(() -> bike.Percent > 100, 30000));
        int frame = sketch.frameCount;
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        // The field named thread is declared on a superclass of the sketch, and Driver.field walks
        // up the class chain to find it.
        long animation = ((Thread) Driver.field(sketch, "thread")).getId(), cpu = threads.getThreadCpuTime(animation);
        Thread.sleep(300);
        assertEquals("no frame runs while the intro waits", frame, sketch.frameCount);
        // CPU time is in nanoseconds, so the thread may use at most 0.1 s during the 300 ms sleep.
        assertTrue("the waiting intro leaves the CPU idle", threads.getThreadCpuTime(animation) - cpu < 100000000L);
        assertEquals(0, bike.getTime(), 0);

        Driver.key(sketch, KeyEvent.PRESS, ' ');
        assertTrue("the dashboard runs", Driver.waitFor(() -> bike.getTime() > 0, 5000));
        Driver.key(sketch, KeyEvent.RELEASE, ' ');
    }
}
