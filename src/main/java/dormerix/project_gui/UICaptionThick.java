package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.graphic2d.Graphic2D;

/**
 * The title band across the top of a menu screen, with its text centred.
 */
public class UICaptionThick
{
	private String m_szText;

	public UICaptionThick(String text)
	{
		m_szText = text;
	}

	static int getHeight()
	{
		// Font height plus 10; a 14 px font gives a 24 px band. Menu layout below the caption
		// builds on this height.
		return ApplicationData.defaultFont.getFontHeight() + 10;
	}

	void draw()
	{
		int w = ApplicationData.screenWidth;
		int h = getHeight();
		Graphic2D.FillRect(0xFF24406C, 0, 0, w, h);
		// With null text only the band is drawn.
		if (m_szText != null)
			Utils.drawString(m_szText, w / 2, h / 2, 3, 0);
	}
}
