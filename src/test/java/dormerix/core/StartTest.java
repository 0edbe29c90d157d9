/*
 * Deletes the stored configuration so the app starts as if for the first time, then walks the
 * language choice and the sound question. A second restart must skip the language choice and keep
 * the same language.
 */
package dormerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dormerix.GameTest;
import dormerix.Host;
import dormerix.core_gui.UIScreen;
import dormerix.project_gui.MainTextBox;
import dormerix.project_gui.SelectDefaultLanguage;
import dormerix.project_gui.SelectGameMode;
import dormerix.system.BGStore;
import dormerix.system.Options;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void firstStartAsksLanguageAndSoundAndLaterStartsOnlySound()
	{
		// Without the "Configuration" record the restart runs the first-start path that asks for a
		// language.
		BGStore.delete("Configuration");
		Host.restart();
		assertTrue(UIScreen.GetCurrentScreen() instanceof SelectDefaultLanguage);

		// DOWN moves off the first entry, so index 1 is chosen, as checked below.
		Host.press(Host.DOWN);
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof MainTextBox);
		// Answering the sound question with SOFT_LEFT leaves sound enabled.
		Host.press(Host.SOFT_LEFT);
		Host.waitFor(() -> UIScreen.GetCurrentScreen() instanceof SelectGameMode);
		assertEquals(1, Options.languageID);
		assertTrue(ApplicationData.soundEngine.isSoundEnabled());
		assertEquals("Meisterschaft", ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_CHAMPIONSHIPS"));

		// The configuration is saved by now, so the restart opens the sound question directly.
		Host.restart();
		assertTrue(UIScreen.GetCurrentScreen() instanceof MainTextBox);
		assertEquals(1, Options.languageID);
		assertEquals("Meisterschaft", ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_CHAMPIONSHIPS"));
	}
}
