package dormerix.project_gameplay;

import dormerix.graphic2d.Graphic2D;

import java.util.Random;

/**
 * Falling rain drawn over the race: slanted streaks, or snowflakes when the race is in the winter
 * environment. Positions are 12.12 screen pixels.
 */
public class CGRainSystem
{
	/**
	 * ARGB with an opaque alpha byte.
	 */
	static final int RAIN_COLOR = 0xFFB4C8DC;
	static final int SNOW_COLOR = 0xFFFFFFFF;
	
	protected int m_nMaxDrops = 0;
	protected int m_nDropsPerSecond = 0;
	protected int m_nMode = 0;
	
	protected long[] m_arrX = null;
	protected long[] m_arrY = null;
	protected long[] m_arrSpeedX = null;	// pixels per second, 12.12
	protected long[] m_arrSpeedY = null;
	protected int[] m_arrLength = null;
	protected boolean[] m_arrActive = null;
	protected int m_nActive = 0;
	
	protected long m_fxSpawn = 0;
	protected boolean m_bSnow = false;
	/**
	 * Starts true, so the first Step after Init fills the screen.
	 */
	protected boolean m_bRefill = true;
	
	private Random m_Random = new Random();
	
	/**
	 * nMaxDrops: most drops on screen at once; nDropsPerSecond: how many start falling each second.
	 */
	public void Init(int nMaxDrops, int nDropsPerSecond)
	{
		m_nMaxDrops = nMaxDrops;
		m_nDropsPerSecond = nDropsPerSecond;
		
		m_arrX = new long[nMaxDrops];
		m_arrY = new long[nMaxDrops];
		m_arrSpeedX = new long[nMaxDrops];
		m_arrSpeedY = new long[nMaxDrops];
		m_arrLength = new int[nMaxDrops];
		m_arrActive = new boolean[nMaxDrops];
		m_nActive = 0;
		// Init leaves the mode at 0, so nothing falls until SetMode gets a non-zero value.
		m_nMode = 0;
	}
	
	/**
	 * 0: dry; any other value: it rains (or snows in winter). The first Step after it fills the
	 * screen with drops already on their way.
	 */
	public void SetMode(int nMode)
	{
		m_nMode = nMode;
		m_bRefill = true;
	}
	
	/**
	 * Clears the drops and starts as many as the steady state holds, spread over the screen.
	 */
	private void Refill()
	{
		m_bRefill = false;
		m_fxSpawn = 0;
		
		for (int i = 0; i < m_nMaxDrops; i++)
			m_arrActive[i] = false;
		m_nActive = 0;
		
		// the road renderer of the race has drawn its ground before the weather is stepped
		m_bSnow = RoadRenderer.m_nActiveEnvironment == CarEngine2D.ENVIRONMENT_WINTER;
		
		int nHeight = ScreenHeight();
		// Fall time is the screen height over the average speed, in 12.12 seconds. Rain on 320
		// rows at 600 pixels per second gives 2184 (about 0.53 s), and at 100 drops per second
		// that starts 53 drops.
		long fxFallTime = (long)nHeight * 4096L * 4096L / AverageSpeed();
		int nCount = (int)((long)m_nDropsPerSecond * fxFallTime / 4096L);
		for (int i = 0; i < nCount && m_nActive < m_nMaxDrops; i++)
			Spawn(m_Random.nextInt(nHeight + 1));
	}
	
	private static int ScreenWidth()
	{
		CGCamera camera = CGCamera.m_ActiveCamera;
		// Falls back to 240 x 320 until a camera has prepared its tables.
		return camera != null ? camera.m_nScreenXSize : 240;
	}
	
	private static int ScreenHeight()
	{
		CGCamera camera = CGCamera.m_ActiveCamera;
		return camera != null ? camera.m_nScreenYSize : 320;
	}
	
	private long AverageSpeed()
	{
		return m_bSnow ? 90L * 4096L : 600L * 4096L;
	}
	
	private void Spawn(int nY)
	{
		// Takes the first free slot. When every slot is taken, no drop starts.
		for (int i = 0; i < m_nMaxDrops; i++)
		{
			if (m_arrActive[i]) continue;
			
			int nWidth = ScreenWidth();
			
			if (m_bSnow)
			{
				m_arrSpeedY[i] = (60 + m_Random.nextInt(61)) * 4096L;
				// Snow falls at 60..120 pixels per second and drifts -20..20 sideways.
				m_arrSpeedX[i] = (m_Random.nextInt(41) - 20) * 4096L;
				m_arrLength[i] = 1 + m_Random.nextInt(2);
				m_arrX[i] = (long)m_Random.nextInt(nWidth) * 4096L;
			}
			else
			{
				m_arrSpeedY[i] = (520 + m_Random.nextInt(161)) * 4096L;
				// Rain slants left at one eighth of its fall speed.
				m_arrSpeedX[i] = -m_arrSpeedY[i] / 8;
				m_arrLength[i] = 10 + m_Random.nextInt(7);
				// start a little right of the screen, as the drops drift left
				m_arrX[i] = (long)m_Random.nextInt(nWidth + nWidth / 8) * 4096L;
			}
			m_arrY[i] = (long)nY * 4096L;
			
			m_arrActive[i] = true;
			m_nActive++;
			return;
		}
	}
	
	/**
	 * Moves the drops on by a frame time (12.12 seconds) and starts new ones.
	 */
	public void Step(long fxDeltaTime)
	{
		if (m_nMode == 0 || m_arrActive == null) return;
		
		// A change of environment mid-race refills the screen, so rain and snow never fall
		// together.
		if (m_bRefill || m_bSnow != (RoadRenderer.m_nActiveEnvironment == CarEngine2D.ENVIRONMENT_WINTER))
			Refill();
		
		int nHeight = ScreenHeight();
		long fxBottom = (long)nHeight * 4096L;
		
		for (int i = 0; i < m_nMaxDrops; i++)
		{
			if (!m_arrActive[i]) continue;
			
			m_arrX[i] += m_arrSpeedX[i] * fxDeltaTime / 4096L;
			m_arrY[i] += m_arrSpeedY[i] * fxDeltaTime / 4096L;
			
			// Only drops past the bottom are retired. A drop that drifts off a side stays active
			// until then.
			if (m_arrY[i] > fxBottom)
			{
				m_arrActive[i] = false;
				m_nActive--;
			}
		}
		
		// Accumulates drops in 12.12. At 100 per second, a frame of 128 (1/32 s) adds 12800: 3
		// drops start and 512 carries over.
		m_fxSpawn += (long)m_nDropsPerSecond * fxDeltaTime;
		while (m_fxSpawn >= 4096L)
		{
			m_fxSpawn -= 4096L;
			// New drops start up to 15 rows above the top, so they do not all enter on one row.
			if (m_nActive < m_nMaxDrops) Spawn(-m_Random.nextInt(16));
		}
	}
	
	public void Render()
	{
		if (m_nMode == 0 || m_arrActive == null) return;
		
		for (int i = 0; i < m_nMaxDrops; i++)
		{
			if (!m_arrActive[i]) continue;
			
			int x = (int)(m_arrX[i] >> 12);
			int y = (int)(m_arrY[i] >> 12);
			
			if (m_bSnow)
			{
				Graphic2D.FillRect(SNOW_COLOR, x, y, m_arrLength[i] + 1, m_arrLength[i] + 1);
			}
			else
			{
				// the streak trails back along its motion
				int nLength = m_arrLength[i];
				// Integer division truncates toward zero: length 12 with a slant of 1/8 gives nDX
				// = -1.
				int nDX = (int)(m_arrSpeedX[i] * nLength / m_arrSpeedY[i]);
				Graphic2D.DrawLine(RAIN_COLOR, x, y, x - nDX, y - nLength);
			}
		}
	}
}
