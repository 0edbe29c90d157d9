/*
 * Confirmation box for resetting championship data. Confirming with reason
 * REASON_NEW_CHAMPIONSHIPS resets the career, sets the default player nick and opens the name
 * editor, while any other reason just goes to the Options screen. Going back returns to game mode
 * selection.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;
import dormerix.system.Platform;

public class ResetAplicationDataTB extends MainTextBox
{
	public static final int REASON_USER_RESET = 0;
	public static final int REASON_NEW_CHAMPIONSHIPS = 1;

	/**
	 * One of the REASON_ constants, given by the caller; only REASON_NEW_CHAMPIONSHIPS makes the
	 * confirm button reset anything.
	 */
	private int reason;

	public ResetAplicationDataTB(int reason)
	{
		super(Platform.DEFAULT_TEXTBOX_X, Platform.DEFAULT_TEXTBOX_Y, ApplicationData.screenWidth - 2*Platform.DEFAULT_TEXTBOX_X, Platform.DEFAULT_TEXTBOX_H, false);
		this.reason = reason;

		this.autoSize();
		this.setText(ApplicationData.lp.getTranslatedString(Options.languageID, "RESET_GAME_DATA"));

		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);

       	setCaptionThick( new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_CHAMPIONSHIPS")));
	}

	public boolean rightSoftButton()
	{
		UIScreen.SetCurrentScreen(new SelectGameMode());
		return true;
	}

	public boolean leftSoftButton()
	{
		if(reason == REASON_NEW_CHAMPIONSHIPS)
		{
			CGUserCareer.ResetAll();
			// The nick is set to the translated default before the name-editing screen is built.
			EditChampionshipsUserName.playerNick = ApplicationData.lp.getTranslatedString(Options.languageID, "EDIT_PLAYERS_DEFAULT_PLAYER");
			CGUserCareer.ResetAll();
			UIScreen.SetCurrentScreen(new EditChampionshipsUserName());
		}
		else
			UIScreen.SetCurrentScreen(new dormerix.project_gui.Options());

		return true;
	}
}
