package dormerix.core_gui;

import dormerix.core.ApplicationData;
import dormerix.graphic2d.CGTexture;

/**
 * A button whose picture swings a few pixels along x, towards the side setAnimDir names (-1 left,
 * 1 right, 0 still).
 */
public class UIAnimatedButtonH extends UIButton
{
	int m_nAnimDir = 0;

	public UIAnimatedButtonH(int x, int y, CGTexture img, CGTexture selectedImg, int id)
	{
		super(x, y, img, selectedImg, id);
	}

	public void setAnimDir(int dir)
	{
		m_nAnimDir = dir;
	}

	/**
	 * 0, 1, 2, 3, 2, 1, 0 ... pixels, one step every 80 ms.
	 */
	static int animOffset(int dir)
	{
		// Example: at 250 ms the step is 3 and the offset 3 * dir; at 400 ms the step is 5 and the
		// offset 1 * dir. One swing lasts 480 ms.
		int phase = (int)((ApplicationData.getAppTime() / 80) % 6);
		return dir * (phase <= 3 ? phase : 6 - phase);
	}

	int getOffsetX()
	{
		return animOffset(m_nAnimDir);
	}
}
