package dormerix.core;

import dormerix.core_gui.UIScreen;
import dormerix.project_gameplay.MyGame;
import dormerix.system.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The canvas the host shows. Key and pointer events arrive on the host's thread; they set the
 * held-direction flags at once and are queued for the game loop, which hands them on in
 * dispatchEvents.
 */
public class AppCanvas extends MainCanvas
{
	/**
	 * Event kinds, stored as the first int of each queued entry; the other two ints are the
	 * action, or x and y.
	 */
	private static final int EVENT_KEY_PRESSED = 0;
	private static final int EVENT_KEY_RELEASED = 1;
	private static final int EVENT_POINTER_PRESSED = 2;
	private static final int EVENT_POINTER_RELEASED = 3;

	/**
	 * Filled on the host's thread and emptied on the game loop's; each Vector method is
	 * synchronized, so every add and remove is atomic.
	 */
	private Vector m_Events = new Vector();

	/**
	 * Soft keys keep their own codes; every other key becomes its game action (0 when it has
	 * none).
	 */
	private int toAction(int keyCode)
	{
		if (keyCode == UIScreen.KEY_SOFT_LEFT || keyCode == UIScreen.KEY_SOFT_RIGHT)
			return keyCode;
		try
		{
			// getGameAction throws IllegalArgumentException for a code that is no key; such a key
			// becomes action 0, which sets no held flag and which UIScreen ignores.
			return getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
			return 0;
		}
	}

	private void setHeld(int action, boolean held)
	{
		if (action == Canvas.UP) isUpPressed = held;
		else if (action == Canvas.DOWN) isDownPressed = held;
		else if (action == Canvas.LEFT) isLeftPressed = held;
		else if (action == Canvas.RIGHT) isRightPressed = held;
	}

	private void queue(int type, int a, int b)
	{
		m_Events.addElement(new int[] { type, a, b });
	}

	protected void keyPressed(int keyCode)
	{
		int action = toAction(keyCode);
		// The held flag changes at once, so IsUpPressed and the others see the key before the
		// queued event is dispatched.
		setHeld(action, true);
		queue(EVENT_KEY_PRESSED, action, 0);
	}

	protected void keyReleased(int keyCode)
	{
		int action = toAction(keyCode);
		setHeld(action, false);
		queue(EVENT_KEY_RELEASED, action, 0);
	}

	protected void pointerPressed(int x, int y)
	{
		queue(EVENT_POINTER_PRESSED, x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		queue(EVENT_POINTER_RELEASED, x, y);
	}

	/**
	 * Hands every queued event, oldest first, to the current screen, or to the race when no screen
	 * is shown. Runs on the game loop's thread.
	 */
	public void dispatchEvents()
	{
		while (!m_Events.isEmpty())
		{
			// Element 0 is the oldest, so order is kept; events queued during dispatch are handled
			// in this same pass.
			int[] e = (int[])m_Events.elementAt(0);
			m_Events.removeElementAt(0);
			UIScreen screen = UIScreen.GetCurrentScreen();
			if (screen != null)
			{
				if (e[0] == EVENT_KEY_PRESSED) screen.keyPressed(e[1]);
				else if (e[0] == EVENT_KEY_RELEASED) screen.keyReleased(e[1]);
				else if (e[0] == EVENT_POINTER_PRESSED) screen.pointerPressed(e[1], e[2]);
				else screen.pointerReleased(e[1], e[2]);
			}
			else
			{
				// Without a screen, key releases are dropped and the race gets the pointer release
				// without its position.
				if (e[0] == EVENT_KEY_PRESSED) MyGame.keyPressed(e[1]);
				else if (e[0] == EVENT_POINTER_PRESSED) MyGame.pointerPressed(e[1], e[2]);
				else if (e[0] == EVENT_POINTER_RELEASED) MyGame.pointerReleased();
			}
		}
	}
}
