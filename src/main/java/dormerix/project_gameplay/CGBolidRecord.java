package dormerix.project_gameplay;

/**
 * A finished run kept for comparison: its total time in milliseconds.
 */
public class CGBolidRecord
{
	protected int m_nTotalTime = 0;

	public int GetTotalTime()
	{
		return m_nTotalTime;
	}

	public void Reset()
	{
		// After Reset the record holds a total time of 0, the same as a new one.
		m_nTotalTime = 0;
	}
}
