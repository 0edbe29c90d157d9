package dormerix.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A device font with its colour. Text from the language pack is already in drawable form; other
 * text goes through encodeDynamicString first.
 */
public class AppFont
{
	private Font m_Font;
	private int m_nColor;

	public AppFont(Font font, int color)
	{
		m_Font = font;
		m_nColor = color;
	}

	/**
	 * The device font draws Unicode text as it is, so the drawable form is the text itself.
	 */
	public String encodeDynamicString(String text)
	{
		return text;
	}

	public int getFontHeight()
	{
		return m_Font.getHeight();
	}

	public int stringWidth(String text)
	{
		return m_Font.stringWidth(text);
	}

	/**
	 * MIDP text anchors have no VCENTER, so a vertically centred anchor is turned into TOP with y
	 * moved up by half the font height.
	 */
	public void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		// null text draws nothing instead of reaching Graphics.drawString.
		if (text == null)
			return;
		if ((anchor & Graphics.VCENTER) != 0)
		{
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			// Example: a 12-pixel font at y = 100 is drawn TOP at y = 94.
			y -= m_Font.getHeight() / 2;
		}
		// Graphics.drawString needs one vertical and one horizontal anchor bit; a missing one
		// becomes TOP or LEFT.
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
			anchor |= Graphics.TOP;
		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0)
			anchor |= Graphics.LEFT;
		g.setFont(m_Font);
		g.setColor(m_nColor);
		g.drawString(text, x, y, anchor);
	}
}
