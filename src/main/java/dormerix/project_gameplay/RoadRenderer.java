package dormerix.project_gameplay;

import dormerix.graphic2d.Graphic2D;

import javax.microedition.lcdui.Image;

/**
 * Draws the road one screen row at a time, far rows first: the ground across the whole row, the
 * rumble strips at the road edges and the road with its lane marks, the stripes alternating along
 * the track (uv) so that speed shows. Colours of the ground follow the environment (1 sunny, 2
 * winter, 3 halloween, 4 fog, 5 night); in fog the far rows fade to grey, at night to the base
 * colour m_R, m_G, m_B.
 * <p>
 * m_nType 1 draws the road in flat colours: asphalt m_nColor2_*, lane marks m_nColor1_*; of every
 * 128 units along the track, the first 128 * m_Color1 / (m_Color1 + m_Color2) are the light
 * stripe. m_nType 0 fills the road with rows of the image given to SetImage instead.
 */
public class RoadRenderer
{
	/** Environment of the renderer drawing the current race; CGRainSystem reads it. */
	static int m_nActiveEnvironment = 0;
	
	public int m_nType = 1;
	public int m_nEnvironment = 0;
	
	// stripe proportions: light and dark part
	public int m_Color1 = 50;
	public int m_Color2 = 60;
	
	// base colour
	public int m_R = 0;
	public int m_G = 0;
	public int m_B = 0;
	
	// lane marks
	public int m_nColor1_R = 158;
	public int m_nColor1_G = 158;
	public int m_nColor1_B = 158;
	
	// asphalt
	public int m_nColor2_R = 96;
	public int m_nColor2_G = 96;
	public int m_nColor2_B = 96;
	
	/** Height in pixels of the ground band above the screen bottom. */
	public int m_nLandShaftY = 0;
	
	protected Image m_Image = null;
	protected int m_nRoadWidth = 300;
	protected long[] m_arrScaleForRay = null;
	protected int m_nRayCount = 0;
	
	private int m_nRowsThisFrame = 0;
	private int m_nRowsLastFrame = 0;
	
	// ground colours (light, dark stripe) of environments 0..5
	static final int[] GROUND_LIGHT = { 0x6FA040, 0x8DB845, 0xF2F5F8, 0x6A5430, 0x97A497, 0x2A4A30 };
	static final int[] GROUND_DARK  = { 0x639238, 0x7EA93B, 0xDDE4EC, 0x5A4626, 0x8B988B, 0x223E28 };
	// rumble strip colours (light, dark stripe)
	static final int[] RUMBLE_LIGHT = { 0xE8E8E8, 0xE8E8E8, 0xE8E8E8, 0xE07020, 0xE8E8E8, 0xD0D0D0 };
	static final int[] RUMBLE_DARK  = { 0xC83232, 0xC83232, 0x3050C0, 0x202020, 0xC83232, 0xA02828 };
	static final int FOG_COLOR = 0xC4CAD0;
	
	
	public void SetImage(Image image)
	{
		m_Image = image;
	}
	
	/**
	 * nWidth: road width in pixels at scale 1.0; arrScaleForRay, nRayCount: the camera's ray scales.
	 */
	public void Setup(int nWidth, long[] arrScaleForRay, int nRayCount)
	{
		m_nRoadWidth = nWidth;
		m_arrScaleForRay = arrScaleForRay;
		m_nRayCount = nRayCount;
		m_nRowsThisFrame = 0;
		m_nRowsLastFrame = 0;
	}
	
	private int Environment()
	{
		// Any other value falls back to 0, so the colour tables are always indexed in range.
		return (m_nEnvironment >= 0 && m_nEnvironment < GROUND_LIGHT.length) ? m_nEnvironment : 0;
	}
	
	/**
	 * Fills the ground under the horizon: from the top road row of the last frame (never more than
	 * m_nLandShaftY) down to the row nY (the screen bottom). Call once a frame, before the rows.
	 */
	public void DrawLand(int nY)
	{
		// Static, so CGRainSystem sees the environment of the renderer that drew last.
		m_nActiveEnvironment = m_nEnvironment;
		
		// This frame's rows are not drawn yet, so last frame's count sets the band. The first
		// frame after Setup therefore draws no land.
		m_nRowsLastFrame = m_nRowsThisFrame;
		m_nRowsThisFrame = 0;
		
		int nHeight = m_nRowsLastFrame;
		if (nHeight > m_nLandShaftY) nHeight = m_nLandShaftY;
		if (nHeight <= 0) return;
		
		Graphic2D.FillRect(0xFF000000 | GROUND_DARK[Environment()], 0, nY - nHeight, ScreenWidth(), nHeight);
	}
	
	private static int ScreenWidth()
	{
		CGCamera camera = CGCamera.m_ActiveCamera;
		// 240 when no camera is active.
		return camera != null ? camera.m_nScreenXSize : 240;
	}
	
	/**
	 * Mixes colour a towards b by nAmount / 256.
	 */
	private static int Blend(int a, int b, int nAmount)
	{
		if (nAmount <= 0) return a;
		if (nAmount >= 256) return b;
		
		// The multiply binds before >> 8. For example, 0x000000 towards 0xFFFFFF by 12 gives 255 *
		// 12 >> 8 = 11 in each channel.
		int r = ((a >> 16) & 0xff) + ((((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * nAmount >> 8);
		int g = ((a >> 8) & 0xff) + ((((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * nAmount >> 8);
		int bl = (a & 0xff) + (((b & 0xff) - (a & 0xff)) * nAmount >> 8);
		
		return (r << 16) | (g << 8) | bl;
	}
	
	/**
	 * Draws one screen row of road. nRow: index of the row from the bottom; nRayIndex: the camera ray
	 * of its depth; fxDepth: its depth (12.12); nX: screen x of the road centre; nY: screen row;
	 * uv: distance along the track modulo 256 units.
	 */
	public void DrawLine(int nRow, int nRayIndex, long fxDepth, int nX, int nY, long uv)
	{
		if (nRow + 1 > m_nRowsThisFrame) m_nRowsThisFrame = nRow + 1;
		
		long fxScale;
		CGCamera camera = CGCamera.m_ActiveCamera;
		if (camera != null)
			fxScale = camera.CalculateObjectScaleForDistance(fxDepth);
		else if (m_arrScaleForRay != null && nRayIndex >= 0 && nRayIndex < m_arrScaleForRay.length)
			fxScale = m_arrScaleForRay[nRayIndex];
		else
			fxScale = 4096L;
		
		// Half the width in pixels: width * scale / 4096 / 2, so 300 at scale 1.0 gives 150.
		int nHalf = (int)((long)m_nRoadWidth * fxScale / 8192L);
		int nRumble = nHalf / 8;
		// Keeps the rumble at least one pixel wide on far rows.
		if (nRumble < 1) nRumble = 1;
		
		int nStripe = m_Color1 + m_Color2;
		// Guards against dividing by zero when both proportions are 0.
		if (nStripe <= 0) nStripe = 1;
		// With 50 and 60 the light part is 128 * 50 / 110 = 58 of every 128 units.
		boolean bLight = (int)(uv % 128) < 128 * m_Color1 / nStripe;
		
		int nEnv = Environment();
		int nGround = bLight ? GROUND_LIGHT[nEnv] : GROUND_DARK[nEnv];
		int nRumbleColor = bLight ? RUMBLE_LIGHT[nEnv] : RUMBLE_DARK[nEnv];
		int nRoad = (m_nColor2_R << 16) | (m_nColor2_G << 8) | m_nColor2_B;
		// Light stripes brighten the asphalt by 12/256 towards white.
		if (bLight) nRoad = Blend(nRoad, 0xFFFFFF, 12);
		int nMark = (m_nColor1_R << 16) | (m_nColor1_G << 8) | m_nColor1_B;
		
		// far rows fade: in fog to grey, at night to the base colour
		if (nEnv == 4 || nEnv == 5)
		{
			int nFade = (int)(fxDepth / (6L * 4096L));	// fully faded 1536 units away
			// At night the fade grows 3/4 as fast: 192 at 1536 units, full only at 2048.
			if (nEnv == 5) nFade = nFade * 3 / 4;
			int nTo = nEnv == 4 ? FOG_COLOR : ((m_R << 16) | (m_G << 8) | m_B);
			nGround = Blend(nGround, nTo, nFade);
			nRumbleColor = Blend(nRumbleColor, nTo, nFade);
			nRoad = Blend(nRoad, nTo, nFade);
			nMark = Blend(nMark, nTo, nFade);
		}
		
		// The ground covers the whole row first; rumble and road are drawn over it.
		Graphic2D.FillRect(0xFF000000 | nGround, 0, nY, ScreenWidth(), 1);
		Graphic2D.FillRect(0xFF000000 | nRumbleColor, nX - nHalf - nRumble, nY, 2 * (nHalf + nRumble), 1);
		
		if (m_nType == 0 && m_Image != null)
		{
			DrawImageRow(nX - nHalf, nY, 2 * nHalf, uv);
		}
		else
		{
			Graphic2D.FillRect(0xFF000000 | nRoad, nX - nHalf, nY, 2 * nHalf, 1);
			
			// lane marks between the three lanes, on the light stripes
			if (bLight && nHalf >= 12)
			{
				int nMarkWidth = nHalf / 24;
				if (nMarkWidth < 1) nMarkWidth = 1;
				// At -nHalf/3 and +nHalf/3, the borders of three equal lanes each 2 * nHalf / 3
				// wide.
				Graphic2D.FillRect(0xFF000000 | nMark, nX - nHalf / 3 - nMarkWidth / 2, nY, nMarkWidth, 1);
				Graphic2D.FillRect(0xFF000000 | nMark, nX + nHalf / 3 - nMarkWidth / 2, nY, nMarkWidth, 1);
			}
		}
	}
	
	/**
	 * Fills nWidth pixels from nX with row (uv mod height) of the road image, repeated across.
	 */
	private void DrawImageRow(int nX, int nY, int nWidth, long uv)
	{
		int nImageW = m_Image.getWidth();
		int nImageH = m_Image.getHeight();
		if (nImageW <= 0 || nImageH <= 0) return;
		
		int nV = (int)(uv % nImageH);
		int nScreenW = ScreenWidth();
		
		int nStart = nX;
		int nEnd = nX + nWidth;
		// Clipped to the screen so no region is drawn outside it.
		if (nStart < 0) nStart = 0;
		if (nEnd > nScreenW) nEnd = nScreenW;
		
		for (int x = nStart; x < nEnd; )
		{
			// Measured from the unclipped nX, so the image stays fixed to the road edge when the
			// left side is clipped; x - nX is never negative.
			int nU = (x - nX) % nImageW;
			int nW = nImageW - nU;
			if (nW > nEnd - x) nW = nEnd - x;
			// No transform; anchor 20 is Graphics.TOP | Graphics.LEFT.
			Graphic2D.DrawRegion(m_Image, nU, nV, nW, 1, 0, x, nY, 20);
			x += nW;
		}
	}
}
