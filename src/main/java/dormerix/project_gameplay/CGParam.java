package dormerix.project_gameplay;

/**
 * One key and value pair of the mission part of a level file.
 */
public class CGParam
{
	public String m_szKey;
	public String m_szValue;

	/**
	 * Both strings are kept as given. Null is not checked here.
	 */
	public CGParam(String szKey, String szValue)
	{
		m_szKey = szKey;
		m_szValue = szValue;
	}
}
