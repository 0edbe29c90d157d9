package dormerix.project_gameplay;

import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.TextureManager;

/**
 * Something standing on or beside the road, drawn as an upright image facing the camera: a roadside
 * object (m_nCarIndex 0) or a car (m_nCarIndex = bolid index + 1). m_fxX, m_fxY, m_fxZ are its foot
 * in world space (y the height), m_fxW and m_fxH its size in world units, all 12.12.
 * CGTrack.PrepareTrackForCamera sets the camera-space m_fxTrX (right), m_fxTrY (height over the road
 * under the camera) and m_fxTrZ (depth).
 * <p>
 * Roadside object types 8..24 take their image from /gameplay/objNN.png (NN two digits, 08..24):
 * 8, 10 far buildings; 12, 15, 17 grandstands; 14 tree; 19 start/finish arch; 20 cone; 21 street
 * lamp (pole on the left of the image, arm over the road); 22 bush; 23 marker post. 9, 11, 13, 16,
 * 18 and 24 are the left-hand twins of 8, 10, 12, 15, 17 and 23: without an image of their own they
 * show their twin's mirrored. Any other type (the scenery generators can pass -1) has no image and
 * is not drawn.
 */
public class CGBillboardObject
{
	public CGTexture m_Texture = null;
	
	public long m_fxX;
	public long m_fxY;
	public long m_fxZ;
	
	public long m_fxTrX;
	public long m_fxTrY;
	public long m_fxTrZ;
	
	public long m_fxW;
	public long m_fxH;
	
	public long m_fxDistanceFromStart;
	
	public int m_nCarIndex = 0;
	public int m_nLinearScale = 0;
	/** Sprite transform for drawing: 0 as is, 2 mirrored (Sprite.TRANS_MIRROR). */
	public int m_nMirrored = 0;
	
	protected int m_nType = -1;
	
	static final int FIRST_TYPE = 8;
	static final int LAST_TYPE = 24;
	
	// size in world units of types 8..24
	static final int[] TYPE_WIDTH =
	{
		360, 360,	// 8, 9 building
		220, 220,	// 10, 11 tower
		180, 180,	// 12, 13 grandstand
		60,			// 14 tree
		170, 170,	// 15, 16 grandstand
		180, 180,	// 17, 18 grandstand
		360,		// 19 start/finish arch, spans the road
		30,			// 20 cone
		170,		// 21 street lamp
		70,			// 22 bush
		20, 20,		// 23, 24 marker post
	};
	static final int[] TYPE_HEIGHT =
	{
		260, 260,
		340, 340,
		90, 90,
		120,
		80, 80,
		70, 70,
		150,
		30,
		160,
		50,
		50, 50,
	};
	// the type whose image a left-hand twin mirrors when it has none of its own; 0 for none
	static final int[] TYPE_MIRROR_OF =
	{
		0, 8,
		0, 10,
		0, 12,
		0,
		0, 15,
		0, 17,
		0,
		0,
		0,
		0,
		0, 23,
	};
	
	private static CGTexture[] m_arrTypeTextures = new CGTexture[LAST_TYPE - FIRST_TYPE + 1];
	private static int[] m_arrTypeMirrored = new int[LAST_TYPE - FIRST_TYPE + 1];
	private static boolean[] m_arrTypeLoaded = new boolean[LAST_TYPE - FIRST_TYPE + 1];
	
	
	/**
	 * A roadside object of the given type with its foot at the given world position (12.12).
	 */
	public static CGBillboardObject CreateBillboardObject(int nType, long fxX, long fxY, long fxZ)
	{
		CGBillboardObject obj = new CGBillboardObject();
		
		obj.m_nType = nType;
		obj.m_fxX = fxX;
		obj.m_fxY = fxY;
		obj.m_fxZ = fxZ;
		obj.m_nCarIndex = 0;
		obj.m_nLinearScale = 0;
		obj.m_nMirrored = 0;
		
		if (nType < FIRST_TYPE || nType > LAST_TYPE)
		{
			// Out-of-range types get a size of 1 x 1 unit (4096 in 12.12) and keep a null
			// m_Texture, so they are never drawn.
			obj.m_fxW = 4096L;
			obj.m_fxH = 4096L;
			return obj;
		}
		
		int i = nType - FIRST_TYPE;
		obj.m_fxW = TYPE_WIDTH[i] * 4096L;
		obj.m_fxH = TYPE_HEIGHT[i] * 4096L;
		
		// Each type loads once. It loads again only when its cached texture has lost its image. A
		// type whose load gave no texture is not retried.
		if (!m_arrTypeLoaded[i] || (m_arrTypeTextures[i] != null && m_arrTypeTextures[i].m_Image == null))
		{
			LoadTypeTexture(nType);
		}
		
		obj.m_Texture = m_arrTypeTextures[i];
		obj.m_nMirrored = m_arrTypeMirrored[i];
		
		return obj;
	}
	
	private static String TextureName(int nType)
	{
		// Types under 10 get a leading zero, so 8 gives "/gameplay/obj08.png".
		return (nType < 10 ? "/gameplay/obj0" : "/gameplay/obj") + nType + ".png";
	}
	
	/**
	 * Loads a type's image with CGTexture.m_NrOfMipMapsForObjects mipmaps, sized the way CGBolid
	 * sizes the cars': spread from 8/10 of the scale at the farthest drawn object distance up to
	 * 1.0, times the camera scale.
	 */
	private static void LoadTypeTexture(int nType)
	{
		int i = nType - FIRST_TYPE;
		
		int nMipMaps = CGTexture.m_NrOfMipMapsForObjects;
		if (nMipMaps < 1) nMipMaps = 1;
		
		// Example: a distance scale of 2048 with 4 mipmaps gives a start of 1638 and a stride of
		// (4096 - 1638) / 4 = 614. The scales are then 1638, 2252, 2866 and 3480, so the largest
		// stays below 1.0.
		long fxStartZ = 8L * CGEngine.testApp.GetMaxObjectsDistanceScale() / 10;
		long fxStride = (4096 - fxStartZ) / nMipMaps;
		long fxCameraScale = CGEngine.testApp.m_Camera.m_fxCameraScale;
		
		int[] arrW = new int[nMipMaps];
		int[] arrH = new int[nMipMaps];
		for (int m = 0; m < nMipMaps; m++)
		{
			long fxScale = fxStartZ + m * fxStride;
			// Pixels are camera scale times world size times mip scale, with each 12.12 factor
			// divided out. Camera scale 4096, a tree 60 wide and mip scale 4096 give 60 pixels.
			arrW[m] = (int)(fxCameraScale * (TYPE_WIDTH[i] * 4096L) / 4096 * fxScale / 4096 / 4096);
			arrH[m] = (int)(fxCameraScale * (TYPE_HEIGHT[i] * 4096L) / 4096 * fxScale / 4096 / 4096);
			// At least 1 pixel, so no mipmap is asked for at zero size.
			if (arrW[m] < 1) arrW[m] = 1;
			if (arrH[m] < 1) arrH[m] = 1;
		}
		
		CGTexture texture = TextureManager.AddTexture(TextureName(nType), 0, 1, arrW, arrH);
		int nMirrored = 0;
		
		// Twins share their width and height in the tables, so the same mip sizes fit the mirrored
		// image.
		if (texture == null && TYPE_MIRROR_OF[i] != 0)
		{
			texture = TextureManager.AddTexture(TextureName(TYPE_MIRROR_OF[i]), 0, 1, arrW, arrH);
			// The image is cached unmirrored under the twin's name, so both types share one
			// CGTexture and draw with Sprite.TRANS_MIRROR (2).
			nMirrored = 2;
		}
		
		m_arrTypeTextures[i] = texture;
		m_arrTypeMirrored[i] = nMirrored;
		// Marked loaded even when no texture was found, so a missing image is not looked up again
		// for every object.
		m_arrTypeLoaded[i] = true;
	}
}
