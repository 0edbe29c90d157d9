package dormerix.project_gameplay;

import java.util.Vector;

/**
 * A run of CGTrack.PIECE_NODES consecutive nodes holding the roadside objects placed along it.
 */
public class CGTrackPiece
{
	protected int m_nIndex;
	protected long m_fxStartDistance;
	protected Vector m_arrObjects = null;	// of CGBillboardObject, created on the first AddObject

	public void AddObject(CGBillboardObject obj)
	{
		// Null is dropped here, so the list never holds null and is never created for it.
		if (obj == null) return;
		
		if (m_arrObjects == null) m_arrObjects = new Vector(4, 4);
		
		m_arrObjects.addElement(obj);
	}
}
