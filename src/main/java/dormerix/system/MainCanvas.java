/*
 * Full-screen GameCanvas that gives the game its size, graphics and key state and reacts to
 * visibility changes. Each direction query combines a protected software flag with the hardware
 * key-state bit. hideNotify marks the canvas as background, may ask to abort to the main menu,
 * pauses game data and music, clears the direction flags and sets flickerfix, which
 * Application.startApp reads. showNotify resumes game data, and resumes music on every show after
 * the first.
 */
package dormerix.system;

import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas
{
	public boolean firstCanvasFrame = true;
	public boolean isForeground = true;

	protected boolean isUpPressed = false;
	protected boolean isDownPressed = false;
	protected boolean isLeftPressed = false;
	protected boolean isRightPressed = false;
	public static boolean flickerfix = false;

	public void Repaint()
	{
		repaint();
	}
	
	public MainCanvas ()
	{
		super (false);
		setFullScreenMode (false);
		setFullScreenMode (true);
		ApplicationData.isTouchScreen = hasPointerEvents ();
	}

	public int GetHeight() {
		return getHeight();
	}

	public int GetWidth() {
		return getWidth();
	}

	public Graphics GetGraphics()
	{
		return getGraphics();
	}

	public void FlushGraphics()
	{
		super.flushGraphics();
	}

	public void CheckNokia()
	{
	}

	/**
	 * getKeyStates clears latched bits when read, so a brief press may be reported to only the
	 * first of several queries.
	 */
	public boolean IsLeftPressed()
	{
		return isLeftPressed || (getKeyStates() & GameCanvas.LEFT_PRESSED) != 0 ;
	}

	public boolean IsRightPressed()
	{
		return isRightPressed || (getKeyStates() & GameCanvas.RIGHT_PRESSED) != 0 ;
	}

	public boolean IsUpPressed()
	{
		return isUpPressed || (getKeyStates() & GameCanvas.UP_PRESSED) != 0 ;
	}

	public boolean IsDownPressed()
	{
		return isDownPressed || (getKeyStates() & GameCanvas.DOWN_PRESSED) != 0 ;
	}

	public int getGameAction(int keyCode)
	{
		return super.getGameAction(keyCode);
	}

	public boolean isShown()
	{
		return super.isShown();
	}

	protected void hideNotify()
	{
		isForeground = false;
		if( (ApplicationData.generalGameMode != 3) && (UIScreen.GetCurrentScreen() == null) )
		{
			ApplicationData.askAbortToMainMenu();
		}
		ApplicationData.pauseApp();
		isDownPressed = false;
		isUpPressed = false;
		isLeftPressed = false;
		isRightPressed = false;

		if (ApplicationData.soundEngine !=null)
		{
			ApplicationData.soundEngine.pauseMID();
		}

		flickerfix=true;
	}

	protected void showNotify()
	{
		isForeground = true;
		if(ApplicationData.soundEngine !=null && !firstCanvasFrame)
		{
			ApplicationData.soundEngine.resumeMID();
		}

		ApplicationData.resumeApp();
		firstCanvasFrame = false;
	}
}
