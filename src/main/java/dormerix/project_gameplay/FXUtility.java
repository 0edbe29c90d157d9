package dormerix.project_gameplay;

/**
 * Fixed point helpers and tables (4096 == 1.0). Init must run once before the tables are read.
 */
public class FXUtility
{
	/** sin and cos of whole degrees 0..359, times 4096. */
	public static long[] m_SinX = new long[360];
	public static long[] m_CosX = new long[360];
	
	/**
	 * Direction of a dial needle for r = 0..359 degrees of sweep, times 4096, in the form the tacho
	 * in CGEngine.Render draws it: the tip is at (centre.x - X, centre.y + Y) in screen pixels. r = 0
	 * points lower left, r = 135 straight up, r = 270 lower right (clockwise sweep).
	 */
	public static long[] m_VectorFromAngleX = new long[360];
	public static long[] m_VectorFromAngleY = new long[360];
	
	private static boolean m_bInitialized = false;

	public static void Init()
	{
		// Later calls do nothing, so the tables are built once.
		if (m_bInitialized) return;
		
		for (int i = 0; i < 360; i++)
		{
			double fRad = Math.toRadians(i);
			m_SinX[i] = Round(Math.sin(fRad) * 4096.0);
			m_CosX[i] = Round(Math.cos(fRad) * 4096.0);
			
			// Screen angle of the needle, clockwise from straight up: -135 degrees at r = 0. On
			// screen (y down) that direction is (sin, -cos); the table stores its negated x and its
			// negated y to suit the caller's "x minus, y plus".
			double fNeedle = Math.toRadians(i - 135);
			m_VectorFromAngleX[i] = Round(-Math.sin(fNeedle) * 4096.0);
			m_VectorFromAngleY[i] = Round(-Math.cos(fNeedle) * 4096.0);
		}
		
		m_bInitialized = true;
	}
	
	public static long abs(long a)
	{
		return a < 0 ? -a : a;
	}

	/**
	 * Square root of a 12.12 value, as 12.12; 0 for negative input.
	 */
	public static long Sqrt(long fxValue)
	{
		if (fxValue <= 0) return 0;
		
		// A 12.12 value is v * 4096, so sqrt(fx * 4096) = sqrt(v) * 4096. For example, 4.0 is
		// 16384, 16384 * 4096 = 67108864, and its square root is 8192, which is 2.0.
		return (long)Math.sqrt((double)fxValue * 4096.0);
	}
	
	private static long Round(double f)
	{
		// Rounds half away from zero, so the tables are symmetric: 0.5 gives 1 and -0.5 gives -1.
		return f < 0 ? -(long)(-f + 0.5) : (long)(f + 0.5);
	}
}
