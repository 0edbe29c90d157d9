package dormerix.core;

import java.util.Random;

/**
 * One random sequence shared by the whole game.
 */
public class RandSync
{
	/**
	 * Random's default constructor seeds from the clock, so runs differ.
	 */
	private static Random m_Random = new Random();

	public static int nextInt()
	{
		return m_Random.nextInt();
	}

	/**
	 * A value from 0 to n - 1.
	 */
	public static int nextInt(int n)
	{
		// n must be positive; Random.nextInt throws IllegalArgumentException otherwise.
		return m_Random.nextInt(n);
	}
}
