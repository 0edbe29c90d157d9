package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.MyGame;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * The championship hub: the next race (m_nRaceID + 1 of 9) and its track, and the way to it, to
 * the standings and to the garage. Saves the career whenever it is shown.
 */
public class CareerScreen extends MainListAnimated
{
	public static final int ITEM_START_RACE = 0;
	public static final int ITEM_STANDINGS = 1;
	public static final int ITEM_GARAGE = 2;
	public static final int ITEM_BACK = 3;

	private String raceText;
	private String trackText;

	public CareerScreen()
	{
		super();

		drawCash = true;
		drawFP = true;

		// what led here (a race, the garage, a new championship) changed the career
		CGUserCareer.writeToStore();

		append(ApplicationData.lp.getTranslatedString(Options.languageID, "CAREER_START_RACE"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "CAREER_STANDINGS"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "CAREER_GARAGE"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "MENU_BACK"));

		// m_nRaceID is 0-based and is shown 1-based, so race 0 reads "1 / " followed by NUM_RACES.
		raceText = ApplicationData.lp.getTranslatedString(Options.languageID, "CAREER_NEXT_RACE") + " " + ApplicationData.defaultFont.encodeDynamicString((CGUserCareer.m_nRaceID + 1) + " / " + CGUserCareer.NUM_RACES);
		// m_nRaceID must lie within RACE_TRACK, because the constructor indexes it directly. The
		// track number picks the "TRACK_NAME_" translation key.
		trackText = ApplicationData.lp.getTranslatedString(Options.languageID, "TRACK_NAME_" + CGUserCareer.RACE_TRACK[CGUserCareer.m_nRaceID]);

		AddArrows();
		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_CHAMPIONSHIPS")));
	}

	public void currentItemSelected(int index)
	{
		switch(index)
		{
		case ITEM_START_RACE:
			// The race type and the track are both looked up by the same race index.
			MyGame.StartRace(CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS, CGEngine.raceIDtoRaceType[CGUserCareer.m_nRaceID], CGUserCareer.RACE_TRACK[CGUserCareer.m_nRaceID]);
			break;
		case ITEM_STANDINGS:
			// the standings read the nicks from the championship's eight cars, which no race may
			// have made yet in this session
			CGEngine.selectedGameMode = CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS;
			CGEngine.SetupCamera();
			CGEngine.testApp.SetupBolids(8);
			UIScreen.SetCurrentScreen(new GeneralListForCareer());
			break;
		case ITEM_GARAGE:
			UIScreen.SetCurrentScreen(new GarageScreen());
			break;
		case ITEM_BACK:
			rightSoftButton();
			break;
		}
	}

	/**
	 * The next race and its track, above the down arrow.
	 */
	public void draw()
	{
		int h = ApplicationData.defaultFont.getFontHeight();
		// The track line is bottom-anchored 4 pixels above the down arrow. The race line sits one
		// font height plus 2 pixels above it.
		int y = ApplicationData.screenHeight - MainUSRScreen.getFooterHeight() - ObjectsCache.setDownImg.GetHeight() - 4;
		Utils.drawString(trackText, ApplicationData.screenWidth / 2, y, 33, 0);
		Utils.drawString(raceText, ApplicationData.screenWidth / 2, y - h - 2, 33, 0);
	}

	public boolean rightSoftButton()
	{
		// Back leads to the game mode choice, not the main menu. The career was already saved by
		// the constructor.
		UIScreen.SetCurrentScreen(new SelectGameMode());
		return true;
	}
}
