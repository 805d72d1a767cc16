/*
 * Starts one Radon sketch for the whole class, waits until its intro has run past 100 percent,
 * then presses space so the dashboard clock starts. Each test either posts key and mouse events
 * through Driver and lets frames pass, or pauses the draw loop and calls the bike's setters and
 * updatePhysics directly so that no frame races the checks. Results are read through getters,
 * through private fields read by reflection, through the console buffer, or from screen pixels.
 * The sketch and bike are shared by every test, so state carries from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PImage;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** One running sketch, past its intro, driven by keys and the mouse. */
public class RadonTest {
    /**
     * Shared by all tests and by the static helpers below, which need it without an instance.
     */
    static Radon sketch;
    static Radon.Mechanism_Radon bike;

    @BeforeClass
    public static void start() throws Exception {
        // Capture must begin before the sketch prints anything, because the menu test parses the
        // state changes printed to the console.
        Driver.captureConsole();
        sketch = new Radon();
        PApplet.runSketch(new String[] { "Radon" }, sketch);
        // Waits up to 30 s for the bike to exist and for the intro to pass 100 percent, which is
        // when it stops and waits for a key.
        assertTrue(Driver.waitFor(() -> sketch.MR1 != null && sketch.MR1.Percent > 100, 30000));
        bike = sketch.MR1;
        // Space ends the intro's wait, and a running clock shows the dashboard has taken over
        // before the key is released.
        Driver.key(sketch, KeyEvent.PRESS, ' ');
        assertTrue(Driver.waitFor(() -> bike.getTime() > 0, 5000));
        Driver.key(sketch, KeyEvent.RELEASE, ' ');
    }

    /**
     * Many tests pause the loop, and Driver.frames gives up after 5 s without failing, so later
     * tests would see no frames pass if the loop were not restarted here.
     */
    @After
    public void resume() {
        sketch.loop();
    }

    /**
     * The wheel radius is private, and the LCD settings menu changes it, so it is read fresh each
     * time.
     */
    static float wheelRadius() throws Exception {
        return (Float) Driver.field(bike, "wheelRadius");
    }

    @Test
    public void rideMovesTheBikeAndTheLcdShowsIt() throws Exception {
        Driver.type(sketch, '1');
        Driver.pause(sketch);
        // Reading every value while paused gives one consistent snapshot, where target is the RPM
        // that full throttle would give, scaled by the throttle now set.
        float target = bike.getThrottle() * 5680, rpm = bike.getRPM();
        float distance = bike.getDistance(), time = bike.getTime();
        Object road = Driver.field(bike, "roadPosn");
        sketch.loop();
        Driver.frames(sketch, 40);
        Driver.pause(sketch);

        // After 40 frames the RPM must be no further from the target than it was before, with 20
        // RPM of slack.
        assertTrue(Math.abs(target - bike.getRPM()) <= Math.abs(target - rpm) + 20);
        // Speed comes from RPM through the first-gear ratio 14.8, since '1' was typed: for
        // example, 1480 RPM with a radius of 0.3 gives 1480 × 0.3 / 14.8 × 2π / 60 ≈ 3.14.
        assertEquals(bike.getRPM() * wheelRadius() / 14.8f * 2 * PApplet.PI / 60, bike.getSpeed(), 1e-3);
        assertTrue(bike.getSpeed() > 0);
        assertTrue(bike.getDistance() > distance);
        assertTrue(bike.getTime() > time);
        assertEquals("a physics step lasts one frame at 40 fps", 1 / 40f, bike.getDT(), 1e-6);
        // The road position is compared with equals against the object read before the frames ran.
        assertFalse(road.equals(Driver.field(bike, "roadPosn")));

        // The LCD values are written in the colour (1, 50, 70) inside the LCD at (350, 240).
        sketch.loadPixels();
        // Any one pixel of that colour in the 143 × 65 LCD area counts, and the mask drops alpha
        // before comparing.
        boolean written = false;
        for (int y = 240; y < 305; y++)
            for (int x = 350; x < 493; x++)
                written |= (sketch.pixels[y * sketch.width + x] & 0xffffff) == 0x013246;
        assertTrue(written);
    }

    @Test
    public void throttleDialFollowsThePointer() throws Exception {
        // The dial maps y = 470 to throttle 1 and y = 370 to 0, so that y = 420 gives 0.5.
        Driver.press(sketch, 750, 470);
        assertEquals(1, bike.getThrottle(), 0);
        Driver.mouse(sketch, MouseEvent.DRAG, 750, 370);
        // Drags are handled on the animation thread, so the new throttle is polled for instead of
        // asserted at once.
        assertTrue(Driver.waitFor(() -> bike.getThrottle() == 0, 2000));
        Driver.mouse(sketch, MouseEvent.DRAG, 750, 420);
        assertTrue(Driver.waitFor(() -> Math.abs(bike.getThrottle() - 0.5f) < 1e-6, 2000));
        Driver.release(sketch, 750, 420);
        Driver.click(sketch, 700, 200);
        assertEquals("no change outside the dial", 0.5f, bike.getThrottle(), 1e-6);
    }

    @Test
    public void keysAndButtonsChangeGear() throws Exception {
        // Keys '1' to '4' pick a gear, and '`' and '0' both pick neutral, which is gear 0.
        Driver.type(sketch, '3');
        assertEquals(3, bike.getGear());
        assertFalse(bike.getNeutral());
        Driver.type(sketch, '`');
        assertEquals(0, bike.getGear());
        assertTrue(bike.getNeutral());
        // The button at (13, 447) shifts down and the one at (13, 392) shifts up, clamped to the
        // range 0 to 4.
        Driver.click(sketch, 13, 447);
        assertEquals("no gear below neutral", 0, bike.getGear());
        Driver.click(sketch, 13, 392);
        assertEquals(1, bike.getGear());
        Driver.type(sketch, '4');
        Driver.click(sketch, 13, 392);
        assertEquals("no gear above 4", 4, bike.getGear());
        Driver.click(sketch, 13, 447);
        assertEquals(3, bike.getGear());
        Driver.type(sketch, '0');
        assertEquals(0, bike.getGear());
        Driver.type(sketch, '2');
        assertEquals(2, bike.getGear());
    }

    @Test
    public void setGearSetsTheRatioAndNeutral() throws Exception {
        Driver.pause(sketch);
        bike.setSpeed(10);
        // With radius r, RPM = speed / r × ratio × 60 / 2π, so with r = 0.25 first gear gives 10 /
        // 0.25 × 14.8 × 60 / 2π ≈ 5653.
        float[] ratios = { 14.8f, 9.8f, 7.26f, 5.32f };
        for (int gear = 1; gear <= 4; gear++) {
            bike.setGear(gear);
            assertEquals(10 / wheelRadius() * ratios[gear - 1] * 60 / 2 / PApplet.PI, bike.getRPM(), 0.1);
            assertFalse(bike.getNeutral());
        }
        bike.setThrottle(0.5f);
        bike.setGear(0);
        assertTrue(bike.getNeutral());
        // In neutral RPM is throttle × 5680, so 0.5 gives 2840.
        assertEquals(2840, bike.getRPM(), 0.1);

        // In neutral RPM follows the throttle and the speed decays.
        bike.setThrottle(1);
        bike.updatePhysics();
        assertEquals(5680, bike.getRPM(), 0);
        // Speed loses a tenth of itself per second, so one 1/40 s step takes 10 to 9.975.
        assertEquals(10 - 10 * 0.1f * bike.getDT(), bike.getSpeed(), 1e-4);
    }

    @Test
    public void keysAndClicksToggleTheLamps() throws Exception {
        // The starting lamp states are read first, since earlier tests may have left them either
        // way.
        boolean indicator = bike.getLR(), highBeam = bike.getHighBeam();
        // Both ',' and '.' toggle the same indicator, and so does the click at (375, 200), while
        // 'h' and the click at (470, 200) toggle the high beam.
        Driver.type(sketch, ',');
        assertEquals(!indicator, bike.getLR());
        Driver.type(sketch, '.');
        assertEquals(indicator, bike.getLR());
        Driver.click(sketch, 375, 200);
        assertEquals(!indicator, bike.getLR());
        Driver.type(sketch, 'h');
        assertEquals(!highBeam, bike.getHighBeam());
        Driver.click(sketch, 470, 200);
        assertEquals(highBeam, bike.getHighBeam());
    }

    @Test
    public void highRpmLightsTheGearChangeLamp() throws Exception {
        Driver.type(sketch, '1');
        Driver.pause(sketch);
        bike.setThrottle(1);
        bike.setRPM(5600);
        bike.setTemp(20);
        sketch.loop();
        // Two frames let updatePhysics run on the loop with full throttle at 5600 RPM and a cool
        // engine.
        Driver.frames(sketch, 2);
        assertTrue(bike.getGearChange());
        assertEquals("RPM", bike.WarningType);
        Driver.pause(sketch);
        bike.setThrottle(0);
        bike.setRPM(850);
        // Low RPM with 12 V raises no warning, so the lamp and the warning type both clear.
        bike.setVolt(12);
        bike.updatePhysics();
        assertFalse(bike.getGearChange());
        assertEquals("NONE", bike.WarningType);
    }

    @Test
    public void warningsRankTempThenRpmThenVolt() throws Exception {
        Driver.pause(sketch);
        bike.setGear(1);
        bike.setThrottle(1);
        bike.setRPM(5600);
        // A hot engine outranks both high RPM and low volts.
        bike.setTemp(110);
        bike.setVolt(9);
        bike.updatePhysics();
        assertEquals("TEMP", bike.WarningType);
        bike.setTemp(20);
        // Volts are set to 9 again before each step, because a step raises them above the floor.
        bike.setVolt(9);
        bike.updatePhysics();
        assertEquals("RPM", bike.WarningType);

        bike.setThrottle(0);
        bike.setRPM(850);
        bike.setVolt(9);
        bike.updatePhysics();
        assertEquals("VOLT", bike.WarningType);
        // A volt warning lights the same gear change lamp.
        assertTrue(bike.getGearChange());
        assertEquals("volts are pushed back above the floor", 10.2f, bike.getVolt(), 1e-4);
    }

    @Test
    public void autoShiftGearShiftsUpAndDown() throws Exception {
        Driver.pause(sketch);
        bike.setGear(1);
        // Speeds are given in km/h and converted to m/s, and each call moves at most one gear.
        bike.setSpeed(30 / 3.6f);
        bike.setRPM(5900);
        bike.AutoShiftGear();
        assertEquals(2, bike.getGear());
        bike.setSpeed(5 / 3.6f);
        bike.AutoShiftGear();
        assertEquals(1, bike.getGear());
        bike.setGear(4);
        bike.setSpeed(20 / 3.6f);
        bike.AutoShiftGear();
        assertEquals(3, bike.getGear());
    }

    @Test
    public void lcdButtonWalksTheMenu() throws Exception {
        // Only output printed after this offset is parsed at the end.
        int start = Driver.console().length();
        // A click at (420, 324) is the LCD button, and from the main screen it opens the trip
        // display.
        Driver.click(sketch, 420, 324);
        assertTrue(waitForState("TripDisplay"));
        // A held press in the trip display resets the distance, and after release the display
        // passes through settings and back to the main screen on its own.
        Driver.press(sketch, 420, 324);
        assertTrue(Driver.waitFor(() -> Driver.console().contains("Distance reset to:0.0"), 5000));
        Driver.release(sketch, 420, 324);
        assertTrue(waitForState("SettingsDisplay"));
        assertTrue(waitForState("MainScreen"));

        Driver.click(sketch, 420, 324);
        assertTrue(waitForState("SettingsDisplay"));
        Driver.press(sketch, 420, 324);
        // A held press in settings enters the pulse setting, and release moves on to
        // circumference.
        assertTrue(waitForState("PulsePerRevolution"));
        Driver.release(sketch, 420, 324);
        assertTrue(waitForState("Circumference"));
        float radius = wheelRadius();
        Driver.click(sketch, 420, 324);
        // Each click in circumference passes through a transient PP state and changes the radius,
        // and the second click sets 0.25 and moves on to ShiftRPM.
        assertTrue(Driver.waitFor(() -> wheelRadius() != radius && state().equals("Circumference"), 3000));
        Driver.click(sketch, 420, 324);
        assertTrue(Driver.waitFor(() -> wheelRadius() == 0.25f, 3000));
        assertTrue(waitForState("ShiftRPM"));
        Driver.click(sketch, 420, 324);
        assertTrue(Driver.waitFor(() -> Driver.field(bike, "ShiftRPM").equals(4100f), 3000));
        assertTrue(waitForState("WarningTemp"));
        Driver.click(sketch, 420, 324);
        assertTrue(Driver.waitFor(() -> Driver.field(bike, "WarningTemp").equals(100f), 3000));
        assertTrue(waitForState("MainScreen"));

        List<String> changes = new ArrayList<String>();
        // Each printed transition names the state being left, so the list records the whole path,
        // including the PP states.
        Matcher from = Pattern.compile("From (\\w+) to").matcher(Driver.console().substring(start));
        while (from.find()) changes.add(from.group(1));
        assertEquals(Arrays.asList("MainScreen", "TripDisplay", "TripDisplay", "SettingsDisplay",
                "MainScreen", "TripDisplay", "SettingsDisplay", "PulsePerRevolution",
                "Circumference", "CircumferencePP", "Circumference", "CircumferencePP", "Circumference",
                "ShiftRPM", "ShiftRPMPP", "ShiftRPM", "WarningTemp", "WarningTempPP", "WarningTemp"), changes);
    }

    /**
     * The menu state is private and is read as a string by reflection.
     */
    static String state() throws Exception {
        return (String) Driver.field(bike, "stateStr");
    }

    static boolean waitForState(String state) throws Exception {
        return Driver.waitFor(() -> state().equals(state), 5000);
    }

    @Test
    public void instructionsCoverTheWindowWithTheHandAtTheCursor() throws Exception {
        // The real images are swapped for solid ones so that the screen can be checked by colour,
        // and they are restored once the loop is paused.
        Radon.Dashboard_button buttons = (Radon.Dashboard_button) Driver.field(bike, "DButtons");
        PImage instructions = buttons.Instructions, hand = buttons.Hand;
        buttons.Instructions = solid(0xffff0000, 8, 5);
        buttons.Hand = solid(0xff0000ff, 30, 30);
        Driver.mouse(sketch, MouseEvent.MOVE, 100, 100);
        Driver.frames(sketch, 3);
        Driver.pause(sketch);
        buttons.Instructions = instructions;
        buttons.Hand = hand;
        sketch.loadPixels();
        // An 8 × 5 red image covering the window must make the corners red, while the blue hand
        // must be drawn at (110, 110), near the pointer at (100, 100).
        for (int corner : new int[] { 0, sketch.width - 1, sketch.pixels.length - 1 })
            assertTrue(sketch.red(sketch.pixels[corner]) > 245 && sketch.blue(sketch.pixels[corner]) < 10);
        assertTrue(sketch.blue(sketch.pixels[110 * sketch.width + 110]) > 100);
    }

    static PImage solid(int colour, int width, int height) {
        PImage image = sketch.createImage(width, height, PApplet.ARGB);
        // updatePixels is needed so that drawing uses the filled pixel array.
        Arrays.fill(image.pixels, colour);
        image.updatePixels();
        return image;
    }

    @Test
    public void publicCallsOutsideTheLoopWork() throws Exception {
        Driver.pause(sketch);
        Radon.HScrollbar bar = sketch.ThrottleBar;
        assertEquals(0.375f, bar.getPos(), 1e-6);
        // With the loop paused, Processing hands each event on at once.
        Driver.mouse(sketch, MouseEvent.MOVE, 760, 400);
        Driver.mouse(sketch, MouseEvent.PRESS, 760, 400);
        Driver.pause(sketch); // a press calls loop(), as it ends the intro's wait
        // The slider eases toward the pointer on each update, so 30 updates bring it close to
        // 0.625 for x = 760.
        for (int i = 0; i < 30; i++) bar.update();
        assertEquals(0.625f, bar.getPos(), 0.02f);
        Driver.mouse(sketch, MouseEvent.DRAG, 900, 400);
        for (int i = 0; i < 30; i++) bar.update();
        assertEquals("the slider stops at the end of its bar", 0.75f, bar.getPos(), 0.02f);
        Driver.mouse(sketch, MouseEvent.RELEASE, 900, 400);
        bar.display();
        bar.Throttle(0.5f);

        Radon.Dashboard_button buttons = (Radon.Dashboard_button) Driver.field(bike, "DButtons");
        // The letters 'G', 'L' and 'I' return 0 here, and any other character returns 112233.
        assertEquals(0, buttons.ReturnVals('G'));
        assertEquals(0, buttons.ReturnVals('L'));
        assertEquals(0, buttons.ReturnVals('I'));
        assertEquals(112233, buttons.ReturnVals('x'));
        // These calls only have to run without throwing outside the draw loop.
        buttons.InstructionsON();
        buttons.WarningPointer();
        buttons.RPMerror();
        buttons.TempError();
    }
}
