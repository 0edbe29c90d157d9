/*
 * Drives the game through the emulated host with key presses to check four things: volume and
 * vibration set in the options screen survive a restart, resetting the application data deletes
 * the stores and asks the language again, a setting changed after a reset stores the shown
 * language, and a road-edge hit vibrates only with vibration on. Each test first seeds state
 * inside a lock on ApplicationData.class and then navigates with the shared helpers. Host.restart
 * reloads the game so the tests can check what was read back from the store.
 */
package dormerix.project_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dormerix.GameTest;
import dormerix.Host;
import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGBolid;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.MyGame;
import dormerix.system.BGStore;
import dormerix.system.SoundEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The settings, kept across a restart, and the reset of the application data. */
public class OptionsTest extends GameTest
{
	/**
	 * Moves the main-menu cursor down ITEM_OPTIONS times, which assumes backToMainMenu leaves it
	 * on the first item, then selects and waits until Options is the current screen.
	 */
	private static void openOptions()
	{
		new OptionsTest().backToMainMenu();
		for (int i = 0; i < SelectGameMode.ITEM_OPTIONS; i++)
			Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof Options);
	}

	/** Options, reset of the application data, yes: back in the options. */
	private static void resetFromOptions()
	{
		openOptions();
		// Two presses down from the top reach the reset entry, the third item, since one press
		// reaches vibration.
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof ResetAppDataTB);
		// SOFT_LEFT answers yes; waiting for Options shows the reset returns there rather than to
		// language selection.
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof Options);
	}

	@Test
	public void volumeAndVibrationChangedInOptionsHoldAfterRestart()
	{
		// sound answered off at the start steps to the lowest level, and on, at the first press
		synchronized (ApplicationData.class)
		{
			dormerix.system.Options.Vibration = true;
			SoundEngine.soundVolume = SoundEngine.SOUND_VOLUME_MEDIUM;
			dormerix.system.Options.writeToStore();
		}
		Host.restart();
		// SOFT_RIGHT answers the start-up sound question with off, so sound is disabled even
		// though medium volume was stored.
		Host.press(Host.SOFT_RIGHT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof SelectGameMode);
		assertFalse(ApplicationData.soundEngine.isSoundEnabled());
		openOptions();
		// Expected order of the volume cycle: each SOFT_LEFT steps low, medium, high, silence, and
		// only silence disables sound.
		int[] levels = { SoundEngine.SOUND_VOLUME_LOW, SoundEngine.SOUND_VOLUME_MEDIUM, SoundEngine.SOUND_VOLUME_HIGH, SoundEngine.SOUND_VOLUME_SILENCE };
		for (int level : levels)
		{
			Host.press(Host.SOFT_LEFT);
			assertEquals(level, SoundEngine.soundVolume);
			assertEquals(level != SoundEngine.SOUND_VOLUME_SILENCE, ApplicationData.soundEngine.isSoundEnabled());
		}
		// One press down moves to vibration; toggling it turns the seeded true into false.
		Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		assertFalse(dormerix.system.Options.Vibration);

		// The Configuration store still exists, so no language screen appears, and the last
		// values, silence and vibration off, are read back.
		Host.restart();
		assertFalse(UIScreen.GetCurrentScreen() instanceof SelectDefaultLanguage);
		assertEquals(SoundEngine.SOUND_VOLUME_SILENCE, SoundEngine.soundVolume);
		assertFalse(ApplicationData.soundEngine.isSoundEnabled());
		assertFalse(dormerix.system.Options.Vibration);
	}

	@Test
	public void resetApplicationDataDeletesTheSavedDataAndAsksTheLanguageAgain()
	{
		synchronized (ApplicationData.class)
		{
			dormerix.system.Options.Vibration = false;
			dormerix.system.Options.writeToStore();
			CGUserCareer.championshipStarted = true;
			CGUserCareer.cash = 500;
			CGUserCareer.writeToStore();
			new OtherAchievements().completeWithoutNotification(OtherAchievements.RACE_CHAMPION);
			OtherAchievements.writeToStore();
		}
		// Checks the store exists beforehand, so its absence afterwards shows the reset deleted
		// it.
		assertTrue(BGStore.checkStoreExists("GameState"));
		resetFromOptions();
		for (String store : new String[] { "Configuration", "GameState", "Achievements" })
			assertFalse(store, BGStore.checkStoreExists(store));
		assertFalse(CGUserCareer.championshipStarted);
		assertEquals(0, CGUserCareer.cash);
		assertFalse(OtherAchievements.isCompleted(OtherAchievements.RACE_CHAMPION));
		// Vibration was seeded false and comes back true, so the reset also changes the in-memory
		// options, not only the stores.
		assertTrue(dormerix.system.Options.Vibration);

		// Without a Configuration store the restart asks the language again; two SOFT_LEFT presses
		// pass the language and text screens to reach the main menu.
		Host.restart();
		assertTrue(UIScreen.GetCurrentScreen() instanceof SelectDefaultLanguage);
		assertFalse(CGUserCareer.championshipStarted);
		assertFalse(OtherAchievements.isCompleted(OtherAchievements.RACE_CHAMPION));
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof MainTextBox);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof SelectGameMode);
	}

	@Test
	public void aSettingChangedAfterAResetSavesTheShownLanguage()
	{
		int german = 1;
		synchronized (ApplicationData.class)
		{
			dormerix.system.Options.languageID = german;
			dormerix.system.Options.writeToStore();
		}
		try
		{
			resetFromOptions();
			// The in-memory language is still 1 after the reset, although its store was deleted.
			assertEquals(german, dormerix.system.Options.languageID);
			// Toggling vibration writes the options again, which must store language 1, so the
			// restart skips language selection.
			Host.press(Host.DOWN);
			Host.press(Host.SOFT_LEFT);

			Host.restart();
			assertFalse(UIScreen.GetCurrentScreen() instanceof SelectDefaultLanguage);
			assertEquals(german, dormerix.system.Options.languageID);
		}
		finally
		{
			// Puts language 0 back in memory and in the store so other tests start from it.
			dormerix.system.Options.languageID = 0;
			dormerix.system.Options.writeToStore();
		}
	}

	@Test
	public void roadEdgeHitVibratesOnlyWithVibrationOn() throws Exception
	{
		// Single-element array so the lambda can increment the count.
		int[] vibrations = { 0 };
		// Reflection swaps DeviceFactory's static device for a proxy that forwards every call to
		// the real device and counts vibrate calls.
		Field field = DeviceFactory.class.getDeclaredField("device");
		field.setAccessible(true);
		Device device = DeviceFactory.getDevice();
		synchronized (ApplicationData.class)
		{
			field.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] { Device.class }, (p, m, a) -> {
				if (m.getName().equals("vibrate"))
					vibrations[0]++;
				return m.invoke(device, a);
			}));
			try
			{
				MyGame.StartRace(CGEngine.TOURNAMENT_TYPE_SINGLE_COMPETITION, CGEngine.RACE_TYPE_RACE, 0);
				CGBolid human = CGEngine.testApp.GetHumanBolid();
				dormerix.system.Options.Vibration = false;
				// Steering up and left for up to 200 steps of 40 pushes the car to the road edge;
				// the loop stops early once the straight passes -__MAX_STRAIGHT__.
				for (int n = 0; n < 200 && human.GetCurrentStraight() > -CGBolid.__MAX_STRAIGHT__; n++)
				{
					MyGame.upTouchKeyPressed = MyGame.leftTouchKeyPressed = true;
					MyGame.Step(40);
				}
				assertEquals(-CGBolid.__AVAILABLE_MAX_STRAIGHT__, human.GetCurrentStraight());
				assertEquals(0, vibrations[0]);

				// One more step against the edge with vibration on must vibrate exactly once.
				dormerix.system.Options.Vibration = true;
				MyGame.Step(40);
				assertEquals(1, vibrations[0]);
			}
			finally
			{
				// Restores the real device and vibration on even if an assertion failed.
				field.set(null, device);
				dormerix.system.Options.Vibration = true;
			}
		}
	}
}
