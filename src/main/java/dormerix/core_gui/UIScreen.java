package dormerix.core_gui;

import dormerix.core.ApplicationData;
import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.Graphic2D;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A menu screen: its buttons, two soft buttons and the key and pointer rules that drive them.
 * ApplicationData.Step hands the current screen its input and then calls paint().
 */
public class UIScreen
{
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	/**
	 * Ids the soft keys report to actionSoftButton.
	 */
	public static final int SOFT_LEFT_ID = -1;
	public static final int SOFT_RIGHT_ID = -2;

	/**
	 * Marks "none" in the held-key and selected-button fields below.
	 */
	private static final int NO_ID = Integer.MIN_VALUE;

	/**
	 * One screen is current for the whole game; null means the race is shown.
	 */
	private static UIScreen m_CurrentScreen = null;

	private Vector m_Buttons = new Vector();
	private CGTexture[] m_SoftImages = new CGTexture[4];

	// The arrow whose press selected a button, and that button's id, until the arrow is released.
	private int m_nArrowAction = 0;
	private int m_nArrowButtonID = NO_ID;
	// The soft key (SOFT_LEFT_ID / SOFT_RIGHT_ID) held down by key or pointer, and the button the
	// pointer went down on.
	private int m_nSoftDown = NO_ID;
	private UIButton m_PointerButton = null;

	public static void SetCurrentScreen(UIScreen screen)
	{
		m_CurrentScreen = screen;
	}

	public static UIScreen GetCurrentScreen()
	{
		return m_CurrentScreen;
	}

	/**
	 * Pictures of the soft buttons, drawn bottom-left and bottom-right; the active ones while the
	 * key is held. null draws nothing there (the key still calls its action).
	 */
	public void setSoftButtonImage(CGTexture left, CGTexture leftActive, CGTexture right, CGTexture rightActive)
	{
		m_SoftImages[0] = left;
		m_SoftImages[1] = leftActive;
		m_SoftImages[2] = right;
		m_SoftImages[3] = rightActive;
	}

	/**
	 * A button without a screen of its own reports its taps to this one.
	 */
	public void addButton(UIButton button)
	{
		// A button already tied to another screen keeps it, so its taps go there.
		if (button.m_Screen == null)
			button.m_Screen = this;
		m_Buttons.addElement(button);
	}

	public UIButton findByID(int id)
	{
		for (int i = 0; i < m_Buttons.size(); i++)
		{
			UIButton b = (UIButton) m_Buttons.elementAt(i);
			if (b.m_nID == id)
				return b;
		}
		return null;
	}

	public void unselectAllButtons()
	{
		for (int i = 0; i < m_Buttons.size(); i++)
			((UIButton) m_Buttons.elementAt(i)).m_bSelected = false;
	}

	/**
	 * A released soft key or button; bYes is true for a long press. SOFT_LEFT_ID and SOFT_RIGHT_ID
	 * go to leftSoftButton() and rightSoftButton(); any other id returns false here.
	 */
	public boolean actionSoftButton(int id, boolean bYes)
	{
		if (id == SOFT_LEFT_ID)
			return leftSoftButton();
		if (id == SOFT_RIGHT_ID)
			return rightSoftButton();
		return false;
	}

	public boolean leftSoftButton()
	{
		return false;
	}

	public boolean rightSoftButton()
	{
		return false;
	}

	public boolean onFireAction()
	{
		return false;
	}

	public boolean onUpAction()
	{
		return false;
	}

	public boolean onDownAction()
	{
		return false;
	}

	public boolean onLeftAction()
	{
		return false;
	}

	public boolean onRightAction()
	{
		return false;
	}

	/**
	 * An arrow press first asks these to select a button; true makes the arrow's release act as
	 * that button, false calls the matching onXAction at once.
	 */
	public boolean selectUpAction()
	{
		return false;
	}

	public boolean selectDownAction()
	{
		return false;
	}

	public boolean selectLeftAction()
	{
		return false;
	}

	public boolean selectRightAction()
	{
		return false;
	}

	/**
	 * action is Canvas.UP, DOWN, LEFT, RIGHT, FIRE, KEY_SOFT_LEFT or KEY_SOFT_RIGHT.
	 */
	public void keyPressed(int action)
	{
		if (action == KEY_SOFT_LEFT)
		{
			m_nSoftDown = SOFT_LEFT_ID;
			return;
		}
		if (action == KEY_SOFT_RIGHT)
		{
			m_nSoftDown = SOFT_RIGHT_ID;
			return;
		}
		if (action == Canvas.FIRE)
		{
			// FIRE acts on the press; soft keys and arrow-selected buttons act on the release.
			onFireAction();
			return;
		}
		if (action != Canvas.UP && action != Canvas.DOWN && action != Canvas.LEFT && action != Canvas.RIGHT)
			return;

		// Every arrow press starts with nothing selected, so a button left selected earlier never
		// acts on this release.
		unselectAllButtons();
		m_nArrowButtonID = NO_ID;
		boolean selected;
		if (action == Canvas.UP)
			selected = selectUpAction();
		else if (action == Canvas.DOWN)
			selected = selectDownAction();
		else if (action == Canvas.LEFT)
			selected = selectLeftAction();
		else
			selected = selectRightAction();

		if (selected)
		{
			// The first selected button in adding order is the one the release triggers; if
			// nothing ended up selected, the release does nothing.
			for (int i = 0; i < m_Buttons.size(); i++)
			{
				UIButton b = (UIButton) m_Buttons.elementAt(i);
				if (b.m_bSelected)
				{
					m_nArrowAction = action;
					m_nArrowButtonID = b.m_nID;
					break;
				}
			}
			// When a selection was made, the onXAction is not called.
			return;
		}

		if (action == Canvas.UP)
			onUpAction();
		else if (action == Canvas.DOWN)
			onDownAction();
		else if (action == Canvas.LEFT)
			onLeftAction();
		else
			onRightAction();
	}

	/**
	 * A soft key acts when released, if it went down on this screen; an arrow release acts as the
	 * button its press selected.
	 */
	public void keyReleased(int action)
	{
		if (action == KEY_SOFT_LEFT || action == KEY_SOFT_RIGHT)
		{
			int id = (action == KEY_SOFT_LEFT) ? SOFT_LEFT_ID : SOFT_RIGHT_ID;
			// A release with no press on this screen, such as a key held while the screen changed,
			// does nothing.
			if (m_nSoftDown == id)
			{
				// Cleared before the action, so the active picture is gone even when the action
				// keeps this screen.
				m_nSoftDown = NO_ID;
				actionSoftButton(id, false);
			}
			return;
		}
		// Only the arrow that made the selection triggers it; releasing another arrow is ignored.
		if (action == m_nArrowAction && m_nArrowButtonID != NO_ID)
		{
			int id = m_nArrowButtonID;
			m_nArrowButtonID = NO_ID;
			actionSoftButton(id, false);
		}
	}

	/**
	 * Going down on a soft button picture holds that soft key; on a visible button, selects it.
	 */
	public void pointerPressed(int x, int y)
	{
		m_PointerButton = null;
		// The soft pictures are tested first, so they take the tap where they overlap a button.
		m_nSoftDown = softButtonAt(x, y);
		if (m_nSoftDown != NO_ID)
			return;
		// Newest first: the button drawn on top takes the tap.
		for (int i = m_Buttons.size() - 1; i >= 0; i--)
		{
			UIButton b = (UIButton) m_Buttons.elementAt(i);
			if (b.contains(x, y))
			{
				b.m_bSelected = true;
				m_PointerButton = b;
				return;
			}
		}
	}

	/**
	 * Coming up on what the pointer went down on acts as that soft key or button; elsewhere, the
	 * button is only unselected.
	 */
	public void pointerReleased(int x, int y)
	{
		int soft = m_nSoftDown;
		UIButton b = m_PointerButton;
		// Both are cleared before acting, so nothing carries over to the next press.
		m_nSoftDown = NO_ID;
		m_PointerButton = null;
		if (soft != NO_ID)
		{
			// Moving off the soft picture before lifting cancels it.
			if (softButtonAt(x, y) == soft)
				actionSoftButton(soft, false);
		}
		else if (b != null)
		{
			if (b.contains(x, y))
				b.action();
			else
				b.m_bSelected = false;
		}
	}

	private int softButtonAt(int x, int y)
	{
		int w = ApplicationData.screenWidth;
		int h = ApplicationData.screenHeight;
		CGTexture l = m_SoftImages[0];
		CGTexture r = m_SoftImages[2];
		// The hit areas are the normal pictures' sizes in the bottom corners; the active pictures
		// are not tested.
		if (l != null && x < l.GetWidth() && y >= h - l.GetHeight())
			return SOFT_LEFT_ID;
		if (r != null && x >= w - r.GetWidth() && y >= h - r.GetHeight())
			return SOFT_RIGHT_ID;
		return NO_ID;
	}

	/**
	 * The screen's own content, drawn over the background and under the buttons.
	 */
	public void draw()
	{
	}

	/**
	 * Everything under draw(): a dark fill here; the menu bases add their bands and lists.
	 */
	protected void drawBackground()
	{
		Graphic2D.FillRect(0xFF101820, 0, 0, ApplicationData.screenWidth, ApplicationData.screenHeight);
	}

	/**
	 * One whole frame: background, draw(), the buttons, then the soft buttons.
	 */
	public void paint()
	{
		int w = ApplicationData.screenWidth;
		int h = ApplicationData.screenHeight;
		// The clip is reset before and after draw(), so a screen that narrows it cannot cut off
		// the buttons.
		Graphic2D.SetClip(0, 0, w, h);
		drawBackground();
		draw();
		Graphic2D.SetClip(0, 0, w, h);
		for (int i = 0; i < m_Buttons.size(); i++)
			((UIButton) m_Buttons.elementAt(i)).draw();
		// 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT; indices 1 and 3 are the active pictures,
		// shown while that soft key is held.
		drawSoftButton(m_nSoftDown == SOFT_LEFT_ID ? 1 : 0, 0, h, 36);
		drawSoftButton(m_nSoftDown == SOFT_RIGHT_ID ? 3 : 2, w, h, 40);
	}

	private void drawSoftButton(int index, int x, int y, int anchor)
	{
		CGTexture img = m_SoftImages[index];
		// A null active picture falls back on the normal one.
		if (img == null && (index & 1) == 1)
			img = m_SoftImages[index - 1];
		Graphic2D.DrawImage(img, x, y, anchor);
	}
}
