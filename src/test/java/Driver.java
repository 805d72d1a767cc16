import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Drives a running sketch through Processing's own event path, as a user's keys and mouse do. */
class Driver {
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    static boolean captured;

    /** Copies everything printed from now on into {@link #console}, once for all test classes. */
    static synchronized void captureConsole() throws UnsupportedEncodingException {
        // A second call must return here: wrapping System.out again would send every byte into
        // console twice, once through the earlier wrapper and once directly.
        if (captured) return;
        captured = true;
        final PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            // Every byte still goes to the previous stream, so output stays visible while it is
            // also recorded.
            @Override public void write(int b) { original.write(b); console.write(b); }
        }, true, "UTF-8"));
    }

    static String console() throws UnsupportedEncodingException {
        return console.toString("UTF-8");
    }

    static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            // The condition is checked every 10 ms and before the deadline, so it can still
            // succeed at the last check. False means millis passed with the condition never true.
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
        return true;
    }

    static void frames(final PApplet sketch, int count) throws Exception {
        final int target = sketch.frameCount + count;
        // The result is ignored, so after 5000 ms the caller goes on whether or not the frames
        // ran.
        waitFor(() -> sketch.frameCount >= target, 5000);
    }

    static void key(PApplet sketch, int action, char key) {
        sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, key, 0));
    }

    static void type(PApplet sketch, char key) throws Exception {
        key(sketch, KeyEvent.PRESS, key);
        key(sketch, KeyEvent.RELEASE, key);
        // Posted events wait until the draw loop takes them. Three frames give it time to handle
        // both and draw the result.
        frames(sketch, 3);
    }

    static void mouse(PApplet sketch, int action, int x, int y) {
        sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
    }

    /** Moves to the spot and presses there, then lets a whole frame see the press. */
    static void press(PApplet sketch, int x, int y) throws Exception {
        // Moving first sets the pointer position before the press is seen there.
        mouse(sketch, MouseEvent.MOVE, x, y);
        mouse(sketch, MouseEvent.PRESS, x, y);
        frames(sketch, 3);
    }

    static void release(PApplet sketch, int x, int y) throws Exception {
        mouse(sketch, MouseEvent.RELEASE, x, y);
        frames(sketch, 3);
    }

    static void click(PApplet sketch, int x, int y) throws Exception {
        press(sketch, x, y);
        release(sketch, x, y);
    }

    /** Stops the draw loop once the frame under way has ended. */
    static void pause(final PApplet sketch) throws Exception {
        sketch.noLoop();
        int last;
        do {
            last = sketch.frameCount;
            Thread.sleep(100);
        } while (sketch.frameCount != last);
    }

    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass(); // the owner's own class, else the nearest one above it
        // Walks up the superclasses until one declares the name. A name declared nowhere runs past
        // Object and ends in a NullPointerException.
        while (Arrays.stream(type.getDeclaredFields()).noneMatch(declared -> declared.getName().equals(name)))
            type = type.getSuperclass();
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
