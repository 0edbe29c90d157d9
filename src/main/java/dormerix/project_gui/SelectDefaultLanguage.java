/*
 * Language picker whose entries are labelled in the current language. Choosing entry i loads the
 * language pack for that index, except for 0, then stores i in Options.languageID and asks about
 * the master sound switch. The order of the appended entries must match the language indexes that
 * LanguagePack.create expects.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.LanguagePack;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

public class SelectDefaultLanguage extends MainListAnimated
{
	public SelectDefaultLanguage()
	{
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_LANGUAGE_ENGLISH"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_LANGUAGE_GERMAN"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_LANGUAGE_SPANISH"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_LANGUAGE_ITALIAN"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_LANGUAGE_FRENCH"));
		append(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_LANGUAGE_PORTUGUESE"));

		AddArrows();
		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, null, null);

	}

	@Override
	public void currentItemChanged(int currentItem, int prev)
	{
	}

	public void currentItemSelected(int i)
	{
		// For index 0 the pack already held in ApplicationData.lp is kept.
		if(i != 0)
		{
			ApplicationData.lp = LanguagePack.create("/gameTexts.EEE", i);
		}

		Options.languageID = i;

        ApplicationData.askForSoundMasterSwitch();
	}

	public boolean actionSoftButton(int index, boolean longPress)
	{
		// IDs of ITEM_ID and up stand for list items, so ITEM_ID + n selects item n.
		if(index >= ITEM_ID)
		{
			currentItemSelected(index - ITEM_ID);
			return true;
		}
		return super.actionSoftButton(index, longPress);
	}

	/**
	 * Returns false so the right soft key does nothing here; there is no way back without
	 * choosing.
	 */
	public boolean rightSoftButton()
	{
		return false;
	}

	/**
	 * The OK key confirms whichever entry is highlighted.
	 */
	public boolean leftSoftButton()
	{
		currentItemSelected(currentItem);

        return true;
	}
}
