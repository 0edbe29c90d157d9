package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * The end of the championship: the player's final place and, for a podium place, its trophy.
 * The constructor records the trophy, ends the championship and saves.
 */
public class EndOfCareerScreen extends MainUSRScreen
{
	public static final int NO_TROPHY = -1;

	private int position;
	private int trophy;
	private OtherAchievements achievements;

	/**
	 * @param position the player's 1-based final place (CGUserCareer.FindHumanPosition())
	 */
	public EndOfCareerScreen(int position)
	{
		this.position = position;

		drawCash = true;
		drawFP = true;

		trophy = trophyForPosition(position);
		// This instance is used by leftSoftButton to show the queued notices.
		achievements = new OtherAchievements();
		if(trophy != NO_TROPHY)
			OtherAchievements.complete(trophy);

		// The championship is ended before saving, so the saved career does not resume it.
		CGUserCareer.championshipStarted = false;
		CGUserCareer.writeToStore();
		OtherAchievements.writeToStore();

		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, null, null);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "CAREER_FINISHED")));
	}

	/**
	 * Place 1 -> GOLD_TROPHY, 2 -> SILVER_TROPHY, 3 -> BRONZE_TROPHY, any other -> NO_TROPHY.
	 */
	public static int trophyForPosition(int position)
	{
		if(position == 1)
			return OtherAchievements.GOLD_TROPHY;
		if(position == 2)
			return OtherAchievements.SILVER_TROPHY;
		if(position == 3)
			return OtherAchievements.BRONZE_TROPHY;
		return NO_TROPHY;
	}

	public void draw()
	{
		int x = ApplicationData.screenWidth / 2;
		int h = ApplicationData.defaultFont.getFontHeight();
		int y = ApplicationData.screenHeight / 4;

		Utils.drawString(ApplicationData.lp.getTranslatedString(Options.languageID, "CAREER_FINAL_PLACE"), x, y, 17, 0);
		Utils.drawString(ApplicationData.defaultFont.encodeDynamicString(position + " / " + CGUserCareer.NUM_CARS), x, y + 3 * h / 2, 17, 0);
		if(trophy != NO_TROPHY)
			Utils.drawString(ApplicationData.lp.getTranslatedString(Options.languageID, OtherAchievements.achievementHeaderDescription[trophy]), x, y + 4 * h, 17, 0);
	}

	/**
	 * The achievements the championship completed are shown first, then the main menu.
	 */
	public boolean leftSoftButton()
	{
		// With false and null, the main menu follows the last notice.
		if(!achievements.checkAchievementToShowExists(false, null))
			ApplicationData.goToMainMenu();
		return true;
	}

	public boolean onFireAction()
	{
		return leftSoftButton();
	}
}
