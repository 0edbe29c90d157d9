package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.HUD;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * Result of a time attack run: the time, the medal it earned and its award. The medal is
 * recorded, awarded and saved by the constructor, which runs once per run.
 */
public class EndTimeAttackScreen extends MainUSRScreen
{
	public static final int NO_MEDAL = -1;

	private static final String[] MEDAL_KEYS = {
		"MEDAL_GOLD",
		"MEDAL_SILVER",
		"MEDAL_BRONZE"
	};

	private int time;
	private int medal;
	private int cashAwarded;
	private int fpAwarded;
	private OtherAchievements achievements;

	public EndTimeAttackScreen()
	{
		drawCash = true;
		drawFP = true;

		time = CGEngine.testApp.GetBolid(0).GetTotalTime();
		// The time tables hold three entries per track: track 2 with race type 1 is entry 7.
		medal = medalForTime(time, CGEngine.selectedTrack * 3 + CGEngine.selectedRaceType);

		cashAwarded = cashForMedal(medal);
		fpAwarded = famePointsForMedal(medal);
		CGUserCareer.cash += cashAwarded;
		CGUserCareer.famePoints += fpAwarded;

		achievements = new OtherAchievements();
		// The medal row is the track alone, not track * 3 + race type.
		OtherAchievements.addMedal(CGEngine.selectedTrack, medal);
		// The check runs after addMedal so that it sees the new medal.
		achievements.checkAchievements();
		OtherAchievements.writeToStore();
		CGUserCareer.writeToStore();

		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, null, null);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_TIME_ATTACK")));
	}

	/**
	 * The medal of a total time (ms) on the time attack tables' entry trackID (track * 3 + race
	 * type): under the gold time gold, under the silver time silver, under the bronze time bronze,
	 * else NO_MEDAL. The same strict comparisons as CGEngine.Render's medal countdown.
	 */
	public static int medalForTime(int time, int trackID)
	{
		// The comparisons are strict, so a time equal to the gold time earns silver. This assumes
		// gold < silver < bronze for every entry.
		if(time < CGEngine.timeAttack_GoldTime[trackID])
			return OtherAchievements.MEDAL_GOLD;
		if(time < CGEngine.timeAttack_SilverTime[trackID])
			return OtherAchievements.MEDAL_SILVER;
		if(time < CGEngine.timeAttack_BronzeTime[trackID])
			return OtherAchievements.MEDAL_BRONZE;
		return NO_MEDAL;
	}

	public static int cashForMedal(int medal)
	{
		if(medal == OtherAchievements.MEDAL_GOLD)
			return CGEngine.TIMEATTACK_CASH_FOR_GOLD;
		if(medal == OtherAchievements.MEDAL_SILVER)
			return CGEngine.TIMEATTACK_CASH_FOR_SILVER;
		if(medal == OtherAchievements.MEDAL_BRONZE)
			return CGEngine.TIMEATTACK_CASH_FOR_BRONZE;
		return 0;
	}

	public static int famePointsForMedal(int medal)
	{
		if(medal == OtherAchievements.MEDAL_GOLD)
			return CGEngine.TIMEATTACK_FP_FOR_GOLD;
		if(medal == OtherAchievements.MEDAL_SILVER)
			return CGEngine.TIMEATTACK_FP_FOR_SILVER;
		if(medal == OtherAchievements.MEDAL_BRONZE)
			return CGEngine.TIMEATTACK_FP_FOR_BRONZE;
		return 0;
	}

	public void draw()
	{
		int h = 2 * ApplicationData.defaultFont.getFontHeight();
		int y = ApplicationData.screenHeight / 4;

		// MEDAL_KEYS is indexed by the medal, which needs MEDAL_GOLD, MEDAL_SILVER and
		// MEDAL_BRONZE to be 0, 1 and 2.
		String medalText = ApplicationData.lp.getTranslatedString(Options.languageID, medal == NO_MEDAL ? "MEDAL_NONE" : MEDAL_KEYS[medal]);
		Utils.drawString(medalText, ApplicationData.screenWidth / 2, y, 17, 0);
		EndCompetitionScreen.drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_TIME"), HUD.formatTimeAsc(time), y + h);
		EndCompetitionScreen.drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_CASH"), "+" + cashAwarded, y + 2 * h);
		EndCompetitionScreen.drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_FAME"), "+" + fpAwarded, y + 3 * h);
	}

	/**
	 * Achievements the medal completed are shown first, then the main menu.
	 */
	public boolean leftSoftButton()
	{
		if(!achievements.checkAchievementToShowExists(false, null))
			ApplicationData.goToMainMenu();
		return true;
	}

	public boolean onFireAction()
	{
		return leftSoftButton();
	}
}
