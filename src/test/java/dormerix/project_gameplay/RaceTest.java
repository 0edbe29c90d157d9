/*
 * Runs single races of the eight cars and checks the countdown, the progress, the pause and resume
 * behaviour, and the awards. Further cases place the human at a chosen distance and speed with
 * ride, then take single Step calls to check bends, radar penalties, blocking and the finishing
 * times. ride and target set car fields directly, so they must be called after startRace, while
 * the lock on ApplicationData.class is held.
 */
package dormerix.project_gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dormerix.GameTest;
import dormerix.Host;
import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gui.EndCompetitionScreen;
import dormerix.project_gui.GeneralListScreen;
import dormerix.project_gui.MainTextBox;
import dormerix.project_gui.SelectGameMode;
import dormerix.system.Application;

import org.junit.Test;

/** The single race, its pause and its results. */
public class RaceTest extends GameTest
{
	/**
	 * Milliseconds passed to MyGame.Step for each frame.
	 */
	private static final int FRAME = 40;
	/**
	 * The same frame as a fixed-point time, 4096 per second: 40 * 4096 / 1000 = 163.
	 */
	private static final long DT = FRAME * 4096L / 1000;

	@Test
	public void singleRaceCountsDownRacesToTheFinishAndAwardsThePlace()
	{
		synchronized (ApplicationData.class)
		{
			int cash = CGUserCareer.cash, fame = CGUserCareer.famePoints;
			startRace(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION, true);
			CGBolid human = CGEngine.testApp.GetHumanBolid();
			long start = human.GetRealDistanceFromStart();
			MyGame.upTouchKeyPressed = true;
			// The loop runs t = 40..2960, which is 74 frames or 2960 ms. The car is still in
			// PREPARE and has not moved, and the next frame reaches 3000 ms and switches to DRIVE.
			for (int t = FRAME; t < 3000; t += FRAME)
				MyGame.Step(FRAME);
			assertEquals(CarEngine2D.ENGINE2D_STATE_PREPARE, CGEngine.testApp.GetGameState());
			assertEquals(start, human.GetRealDistanceFromStart());
			MyGame.Step(FRAME);
			assertEquals(CarEngine2D.ENGINE2D_STATE_DRIVE, CGEngine.testApp.GetGameState());

			// Race progress is fixed point, with 4096 meaning finished. It must never fall, and it
			// must rise on more than 20 frames, which shows it moves in steps rather than jumping
			// to the end.
			long progress = human.GetRaceProgress();
			int rises = 0;
			for (int n = 0; UIScreen.GetCurrentScreen() == null && n < 2000; n++)
			{
				MyGame.Step(FRAME);
				long p = human.GetRaceProgress();
				assertTrue(p >= progress && p <= 4096);
				rises += p > progress ? 1 : 0;
				progress = p;
			}
			assertTrue(UIScreen.GetCurrentScreen() instanceof EndCompetitionScreen);
			assertEquals(4096, progress);
			assertTrue(rises > 20);

			// The place is 1 plus each rival whose total time is at or below the human's, so a tie
			// counts as ahead of the human.
			int place = 1;
			for (int i = 1; i < 8; i++)
				place += CGEngine.testApp.GetBolid(i).GetTotalTime() <= human.GetTotalTime() ? 1 : 0;
			assertEquals(CGEngine.RACE_CASH_FOR_POS[place - 1], CGUserCareer.cash - cash);
			// The fame award is the place's points plus the fame points gathered during the race.
			assertEquals(CGEngine.RACE_FP_FOR_POS[place - 1] + CGEngine.m_nCurrrentFamePoints, CGUserCareer.famePoints - fame);
		}
		// The results lead through the general list back to the menu.
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof GeneralListScreen);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof SelectGameMode);
	}

	@Test
	public void pauseKeyResumesWhereTheRaceWasAndHidingTheGameCanQuitIt()
	{
		long at;
		synchronized (ApplicationData.class)
		{
			startRace(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION, false);
			for (int n = 0; n < 100; n++)
				MyGame.Step(FRAME);
			// SOFT_RIGHT during the race pauses it. The question screen appears on the host
			// thread, so the wait happens outside the lock.
			MyGame.keyPressed(UIScreen.KEY_SOFT_RIGHT);
			assertTrue(CGEngine.m_bPause);
			at = CGEngine.testApp.GetHumanBolid().GetRealDistanceFromStart();
		}
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof MainTextBox);
		synchronized (ApplicationData.class)
		{
			UIScreen question = UIScreen.GetCurrentScreen();
			// SOFT_RIGHT on the question resumes the race. The car must not move until the next
			// frame is stepped.
			question.keyPressed(UIScreen.KEY_SOFT_RIGHT);
			question.keyReleased(UIScreen.KEY_SOFT_RIGHT);
			assertNull(UIScreen.GetCurrentScreen());
			assertFalse(CGEngine.m_bPause);
			assertEquals(at, CGEngine.testApp.GetHumanBolid().GetRealDistanceFromStart());
			MyGame.Step(FRAME);
			assertTrue(CGEngine.testApp.GetHumanBolid().GetRealDistanceFromStart() > at);

			// Hiding and showing the app again leaves the race paused and brings the question
			// back. SOFT_LEFT on it quits to the menu.
			Application.getApplication().pauseApp();
			Application.getApplication().startApp();
			assertTrue(CGEngine.m_bPause);
		}
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof MainTextBox);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof SelectGameMode);
		assertEquals(ApplicationData.GAME_MODE_MENU, ApplicationData.generalGameMode);
	}

	/** All cars started; the human at a distance and a speed it holds (its target, no throttle). */
	private static CGBolid ride(long distance, long velocity)
	{
		// Go starts all cars. Both distance fields are set equal, and the speed equals the target,
		// so a Step neither accelerates nor brakes.
		CGEngine.testApp.Go();
		CGEngine.testApp.m_fxDeltaTime = DT;
		CGBolid human = CGEngine.testApp.GetHumanBolid();
		human.m_fxCurrentDistanceFromStart = human.m_fxRealCurrentDistanceFromStart = distance;
		human.m_fxCurrentVelocity = human.m_fxTargetVelocity = velocity;
		human.m_fxCurrentStraight = 0;
		human.m_nBreak = 1;
		return human;
	}

	/** The human's target speed at a distance, with the throttle open. */
	private static long target(long distance)
	{
		// The car starts at 100 * 4096. Clearing m_nBreak lets one Step recompute the target speed
		// for that distance.
		CGBolid human = ride(distance, 100 * 4096L);
		human.m_nBreak = 0;
		human.Step();
		return human.m_fxTargetVelocity;
	}

	@Test
	public void bendAndSceneryRules()
	{
		synchronized (ApplicationData.class)
		{
			CGTrack.m_nLastTrackIndex = -1;
			startRace(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION, false);
			CGTrack track = CGEngine.testApp.GetTrack();

			// every roadside object placed at random has a type with its own size and image
			int objects = 0;
			// Objects are counted across every track piece, and a piece with a null object list
			// counts as none.
			for (int p = 0; p < track.m_arrPieces.length; p++)
				for (int i = 0; track.m_arrPieces[p].m_arrObjects != null && i < track.m_arrPieces[p].m_arrObjects.size(); i++, objects++)
				{
					int type = ((CGBillboardObject)track.m_arrPieces[p].m_arrObjects.elementAt(i)).m_nType;
					assertTrue(type >= CGBillboardObject.FIRST_TYPE && type <= CGBillboardObject.LAST_TYPE);
				}
			assertTrue(objects > 20);

			// a bend to either side lowers the human's target speed below the straightest stretch's
			long left = 0, right = 0, straight = 0, fLeft = 0, fRight = 0, fStraight = Long.MAX_VALUE;
			Vector2FX pos = new Vector2FX(), dir = new Vector2FX();
			// The track is sampled every 20 * 4096 up to the finish. The most negative factor is
			// taken as the left bend, the most positive as the right bend, and the one closest to
			// zero as the straight.
			for (long d = 0; d < track.m_fxTrackFinishDist; d += 20 * 4096)
			{
				long f = track.GetVelocityFactorForDistance(d, 0, null, pos, dir);
				if (f < fLeft) { fLeft = f; left = d; }
				if (f > fRight) { fRight = f; right = d; }
				if (Math.abs(f) < fStraight) { fStraight = Math.abs(f); straight = d; }
			}
			assertTrue(target(left) < target(straight));
			assertTrue(target(right) < target(straight));
		}
	}

	@Test
	public void radarBlockingAndFinishingOrderRules()
	{
		synchronized (ApplicationData.class)
		{
			startRace(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION, false);
			CGTrack track = CGEngine.testApp.GetTrack();
			long limit = CGEngine.testApp.GetHumanBolid().GetMaxHumanRadarVelocity();

			// radar: crossing a radar distance over the limit costs 15 race fame points, never below 0
			long[][] radarCases = { { 0, limit + 50 * 4096, 20, 5 }, { 1, limit + 50 * 4096, 10, 0 }, { 0, limit - 50 * 4096, 20, 20 } };
			for (long[] c : radarCases)
			{
				// Placed one unit short of the radar, a single Step carries the car across it.
				CGBolid human = ride(track.arrRadarDistance[(int)c[0]] - 1, c[1]);
				CGEngine.m_nCurrrentFamePoints = (int)c[2];
				human.Step();
				assertTrue(human.GetDistanceFromStart() >= track.arrRadarDistance[(int)c[0]]);
				assertEquals(c[3], CGEngine.m_nCurrrentFamePoints);
			}

			// blocking: a car within 140*1024 ahead on the lane stops the human, who loses 30% of
			// its speed while the blocker gains 20%; on another lane it does not block
			long d = 1000 * 4096L, v = 300 * 4096L;
			CGBolid human = ride(d, v);
			CGBolid blocker = CGEngine.testApp.GetBolid(1);
			blocker.m_fxRealCurrentDistanceFromStart = d + 100 * 1024;
			blocker.m_fxCurrentStraight = 0x400;
			blocker.m_fxCurrentVelocity = 200 * 4096L;
			human.Step();
			assertEquals(d, human.GetRealDistanceFromStart());
			assertEquals(v * 7 / 10, human.GetCurrentVelocity());
			assertEquals(200 * 4096L * 12 / 10, blocker.GetCurrentVelocity());
			// Adding 0x666 to the blocker's straight value moves it off the human's lane, so the
			// next Step advances the human.
			blocker.m_fxCurrentStraight = 0x400 + 0x666;
			human.Step();
			assertTrue(human.GetRealDistanceFromStart() > d);

			// finishing order: when the human finishes, the cars still riding get the time their
			// progress gives; a car that finished keeps its own
			long finish = track.m_fxTrackFinishDist;
			human = ride(finish - 1, v);
			// The race clock is 10 * 4096, that is 10 s, so the human finishes at 10000. The car
			// at half the distance gets 20000 and the finished car keeps its 9 * 4096, that is
			// 9000.
			CGEngine.testApp.m_fxCurrentTime = 10 * 4096;
			CGBolid half = CGEngine.testApp.GetBolid(1), done = CGEngine.testApp.GetBolid(2);
			half.m_fxCurrentDistanceFromStart = half.m_fxRealCurrentDistanceFromStart = finish / 2;
			done.m_fxCurrentDistanceFromStart = done.m_fxRealCurrentDistanceFromStart = finish + 1000 * 4096;
			done.m_nState = CGBolid.eStateFinish;
			done.m_arrLapTimes[0] = 9 * 4096;
			human.Step();
			assertEquals(CGBolid.eStateFinish, human.GetState());
			assertEquals(CGBolid.eStateFinish, half.GetState());
			assertEquals(10000, human.GetTotalTime());
			assertEquals(20000, half.GetTotalTime());
			assertEquals(9000, done.GetTotalTime());
			assertEquals(10000, human.GetBestLapTime());

			// the place counts the cars with a lower total time; an equal time is ahead of the human
			int[] times = new int[8];
			for (int i = 0; i < 8; i++)
				times[i] = CGEngine.testApp.GetBolid(i).GetTotalTime();
			// Index 0 is the human. In the second call, 9000 and the equal 10000 at index 2 rank
			// ahead of it, which gives place 3.
			assertEquals(2, EndCompetitionScreen.placesByTime(times)[0]);
			assertEquals(3, EndCompetitionScreen.placesByTime(new int[] { 10000, 9000, 10000, 12000 })[0]);

		}
	}
}
