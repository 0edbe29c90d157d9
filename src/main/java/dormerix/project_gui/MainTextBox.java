package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.graphic2d.Graphic2D;
import dormerix.system.ObjectsCache;

import java.util.Vector;

/**
 * A framed box of centred, word-wrapped text ('+' breaks a line). Up and down scroll text that
 * does not fit; with bArrows, arrows above the box and above the footer do the same when tapped.
 */
public class MainTextBox extends MainUSRScreen
{
	/**
	 * Inner margin on every side. Wrapped text is m_nW - 12 px wide.
	 */
	private static final int PAD = 6;

	private int m_nX;
	private int m_nY;
	private int m_nW;
	private int m_nH;
	private Vector m_Lines = new Vector();
	private int m_nFirstLine = 0;
	private boolean m_bAutoSize = false;

	public MainTextBox(int x, int y, int w, int h, boolean bArrows)
	{
		m_nX = x;
		m_nY = y;
		m_nW = w;
		m_nH = h;
		if (bArrows)
			addUpDownArrows(y - 2 - ObjectsCache.setUpImg.GetHeight(), ApplicationData.screenHeight - getFooterHeight() - 2 - ObjectsCache.setDownImg.GetHeight());
	}

	public void setText(String text)
	{
		m_Lines = Utils.splitText(text, "+", m_nW - 2 * PAD, 0);
		// New text always starts scrolled to the top.
		m_nFirstLine = 0;
		if (m_bAutoSize)
			fitHeight();
	}

	/**
	 * Makes the box as tall as its text (now and after every setText), but no lower than the
	 * footer.
	 */
	public void autoSize()
	{
		m_bAutoSize = true;
		fitHeight();
	}

	private void fitHeight()
	{
		int maxH = ApplicationData.screenHeight - getFooterHeight() - 4 - m_nY;
		// Lines times font height plus both margins, capped so the box ends 4 px above the footer.
		// For example, 5 lines of 14 px give 82.
		m_nH = Math.min(maxH, m_Lines.size() * ApplicationData.defaultFont.getFontHeight() + 2 * PAD);
	}

	private int getFittingLines()
	{
		// At least 1, so a box shorter than a line still scrolls one line at a time.
		return Math.max(1, (m_nH - 2 * PAD) / ApplicationData.defaultFont.getFontHeight());
	}

	public boolean onUpAction()
	{
		if (m_nFirstLine > 0)
			m_nFirstLine--;
		return true;
	}

	public boolean onDownAction()
	{
		// Stops once the last line is in view.
		if (m_nFirstLine + getFittingLines() < m_Lines.size())
			m_nFirstLine++;
		return true;
	}

	protected void drawBackground()
	{
		super.drawBackground();
		Graphic2D.FillRect(0xFF6F8FC0, m_nX - 2, m_nY - 2, m_nW + 4, m_nH + 4);
		Graphic2D.FillRect(0xFF1A2A40, m_nX, m_nY, m_nW, m_nH);
		// The clip keeps a partly fitting last line inside the box. It is reset to the whole
		// screen after drawing so later drawing is not cut.
		Graphic2D.SetClip(m_nX, m_nY, m_nW, m_nH);
		int fh = ApplicationData.defaultFont.getFontHeight();
		int shown = Math.min(getFittingLines(), m_Lines.size() - m_nFirstLine);
		for (int i = 0; i < shown; i++)
			Utils.drawString((String) m_Lines.elementAt(m_nFirstLine + i), m_nX + m_nW / 2, m_nY + PAD + i * fh, 17, 0);
		Graphic2D.SetClip(0, 0, ApplicationData.screenWidth, ApplicationData.screenHeight);
	}
}
