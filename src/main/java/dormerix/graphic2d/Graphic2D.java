package dormerix.graphic2d;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers over the Graphics of the current frame.
 */
public class Graphic2D
{
	/**
	 * Set by SetDrawContext; every helper draws through it, so it must be set before drawing.
	 */
	public static Graphics m_Graphics = null;

	public static void SetDrawContext(Graphics g)
	{
		m_Graphics = g;
	}

	/**
	 * Draws nothing for a missing texture, so a missing image never stops a frame.
	 */
	public static void DrawImage(CGTexture texture, int x, int y, int anchor)
	{
		if (texture == null || texture.m_Image == null)
			return;
		m_Graphics.drawImage(texture.m_Image, x, y, anchor);
	}

	public static void DrawCenter(CGTexture texture, int x, int y)
	{
		DrawImage(texture, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Draws the part sx, sy, sw, sh of the texture with its top left corner at x, y; the part is
	 * cut to the image, so a region reaching past its edge draws what lies inside.
	 */
	public static void DrawR(CGTexture texture, int sx, int sy, int sw, int sh, int x, int y, int transform)
	{
		if (texture == null || texture.m_Image == null)
			return;
		int w = texture.m_Image.getWidth();
		int h = texture.m_Image.getHeight();
		// Example: sx = -5 and sw = 20 draw source columns 0 to 14 at x + 5, so the visible pixels
		// stay in place.
		if (sx < 0) { x -= sx; sw += sx; sx = 0; }
		if (sy < 0) { y -= sy; sh += sy; sy = 0; }
		// The right and bottom are cut to the image, because drawRegion throws
		// IllegalArgumentException for a region reaching outside it.
		if (sx + sw > w) sw = w - sx;
		if (sy + sh > h) sh = h - sy;
		if (sw <= 0 || sh <= 0)
			return;
		m_Graphics.drawRegion(texture.m_Image, sx, sy, sw, sh, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void DrawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
	{
		if (image == null || w <= 0 || h <= 0)
			return;
		m_Graphics.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
	}

	public static void DrawLine(int color, int x1, int y1, int x2, int y2)
	{
		// MIDP setColor takes 0xRRGGBB, so the top byte is masked off.
		m_Graphics.setColor(color & 0xFFFFFF);
		m_Graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * The colour is 0xAARRGGBB; MIDP Graphics draws it opaque.
	 */
	public static void FillRect(int argb, int x, int y, int w, int h)
	{
		m_Graphics.setColor(argb & 0xFFFFFF);
		m_Graphics.fillRect(x, y, w, h);
	}

	public static void SetClip(int x, int y, int w, int h)
	{
		m_Graphics.setClip(x, y, w, h);
	}

	/**
	 * Nearest neighbour scaling that keeps the alpha channel; sizes below 1 become 1.
	 */
	public static Image ScaleImage(Image src, int w, int h)
	{
		if (w < 1) w = 1;
		if (h < 1) h = 1;
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		int[] srcRGB = new int[srcW * srcH];
		src.getRGB(srcRGB, 0, srcW, 0, 0, srcW, srcH);

		int[] dstRGB = new int[w * h];
		for (int y = 0; y < h; y++)
		{
			// Example: scaling 100 pixels down to 40, destination column 10 takes source column
			// 25.
			int srcRow = (y * srcH / h) * srcW;
			for (int x = 0; x < w; x++)
			{
				dstRGB[y * w + x] = srcRGB[srcRow + x * srcW / w];
			}
		}
		// true keeps each pixel's alpha.
		return Image.createRGBImage(dstRGB, w, h, true);
	}
}
