package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIListColumn;
import dormerix.graphic2d.Graphic2D;

import java.util.Vector;

/**
 * A table of rows in columns (UIListColumn: share of the width, horizontal anchor), with an
 * optional header row, centred between the caption and the footer. Up and down move the selected
 * row of a selectable list, otherwise they scroll it a row at a time.
 */
public class MainList extends MainUSRScreen
{
	/**
	 * The columns hold UIListColumn entries. With none, each row draws only its first cell,
	 * left-aligned across the full width.
	 */
	public Vector columns = new Vector();
	public Vector headers = new Vector();
	public boolean showHeaders = false;
	public boolean showScrollbars = false;

	// Each row is a Vector of its cells' strings.
	private Vector m_Rows = new Vector();
	private int m_nTop;
	private boolean m_bSelectable;
	private int m_nSelected;
	private int m_nFirstRow = 0;

	/**
	 * nTop: the list starts no higher than this y (it always starts below the caption).
	 */
	public MainList(int nTop, boolean bSelectable, int nSelected)
	{
		m_nTop = nTop;
		m_bSelectable = bSelectable;
		m_nSelected = nSelected;
	}

	public void setCaption(String text)
	{
		setCaptionThick(new UICaptionThick(text));
	}

	public void clearList()
	{
		m_Rows.removeAllElements();
		m_nFirstRow = 0;
	}

	/**
	 * Column 0 starts a new row; any other column fills that cell of the last row.
	 */
	public void append(String text, int column)
	{
		// A non-zero column on an empty list still starts a row, so there is always a last row to
		// fill.
		if (column == 0 || m_Rows.size() == 0)
			m_Rows.addElement(new Vector());
		Vector row = (Vector) m_Rows.lastElement();
		// Missing cells are padded with "" so setElementAt has a slot.
		while (row.size() <= column)
			row.addElement("");
		row.setElementAt(text, column);
	}

	public boolean onUpAction()
	{
		if (m_bSelectable)
		{
			if (m_nSelected > 0)
				m_nSelected--;
			// This scrolls up when the selection moves above the first shown row.
			if (m_nSelected < m_nFirstRow)
				m_nFirstRow = m_nSelected;
		}
		else if (m_nFirstRow > 0)
			m_nFirstRow--;
		return true;
	}

	public boolean onDownAction()
	{
		int fit = getFittingRows();
		if (m_bSelectable)
		{
			if (m_nSelected < m_Rows.size() - 1)
				m_nSelected++;
			// The selection becomes the last shown row: with 5 rows fitting and row 7 selected,
			// the first row shown is 3.
			if (m_nSelected >= m_nFirstRow + fit)
				m_nFirstRow = m_nSelected - fit + 1;
		}
		else if (m_nFirstRow + fit < m_Rows.size())
			m_nFirstRow++;
		return true;
	}

	private static int getRowHeight()
	{
		return ApplicationData.defaultFont.getFontHeight() + 6;
	}

	private int getListTop()
	{
		return Math.max(m_nTop, getCaptionBottom()) + 2;
	}

	private int getListBottom()
	{
		return ApplicationData.screenHeight - getFooterHeight() - 2;
	}

	private boolean hasHeaderRow()
	{
		return showHeaders && headers.size() > 0;
	}

	private int getFittingRows()
	{
		int h = getListBottom() - getListTop() - (hasHeaderRow() ? getRowHeight() : 0);
		// At least one row is counted, even when the space is smaller than a row.
		return Math.max(1, h / getRowHeight());
	}

	protected void drawBackground()
	{
		super.drawBackground();
		int rh = getRowHeight();
		int n = m_Rows.size();
		int fit = getFittingRows();
		int shown = Math.min(n, fit);
		// This clamps the scroll after rows are removed or fewer fit. With no rows, shown and
		// m_nFirstRow are both 0.
		if (m_nFirstRow > n - shown)
			m_nFirstRow = n - shown;
		boolean bar = showScrollbars && n > fit;
		int x = 4;
		int width = ApplicationData.screenWidth - 8 - (bar ? 6 : 0);
		int blockH = (shown + (hasHeaderRow() ? 1 : 0)) * rh;
		// The block is centred vertically between the list top and bottom.
		int y = getListTop() + (getListBottom() - getListTop() - blockH) / 2;
		int listY = y;

		if (hasHeaderRow())
		{
			Graphic2D.FillRect(0xFF2C3E58, x, y, width, rh - 2);
			drawRow(headers, x, y, width, 2);
			y += rh;
		}
		for (int i = 0; i < shown; i++)
		{
			int r = m_nFirstRow + i;
			if (m_bSelectable && r == m_nSelected)
				Graphic2D.FillRect(0xFF3A6EC0, x, y, width, rh - 2);
			drawRow((Vector) m_Rows.elementAt(r), x, y, width, 0);
			y += rh;
		}
		if (bar)
		{
			int trackX = ApplicationData.screenWidth - 8;
			Graphic2D.FillRect(0xFF2C3E58, trackX, listY, 4, blockH);
			// The thumb's position and size follow the shown share, with a minimum of 4 pixels.
			// For example, 20 rows with 5 shown in a 100 pixel block give a 25 pixel thumb.
			Graphic2D.FillRect(0xFF8FAFE0, trackX, listY + blockH * m_nFirstRow / n, 4, Math.max(4, blockH * shown / n));
		}
	}

	private void drawRow(Vector cells, int x, int y, int width, int font)
	{
		int cy = y + (getRowHeight() - 2) / 2;
		int nCols = Math.max(1, columns.size());
		// Cells beyond the column count are not drawn.
		for (int c = 0; c < nCols && c < cells.size(); c++)
		{
			int cw = width;
			int anchor = 4;
			if (columns.size() > 0)
			{
				UIListColumn col = (UIListColumn) columns.elementAt(c);
				// Integer shares can leave a few pixels unused at the right edge even when the
				// percents sum to 100.
				cw = width * col.widthPercent / 100;
				// Only the horizontal bits are kept: 8 is treated as right and 1 as centre, with
				// anything else falling back to left (4). The vertical 2 is added when drawing.
				anchor = col.anchor & (1 | 4 | 8);
				if (anchor == 0)
					anchor = 4;
			}
			int tx = x + 2;
			if (anchor == 8)
				tx = x + cw - 2;
			else if (anchor == 1)
				tx = x + cw / 2;
			Utils.drawString((String) cells.elementAt(c), tx, cy, anchor | 2, font);
			x += cw;
		}
	}
}
