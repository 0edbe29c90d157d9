/*
 * Entry point that owns the one AppCanvas and runs the game loop. The constructor records the
 * instance and reads the version attribute. startApp copies the screen size into ApplicationData,
 * points Graphic2D at the canvas graphics, shows the canvas and starts game data. It then launches
 * a thread whose run calls ApplicationData.Step until gameRunning is false, then destroys the app
 * and exits. pauseApp and MainCanvas.hideNotify set the shared static flickerfix, after which
 * startApp only clears incomingCall, so the loop thread is started once.
 */
package dormerix.system;

import dormerix.core.AppCanvas;
import dormerix.core.ApplicationData;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.Graphic2D;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Application extends MIDlet implements Runnable{

  /*data*/
	public static Application instance = null;
	public static AppCanvas gameCanvas = null;

	public static String App_Version = "";

	/*access data*/
	public static Application getApplication()
	{
		return instance;
	}

	public void startGameTimer()
	{
		Thread t = new Thread(this);
		t.start();
	}
	/**Vibracja urzadzenia**/
	/*param=d³ugoœæ czasu wibracji w milisekundach */
	public static void vibrate(int duration)
	{
		if( Options.Vibration )
			Display.getDisplay(instance).vibrate( duration );
	}

	/**Creates & Initializes Application objects**/
	public Application()
	{
		instance = this;
		gameCanvas = new AppCanvas();

		// Falls back to "1.0.0" when the descriptor lacks the attribute or reading it throws.
		App_Version = checkStringProperty("MIDlet-Version", "1.0.0");
	}

	/**As the name states, begin the game**/
	public void startApp()
	{
		// A resume after any pause or hide takes this branch and keeps the thread and draw context
		// made on the first start.
		if (MainCanvas.flickerfix)
		{
			ApplicationData.incomingCall = false;
			return;
		}
		try
		{
			ApplicationData.screenWidth = gameCanvas.GetWidth();
			ApplicationData.screenHeight = gameCanvas.GetHeight();

			// Swaps the two values, e.g. a 320x240 canvas gives screenWidth 240 and screenHeight
			// 320.
			if ( ApplicationData.checkIsLandscape() )
			{
				ApplicationData.screenHeight = gameCanvas.GetWidth();
				ApplicationData.screenWidth = gameCanvas.GetHeight();
			}

			Graphic2D.SetDrawContext(gameCanvas.GetGraphics());

			Display.getDisplay(this).setCurrent(gameCanvas);

			ApplicationData.startApp();
			startGameTimer();
		}
		catch (Exception e) {}
	}
	/**Pause Game**/
	public void pauseApp()
	{
		MainCanvas.flickerfix=true;
		try
		{
			System.out.println("               !!!!!!11pauseApp() ");
			ApplicationData.pauseApp();
		}
		catch (Exception e) {}
		gameCanvas.isForeground = false;
		//Adding check to make sure no dialogs/menu screen is up
		if (ApplicationData.generalGameMode != 3 && UIScreen.GetCurrentScreen() == null)
		{
			ApplicationData.askAbortToMainMenu();
		}
		// Cleared so that a direction held when the app lost focus is not still reported after
		// resume.
		gameCanvas.isDownPressed = gameCanvas.isUpPressed = gameCanvas.isLeftPressed = gameCanvas.isRightPressed = false;

		if (ApplicationData.soundEngine != null)
			ApplicationData.soundEngine.pauseMID();

		gameCanvas.flickerfix=true;
	}
	/**exit game**/
	public void destroyApp(boolean unconditional)
	{
		try
		{
			ApplicationData.destroyApp(unconditional);
		}
		catch (Exception e) {}
	}

	/***Utils***/
	public boolean checkBooleanProperty(String propName, boolean defaultValue)
	{
		String str = getProperty(propName);
		// Only the exact string "true" counts; "TRUE" or "yes" give false, not the default.
		return (str == null) ? defaultValue : ( (str.compareTo("true") == 0) );
	}

	public int checkIntegerProperty(String propName, int defaultValue)
	{
		String str = getProperty(propName);
		// A present but non-numeric value throws NumberFormatException instead of giving the
		// default.
		return (str == null) ? defaultValue : ( Integer.parseInt(str) );
	}

	public String checkStringProperty(String propName, String defaultValue)
	{
		String str = getProperty(propName);
		return (str == null) ? defaultValue : str;
	}

	private String getProperty(String name)
	{
		try
		{ return getAppProperty(name); }
		catch (Exception e)
		{ return null; }
	}

	public void run()
	{
		try
		{
			while(ApplicationData.gameRunning)
			{
				ApplicationData.Step();
			}

			ApplicationData.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		}
		catch(Exception e) {}
	}
}
