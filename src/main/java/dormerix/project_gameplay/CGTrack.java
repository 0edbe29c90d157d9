package dormerix.project_gameplay;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The track: its centre line sampled into nodes, the roadside objects bucketed into pieces, the
 * checkpoints and radars of the level, and the camera-space stretch of road the renderer reads each
 * frame.
 * <p>
 * Units: distances along the track, world positions and depths are 12.12 fixed point (4096 == 1
 * unit). The road's lateral position ("straight") is 4096 at the right edge and -4096 at the left
 * one, which is LATERAL_SCALE (150) units from the centre. Headings are 4096ths of a degree, 0 along
 * world +z, growing clockwise seen from above (a right turn raises the heading).
 */
public class CGTrack
{
	/** Units between two nodes. */
	public static final int NODE_SPACING = 20;
	/** Nodes in one object piece (200 units). */
	public static final int PIECE_NODES = 10;
	/** World units from the road centre to its edge, i.e. at lateral 4096. */
	public static final long LATERAL_SCALE = 150;
	
	/**
	 * 20 units in 12.12, 81920.
	 */
	static final long FX_NODE_SPACING = NODE_SPACING * 4096L;
	
	// Most points of the camera stretch: 400 nodes are 8000 units of road.
	static final int MAX_STRETCH = 400;
	// How far along the track, past the camera, pieces are searched for objects.
	static final long FX_OBJECT_RANGE = 1500L * 4096L;
	// Window ahead over which GetVelocityFactorForDistance measures the bend.
	static final long FX_BEND_LOOKAHEAD = 300L * 4096L;
	// Bend factor of a turn of 1 degree per unit: 0.03 degrees per unit gives 1500.
	static final long BEND_FACTOR_PER_DEGREE_PER_UNIT = 50000L;
	/**
	 * Clamp on the bend factor. The levels stay near 1500, so 2000 only catches extremes.
	 */
	static final long MAX_BEND_FACTOR = 2000L;
	// Bends are drawn this many times as sharp as they are (the cars run on the real line), so
	// that the gentle bends a player can hold still show on the few rows of distant road.
	static final long VISUAL_BEND = 2L;
	
	/** Index of the track whose data (and objects) are loaded; -1 before the first load. */
	public static int m_nLastTrackIndex = -1;
	
	public CGTrackNode m_pFirstTrackNode = null;
	
	/** Camera direction of the last frame; AfterLoad sets (-100, -100) (12.12) to mean "none". */
	public Vector2FX m_vecLastCameraDir = new Vector2FX();
	
	public int m_nCurrentCheckPointIndex = 0;
	public int m_nCurrentStoneIndex = 0;
	
	/** Heading of the camera in the last prepared frame. */
	public long m_fxCurrentCameraAngle = 0;
	
	/** Length of the track (one lap of a closed track), 12.12. */
	public long m_fxTrackLength = 0;
	public long m_fxTrackFinishDist = 0;
	
	/** Checkpoint distances from the start, 12.12; the first is the start (0), the last the finish. */
	public long[] m_arrCheckPointsDistance = null;
	/** Whole seconds from the start allowed to reach the checkpoint of the same index. */
	public int[] m_arrCheckPointsTime = null;
	
	/** Distances of the two speed radars from the start, 12.12. */
	public long[] arrRadarDistance = new long[2];
	
	/** Objects and cars in front of the camera this frame, nearest first (CGBillboardObject). */
	public Vector m_arrCurrentObjects = new Vector(32, 16);
	
	protected CGTrackNode[] m_arrNodes = null;
	protected int m_nNodeCount = 0;
	protected CGTrackPiece[] m_arrPieces = null;
	protected boolean m_bClosed = false;
	/**
	 * HeadingAtDistance adds this once per lap, so headings stay continuous across the start of a
	 * closed track.
	 */
	protected long m_fxTotalTurn = 0;		// designed heading change over the whole track
	
	// camera stretch: depth, lateral and height (relative to the road under the camera) of the road
	// centre at the camera and at each node ahead, with the node that starts each segment
	protected long[] m_arrStretchZ = new long[MAX_STRETCH];
	protected long[] m_arrStretchX = new long[MAX_STRETCH];
	protected long[] m_arrStretchH = new long[MAX_STRETCH];
	/**
	 * Each stored node gets its index in m_nStretchIndex, so lookups can resume from a node.
	 * PrepareTrackForCamera resets it to -1 on the next frame.
	 */
	protected CGTrackNode[] m_arrStretchNode = new CGTrackNode[MAX_STRETCH];
	protected int m_nStretchCount = 0;
	
	protected long m_fxCameraX;
	protected long m_fxCameraY;
	protected long m_fxCameraZ;
	
	/**
	 * Scratch objects shared by the methods below, so one CGTrack must not be used from two
	 * threads at once.
	 */
	private Matrix22FX m_CameraMatrix = new Matrix22FX();
	private Vector3FX m_TmpPos = new Vector3FX();
	private Vector2FX m_TmpDir = new Vector2FX();
	private Vector2FX m_TmpIn = new Vector2FX();
	private Vector2FX m_TmpOut = new Vector2FX();
	
	
	/**
	 * Reads the track part of a level file. All numbers are big-endian ints (DataInputStream):
	 * <pre>
	 * int nFlags                 bit 0: closed loop (the end joins the start)
	 * int nSectionCount
	 * nSectionCount times:
	 *     int nLength            whole units along the centre line
	 *     int fxTurn             heading change over the section, 4096ths of a degree, + = right;
	 *                            spread evenly over the section (a circular arc)
	 *     int nRise              height change over the section, whole units, + = up; eased in
	 *                            and out (smoothstep), so the road is level at section joints
	 * int fxRadarDistance0       12.12 distance from the start
	 * int fxRadarDistance1       12.12
	 * int nCheckPointCount
	 * nCheckPointCount times int fxDistance   12.12; the first 0 (the start), the last the finish
	 * nCheckPointCount times int nTime        whole seconds from the start
	 * </pre>
	 * The track starts at the origin heading along +z at height 0. A closed track's sections must
	 * turn by 360 degrees in all, rise by 0 and end near the start; what is left of the gap after
	 * sampling is spread along the loop. The mission pairs (MissionParams) follow in the stream.
	 */
	public void deSerialize(DataInputStream dis) throws IOException
	{
		int nFlags = dis.readInt();
		m_bClosed = (nFlags & 1) != 0;
		
		int nSections = dis.readInt();
		double[] arrStart = new double[nSections];
		double[] arrLength = new double[nSections];
		double[] arrHead = new double[nSections];
		double[] arrTurn = new double[nSections];
		double[] arrHeight = new double[nSections];
		double[] arrRise = new double[nSections];
		
		double fTotal = 0.0;
		double fHead = 0.0;
		double fHeight = 0.0;
		for (int i = 0; i < nSections; i++)
		{
			arrStart[i] = fTotal;
			arrLength[i] = dis.readInt();
			// Turns arrive in 4096ths of a degree but are kept as plain degrees.
			arrTurn[i] = dis.readInt() / 4096.0;
			arrRise[i] = dis.readInt();
			arrHead[i] = fHead;
			arrHeight[i] = fHeight;
			
			fTotal += arrLength[i];
			fHead += arrTurn[i];
			fHeight += arrRise[i];
		}
		
		// Section lengths are whole units. Sections of 100 and 60 units give 160 * 4096 = 655360.
		m_fxTrackLength = (long)fTotal * 4096L;
		// A closed loop that turns 360 degrees in all gives 1474560.
		m_fxTotalTurn = (long)(fHead * 4096.0);
		
		BuildNodes(arrStart, arrLength, arrHead, arrTurn, arrHeight, arrRise, nSections, fTotal);
		
		// Radar and checkpoint distances are read as 12.12 directly, unlike the section lengths.
		arrRadarDistance[0] = dis.readInt();
		arrRadarDistance[1] = dis.readInt();
		
		int nCheckPoints = dis.readInt();
		m_arrCheckPointsDistance = new long[nCheckPoints];
		m_arrCheckPointsTime = new int[nCheckPoints];
		for (int i = 0; i < nCheckPoints; i++)
			m_arrCheckPointsDistance[i] = dis.readInt();
		for (int i = 0; i < nCheckPoints; i++)
			m_arrCheckPointsTime[i] = dis.readInt();
		
		// Without checkpoints the race ends at the end of the track.
		if (nCheckPoints > 0)
			m_fxTrackFinishDist = m_arrCheckPointsDistance[nCheckPoints - 1];
		else
			m_fxTrackFinishDist = m_fxTrackLength;
		
		m_nCurrentCheckPointIndex = 0;
		m_nCurrentStoneIndex = 0;
	}
	
	/**
	 * Samples the sections every NODE_SPACING units into nodes with world position, height and
	 * direction, and groups the nodes into pieces.
	 */
	private void BuildNodes(double[] arrStart, double[] arrLength, double[] arrHead, double[] arrTurn,
							double[] arrHeight, double[] arrRise, int nSections, double fTotal)
	{
		int nCount;
		// Example: a closed 1000-unit loop gets 50 nodes, and its extra point is the start again.
		// An open one gets 51, the last exactly at the end. A closed loop of 1010 gets 51, its
		// last segment 10 units long.
		if (m_bClosed)
			nCount = (int)((fTotal + NODE_SPACING - 1) / NODE_SPACING);
		else
			nCount = (int)(fTotal / NODE_SPACING) + 1;
		// At least two nodes, so every track has a segment and a m_pNext link.
		if (nCount < 2) nCount = 2;
		
		// one extra point: the end of the track (for a closed one, the start again)
		double[] arrS = new double[nCount + 1];
		double[] arrX = new double[nCount + 1];
		double[] arrZ = new double[nCount + 1];
		double[] arrY = new double[nCount + 1];
		double[] arrH = new double[nCount + 1];
		
		for (int k = 0; k <= nCount; k++)
		{
			double s = (double)k * NODE_SPACING;
			// An open track's last samples are clamped to its end. A closed track's extra point
			// sits at the full length, so its distance from point 0 measures the gap left after
			// sampling.
			if (s > fTotal || (k == nCount && m_bClosed)) s = fTotal;
			arrS[k] = s;
			
			arrH[k] = HeadingAt(s, arrStart, arrLength, arrHead, arrTurn, nSections);
			arrY[k] = HeightAt(s, arrStart, arrLength, arrHeight, arrRise, nSections);
			
			if (k > 0)
			{
				// midpoint rule: the chord of a circular arc runs along the heading at its middle
				double fStep = s - arrS[k - 1];
				double fMid = Math.toRadians(HeadingAt((s + arrS[k - 1]) * 0.5, arrStart, arrLength, arrHead, arrTurn, nSections));
				arrX[k] = arrX[k - 1] + fStep * Math.sin(fMid);
				arrZ[k] = arrZ[k - 1] + fStep * Math.cos(fMid);
			}
		}
		
		if (m_bClosed && fTotal > 0.0)
		{
			// spread what is left of the gap between the end and the start along the loop
			double fErrX = arrX[nCount] - arrX[0];
			double fErrZ = arrZ[nCount] - arrZ[0];
			double fErrY = arrY[nCount] - arrY[0];
			// Each point moves by its share of the length: the start does not move, a point
			// halfway moves by half the gap, and the end lands on the start.
			for (int k = 0; k <= nCount; k++)
			{
				double f = arrS[k] / fTotal;
				arrX[k] -= fErrX * f;
				arrZ[k] -= fErrZ * f;
				arrY[k] -= fErrY * f;
			}
		}
		
		m_nNodeCount = nCount;
		m_arrNodes = new CGTrackNode[nCount];
		
		// Rounded up: 51 nodes make 6 pieces, the last holding one node.
		int nPieces = (nCount + PIECE_NODES - 1) / PIECE_NODES;
		m_arrPieces = new CGTrackPiece[nPieces];
		for (int p = 0; p < nPieces; p++)
		{
			m_arrPieces[p] = new CGTrackPiece();
			m_arrPieces[p].m_nIndex = p;
			// Pieces start every 200 units, 819200 in 12.12.
			m_arrPieces[p].m_fxStartDistance = (long)p * PIECE_NODES * FX_NODE_SPACING;
		}
		
		for (int k = 0; k < nCount; k++)
		{
			CGTrackNode node = new CGTrackNode();
			node.m_nIndex = k;
			node.m_fxDistance = (long)(arrS[k] * 4096.0);
			node.m_fxX = (long)(arrX[k] * 4096.0);
			node.m_fxY = (long)(arrY[k] * 4096.0);
			node.m_fxZ = (long)(arrZ[k] * 4096.0);
			node.m_fxHeading = (long)(arrH[k] * 4096.0);
			
			// direction from the neighbours' positions, so it follows the corrected line
			int nPrev = k - 1;
			int nNext = k + 1;
			// On a closed track node 0 looks back to the last node, and the last node looks ahead
			// to arrX[nCount], the start again (the arrays hold nCount + 1 points). An open track
			// uses one-sided differences at both ends.
			if (nPrev < 0) nPrev = m_bClosed ? nCount - 1 : 0;
			if (!m_bClosed && nNext >= nCount) nNext = nCount - 1;
			
			double fDX = arrX[nNext] - arrX[nPrev];
			double fDZ = arrZ[nNext] - arrZ[nPrev];
			double fLen = Math.sqrt(fDX * fDX + fDZ * fDZ);
			// Neighbours at the same place give no direction, so the designed heading is used.
			if (fLen <= 0.0)
			{
				double fRad = Math.toRadians(arrH[k]);
				fDX = Math.sin(fRad);
				fDZ = Math.cos(fRad);
				fLen = 1.0;
			}
			node.m_fxDirX = (long)(fDX / fLen * 4096.0);
			node.m_fxDirZ = (long)(fDZ / fLen * 4096.0);
			
			node.m_pTrackPiece = m_arrPieces[k / PIECE_NODES];
			m_arrNodes[k] = node;
		}
		
		for (int k = 0; k < nCount - 1; k++)
			m_arrNodes[k].m_pNext = m_arrNodes[k + 1];
		// A closed track is a ring. An open one ends in null, which Locate and the stretch walk
		// check for.
		m_arrNodes[nCount - 1].m_pNext = m_bClosed ? m_arrNodes[0] : null;
		
		m_pFirstTrackNode = m_arrNodes[0];
		// Stretch entries from before referred to the old nodes.
		m_nStretchCount = 0;
	}
	
	private static int FindSection(double s, double[] arrStart, int nSections)
	{
		int nLow = 0;
		int nHigh = nSections - 1;
		while (nLow < nHigh)
		{
			// Rounding the midpoint up keeps nLow moving. The result is the last section starting
			// at or before s, or 0 when s is before every start.
			int nMid = (nLow + nHigh + 1) >> 1;
			if (arrStart[nMid] <= s) nLow = nMid;
			else nHigh = nMid - 1;
		}
		return nLow;
	}
	
	private static double HeadingAt(double s, double[] arrStart, double[] arrLength, double[] arrHead,
									double[] arrTurn, int nSections)
	{
		if (nSections == 0) return 0.0;
		int i = FindSection(s, arrStart, nSections);
		// A zero-length section counts as already complete.
		double u = arrLength[i] > 0.0 ? (s - arrStart[i]) / arrLength[i] : 1.0;
		if (u > 1.0) u = 1.0;
		if (u < 0.0) u = 0.0;
		return arrHead[i] + arrTurn[i] * u;
	}
	
	private static double HeightAt(double s, double[] arrStart, double[] arrLength, double[] arrHeight,
								   double[] arrRise, int nSections)
	{
		if (nSections == 0) return 0.0;
		int i = FindSection(s, arrStart, nSections);
		double u = arrLength[i] > 0.0 ? (s - arrStart[i]) / arrLength[i] : 1.0;
		if (u > 1.0) u = 1.0;
		if (u < 0.0) u = 0.0;
		// Smoothstep: u = 0.5 gives half the rise, and the slope is zero at u = 0 and u = 1.
		return arrHeight[i] + arrRise[i] * u * u * (3.0 - 2.0 * u);
	}
	
	/**
	 * Drops the nodes, pieces (with their objects) and the frame's object list.
	 */
	public void ResetObj()
	{
		for (int i = 0; i < m_nStretchCount; i++)
			m_arrStretchNode[i] = null;
		m_nStretchCount = 0;
		
		m_arrCurrentObjects.removeAllElements();
		
		if (m_arrNodes != null)
		{
			for (int k = 0; k < m_nNodeCount; k++)
			{
				// Unlinks every node, so a node still referenced elsewhere does not keep the old
				// track and its objects reachable.
				m_arrNodes[k].m_pNext = null;
				m_arrNodes[k].m_pTrackPiece = null;
			}
		}
		m_arrNodes = null;
		m_nNodeCount = 0;
		m_arrPieces = null;
		m_pFirstTrackNode = null;
		
		// The finish distance and radar distances are kept.
		m_arrCheckPointsDistance = null;
		m_arrCheckPointsTime = null;
	}
	
	/**
	 * Sets where the race ends and moves the checkpoints in proportion, so that the last one is
	 * the finish.
	 */
	public void SetFinishDistance(long fxDistance)
	{
		if (m_arrCheckPointsDistance != null && m_arrCheckPointsDistance.length > 0)
		{
			int nLast = m_arrCheckPointsDistance.length - 1;
			long fxOld = m_arrCheckPointsDistance[nLast];
			
			// A finish of 0 would divide by zero, so the scaling is skipped then. Checkpoints at
			// 0, 500 and 1000 units with a new finish of 1500 become 0, 750 and 1500.
			if (fxOld > 0 && fxOld != fxDistance)
			{
				for (int i = 0; i < nLast; i++)
					m_arrCheckPointsDistance[i] = m_arrCheckPointsDistance[i] * fxDistance / fxOld;
			}
			m_arrCheckPointsDistance[nLast] = fxDistance;
		}
		
		m_fxTrackFinishDist = fxDistance;
	}
	
	/**
	 * Distance folded onto the track: modulo the lap on a closed track, clamped to the ends on an
	 * open one.
	 */
	private long WrapDistance(long fxDistance)
	{
		if (m_fxTrackLength <= 0) return 0;
		
		if (m_bClosed)
		{
			// Java's % keeps the dividend's sign, hence the step below: -10 units on a 1000-unit
			// lap gives 990.
			long fx = fxDistance % m_fxTrackLength;
			if (fx < 0) fx += m_fxTrackLength;
			return fx;
		}
		
		if (fxDistance < 0) return 0;
		if (fxDistance > m_fxTrackLength) return m_fxTrackLength;
		return fxDistance;
	}
	
	/**
	 * Interpolates the track at a distance (already wrapped): pos gets the world position at the
	 * given lateral offset (y the height of the centre line there), dir the unit direction of the
	 * road (x, z). Returns the node at or before the distance.
	 */
	private CGTrackNode Locate(long fxDistance, long fxLateral, Vector3FX pos, Vector2FX dir)
	{
		// Nodes are evenly spaced, so the index is direct. Only a closed track's last segment can
		// be shorter.
		int k = (int)(fxDistance / FX_NODE_SPACING);
		if (k >= m_nNodeCount) k = m_nNodeCount - 1;
		if (k < 0) k = 0;
		
		CGTrackNode a = m_arrNodes[k];
		CGTrackNode b = a.m_pNext;
		
		long fxSegment;
		if (b == null)
		{
			b = a;
			fxSegment = 4096L;
		}
		else if (b.m_nIndex == 0)
			fxSegment = m_fxTrackLength - a.m_fxDistance;
		else
			fxSegment = b.m_fxDistance - a.m_fxDistance;
		if (fxSegment <= 0) fxSegment = 4096L;
		
		long fxT = fxDistance - a.m_fxDistance;
		if (fxT < 0) fxT = 0;
		if (fxT > fxSegment) fxT = fxSegment;
		
		// The direction is interpolated linearly between the nodes, then renormalised.
		long fxDirX = a.m_fxDirX + (b.m_fxDirX - a.m_fxDirX) * fxT / fxSegment;
		long fxDirZ = a.m_fxDirZ + (b.m_fxDirZ - a.m_fxDirZ) * fxT / fxSegment;
		dir.x = fxDirX;
		dir.y = fxDirZ;
		dir.Normalize();
		
		// right of the direction (x, z) is (z, -x)
		long fxOffset = fxLateral * LATERAL_SCALE;
		
		// The offset is in world 12.12: lateral 4096 times 150 is 150 units. Height does not
		// depend on the lateral position, so the road is level across.
		pos.x = a.m_fxX + (b.m_fxX - a.m_fxX) * fxT / fxSegment + dir.y * fxOffset / 4096L;
		pos.y = a.m_fxY + (b.m_fxY - a.m_fxY) * fxT / fxSegment;
		pos.z = a.m_fxZ + (b.m_fxZ - a.m_fxZ) * fxT / fxSegment - dir.x * fxOffset / 4096L;
		
		return a;
	}
	
	/**
	 * Designed heading at an unwrapped distance; laps of a closed track add its whole turn.
	 */
	private long HeadingAtDistance(long fxDistance)
	{
		long fxDist = WrapDistance(fxDistance);
		long fxLaps = 0;
		if (m_bClosed && m_fxTrackLength > 0)
			fxLaps = (fxDistance - fxDist) / m_fxTrackLength;
		
		int k = (int)(fxDist / FX_NODE_SPACING);
		if (k >= m_nNodeCount) k = m_nNodeCount - 1;
		
		CGTrackNode a = m_arrNodes[k];
		CGTrackNode b = a.m_pNext;
		if (b == null) return a.m_fxHeading + fxLaps * m_fxTotalTurn;
		
		long fxHeadingB = b.m_fxHeading;
		long fxSegment = b.m_fxDistance - a.m_fxDistance;
		if (b.m_nIndex == 0)
		{
			// Across the seam node 0's heading is taken one full turn on, so the interpolation
			// does not swing back.
			fxHeadingB += m_fxTotalTurn;
			fxSegment = m_fxTrackLength - a.m_fxDistance;
		}
		if (fxSegment <= 0) fxSegment = 4096L;
		
		long fxT = fxDist - a.m_fxDistance;
		return a.m_fxHeading + (fxHeadingB - a.m_fxHeading) * fxT / fxSegment + fxLaps * m_fxTotalTurn;
	}
	
	/**
	 * Place on the track: pos gets the world position (x, height y, z) at fxDistance from the start
	 * (wrapped round the lap) and fxLateral across (4096 == right edge), dir the road direction (x,
	 * z). The node argument is not needed (lookup is direct). Returns the node at or before the
	 * place, null only when no track is loaded.
	 */
	public CGTrackNode FindPlaceOnTrack3D(long fxDistance, long fxLateral, CGTrackNode node, Vector3FX pos, Vector2FX dir)
	{
		if (m_nNodeCount == 0) return null;
		
		return Locate(WrapDistance(fxDistance), fxLateral, pos, dir);
	}
	
	/**
	 * Like FindPlaceOnTrack3D on the ground plane (pos.x = world x, pos.y = world z), and returns
	 * how much the road bends just ahead: 4096 would be 1.0, positive for a right bend, negative for
	 * a left one, at most about 1500 in the tightest bends the levels hold.
	 */
	public long GetVelocityFactorForDistance(long fxDistance, long fxLateral, CGTrackNode node, Vector2FX pos, Vector2FX dir)
	{
		if (m_nNodeCount == 0) return 0;
		
		Locate(WrapDistance(fxDistance), fxLateral, m_TmpPos, dir);
		pos.x = m_TmpPos.x;
		pos.y = m_TmpPos.z;
		
		// HeadingAtDistance unwraps laps, so the difference stays right across the start of a
		// closed track. On an open track the distances clamp at the end, so the bend fades to 0
		// there.
		long fxTurn = HeadingAtDistance(fxDistance + FX_BEND_LOOKAHEAD) - HeadingAtDistance(fxDistance);
		
		// Example: 0.03 degrees per unit over 300 units is 9 degrees (36864). 36864 * 50000 /
		// 1228800 gives 1500.
		long fxFactor = fxTurn * BEND_FACTOR_PER_DEGREE_PER_UNIT / FX_BEND_LOOKAHEAD;
		if (fxFactor > MAX_BEND_FACTOR) fxFactor = MAX_BEND_FACTOR;
		if (fxFactor < -MAX_BEND_FACTOR) fxFactor = -MAX_BEND_FACTOR;
		
		return fxFactor;
	}
	
	/**
	 * World (x, z) to camera space (right, depth) for the camera of the last PrepareTrackForCamera.
	 */
	private void ToCamera(long fxX, long fxZ, Vector2FX out)
	{
		m_TmpIn.x = fxX - m_fxCameraX;
		m_TmpIn.y = fxZ - m_fxCameraZ;
		// Uses the matrix and camera position of the last PrepareTrackForCamera.
		m_CameraMatrix.MatrixF22_Mul_VectorF2(m_TmpIn, out);
	}
	
	private void AddStretchPoint(long fxZ, long fxX, long fxH, CGTrackNode node)
	{
		// No bounds check here. The caller stops at MAX_STRETCH.
		int i = m_nStretchCount;
		m_arrStretchZ[i] = fxZ;
		m_arrStretchX[i] = fxX;
		m_arrStretchH[i] = fxH;
		m_arrStretchNode[i] = node;
		node.m_nStretchIndex = i;
		m_nStretchCount++;
	}
	
	/**
	 * Sets the object's camera-space position from its world one and puts it into the frame's list
	 * (nearest first) when it is in front of the camera and not beyond fxLastDistance.
	 */
	private void AddCurrentObject(CGBillboardObject obj, long fxLastDistance)
	{
		ToCamera(obj.m_fxX, obj.m_fxZ, m_TmpOut);
		obj.m_fxTrX = m_TmpOut.x;
		obj.m_fxTrZ = m_TmpOut.y;
		obj.m_fxTrY = obj.m_fxY - m_fxCameraY;
		
		// Objects behind or past the range are left out of the list, but their camera-space fields
		// are still updated.
		if (obj.m_fxTrZ < 0 || obj.m_fxTrZ > fxLastDistance) return;
		
		// keeps its place beside the road when the bend is drawn sharper
		obj.m_fxTrX += (VISUAL_BEND - 1) * (StretchXAt(obj.m_fxTrZ) - m_arrStretchX[0]);
		
		// Scanning from the back keeps the list sorted by depth. Equal depths keep the order they
		// were added in.
		int i = m_arrCurrentObjects.size();
		while (i > 0 && ((CGBillboardObject)m_arrCurrentObjects.elementAt(i - 1)).m_fxTrZ > obj.m_fxTrZ)
			i--;
		m_arrCurrentObjects.insertElementAt(obj, i);
	}
	
	/**
	 * Sets up the camera for a frame and the road it sees. The camera stands on the track at
	 * fxCameraDistance, fxCameraStraight across (4096 == right edge), on the road surface (the eye
	 * height is the CGCamera's), looking along the road. Builds the stretch of road centre line in
	 * camera space up to fxLastDistance deep (GetZForRay and GetXForZ read it; its bends drawn
	 * VISUAL_BEND times as sharp, the objects moved with them), and fills
	 * m_arrCurrentObjects with the roadside objects of the pieces ahead and the given cars, each
	 * with its camera-space position (m_fxTrX, m_fxTrY, m_fxTrZ), nearest first. cameraPos gets the
	 * camera's world (x, z), cameraDir its direction; m_fxCurrentCameraAngle its heading. Returns
	 * the camera's node.
	 */
	public CGTrackNode PrepareTrackForCamera(long fxCameraDistance, long fxCameraStraight, CGTrackNode node, long fxLastDistance,
											 Vector2FX cameraPos, Vector2FX cameraDir, CGBillboardObject[] cars, int nCars)
	{
		for (int i = 0; i < m_nStretchCount; i++)
		{
			// Old nodes drop their index, so StretchIndexOf cannot take them for current.
			m_arrStretchNode[i].m_nStretchIndex = -1;
			m_arrStretchNode[i] = null;
		}
		m_nStretchCount = 0;
		m_arrCurrentObjects.removeAllElements();
		
		// Without a track the list and stretch stay empty and the output vectors are left
		// untouched.
		if (m_nNodeCount == 0) return null;
		
		long fxDistance = WrapDistance(fxCameraDistance);
		
		// the road centre under the camera, then the camera itself
		CGTrackNode cameraNode = Locate(fxDistance, 0, m_TmpPos, m_TmpDir);
		long fxCenterX = m_TmpPos.x;
		long fxCenterZ = m_TmpPos.z;
		m_fxCameraY = m_TmpPos.y;
		
		// Only the position differs from the centre lookup, since the direction does not depend on
		// the lateral offset.
		Locate(fxDistance, fxCameraStraight, m_TmpPos, m_TmpDir);
		m_fxCameraX = m_TmpPos.x;
		m_fxCameraZ = m_TmpPos.z;
		
		// Ease the direction a little towards the road's; (-100, -100) left by AfterLoad means
		// there is no previous direction.
		if (FXUtility.abs(m_vecLastCameraDir.x) <= 2 * 4096L && FXUtility.abs(m_vecLastCameraDir.y) <= 2 * 4096L)
		{
			// The old and new directions are weighted 1:3. The test above passes only components
			// within 2 units, which excludes the (-100, -100) sentinel.
			m_TmpDir.x = (m_vecLastCameraDir.x + 3 * m_TmpDir.x) / 4;
			m_TmpDir.y = (m_vecLastCameraDir.y + 3 * m_TmpDir.y) / 4;
			m_TmpDir.Normalize();
			
			// Opposite directions can cancel to zero, and then the road's direction is used.
			if (m_TmpDir.x == 0 && m_TmpDir.y == 0)
				Locate(fxDistance, fxCameraStraight, m_TmpPos, m_TmpDir);
		}
		m_vecLastCameraDir.x = m_TmpDir.x;
		m_vecLastCameraDir.y = m_TmpDir.y;
		
		cameraPos.x = m_fxCameraX;
		cameraPos.y = m_fxCameraZ;
		cameraDir.x = m_TmpDir.x;
		cameraDir.y = m_TmpDir.y;
		m_fxCurrentCameraAngle = Vector2FX.AngleFromVector(m_TmpDir);
		
		// ToCamera below needs this matrix.
		Matrix22FX.GetTransformMatrix(m_TmpDir, m_CameraMatrix);
		
		// the stretch: the road centre at the screen plane, then every node ahead
		ToCamera(fxCenterX, fxCenterZ, m_TmpOut);
		// The first point has depth and height 0 by definition. Its x is the road centre's offset
		// from the camera.
		AddStretchPoint(0, m_TmpOut.x, 0, cameraNode);
		
		long fxLastZ = 0;
		CGTrackNode next = cameraNode.m_pNext;
		// Stops after one lap of a closed track, or at MAX_STRETCH points.
		while (next != null && next != cameraNode && m_nStretchCount < MAX_STRETCH)
		{
			ToCamera(next.m_fxX, next.m_fxZ, m_TmpOut);
			
			// the road turning back towards the camera ends the stretch
			if (m_TmpOut.y <= fxLastZ) break;
			
			AddStretchPoint(m_TmpOut.y, m_TmpOut.x, next.m_fxY - m_fxCameraY, next);
			fxLastZ = m_TmpOut.y;
			
			// The first point past fxLastDistance is kept, so the segment reaching that depth can
			// still be interpolated.
			if (fxLastZ > fxLastDistance) break;
			
			next = next.m_pNext;
		}
		
		// roadside objects of the pieces from the camera's on
		int nPieces = m_arrPieces.length;
		int nPiece = cameraNode.m_pTrackPiece.m_nIndex;
		// 1500 units over 200 per piece is 7 pieces, plus 2, so 9 pieces are scanned, the camera's
		// own included.
		int nPiecesToScan = (int)(FX_OBJECT_RANGE / (PIECE_NODES * FX_NODE_SPACING)) + 2;
		if (nPiecesToScan > nPieces) nPiecesToScan = nPieces;
		
		for (int p = 0; p < nPiecesToScan; p++)
		{
			Vector arrObjects = m_arrPieces[nPiece].m_arrObjects;
			if (arrObjects != null)
			{
				for (int i = 0; i < arrObjects.size(); i++)
					AddCurrentObject((CGBillboardObject)arrObjects.elementAt(i), fxLastDistance);
			}
			
			nPiece++;
			if (nPiece >= nPieces)
			{
				// An open track stops at its last piece instead of going round.
				if (!m_bClosed) break;
				nPiece = 0;
			}
		}
		
		// Cars are added before the bend is sharpened below, because AddCurrentObject reads the
		// stretch as it is.
		if (cars != null)
		{
			for (int i = 0; i < nCars && i < cars.length; i++)
			{
				if (cars[i] != null) AddCurrentObject(cars[i], fxLastDistance);
			}
		}
		
		// sharpen the drawn bend (objects above were placed against the real one)
		for (int i = 1; i < m_nStretchCount; i++)
			m_arrStretchX[i] += (VISUAL_BEND - 1) * (m_arrStretchX[i] - m_arrStretchX[0]);
		
		return cameraNode;
	}
	
	/**
	 * Lateral position of the road centre in the stretch at a depth; the last point's beyond it.
	 */
	private long StretchXAt(long fxZ)
	{
		int k = 0;
		while (k + 1 < m_nStretchCount && m_arrStretchZ[k + 1] < fxZ)
			k++;
		
		if (k + 1 >= m_nStretchCount) return m_arrStretchX[k];
		
		long fxSegment = m_arrStretchZ[k + 1] - m_arrStretchZ[k];
		return m_arrStretchX[k] + (m_arrStretchX[k + 1] - m_arrStretchX[k]) * (fxZ - m_arrStretchZ[k]) / fxSegment;
	}
	
	private int StretchIndexOf(CGTrackNode node)
	{
		if (node == null) return 0;
		
		int i = node.m_nStretchIndex;
		// An index left from another frame or another node counts as no hint.
		if (i < 0 || i >= m_nStretchCount || m_arrStretchNode[i] != node) return 0;
		
		return i;
	}
	
	/**
	 * Depth (12.12) at which a ray of the side view first meets the road of the prepared stretch,
	 * or -4096 when it meets none before its end. The side view has depth as x and height (over
	 * the road under the camera) as y; the ray runs from (srcX, srcY) to (dstX, dstY). node is where
	 * to start looking: the node GetXForZ gave for the row below, or the camera's node.
	 */
	public long GetZForRay(long fxSrcY, long fxSrcX, long fxDstY, long fxDstX, CGTrackNode node)
	{
		if (m_nStretchCount == 0) return -4096L;
		
		long fxDX = fxDstX - fxSrcX;
		// A ray that does not go deeper never meets the road.
		if (fxDX <= 0) return -4096L;
		long fxDY = fxDstY - fxSrcY;
		
		int k = StretchIndexOf(node);
		
		// a ray starting on the road at the camera meets it at once
		if (k == 0 && fxSrcX <= 0 && fxSrcY <= m_arrStretchH[0]) return 0;
		
		// The ray's height over the road at the start of segment k. Negative means the ray starts
		// below the road there.
		long fxAbove = fxSrcY + (m_arrStretchZ[k] - fxSrcX) * fxDY / fxDX - m_arrStretchH[k];
		// The hint lies past where the ray already meets the road, so the search starts again at
		// the camera.
		if (fxAbove < 0 && k > 0)
		{
			k = 0;
			fxAbove = fxSrcY + (m_arrStretchZ[0] - fxSrcX) * fxDY / fxDX - m_arrStretchH[0];
		}
		if (fxAbove < 0) return 0;
		
		for (; k + 1 < m_nStretchCount; k++)
		{
			long fxZ0 = m_arrStretchZ[k];
			// The segment starts beyond the ray's end.
			if (fxZ0 > fxDstX) return -4096L;
			
			long fxZ1 = m_arrStretchZ[k + 1];
			long fxAbove1 = fxSrcY + (fxZ1 - fxSrcX) * fxDY / fxDX - m_arrStretchH[k + 1];
			
			if (fxAbove1 <= 0)
			{
				// the ray passes under the road within this segment
				long fxZ;
				long fxT = MathEx.CheckSections(fxZ0, m_arrStretchH[k], fxZ1, m_arrStretchH[k + 1],
												fxSrcX, fxSrcY, fxDstX, fxDstY);
				// CheckSections gives 4096ths along the segment. Outside 0..4096 the crossing is
				// interpolated from the heights above: 3 units above at z0 and 1 below at z1 puts
				// it three quarters of the way along.
				if (fxT >= 0 && fxT <= 4096L)
					fxZ = fxZ0 + (fxZ1 - fxZ0) * fxT / 4096L;
				else if (fxAbove - fxAbove1 > 0)
					fxZ = fxZ0 + (fxZ1 - fxZ0) * fxAbove / (fxAbove - fxAbove1);
				else
					fxZ = fxZ0;
				
				if (fxZ > fxDstX) return -4096L;
				return fxZ;
			}
			
			fxAbove = fxAbove1;
		}
		
		return -4096L;
	}
	
	/**
	 * Camera-space lateral position (out.x, 12.12) and height (out.y) of the road centre at depth
	 * fxZ of the prepared stretch. Returns the node that starts the stretch segment holding that
	 * depth, or null when the depth is negative or past the stretch.
	 */
	public CGTrackNode GetXForZ(long fxZ, CGTrackNode node, Vector2FX out)
	{
		if (m_nStretchCount == 0 || fxZ < 0) return null;
		
		int k = StretchIndexOf(node);
		// A hint beyond the depth sends the search back to the first point.
		if (fxZ < m_arrStretchZ[k]) k = 0;
		
		while (k + 1 < m_nStretchCount && m_arrStretchZ[k + 1] < fxZ)
			k++;
		
		if (k + 1 >= m_nStretchCount)
		{
			// Past the last point, only its exact depth matches.
			if (fxZ != m_arrStretchZ[k]) return null;
			
			out.x = m_arrStretchX[k];
			out.y = m_arrStretchH[k];
			return m_arrStretchNode[k];
		}
		
		long fxSegment = m_arrStretchZ[k + 1] - m_arrStretchZ[k];
		long fxT = fxZ - m_arrStretchZ[k];
		
		out.x = m_arrStretchX[k] + (m_arrStretchX[k + 1] - m_arrStretchX[k]) * fxT / fxSegment;
		out.y = m_arrStretchH[k] + (m_arrStretchH[k + 1] - m_arrStretchH[k]) * fxT / fxSegment;
		
		return m_arrStretchNode[k];
	}
}
