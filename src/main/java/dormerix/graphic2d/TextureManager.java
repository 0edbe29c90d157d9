package dormerix.graphic2d;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the application's resources once and hands out the same CGTexture for every
 * later request of that name.
 */
public class TextureManager
{
	/**
	 * Keyed by resource name. Entries are never removed, so every texture loaded stays referenced
	 * through this table.
	 */
	private static Hashtable m_Textures = new Hashtable();

	/**
	 * Returns null when the resource cannot be loaded.
	 */
	public static CGTexture AddTexture(String szName)
	{
		return AddTexture(szName, 0, 0, null, null);
	}

	/**
	 * nTransform is a Sprite transform applied to the loaded image (0 keeps it as it is). With
	 * nMipMapMode non zero and both size arrays given, m_MipMaps[i] is the image scaled to
	 * arrMipW[i] x arrMipH[i]; otherwise the only mipmap is the image itself. The first request of a
	 * name decides its mipmaps.
	 */
	public static CGTexture AddTexture(String szName, int nTransform, int nMipMapMode, int[] arrMipW, int[] arrMipH)
	{
		// A cached texture is returned as it is, even when nTransform or the mipmap sizes differ
		// from the first request.
		CGTexture texture = (CGTexture)m_Textures.get(szName);
		if (texture != null)
			return texture;

		Image image;
		try
		{
			image = Image.createImage(szName);
		}
		catch (Exception e)
		{
			// A failed load is not cached, so a later request for the same name tries the resource
			// again.
			return null;
		}
		if (nTransform != 0)
		{
			image = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), nTransform);
		}

		texture = new CGTexture();
		texture.m_szName = szName;
		texture.m_Image = image;
		texture.m_nSizeX = image.getWidth();
		texture.m_nSizeY = image.getHeight();

		if (nMipMapMode != 0 && arrMipW != null && arrMipH != null)
		{
			texture.m_MipMaps = new Image[arrMipW.length];
			for (int i = 0; i < arrMipW.length; i++)
			{
				texture.m_MipMaps[i] = Graphic2D.ScaleImage(image, arrMipW[i], arrMipH[i]);
			}
		}
		else
		{
			texture.m_MipMaps = new Image[] { image };
		}

		m_Textures.put(szName, texture);
		return texture;
	}
}
