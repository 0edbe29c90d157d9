/*
 * Builds the main menu, six translated entries appended in the order of the ITEM_ constants, so an
 * entry's list index equals its constant. currentItemSelected turns the chosen entry into the next
 * screen or an exit.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * The main menu.
 */
public class SelectGameMode extends MainListAnimated
{
	/**
	 * Each value is the entry's position in the list, so the append order in the constructor must
	 * stay in step with these.
	 */
	public static final int ITEM_CHAMPIONSHIP = 0;
	public static final int ITEM_SINGLE_RACE = 1;
	public static final int ITEM_TIME_ATTACK = 2;
	public static final int ITEM_ACHIEVEMENTS = 3;
	public static final int ITEM_OPTIONS = 4;
	public static final int ITEM_EXIT = 5;

	public SelectGameMode()
	{
		super();

		// MainUSRScreen.drawBackground draws the cash at the left and the fame points at the
		// right, both on strip1Y.
		drawCash = true;
		drawFP = true;

		append(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_CHAMPIONSHIPS"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_SINGLE_RACE"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_TIME_ATTACK"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "MENU_ACHIEVEMENTS"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "MENU_OPTIONS"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "MENU_EXIT"));

		AddArrows();
		// The right soft button gets no image, to match rightSoftButton.
		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, null, null);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "MENU_MAIN_MENU")));
	}

	public void currentItemSelected(int index)
	{
		switch(index)
		{
		case ITEM_CHAMPIONSHIP:
			// A championship that has not started goes through ResetAplicationDataTB first, and an
			// unfinished one goes on to the career screen.
			if(!CGUserCareer.championshipStarted)
				UIScreen.SetCurrentScreen(new ResetAplicationDataTB(ResetAplicationDataTB.REASON_NEW_CHAMPIONSHIPS));
			else if(CGUserCareer.m_nRaceID >= CGUserCareer.NUM_RACES)
				// the last race was run but its end was not shown
				UIScreen.SetCurrentScreen(new EndOfCareerScreen(CGUserCareer.FindHumanPosition()));
			else
				UIScreen.SetCurrentScreen(new CareerScreen());
			break;
		case ITEM_SINGLE_RACE:
			UIScreen.SetCurrentScreen(new SelectRaceType());
			break;
		case ITEM_TIME_ATTACK:
			UIScreen.SetCurrentScreen(new SelectTrack(CGEngine.TOURNAMENT_TYPE_TIMEATTACK));
			break;
		case ITEM_ACHIEVEMENTS:
			UIScreen.SetCurrentScreen(new OtherAchievements());
			break;
		case ITEM_OPTIONS:
			UIScreen.SetCurrentScreen(new dormerix.project_gui.Options());
			break;
		// This only clears ApplicationData.gameRunning and sets no new screen.
		case ITEM_EXIT:
			ApplicationData.gameRunning = false;
			break;
		}
	}

	/**
	 * Returns false, so this screen does nothing with the right soft button.
	 */
	public boolean rightSoftButton()
	{
		return false;
	}
}
