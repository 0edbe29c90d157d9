package dormerix.core;

import dormerix.graphic2d.Graphic2D;
import dormerix.project_gameplay.HUD;

import java.util.Vector;

/**
 * Text helpers. Font 2 is ApplicationData.smallGreyFont, any other number the default font.
 */
public class Utils
{
	public static AppFont getFont(int font)
	{
		return (font == 2) ? ApplicationData.smallGreyFont : ApplicationData.defaultFont;
	}

	public static void drawString(String text, int x, int y, int anchor, int font)
	{
		getFont(font).drawString(Graphic2D.m_Graphics, text, x, y, anchor);
	}

	public static int stringWidth(String text, int font)
	{
		return getFont(font).stringWidth(text);
	}

	/**
	 * Draws a time in milliseconds as mm:ss:hh.
	 */
	public static void drawTimeString(int ms, int x, int y, int anchor, int font)
	{
		drawString(getFont(font).encodeDynamicString(HUD.formatTimeAsc(ms)), x, y, anchor, font);
	}

	/**
	 * Splits the text at every separator, then wraps each part at spaces so that no line is wider
	 * than width; a single word wider than width stays on a line of its own.
	 */
	public static Vector splitText(String text, String separator, int width, int font)
	{
		Vector lines = new Vector();
		if (text == null)
			return lines;
		AppFont f = getFont(font);
		int start = 0;
		while (true)
		{
			int end = text.indexOf(separator, start);
			String part = (end < 0) ? text.substring(start) : text.substring(start, end);
			wrap(part, width, f, lines);
			if (end < 0)
				break;
			// Text ending in a separator adds a last empty line.
			start = end + separator.length();
		}
		return lines;
	}

	private static void wrap(String part, int width, AppFont f, Vector lines)
	{
		StringBuffer line = new StringBuffer();
		int pos = 0;
		// <= handles the last word, which has no space after it; two spaces in a row give an empty
		// word, kept as a double space.
		while (pos <= part.length())
		{
			int space = part.indexOf(' ', pos);
			if (space < 0)
				space = part.length();
			String word = part.substring(pos, space);
			String candidate = (line.length() == 0) ? word : line.toString() + " " + word;
			// The first word of a line is always taken, however wide, so every pass moves on.
			if (line.length() > 0 && f.stringWidth(candidate) > width)
			{
				lines.addElement(line.toString());
				line.setLength(0);
				line.append(word);
			}
			else
			{
				line.setLength(0);
				line.append(candidate);
			}
			pos = space + 1;
		}
		// Added even when empty, so an empty part still takes a line.
		lines.addElement(line.toString());
	}
}
