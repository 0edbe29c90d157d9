/*
 * Plays a championship from nick entry through a short-track race, the points, the standings and a
 * restart, then ends a championship at its last race. It also checks the garage's kept tuning and
 * locked kart, and the static rules for points, standing positions, kart unlocks and track
 * unlocks. UI steps go through Host presses and waits. Career fields are read or set directly
 * under the lock on ApplicationData.class.
 */
package dormerix.project_gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dormerix.GameTest;
import dormerix.Host;
import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.TextureManager;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.DebugConsole;
import dormerix.project_gameplay.MyGame;
import dormerix.system.Options;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The championship, its points and standings, the garage. */
public class ChampionshipTest extends GameTest
{
	/** OK on the current screen, and on the achievement notices it leads to. */
	private static void okThroughNotices()
	{
		// Every notice that follows is also confirmed, so the caller ends on the screen after the
		// notices.
		Host.press(Host.SOFT_LEFT);
		while (UIScreen.GetCurrentScreen() instanceof AchievementCompleted)
			Host.press(Host.SOFT_LEFT);
	}

	@Test
	public void newChampionshipTakesTheNickRacesForPointsAndContinuesAfterRestart() throws Exception
	{
		synchronized (ApplicationData.class)
		{
			// ResetAll clears the career, so the menu asks to reset the data before the nick can
			// be edited.
			CGUserCareer.ResetAll();
			ApplicationData.goToMainMenu();
		}
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof ResetAplicationDataTB);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof EditChampionshipsUserName);
		String d = ApplicationData.lp.getTranslatedString(Options.languageID, "EDIT_PLAYERS_DEFAULT_PLAYER");
		// The expected nick is the default with its first character raised by one and its second
		// lowered by one, matching the UP, RIGHT, DOWN presses that follow.
		String nick = (char)(d.charAt(0) + 1) + "" + (char)(d.charAt(1) - 1) + d.substring(2);
		Host.press(Host.UP);
		Host.press(Host.RIGHT);
		Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof CareerScreen);
		assertTrue(CGUserCareer.championshipStarted);
		assertEquals(nick, EditChampionshipsUserName.playerNick);

		// race 2 runs on track 1, which no finished race has opened yet
		synchronized (ApplicationData.class)
		{
			// The race ID is set directly, so the race that starts is race 2.
			CGUserCareer.m_nRaceID = 2;
		}
		assertFalse(CGUserCareer.isTrackUnlocked(1));
		// The short track is set only while the race is started. The finally block clears it even
		// if the wait fails.
		DebugConsole.debug_short_track = true;
		try
		{
			Host.press(Host.SOFT_LEFT);
			Host.waitFor(() -> ApplicationData.generalGameMode == ApplicationData.GAME_MODE_RACE);
		}
		finally
		{
			DebugConsole.debug_short_track = false;
		}
		synchronized (ApplicationData.class)
		{
			assertEquals(CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS, CGEngine.selectedGameMode);
			assertEquals(1, CGEngine.selectedTrack);
			assertEquals(nick, CGEngine.testApp.GetBolid(0).GetNick());
			MyGame.upTouchKeyPressed = true;
			for (int n = 0; UIScreen.GetCurrentScreen() == null && n < 3000; n++)
				MyGame.Step(40);
			assertTrue(UIScreen.GetCurrentScreen() instanceof EndCompetitionScreen);

			// each car got the points of its place: 8..1 once each, more for a shorter time
			int[] points = CGUserCareer.generalClasification;
			int[] sorted = points.clone();
			Arrays.sort(sorted);
			assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8 }, sorted);
			int place = 1;
			for (int i = 0; i < 8; i++)
			{
				int ti = CGEngine.testApp.GetBolid(i).GetTotalTime();
				// The human's place is 1 plus each rival at or below its time. For example, times
				// of 9, 10 and 10 s for cars 1, 0 and 2 put the human third.
				place += i > 0 && ti <= CGEngine.testApp.GetBolid(0).GetTotalTime() ? 1 : 0;
				for (int j = 0; j < 8; j++)
					if (ti < CGEngine.testApp.GetBolid(j).GetTotalTime())
						assertTrue(points[i] > points[j]);
			}
			assertEquals(CGEngine.RACE_POINTS_FOR_POS[place - 1], points[0]);
		}
		okThroughNotices();
		assertTrue(UIScreen.GetCurrentScreen() instanceof GeneralListScreen);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof CareerScreen);
		// Leaving the results moves the career to race 3 and unlocks track 1.
		assertEquals(3, CGUserCareer.m_nRaceID);
		assertTrue(CGUserCareer.isTrackUnlocked(1));

		int[] standings = CGUserCareer.generalClasification.clone();
		// The nick is blanked so that only the saved career can restore it after the restart.
		EditChampionshipsUserName.playerNick = "";
		Host.restart();
		assertTrue(CGUserCareer.championshipStarted);
		assertEquals(nick, EditChampionshipsUserName.playerNick);
		assertEquals(3, CGUserCareer.m_nRaceID);
		assertArrayEquals(standings, CGUserCareer.generalClasification);
		assertTrue(CGUserCareer.isTrackUnlocked(1));
		backToMainMenu();
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof CareerScreen);

		// before any race of this start, the standings list the saved points with each nick, the
		// player's first among the cars, most points first and on equal points the lower car first
		Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof GeneralListForCareer);
		// The rows are read through reflection from the list's private m_Rows field.
		Field field = MainList.class.getDeclaredField("m_Rows");
		field.setAccessible(true);
		Vector rows = (Vector)field.get(UIScreen.GetCurrentScreen());
		Integer[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
		// Arrays.sort on objects is stable, so cars with equal points keep the lower index first,
		// as the standings do.
		Arrays.sort(order, (a, b) -> standings[b] - standings[a]);
		for (int i = 0; i < 8; i++)
		{
			Vector row = (Vector)rows.elementAt(i);
			// Rival names are keyed by car index minus one, so car 1 uses RIDER_NAME_0. Column 1
			// of a row holds the nick and column 2 the points as text.
			String rival = ApplicationData.lp.getTranslatedString(Options.languageID, "RIDER_NAME_" + (order[i] - 1));
			assertEquals(order[i] == 0 ? nick : rival, row.elementAt(1));
			assertEquals("" + standings[order[i]], row.elementAt(2));
		}
	}

	@Test
	public void ninthRaceEndsTheChampionshipAtTheFinalPlace()
	{
		synchronized (ApplicationData.class)
		{
			CGUserCareer.Reset();
			CGUserCareer.championshipStarted = true;
			CGUserCareer.m_nRaceID = 8;
			// The player has 40 points and only car 3, with 50, is ahead, so the final place is
			// second.
			CGUserCareer.generalClasification = new int[] { 40, 30, 20, 50, 10, 0, 0, 0 };
			CGEngine.selectedGameMode = CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS;
			OtherAchievements.reset();
			UIScreen.SetCurrentScreen(new GeneralListScreen());
		}
		// OK on the list after this race ends the championship and opens its end screen.
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof EndOfCareerScreen);
		// the second place gets its trophy
		assertTrue(OtherAchievements.isCompleted(OtherAchievements.SILVER_TROPHY));
		assertFalse(OtherAchievements.isCompleted(OtherAchievements.GOLD_TROPHY));
		assertFalse(CGUserCareer.championshipStarted);
		okThroughNotices();
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof SelectGameMode);
	}

	@Test
	public void garageKeepsTuningAfterBackAndRestartAndShowsALockedKart()
	{
		synchronized (ApplicationData.class)
		{
			CGUserCareer.ResetAll();
			CGUserCareer.championshipStarted = true;
			UIScreen.SetCurrentScreen(new CareerScreen());
		}
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof GarageScreen);
		Host.press(Host.RIGHT);
		Host.press(Host.RIGHT);
		Host.press(Host.DOWN);
		Host.press(Host.LEFT);
		Host.press(Host.SOFT_RIGHT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof CareerScreen);
		assertEquals(5, CGUserCareer.playerKarts[0].gearratio);
		assertEquals(2, CGUserCareer.playerKarts[0].suspension);

		// reopened, the garage starts from the kept values
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof GarageScreen);
		// A single RIGHT on the gear row raises the kept 5 to 6, which shows the garage reopened
		// with the saved values.
		Host.press(Host.RIGHT);

		// the kart row: kart 2 needs fame points the career has not
		GarageScreen garage = (GarageScreen)UIScreen.GetCurrentScreen();
		// After ResetAll the career lacks the fame points for kart index 1, so selecting it shows
		// the locked image.
		Host.press(Host.UP);
		Host.press(Host.RIGHT);
		assertEquals(1, CGUserCareer.currentKart);
		assertSame(TextureManager.AddTexture("/car_locked.png"), garage.carTexture);
		// Back is refused while a locked kart is selected. Returning to kart 0 lets the garage
		// close.
		Host.press(Host.SOFT_RIGHT);
		assertSame(garage, UIScreen.GetCurrentScreen());
		Host.press(Host.LEFT);
		Host.press(Host.SOFT_RIGHT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof CareerScreen);
		assertEquals(6, CGUserCareer.playerKarts[0].gearratio);
		assertEquals(2, CGUserCareer.playerKarts[0].suspension);

		Host.restart();
		// The locked kart is not kept, so the restart loads kart 0.
		assertEquals(0, CGUserCareer.currentKart);
		assertEquals(6, CGUserCareer.playerKarts[0].gearratio);
		assertEquals(2, CGUserCareer.playerKarts[0].suspension);
	}

	@Test
	public void pointsStandingsKartAndTrackRules()
	{
		synchronized (ApplicationData.class)
		{
			// places by time, equal times in bolid order; the points of each place are added
			int[] standings = { 10, 0, 0, 0 };
			// The places are 1, 4, 2, 3, because the car with the lower index is ahead on equal
			// times. A place p adds 9 - p points, so the totals are 10 + 8, 5, 7, 6.
			EndCompetitionScreen.addChampionshipPoints(standings, EndCompetitionScreen.placesByTime(new int[] { 5000, 7000, 6000, 6000 }));
			assertArrayEquals(new int[] { 18, 5, 7, 6 }, standings);

			// standings by points; on equal points the lower bolid index is ahead
			assertEquals(2, CGUserCareer.positionByPoints(new int[] { 10, 12, 10, 9 }, 0));
			assertEquals(3, CGUserCareer.positionByPoints(new int[] { 10, 12, 10, 9 }, 2));
			CGUserCareer.Reset();
			CGUserCareer.generalClasification = new int[] { 7, 7, 9, 0, 0, 0, 0, 0 };
			// The human has 7 points: car 2 with 9 is ahead, and car 1 with an equal 7 is behind
			// because of its higher index.
			assertEquals(2, CGUserCareer.FindHumanPosition());

			// karts unlock by fame points: kart 1 always, kart 2 from 1500, kart 3 from 3000
			CGUserCareer.famePoints = 1499;
			assertTrue(CGUserCareer.isKartAvailable(0));
			assertFalse(CGUserCareer.isKartAvailable(1));
			CGUserCareer.famePoints = 2999;
			assertTrue(CGUserCareer.isKartAvailable(1));
			assertFalse(CGUserCareer.isKartAvailable(2));
			CGUserCareer.famePoints = 3000;
			assertTrue(CGUserCareer.isKartAvailable(2));
			assertFalse(CGUserCareer.isKartAvailable(3));

			// a finished race opens its track (RACE_TRACK); track 0 is always open
			CGUserCareer.tracksUnlocked[3] = true;
			assertTrue(CGUserCareer.isTrackUnlocked(0));
			assertTrue(CGUserCareer.isTrackUnlocked(1));
			assertFalse(CGUserCareer.isTrackUnlocked(2));
			// The career is reset so later tests do not inherit these points and unlocks.
			CGUserCareer.Reset();
		}
	}
}
