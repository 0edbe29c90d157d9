/*
 * Races the quarter mile and the time attack frame by frame and checks the end screen, the awards
 * and the gold-medal count. It also drives the gear ceilings of the human car step by step and
 * checks the medal thresholds of one track. Game state is stepped by hand under the lock on
 * ApplicationData.class, and Host key presses run outside it.
 */
package dormerix.project_gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dormerix.GameTest;
import dormerix.Host;
import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gui.End14MileScreen;
import dormerix.project_gui.EndTimeAttackScreen;
import dormerix.project_gui.OtherAchievements;
import dormerix.project_gui.SelectGameMode;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The 1/4 mile with its manual gears, the time attack with its medals. */
public class QuarterMileAndTimeAttackTest extends GameTest
{
	/**
	 * Milliseconds passed to MyGame.Step for each frame.
	 */
	private static final int FRAME = 40;

	/** Frames of the race, the human shifting up at each gear ceiling, until a screen opens. */
	private static UIScreen raceToTheEnd()
	{
		CGBolid human = CGEngine.testApp.GetHumanBolid();
		// A null current screen means the race is still running. The 3000-frame cap, about 120 s
		// at 40 ms, ends the loop even if no screen ever opens.
		for (int n = 0; UIScreen.GetCurrentScreen() == null && n < 3000; n++)
		{
			// FIRE shifts up only when the car sits at a gear ceiling, the only place a gear
			// change has an effect.
			if (human.IsMaxManualVelocity())
				MyGame.keyPressed(Canvas.FIRE);
			MyGame.Step(FRAME);
		}
		return UIScreen.GetCurrentScreen();
	}

	@Test
	public void quarterMileWonByShiftingUpAwardsTheWin()
	{
		synchronized (ApplicationData.class)
		{
			// Cash and fame are captured before the race so the award can be checked as a
			// difference.
			int cash = CGUserCareer.cash, fame = CGUserCareer.famePoints;
			MyGame.StartRace(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION, CGEngine.RACE_TYPE_14MILE, 0);
			assertTrue(raceToTheEnd() instanceof End14MileScreen);
			// Bolid 0 is the human, so a lower total time than bolid 1 means the human won.
			assertTrue(CGEngine.testApp.GetBolid(0).GetTotalTime() < CGEngine.testApp.GetBolid(1).GetTotalTime());
			assertEquals(CGEngine.MILE14_CASH_FOR_GOLD, CGUserCareer.cash - cash);
			assertEquals(CGEngine.MILE14_FP_FOR_GOLD, CGUserCareer.famePoints - fame);
		}
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof SelectGameMode);
	}

	@Test
	public void timeAttackEndsWithTheMedalOfItsTime()
	{
		synchronized (ApplicationData.class)
		{
			int track = 1;
			int cash = CGUserCareer.cash, golds = OtherAchievements.getNumMedals(track, OtherAchievements.MEDAL_GOLD);
			// The short track is set only while StartRace builds the race. The finally block
			// clears it even if StartRace throws, so later races use the full track.
			DebugConsole.debug_short_track = true;
			try
			{
				MyGame.StartRace(CGEngine.TOURNAMENT_TYPE_TIMEATTACK, CGEngine.RACE_TYPE_TIMEATTACK, track);
			}
			finally
			{
				DebugConsole.debug_short_track = false;
			}
			MyGame.upTouchKeyPressed = true;
			assertTrue(raceToTheEnd() instanceof EndTimeAttackScreen);
			// The gold time is read at index track * 3 + 2, which is 5 for track 1.
			assertTrue(CGEngine.testApp.GetBolid(0).GetTotalTime() < CGEngine.timeAttack_GoldTime[track * 3 + 2]);
			assertEquals(golds + 1, OtherAchievements.getNumMedals(track, OtherAchievements.MEDAL_GOLD));
			assertEquals(CGEngine.TIMEATTACK_CASH_FOR_GOLD, CGUserCareer.cash - cash);
		}
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof SelectGameMode);
	}

	@Test
	public void gearAndMedalRules()
	{
		synchronized (ApplicationData.class)
		{
			// gears: acceleration stops one unit under each ceiling (k/5 of the top speed), where
			// only a gear change moves past it; away from a ceiling a change does nothing
			MyGame.StartRace(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION, CGEngine.RACE_TYPE_14MILE, 0);
			CGEngine.testApp.Go();
			// The frame time is in 1/4096 s units: 40 * 4096 / 1000 = 163.
			CGEngine.testApp.m_fxDeltaTime = FRAME * 4096L / 1000;
			CGBolid human = CGEngine.testApp.GetHumanBolid();
			for (int k = 1; k <= 4; k++)
			{
				// The ceiling for gear k is k/5 of the top speed, so k = 1 gives one fifth of
				// m_fxMaxVelocityPerSec.
				long ceiling = k * human.m_fxMaxVelocityPerSec / 5;
				// Starting 100 units under the ceiling, two steps are enough to reach the clamp at
				// ceiling - 1.
				human.m_fxCurrentVelocity = ceiling - 100;
				human.Step();
				human.Step();
				assertEquals(ceiling - 1, human.GetCurrentVelocity());
				assertTrue(human.IsMaxManualVelocity());
				// A change at the ceiling lifts the speed to ceiling + 1. The second change, made
				// away from the ceiling, leaves the speed at ceiling + 1.
				human.ChangeGear();
				assertEquals(ceiling + 1, human.GetCurrentVelocity());
				assertFalse(human.IsMaxManualVelocity());
				human.ChangeGear();
				assertEquals(ceiling + 1, human.GetCurrentVelocity());
			}
		}

		// medals: under the gold time gold, under silver silver, under bronze bronze, else none
		int id = 2;
		// Each limit is exclusive: a time equal to the gold time already gives silver, and a time
		// equal to the bronze time gives no medal.
		int[][] cases = { { CGEngine.timeAttack_GoldTime[id] - 1, OtherAchievements.MEDAL_GOLD },
				{ CGEngine.timeAttack_GoldTime[id], OtherAchievements.MEDAL_SILVER },
				{ CGEngine.timeAttack_SilverTime[id] - 1, OtherAchievements.MEDAL_SILVER },
				{ CGEngine.timeAttack_SilverTime[id], OtherAchievements.MEDAL_BRONZE },
				{ CGEngine.timeAttack_BronzeTime[id] - 1, OtherAchievements.MEDAL_BRONZE },
				{ CGEngine.timeAttack_BronzeTime[id], EndTimeAttackScreen.NO_MEDAL } };
		for (int[] c : cases)
			assertEquals(c[1], EndTimeAttackScreen.medalForTime(c[0], id));
	}
}
