package dormerix.core_gui;

import dormerix.graphic2d.CGTexture;

/**
 * A button whose picture swings a few pixels along y, towards the side setAnimDir names (1 up,
 * -1 down, 0 still; GarageScreen gives its up arrow 1 and its down arrow -1).
 */
public class UIAnimatedButtonV extends UIButton
{
	int m_nAnimDir = 0;

	public UIAnimatedButtonV(int x, int y, CGTexture img, CGTexture selectedImg, int id)
	{
		super(x, y, img, selectedImg, id);
	}

	public void setAnimDir(int dir)
	{
		m_nAnimDir = dir;
	}

	int getOffsetY()
	{
		// Negated because screen y grows downwards: dir 1 moves the picture up by as much as 3
		// pixels.
		return UIAnimatedButtonH.animOffset(-m_nAnimDir);
	}
}
