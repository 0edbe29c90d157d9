package dormerix.graphic2d;

import javax.microedition.lcdui.Image;

/**
 * An image with its mipmaps; m_MipMaps[0] is the smallest, the last the largest.
 */
public class CGTexture
{
	// Number of mipmaps the renderer uses for the objects being drawn now, and the counts for
	// roadside objects and cars that CGEngine.Init chooses.
	public static int m_nNrOfMipMaps = 4;
	/**
	 * The per-kind counts that m_nNrOfMipMaps is set to while those objects are drawn.
	 */
	public static int m_NrOfMipMapsForObjects = 4;
	public static int m_NrOfMipMapsForBolids = 4;

	public Image m_Image = null;
	public Image[] m_MipMaps = null;
	public long m_nSizeX = 0;
	public long m_nSizeY = 0;
	public String m_szName = null;

	public int GetWidth()
	{
		// These are the sizes of m_Image, not of a mipmap; they throw NullPointerException while
		// m_Image is null.
		return m_Image.getWidth();
	}

	public int GetHeight()
	{
		return m_Image.getHeight();
	}
}
