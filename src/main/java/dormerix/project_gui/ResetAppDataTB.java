/*
 * Confirmation box for wiping all saved data. OK deletes the persistent stores and resets the
 * matching in-memory state, then returns to the Options screen. Cancel returns there with nothing
 * changed.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.BGStore;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;
import dormerix.system.Platform;

public class ResetAppDataTB extends MainTextBox
{
	public ResetAppDataTB()
	{
		super(Platform.DEFAULT_TEXTBOX_X, Platform.DEFAULT_TEXTBOX_Y, ApplicationData.screenWidth - 2*Platform.DEFAULT_TEXTBOX_X, Platform.DEFAULT_TEXTBOX_H, false);
		autoSize();
		setCaptionThick( new UICaptionThick( ApplicationData.lp.getTranslatedString(Options.languageID, "OPTIONS_RESETAPP_DATA")) );
 		setText( ApplicationData.lp.getTranslatedString(Options.languageID, "RESET_APPLICATION_TB") );

		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, ObjectsCache.menuSbCANCEL, ObjectsCache.menuSbCANCEL_a);
	}

	public boolean rightSoftButton()
	{
		UIScreen.SetCurrentScreen(new dormerix.project_gui.Options());
		return true;
	}

	public boolean leftSoftButton()
	{
		resetAppData();

		UIScreen.SetCurrentScreen(new dormerix.project_gui.Options());
		return true;
	}

	/**
	 * Deleting the stores alone would leave the current session's values in memory, so career,
	 * options and achievements are also reset.
	 */
	private void resetAppData()
	{
			deleteStore("BestResults");
			deleteStore("Configuration");
			deleteStore("Replays");
			deleteStore("GameState");
            deleteStore("Achievements");
			CGUserCareer.Reset();
			Options.reset();
			// Clears completions, medal counts and numWCWon only.
			OtherAchievements.reset();
	}

	private void deleteStore(String storeName)
	{
		BGStore.delete(storeName);
	}
}
