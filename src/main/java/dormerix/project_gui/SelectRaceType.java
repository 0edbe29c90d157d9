/*
 * Builds the single race menu of three entries (race, 1/4 mile and back), whose list indexes equal
 * the ITEM_ constants. A chosen entry opens the track choice, starts a 1/4 mile race at once, or
 * goes back to the main menu.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.MyGame;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * The single race menu: a race on a chosen track, or the 1/4 mile.
 */
public class SelectRaceType extends MainListAnimated
{
	public static final int ITEM_RACE = 0;
	public static final int ITEM_14MILE = 1;
	public static final int ITEM_BACK = 2;

	public SelectRaceType()
	{
		super();

		append(ApplicationData.lp.getTranslatedString(Options.languageID, "RACE_TYPE_RACE"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_14MILE"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "MENU_BACK"));

		AddArrows();
		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_SINGLE_RACE")));
	}

	public void currentItemSelected(int index)
	{
		// The 1/4 mile skips the track list and starts on track 0. Any other index, back included,
		// acts as the right soft button.
		if(index == ITEM_RACE)
			UIScreen.SetCurrentScreen(new SelectTrack(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION));
		else if(index == ITEM_14MILE)
			MyGame.StartRace(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION, CGEngine.RACE_TYPE_14MILE, 0);
		else
			rightSoftButton();
	}

	/**
	 * The back entry and the back soft button both build a new main menu.
	 */
	public boolean rightSoftButton()
	{
		UIScreen.SetCurrentScreen(new SelectGameMode());
		return true;
	}
}
