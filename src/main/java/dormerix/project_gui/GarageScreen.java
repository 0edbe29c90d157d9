/*
 * Lets the player pick a kart and set three tuning values for it, each an integer from 0 to 6
 * drawn as a row of seven cells. currentMenuElement is the focused row: 0 to 2 are the
 * SettingsControll rows and 3 is the kart row, where left and right step CGUserCareer.currentKart
 * and UpdateForCar reloads the picture, name and stored values. Row r owns left arrow ID 102+2r
 * and right arrow ID 103+2r, and ActualizeButtons hides every arrow pair except the focused row's.
 * Edited values go back into CGUserCareer.playerKarts when the kart is switched, or when the right
 * soft button confirms and opens CareerScreen.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIAnimatedButtonH;
import dormerix.core_gui.UIAnimatedButtonV;
import dormerix.core_gui.UIButton;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.Graphic2D;
import dormerix.graphic2d.TextureManager;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

public class GarageScreen extends MainUSRScreen {

    private final int UP_ARROW_ID = 100;
    private final int DOWN_ARROW_ID = 101;
    /**
     * Per-row arrow IDs are computed from these two with a stride of 2, so IDs 102 to 109 are
     * taken by the three setting rows plus the kart row.
     */
    private final int LEFT_ARROW1_ID = 102;
    private final int RIGHT_ARROW1_ID = 103;
    /**
     * Number of tuning rows; it sizes controlls and the layout height, and it is the first
     * currentMenuElement value that switches kart instead of editing a setting.
     */
    private final int MAX_SETTINGS = 3;
    private CGTexture carName;
    private String carID;
    private int m_nStartControllsY;
    /**
     * Ranges from 0 to menuElements.length; the top value is the kart row, which no
     * SettingsControll covers, so draw highlights no bar then.
     */
    private int currentMenuElement = 0;
    CGTexture carTexture = null;
    SettingsControll[] controlls = new SettingsControll[MAX_SETTINGS];
    private String[] menuElements;

    /**
     * Row pitch is the bar height plus a quarter of it by integer division: a 20-pixel bar gives
     * 20 + 5 = 25. This pitch, not SettingsControll.GetHeight, places every row and arrow.
     */
    public int GetSettingsControllHeight() {
        return ObjectsCache.settingsSelectBar[0].GetHeight() + (ObjectsCache.settingsSelectBar[0].GetHeight() / 4);
    }

    @Override
    public void autoSize() {
    }

    public GarageScreen() {

        menuElements = new String[]
                {
                    "ID_TUNING_MENU_TYRES",
                    "ID_TUNING_MENU_ENGINE",
                    "ID_TUNING_MENU_BRAKES"};

        // Falls back to the first kart's image when the current kart's image fails to load;
        // UpdateForCar later in the constructor loads the picture again.
        carTexture = TextureManager.AddTexture("/car_" + (CGUserCareer.currentKart + 1) + ".png");
        if (carTexture == null) {
            carTexture = TextureManager.AddTexture("/car_1.png");
        }

        // Rows are stacked upward from the soft button area: a 320-pixel screen, a 30-pixel soft
        // button and a 25-pixel pitch give a first row at 320 - 30 - 75 = 215.
        m_nStartControllsY = ApplicationData.screenHeight - ObjectsCache.menuSbOK.GetHeight() - (MAX_SETTINGS * GetSettingsControllHeight());

        currentMenuElement = 0;

        setSoftButtonImage(null, null, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);

        setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "ID_GARAGE_SCREEN_HEADER")));

        // The controls must exist before UpdateForCar, which writes their values; rows sit one
        // pitch apart, e.g. at 215, 240 and 265.
        controlls[0] = new SettingsControll("GEAR_RATIO", "GEAR_RATIO_SHORT", "GEAR_RATIO_LONG", m_nStartControllsY);
        controlls[1] = new SettingsControll("SUSPENSION", "SUSPENSION_STIFF", "SUSPENSION_SOFT", m_nStartControllsY + GetSettingsControllHeight());
        controlls[2] = new SettingsControll("BRAKE_BIAS", "BRAKE_BIAS_REAR", "BRAKE_BIAS_FRONT", m_nStartControllsY + 2 * GetSettingsControllHeight());

        UpdateForCar(CGUserCareer.currentKart);


        // Up arrow sits just above the first row and down arrow just below the last; both are
        // centred using the up image's width.
        UIAnimatedButtonV btn_up = new UIAnimatedButtonV(ApplicationData.screenWidth / 2 - ObjectsCache.setUpImg.GetWidth() / 2, m_nStartControllsY - ObjectsCache.scrollUpImg.GetHeight(), ObjectsCache.setUpImg, ObjectsCache.setUpImg, UP_ARROW_ID);
        btn_up.setScreen(this);
        btn_up.setAnimDir(1);

        addButton(btn_up);

        UIAnimatedButtonV btn_down = new UIAnimatedButtonV(ApplicationData.screenWidth / 2 - ObjectsCache.setUpImg.GetWidth() / 2, m_nStartControllsY + MAX_SETTINGS * GetSettingsControllHeight(), ObjectsCache.setDownImg, ObjectsCache.setDownImg, DOWN_ARROW_ID);
        btn_down.setScreen(this);
        btn_down.setAnimDir(-1);

        addButton(btn_down);

        // Row arrows sit seven selected-cell widths either side of the screen centre; arrowY
        // matches the cell line drawn at three quarters of the bar height in
        // SettingsControll.Draw.
        int arrowX1 = ApplicationData.screenWidth / 2 - 7 * ObjectsCache.settingsSelectRect[1].GetWidth() - ObjectsCache.setLeftImg.GetWidth() / 2;
        int arrowX2 = ApplicationData.screenWidth / 2 + 7 * ObjectsCache.settingsSelectRect[1].GetWidth() - ObjectsCache.setRightImg.GetWidth() / 2;
        int arrowY = m_nStartControllsY + 3 * ObjectsCache.settingsSelectBar[0].GetHeight() / 4 - ObjectsCache.setLeftImg.GetHeight() / 2;

        // Row i gets left ID 102+2i and right ID 103+2i, so this loop makes 102 to 107;
        // ActualizeButtons and actionSoftButton rely on this numbering.
        for (int i = 0; i < MAX_SETTINGS; i++) {
            UIAnimatedButtonH btn_left = new UIAnimatedButtonH(arrowX1, arrowY, ObjectsCache.setLeftImg, ObjectsCache.setLeftImg, LEFT_ARROW1_ID + 2 * i);
            btn_left.setScreen(this);
            btn_left.setAnimDir(-1);

            addButton(btn_left);

            UIAnimatedButtonH btn_right = new UIAnimatedButtonH(arrowX2, arrowY, ObjectsCache.setRightImg, ObjectsCache.setRightImg, RIGHT_ARROW1_ID + 2 * i);
            btn_right.setScreen(this);
            btn_right.setAnimDir(1);

            addButton(btn_right);
            arrowY += GetSettingsControllHeight();
        }

        // arrows next to the car picture switch between karts
        arrowY = m_nStartControllsY / 2 - ObjectsCache.setLeftImg.GetHeight() / 2;
        // Placed at a quarter and three quarters of the screen width, at the same height as the
        // car picture, which draw places at half of m_nStartControllsY.
        arrowX1 = ApplicationData.screenWidth / 4 - ObjectsCache.setLeftImg.GetWidth() / 2;
        arrowX2 = 3 * ApplicationData.screenWidth / 4 - ObjectsCache.setLeftImg.GetWidth() / 2;

        // A single pass making IDs 108 and 109, the pair ActualizeButtons shows when
        // currentMenuElement is 3.
        for (int i = 0; i < 1; i++) {
            UIAnimatedButtonH btn_left = new UIAnimatedButtonH(arrowX1, arrowY, ObjectsCache.setLeftImg, ObjectsCache.setLeftImg, LEFT_ARROW1_ID + 6 * (i + 1));
            btn_left.setScreen(this);
            btn_left.setAnimDir(-1);

            addButton(btn_left);

            UIAnimatedButtonH btn_right = new UIAnimatedButtonH(arrowX2, arrowY, ObjectsCache.setRightImg, ObjectsCache.setRightImg, RIGHT_ARROW1_ID + 6 * (i + 1));
            btn_right.setScreen(this);
            btn_right.setAnimDir(1);

            addButton(btn_right);
        }

        // Must come after every arrow is added, since ActualizeButtons calls methods on findByID
        // results without a null check.
        ActualizeButtons();

    }

    /**
     * Hides and deselects all eight row arrows, then shows only the pair for currentMenuElement,
     * so only the focused row's arrows can be pressed.
     */
    protected void ActualizeButtons() {
        for (int i = LEFT_ARROW1_ID; i < LEFT_ARROW1_ID + 8; i++) {
            findByID(i).setVisible(false);
            findByID(i).setSelect(false);
        }

        findByID(LEFT_ARROW1_ID + 2 * currentMenuElement).setVisible(true);
        findByID(RIGHT_ARROW1_ID + 2 * currentMenuElement).setVisible(true);

    }

    /**
     * Refreshes the screen for kart nCarId: picture, soft buttons, tuning values, name image and
     * the counter label. A locked kart gets the locked picture and no soft buttons, and
     * rightSoftButton refuses to confirm it.
     */
    protected void UpdateForCar(int nCarId) {


        if (CGUserCareer.isKartAvailable(nCarId) == true) {
            carTexture = TextureManager.AddTexture("/car_" + (nCarId + 1) + ".png");
            if (carTexture == null) {
                carTexture = TextureManager.AddTexture("/car_1.png");
            }

            setSoftButtonImage(null, null, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);

        } else {
            carTexture = TextureManager.AddTexture("/car_locked.png");

            setSoftButtonImage(null, null, null, null);
        }


        // Values come from the kart's stored setup even when it is locked, so its bars still show
        // them.
        controlls[0].value = CGUserCareer.playerKarts[nCarId].gearratio;
        controlls[1].value = CGUserCareer.playerKarts[nCarId].suspension;
        controlls[2].value = CGUserCareer.playerKarts[nCarId].brakebias;

        // Clamps stored values to 0..6, the seven cells Draw has; a stored 9 shows as 6 and a
        // stored -2 as 0.
        for (int i = 0; i < MAX_SETTINGS; i++) {
            if (controlls[i].value < 0) {
                controlls[i].value = 0;
            } else if (controlls[i].value > 6) {
                controlls[i].value = 6;
            }
        }

        carName = TextureManager.AddTexture("/car_" + (nCarId + 1) + "_name.png");

        // Built from nCarId + 1 and menuElements.length, so kart index 1 gives "2/3"; each
        // SettingsControll.Draw renders it.
        carID = ApplicationData.defaultFont.encodeDynamicString((nCarId + 1) + "/" + menuElements.length);

    }

    public void draw() {
        // Same height the kart arrows are centred on, halfway down to the first row.
        int carTop = m_nStartControllsY / 2;

        Graphic2D.DrawImage(carTexture, ApplicationData.screenWidth / 2, carTop, 3);

        // Only the row equal to currentMenuElement gets the highlighted bar.
        for (int i = 0; i < MAX_SETTINGS; i++) {
            controlls[i].Draw(currentMenuElement == i);
        }
    }

    /**
     * For a locked kart this returns false and stores nothing; otherwise it saves the three values
     * into the current kart before leaving for CareerScreen.
     */
    public boolean rightSoftButton() {
        if (CGUserCareer.isKartAvailable(CGUserCareer.currentKart) == false) {
            return false;
        }
        
        CGUserCareer.playerKarts[CGUserCareer.currentKart].gearratio = controlls[0].value;
        CGUserCareer.playerKarts[CGUserCareer.currentKart].suspension = controlls[1].value;
        CGUserCareer.playerKarts[CGUserCareer.currentKart].brakebias = controlls[2].value;
        UIScreen.SetCurrentScreen(new CareerScreen());
                                                                                
        return true;
    }

    public boolean leftSoftButton() {
        return false;
    }

    public boolean onFireAction() {
        return leftSoftButton();
    }

    /**
     * The base class gets the first chance and a true result from it ends here. Otherwise arrows
     * act only when bYes is false. Any left ID (102, 104, 106, 108) goes to onLeftAction and any
     * right ID to onRightAction, which use currentMenuElement rather than the ID pressed; this
     * matches because only the focused row's arrows are visible.
     */
    public boolean actionSoftButton(int nBtnID, boolean bYes) {
        if (!super.actionSoftButton(nBtnID, bYes)) {
            if (bYes == false) {
                unselectAllButtons();
                if (nBtnID == UP_ARROW_ID) {
                    return onUpAction();
                } else if (nBtnID == DOWN_ARROW_ID) {
                    return onDownAction();
                } else if (nBtnID == LEFT_ARROW1_ID || nBtnID == LEFT_ARROW1_ID + 2 || nBtnID == LEFT_ARROW1_ID + 4 || nBtnID == LEFT_ARROW1_ID + 6) {
                    return onLeftAction();
                } else if (nBtnID == RIGHT_ARROW1_ID || nBtnID == RIGHT_ARROW1_ID + 2 || nBtnID == RIGHT_ARROW1_ID + 4 || nBtnID == RIGHT_ARROW1_ID + 6) {
                    return onRightAction();
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Highlights the up arrow; returns false only if no button has that ID.
     */
    public boolean selectUpAction() {
        UIButton btn = findByID(UP_ARROW_ID);
        if (btn != null) {
            btn.setSelect(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Highlights the focused row's left arrow, found as 102 + 2 * currentMenuElement.
     */
    public boolean selectLeftAction() {
        UIButton btn = findByID(LEFT_ARROW1_ID + 2 * currentMenuElement);
        if (btn != null) {
            btn.setSelect(true);
            return true;
        } else {
            return false;
        }
    }

    public boolean selectDownAction() {
        UIButton btn = findByID(DOWN_ARROW_ID);
        if (btn != null) {
            btn.setSelect(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Highlights the focused row's right arrow, found as 103 + 2 * currentMenuElement.
     */
    public boolean selectRightAction() {
        UIButton btn = findByID(RIGHT_ARROW1_ID + 2 * currentMenuElement);
        if (btn != null) {
            btn.setSelect(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves focus down and wraps after the kart row: 3 goes to 0, giving four stops with three
     * settings.
     */
    public boolean onDownAction() {
        currentMenuElement++;
        if (currentMenuElement == menuElements.length + 1) {
            currentMenuElement = 0;
        }
        ActualizeButtons();
        return true;
    }

    /**
     * Moves focus up; from 0 it wraps to menuElements.length, the kart row.
     */
    public boolean onUpAction() {

        currentMenuElement--;

        if (currentMenuElement < 0) {
            currentMenuElement = menuElements.length;
        }

        ActualizeButtons();
        return true;
    }

    /**
     * On a setting row this raises its value, capped at 6, for an unlocked kart. On the kart row
     * it first stores the edited values into the current kart if unlocked, so edits survive the
     * switch, then moves to the next kart, wrapping from NUM_KARTS - 1 to 0, and reloads through
     * UpdateForCar.
     */
    public boolean onRightAction() {

        if (currentMenuElement < MAX_SETTINGS) {
            if (CGUserCareer.isKartAvailable(CGUserCareer.currentKart) == true) {
                controlls[currentMenuElement].IncValue();
            }
        } else {
            if (CGUserCareer.isKartAvailable(CGUserCareer.currentKart) == true) {
                CGUserCareer.playerKarts[CGUserCareer.currentKart].gearratio = controlls[0].value;
                CGUserCareer.playerKarts[CGUserCareer.currentKart].suspension = controlls[1].value;
                CGUserCareer.playerKarts[CGUserCareer.currentKart].brakebias = controlls[2].value;
            }

            CGUserCareer.currentKart++;
            if (CGUserCareer.currentKart >= CGUserCareer.NUM_KARTS) {
                CGUserCareer.currentKart = 0;
            }

            UpdateForCar(CGUserCareer.currentKart);
        }

        return true;
    }

    /**
     * Mirrors onRightAction: lowers the value with a floor of 0, or stores the values and steps to
     * the previous kart; below index 0 it goes to index 2.
     */
    public boolean onLeftAction() {
        if (currentMenuElement < MAX_SETTINGS) {
            if (CGUserCareer.isKartAvailable(CGUserCareer.currentKart) == true) {
                controlls[currentMenuElement].DecValue();
            }
        } else {
            if (CGUserCareer.isKartAvailable(CGUserCareer.currentKart) == true) {
                CGUserCareer.playerKarts[CGUserCareer.currentKart].gearratio = controlls[0].value;
                CGUserCareer.playerKarts[CGUserCareer.currentKart].suspension = controlls[1].value;
                CGUserCareer.playerKarts[CGUserCareer.currentKart].brakebias = controlls[2].value;
            }

            CGUserCareer.currentKart--;
            if (CGUserCareer.currentKart < 0) {
                CGUserCareer.currentKart = 2;
            }

            UpdateForCar(CGUserCareer.currentKart);
        }

        return true;
    }

    public void smsSentFailed(Object o) {
    }

    /**
     * One tuning row: caption on top, min and max labels at the screen edges and seven cells, with
     * the cell at index value drawn highlighted. value stays within 0..6 through IncValue,
     * DecValue and the clamp in UpdateForCar.
     */
    public class SettingsControll {

        String caption;
        String minString;
        String maxString;
        int posY;
        int value = 0;

        public SettingsControll(String key, String keyL, String keyR, int py) {
            posY = py;
            caption = ApplicationData.lp.getTranslatedString(Options.languageID, key);
            minString = ApplicationData.lp.getTranslatedString(Options.languageID, keyL);
            maxString = ApplicationData.lp.getTranslatedString(Options.languageID, keyR);

            // These write fields of the enclosing screen, so each control sets the same values
            // again; strip1Y is where Draw places the car name and counter label.
            drawLogo = false;
            drawStrip1 = true;
            strip1Y = GarageScreen.this.getStrip1Height() / 2 + 27;

        }

        public void Draw(boolean isSelected) {
            int barIndex = 0;
            if (isSelected == true) {
                barIndex = 1;
            }

            // Tiles the bar across the screen with screenWidth / step + 1 copies so a partial tile
            // covers the right edge: width 240 and step 50 give tiles at 0 to 200, reaching 250.
            int step = ObjectsCache.settingsSelectBar[barIndex].GetWidth();
            for (int i = 0; i <= ApplicationData.screenWidth / step; i++) {
                Graphic2D.DrawImage(ObjectsCache.settingsSelectBar[barIndex], i * step, posY, 20);
            }

            int stepRec = ObjectsCache.settingsSelectRect[0].GetWidth();
            // Left edge of the seven cells: half a cell plus three cells and three 1-pixel gaps
            // left of centre. With 10-pixel cells on a 240-pixel screen it is 82, putting cell 3
            // at 115 to 125, centred on 120.
            int startXRect = ApplicationData.screenWidth / 2 - stepRec / 2 - 1 - stepRec - 1 - stepRec - 1 - stepRec;

            int recY = posY + 3 * ObjectsCache.settingsSelectBar[barIndex].GetHeight() / 4;
            for (int i = 0; i < 7; i++) {
                Graphic2D.DrawImage(ObjectsCache.settingsSelectRect[0], startXRect + i * (stepRec + 1), recY, 6);
            }
            // The highlighted cell is drawn over the plain one at the x chosen by value.
            Graphic2D.DrawImage(ObjectsCache.settingsSelectRect[1], startXRect + value * (stepRec + 1), recY, 6);


            // Caption at a quarter of the bar height; the min and max labels share the cells'
            // three-quarter line at the left and right screen edges.
            Utils.drawString(caption, ApplicationData.screenWidth / 2, posY + ObjectsCache.settingsSelectBar[barIndex].GetHeight() / 4, 3, 0);
            Utils.drawString(minString, 0, posY + 3 * ObjectsCache.settingsSelectBar[barIndex].GetHeight() / 4, 6, 0);
            Utils.drawString(maxString, ApplicationData.screenWidth, posY + 3 * ObjectsCache.settingsSelectBar[barIndex].GetHeight() / 4, 10, 0);

            // Car name image above strip1Y and counter label below it, at the right edge; every
            // row draws them on each frame.
            Graphic2D.DrawImage(carName, ApplicationData.screenWidth, strip1Y - getStrip1Height() / 2, 24);
            Utils.drawString(carID, ApplicationData.screenWidth, strip1Y + getStrip1Height() / 2, 40, 0);
            Graphic2D.DrawImage(carName, ApplicationData.screenWidth, strip1Y - getStrip1Height() / 2, 24);
            Utils.drawString(carID, ApplicationData.screenWidth, strip1Y + getStrip1Height() / 2, 40, 0);
        }

        public void IncValue() {
            if (value < 6) {
                value++;
            }
        }

        public void DecValue() {
            if (value > 0) {
                value--;
            }
        }

        /**
         * Bare bar height, without the quarter-height gap GetSettingsControllHeight adds.
         */
        public int GetHeight() {
            return ObjectsCache.settingsSelectBar[0].GetHeight();
        }
    }
}
