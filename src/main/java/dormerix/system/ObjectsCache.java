/*
 * Keeps the shared menu textures in static fields, which one call to load fills. Screens read them
 * directly, for example MainUSRScreen for the footer and MainListAnimated for the arrows. Until
 * load runs, each field is null and the arrays hold null elements.
 */
package dormerix.system;

import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.TextureManager;

/**
 * The menu images shared by every screen, loaded once at start.
 */
public class ObjectsCache
{
	/**
	 * Soft-button images come in pairs, a plain one and an _a one, passed together to
	 * setSoftButtonImage.
	 */
	public static CGTexture menuSbOK;
	public static CGTexture menuSbOK_a;
	public static CGTexture menuSbBACK;
	public static CGTexture menuSbBACK_a;
	public static CGTexture menuSbCANCEL;
	public static CGTexture menuSbCANCEL_a;
	public static CGTexture menuSbPAUSE;
	/**
	 * MainUSRScreen.getFooterHeight uses 20 pixels while this is null.
	 */
	public static CGTexture menuFooterImage;

	/**
	 * The arrays have two slots, filled at indexes 0 and 1 by the loop in load.
	 */
	public static CGTexture[] settingsSelectBar = new CGTexture[2];
	public static CGTexture[] settingsSelectRect = new CGTexture[2];

	public static CGTexture setLeftImg;
	public static CGTexture setRightImg;
	/**
	 * setUpImg and setDownImg size and place the up and down arrows, so their heights shape the
	 * list and text box layouts.
	 */
	public static CGTexture setUpImg;
	public static CGTexture setDownImg;

	public static CGTexture scrollUpImg;
	public static CGTexture scrollLeftImg;
	public static CGTexture scrollRightImg;
	public static CGTexture scrollLeftWImg;
	public static CGTexture scrollRightWImg;

	public static CGTexture achievementBackground;
	public static CGTexture[] achievementCompleted = new CGTexture[2];

	/**
	 * Each path lies under /menu/. The loop builds names such as settings_bar_0.png and
	 * settings_bar_1.png.
	 */
	public static void load()
	{
		menuSbOK = TextureManager.AddTexture("/menu/sb_ok.png");
		menuSbOK_a = TextureManager.AddTexture("/menu/sb_ok_a.png");
		menuSbBACK = TextureManager.AddTexture("/menu/sb_back.png");
		menuSbBACK_a = TextureManager.AddTexture("/menu/sb_back_a.png");
		menuSbCANCEL = TextureManager.AddTexture("/menu/sb_cancel.png");
		menuSbCANCEL_a = TextureManager.AddTexture("/menu/sb_cancel_a.png");
		menuSbPAUSE = TextureManager.AddTexture("/menu/sb_pause.png");
		menuFooterImage = TextureManager.AddTexture("/menu/footer.png");

		for (int i = 0; i < 2; i++)
		{
			settingsSelectBar[i] = TextureManager.AddTexture("/menu/settings_bar_" + i + ".png");
			settingsSelectRect[i] = TextureManager.AddTexture("/menu/settings_rect_" + i + ".png");
			achievementCompleted[i] = TextureManager.AddTexture("/menu/achievement_" + i + ".png");
		}

		setLeftImg = TextureManager.AddTexture("/menu/set_left.png");
		setRightImg = TextureManager.AddTexture("/menu/set_right.png");
		setUpImg = TextureManager.AddTexture("/menu/set_up.png");
		setDownImg = TextureManager.AddTexture("/menu/set_down.png");

		scrollUpImg = TextureManager.AddTexture("/menu/scroll_up.png");
		scrollLeftImg = TextureManager.AddTexture("/menu/scroll_left.png");
		scrollRightImg = TextureManager.AddTexture("/menu/scroll_right.png");
		scrollLeftWImg = TextureManager.AddTexture("/menu/scroll_left_w.png");
		scrollRightWImg = TextureManager.AddTexture("/menu/scroll_right_w.png");

		achievementBackground = TextureManager.AddTexture("/menu/achievement_bg.png");
	}
}
