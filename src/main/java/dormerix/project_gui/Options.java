package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.system.ObjectsCache;
import dormerix.system.SoundEngine;

/**
 * The options screen: sound volume, vibration, reset of the application data. Each change is
 * saved at once (dormerix.system.Options.writeToStore()) and shown in its entry.
 */
public class Options extends MainListAnimated
{
	/**
	 * These values must match the order of the append calls in the constructor.
	 */
	public static final int ITEM_SOUND = 0;
	public static final int ITEM_VIBRATION = 1;
	public static final int ITEM_RESET = 2;
	public static final int ITEM_BACK = 3;

	public Options()
	{
		this(ITEM_SOUND);
	}

	/**
	 * @param selected the entry shown as current (the one just changed when the screen is built
	 * again to show a new value)
	 */
	public Options(int selected)
	{
		super();

		// A missing sound engine counts as sound on. writeToStore uses the same rule, so the shown
		// value and the stored value agree.
		boolean soundOn = ApplicationData.soundEngine == null || ApplicationData.soundEngine.isSoundEnabled();
		String volume = ApplicationData.lp.getTranslatedString(dormerix.system.Options.languageID, volumeKey(soundOn, SoundEngine.soundVolume));
		String vibration = ApplicationData.lp.getTranslatedString(dormerix.system.Options.languageID, dormerix.system.Options.Vibration ? "OPTIONS_ON" : "OPTIONS_OFF");
		append(ApplicationData.lp.getTranslatedString(dormerix.system.Options.languageID, "OPTIONS_SOUND") + ": " + volume);
		append(ApplicationData.lp.getTranslatedString(dormerix.system.Options.languageID, "OPTIONS_VIBRATION") + ": " + vibration);
		append(ApplicationData.lp.getTranslatedString(dormerix.system.Options.languageID, "OPTIONS_RESETAPP_DATA"));
		append(ApplicationData.lp.getTranslatedString(dormerix.system.Options.languageID, "MENU_BACK"));
		// Must be 0..3.
		currentItem = selected;

		AddArrows();
		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(dormerix.system.Options.languageID, "MENU_OPTIONS")));
	}

	/**
	 * The text key of a sound setting: off when sound is disabled or silent, else the level,
	 * matched in the order SoundEngine steps through them.
	 */
	public static String volumeKey(boolean soundEnabled, int volume)
	{
		// Silence is tested first. Any volume not matched below shows as high.
		if(!soundEnabled || volume == SoundEngine.SOUND_VOLUME_SILENCE)
			return "OPTIONS_OFF";
		if(volume == SoundEngine.SOUND_VOLUME_LOW)
			return "OPTIONS_VOLUME_LOW";
		if(volume == SoundEngine.SOUND_VOLUME_MEDIUM)
			return "OPTIONS_VOLUME_MEDIUM";
		return "OPTIONS_VOLUME_HIGH";
	}

	public void currentItemSelected(int index)
	{
		switch(index)
		{
		case ITEM_SOUND:
			// Entry texts are built only in the constructor, so the screen is built again to show
			// the new value, keeping the same entry current.
			ApplicationData.soundEngine.onGameEvent(SoundEngine.SOUND_VOLUME_CHANGED, null);
			dormerix.system.Options.writeToStore();
			UIScreen.SetCurrentScreen(new Options(ITEM_SOUND));
			break;
		case ITEM_VIBRATION:
			dormerix.system.Options.Vibration = !dormerix.system.Options.Vibration;
			dormerix.system.Options.writeToStore();
			UIScreen.SetCurrentScreen(new Options(ITEM_VIBRATION));
			break;
		case ITEM_RESET:
			UIScreen.SetCurrentScreen(new ResetAppDataTB());
			break;
		case ITEM_BACK:
			// Back does the same as the right soft button.
			rightSoftButton();
			break;
		}
	}

	public boolean rightSoftButton()
	{
		UIScreen.SetCurrentScreen(new SelectGameMode());
		return true;
	}
}
