package dormerix.core_gui;

import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.Graphic2D;

/**
 * A picture button of a UIScreen, drawn top-left at (x, y); its size is its image's. The selected
 * image is shown while it is selected, with a frame around it.
 */
public class UIButton
{
	int m_nX;
	int m_nY;
	int m_nID;
	CGTexture m_Image;
	CGTexture m_SelectedImage;
	boolean m_bVisible = true;
	boolean m_bSelected = false;
	UIScreen m_Screen = null;

	public UIButton(int x, int y, CGTexture img, CGTexture selectedImg, int id)
	{
		m_nX = x;
		m_nY = y;
		m_Image = img;
		m_SelectedImage = selectedImg;
		m_nID = id;
	}

	public void setVisible(boolean bVisible)
	{
		m_bVisible = bVisible;
	}

	public void setSelect(boolean bSelect)
	{
		m_bSelected = bSelect;
	}

	/**
	 * The screen whose actionSoftButton a tap on this button calls.
	 */
	public void setScreen(UIScreen screen)
	{
		m_Screen = screen;
	}

	/**
	 * Offset of the picture from (x, y) at this moment; the animated buttons move it.
	 */
	int getOffsetX()
	{
		return 0;
	}

	int getOffsetY()
	{
		return 0;
	}

	boolean contains(int x, int y)
	{
		// Hidden or imageless buttons take no tap; the hit box is the normal image at (x, y),
		// without the animation offset.
		if (!m_bVisible || m_Image == null)
			return false;
		return x >= m_nX && y >= m_nY && x < m_nX + m_Image.GetWidth() && y < m_nY + m_Image.GetHeight();
	}

	boolean action()
	{
		if (m_Screen == null)
			return false;
		// A tap reports this button's id with bYes false.
		return m_Screen.actionSoftButton(m_nID, false);
	}

	void draw()
	{
		if (!m_bVisible)
			return;
		CGTexture img = (m_bSelected && m_SelectedImage != null) ? m_SelectedImage : m_Image;
		// A texture whose image is missing is skipped, so the frame still draws.
		if (img == null || img.m_Image == null)
			return;
		int x = m_nX + getOffsetX();
		int y = m_nY + getOffsetY();
		// 20 is TOP | LEFT.
		Graphic2D.DrawImage(img, x, y, 20);
		if (m_bSelected)
		{
			Graphic2D.m_Graphics.setColor(0xFFFFFF);
			// drawRect spans width + 1 pixels, so this frame lies one pixel outside the picture on
			// every side.
			Graphic2D.m_Graphics.drawRect(x - 1, y - 1, img.GetWidth() + 1, img.GetHeight() + 1);
		}
	}
}
