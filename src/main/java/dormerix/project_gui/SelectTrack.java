package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.HUD;
import dormerix.project_gameplay.MyGame;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * The choice of track for a single race or a time attack run. Tracks the championship has not
 * opened yet (CGUserCareer.isTrackUnlocked) are listed as locked and cannot start.
 */
public class SelectTrack extends MainListAnimated
{
	/**
	 * List index equals track index for isTrackUnlocked, StartRace and the TRACK_NAME_ keys.
	 */
	public static final int NUM_TRACKS = 5;

	private int gameMode;

	/**
	 * @param gameMode CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION or TOURNAMENT_TYPE_TIMEATTACK
	 */
	public SelectTrack(int gameMode)
	{
		super();

		this.gameMode = gameMode;

		for(int i = 0; i < NUM_TRACKS; i++)
		{
			String name = ApplicationData.lp.getTranslatedString(Options.languageID, "TRACK_NAME_" + i);
			// Locked tracks stay in the list so indexes stay aligned with track numbers.
			if(CGUserCareer.isTrackUnlocked(i))
				append(name);
			else
				append(name + " - " + ApplicationData.lp.getTranslatedString(Options.languageID, "TID_LOCKED"));
		}

		AddArrows();
		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, gameMode == CGEngine.TOURNAMENT_TYPE_TIMEATTACK ? "GAME_TYPE_TIME_ATTACK" : "MENU_SELECT_TRACK")));
	}

	/**
	 * The race type a game mode races: time attack runs in time attack, anything else is a race.
	 */
	public static int raceTypeForGameMode(int gameMode)
	{
		// Every mode other than time attack maps to RACE_TYPE_RACE.
		return (gameMode == CGEngine.TOURNAMENT_TYPE_TIMEATTACK) ? CGEngine.RACE_TYPE_TIMEATTACK : CGEngine.RACE_TYPE_RACE;
	}

	public void currentItemSelected(int index)
	{
		// A locked or out-of-range track is ignored silently.
		if(index < 0 || index >= NUM_TRACKS || !CGUserCareer.isTrackUnlocked(index))
			return;
		MyGame.StartRace(gameMode, raceTypeForGameMode(gameMode), index);
	}

	/**
	 * A time attack shows the gold time of the current track, or that it is locked.
	 */
	public void draw()
	{
		// 4 px above the down arrow's top edge.
		int y = ApplicationData.screenHeight - MainUSRScreen.getFooterHeight() - ObjectsCache.setDownImg.GetHeight() - 4;
		if(!CGUserCareer.isTrackUnlocked(currentItem))
		{
			Utils.drawString(ApplicationData.lp.getTranslatedString(Options.languageID, "TRACK_LOCKED_INFO"), ApplicationData.screenWidth / 2, y, 33, 2);
		}
		else if(gameMode == CGEngine.TOURNAMENT_TYPE_TIMEATTACK)
		{
			// Reads the gold time table at three slots per track plus the race type, so track 2
			// reads slot 6 + RACE_TYPE_TIMEATTACK.
			int trackID = currentItem * 3 + CGEngine.RACE_TYPE_TIMEATTACK;
			String text = ApplicationData.lp.getTranslatedString(Options.languageID, "TIMEATTACK_GOLD_TIME") + " " + ApplicationData.smallGreyFont.encodeDynamicString(HUD.formatTimeAsc(CGEngine.timeAttack_GoldTime[trackID]));
			Utils.drawString(text, ApplicationData.screenWidth / 2, y, 33, 2);
		}
	}

	public boolean rightSoftButton()
	{
		// Back returns to the menu this screen came from: the race type menu for a single race,
		// the main menu for time attack.
		if(gameMode == CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION)
			UIScreen.SetCurrentScreen(new SelectRaceType());
		else
			UIScreen.SetCurrentScreen(new SelectGameMode());
		return true;
	}
}
