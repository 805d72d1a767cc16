/*
 * Runs a Processing sketch that simulates a motorcycle dashboard: an intro animation first, then
 * each frame a small engine model advances and the dash, lamps, throttle dial and LCD menus are
 * drawn. setup builds one Mechanism_Radon, which holds all engine and display state. draw calls
 * Display0 until the intro finishes, then calls updatePhysics followed by Display1. Mouse and key
 * handlers change the gear, LR and high beam through its setters, and they feed button presses to
 * an LCD state machine. That state machine uses press and release durations in whole seconds to
 * move between screens and edit settings. Display0 stops the frame loop when the intro ends, and
 * the press handlers restart it with loop().
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

/**
 * The inner classes are non-static, so they read applet state such as width, height, mouseX and
 * mousePressed directly.
 */
public class Radon extends PApplet {

    Mechanism_Radon MR1; // create a motorcycle object from class Mechanism_Radon.
    HScrollbar ThrottleBar; // create a throttle object

    public void setup()
    {
        // size and frameRate must come first because the Mechanism_Radon constructor reads width,
        // height and the frame-rate target.
        size(800, 500);
        frameRate(40);
        
        MR1 = new Mechanism_Radon(); //initiate the motorcycle class 
        // In the 800x500 window this puts the bar's left edge at x 700, centred on y 400, 80 by 20
        // pixels, with an easing divisor of 5.
        ThrottleBar = new HScrollbar(width-100, height - 100, 80, 20, 5);
        println("Examplecorp RADON simulator\u00a9, 2010");
        println("-------------------------------");
        println("Developed for Examplecorp Labs Co by Jane Doe");
    }
 
    public void draw()
    {
        if (MR1.Display0()) // shows the splash screen until it has finished.
        {
            // Physics runs before drawing, so the dash shows the values computed in this frame.
            MR1.updatePhysics(); 
            MR1.Display1();
        }
    }

    @Override
    public void keyPressed() {
        loop(); // a key ends the intro's wait
        // ',' and '.' both toggle LR, like the click area over that lamp in mousePressed.
        if (keyPressed && (key == ',' || key == '.')) {
            MR1.setLR(!MR1.getLR());
        }

        if (keyPressed && key == 'h') {
            MR1.setHighBeam(!MR1.getHighBeam());
        }

        // '0' and '`' both select neutral; number keys jump straight to a gear, while the mouse
        // buttons step one gear at a time.
        if (keyPressed && (key == '0' || key == '`')) {
            MR1.setGear(0);
        }
        if (keyPressed && key == '1') {
            MR1.setGear(1);
        }
        if (keyPressed && key == '2') {
            MR1.setGear(2);
        }
        if (keyPressed && key == '3') {
            MR1.setGear(3);
        }
        if (keyPressed && key == '4') {
            MR1.setGear(4);
        }

    }

    public void mousePressed() {
        loop(); // a press ends the intro's wait
        // setPressed acts only when the cursor is within the LCD button circle, so this call has
        // no effect anywhere else.
        MR1.setPressed(true);
        // Hit box for the LR lamp, matching the 27-pixel mask drawn at (360,190) in Display1.
        if (mouseX > 363 && mouseX < 386 && mouseY > 190 && mouseY < 216) {
            MR1.setLR(!MR1.getLR());
        }
        // Hit box for the high-beam lamp, matching its mask at (454,190).
        if (mouseX > 456 && mouseX < 482 && mouseY > 190 && mouseY < 216) {
            MR1.setHighBeam(!MR1.getHighBeam());
        }
        // Up button: the cursor must be within 40 px of (13,392) and nearer to it than to the down
        // button at (13,447). The centres are 55 px apart, so the circles overlap and the nearer
        // centre wins. Example: at (13,415) the distances are 23 and 32, so this gears up.
        if (dist(mouseX, mouseY, 13, 392) < min(40, dist(mouseX, mouseY, 13, 447))) {
            MR1.setGear((MR1.getGear() == 4) ? 4 : MR1.getGear() + 1); //increase gear
        }
        // Mirror of the up test; together the two clamps keep Gear within 0 to 4.
        if (dist(mouseX, mouseY, 13, 447) < min(40, dist(mouseX, mouseY, 13, 392))) {
            MR1.setGear((MR1.getGear() == 0) ? 0 : MR1.getGear() - 1); //decrease gear
        }
    }

    public void mouseReleased() {
        // Release is also gated by overButton, so releasing away from the button leaves isPressed
        // as it was.
        MR1.setPressed(false);
    }

    public void stop()
    {
    }

    /**
     * Holds the engine state and all drawing for the dashboard. updatePhysics advances the model
     * by DT each frame, the setters are called from the input handlers, and Display1 draws
     * everything and runs the LCD screen state machine.
     */
    class Mechanism_Radon 
    {
        /* The following variables give the initial state of the engine. */
        private float Throttle = 0.75f;
        /**
         * Degrees Celsius; the LCD appends " C".
         */
        private float Temp = 23.2f;
        private float Volt = 9.9f;
        /**
         * Metres per second; displays multiply by 3.6 for km/h.
         */
        private float Speed;
        private float RPM;
        private float Acceleration;
        /**
         * Metres; the LCD divides by 1000 and shows kilometres.
         */
        private float Distance = 1121.2f;

        /* 
         * Values as per Radon:
         * Gear values
         * Neutral -> N
         * 1st gear -> 1
         * 2nd gear -> 2
         * 3rd gear -> 3
         * 4th gear -> 4
         */
        private float gearRatio = 14.8f;
        /**
         * Metres; the Circumference setting changes it in 0.05 steps.
         */
        private float wheelRadius = 0.3302f;
        /**
         * RPM above which the shift lamp and RPM warning come on; the LCD menu edits it between
         * 3500 and 6000.
         */
        private float ShiftRPM = 4000f;
        private float WarningTemp = 95f;
        private float LowVolt = 10.1f;
        /**
         * Simulated seconds, advanced by DT on each physics step.
         */
        public float Time;
        /**
         * 0 to 4 from the UI, with 0 meaning neutral.
         */
        private int Gear = 1;
        private boolean HighBeam;
        private boolean Neutral; // true means the gear is in neutral.
        /**
         * Drives the blinking shift lamp; updatePhysics sets it whenever any warning condition
         * holds, not only high RPM.
         */
        private boolean GearChange;
        private boolean LR;
        /**
         * One of NONE, RPM, TEMP or VOLT, always assigned from literals, so the == tests in
         * stateMainScreen match.
         */
        String WarningType = "NONE";

        private boolean HighBeamOld;

        // Tuning constants for the temperature and battery models.
        private float coolingRPM = 1500;
        private float dischargeRPM = 3500;
        private float Ktemp = 1.7605633e-2f;
        private float Kbattery = 0.000012f;
        private float Krpm = 240f;
        private float DT;
        PImage RadonImg;
        PImage RoadImg;
        PImage GearShift;
        PImage LCDTextureImg;
        PImage ThrottlePic;
        PImage ThrottleArrow;
        int throttleX;
        int throttleY;
        int LCDX;
        int LCDY;
        int LCDWidth;
        int LCDHeight;

        /**
         * Intro progress starting at 0, eased upward each frame by Display0; once above 100 the
         * intro is over.
         */
        float Percent;
        PImage BlackMaskImg;
        PImage Logo;
        PImage RadonWords;
        PImage Texture;
        PImage Wallpaper;
        PImage Fade;
        PImage ThrottlePieSlice;

        //states variables for LCD screen display functions
        private int state;
        /**
         * Name of the current LCD screen, always set from string literals, which Java interns; the
         * == comparisons in Display1 rely on that.
         */
        private String stateStr;
        /**
         * timePressed and timeReleased are whole seconds since start, taken from millis() / 1000.
         */
        private int timePressed;
        private int timeReleased;
        private int pressDuration;
        private boolean isPressed;

        PFont fontA;
        /**
         * Vertical offset of the road image, kept between -2 * height and 0 by Display1.
         */
        private int roadPosn;
        private Dashboard_button DButtons;

        Mechanism_Radon() 
        {  // Constructor for this class.  
            // DT is fixed once, here, from the target frame rate that setup() sets before this. All
            // physics steps use it as seconds per frame.
            DT = 1f / frameRateTarget;
            // loadImage and loadFont look these names up in the sketch's data folder.
            RadonImg = loadImage("Dashboard_CADRadon.gif");
            RoadImg = loadImage("Road.jpg");
            GearShift = loadImage("Gear_shift.gif"); 
            LCDTextureImg = loadImage("LCDMask.gif");
            ThrottlePic= loadImage("Throttle.gif");
            ThrottleArrow = loadImage("ThrottleArrow.gif");
            // Centre of the throttle dial: (750, 420) in the 800x500 window.
            throttleX = width - 80+30;
            throttleY = height - 80+0;

            //position and size of the LCD screen area
            LCDX = 350;
            LCDY = 240;
            LCDWidth = 143;
            LCDHeight = 65;

            Percent = 0;
            BlackMaskImg = loadImage("black_mask.JPG"); 

            // introScreen  
            Logo = loadImage("PhiTesla_Logo.jpg");
            RadonWords = loadImage("Radon_words.jpg");
            Texture = loadImage("Texture.gif");
            Wallpaper = loadImage("Radon_wallpaper.jpg");
            Fade = loadImage("Fade.gif"); 
            ThrottlePieSlice = loadImage("ThrottlePieSlice.gif");
            state = 1;
            // The LCD state machine starts on the main readout.
            stateStr = "MainScreen";

            //parameters used to create the stateMachine
            timePressed = 0;
            timeReleased = 0;
            pressDuration = 0;
            isPressed = false;

            fontA = loadFont("Impact-24.vlw");
            roadPosn = 0;

            DButtons = new Dashboard_button();
        } 

        /**
         * True when the cursor is within 40 px of (420,324). Display1 uses the same centre to draw
         * the LCD button highlight.
         */
        private boolean overButton()
        {  
            if (dist(420, 324, mouseX, mouseY) < 40) 
                return true;
            else 
                return false;
        } 

        /**
         * Records press and release times in whole seconds, but only while the cursor is over the
         * LCD button. On release pressDuration is cleared, so getPressTime counts down from zero.
         */
        public void setPressed(boolean isPressed) {
            if (overButton()) {
                this.isPressed = isPressed;
                if (isPressed) {
                    // The timestamp is whole seconds since the sketch started.
                    timePressed = millis() / 1000;
                }
                if (!isPressed) 
                {
                    timeReleased = millis() / 1000;
                    pressDuration = 0;
                }
            } 
        } 

        /**
         * Returns a positive value while the button is held: the seconds since the press. After
         * release it returns a negative value: minus the seconds since release. Example: released
         * at second 10 and read at second 12, it gives -2. Display1 reads the sign as held or
         * idle; a value above 1, or below -1, means at least 2 whole seconds.
         */
        public float getPressTime()
        {
            if (isPressed) 
            {
                pressDuration = millis() / 1000 - timePressed;
            } 
            else 
            {
                pressDuration = -(millis() / 1000 - timeReleased);
            }
            return pressDuration;
        } 

        // A method with the class name, not a constructor.
        public void Mechanism_Radon() 
        {
        } 

        /**
         * Out-of-range values are stored anyway; only a message is printed.
         */
        public void setThrottle(float value) {
            Throttle = value; // takes a value between 0-1.
            if (value < 0 || value > 1) {
                print("\nThrottle must be between 0-1");
            }
        }

        public float getThrottle() {
            return Throttle; // give back the throttle variable.
        } 

        /**
         * Sets the gear ratio and recomputes RPM from the current road speed, so a shift changes
         * RPM at once while Speed stays the same. Example in 1st: 10 m/s gives 10 / 0.3302 * 14.8
         * * 60 / 2π ≈ 4280 RPM. A gear outside 0 to 4 keeps the previous ratio and Neutral flag.
         */
        public void setGear(int newGear) 
        {
            Gear = newGear;
            switch(Gear)
            {
                case 0: 
                    // Neutral uses a huge ratio; the RPM computed from it is replaced just below
                    // by a throttle mapping.
                    gearRatio = 1e9f;
                    Neutral = true;
                    break;
                case 1:
                    gearRatio = 14.8f;  // gear ratios of the Radon
                    Neutral = false;
                    break;
                case 2:
                    gearRatio = 9.8f;
                    Neutral = false;
                    break;
                case 3:
                    gearRatio = 7.26f;
                    Neutral = false;
                    break;
                case 4:
                    gearRatio = 5.32f;
                    Neutral = false;
                    break;
            }
            RPM = Speed / wheelRadius * gearRatio * 60 / 2 / PI; //update RPM
            if (Gear == 0) 
            {
                // In neutral RPM follows throttle alone: 0.5 gives 2840.
                RPM = map(Throttle, 0, 1, 0, 5680);
            }
        } 

        public int getGear() { return Gear; }

        public void setLR(boolean on) { LR = on; }
        public boolean getLR() { return LR; }

        public void setHighBeam(boolean on) { HighBeam = on; }

        public boolean getHighBeam() { return HighBeam; }

        public void setNeutral(boolean on) { Neutral = on; }
        public boolean getNeutral() { return Neutral; }

        public void setGearChange(boolean on) { GearChange = on; }

        public boolean getGearChange() { return GearChange; }

        public void setTemp(float value) { Temp = value; }
        public float getTemp() { return Temp; }

        public void setVolt(float value) { Volt = value; }
        public float getVolt() { return Volt; }

        public void setSpeed(float value) { Speed = value; }
        public float getSpeed() { return Speed; }
        
        public float getDistance() { return Distance; }

        public void setRPM(float value) { RPM = value; } 

        public float getRPM() { return RPM; }

        public float getTime() 
        {
            return Time;
        }

        public float getDT() 
        {
            return DT;
        }

        public float getAcceleration() {
            return Acceleration;
        } 

        // The working engine of the motorcycle.

        public void updatePhysics()
        {
            // Target temperature rises linearly with RPM, from 20 C at 0 to 105 C at 5500. map
            // extrapolates past that, so 5680 gives about 107.8.
            float targetTemp = map(RPM, 0, 5500, 20, 105);
            Time += DT;
            //estimated acceleration
            Acceleration = (Throttle - 0.2f) * 8f;
            // Each applied step moves RPM 5% of the way toward Throttle * 5680. If that step would
            // land below 850, RPM jitters around idle instead; above 5680 it pins near the
            // limiter. Otherwise the step is applied only when millis() % 100 is under 30, about
            // 30% of frames. Example: RPM 2000 at throttle 0.75 aims at 4260 and steps to 2113.
            if (RPM + 0.05f * (Throttle * 5680 - RPM) < 850) 
            {
                RPM = 850 + random(-10, 10); // idle RPM
            }
            else if (RPM + 0.05f * (Throttle * 5680 - RPM) > 5680) 
            {
                RPM = 5680 + random(-2, 0);
            }
            else if (millis() % 100 < 30) {
                RPM += 0.05f * (Throttle * 5680 - RPM);
            }
            // Neutral skips the lag above and sets RPM straight from throttle, with idle jitter at
            // zero throttle.
            if (Gear == 0) 
            {
                RPM = map(Throttle, 0, 1, 850 + random(-10, 10), 5680);
            }
            // Later assignments win, so TEMP outranks RPM and RPM outranks VOLT when several hold
            // at once.
            if (RPM > ShiftRPM || Temp > WarningTemp || Volt < LowVolt) 
            {
                GearChange = true;
                WarningType = ((Volt < LowVolt) ? "VOLT" : WarningType);
                WarningType = ((RPM > ShiftRPM) ? "RPM" : WarningType);
                WarningType = ((Temp > WarningTemp) ? "TEMP" : WarningType);
            }
            else 
            {
                GearChange = false;
                WarningType = "NONE";
            }
            // battery management
            Volt += (RPM - dischargeRPM) * Kbattery * DT;
            if (Volt > 13)
                Volt = 13;
            if (Volt < LowVolt)
                Volt = LowVolt + 0.1f;
            // In gear, speed is the inverse of setGear's formula: 5680 RPM in 4th gives about 36.9
            // m/s, or 133 km/h. In neutral the speed instead decays by 10% per second.
            if (Gear > 0)
                Speed = (RPM * wheelRadius) / gearRatio * (2 * PI) / 60;
            if (Gear == 0) 
            {
                Speed -= Speed * 0.1f * DT;
            }
            // Distance gains metres each step. Temp then relaxes toward targetTemp minus a speed
            // cooling term of 0 to 30 C over 0 to 120 km/h, at Ktemp per second times the gap.
            Distance += Speed * DT;

            // Cooling and temperature of the engine
            Temp += (targetTemp - Temp - map((Speed * 3.6f), 0, 120, 0, 30)) * Ktemp * DT;
        }

        /**
         * Upshifts need both a minimum speed in km/h and RPM above ShiftRPM + 400; downshifts need
         * speed only. The checks run in order on the updated Gear, and setGear recomputes RPM, so
         * one call can move several steps if the new RPM still qualifies. Example: 4500 RPM in 1st
         * means 37.8 km/h, so the bike shifts to 2nd, where RPM becomes 4500 * 9.8 / 14.8 ≈ 2980.
         */
        public void AutoShiftGear() {
            //Shift up at high RPM and speed, shift down when the speed drops.
            if (Gear == 1 && Speed * 3.6f > 20 && RPM > ShiftRPM + 400) {
                setGear(2);
            }
            if (Gear == 2 && Speed * 3.6f > 40 && RPM > ShiftRPM + 400) 
            {
                setGear(3);
            }
            if (Gear == 3 && Speed * 3.6f > 60 && RPM > ShiftRPM + 400) 
            {
                setGear(4);
            }
            if (Gear == 2 && Speed * 3.6f < 10) 
            {
                setGear(1);
            }
            if (Gear == 3 && Speed * 3.6f < 30) 
            {
                setGear(2);
            }
            if (Gear == 4 && Speed * 3.6f < 50) 
            {
                setGear(3);
            }
        }

        /**
         * Draws the throttle dial centred on the given point. While the mouse is held within 60 px
         * of it, this also sets Throttle from the cursor height, and a lower cursor opens the
         * throttle further.
         */
        public void showThrottle(int centerX, int centerY) 
        {
            boolean hovered = false;
            fill(251, 190, 70);
            if (dist(mouseX, mouseY, centerX, centerY) < 60) 
                hovered = true;
            if (hovered && mousePressed) 
            {
                // An offset of -50 to 50 maps to -0.2 to 1.2 before clamping. So zero is reached
                // about 36 px above centre, full about 36 px below, and the centre gives 0.5.
                Throttle = constrain(map(mouseY - centerY, -50, 50, -0.2f, 1.2f), 0, 1);
            }
            // The translate makes later drawing relative to the dial centre until popMatrix.
            pushMatrix();

            translate(centerX, centerY); 
            imageMode(CENTER);
            tint(255, 255);// throttle border
            image(ThrottlePic, 0, 0); // throttle border
            
            // Green and blue fall from 255 to 0 as throttle rises, turning the slice red; alpha is
            // 205 when hovered and 50 otherwise.
            tint(255, map(Throttle, 0, 1, 255, 0), map(Throttle, 0, 1, 255, 0), (hovered) ? 205 : 50);// throttle pie slice image
            image(ThrottlePieSlice, 0, 0);

            textSize(25);
            // The label rounds down to a multiple of ten: 0.75 shows 70 %.
            text(nf((int)(getThrottle()*10)*10, 0)+" %", 0-textWidth(nf((int)(getThrottle()*100), 1)+" %")/2, 0+ThrottleArrow.height/2); 

            // From empty to full, the arrow turns a quarter turn counter-clockwise on screen.
            rotate(map(getThrottle(), 0, 1, 0, -PI / 2));// throttle rotation\\
            image(ThrottleArrow, 0, 0);// throttle arrow\\

            // imageMode is global drawing state, so it goes back to CORNER for the rest of the
            // frame.
            imageMode(CORNER);
            popMatrix();
            
        } 

        /**
         * Draws one intro frame. It returns true only after the intro has run and a press has been
         * seen, and until then draw skips the simulation. Percent drives every animation: the
         * wallpaper shrinks from window size to its own size while moving to the centre, the logo
         * slides down from above and RadonWords rises from the bottom.
         */
        public boolean Display0() 
        {  // Radon_intro

            // After the intro completes Percent stays above 100, so every later frame returns true
            // at once without drawing.
            if(Percent > 100)
                return true;
            
            boolean done = false;
            
            pushMatrix();
            translate(map(Percent, 0, 100, 0, (width-Wallpaper.width)/2), map(Percent, 0, 100, 0, (height-Wallpaper.height)/2));
            image(this.Wallpaper, 0, 0,map(Percent, 0, 100, width, Wallpaper.width),map(Percent, 0, 100, height, Wallpaper.height));
            translate(-map(Percent, 0, 100, 0, (width-Wallpaper.width)/2), -map(Percent, 0, 100, 0, (height-Wallpaper.height)/2));
            popMatrix();
            
            image(this.Logo, 0, map(Percent, 0, 100, -Logo.height, 0));

            image(this.RadonWords, 0, height - map(Percent, 0, 100, 0, RadonWords.height));
            
            image(this.Fade, 0, 0);
            image(this.Texture, 0, 0);
            // Eased increment: the difference of two cosines over 1.25π to 1.9π, times 10. It is
            // about 0.76 at Percent 0, about 0.98 near 50 and about 0.36 near 95, so the intro
            // starts briskly and slows at the end.
            float step = (cos(map(Percent+5, 0, 100, 1.25f * PI, 1.9f * PI)) - cos(map(Percent, 0, 100, 1.25f * PI, 1.9f * PI))) * 10;

            if (Percent <= 100) {
                Percent += step;
            }
            if (Percent > 100) {
                // wait for a mouse or key press before leaving the splash screen: the frames stop
                // until the press handlers call loop()
                if (!mousePressed && !keyPressed) 
                {
                    noLoop();
                    return false;
                }
                // Clears the intro once, just before the dashboard takes over.
                done = true;
                background(255);
            }
            return done;
        } // end of Display0 method

        /**
         * Draws a dashboard frame in order: scrolling road, dash image, gear digit, lamp masks,
         * LCD texture, button and throttle dial. It then runs the LCD state machine and draws the
         * instructions overlay on top.
         */
        public void Display1() {
            textFont(fontA, 18);
            
            int radonX = width/2 - RadonImg.width/2;
            int radonY = height - RadonImg.height;
            tint(250, 180); 
            pushMatrix();
            rect(width/2-10, roadPosn, 20, 60 + Speed);           
            image(RoadImg, 0, roadPosn, width, height*3);
            
            // roadPosn is an int, so the compound += narrows Speed * 5; 10 m/s moves the road 50
            // px per frame. Once roadPosn passes 0 it jumps back to -2 * height, and the image, 3
            // * height tall, still covers the window.
            roadPosn+=Speed*5;
            if (roadPosn>0)
            roadPosn= -height*2;
            popMatrix();

        // This stuff fits the Radon dash image in  
            
            tint(255, 255);
            image(RadonImg, radonX, radonY);
            image(this.GearShift, 0, height - GearShift.height);
            String gearText = nf(Gear, 1);

            fill(230, 232, 232);
            textFont(fontA, 25);
            text(gearText, 8, 428);
            fill(251, 190, 70);

        // black circles over lights
            if (!LR) {
                pushMatrix();
                tint(255, 140);
                image(BlackMaskImg, 360, 190, 27, 27);/*LR*/
                popMatrix();
            }
            else if (millis() % 600 < 300) {
                image(BlackMaskImg, 360, 190, 27, 27);/*LR*/
            } 
            if (!Neutral) 
            {
                pushMatrix();
                tint(255, 140);
                image(BlackMaskImg, 407, 191, 27, 27);/*N*/
                popMatrix();
            }
            if (!GearChange) 
            {
                pushMatrix();
                tint(255, 140);
                image(BlackMaskImg, 409, 164, 27, 27);/*gearChange*/
                popMatrix();
            }
            else if (GearChange && millis() % 250 < 125) 
            {
                image(BlackMaskImg, 409, 164, 27, 27);/*gearChange*/
            }
            if (!HighBeam) 
            {
                pushMatrix();
                tint(255, 140);
                image(BlackMaskImg, 454, 190, 27, 27);/*Hbeam*/
                popMatrix();
            }
            
            //Sunlight texture
            pushMatrix();
            // The alpha flickers between 30 and 40 over the LCD area.
            tint(255, 30+random(0, 10));      
            image(LCDTextureImg, radonX + 303, radonY + 237, 143, 61);         
            popMatrix();

            //button here
            if (overButton()) 
            {
                fill(120, 120, 120);
                ellipse(420, 324, 15, 15);
            }
            // While the button is held, it shows a larger dot and the held seconds as two digits
            // below it.
            if (overButton() && this.isPressed) 
            {
                ellipse(420, 324, 20, 20);
                fill(250, 250, 250);
                textFont(fontA, 20);
                text(nf((int) getPressTime(), 2), 400, 380);
            }

            showThrottle(throttleX, throttleY);

            // Statemachine for the actual text
            if (stateStr == "MainScreen") {
                stateMainScreen();
            }

            // A press on the main screen opens the trip screen.
            if (stateStr == "MainScreen" && isPressed) {
                changeState();
                stateTripDisplay();
            }

            if (stateStr == "TripDisplay") {
                stateTripDisplay();
            }

            // Holding for 2 or more whole seconds on the trip screen zeroes Distance and stays on
            // that screen.
            if (stateStr == "TripDisplay" && isPressed && getPressTime() > 1) {
                changeState();
                Distance=0f;
                print("Distance reset to:"+Distance);
                stateTripDisplay();
            }
            // Leaving the button alone for 2 or more seconds moves on to settings.
            if (stateStr == "TripDisplay" && !isPressed && getPressTime() < -1) {
                changeState();
                stateSettingsDisplay();
            }
            if (stateStr == "SettingsDisplay") {
                stateSettingsDisplay();
            }

            // From settings, an idle pause returns to the main screen, while a long hold enters
            // the editable pages.
            if (stateStr == "SettingsDisplay" && !isPressed && getPressTime() < -1) {
                changeState();
                stateMainScreen();
            }
            if (stateStr == "SettingsDisplay" && isPressed && getPressTime() > 1) {
                changeState();
                statePulsePerRevolution();
            }
            if (stateStr == "PulsePerRevolution") {
                statePulsePerRevolution();
            }
            // Each editable page works the same way. A press switches to its PP variant, and one
            // second after release the PP variant applies its step and returns. An idle pause of 2
            // seconds moves to the next page. The pulse page only switches back, changing no
            // value.
            if (stateStr == "PulsePerRevolution" && isPressed) {
                changeState();
                statePulsePerRevolutionPP();
            }
            if (stateStr == "PulsePerRevolutionPP") {
                statePulsePerRevolutionPP();
            }
            if (stateStr == "PulsePerRevolutionPP" && !isPressed && getPressTime() < 0) {
                changeState();
                statePulsePerRevolution();
            }
            if (stateStr == "PulsePerRevolution" && !isPressed && getPressTime() < -1) {
                changeState();
                stateCircumference();
            }
            if (stateStr == "Circumference") {
                stateCircumference();
            }
            if (stateStr == "Circumference" && isPressed) {
                changeState();
                stateCircumferencePP();
            }
            if (stateStr == "CircumferencePP") {
                stateCircumferencePP();
            }
            // The radius steps by 0.05 m and wraps to 0.25 above 0.4: from 0.3302 one step gives
            // 0.3802, and the next gives 0.4302, which wraps to 0.25.
            if (stateStr == "CircumferencePP" && !isPressed && getPressTime() < 0) {
                wheelRadius += 0.05f;
                if(wheelRadius > 0.4f)
                    wheelRadius =0.25f;
                changeState();
                stateCircumference();
            }
            
            
            if (stateStr == "Circumference" && !isPressed && getPressTime() < -1) {
                changeState();
                stateShiftRPM();
            }
            if (stateStr == "ShiftRPM") {
                stateShiftRPM();
            }
            if (stateStr == "ShiftRPM" && isPressed) {
                changeState();
                stateShiftRPMPP();
            }
            if (stateStr == "ShiftRPMPP") {
                stateShiftRPMPP();
            }

            // The shift point steps by 100 and wraps back to 3500 above 6000: from 6000 one step
            // gives 6100, which becomes 3500.
            if (stateStr == "ShiftRPMPP" && !isPressed && getPressTime() < 0) {
                ShiftRPM += 100f;
                if(ShiftRPM > 6000f)
                    ShiftRPM = 3500f;
                changeState();
                stateShiftRPM();
            }
            if (stateStr == "ShiftRPM" && !isPressed && getPressTime() < -1) {
                changeState();
                stateWarningTemp();
            }
            if (stateStr == "WarningTemp") {
                stateWarningTemp();
            }
            if (stateStr == "WarningTemp" && isPressed) {
                changeState();
                stateWarningTempPP();
            }
            if (stateStr == "WarningTempPP") {
                stateWarningTempPP();
            }
            // The warning temperature steps by 5 from 75 to 105; 110 wraps to 75.
            if (stateStr == "WarningTempPP" && !isPressed && getPressTime() < 0) {
                WarningTemp += 5f;
                if(WarningTemp>105f)
                    WarningTemp=75f;
                changeState();
                stateWarningTemp();
            }
            // The last page returns to the main screen after an idle pause.
            if (stateStr == "WarningTemp" && !isPressed && getPressTime() < -1) {
                changeState();
                stateMainScreen();
            }
            // Drawn last so the instructions overlay and hand image sit above the whole dashboard.
            DButtons.Display1();
        } //end of Display1

        /**
         * Clears the button state and sets both timestamps to now, so the next state's timers
         * start at 0. It also drops a press that is still held, so one press advances only one
         * step. Each caller then draws the new state, and that state's method sets stateStr.
         */
        private void changeState() {
            print("\nFrom " + stateStr + " to ");
            timePressed = millis() / 1000;
            timeReleased = millis() / 1000;
            isPressed = false;
            pressDuration = 0;

        } 

        /**
         * Main LCD readout. Positions are fractions of the LCD box: the RPM value sits at x 350 +
         * 143 * 0.762 ≈ 459 and y 240 + 65 * 0.246 ≈ 256.
         */
        public void stateMainScreen() 
        {
            stateStr = "MainScreen";
            String tempText = nf((int) Temp, 2);
            String rpmText = nf((int) RPM, 3);
            String speedText = nf((int) (Speed * 3.6f), 2);
            String voltText = nf(Volt, 2, 1);
            // nf pads the integer part to six digits, so the starting 1121.2 m shows as 000001.1.
            String distText = nf(Distance / 1000, 6, 1);

            fill(1, 50, 70);
            textFont(fontA, 15);
            text(rpmText, LCDX + LCDWidth * 0.762f, LCDY + LCDHeight * 0.246f);
            // A "=> " marker is drawn left of any reading whose limit is exceeded or that
            // WarningType names; the RPM marker sits on the label line.
            if (WarningType == "RPM" || RPM > ShiftRPM)
                text("=> ", LCDX + LCDWidth * 0.762f - textWidth("=> "), LCDY + LCDHeight * 0.462f);
            text("RPM", LCDX + LCDWidth * 0.755f, LCDY + LCDHeight * 0.462f);
            text(tempText + " C", LCDX + LCDWidth * 0.762f, LCDY + LCDHeight * 0.677f);
            if (WarningType == "TEMP" || Temp > WarningTemp)
                text("=> ", LCDX + LCDWidth * 0.762f - textWidth("=> "), LCDY + LCDHeight * 0.677f);
            text(voltText + " V", LCDX + LCDWidth * 0.762f, LCDY + LCDHeight * 0.892f);
            if (WarningType == "VOLT" || Volt < LowVolt)
                text("=> ", LCDX + LCDWidth * 0.762f - textWidth("=> "), LCDY + LCDHeight * 0.892f);
            text(distText + " km", LCDX + LCDWidth * 0.042f, LCDY + LCDHeight * 0.892f);
            textFont(fontA, 40);
            text(speedText, LCDX + LCDWidth * 0.175f, LCDY + LCDHeight * 0.554f);
            tint(225, 255); 
            if (WarningType != "NONE")
                DButtons.WarningPointer();
        } 

        /**
         * Shows the same Distance as the main screen; a long hold on this screen zeroes it.
         */
        public void stateTripDisplay() 
        {
            stateStr = "TripDisplay";
            String distText = nf(Distance / 1000, 6, 1);

            fill(1, 50, 70);
            textFont(fontA, 15);
            text("TRIP", LCDX + LCDWidth*0.364f, LCDY + LCDHeight*0.446f);
            text(distText + " km", LCDX + LCDWidth*0.224f, LCDY + LCDHeight*0.646f);
        } 

        public void stateSettingsDisplay()
        {
            stateStr = "SettingsDisplay";
            fill(1, 50, 70);
            textFont(fontA, 15);
            text("SETTINGS", LCDX + LCDWidth*0.287f, LCDY + LCDHeight*0.446f);
        } 

        public void statePulsePerRevolution() 
        {
            stateStr = "PulsePerRevolution";
            fill(1, 50, 70);
            textFont(fontA, 15);
            text("PulsePerRev", LCDX + LCDWidth*0.287f, LCDY + LCDHeight*0.446f);
        }

        public void statePulsePerRevolutionPP() {
            stateStr = "PulsePerRevolutionPP";
            fill(1, 50, 70);
            textFont(fontA, 15);
            text("PulsePerRev ++", LCDX + LCDWidth*0.287f, LCDY + LCDHeight*0.446f);
        } 

        /**
         * Shows the circumference 2πr in centimetres: the starting radius 0.3302 m gives 207.5 cm.
         */
        public void stateCircumference() 
        {
            stateStr = "Circumference";
            String circumferenceText = nf((wheelRadius * 2 * PI * 100), 3, 1);

            fill(1, 50, 70);
            textFont(fontA, 15);
            text("Circumference", LCDX + LCDWidth*0.2168f, LCDY + LCDHeight*0.446f);
            text(circumferenceText + " cm", LCDX + LCDWidth*0.224f, LCDY + LCDHeight*0.646f);
        }

        public void stateCircumferencePP() 
        {
            stateStr = "CircumferencePP";
            String circumferenceText = nf((wheelRadius * 2 * PI * 100), 3, 1);

            fill(1, 50, 70);
            textFont(fontA, 15);
            text("Circumference ++", LCDX + LCDWidth*0.2168f, LCDY + LCDHeight*0.446f);
            text(circumferenceText + " cm", LCDX + LCDWidth*0.224f, LCDY + LCDHeight*0.646f);
        } 

        
        public void stateShiftRPM() 
        {
            stateStr = "ShiftRPM";
            // nf pads to four digits, so 3500 through 6000 show unchanged.
            String shiftText = nf((int) ShiftRPM, 4);

            fill(1, 50, 70);
            textFont(fontA, 15);
            text("Shift RPM", LCDX + LCDWidth*0.287f, LCDY + LCDHeight*0.446f);
            text(shiftText + " ", LCDX + LCDWidth*0.384f, LCDY + LCDHeight*0.646f);
        } 

        public void stateShiftRPMPP() {
            stateStr = "ShiftRPMPP";
            String shiftText = nf((int) ShiftRPM, 4);

            fill(1, 50, 70);
            textFont(fontA, 15);
            text("Shift RPM ++", LCDX + LCDWidth*0.287f, LCDY + LCDHeight*0.446f);
            text(shiftText + " ", LCDX + LCDWidth*0.384f, LCDY + LCDHeight*0.646f);
        } 

        public void stateWarningTemp() {
            stateStr = "WarningTemp";
            String warningText = nf((int) WarningTemp, 2);

            fill(1, 50, 70);
            textFont(fontA, 15); 
            text("Warning Temp", LCDX + LCDWidth*0.237f, LCDY + LCDHeight*0.446f);
            text(warningText + " C", LCDX + LCDWidth*0.386f, LCDY + LCDHeight*0.646f);
        }

        public void stateWarningTempPP() {
            stateStr = "WarningTempPP";
            String warningText = nf((int) WarningTemp, 2);

            fill(1, 50, 70);
            textFont(fontA, 15);
            text("Warning Temp ++", LCDX + LCDWidth*0.237f, LCDY + LCDHeight*0.446f);
            text(warningText + " C", LCDX + LCDWidth*0.384f, LCDY + LCDHeight*0.646f);
        } 

    } // end of class Mechanism_Radon

    /**
     * Horizontal slider whose handle is a square the bar's height on a side; the handle eases
     * toward the dragged position.
     */
    class HScrollbar
    {
        int swidth, sheight; // width and height of bar
        int xpos, ypos; // x and y position of bar
        float spos, newspos; // x position of slider
        int sposMin, sposMax; // max and min values of slider
        int loose; // how loose/heavy
        boolean over; // is the mouse over the slider?
        boolean locked;
        float ratio;
        PImage ThrottlePic;
        PImage ThrottleArrow;


        HScrollbar(int xpos, int yPos, int swidth, int sheight, int loose)
        {
            ThrottlePic= loadImage("Throttle.gif");
            ThrottleArrow = loadImage("ThrottleArrow.gif");
            this.swidth = swidth;
            this.sheight = sheight;
            ratio = (float) swidth / (swidth - sheight);
            this.xpos = xpos;
            // The given y is taken as the bar's centre line; ypos stores the top edge.
            this.ypos = yPos - this.sheight / 2;
            // The handle starts centred. For setup's bar it sits at 700 + 40 - 10 = 730 and moves
            // between 700 and 760.
            spos = this.xpos + this.swidth / 2 - this.sheight / 2;
            newspos = spos;
            sposMin = this.xpos;
            sposMax = this.xpos + this.swidth - this.sheight;
            this.loose = loose;
        }

        public void update() 
        {
            if (over()) {
                over = true;
            } else {
                over = false;
            }
            // A grab must start over the bar. Once locked, dragging off the bar still moves the
            // handle until release.
            if (mousePressed && over) {
                locked = true;
            }
            if (!mousePressed) {
                locked = false;
            }
            if (locked) {
                newspos = constrain(mouseX - sheight / 2, sposMin, sposMax);
            }
            // Moves 1/loose of the gap per call and stops within 1 px; with loose 5, a 30 px gap
            // closes by 6 px.
            if (abs(newspos - spos) > 1) {
                spos = spos + (newspos - spos) / loose;
            }
        }

        /**
         * Int overload; the call in update passes int arguments, so that call uses this overload.
         */
        public int constrain(int value, int min, int max) {
            return min(max(value, min), max);
        }

        public boolean over() {
            if (mouseX > xpos && mouseX < xpos + swidth && mouseY > ypos && mouseY < ypos + sheight) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * The handle darkens while hovered or dragged.
         */
        public void display() {
            fill(255);
            rect(xpos, ypos, swidth, sheight);
            if (over || locked) {
                fill(13, 12, 10);
            } else {
                fill(160, 162, 162);
            }
            rect(spos, ypos, sheight, sheight);
        }

        /**
         * Draws the dial images centred on the bar's top-left corner; the arrow turns clockwise on
         * screen, up to a quarter turn at 1.
         */
        public void Throttle(float throttle) {
            pushMatrix();
            tint(255, 255);// throttle border
            translate(xpos, ypos);

            imageMode(CENTER);

            image(ThrottlePic, 0, 0);
            rotate(map(throttle, 0, 1, 0, PI / 2));
            
            image(ThrottleArrow, 0, 0);
            imageMode(CORNER);

            popMatrix();
        }

        /**
         * Fraction of the bar's width to the left of the handle. It runs from 0 at the left end to
         * (swidth - sheight) / swidth at the right, which is 0.75 for setup's bar; the start
         * position 730 gives 0.375.
         */
        public float getPos() {


            return (spos - xpos) / swidth;
        } 
    } // end of HScrollbar class

    /**
     * Loads overlay images and draws them on request. dashVals holds three codes, all set to 0
     * here and read through ReturnVals.
     */
    class Dashboard_button
    {
        int x, y;
        Dashboard_values dashVals;
        PImage Instructions;
        PImage Hand;
        PImage RPMerror;
        PImage TempError;
        PImage WarningPointer;
        PImage InstructionsON;
        boolean isPressed;

        Dashboard_button() {
            Instructions = loadImage("Instructions.gif");
            Hand = loadImage("Hand.gif");
            RPMerror = loadImage("GearError.gif");
            TempError = loadImage("TempError.gif");
            WarningPointer = loadImage("WarningPointer.gif");
            InstructionsON = loadImage("InstructionsON.gif");
            isPressed = false;
            dashVals = new Dashboard_values();
            dashVals.indicator = 0;
            dashVals.gear = 0;
            dashVals.light = 0;
        }

        public void setPressed(boolean isPressed)
        {
            this.isPressed = isPressed;
        }
        public void keyPressed()
        {
        }

        /**
         * Stretches the instructions image over the whole window at near-full opacity and draws
         * the hand image 5 px up and left of the cursor.
         */
        public void Display1()
        {
            tint(255, 250);
            image(Instructions, 0, 0, width, height);
            tint(255, 150);
            image(Hand, mouseX - 5, mouseY - 5);
        }

        /**
         * Each of these draws its image at the window's top-left corner with whatever tint is
         * current.
         */
        public void InstructionsON() {
            image(InstructionsON, 0, 0);
        }
        public void WarningPointer() {
            image(WarningPointer, 0, 0);
        }
        public void RPMerror() {
            image(RPMerror, 0, 0);
        }
        public void TempError() {
            image(TempError, 0, 0);
        }

        // 'G' gear, 'I' indicator, 'L' light; anything else gives 112233
        public int ReturnVals(char code)
        {
            int value;
            switch (code)
            {
            case 'G':
                value = dashVals.gear;
                break;
            case 'L':
                value = dashVals.light;
                break;
            case 'I':
                value = dashVals.indicator;
                break;
            default:
                value = 112233;
                break;
            }
            return value;
        }
    } // end of button class

    /**
     * Plain holder for three integer codes, read through ReturnVals.
     */
    class Dashboard_values 
    {
        int indicator;
        int gear;
        int light;
    }

    static public void main(String[] args) 
    {
        // Starts the sketch by its class name in present mode, with the given background and
        // stop-button colours.
        PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--stop-color=#cccccc", "Radon" });
    }
}
