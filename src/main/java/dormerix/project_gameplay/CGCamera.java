package dormerix.project_gameplay;

import dormerix.graphic2d.CGTexture;

/**
 * Side-view pinhole camera of the road renderer. The eye sits m_nCameraDistance units behind the
 * screen plane and m_nCameraHeight units above the road under the screen plane; one unit on the
 * screen plane is one pixel (times m_fxCameraScale / 4096 across). Screen row i, counted from the
 * bottom, therefore meets flat road at depth z = i * D / (H - i), and anything at depth z is drawn
 * at scale D / (D + z). Depths are 12.12 fixed point and measured from the screen plane.
 * <p>
 * Ray r of the tables is screen row r over flat road: m_nRayCastingCount rays, the last one at the
 * greatest depth the road is drawn to.
 */
public class CGCamera
{
	/** The camera whose tables were prepared last; RoadRenderer takes its exact scales from it. */
	static CGCamera m_ActiveCamera = null;
	
	public int m_nScreenXSize;
	public int m_nScreenYSize;
	public int m_nCameraHeight;
	public int m_nCameraDistance;
	public int m_nRayCastingCount;
	public long m_fxCameraScale;
	
	/** Scale (4096 == 1.0, without m_fxCameraScale) of each ray's depth. */
	public long[] m_arrScaleForRay;
	
	/** How far the road is searched along each row's ray, 12.12. */
	public long m_fxLastDistance;
	
	protected long[] m_arrPlaneDistanceForRay;	// depth of each ray over flat road, 12.12
	protected int[] m_arrMipMapForRay;			// object mip level for each ray
	
	protected CGTrackNode m_pCurrentTrackNode = null;
	
	
	public void PreparePlaneDistanceForRay()
	{
		int nCount = m_nRayCastingCount;
		// There is always at least one ray, so both ends of m_arrPlaneDistanceForRay exist for
		// FindRayIndexForDistance.
		if (nCount < 1) nCount = 1;
		
		m_arrPlaneDistanceForRay = new long[nCount];
		
		long fxLast = 0;
		for (int i = 0; i < nCount; i++)
		{
			// Example for a row below the eye: D 100 and H 50 put row 10 at 10 * 100 / 40 = 25
			// units. Rows at or above the eye double the last depth, so depths keep rising for the
			// binary search.
			long fxZ;
			if (i < m_nCameraHeight)
				fxZ = (long)i * m_nCameraDistance * 4096L / (m_nCameraHeight - i);
			else
				fxZ = fxLast * 2 + 4096L; // rows at or above the eye never meet flat road
			
			m_arrPlaneDistanceForRay[i] = fxZ;
			fxLast = fxZ;
		}
		
		// A little past the last ray, so the last row still finds the road.
		m_fxLastDistance = fxLast * 9 / 8;
		// The search reach is never below one unit.
		if (m_fxLastDistance < 4096L) m_fxLastDistance = 4096L;
		
		// Only this preparation step sets the active camera. The other Prepare calls must follow
		// it on the same camera.
		m_ActiveCamera = this;
	}
	
	public void PrepareScaleForRay()
	{
		// Needs PreparePlaneDistanceForRay first. Depths rise with the ray index, so the scales
		// fall.
		int nCount = m_arrPlaneDistanceForRay.length;
		m_arrScaleForRay = new long[nCount];
		
		for (int i = 0; i < nCount; i++)
		{
			m_arrScaleForRay[i] = CalculateObjectScaleForDistance(m_arrPlaneDistanceForRay[i]);
		}
	}
	
	/**
	 * Mip level per ray for objects, the same rule CarEngine2D applies when it draws them.
	 */
	public void PrepareMipMapForRay()
	{
		int nCount = m_arrScaleForRay.length;
		int nMipMaps = CGTexture.m_NrOfMipMapsForObjects;
		if (nMipMaps < 1) nMipMaps = 1;
		
		m_arrMipMapForRay = new int[nCount];
		
		for (int i = 0; i < nCount; i++)
		{
			// Example with 4 mipmaps: scale 2048 gives 4 * 2048 / 4096 + 1 = 3, and scale 1024
			// gives 2. The +1 favours the larger level, and the result is clamped to 0 ..
			// nMipMaps-1.
			int nIndex = (int)((long)nMipMaps * m_arrScaleForRay[i] / 4096L) + 1;
			if (nIndex >= nMipMaps) nIndex = nMipMaps - 1;
			if (nIndex < 0) nIndex = 0;
			m_arrMipMapForRay[i] = nIndex;
		}
	}
	
	public void SetCurrentTrackNode(CGTrackNode node)
	{
		m_pCurrentTrackNode = node;
	}
	
	public CGTrackNode GetCurrentTrackNode()
	{
		return m_pCurrentTrackNode;
	}
	
	/**
	 * Perspective scale at a depth, 4096 == 1.0 (at the screen plane).
	 */
	public long CalculateObjectScaleForDistance(long fxZ)
	{
		long fxD = (long)m_nCameraDistance * 4096L;
		
		// points at or behind the eye are pinned just in front of it
		if (fxZ < 4096L - fxD) fxZ = 4096L - fxD;
		
		// Example with D = 100: a depth of 100 units gives 409600 * 4096 / 819200 = 2048, half
		// size. After the pin the divisor is at least 4096.
		return fxD * 4096L / (fxD + fxZ);
	}
	
	/**
	 * Index of the last ray whose flat-road depth is not beyond fxZ, 0 .. m_nRayCastingCount-1.
	 */
	public int FindRayIndexForDistance(long fxZ)
	{
		long[] arr = m_arrPlaneDistanceForRay;
		
		// Relies on the ray depths rising, which PreparePlaneDistanceForRay produces.
		if (fxZ <= arr[0]) return 0;
		if (fxZ >= arr[arr.length - 1]) return arr.length - 1;
		
		int nLow = 0;
		int nHigh = arr.length - 1;
		
		// The loop keeps arr[nLow] <= fxZ < arr[nHigh] until the two are adjacent.
		while (nHigh - nLow > 1)
		{
			int nMid = (nLow + nHigh) >> 1;
			if (arr[nMid] <= fxZ) nLow = nMid;
			else nHigh = nMid;
		}
		
		return nLow;
	}
	
	/**
	 * Screen x, relative to the screen centre, of camera-space lateral x at depth z; 12.12 pixels
	 * before the camera scale (the caller multiplies it in).
	 */
	public long CalculateFloatScreenX(long fxX, long fxZ)
	{
		return fxX * CalculateObjectScaleForDistance(fxZ) / 4096L;
	}
	
	/**
	 * Screen box of an object whose camera-space position PrepareTrackForCamera has set: box[0] left,
	 * box[1] top, box[2] right, box[3] bottom; x in pixels from the screen centre, y in pixels up from
	 * the screen bottom, so that m_nScreenYSize - box[3] is the screen row of the object's foot.
	 * Returns 1 when the box is in front of the camera and overlaps the screen, 0 otherwise.
	 */
	public int CalculateObjectScreenPosition(CGBillboardObject obj, int[] box)
	{
		if (obj.m_fxTrZ < 0) return 0;
		
		long fxScale = CalculateObjectScaleForDistance(obj.m_fxTrZ);
		
		// Multiplying by fxScale / 4096 gives screen units in 12.12. Multiplying by
		// m_fxCameraScale / 4096 applies the camera scale, and the last / 4096 leaves whole
		// pixels.
		long nCenterX = obj.m_fxTrX * fxScale / 4096L * m_fxCameraScale / 4096L / 4096L;
		long nHalfW = (obj.m_fxW / 2) * fxScale / 4096L * m_fxCameraScale / 4096L / 4096L;
		long nH = obj.m_fxH * fxScale / 4096L * m_fxCameraScale / 4096L / 4096L;
		
		// Where the eye's line to the object's foot crosses the screen plane, as a row from the
		// bottom; +1 puts it on the same screen row as the road line of that row.
		long fxEye = (long)m_nCameraHeight * 4096L;
		// Example: eye height 50 with the foot on the road (m_fxTrY 0) at scale 2048 gives (204800
		// - 102400) / 4096 + 1 = 26.
		long nBottom = (fxEye - (fxEye - obj.m_fxTrY) * fxScale / 4096L) / 4096L + 1;
		
		box[0] = (int)(nCenterX - nHalfW);
		box[2] = (int)(nCenterX + nHalfW);
		box[3] = (int)nBottom;
		box[1] = (int)(nBottom + nH);
		
		if (box[2] < -m_nScreenXSize / 2 || box[0] > m_nScreenXSize / 2) return 0;
		// box[1] is the top, so the test rejects a box lying wholly below the screen or with its
		// foot above it.
		if (box[1] < 0 || box[3] > m_nScreenYSize) return 0;
		
		return 1;
	}
}
