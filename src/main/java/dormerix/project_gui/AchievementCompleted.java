package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.Graphic2D;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

import java.util.Vector;

/**
 * The notice of one newly completed achievement (queued by OtherAchievements.complete). OK shows
 * the next queued notice, or else goes on to the screen the notices were shown on the way to.
 */
public class AchievementCompleted extends MainUSRScreen
{
	private boolean inGame;
	private UIScreen report;
	private String header;
	private Vector mainText;

	/**
	 * @param inGame true when shown between a race and its results
	 * @param report the screen to go on to after the last notice; null goes to the main menu
	 * @param text the achievement's text, already translated
	 * @param header the achievement's name, already translated
	 */
	public AchievementCompleted(boolean inGame, UIScreen report, String text, String header)
	{
		this.inGame = inGame;
		this.report = report;
		this.header = header;


		// The text width leaves an 8 pixel margin on each side of the screen.
		mainText = Utils.splitText(text, "+", ApplicationData.screenWidth - 16, 2);

		// The achievement is already set; keep it even if the game is left on this notice.
		OtherAchievements.writeToStore();

		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, null, null);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "ACHIEVEMENT_COMPLETED")));
	}

	public void draw()
	{
		int w = ApplicationData.screenWidth;
		int centerY = ApplicationData.screenHeight * 2 / 5;
		int fh = ApplicationData.defaultFont.getFontHeight();
		// When there is no background image, a half height of 40 still places the header above the
		// centre and the text below it.
		int bgHalf = (ObjectsCache.achievementBackground != null) ? ObjectsCache.achievementBackground.GetHeight() / 2 : 40;

		Utils.drawString(header, w / 2, centerY - bgHalf - fh / 2, 33, 0);

		Graphic2D.DrawImage(ObjectsCache.achievementBackground, w / 2, centerY, 3);
		Graphic2D.DrawImage(ObjectsCache.achievementCompleted[0], w / 2, centerY, 3);

		int h = ApplicationData.smallGreyFont.getFontHeight();
		int y = centerY + bgHalf + h / 2;
		for(int i = 0; i < mainText.size(); i++)
			Utils.drawString((String) mainText.elementAt(i), w / 2, y + i * h, 17, 2);
	}

	public boolean leftSoftButton()
	{
		// When another notice is queued, this call shows it and returns true. inGame and report
		// are passed along so that the last notice still goes on to the same screen.
		if(!new OtherAchievements().checkAchievementToShowExists(inGame, report))
		{
			// This is the last notice, so go to where the notices were leading.
			if(report != null)
				UIScreen.SetCurrentScreen(report);
			else
				ApplicationData.goToMainMenu();
		}
		return true;
	}

	public boolean onFireAction()
	{
		return leftSoftButton();
	}
}
