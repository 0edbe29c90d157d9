package dormerix;

import dormerix.core.ApplicationData;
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

	@After
	public void backToMainMenu()
	{
		synchronized (ApplicationData.class)
		{
			MyGame.upTouchKeyPressed = false;
			MyGame.leftTouchKeyPressed = false;
			ApplicationData.goToMainMenu();
		}
	}
}
