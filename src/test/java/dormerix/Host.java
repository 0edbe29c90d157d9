package dormerix;

import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGTrack;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.CarEngine2D;
import dormerix.project_gui.OtherAchievements;
import dormerix.system.Application;
import dormerix.system.Options;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test run in MicroEmulator, as its host does, with the test's class
 * loader so the tests see the game's own state; presses keys through the emulator.
 */
public final class Host
{
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;

	/**
	 * Guarded by the synchronized start(), so the emulator thread is started once.
	 */
	private static boolean started = false;

	private Host()
	{
	}

	public static synchronized void start()
	{
		if (!started)
		{
			started = true;
			Thread host = new Thread(() -> Headless.main(new String[] { "--usesystemclassloader",
					"--resizableDevice", "240", "320", "dormerix.system.Application" }));
			// A daemon thread does not keep the JVM alive after the tests end.
			host.setDaemon(true);
			host.start();
		}
		// Runs on every call, so each caller returns only once the game runs with a screen set.
		waitFor(() -> ApplicationData.gameRunning && UIScreen.GetCurrentScreen() != null);
	}

	/**
	 * Starts the MIDlet's game again as a new start of the host would: the state a fresh VM has,
	 * then ApplicationData.startApp, which reads the saved data.
	 */
	public static void restart()
	{
		synchronized (ApplicationData.class)
		{
			ApplicationData.soundEngine.stopAllSounds();
			Options.reset();
			// Set after reset() because reset() keeps the language.
			Options.languageID = 0;
			CGEngine.selectedGameMode = 0;
			try
			{
				// no race, and so no cars, yet
				java.lang.reflect.Constructor<CarEngine2D> engine = CarEngine2D.class.getDeclaredConstructor();
				engine.setAccessible(true);
				CGEngine.testApp = engine.newInstance();
				// -1 means no track is loaded.
				CGTrack.m_nLastTrackIndex = -1;
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
			CGUserCareer.Reset();
			OtherAchievements.reset();
			// Called last so the saved data is read into state that was just reset.
			ApplicationData.startApp();
		}
	}

	/** Waits until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition)
	{
		// Polls every 20 ms and fails after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Presses and releases a key as the emulator's keypad does, and waits for a frame to handle it. */
	public static void press(int keyCode)
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(Application.getApplication()).getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		// Three frames of 60 ms each, so about 180 ms.
		frames(3);
	}

	/** Waits for n frames of the game loop. */
	public static void frames(int n)
	{
		try
		{
			// Sleeps on the assumption of 60 ms per frame and does not sync with the game loop.
			Thread.sleep(n * 60L);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}
}
