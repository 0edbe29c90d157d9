package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.graphic2d.Graphic2D;
import dormerix.system.ObjectsCache;

import java.util.Vector;

/**
 * A menu of one-line items centred between the caption and the footer, the current one on a bar.
 * Up and down move the current item (wrapping round); OK, FIRE or a tap on an item selects it. A
 * tapped item n arrives in actionSoftButton as id 1000 + n.
 */
public class MainListAnimated extends MainUSRScreen
{
	/**
	 * Tap ids run from 1000 to 1000 + size - 1. They must stay clear of the arrow ids 998 and 999
	 * in MainUSRScreen and of any id the base class handles, because those are tried first.
	 */
	protected static final int ITEM_ID = 1000;

	/**
	 * Must stay within 0..size-1 while items exist, since drawing reads the item at this index.
	 */
	public int currentItem = 0;

	private Vector m_Items = new Vector();
	/**
	 * Index of the top row shown. layout() keeps it so that the current item is visible.
	 */
	private int m_nFirstItem = 0;
	/**
	 * -1 means the last press hit no item and was passed to the base class.
	 */
	private int m_nPressedItem = -1;
	private boolean m_bArrows = false;
	// Layout of the frame: y of the first item shown and how many are shown.
	private int m_nListY;
	private int m_nShown;

	public void append(String text)
	{
		m_Items.addElement(text);
	}

	/**
	 * Adds up and down arrows, below the caption band and above the footer; tapping them moves
	 * the current item.
	 */
	public void AddArrows()
	{
		addUpDownArrows(UICaptionThick.getHeight() + 2, getArrowsBottom());
		m_bArrows = true;
	}

	private int getArrowsBottom()
	{
		// Top edge of the down arrow, 2 px above the footer.
		return ApplicationData.screenHeight - getFooterHeight() - 2 - ObjectsCache.setDownImg.GetHeight();
	}

	/**
	 * Called after up or down (or a tap) changed the current item.
	 */
	public void currentItemChanged(int current, int prev)
	{
	}

	/**
	 * Called when the item is chosen (OK, FIRE, a tap).
	 */
	public void currentItemSelected(int index)
	{
	}

	private void setCurrentItem(int index)
	{
		int prev = currentItem;
		currentItem = index;
		if (prev != index)
			currentItemChanged(index, prev);
	}

	public boolean onUpAction()
	{
		if (m_Items.size() > 0)
			setCurrentItem((currentItem + m_Items.size() - 1) % m_Items.size());
		return true;
	}

	public boolean onDownAction()
	{
		if (m_Items.size() > 0)
			setCurrentItem((currentItem + 1) % m_Items.size());
		return true;
	}

	public boolean leftSoftButton()
	{
		currentItemSelected(currentItem);
		return true;
	}

	public boolean onFireAction()
	{
		currentItemSelected(currentItem);
		return true;
	}

	public boolean actionSoftButton(int id, boolean bYes)
	{
		// The base class goes first, so the arrow ids are handled before item ids.
		if (super.actionSoftButton(id, bYes))
			return true;
		if (id >= ITEM_ID && id < ITEM_ID + m_Items.size())
		{
			// The change is reported before the selection, so currentItemChanged runs before
			// currentItemSelected.
			setCurrentItem(id - ITEM_ID);
			currentItemSelected(currentItem);
			return true;
		}
		return false;
	}

	public void pointerPressed(int x, int y)
	{
		// A press on an item stays here. A press anywhere else goes to the buttons.
		m_nPressedItem = getItemAt(y);
		if (m_nPressedItem < 0)
			super.pointerPressed(x, y);
	}

	public void pointerReleased(int x, int y)
	{
		// The press is cleared first, so a later release cannot reuse it. Only a release on the
		// item that was pressed selects it, so dragging off cancels. The base class gets a release
		// only when it also got the press.
		int item = m_nPressedItem;
		m_nPressedItem = -1;
		if (item < 0)
			super.pointerReleased(x, y);
		else if (getItemAt(y) == item)
			actionSoftButton(ITEM_ID + item, false);
	}

	private static int getItemHeight()
	{
		// Row height is the font height plus 12, so a 14 px font gives 26 px rows.
		return ApplicationData.defaultFont.getFontHeight() + 12;
	}

	/**
	 * Works out m_nListY and m_nShown, scrolling so that the current item is shown.
	 */
	private void layout()
	{
		int top = getCaptionBottom();
		int bottom = ApplicationData.screenHeight - getFooterHeight();
		if (m_bArrows)
		{
			// With arrows the list sits between them, with a 4 px gap below the up arrow (placed
			// at caption + 2) and a 4 px gap above the down arrow.
			top = UICaptionThick.getHeight() + ObjectsCache.setUpImg.GetHeight() + 6;
			bottom = getArrowsBottom() - 4;
		}
		int ih = getItemHeight();
		int n = m_Items.size();
		// At least one row even when space is short, but never more rows than items, so an empty
		// list shows 0.
		m_nShown = Math.min(n, Math.max(1, (bottom - top) / ih));
		// Scroll only as far as needed to bring the current item into view.
		if (currentItem < m_nFirstItem)
			m_nFirstItem = currentItem;
		if (currentItem >= m_nFirstItem + m_nShown)
			m_nFirstItem = currentItem - m_nShown + 1;
		// Clamp so no empty rows show at the end. With 6 items and 4 shown, the first row ranges
		// over 0..2.
		if (m_nFirstItem > n - m_nShown)
			m_nFirstItem = Math.max(0, n - m_nShown);
		// Leftover space is split above and below. A 200 px area with 4 rows of 26 px starts the
		// list 48 px down.
		m_nListY = top + (bottom - top - m_nShown * ih) / 2;
	}

	private int getItemAt(int y)
	{
		// Recomputed here so hit tests match the rows as drawn.
		layout();
		if (y < m_nListY)
			return -1;
		int i = (y - m_nListY) / getItemHeight();
		return i < m_nShown ? m_nFirstItem + i : -1;
	}

	protected void drawBackground()
	{
		super.drawBackground();
		layout();
		int w = ApplicationData.screenWidth;
		int ih = getItemHeight();
		for (int i = 0; i < m_nShown; i++)
		{
			int item = m_nFirstItem + i;
			int y = m_nListY + i * ih;
			if (item == currentItem)
			{
				// Two bars: an outer one inset 1 px from the row, then an inner one inset 3 px.
				Graphic2D.FillRect(0xFF6F8FC0, 14, y + 1, w - 28, ih - 2);
				Graphic2D.FillRect(0xFF3A6EC0, 16, y + 3, w - 32, ih - 6);
			}
			Utils.drawString((String) m_Items.elementAt(item), w / 2, y + ih / 2, 3, 0);
		}
	}
}
