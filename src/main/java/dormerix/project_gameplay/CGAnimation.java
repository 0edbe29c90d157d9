package dormerix.project_gameplay;

/**
 * A looping frame counter driven by the engine's frame time (12.12 seconds). Start rewinds and runs
 * it, Stop halts it on frame 0, Step advances it while it runs.
 */
public class CGAnimation
{
	// 8 frames, each 1/16 s long (256 in 12.12 seconds)
	protected int m_nFrameCount = 8;
	protected long m_fxFrameTime = 256;

	protected boolean m_bRunning = false;
	protected long m_fxTime = 0;
	protected int m_nCurrentFrame = 0;

	public void Start()
	{
		m_bRunning = true;
		m_fxTime = 0;
		m_nCurrentFrame = 0;
	}

	public void Stop()
	{
		m_bRunning = false;
		m_fxTime = 0;
		m_nCurrentFrame = 0;
	}

	public void Step()
	{
		if (!m_bRunning) return;

		m_fxTime += CGEngine.testApp.m_fxDeltaTime;
		// m_fxTime keeps growing and the modulo loops the frames. With 256 per frame and 8 frames,
		// m_fxTime 2560 is frame 10 % 8 = 2.
		m_nCurrentFrame = (int)((m_fxTime / m_fxFrameTime) % m_nFrameCount);
	}
}
