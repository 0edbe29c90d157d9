package dormerix.core;

/**
 * Debug messages on the console; levels above m_nLevel are left out.
 */
public class Log
{
	/**
	 * Messages at or below this level print; 2 lets levels 1 and 2 through.
	 */
	public static int m_nLevel = 2;

	public static void DEBUG_LOG(int level, String message)
	{
		if (level <= m_nLevel)
			System.out.println("[" + level + "] " + message);
	}
}
