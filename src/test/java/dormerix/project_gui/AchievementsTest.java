package dormerix.project_gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dormerix.GameTest;
import dormerix.Host;
import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.MyGame;

import org.junit.Test;

/** Earning, showing and keeping the achievements. */
public class AchievementsTest extends GameTest
{
	/** Shows away the notices other tests left queued. */
	private static void dropNotices()
	{
		// Each call shows away one queued notice. The loop stops once the call returns false.
		while (new OtherAchievements().checkAchievementToShowExists(false, null))
			;
	}

	@Test
	public void wonChampionshipRaceShowsTheAchievementAndKeepsIt()
	{
		synchronized (ApplicationData.class)
		{
			dropNotices();
			OtherAchievements.reset();
			CGEngine.selectedGameMode = CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS;
			// a race that ran into a car, so the won race's notice is the only one
			OtherAchievements.noCollisions = false;
			new OtherAchievements().wonRace();
			// OK on this screen brings up the notice queued by wonRace.
			UIScreen.SetCurrentScreen(new EndCompetitionScreen());
		}
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof AchievementCompleted);
		assertTrue(OtherAchievements.isCompleted(OtherAchievements.RACE_CHAMPION));
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof GeneralListScreen);

		Host.restart();
		assertTrue(OtherAchievements.isCompleted(OtherAchievements.RACE_CHAMPION));

		// browsing wraps both ways
		backToMainMenu();
		// Starts from achievement 0. LEFT wraps to the last one, 9, and RIGHT back to 0.
		OtherAchievements.selectedAchievement = 0;
		// ITEM_ACHIEVEMENTS steps down reach the achievements entry.
		for (int i = 0; i < SelectGameMode.ITEM_ACHIEVEMENTS; i++)
			Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof OtherAchievements);
		Host.press(Host.LEFT);
		assertEquals(9, OtherAchievements.selectedAchievement);
		Host.press(Host.RIGHT);
		assertEquals(0, OtherAchievements.selectedAchievement);
	}

	/**
	 * A championship race on the short track, run to its results. The cars start on two lanes;
	 * with steer the human first steers to the middle of the road, between them, and so runs into
	 * none; else it runs into the car ahead on its lane.
	 */
	private static void raceChampionship(boolean steer)
	{
		startRace(CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS, true);
		for (int n = 0; UIScreen.GetCurrentScreen() == null && n < 3000; n++)
		{
			// Steers only while the lane offset is above 0, so the car stops steering at the
			// middle of the road.
			MyGame.leftTouchKeyPressed = steer && CGEngine.testApp.GetHumanBolid().GetCurrentStraight() > 0;
			MyGame.Step(40);
		}
		// Cleared so the held key does not leak into later races.
		MyGame.leftTouchKeyPressed = false;
		assertTrue(UIScreen.GetCurrentScreen() instanceof EndCompetitionScreen);
	}

	@Test
	public void cleanDriverNeedsAChampionshipRaceWithoutRunningIntoACar()
	{
		synchronized (ApplicationData.class)
		{
			dropNotices();
			OtherAchievements.reset();
			// a won race must not bring a notice of its own
			new OtherAchievements().completeWithoutNotification(OtherAchievements.RACE_CHAMPION);
			raceChampionship(false);
			assertFalse(OtherAchievements.isCompleted(OtherAchievements.NO_COLLISIONS));
			// Clears what the first race queued, so the next notice is the clean race's.
			dropNotices();
			raceChampionship(true);
		}
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof AchievementCompleted);
		assertTrue(OtherAchievements.isCompleted(OtherAchievements.NO_COLLISIONS));
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof GeneralListScreen);

		Host.restart();
		assertTrue(OtherAchievements.isCompleted(OtherAchievements.NO_COLLISIONS));
	}

	@Test
	public void achievementRules()
	{
		synchronized (ApplicationData.class)
		{
			int mode = CGEngine.selectedGameMode, fame = CGUserCareer.famePoints;
			try
			{
				OtherAchievements.reset();
				CGUserCareer.famePoints = 0;

				// championship-only achievements count only in the championship, others anywhere
				CGEngine.selectedGameMode = CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION;
				OtherAchievements.complete(OtherAchievements.NO_COLLISIONS);
				assertFalse(OtherAchievements.isCompleted(OtherAchievements.NO_COLLISIONS));
				// Lifting the championship-only flag lets the same call record it; the finally
				// sets the flag back.
				OtherAchievements.championshipsOnly[OtherAchievements.NO_COLLISIONS] = false;
				OtherAchievements.complete(OtherAchievements.NO_COLLISIONS);
				assertTrue(OtherAchievements.isCompleted(OtherAchievements.NO_COLLISIONS));
				CGEngine.selectedGameMode = CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS;
				OtherAchievements.complete(OtherAchievements.BRONZE_TROPHY);
				assertTrue(OtherAchievements.isCompleted(OtherAchievements.BRONZE_TROPHY));

				// REAL_CHAMPION needs gold on all nine rows
				OtherAchievements a = new OtherAchievements();
				// Gold on rows 0..7 makes eight rows, one short; row 8 completes the nine.
				for (int track = 0; track < 8; track++)
					OtherAchievements.addMedal(track, OtherAchievements.MEDAL_GOLD);
				a.checkAchievements();
				assertFalse(OtherAchievements.isCompleted(OtherAchievements.REAL_CHAMPION));
				OtherAchievements.addMedal(8, OtherAchievements.MEDAL_GOLD);
				a.checkAchievements();
				assertTrue(OtherAchievements.isCompleted(OtherAchievements.REAL_CHAMPION));

				// UNLOCK_ALL_CARS once the third kart is available
				CGUserCareer.famePoints = CGUserCareer.KART_FAME_POINTS[2] - 1;
				a.checkAchievements();
				assertFalse(OtherAchievements.isCompleted(OtherAchievements.UNLOCK_ALL_CARS));
				CGUserCareer.famePoints = CGUserCareer.KART_FAME_POINTS[2];
				a.checkAchievements();
				assertTrue(OtherAchievements.isCompleted(OtherAchievements.UNLOCK_ALL_CARS));

				// a medal outside gold..bronze is not counted
				OtherAchievements.addMedal(0, 3);
				OtherAchievements.addMedal(0, -1);
				// Row 0 already has the gold added above. Medals 3 and -1 are not counted, so the
				// counts stay {1, 0, 0}.
				assertArrayEquals(new int[] { 1, 0, 0 }, new int[] { OtherAchievements.getNumMedals(0, 0),
						OtherAchievements.getNumMedals(0, 1), OtherAchievements.getNumMedals(0, 2) });
			}
			finally
			{
				// These are statics, restored for the other tests.
				OtherAchievements.championshipsOnly[OtherAchievements.NO_COLLISIONS] = true;
				CGEngine.selectedGameMode = mode;
				CGUserCareer.famePoints = fame;
				OtherAchievements.reset();
				dropNotices();
			}
		}
	}
}
