package dormerix.project_gameplay;

import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.Graphic2D;
import dormerix.project_gui.OtherAchievements;
import dormerix.system.FileManager;
import dormerix.system.ObjectsCache;
import dormerix.system.SoundEngine;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The race as the game loop runs it: loading a level, one frame of CGEngine with its HUD, the
 * race's sounds, the pause key and the touch controls over the HUD icons.
 */
public class MyGame
{
	public static boolean upTouchKeyPressed = false;
	public static boolean downTouchKeyPressed = false;
	public static boolean leftTouchKeyPressed = false;
	public static boolean rightTouchKeyPressed = false;

	/** The level of the 1/4 mile strip, as file and track index; circuits use the track number. */
	public static final int LEVEL_14MILE = 10;

	private static int m_nLastBeepSecond = -1;

	/**
	 * Loads the level of the chosen race and hands the screen to it; the countdown starts with the
	 * next frame.
	 */
	public static void StartRace(int gameMode, int raceType, int track)
	{
		CGEngine.selectedGameMode = gameMode;
		CGEngine.selectedRaceType = raceType;
		CGEngine.selectedTrack = track;

		// The 1/4 mile always loads the same level, whatever track was chosen.
		int level = (raceType == CGEngine.RACE_TYPE_14MILE) ? LEVEL_14MILE : track;
		DataInputStream is = new DataInputStream(FileManager.OpenFile("/level" + level + ".bin"));
		// Both parts read one stream in turn; Load2 continues where Load1 stopped.
		CGEngine.Load1(is);
		CGEngine.Load2(is);
		try
		{
			is.close();
		}
		catch (IOException e) {}

		// State left over from the last race is cleared before the screen is handed over.
		HUD.reset();
		releaseTouchKeys();
		// Clean Driver: cleared when the human's car runs into another
		OtherAchievements.noCollisions = true;
		// -1 matches no second, so the first countdown frame beeps.
		m_nLastBeepSecond = -1;

		ApplicationData.soundEngine.onGameEvent(SoundEngine.SOUND_LEVEL_LOADED, null);
		ApplicationData.generalGameMode = ApplicationData.GAME_MODE_RACE;
		UIScreen.SetCurrentScreen(null);
	}

	/**
	 * One frame of the race: the engine moves and draws the scene, then the countdown or the race
	 * figures, the HUD, the touch icons and the pause key.
	 */
	public static void Step(int frameTime)
	{
		// Taken before Update, so a state change made in this frame's update is caught exactly
		// once below.
		int prevState = CGEngine.testApp.GetGameState();

		CGEngine.Update(frameTime);
		CGEngine.Render();
		HUD.update(frameTime);
		HUD.draw(Graphic2D.m_Graphics);

		if (ApplicationData.isTouchScreen)
		{
			Graphic2D.DrawImage(HUD.m_BoostIcon, HUD.nitroIconX, HUD.nitroIconY, Graphics.TOP | Graphics.LEFT);
			Graphic2D.DrawImage(HUD.m_LeftIcon, HUD.leftIconX, HUD.leftIconY, Graphics.TOP | Graphics.LEFT);
			Graphic2D.DrawImage(HUD.m_RightIcon, HUD.rightIconX, HUD.rightIconY, Graphics.TOP | Graphics.LEFT);
			Graphic2D.DrawImage(HUD.m_DownIcon, HUD.downIconX, HUD.downIconY, Graphics.TOP | Graphics.LEFT);
		}
		Graphic2D.DrawImage(ObjectsCache.menuSbPAUSE, ApplicationData.screenWidth, ApplicationData.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

		int state = CGEngine.testApp.GetGameState();
		// While paused no beep sounds, and the seconds keep their last beep.
		if (state == CarEngine2D.ENGINE2D_STATE_PREPARE && !CGEngine.m_bPause)
		{
			// one beep for each of 3, 2 and 1
			int second = CGEngine.m_nStateTime / 1000;
			// Beeps only when the whole second changes, not on every frame within it.
			if (second != m_nLastBeepSecond)
			{
				m_nLastBeepSecond = second;
				ApplicationData.soundEngine.onGameEvent(SoundEngine.SOUND_BEEP_1, null);
			}
		}
		else if (prevState == CarEngine2D.ENGINE2D_STATE_PREPARE && state == CarEngine2D.ENGINE2D_STATE_DRIVE)
		{
			ApplicationData.soundEngine.onGameEvent(SoundEngine.SOUND_BEEP_2, null);
		}
		else if (prevState == CarEngine2D.ENGINE2D_STATE_DRIVE && state == CarEngine2D.ENGINE2D_STATE_ON_FINISH)
		{
			ApplicationData.soundEngine.onGameEvent(SoundEngine.SOUND_RACE_FINISHED, null);
		}
	}

	/**
	 * The right soft key pauses the race; in the 1/4 mile fire shifts up a gear.
	 */
	public static void keyPressed(int action)
	{
		if (action == UIScreen.KEY_SOFT_RIGHT)
		{
			ApplicationData.askAbortToMainMenu();
		}
		else if (action == Canvas.FIRE && CGEngine.testApp.GetHumanBolid().GetManualGear())
		{
			CGEngine.testApp.GetHumanBolid().ChangeGear();
		}
	}

	/**
	 * A touch on a HUD icon holds its direction until the finger is lifted; a touch on the pause
	 * key pauses.
	 */
	public static void pointerPressed(int x, int y)
	{
		// The bottom-right corner where the pause image is drawn with BOTTOM | RIGHT. The method
		// returns here, so this touch sets no direction.
		if (ObjectsCache.menuSbPAUSE != null && x >= ApplicationData.screenWidth - ObjectsCache.menuSbPAUSE.GetWidth() && y >= ApplicationData.screenHeight - ObjectsCache.menuSbPAUSE.GetHeight())
		{
			ApplicationData.askAbortToMainMenu();
			return;
		}
		// Every press rewrites all four flags, so a touch outside the icons releases them all.
		upTouchKeyPressed = hit(HUD.m_BoostIcon, HUD.nitroIconX, HUD.nitroIconY, x, y);
		leftTouchKeyPressed = hit(HUD.m_LeftIcon, HUD.leftIconX, HUD.leftIconY, x, y);
		rightTouchKeyPressed = hit(HUD.m_RightIcon, HUD.rightIconX, HUD.rightIconY, x, y);
		downTouchKeyPressed = hit(HUD.m_DownIcon, HUD.downIconX, HUD.downIconY, x, y);
	}

	public static void pointerReleased()
	{
		releaseTouchKeys();
	}

	private static void releaseTouchKeys()
	{
		upTouchKeyPressed = false;
		downTouchKeyPressed = false;
		leftTouchKeyPressed = false;
		rightTouchKeyPressed = false;
	}

	private static boolean hit(CGTexture icon, int iconX, int iconY, int x, int y)
	{
		// The right and bottom edges are exclusive: an icon 32 wide at x 10 covers 10..41.
		return icon != null && x >= iconX && x < iconX + icon.GetWidth() && y >= iconY && y < iconY + icon.GetHeight();
	}
}
