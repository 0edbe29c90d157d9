package dormerix;

import dormerix.core.ApplicationData;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.DebugConsole;
import dormerix.project_gameplay.MyGame;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the tests that run the game: the host is started once, and each test leaves the game in
 * the main menu with no key held, so a failed test leaves no race running for the next one.
 */
public abstract class GameTest
{
	@BeforeClass
	public static void startHost()
	{
		Host.start();
	}

	/** Starts a race on track 0, on a short track (DebugConsole.debug_short_track) when asked. */
	protected static void startRace(int gameMode, boolean shortTrack)
	{
		// Cleared in finally so a failing start cannot leave short tracks on for later races.
		DebugConsole.debug_short_track = shortTrack;
		try
		{
			MyGame.StartRace(gameMode, CGEngine.RACE_TYPE_RACE, 0);
		}
		finally
		{
			DebugConsole.debug_short_track = false;
		}
	}

	@After
	public void backToMainMenu()
	{
		// Same lock as Host.restart. Keys are released before returning to the menu so the next
		// test starts with none held.
		synchronized (ApplicationData.class)
		{
			MyGame.upTouchKeyPressed = false;
			MyGame.leftTouchKeyPressed = false;
			ApplicationData.goToMainMenu();
		}
	}
}
