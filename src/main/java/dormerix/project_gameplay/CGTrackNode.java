package dormerix.project_gameplay;

/**
 * One sample of the track's centre line, every CGTrack.NODE_SPACING units along it. Positions are
 * 12.12 world coordinates (x, z on the ground, y height), the direction a unit vector on the ground.
 */
public class CGTrackNode
{
	/** The bucket of roadside objects this node belongs to. */
	public CGTrackPiece m_pTrackPiece;
	
	protected int m_nIndex;
	/**
	 * Grows by CGTrack.NODE_SPACING from one node to the next.
	 */
	protected long m_fxDistance;	// from the start line, 12.12
	
	protected long m_fxX;
	protected long m_fxY;
	protected long m_fxZ;
	
	/**
	 * The direction has no height part, so (m_fxDirX, m_fxDirZ) alone has length 4096.
	 */
	protected long m_fxDirX;
	protected long m_fxDirZ;
	protected long m_fxHeading;		// designed heading, 4096ths of a degree, not wrapped
	
	protected CGTrackNode m_pNext;	// null at the end of an open track
	
	// index into the camera stretch built by CGTrack.PrepareTrackForCamera, -1 when outside it
	protected int m_nStretchIndex = -1;
}
