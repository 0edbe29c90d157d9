package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIAnimatedButtonV;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.Graphic2D;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.ObjectsCache;

/**
 * Base of the game's menu screens. Its frame: dark background, the caption band, strip 1 (below
 * the caption) and strip 3 (above the footer) when drawStrip1 / drawStrip3, cash (left) and fame
 * points (right) on strip 1's line when drawCash / drawFP, the footer, then draw(), the buttons
 * and the soft buttons.
 */
public class MainUSRScreen extends UIScreen
{
	// There is no logo picture among the game's images, so drawLogo draws nothing.
	public boolean drawLogo = false;
	public boolean drawCash = false;
	public boolean drawFP = false;
	public boolean drawStrip1 = false;
	public boolean drawStrip3 = false;
	// Centre lines of the two strips.
	public int strip1Y;
	public int strip3Y;

	/**
	 * Kept below MainListAnimated.ITEM_ID (1000) so arrow taps never read as item taps.
	 */
	private static final int ARROW_UP_ID = 998;
	private static final int ARROW_DOWN_ID = 999;

	private UICaptionThick m_Caption = null;

	public MainUSRScreen()
	{
		// Computed from screen height and footer height, and computed again by autoSize().
		layoutStrips();
	}

	/**
	 * Adds up and down arrows at the given heights, centred; tapping them acts as the up and down
	 * keys.
	 */
	protected void addUpDownArrows(int yUp, int yDown)
	{
		int x = ApplicationData.screenWidth / 2 - ObjectsCache.setUpImg.GetWidth() / 2;
		UIAnimatedButtonV up = new UIAnimatedButtonV(x, yUp, ObjectsCache.setUpImg, ObjectsCache.setUpImg, ARROW_UP_ID);
		up.setScreen(this);
		up.setAnimDir(1);
		addButton(up);
		UIAnimatedButtonV down = new UIAnimatedButtonV(x, yDown, ObjectsCache.setDownImg, ObjectsCache.setDownImg, ARROW_DOWN_ID);
		down.setScreen(this);
		down.setAnimDir(-1);
		addButton(down);
	}

	public boolean actionSoftButton(int id, boolean bYes)
	{
		if (super.actionSoftButton(id, bYes))
			return true;
		if (id == ARROW_UP_ID || id == ARROW_DOWN_ID)
		{
			// Button selection is cleared, then the arrow acts exactly as the up or down key.
			unselectAllButtons();
			return id == ARROW_UP_ID ? onUpAction() : onDownAction();
		}
		return false;
	}

	public static int getStrip1Height()
	{
		// Twice the caption height. With strip1Y at caption height + half of this, the strip
		// starts right at the caption's bottom edge. With a 14 px font that gives caption 24,
		// strip 48, strip1Y 48.
		return 2 * UICaptionThick.getHeight();
	}

	/**
	 * Room for three lines of small text below the strip's centre line.
	 */
	public static int getStrip3Height()
	{
		// Centred on strip3Y, so six line heights give three lines on each side of the centre,
		// plus 4 px.
		return 6 * ApplicationData.smallGreyFont.getFontHeight() + 4;
	}

	public void setCaptionThick(UICaptionThick caption)
	{
		m_Caption = caption;
	}

	/**
	 * Puts strip 1 right below the caption band and strip 3 right above the footer.
	 */
	public void autoSize()
	{
		layoutStrips();
	}

	private void layoutStrips()
	{
		strip1Y = UICaptionThick.getHeight() + getStrip1Height() / 2;
		// Places strip 3's bottom edge on the footer's top edge.
		strip3Y = ApplicationData.screenHeight - getFooterHeight() - getStrip3Height() / 2;
	}

	/**
	 * Bottom of the caption band (0 without a caption).
	 */
	int getCaptionBottom()
	{
		// Stays 0 until setCaptionThick is called.
		return m_Caption == null ? 0 : UICaptionThick.getHeight();
	}

	static int getFooterHeight()
	{
		// 20 px while the footer image is null.
		return ObjectsCache.menuFooterImage == null ? 20 : ObjectsCache.menuFooterImage.GetHeight();
	}

	protected void drawBackground()
	{
		super.drawBackground();
		int w = ApplicationData.screenWidth;
		// Strips are drawn before the caption and the texts so those appear on top of them.
		if (drawStrip1)
			Graphic2D.FillRect(0xFF1E3048, 0, strip1Y - getStrip1Height() / 2, w, getStrip1Height());
		if (drawStrip3)
			Graphic2D.FillRect(0xFF1E3048, 0, strip3Y - getStrip3Height() / 2, w, getStrip3Height());
		if (m_Caption != null)
			m_Caption.draw();
		if (drawCash)
			Utils.drawString(ApplicationData.defaultFont.encodeDynamicString("$" + CGUserCareer.cash), 4, strip1Y, 6, 0);
		if (drawFP)
			Utils.drawString(ApplicationData.defaultFont.encodeDynamicString(CGUserCareer.GetFamePoints() + " FP"), w - 4, strip1Y, 10, 0);
		// The footer is drawn last of the frame, over anything that reaches into it.
		Graphic2D.DrawImage(ObjectsCache.menuFooterImage, 0, ApplicationData.screenHeight, 36);
	}
}
