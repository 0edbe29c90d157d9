package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.HUD;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * Results of a race (RACE_TYPE_RACE), opened by CGEngine.Update once the player has finished: the
 * place and time, and what the race earned. Everything is awarded and saved by the constructor,
 * which runs once per race.
 */
public class EndCompetitionScreen extends MainUSRScreen
{
	private int place;
	private int time;
	private int numCars;
	private int cashAwarded;
	private int fpAwarded;
	/**
	 * A value of -1 means no championship points row; only a championship race sets it.
	 */
	private int pointsAwarded = -1;

	public EndCompetitionScreen()
	{
		drawCash = true;
		drawFP = true;

		int[] times = collectTotalTimes();
		int[] places = placesByTime(times);
		numCars = times.length;
		// The player is bolid index 0.
		place = places[0];
		time = times[0];

		cashAwarded = cashForPlace(place);
		fpAwarded = famePointsForPlace(place, CGEngine.m_nCurrrentFamePoints);
		CGUserCareer.cash += cashAwarded;
		CGUserCareer.famePoints += fpAwarded;

		if(CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS)
		{
			// The standings and places are both indexed by bolid index, so entry 0 of the
			// standings must be the player.
			addChampionshipPoints(CGUserCareer.generalClasification, places);
			pointsAwarded = pointsForPlace(place);
			// A podium place is that race's medal: the rows of the medal table are the nine
			// championship races.
			if(place <= 3)
			{
				// The medal column is place - 1: 0 is gold, 1 silver, 2 bronze.
				OtherAchievements.addMedal(CGUserCareer.m_nRaceID, place - 1);
				// The check runs after addMedal so that it sees the new medal.
				new OtherAchievements().checkAchievements();
			}
		}

		if(place == 1)
			new OtherAchievements().wonRace();
		if(OtherAchievements.noCollisions)
			OtherAchievements.complete(OtherAchievements.NO_COLLISIONS);

		// Both stores are written only after every award and achievement has changed.
		OtherAchievements.writeToStore();
		CGUserCareer.writeToStore();

		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, null, null);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_RACE_RESULTS")));
	}

	/**
	 * Total times (ms) of the cars of the race, by bolid index; the player is index 0.
	 */
	private static int[] collectTotalTimes()
	{
		int[] all = new int[CGUserCareer.NUM_CARS];
		int n = 0;
		// Any exception ends the count; the times read before it are kept.
		try
		{
			// The engine does not tell its car count; a race has at most NUM_CARS and GetBolid
			// throws past the last one.
			while(n < all.length)
			{
				all[n] = CGEngine.testApp.GetBolid(n).GetTotalTime();
				n++;
			}
		}
		catch(Exception e) {}

		// With no car read, a single zero time is returned, so places[0] and times[0] still exist
		// and the player comes first.
		if(n == 0)
			return new int[1];
		int[] times = new int[n];
		System.arraycopy(all, 0, times, 0, n);
		return times;
	}

	/**
	 * True when car j finished ahead of car k. The shorter total time is ahead; on equal times the
	 * player (index 0) is behind, as CGEngine.Render counts it, and among the others the lower
	 * index is ahead.
	 */
	public static boolean isAhead(int[] times, int j, int k)
	{
		if(times[j] != times[k])
			return times[j] < times[k];
		if(k == 0)
			return true;
		if(j == 0)
			return false;
		return j < k;
	}

	/**
	 * 1-based place of every car by total time (index = bolid index); the places are 1..n, each
	 * once.
	 */
	public static int[] placesByTime(int[] times)
	{
		// Each place is 1 plus the number of cars ahead, and isAhead orders every pair, so no two
		// places are equal. For times {5000, 5000, 4000}, car 2 is 1st, car 1 is 2nd and the
		// player is 3rd.
		int[] places = new int[times.length];
		for(int k = 0; k < times.length; k++)
		{
			places[k] = 1;
			for(int j = 0; j < times.length; j++)
			{
				if(j != k && isAhead(times, j, k))
					places[k]++;
			}
		}
		return places;
	}

	public static int cashForPlace(int place)
	{
		// A place beyond the table earns 0.
		return (place >= 1 && place <= CGEngine.RACE_CASH_FOR_POS.length) ? CGEngine.RACE_CASH_FOR_POS[place - 1] : 0;
	}

	/**
	 * The fame of the place plus the fame gathered during the race (CGEngine.m_nCurrrentFamePoints).
	 */
	public static int famePointsForPlace(int place, int raceFamePoints)
	{
		int fp = (place >= 1 && place <= CGEngine.RACE_FP_FOR_POS.length) ? CGEngine.RACE_FP_FOR_POS[place - 1] : 0;
		return fp + raceFamePoints;
	}

	public static int pointsForPlace(int place)
	{
		return (place >= 1 && place <= CGEngine.RACE_POINTS_FOR_POS.length) ? CGEngine.RACE_POINTS_FOR_POS[place - 1] : 0;
	}

	/**
	 * Adds the championship points of each car's place to its standing (index = bolid index).
	 */
	public static void addChampionshipPoints(int[] standings, int[] places)
	{
		// Only indices present in both arrays are updated; extra entries in either are ignored.
		for(int i = 0; i < places.length && i < standings.length; i++)
			standings[i] += pointsForPlace(places[i]);
	}

	public void draw()
	{
		int h = 2 * ApplicationData.defaultFont.getFontHeight();
		int y = ApplicationData.screenHeight / 4;

		drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_PLACE"), place + " / " + numCars, y);
		drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_TIME"), HUD.formatTimeAsc(time), y + h);
		drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_CASH"), "+" + cashAwarded, y + 2 * h);
		drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_FAME"), "+" + fpAwarded, y + 3 * h);
		if(pointsAwarded >= 0)
			drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_POINTS"), "+" + pointsAwarded, y + 4 * h);
	}

	/**
	 * One line of a results screen: the label on the left, the value on the right.
	 */
	static void drawRow(String label, String value, int y)
	{
		int margin = ApplicationData.screenWidth / 12;
		Utils.drawString(label, margin, y, 20, 0);
		// The value is built at run time, so it goes through encodeDynamicString. The label is
		// already translated.
		Utils.drawString(ApplicationData.defaultFont.encodeDynamicString(value), ApplicationData.screenWidth - margin, y, 24, 0);
	}

	/**
	 * The achievements this race completed are shown first, then the standings.
	 */
	public boolean leftSoftButton()
	{
		// The next screen is made first, so that the notices shown before it end there.
		GeneralListScreen next = new GeneralListScreen();
		if(!new OtherAchievements().checkAchievementToShowExists(true, next))
			UIScreen.SetCurrentScreen(next);
		return true;
	}

	public boolean onFireAction()
	{
		return leftSoftButton();
	}
}
