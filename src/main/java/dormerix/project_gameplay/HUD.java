/*
 * Holds all head-up display state in static fields and draws it: the lap timer, a vertical race
 * progress bar with checkpoint marks, a coloured checkpoint-delta box and the start countdown.
 * initializeSmallResources loads textures and localized hint text. initializeLargeResources
 * measures the widest time string, and reset zeroes the times and places the nitro and touch
 * icons, which needs the textures already loaded. After that, update copies lap time and nitro
 * level from the human bolid each frame. draw and drawSemaphore read that shared state.
 */
package dormerix.project_gameplay;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.TextureManager;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HUD {
    /**
     * Countdown phase read by drawSemaphore: 0 or below shows "3", 1 shows "2", 2 shows "1", 3 or
     * above shows "GO".
     */
    private static int lightId = 0;

    public static int nitroIconX;
    public static int nitroIconY;

    public static int leftIconX;
    public static int leftIconY;

    public static int rightIconX;
    public static int rightIconY;

    public static int downIconX;
    public static int downIconY;

    public static Image nitroDiod = null;

    public static CGTexture timerIcon = null;
    public static CGTexture txtBg = null;

    public static CGTexture m_BoostIcon = null;
    public static CGTexture m_LeftIcon = null;
    public static CGTexture m_RightIcon = null;
    public static CGTexture m_DownIcon = null;

    public static Vector tapToStartText = new Vector();
    public static Vector tapToBoostText = new Vector();

    /**
     * Copied from the human bolid by update on each frame and zeroed by reset.
     */
    private static long nitroLevel = 0;
    private static long _currentTime = 0;
    /**
     * Pixel width of the widest time text, set by initializeLargeResources; it stays 0 until then,
     * which collapses the checkpoint box and moves the timer icon onto the screen centre.
     */
    private static int timeStringMaxW = 0;
    /**
     * Set to the current wall-clock time by Display1Sec and cleared to 0 by reset.
     */
    public static long m_Display1SecStartTime = 0;

    private final static int HUD_Y_ICONS_BASELINE = 1;


    /**
     * One buffer reused by every formatTimeAsc call; each call clears it first and returns a
     * separate String.
     */
    private static StringBuffer m_sb = new StringBuffer();
    /**
     * disableHUD skips the whole of draw; disableHUDStrings only hides the timer icon.
     */
    public static boolean disableHUD = false;
    public static boolean disableHUDStrings = false;

    public static void setLight(int id) {
        lightId = id;
    }

    /**
     * Needs initializeSmallResources to have run, because m_BoostIcon is dereferenced without a
     * null check while the touch icons are checked.
     */
    public static void reset() {
        nitroLevel = 0;
        setCurrentTime(0);
        setBestTime(0);
        m_Display1SecStartTime = 0;

        // The boost icon sits flush with the right screen edge, 3 pixels below the vertical
        // middle.
        nitroIconX = ApplicationData.screenWidth - m_BoostIcon.m_Image.getWidth();
        nitroIconY = (ApplicationData.screenHeight / 2) + 3;

        if (m_LeftIcon != null) {
            leftIconX = m_LeftIcon.m_Image.getWidth() / 2;
            // Left and right icons sit above a band two soft-key heights tall at the bottom of the
            // screen.
            leftIconY = ApplicationData.screenHeight - (2*ObjectsCache.menuSbOK.GetHeight()) -  m_LeftIcon.m_Image.getHeight();
        }
        if (m_RightIcon != null) {
            // Mirror of the left icon: its right edge is half its own width in from the screen
            // edge.
            rightIconX = ApplicationData.screenWidth - (m_RightIcon.m_Image.getWidth() / 2) - m_RightIcon.m_Image.getWidth();
            rightIconY = ApplicationData.screenHeight - (2*ObjectsCache.menuSbOK.GetHeight()) - m_RightIcon.m_Image.getHeight();
        }
        if (m_DownIcon != null) {
            // The brake icon is centred horizontally and touches the bottom edge.
            downIconX = (ApplicationData.screenWidth/2) - m_DownIcon.m_Image.getWidth() / 2;
            downIconY = ApplicationData.screenHeight - m_DownIcon.m_Image.getHeight();
        }
    }

    public static void Display1Sec() {
        m_Display1SecStartTime = System.currentTimeMillis();
    }

    public static void setNitroLevel(long level) {
        nitroLevel = level;
    }

    /**
     * Reads the human bolid through CGEngine.testApp, so a race must be loaded before this is
     * called.
     */
    public static void update(long deltaTime) {

        // Before the finish the running lap time is shown; from the finish on, the last completed
        // lap time stays frozen on screen.
        if (CGEngine.testApp.GetHumanBolid().GetState() < CGBolid.eStateFinish) {
            setCurrentTime(CGEngine.testApp.GetHumanBolid().GetCurrentLapTime());
        } else {
            setCurrentTime(CGEngine.testApp.GetHumanBolid().GetLastLapTime());
        }

        setNitroLevel(CGEngine.testApp.GetHumanBolid().GetCurrentNitroLevel());
    }

    public static long _lastBestTime = 0;

    /**
     * Only stores the value; nothing in this class draws it.
     */
    public static void setBestTime(long ms) {
        if (_lastBestTime != ms) {
            _lastBestTime = ms;
        }
    }

    public static void setCurrentTime(long ms) {
        _currentTime = ms;
    }

    /**
     * Draws each line centred on x, one smallGreyFont line height below the previous, starting at
     * y.
     */
    public static void DrawInfoText(Graphics g, Vector vText, int x, int y) {
        int step = ApplicationData.smallGreyFont.getFontHeight();

        for (int i = 0; i < vText.size(); i++) {
            Utils.drawString((String) vText.elementAt(i), x, y + i * step, Graphics.HCENTER | Graphics.TOP, 0);
        }
    }

    public static void initStrings() {
        // Translated strings use "+" as the line separator and are wrapped to the screen width.
        tapToBoostText = Utils.splitText(ApplicationData.lp.getTranslatedString(Options.languageID, "ID_PRESS_KEY_TO_BOOST"), "+", ApplicationData.screenWidth, 0);

        tapToStartText = Utils.splitText(ApplicationData.lp.getTranslatedString(Options.languageID, "ID_PRESS_KEY_TO_START"), "+", ApplicationData.screenWidth, 0);

        ApplicationData.defaultFont.encodeDynamicString("TEST");
    }

    public static void initializeSmallResources() {
        timerIcon = TextureManager.AddTexture("/alarmClock.png", 0, 0, null, null);
        txtBg = TextureManager.AddTexture("/bg1.png", 0, 0, null, null);
        m_BoostIcon = TextureManager.AddTexture("/boost.png", 0, 0, null, null);

        // On non-touch devices the three touch icons stay null, which is what the null checks in
        // reset rely on.
        if (ApplicationData.isTouchScreen) {
            m_LeftIcon = TextureManager.AddTexture("/Touch_left.png", 0, 0, null, null);
            m_RightIcon = TextureManager.AddTexture("/Touch_right.png", 0, 0, null, null);
            m_DownIcon = TextureManager.AddTexture("/Touch_Brake.png", 0, 0, null, null);
        }

        initStrings();
    }

    public static void initializeLargeResources() {
        // Measured once from a sample with every digit set to 0 plus padding spaces, and used both
        // for the timer icon offset and for the checkpoint box width.
        timeStringMaxW = Utils.stringWidth(ApplicationData.defaultFont.encodeDynamicString(" 00:00:00 "), 0);
    }


    private static void drawCheckPointTime(Graphics g, int checkPointY) {
        // Starts just right of the progress bar: on a 240-pixel-wide screen the bar is at 8 with
        // width 6 and a 2-pixel border, so the box starts at 8 + 6 + 4 = 18.
        int checkPointTimeX = ((1 * ApplicationData.screenWidth / 30) + (1 * ApplicationData.screenWidth / 35)) + 4;

        int fontHeight = ApplicationData.smallGreyFont.getFontHeight();

        if (CGEngine.testApp.GetBolid(0).m_fxStartDisplayCheckPointDeltaTime > 0) {
            // The delta is in 4096 fixed point and becomes milliseconds here, e.g. 6144 gives
            // 1500.
            int deltaTimeInt = (int)(1000.f*CGEngine.testApp.GetBolid(0).m_fxCheckPointDeltaTime / 4096.f);

            // A positive delta paints the box red; zero or negative paints it green, and the text
            // always shows the absolute value.
            if (deltaTimeInt > 0) {
                g.setColor(0xff0000);
            } else {
                g.setColor(0x00ff00);
            }
            // The box is as wide as the widest time text plus 4 and centred vertically on
            // checkPointY.
            g.fillRect(checkPointTimeX, checkPointY - (fontHeight / 2)-2, 4+timeStringMaxW, ApplicationData.smallGreyFont.getFontHeight() + 4);
            Utils.drawTimeString(Math.abs(deltaTimeInt), checkPointTimeX+2, checkPointY - (fontHeight / 2), Graphics.LEFT | Graphics.TOP, 0);
        }
    }


    public static void draw(Graphics g) {
        if (disableHUD) return;

        int clipX = 0;
        int clipY = 0;
        int clipWidth = ApplicationData.screenWidth;
        int clipHeight = ApplicationData.screenHeight;

        g.setClip(clipX, clipY, clipWidth, clipHeight);

        if (!disableHUDStrings) {
            // Anchored by its top-right corner, 2 pixels left of where the centred time text
            // begins.
            g.drawImage(timerIcon.m_Image, ((ApplicationData.screenWidth / 2) - (timeStringMaxW / 2)) - 2, 1, Graphics.TOP | Graphics.RIGHT);
        }

        int raceProgressX = 0;
        int raceProgressY = 0;
        int raceProgressHeight = 0;
        int raceProgressWidth = 0;



        g.setClip(clipX, clipY, clipWidth, clipHeight);


        int checkPointY = 0;

        // race progress bar is shown only while racing
        if (CGEngine.testApp.GetBolid(0).GetState() == CGBolid.eStateRiding) {
            // Worked example for a 240x320 screen: the bar is at x 8, y 160 - 106 = 54, width 6
            // and height 160, with a 2-pixel dark border drawn behind it.
            raceProgressX = ((1 * ApplicationData.screenWidth / 30));
            raceProgressY = ((ApplicationData.screenHeight / 2) - (ApplicationData.screenHeight / 3));
            raceProgressWidth = (1 * ApplicationData.screenWidth / 35);
            raceProgressHeight = ApplicationData.screenHeight / 2;


            g.setColor(0x2C0A09);
            g.fillRect(raceProgressX - 2, raceProgressY - 2, raceProgressWidth + 4, raceProgressHeight + 4);

            g.setColor(0xFFFFFF);
            g.fillRect(raceProgressX, raceProgressY, raceProgressWidth, raceProgressHeight);

            g.setColor(0x008C11);

            // Progress is 4096 fixed point, filling from the bottom up; 2048 fills 160 * 2048 /
            // 4096 = 80 pixels.
            int currentHorizontalProgressMarker = (int) ((raceProgressHeight * CGEngine.testApp.m_Bolid[0].GetRaceProgress()) / 4096L);
            g.fillRect(raceProgressX, raceProgressY + raceProgressHeight - currentHorizontalProgressMarker, raceProgressWidth, currentHorizontalProgressMarker);


            // checkpoint marks on the progress bar
            if (CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_TIMEATTACK) {
                g.setColor(0x2C0A09);
                // Skips the first and last checkpoint distances, since the bar's bottom and top
                // already mark the start and finish.
                for (int i = 1;
                     i < (CGEngine.testApp.GetTrack().m_arrCheckPointsDistance.length - 1);
                     i++) {
                    // Each distance becomes a fraction of the last distance, then pixels: distance
                    // 500 of 2000 on a 160-pixel bar gives 40 + 1 = 41 pixels up from the bottom.
                    int mark = (int) (((raceProgressHeight *
                            ((4096 * CGEngine.testApp.GetTrack().m_arrCheckPointsDistance[i]) / CGEngine.testApp.GetTrack().m_arrCheckPointsDistance[CGEngine.testApp.GetTrack().m_arrCheckPointsDistance.length - 1]))) / 4096L) + 1;
                    g.drawLine(raceProgressX, raceProgressY + raceProgressHeight - mark, raceProgressX + raceProgressWidth, raceProgressY + raceProgressHeight - mark);


                    // The mark of the checkpoint the player's bolid is at positions the delta box;
                    // otherwise checkPointY stays 0.
                    if (i == CGEngine.testApp.GetBolid(0).m_nCheckPointNumber) {
                        checkPointY = raceProgressY + raceProgressHeight - mark;
                    }
                }
            }
        }

        // Runs even outside racing, with checkPointY 0, so a pending checkpoint delta is still
        // drawn at the top.
        drawCheckPointTime(g, checkPointY);
    }

    /**
     * Formats milliseconds as minutes:seconds:hundredths, each zero-padded to two digits: 83456
     * gives 83 / 60 = 1, 83 % 60 = 23 and 456 / 10 = 45, so "01:23:45". Minutes over 99 simply
     * print more digits.
     */
    public static String formatTimeAsc(long time) {
        m_sb.delete(0, m_sb.length());

        long tmp = 0;
        long buf = 0;
        // minutes;
        buf = time / 1000;
        buf /= 60;
        // append minutes
        tmp = buf;
        if (tmp < 10) m_sb.append(0);

        m_sb.append(tmp);
        m_sb.append(":");
        // secounds
        buf = time / 1000;
        buf %= 60;
        //append secounds
        tmp = buf;
        if (tmp < 10) m_sb.append(0);

        m_sb.append(tmp);
        m_sb.append(":");

        // hundredths
        buf = time % 1000;
        buf /= 10;
        // append hundredths
        tmp = buf;
        if (tmp < 10) m_sb.append(0);

        m_sb.append(tmp);

        return m_sb.toString();
    }


    public static void drawSemaphore(Graphics g) {

        if (lightId <= 0) {
            Utils.drawString(ApplicationData.defaultFont.encodeDynamicString("3"), ApplicationData.screenWidth >> 1, ApplicationData.screenHeight / 3, Graphics.HCENTER | Graphics.TOP, 0);
        } else if (lightId >= 3) {
            Utils.drawString(ApplicationData.defaultFont.encodeDynamicString("GO"), ApplicationData.screenWidth >> 1, ApplicationData.screenHeight / 3, Graphics.HCENTER | Graphics.TOP, 0);
        } else if (lightId == 1) {
            Utils.drawString(ApplicationData.defaultFont.encodeDynamicString("2"), ApplicationData.screenWidth >> 1, ApplicationData.screenHeight / 3, Graphics.HCENTER | Graphics.TOP, 0);
        } else if (lightId == 2) {
            Utils.drawString(ApplicationData.defaultFont.encodeDynamicString("1"), ApplicationData.screenWidth >> 1, ApplicationData.screenHeight / 3, Graphics.HCENTER | Graphics.TOP, 0);
        }
    }
}
