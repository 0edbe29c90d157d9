package dormerix.core;

import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.HUD;
import dormerix.project_gameplay.MyGame;
import dormerix.project_gui.MainTextBox;
import dormerix.project_gui.OtherAchievements;
import dormerix.project_gui.SelectDefaultLanguage;
import dormerix.project_gui.SelectGameMode;
import dormerix.project_gui.UICaptionThick;
import dormerix.system.Application;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;
import dormerix.system.Platform;
import dormerix.system.SoundEngine;

import javax.microedition.lcdui.Font;

/**
 * The game's shared state and its loop: Step draws one frame of the current screen, or of the race
 * when no screen is shown.
 */
public class ApplicationData
{
	/** generalGameMode while the menus are shown. */
	public static final int GAME_MODE_MENU = 0;
	/** generalGameMode from the start of a race until it ends. */
	public static final int GAME_MODE_RACE = 1;

	/**
	 * Used by the soft-button hit test, UIScreen.paint and the question boxes for their layout.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	public static AppFont defaultFont = null;
	public static AppFont smallGreyFont = null;

	public static LanguagePack lp = null;
	public static SoundEngine soundEngine = null;

	/** GAME_MODE_MENU, GAME_MODE_RACE, or 3 once CGEngine has ended the race. */
	public static int generalGameMode = GAME_MODE_MENU;

	public static boolean isTouchScreen = false;
	public static boolean incomingCall = false;
	public static boolean gameRunning = false;

	/** Frames are at least this many milliseconds apart. */
	private static final int FRAME_TIME = 40;
	/** A longer pause between frames is counted as this long, so the race never jumps. */
	private static final int MAX_FRAME_TIME = 100;

	private static long m_lStartTime = 0;
	private static long m_lLastFrameTime = 0;
	private static boolean m_bAbortAsked = false;

	/**
	 * Loads what every screen needs and the saved data, then shows the language list on a first
	 * start or the sound question on a later one.
	 */
	public static void startApp()
	{
		// Both clocks start together, so getAppTime counts from here and the first frame time is
		// small.
		m_lStartTime = System.currentTimeMillis();
		m_lLastFrameTime = m_lStartTime;

		defaultFont = new AppFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
		smallGreyFont = new AppFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xB4B4B4);

		soundEngine = new SoundEngine();
		soundEngine.initialize();

		// Read before the language pack, which takes Options.languageID; the result picks the
		// first screen below.
		boolean settingsSaved = Options.readFromStore();
		lp = LanguagePack.create("/gameTexts.EEE", Options.languageID);

		ObjectsCache.load();
		CGUserCareer.readFromStore();
		OtherAchievements.readFromStore();

		CGEngine.Init();
		HUD.initializeSmallResources();
		HUD.initializeLargeResources();

		m_bAbortAsked = false;
		generalGameMode = GAME_MODE_MENU;
		gameRunning = true;

		if (settingsSaved)
			askForSoundMasterSwitch();
		else
			UIScreen.SetCurrentScreen(new SelectDefaultLanguage());
	}

	/**
	 * The host hides the MIDlet: a race stops where it is (the abort question is asked by the
	 * caller).
	 */
	public static void pauseApp()
	{
		// Set in any mode; only a running race is paused.
		incomingCall = true;
		if (generalGameMode == GAME_MODE_RACE)
			CGEngine.m_bPause = true;
	}

	public static void resumeApp()
	{
		incomingCall = false;
		// the time spent hidden is not counted as a frame
		m_lLastFrameTime = System.currentTimeMillis();
	}

	/**
	 * Ends the loop; the saved data was written when it changed.
	 */
	public static void destroyApp(boolean unconditional)
	{
		gameRunning = false;
		if (soundEngine != null)
			soundEngine.stopAllSounds();
	}

	public static long getAppTime()
	{
		// Milliseconds since startApp; the animated buttons take their phase from it.
		return System.currentTimeMillis() - m_lStartTime;
	}

	public static boolean checkIsLandscape()
	{
		return Application.gameCanvas.GetWidth() > Application.gameCanvas.GetHeight();
	}

	public static boolean isUpPressed()
	{
		return Application.gameCanvas.IsUpPressed();
	}

	public static boolean isDownPressed()
	{
		return Application.gameCanvas.IsDownPressed();
	}

	public static boolean isLeftPressed()
	{
		return Application.gameCanvas.IsLeftPressed();
	}

	public static boolean isRightPressed()
	{
		return Application.gameCanvas.IsRightPressed();
	}

	/**
	 * One pass of the game loop: a frame, then a sleep that keeps frames FRAME_TIME apart.
	 */
	public static void Step()
	{
		long frameStart = System.currentTimeMillis();
		frame();
		// Example: a 25 ms frame sleeps 15 ms; a 45 ms frame sleeps the minimum of 1 ms, so the
		// loop still yields.
		long sleep = FRAME_TIME - (System.currentTimeMillis() - frameStart);
		try
		{
			Thread.sleep(sleep > 1 ? sleep : 1);
		}
		catch (InterruptedException e) {}
	}

	/**
	 * The class lock is held for the whole frame, so two frames never overlap.
	 */
	private static synchronized void frame()
	{
		long now = System.currentTimeMillis();
		// Example: 250 ms since the last frame is passed on as 100.
		int frameTime = (int)(now - m_lLastFrameTime);
		if (frameTime > MAX_FRAME_TIME)
			frameTime = MAX_FRAME_TIME;
		m_lLastFrameTime = now;

		// Input goes first, so a screen set by an event is painted this same frame.
		Application.gameCanvas.dispatchEvents();

		// The abort box is built here on the loop's thread, because askAbortToMainMenu may run on
		// a host thread.
		if (m_bAbortAsked)
		{
			m_bAbortAsked = false;
			showAbortQuestion();
		}

		UIScreen screen = UIScreen.GetCurrentScreen();
		if (screen != null)
			screen.paint();
		else if (generalGameMode == GAME_MODE_RACE)
			MyGame.Step(frameTime);

		Application.gameCanvas.FlushGraphics();
	}

	/**
	 * Stops the race and asks, on the next frame, whether to leave it; may be called from the
	 * host's threads.
	 */
	public static void askAbortToMainMenu()
	{
		if (generalGameMode != GAME_MODE_RACE)
			return;
		// Paused at once, so the race stops before the next frame shows the box.
		CGEngine.m_bPause = true;
		m_bAbortAsked = true;
	}

	private static void showAbortQuestion()
	{
		showQuestion("TID_PAUSE", "TID_ABORT_RACE_QUESTION", new MainTextBox(Platform.DEFAULT_TEXTBOX_X, Platform.DEFAULT_TEXTBOX_Y, screenWidth - 2 * Platform.DEFAULT_TEXTBOX_X, Platform.DEFAULT_TEXTBOX_H, false)
		{
			public boolean leftSoftButton()
			{
				// Yes: the mode goes back to the menu, so frame() no longer steps the race.
				goToMainMenu();
				return true;
			}

			public boolean rightSoftButton()
			{
				// No: the race goes on with its music, and clearing the screen lets frame() step
				// it again.
				CGEngine.m_bPause = false;
				soundEngine.resumeMID();
				UIScreen.SetCurrentScreen(null);
				return true;
			}
		});
	}

	/**
	 * Asks whether to play sound; either answer is saved with the settings and leads to the main
	 * menu.
	 */
	public static void askForSoundMasterSwitch()
	{
		showQuestion("TID_SOUND", "TID_ENABLE_SOUND_QUESTION", new MainTextBox(Platform.DEFAULT_TEXTBOX_X, Platform.DEFAULT_TEXTBOX_Y, screenWidth - 2 * Platform.DEFAULT_TEXTBOX_X, Platform.DEFAULT_TEXTBOX_H, false)
		{
			public boolean leftSoftButton()
			{
				// sound that was off comes back at the lowest level
				if (SoundEngine.soundVolume == SoundEngine.SOUND_VOLUME_SILENCE)
					SoundEngine.soundVolume = SoundEngine.SOUND_VOLUME_LOW;
				soundEngine.onGameEvent(SoundEngine.SOUND_ENABLED, null);
				// Either answer is saved at once with the other settings.
				Options.writeToStore();
				goToMainMenu();
				return true;
			}

			public boolean rightSoftButton()
			{
				// off as the volume setting turns it off, so its first step is the lowest level
				SoundEngine.soundVolume = SoundEngine.SOUND_VOLUME_SILENCE;
				soundEngine.onGameEvent(SoundEngine.SOUND_DISABLED, null);
				Options.writeToStore();
				goToMainMenu();
				return true;
			}
		});
	}

	/**
	 * Shows a yes / no box whose soft keys give the answer: OK for yes, CANCEL for no.
	 */
	private static void showQuestion(String captionKey, String textKey, MainTextBox box)
	{
		box.autoSize();
		// lp holds only the language it was created with; languageID is passed but does not change
		// the lookup.
		box.setCaptionThick(new UICaptionThick(lp.getTranslatedString(Options.languageID, captionKey)));
		box.setText(lp.getTranslatedString(Options.languageID, textKey));
		box.setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, ObjectsCache.menuSbCANCEL, ObjectsCache.menuSbCANCEL_a);
		UIScreen.SetCurrentScreen(box);
	}

	/**
	 * Leaves whatever runs for the main menu and its music.
	 */
	public static void goToMainMenu()
	{
		// The menu mode stops frame() stepping the race; the pause flag is cleared so it is not
		// left set.
		generalGameMode = GAME_MODE_MENU;
		CGEngine.m_bPause = false;
		UIScreen.SetCurrentScreen(new SelectGameMode());
		soundEngine.startMID(SoundEngine.gameMusics[0]);
	}
}
