package dormerix.project_gameplay;

import dormerix.core.ApplicationData;
import dormerix.core.RandSync;
import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.Graphic2D;
import dormerix.graphic2d.TextureManager;
import dormerix.project_gui.OtherAchievements;
import dormerix.system.Application;

public class CGBolid {
	public static long __MAX_STRAIGHT__ = 3482L;
	public static long __AVAILABLE_MAX_STRAIGHT__ = 3482L;
	
	// stan
	public static final int eStateCountDown = 0;
	public static final int eStateRiding = 1;
	public static final int eStateFinish = 2;
	
	Vector2FX Dir = new Vector2FX();
	Vector2FX prevPos = new Vector2FX();
	Vector2FX curPos = new Vector2FX();
	Vector2FX DirPrev = new Vector2FX();

	protected CGBolid []m_Opponents;
	protected int m_nOpponentsCount;
	protected CGTrackNode m_pCurTrackNode;
	
	protected int m_nSoonLapComplete = 0;
	
	public Vector3FX m_PosVector3D;
	public Vector2FX m_PosVector;
	public Vector2FX m_DirVector;
	
	// predkosc
	protected long m_fxAppendVelocityPerSec;
	protected long m_fxDepriveVelocityPerSec;
	protected long m_fxMaxVelocityPerSec;
	
	protected long m_fxDefaultStraight;
	
	protected long m_fxTargetVelocity;
	protected long m_fxCurrentVelocity;
	
	// max prêdkoœci dla skrzyñ manualnych
	protected long [] m_fxMaxVelManual = new long [4];			// skrzynia manualna max velocity
		protected boolean m_bManualGear = false;		// czy skrzynia manualna

	// kierunek
	protected long m_fxTargetStraight;
	protected long m_fxCurrentStraight;
	
	protected long m_fxLastStraight; // used for drift system
	protected long m_fxDriftAccumulatorTime = 0;
	protected long m_fxStartDriftTime = 0; // used for drift mechanism
	protected long m_fxStopDriftTime = 0; // pozwala na rozpoczêcie drifta po "dótkniêciu" asfaltu
	protected int m_nDriftDir = 0; // -1 Left 1 Right

	// droga
	protected long m_fxCurrentSterringStraight; // range -4096 .. 4096
	protected long m_fxCurrentDistanceFromStart; // distance from start line
	protected long m_fxRealCurrentDistanceFromStart; // for race purpose
	
	// sterowanie
	protected int m_nBreak;
	protected int m_nStraight;
	
	// buforowanie sterowania
	public long m_fxSterringLeftTime;
	public long m_fxSterringRightTime;
	public int m_nViewAngleVariant;
	public long m_fxReleaseLeftTime;
	public long m_fxReleaseRightTime;
	
	 // renderer
	protected int m_nIsHuman;
	protected int m_nEngine2DBolidIndex;
	protected CGTexture []m_Textures;
	protected CGTexture []m_TexturesShadow;
	protected int []m_nSmokeOffsetX_R; // true offset
	protected int []m_nSmokeOffsetX_L; // true offset
	
	
	protected long m_fxPrevDistance;
	protected long m_fxPrevAngle;
	protected int m_nState; // 0 CountDown 1 Ride 2 Finish
	protected int m_nNrOfLaps;
	protected long []m_arrLapTimes; // total time for each lap (tick is compating by time*1000/4096)
	protected String m_szNick;
	
	//statystyki
	protected long m_fxPowerFactorHuman; // init 4096
	protected long m_fxNitroFactorHuman; // init 5325
	protected long m_fxHandlingFactorHuman; // init 4096
	
	// pozycja koñcowa
	protected int m_nEndRacePosition; // 100 if player not complete
	
	protected long m_fxEnableNitroTimer;
	protected int m_nBadSticks = 0;
	
	protected CGAnimation m_NitroAnimation;
	protected CGBillboardObject m_BillboardObject;
	public int m_nTrainerSide = 0;
	public long m_fxCheckPointTime = 0;
	public boolean m_bCheckPointFailed = false;
	public int m_nJumpHeight = 0;
	
	public long m_fxStartDisplayCheckPointDeltaTime = 0; //pozwala na wyœwietlenie komunikatu gdy gracz przejedzie punkt pomiarowy
	public long m_fxCheckPointDeltaTime = 0;
	public int m_nCheckPointNumber = 0;


	// api
	public CGBolid(int nIndex) {
		m_fxMaxVelocityPerSec = 2048000;
		m_fxAppendVelocityPerSec = 409600;
		m_fxDepriveVelocityPerSec = 614400;
		
		// pozycje dla 3d i 2d
		m_PosVector = new Vector2FX();
		m_PosVector3D = new Vector3FX(); // for 3d
		m_DirVector = new Vector2FX();
		
		// obiekt BillBord - dla 3d 
		m_BillboardObject = new CGBillboardObject();
		
		// clip rectangle
		m_BillboardObject.m_fxW = 262144;
		m_BillboardObject.m_fxH = 245760;
		
		m_BillboardObject.m_nCarIndex = nIndex + 1;
		
		CGTexture.m_nNrOfMipMaps = CGTexture.m_NrOfMipMapsForBolids;
		m_BillboardObject.m_nLinearScale = 0; // for cars aligment
		
		// Billboard mip widths and heights are spread linearly over depth, from 8/10 of the max
		// object distance scale up to 4096 (1.0). For example, with a distance scale of 4096 and 4
		// mip maps, fxStartZ = 3276 and the stride is (4096 - 3276) / 4 = 205.
		long fxStartZ = 8L * CGEngine.testApp.GetMaxObjectsDistanceScale() / 10;
		
		long fxStride = (4096 - fxStartZ) / CGTexture.m_nNrOfMipMaps;
		int []arrW = new int [CGTexture.m_nNrOfMipMaps];
		int []arrH = new int [CGTexture.m_nNrOfMipMaps];
		for (int i = 0; i < CGTexture.m_nNrOfMipMaps; i++)
		{
			// The chain of divisions by 4096 removes the 12.12 fixed-point scale of camera scale,
			// width and depth. The result is a pixel size per mip level.
			arrW[i] = (int) (CGEngine.testApp.m_Camera.m_fxCameraScale * m_BillboardObject.m_fxW / 4096 * (fxStartZ + i * fxStride) / 4096 / 4096);
			arrH[i] = (int) (CGEngine.testApp.m_Camera.m_fxCameraScale * m_BillboardObject.m_fxH / 4096 * (fxStartZ + i * fxStride) / 4096 / 4096);
		}
		
		m_bManualGear = false;
		
		// textures
		m_Textures = new CGTexture[4];
		
		// samochód gracza
		if (nIndex == 0)
		{
			if (CGUserCareer.currentKart == 0)
			{
				m_Textures [0] = TextureManager.AddTexture("/gameplay/car1_4.png", 0, 1, arrW, arrH);
				m_Textures [1] = TextureManager.AddTexture("/gameplay/car1_3.png", 0, 1, arrW, arrH);
				m_Textures [2] = TextureManager.AddTexture("/gameplay/car1_2.png", 0, 1, arrW, arrH);
				m_Textures [3] = TextureManager.AddTexture("/gameplay/car1_1.png", 0, 1, arrW, arrH);
			}
			else if (CGUserCareer.currentKart == 1)
			{
				m_Textures [0] = TextureManager.AddTexture("/gameplay/car2_4.png", 0, 1, arrW, arrH);
				m_Textures [1] = TextureManager.AddTexture("/gameplay/car2_3.png", 0, 1, arrW, arrH);
				m_Textures [2] = TextureManager.AddTexture("/gameplay/car2_2.png", 0, 1, arrW, arrH);
				m_Textures [3] = TextureManager.AddTexture("/gameplay/car2_1.png", 0, 1, arrW, arrH);
			}
			else
			{
				m_Textures [0] = TextureManager.AddTexture("/gameplay/car3_4.png", 0, 1, arrW, arrH);
				m_Textures [1] = TextureManager.AddTexture("/gameplay/car3_3.png", 0, 1, arrW, arrH);
				m_Textures [2] = TextureManager.AddTexture("/gameplay/car3_2.png", 0, 1, arrW, arrH);
				m_Textures [3] = TextureManager.AddTexture("/gameplay/car3_1.png", 0, 1, arrW, arrH);
			}
		
			// smoke X offset
			m_nSmokeOffsetX_R = new int [4];
			// Smoke offsets are measured from the sprite centre as a fraction of the mip 1 width.
			// For example, with width 90 and view 0 the right offset is 77 - 45 = 32 px. Only the
			// player bolid fills these arrays, and DrawSmoke reads them for any bolid.
			m_nSmokeOffsetX_R [0] = 77 * m_Textures [0].m_MipMaps[1].getWidth() / 90 - m_Textures [0].m_MipMaps[1].getWidth() / 2;
			m_nSmokeOffsetX_R [1] = 73 * m_Textures [1].m_MipMaps[1].getWidth() / 90 - m_Textures [1].m_MipMaps[1].getWidth() / 2;
			m_nSmokeOffsetX_R [2] = 67 * m_Textures [2].m_MipMaps[1].getWidth() / 90 - m_Textures [2].m_MipMaps[1].getWidth() / 2;
			m_nSmokeOffsetX_R [3] = 62 * m_Textures [3].m_MipMaps[1].getWidth() / 90 - m_Textures [3].m_MipMaps[1].getWidth() / 2;

			// smoke X offset
			m_nSmokeOffsetX_L = new int [4];
			m_nSmokeOffsetX_L [0] = 45 * m_Textures [0].m_MipMaps[1].getWidth() / 90 - m_Textures [0].m_MipMaps[1].getWidth() / 2;
			m_nSmokeOffsetX_L [1] = 34 * m_Textures [1].m_MipMaps[1].getWidth() / 90 - m_Textures [1].m_MipMaps[1].getWidth() / 2;
			m_nSmokeOffsetX_L [2] = 29 * m_Textures [2].m_MipMaps[1].getWidth() / 90 - m_Textures [2].m_MipMaps[1].getWidth() / 2;
			m_nSmokeOffsetX_L [3] = 25 * m_Textures [3].m_MipMaps[1].getWidth() / 90 - m_Textures [3].m_MipMaps[1].getWidth() / 2;
		}
		else {
			m_Textures [0] = TextureManager.AddTexture("/gameplay/car4_4.png", 0, 1, arrW, arrH);
			m_Textures [1] = TextureManager.AddTexture("/gameplay/car4_3.png", 0, 1, arrW, arrH);
			m_Textures [2] = TextureManager.AddTexture("/gameplay/car4_2.png", 0, 1, arrW, arrH);
			m_Textures [3] = TextureManager.AddTexture("/gameplay/car4_1.png", 0, 1, arrW, arrH);
		}
		
		
		m_nState = eStateCountDown;
		m_nBadSticks = 0;
		m_nIsHuman = 0;
		m_nBreak = 0;
		m_fxStartDisplayCheckPointDeltaTime = 0;
		m_fxCheckPointDeltaTime = 0;
		m_fxPowerFactorHuman = 0x1000; // init 4096
		m_fxHandlingFactorHuman = 0x1000;
		m_fxNitroFactorHuman = 0x14CD; // init 5325
		m_nEndRacePosition = 100;
		m_nEngine2DBolidIndex = -1;
		m_NitroAnimation = null;
		
		m_bCheckPointFailed = false;
	}
	
	/**
	 *  Set manual gear.
	 * 
	 */
	public void SetManualGear(boolean bManualGear) {
		m_bManualGear = bManualGear;
	}
	
	/**
	 *  Determine if manual gear enabled.
	 * 
	 * @return Manual gear enabled return true.
	 */
	public boolean GetManualGear() {
		return m_bManualGear;
	}
	
	
	/**
	 *  Draw smoke behind bolid.
	 * 
	 * @param nX First screen coordinate, describes X of bolid center.
	 * @param nY Second screen coordinate, describes Y of bolid center.
	 */
	public void DrawSmoke(int nX, int nY)
	{
		if (CGEngine.testApp.m_TexturesSmoke [0] == null) return;
		
		// No smoke is drawn below 409600 (100.0 in 12.12 fixed point).
		if (m_fxCurrentVelocity < 409600) return;
		
		int nSmokeIdx;
		
		// The index runs 0..3. A roll of 3 skips that puff, which gives about a 3-in-4 chance to
		// draw each side.
		nSmokeIdx = RandSync.nextInt(4);
			// pravy
		if (m_fxStartDriftTime == 0) // drift disable
		{

			if (nSmokeIdx != 3)
			{
				// View variants 1..3 use the offset as is, and -1/-2 mirror it around the centre.
				// Variant 0 and any other value draw no smoke.
				if (m_nViewAngleVariant == 3)
				Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + m_nSmokeOffsetX_R [3], nY);
				else if (m_nViewAngleVariant == 2)
					Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + m_nSmokeOffsetX_R [2], nY);
					else if (m_nViewAngleVariant == 1)
					Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + m_nSmokeOffsetX_R [1], nY);
					else if (m_nViewAngleVariant == -2)
						Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX - m_nSmokeOffsetX_R [2], nY);
						else if (m_nViewAngleVariant == -1)
						Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX - m_nSmokeOffsetX_R [1], nY);

			}
			
			 // lewy
			nSmokeIdx = RandSync.nextInt(4);
			if (nSmokeIdx != 3)
			{
				if (m_nViewAngleVariant == 3)
				Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + m_nSmokeOffsetX_L [3], nY);
				else if (m_nViewAngleVariant == 2)
					Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + m_nSmokeOffsetX_L [2], nY);
					else if (m_nViewAngleVariant == 1)
					Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + m_nSmokeOffsetX_L [1], nY);
					else if (m_nViewAngleVariant == -2)
						Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX - m_nSmokeOffsetX_L [2], nY);
						else if (m_nViewAngleVariant == -1)
						Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX - m_nSmokeOffsetX_L [1], nY);


			}
		}
		else {
			// Drift smoke positions are in pixels and halved on 128-wide screens. Integer division
			// makes 9/2 = 4 and 17/2 = 8.
			int nXScaled = 1;
			if (ApplicationData.screenWidth == 128) nXScaled = 2; 
			if (m_nDriftDir < 0) {
				// During a drift only textures 0..2 are used, three puffs per call, placed
				// mirrored by drift direction.
				nSmokeIdx = RandSync.nextInt(3);
				Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX - 9 / nXScaled, nY);
				nSmokeIdx = RandSync.nextInt(3);
				Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + 30 / nXScaled, nY);
				nSmokeIdx = RandSync.nextInt(3);
				Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX - 27 / nXScaled, nY - 17 / nXScaled); 
			}
			else {
				nSmokeIdx = RandSync.nextInt(3);
				Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + 9 / nXScaled, nY);
				nSmokeIdx = RandSync.nextInt(3);
				Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX - 30 / nXScaled, nY);
				nSmokeIdx = RandSync.nextInt(3);
				Graphic2D.DrawCenter(CGEngine.testApp.m_TexturesSmoke [nSmokeIdx], nX + 27 / nXScaled, nY - 17 / nXScaled);				
			}
		}
	}

	/**
	 *  Get distance form start line.
	 * 
	 * @return Distance form start line.
	 */
	public long GetDistanceFromStart()
	{
		return m_fxCurrentDistanceFromStart;
	}
	
	/**
	 * Set distance form start line.
	 * 
	 * @param fxDistance Distance form start line.
	 */
	public void SetDistanceFromStart(long fxDistance) {
		m_fxCurrentDistanceFromStart = fxDistance;
	}
	
	/**
	 *  Get real distance form start line.
	 * 
	 *  @return Distance form start line.
	 */
	public long GetRealDistanceFromStart() {
		return m_fxRealCurrentDistanceFromStart;
	}
	
	/**
	 * Get current bolid straight.
	 * 
	 * @return Current straight value.
	 */
	public long GetCurrentStraight()
	{
		return m_fxCurrentStraight;
	}
	
	/**
	 *  Get target straight.
	 * 
	 * @return Target straight value.
	 */
	public long GetTargetStraight()
	{
		return m_fxTargetStraight;
	}
	
	/**
	 * Get maximum bolid velocity.
	 * 
	 * @return Maximum velocity value scaled by power factor.
	 */
	public long GetMaxVelocity()
	{
		// The power factor is 12.12 (4096 = 1.0), and a constant 36864 (9.0) is added. With
		// default values this gives 2048000 * 4096 / 4096 + 36864 = 2084864.
		return m_fxMaxVelocityPerSec * m_fxPowerFactorHuman / 0x1000 + 36864;
	}
	
	/**
	 * Get current bolid velocity.
	 * 
	 * @return Current velocity value.
	 */
	public long GetCurrentVelocity()
	{
		return m_fxCurrentVelocity;
	}
	
	/**
	 * Get real bolid velocity value.
	 * 
	 * @return Current velocity scaled by power factor and maximum velocity.
	 */
	public long GetRealVelocity() {
		// Divides by max velocity, so Setup or the constructor must leave m_fxMaxVelocityPerSec
		// non-zero.
		return m_fxCurrentVelocity * m_fxPowerFactorHuman / m_fxMaxVelocityPerSec;
	}

	/**
	 * Set break indicator.
	 * 
	 * @param nValue Break indicator, non zero value enables break effect.
	 */
	public void SetBreak(int nValue)
	{
		m_nBreak = nValue;
	}
	
	/**
	 * Set straight indicator.
	 * 
	 * @param nValue Straight indicator, nValue&lt;0 enables left side, nValue&gt;0 enables right side.
	 */
	public void SetStraight(int nValue)
	{
		m_nStraight = nValue;
	}
	
	/**
	 * Check if straight left indicator enabled.
	 * 
	 * @return For straight left present indicator return 1, for other states return 0.
	 */
	public int IsStraightLeft()
	{
		if (m_nStraight < 0) return 1;
		return 0;
	}
	
	/**
	 * Check if straight right indicator enabled.
	 * 
	 * @return For straight right present indicator return 1, for other states return 0.
	 */
	public int IsStraightRight()
	{
		if (m_nStraight > 0) return 1;
		return 0;
	}
	
	/**
	 * Setup bolid.
	 * 
	 * @param fxStartDistanceFromStart Bolid starting distance from start line.
	 * @param fxStartingStraight Bolid starting straight.
	 * @param fxMaxVelocityPerSec Maximum bolid velocity.
	 * @param fxAppendVelocityPerSec Velocity increase per second.
	 */
	public void Setup(long fxStartDistanceFromStart, long fxStartingStraight, long fxMaxVelocityPerSec, long fxAppendVelocityPerSec)
	{ // set primmary values
		m_fxDefaultStraight = fxStartingStraight;
		m_fxCurrentStraight = m_fxDefaultStraight;
		
		m_fxAppendVelocityPerSec = fxAppendVelocityPerSec;
		
		m_fxMaxVelocityPerSec = fxMaxVelocityPerSec;
		
		m_fxCurrentDistanceFromStart = fxStartDistanceFromStart;
		m_fxRealCurrentDistanceFromStart = fxStartDistanceFromStart;
		
		m_nState = eStateCountDown;
		
		m_nBadSticks = 0;
		m_bCheckPointFailed = false;
		m_fxStartDisplayCheckPointDeltaTime = 0;
		m_fxCheckPointDeltaTime = 0;
		
		// Gear ceilings sit at 1/5, 2/5, 3/5 and 4/5 of max velocity. For example, max 2048000
		// gives 409600, 819200, 1228800 and 1638400. GetTachoRPM recomputes these same values.
		m_fxMaxVelManual[0] = m_fxMaxVelocityPerSec / 5;			// set skrzynia manualna max velocity
		m_fxMaxVelManual[1] = 2 * m_fxMaxVelocityPerSec / 5;		// set skrzynia manualna max velocity
		m_fxMaxVelManual[2] = 3 * m_fxMaxVelocityPerSec / 5;		// set skrzynia manualna max velocity
		m_fxMaxVelManual[3] = 4 * m_fxMaxVelocityPerSec / 5;		// set skrzynia manualna max velocity
	}
	
	/**
	 * Setup bolid laps.
	 * 
	 * @param nNrOfLaps Number of laps.
	 */
	public void SetupLaps(int nNrOfLaps)
	{
		m_nNrOfLaps = nNrOfLaps;
		
		// A lap time of 0 means the lap is not finished, and GetFinishedLaps relies on this.
		// nNrOfLaps must be at least 1, because finish code writes index nNrOfLaps - 1.
		m_arrLapTimes = new long[m_nNrOfLaps];
		
		// lap times reset
		for (int i = 0; i < m_nNrOfLaps; i++) m_arrLapTimes[i] = 0;
	}

	/**
	 * Returns 0 when any opponent is behind within the given distance, which blocks a lane change.
	 * Returns 1 otherwise.
	 */
	protected int CanIChangeStraight(long fxDistanceFromNextRival)
	{
		for (int i = 0; i < m_nOpponentsCount; i++)
		{
			// Positive means the opponent is behind us. The comparison is strict, so an opponent
			// at exactly the same distance does not block.
			long fxDistanceFromRival = m_fxRealCurrentDistanceFromStart - m_Opponents[i].GetRealDistanceFromStart();
			
			// opponent close behind
			if (fxDistanceFromRival < fxDistanceFromNextRival && fxDistanceFromRival > 0)
				return 0;
		}
		
		return 1;
	}
	
	/**
	 * Only opponents strictly ahead, within range, aiming at the same target lane and slower than
	 * us count. The first match in array order wins, not the nearest one.
	 */
	protected long IsOpponentOnOurTrack(long fxDistanceFromOpponent) // return velocity of slower opponent ahead on our track, 0 if none
	{
		long fxDistanceFromRival;
		
		for (int i = 0; i < m_nOpponentsCount; i++)
		{
			fxDistanceFromRival = m_Opponents[i].GetRealDistanceFromStart() - m_fxRealCurrentDistanceFromStart;
			
			if (fxDistanceFromRival < fxDistanceFromOpponent && fxDistanceFromRival > 0 && 
				m_Opponents[i].GetTargetStraight() == m_fxTargetStraight && m_Opponents[i].GetCurrentVelocity() < m_fxCurrentVelocity)
				return m_Opponents[i].GetCurrentVelocity();
		}
		
		return 0;
	}
	
	/**
	 * Returns 1 if any opponent ahead within range targets the given lane, whatever its speed.
	 */
	protected int IsOpponentOnNeighbourTrack(long fxStraight, long fxDistanceFromOpponent)
	{
		long fxDistanceFromRival;
		
		for (int i = 0; i < m_nOpponentsCount; i++)
		{
			fxDistanceFromRival = m_Opponents[i].GetRealDistanceFromStart() - m_fxRealCurrentDistanceFromStart;
			
			if (fxDistanceFromRival < fxDistanceFromOpponent && fxDistanceFromRival > 0 && 
				m_Opponents[i].GetTargetStraight() == fxStraight)
				return 1;
		}
		
		return 0;
	}
	
	/**
	 * Set opponents.
	 * 
	 * @param nNrOfBolids Number of bolids in array.
	 * @param arrBolids Array containing bolid objects (yourself is skipped).
	 */
	public void SetOpponents(int nNrOfBolids, CGBolid []arrBolids)
	{
		// Assumes arrBolids holds this bolid exactly once. If it is absent, the last insert
		// overflows the array by one.
		m_Opponents = new CGBolid[nNrOfBolids - 1];
		
		int nRivalIndex = 0;
		
		for (int i = 0; i < nNrOfBolids; i++)
		{
			if (arrBolids[i] != this)
			{
				m_Opponents[nRivalIndex] = arrBolids[i];
				nRivalIndex++;
			}
		}
		
		m_nOpponentsCount = nRivalIndex;
	}

	/**
	 *  Start bolid.
	 */
	public void Go()
	{
		m_nEndRacePosition = 100;
		// Go resets the shared track checkpoint and stone indices. When several bolids call it,
		// each call repeats that reset.
		m_pCurTrackNode = CGEngine.testApp.GetTrack().m_pFirstTrackNode;
		m_nSoonLapComplete = 0;
		
		if (m_nIsHuman == 1) GoHuman();
		else if (m_nIsHuman == 0) GoAI();
		
		// set current state
		m_nState = eStateRiding;
		
		m_nBadSticks = 0;
		
		// nitro cooldown
		m_fxEnableNitroTimer = -40 * 1024;
		
		// check point reset
		CGEngine.testApp.GetTrack().m_nCurrentCheckPointIndex = 0;
		CGEngine.testApp.GetTrack().m_nCurrentStoneIndex = 0;
		
		m_nTrainerSide = 0;
		m_bCheckPointFailed = false;
		m_fxStartDisplayCheckPointDeltaTime = 0;
		m_fxCheckPointDeltaTime = 0;
	}
	
	void GoHuman()
	{
		// nitro animation
		m_NitroAnimation = new CGAnimation();
			
		// init current human straight
		m_fxTargetStraight = m_fxDefaultStraight;
		m_fxCurrentStraight = m_fxDefaultStraight;
		m_fxCurrentSterringStraight = 0x0;
		
		// set bolid node
		m_pCurTrackNode = CGEngine.testApp.GetTrack().m_pFirstTrackNode;
		
		// init velocity
		m_fxCurrentVelocity = 0;
		m_fxCheckPointTime = 0;
		
		//init drift variables
		m_fxStartDriftTime = 0;
		m_fxStopDriftTime = 0;
		m_nDriftDir = 0;
		
		
		// ustawienia stearing time
		m_fxSterringLeftTime = 0;
		m_fxSterringRightTime = 0;
		
		m_fxReleaseLeftTime = 0;
		m_fxReleaseRightTime = 0;
		
		// wyliczenie kata obrotu
		m_fxPrevDistance = m_fxCurrentDistanceFromStart;
		// A sentinel below any real angle. StepHuman skips steering from the angle delta until one
		// real angle has been stored.
		m_fxPrevAngle = -40960000L; // no previous angle yet
		
		// setup variant
		m_nViewAngleVariant = 3;
		
		m_nJumpHeight = 0;
		m_fxStartDisplayCheckPointDeltaTime = 0;
		m_fxCheckPointDeltaTime = 0;
	}
	
	void GoAI()
	{
		// init current ai straight
		m_fxTargetStraight = m_fxDefaultStraight;
		m_fxCurrentStraight = m_fxDefaultStraight;
		
		// set bolid node
		m_pCurTrackNode = CGEngine.testApp.GetTrack().m_pFirstTrackNode;
		
		// init velocity
		m_fxCurrentVelocity = 0;
		
		long fxSpeedFactor = CGEngine.testApp.GetTrack().GetVelocityFactorForDistance(m_fxCurrentDistanceFromStart,
				m_fxCurrentStraight, m_pCurTrackNode, m_PosVector, m_DirVector);

		if (fxSpeedFactor < 0) fxSpeedFactor = -fxSpeedFactor;

		// The bend factor is used as an absolute value in 12.12. For example, factor 1024 gives
		// 3/4 of max velocity.
		m_fxTargetVelocity = (4096 - fxSpeedFactor) * m_fxMaxVelocityPerSec / 4096;
	}
	
	/**
	 * Process bolid actions, this method should be invoked once for simulation step.
	 */
	public void Step()
	{
			if (m_nIsHuman == 1) StepHuman();
			else if (m_nIsHuman == 0) StepAI();
	}
	
	/**
	 * Activate nitro if possible.
	 */
	public void Sterring_Nitro()
	{
		if (m_nIsHuman == 1 && m_nState == eStateRiding && m_fxEnableNitroTimer == 0)
		{
			// Nitro duration in time units is 8192 + 2 * nitro factor. With the default factor
			// 0x14CD this is 8192 + 10650 = 18842.
			m_fxEnableNitroTimer = 8192 + m_fxNitroFactorHuman * 2;
			
			// break disable
			m_nBreak = 0;
			m_fxTargetVelocity = m_fxMaxVelocityPerSec * m_fxPowerFactorHuman / 0x1000 * m_fxNitroFactorHuman / 0x1000;
			if (m_NitroAnimation != null) m_NitroAnimation.Start();
			
		}
	}
	
	/**
	 * Increase velocity.
	 */
	public void Sterring_Up()
	{
		if (m_nIsHuman == 1 && m_nState == eStateRiding) {
			if (!m_bCheckPointFailed) {
				m_nBreak = 0;
				m_fxTargetVelocity = m_fxMaxVelocityPerSec * m_fxPowerFactorHuman / 0x1000;
			}
		}
	}
	
	/**
	 * Decrease velocity.
	 */
	public void Sterring_Down()
	{
		if (m_nIsHuman == 1 && m_nState == eStateRiding)
		{
			// break enable
			m_nBreak = 1;
			m_fxTargetVelocity = 0;
		}
	}
	
	
	/**
	 * Turn right.
	 */
	public void Sterring_Right()
	{
		if (m_nIsHuman == 1 && m_nState == eStateRiding) {
			// A drift starts only on a quick re-press of the same direction: the key was released
			// less than 800 units ago and at least 0x3000 units have passed since the last drift
			// ended.
			if (CGEngine.testApp.m_fxCurrentTime - m_fxStopDriftTime > 0x3000
					&& CGEngine.testApp.m_fxCurrentTime - m_fxReleaseRightTime < 800) {
				m_fxStartDriftTime = CGEngine.testApp.m_fxCurrentTime;
				m_nDriftDir = 1;
			}

			// Clearing the release time means the next release is stamped again by
			// Sterring_LeftRight.
			m_fxReleaseRightTime = 0;
			m_fxSterringLeftTime = 0;
			m_nStraight = 1;
		}
	}
	
	/**
	 * Turn left.
	 */
	public void Sterring_Left()
	{
		if (m_nIsHuman == 1 && m_nState == eStateRiding) {
			if (CGEngine.testApp.m_fxCurrentTime - m_fxStopDriftTime > 0x3000
					&& CGEngine.testApp.m_fxCurrentTime - m_fxReleaseLeftTime < 800) {
				m_fxStartDriftTime = CGEngine.testApp.m_fxCurrentTime;
				m_nDriftDir = -1;
			}
			m_fxReleaseLeftTime = 0;
			m_fxSterringRightTime = 0;
			m_nStraight = -1;
		}
	}
	
	/**
	 *  Move left-right, basic play sterring method.
	 */
	public void Sterring_LeftRight() {
		if (m_nIsHuman == 1 && m_nState == eStateRiding) {
			// Below 10.0 velocity steering input is ignored entirely, and the release stamps stay
			// unchanged.
			if (m_fxCurrentVelocity < 0xA * 0x1000) return;
			
			long fxDelatTime = CGEngine.testApp.m_fxDeltaTime;
			
			// The release time is stamped only on the first frame the direction is not held. 0
			// means "currently held or not yet released".
			if (m_nStraight >= 0 && m_fxReleaseLeftTime == 0) {
				m_fxReleaseLeftTime = CGEngine.testApp.m_fxCurrentTime;
			}
			if (m_nStraight <= 0 && m_fxReleaseRightTime == 0){
				m_fxReleaseRightTime = CGEngine.testApp.m_fxCurrentTime;
			}
			if (m_nStraight == 0) {
				m_fxSterringRightTime = 0;
				m_fxSterringLeftTime = 0;
				if (m_fxCurrentSterringStraight > 0)
				{
					// The wheel returns to centre at 3 * handling per time unit and is clamped so
					// it never crosses zero.
					m_fxCurrentSterringStraight -= fxDelatTime * 3 * m_fxHandlingFactorHuman / 0x1000;
					if (m_fxCurrentSterringStraight < 0) m_fxCurrentSterringStraight = 0;
				}
				else if (m_fxCurrentSterringStraight < 0)
				{
					m_fxCurrentSterringStraight += fxDelatTime * 3 * m_fxHandlingFactorHuman / 0x1000;
					if (m_fxCurrentSterringStraight > 0) m_fxCurrentSterringStraight = 0;
				}
			}
			else if (m_nStraight == 1) {
				m_fxSterringRightTime += CGEngine.testApp.m_fxDeltaTime;
				m_fxCurrentSterringStraight += fxDelatTime * 3 * m_fxHandlingFactorHuman / 0x1000;
				// Steering position is clamped to -0x1000..0x1000 (-1.0..1.0).
				if (m_fxCurrentSterringStraight > 0x1000) m_fxCurrentSterringStraight = 0x1000;
			} 
			else if (m_nStraight == -1) {
				m_fxSterringLeftTime += CGEngine.testApp.m_fxDeltaTime;
				m_fxCurrentSterringStraight -= fxDelatTime * 3 * m_fxHandlingFactorHuman / 0x1000;
				if (m_fxCurrentSterringStraight < -0x1000) m_fxCurrentSterringStraight = -0x1000;
			}
			long fxStraight = fxDelatTime * m_fxCurrentSterringStraight / 4096;
			m_fxCurrentStraight += fxStraight;
			// Hitting the road edge clamps the lateral position, vibrates the phone, and above
			// 30.0 velocity costs 10% speed and cancels the drift.
			if (m_fxCurrentStraight < -__MAX_STRAIGHT__) {
				// Vibrate the phone (0.3 sec)
				Application.vibrate(300);
				m_fxCurrentStraight = -__AVAILABLE_MAX_STRAIGHT__;
				if (m_fxCurrentVelocity > 0x1E * 0x1000) {
					m_fxCurrentVelocity = 9000 * m_fxCurrentVelocity / 10000;
					m_fxStartDriftTime = 0;
					m_fxDriftAccumulatorTime = 0;
				}
			} else if (m_fxCurrentStraight > __MAX_STRAIGHT__) {
				// Vibrate the phone (0.3 sec)
				Application.vibrate(300);
				m_fxCurrentStraight = __AVAILABLE_MAX_STRAIGHT__;
				if (m_fxCurrentVelocity > 0x1E * 0x1000) {
					m_fxCurrentVelocity = 9000 * m_fxCurrentVelocity / 10000;
					m_fxStartDriftTime = 0;
					m_fxDriftAccumulatorTime = 0;
				}
			}
			// The lateral position is snapped to one of three target lanes, using a threshold of
			// 0x666 (0.4). This path uses 0x99A, while StepHuman uses 0x999.
			if (m_fxCurrentStraight < -0x666) {
				m_fxTargetStraight = -0x99A;
			}
			else if (m_fxCurrentStraight > 0x666) {
				m_fxTargetStraight = 0x99A;
			}
			else m_fxTargetStraight = 0;
		}
		else m_nStraight = 0;
	}
	
	public boolean IsMaxManualVelocity() {
		// A bolid sits exactly one unit below a gear ceiling when the manual-gear acceleration has
		// capped it there. This marks the point where a gear change is possible.
		return ((m_fxCurrentVelocity == m_fxMaxVelManual[0] - 1) || (m_fxCurrentVelocity == m_fxMaxVelManual[1] - 1) ||
				(m_fxCurrentVelocity == m_fxMaxVelManual[2] - 1) || (m_fxCurrentVelocity == m_fxMaxVelManual[3] - 1)); 
	}
	
	public void ChangeGear ( )
	{	
		// jesli jest max prêdkoœæ i jest manualna ..to zwiêkszamy sztucznie prêdkoœæ
		if (m_fxCurrentVelocity == m_fxMaxVelManual[0] - 1)
			m_fxCurrentVelocity = m_fxMaxVelManual[0] + 1;
		else if (m_fxCurrentVelocity == m_fxMaxVelManual[1] - 1)
			m_fxCurrentVelocity = m_fxMaxVelManual[1] + 1;
		else if (m_fxCurrentVelocity == m_fxMaxVelManual[2] - 1)
			m_fxCurrentVelocity = m_fxMaxVelManual[2] + 1;
		else if (m_fxCurrentVelocity == m_fxMaxVelManual[3] - 1)
			m_fxCurrentVelocity = m_fxMaxVelManual[3] + 1;
	}
	
	long GetRaceProgress() {
		long fxRaceProgress;
		long fxTotalLenLap = CGEngine.testApp.GetTrack().m_arrCheckPointsDistance[CGEngine.testApp.GetTrack().m_arrCheckPointsDistance.length - 1];
		// The quotient is scaled by 4096, so the result is the covered part of the lap in 12.12
		// (4096 = the finish). It divides by zero if the last checkpoint distance is 0.
		fxRaceProgress = m_fxRealCurrentDistanceFromStart * 0x1000 / fxTotalLenLap;
		if (fxRaceProgress > 0x1000) return 0x1000;
		else return fxRaceProgress;
	}
	
	
	void StepHuman()
	{
		// States 10 and above are outside the three named states. They freeze the human bolid with
		// the straight-ahead view.
		if (m_nState >= 10) {
			m_nViewAngleVariant = 3;
			return;
		}
		
		if (m_nState == eStateRiding && CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_TIMEATTACK && CGEngine.testApp.GetTrack().m_arrCheckPointsTime != null) {
			
			// add time
			m_fxCheckPointTime += CGEngine.testApp.m_fxDeltaTime;
			
			// Checkpoint limits are whole seconds, so they are converted to 12.12 time by
			// multiplying by 4096.
			if (m_fxCheckPointTime >= (CGEngine.testApp.GetTrack().m_arrCheckPointsTime [CGEngine.testApp.GetTrack().m_nCurrentCheckPointIndex] * 4096L)) {
			}
			
		}
		
		if (m_fxEnableNitroTimer > 0) {
			if (m_NitroAnimation != null) m_NitroAnimation.Step();
			m_fxEnableNitroTimer -= CGEngine.testApp.m_fxDeltaTime;
			// When the boost runs out, the timer switches straight to the full cooldown, wherever
			// below zero it landed.
			if (m_fxEnableNitroTimer < 0) {
				m_fxEnableNitroTimer = -40 * 1024;
				if (m_NitroAnimation != null) m_NitroAnimation.Stop();
			}
				
			
		}
		else if (m_fxEnableNitroTimer < 0) {
			m_fxEnableNitroTimer += CGEngine.testApp.m_fxDeltaTime;
			if (m_fxEnableNitroTimer > 0) m_fxEnableNitroTimer = 0; 
		}
		
		Sterring_LeftRight();
		
		long fxSpeedFactor = 0;
		if (m_fxCurrentVelocity > 0) {
			// The heading is taken from the track path between the previous and current distance.
			// It is recomputed only when the bolid has moved, which avoids a zero-length vector in
			// Normalize.
			if (m_fxPrevDistance != m_fxCurrentDistanceFromStart)
			{
				
				CGEngine.testApp.GetTrack().GetVelocityFactorForDistance(m_fxPrevDistance, 0, null, prevPos, DirPrev);
				fxSpeedFactor = CGEngine.testApp.GetTrack().GetVelocityFactorForDistance(m_fxCurrentDistanceFromStart, 0, m_pCurTrackNode, curPos, Dir);
				if (fxSpeedFactor < 0) fxSpeedFactor = -fxSpeedFactor;
				
				curPos.x -= prevPos.x;
				curPos.y -= prevPos.y;
				curPos.Normalize();
				
				long fxCurAngle = Vector2FX.AngleFromVector(curPos);
				
				if (m_fxPrevAngle > -40960000L) {
					long fxAngleSteering;

					fxAngleSteering = m_fxPrevAngle - fxCurAngle;

					// wrap the angle difference across the full circle
					if (fxAngleSteering >= 1228800)
						fxAngleSteering -= 1474560;
					else if (fxAngleSteering <= -1228800)
						fxAngleSteering += 1474560;

					// The track's curvature pushes the car outward by 1/40 of the heading change
					// per step.
					m_fxCurrentStraight += fxAngleSteering / 40;
					if (m_fxCurrentStraight < -__MAX_STRAIGHT__) {
						m_fxCurrentStraight = -__AVAILABLE_MAX_STRAIGHT__;
						if (m_fxCurrentVelocity > 0x1E * 0x1000) {
							m_fxCurrentVelocity = 9000 * m_fxCurrentVelocity / 10000;
							m_fxStartDriftTime = 0;
							m_fxDriftAccumulatorTime = 0;
						}
					} else if (m_fxCurrentStraight > __MAX_STRAIGHT__) {
						m_fxCurrentStraight = __AVAILABLE_MAX_STRAIGHT__;
						if (m_fxCurrentVelocity > 0x1E * 0x1000) {
							m_fxCurrentVelocity = 9000 * m_fxCurrentVelocity / 10000;
							m_fxStartDriftTime = 0;
							m_fxDriftAccumulatorTime = 0;
						}
					}
					if (m_fxCurrentStraight < -0x666) {
						m_fxTargetStraight = -0x999;
					}
					else if (m_fxCurrentStraight > 0x666) {
						m_fxTargetStraight = 0x999;
					}
					else m_fxTargetStraight = 0;
					
					// turning without drift changes velocity
					if (m_fxStartDriftTime == 0 && FXUtility.abs(fxAngleSteering) > 409) {
						if (fxAngleSteering > 0) m_fxCurrentVelocity -= m_fxCurrentStraight * 15;
						else m_fxCurrentVelocity += m_fxCurrentStraight * 15;
					}
				}
				
				m_fxPrevDistance = m_fxCurrentDistanceFromStart;
				m_fxPrevAngle = fxCurAngle;
			}
		}
		
		if (m_nState == eStateFinish)
		{
			// if complete stop bolid
			m_fxTargetVelocity = 0;
			m_nBreak = 1;
		}
		else if (m_nState == eStateRiding && m_nBreak == 0)
		{
			if (m_fxEnableNitroTimer > 0)
				m_fxTargetVelocity = m_fxMaxVelocityPerSec * m_fxPowerFactorHuman / 0x1000 * m_fxNitroFactorHuman / 0x1000;
			else m_fxTargetVelocity = (4096 - fxSpeedFactor) * m_fxMaxVelocityPerSec * m_fxPowerFactorHuman / (4096 * 4096);
			// Outside nitro, human target speed is capped to 80% of the computed value.
			m_fxTargetVelocity *= 800;
			m_fxTargetVelocity /= 1000;
			
		}
		
		// Drifting halves whatever target was set above, including the finish target of 0.
		if (m_fxStartDriftTime > 0) {
			m_fxTargetVelocity *= 50;
			m_fxTargetVelocity /= 100;
		}
		
		// ACCELERATION
		if (m_fxCurrentVelocity < m_fxTargetVelocity) {
			long fxStride;
			// Acceleration scales with both frame time and the power factor, and is divided by
			// 4096 twice to stay in 12.12.
			fxStride = m_fxAppendVelocityPerSec * CGEngine.testApp.m_fxDeltaTime / 0x1000 * m_fxPowerFactorHuman / 0x1000;
			if (m_bManualGear) {
				// gear 1
				if (m_fxCurrentVelocity < m_fxMaxVelManual[0]) {
					// In manual gear each gear tops out at its ceiling minus 1. Only ChangeGear
					// moves the car past it. The free branch applies only from the fourth ceiling
					// upward.
					if (m_fxCurrentVelocity + fxStride >= m_fxMaxVelManual[0])
						m_fxCurrentVelocity = m_fxMaxVelManual[0] - 1;
					else m_fxCurrentVelocity += fxStride;
				} 
				else {
					if (m_fxCurrentVelocity < m_fxMaxVelManual[1]) {
						if (m_fxCurrentVelocity + fxStride >= m_fxMaxVelManual[1])
							m_fxCurrentVelocity = m_fxMaxVelManual[1] - 1;
						else m_fxCurrentVelocity += fxStride;
					} 
					else {
						// manual gear  
						if (m_fxCurrentVelocity < m_fxMaxVelManual[2]) {
							if (m_fxCurrentVelocity + fxStride >= m_fxMaxVelManual[2])
								m_fxCurrentVelocity = m_fxMaxVelManual[2] - 1;
							else m_fxCurrentVelocity += fxStride;
						} 
						else {
							if (m_fxCurrentVelocity < m_fxMaxVelManual[3]) {
								if (m_fxCurrentVelocity + fxStride >= m_fxMaxVelManual[3]) // max velocity
									m_fxCurrentVelocity = m_fxMaxVelManual[3] - 1;
								else m_fxCurrentVelocity += fxStride;
							}
							else {
								m_fxCurrentVelocity += fxStride;
								if (m_fxCurrentVelocity > m_fxTargetVelocity) m_fxCurrentVelocity = m_fxTargetVelocity;
							}
						}
					}
				}
			}
			else {
				m_fxCurrentVelocity += fxStride;
				if (m_fxCurrentVelocity > m_fxTargetVelocity) m_fxCurrentVelocity = m_fxTargetVelocity;
	
			}
		}
		// BRAKING
		else if (m_fxCurrentVelocity > m_fxTargetVelocity) {
			long fxTmp = CGEngine.testApp.m_fxDeltaTime;
			// Active braking removes 2 * deprive rate per second, and coasting removes 2 * 25% of
			// it. With the default 614400 and delta 4096, this is 1228800 or 307200 per step.
			if (m_nBreak > 0) fxTmp *= m_fxDepriveVelocityPerSec;
			else fxTmp *= m_fxDepriveVelocityPerSec * 25 / 100;
			fxTmp /= 0x1000;
			m_fxCurrentVelocity -=  2 * fxTmp;
			if (m_fxCurrentVelocity < m_fxTargetVelocity) m_fxCurrentVelocity = m_fxTargetVelocity;
		}
		
		// Steering deflection costs up to 20 * 4096 = 81920 of effective forward speed. The result
		// is floored at 0, so the car never moves backward.
		long fxVelocity = m_fxCurrentVelocity - FXUtility.abs(m_fxCurrentSterringStraight) * 20;
		if (fxVelocity < 0) fxVelocity = 0;
		
		long fxStride = fxVelocity * CGEngine.testApp.m_fxDeltaTime / 0x1000;
		
		long fxDistanceFromRival;
		int nRivalIndex = 0;
		
		for (int i = 0; i < m_nOpponentsCount; i++)
		{
			// The gap is measured after our planned move. Only the last qualifying opponent in
			// array order is kept, stored as index + 1 so that 0 means none.
			fxDistanceFromRival = m_Opponents[i].GetRealDistanceFromStart() - (m_fxRealCurrentDistanceFromStart + fxStride);
			
			if (fxDistanceFromRival > 0) // opponent ahead
			{
				// Blocking needs the opponent ahead within 140 * 1024 and laterally closer than
				// 0x666.
				if (fxDistanceFromRival < 140*1024 && FXUtility.abs(m_fxCurrentStraight-m_Opponents[i].GetCurrentStraight()) < 0x666) // opponent close on the same lane
				{
					nRivalIndex = i + 1;
				}
			}
		}
			
		// move only if no opponent blocks the way
		if (nRivalIndex == 0)
		{
			if (CGEngine.selectedRaceType == CGEngine.RACE_TYPE_RACE)
			{
				// Each radar triggers only on the frame the bolid crosses its distance. Being over
				// the limit costs 15 fame points, floored at 0.
				if (m_fxCurrentDistanceFromStart < CGEngine.testApp.GetTrack().arrRadarDistance[0] && m_fxCurrentDistanceFromStart + fxStride >= CGEngine.testApp.GetTrack().arrRadarDistance[0]) {
					if (m_fxCurrentVelocity > GetMaxHumanRadarVelocity()) {
						// player detected
						CGEngine.m_nCurrrentFamePoints -= 15;
						if (CGEngine.m_nCurrrentFamePoints < 0) CGEngine.m_nCurrrentFamePoints = 0;
						
						CGEngine.RadarEvent();
					}
				}
				if (m_fxCurrentDistanceFromStart < CGEngine.testApp.GetTrack().arrRadarDistance[1] && m_fxCurrentDistanceFromStart + fxStride >= CGEngine.testApp.GetTrack().arrRadarDistance[1]) {
					if (m_fxCurrentVelocity > GetMaxHumanRadarVelocity()) {
						// player detected
						CGEngine.m_nCurrrentFamePoints -= 15;
						if (CGEngine.m_nCurrrentFamePoints < 0) CGEngine.m_nCurrrentFamePoints = 0;
						
						CGEngine.RadarEvent();
					}
				}	
			}
				
			m_fxCurrentDistanceFromStart += fxStride;
			m_fxRealCurrentDistanceFromStart += fxStride;
			// completed ?
			long fxFinishDistance = CGEngine.testApp.GetTrack().m_fxTrackFinishDist;
	
			// Finishing is detected by crossing the finish distance this frame, not by being past
			// it, so it fires once.
			if (m_fxCurrentDistanceFromStart - fxStride < fxFinishDistance && m_fxCurrentDistanceFromStart >= fxFinishDistance)
			{
				// czas for my lap
				m_arrLapTimes[m_nNrOfLaps - 1] = CGEngine.testApp.m_fxCurrentTime;
				
				// set finish mode
				m_nState =  eStateFinish;
				
				// finish all AI bolids still riding, with time estimated from their progress
				for (int i = 1; i < CGEngine.testApp.m_nNrOfBolids; i++)
				{
					if(CGEngine.testApp.GetBolid(i).m_nState == eStateRiding){
						
						// The AI finish time is estimated as the current time scaled by track
						// length over distance covered. This divides by zero for an AI still
						// within 4096 units of the start.
						long fxRivalDistance = CGEngine.testApp.GetBolid(i).m_fxCurrentDistanceFromStart / 4096;
						long fxRaceProgress = CGEngine.testApp.GetTrack().m_fxTrackFinishDist / fxRivalDistance;
						// calculate rival time 
						CGEngine.testApp.GetBolid(i).m_arrLapTimes[m_nNrOfLaps - 1] = CGEngine.testApp.m_fxCurrentTime * fxRaceProgress / 4096;
						CGEngine.testApp.GetBolid(i).m_nState =  eStateFinish;
					}
				}
				System.out.println("Player complete");
			}
			
			if (m_nJumpHeight > 0) { m_nJumpHeight -= 2; if (m_nJumpHeight < 0) m_nJumpHeight = 0;}
		}
		else
		{
			// When blocked, we do not move. Both our target and current speed drop to 70%, and the
			// blocker gets a 20% boost. The race is no longer clean.
			OtherAchievements.noCollisions = false;
			m_fxTargetVelocity *= 7;
			m_fxTargetVelocity /= 10;
			
			m_fxCurrentVelocity *= 7;
			m_fxCurrentVelocity /= 10;
			m_Opponents[nRivalIndex - 1].m_fxCurrentVelocity *= 12;
			m_Opponents[nRivalIndex - 1].m_fxCurrentVelocity /= 10;
		}
		
		// The 2D position is computed first. The 3D result overrides it when FindPlaceOnTrack3D
		// returns non-null.
		CGEngine.testApp.GetTrack().GetVelocityFactorForDistance(m_fxCurrentDistanceFromStart, m_fxCurrentStraight , m_pCurTrackNode, m_PosVector, m_DirVector);
		m_BillboardObject.m_fxX = m_PosVector.x;
		
		
		m_BillboardObject.m_fxZ = m_PosVector.y; 

		
		if (CGEngine.testApp.GetTrack().FindPlaceOnTrack3D(m_fxCurrentDistanceFromStart, m_fxCurrentStraight, m_pCurTrackNode, m_PosVector3D, m_DirVector) != null)
		{
			m_BillboardObject.m_fxX = m_PosVector3D.x;
			m_BillboardObject.m_fxY = m_PosVector3D.y;
			m_BillboardObject.m_fxZ = m_PosVector3D.z;
		}
		
		// drift ends when steering is released
		if (m_fxStartDriftTime > 0) {
			// A drift ends as soon as both directions are released. The stop time then blocks a
			// new drift for 0x3000 units.
			if (IsStraightLeft() == 0 && IsStraightRight() == 0) {
				m_fxStartDriftTime = 0;
				m_fxStopDriftTime = CGEngine.testApp.m_fxCurrentTime;
				m_fxDriftAccumulatorTime = 0;
			}
		}
		// last
		m_fxLastStraight = m_fxCurrentStraight;
		
		if (m_fxStartDisplayCheckPointDeltaTime > 0)
		{
			// The checkpoint delta display is cleared after 4 seconds (4 * 4096).
			if (CGEngine.testApp.m_fxCurrentTime - m_fxStartDisplayCheckPointDeltaTime > (4096 * 4))
			{
				m_fxStartDisplayCheckPointDeltaTime = 0;
				m_fxCheckPointDeltaTime = 0;
			}
		}
	}
	
	public long GetMaxHumanRadarVelocity()
	{
		// The radar speed limit is 22400 * 64 = 1433600 (350.0 in 12.12).
		return 22400 * 64;
	}
	
	/**
	 * Get velocity for speedometer.
	 * 
	 * @return Actual bolid velocity in 1/4096 format. 
	 */
	public long GetTachoVelocity() {
		// The speedometer shows 700 velocity units as full scale, with 4096 as the maximum.
		if (m_fxCurrentVelocity >= 700 * 0x1000) return 0x1000;
		else return m_fxCurrentVelocity / 700;
	}
	
	/**
	 * Get rpm for rpm indicator.
	 * 
	 * @return Actual bolid rpm in 1/4096 format.
	 */
	public long GetTachoRPM()
	{
		m_fxMaxVelManual[0] = m_fxMaxVelocityPerSec / 5;			// set skrzynia manualna max velocity
		m_fxMaxVelManual[1] = 2 * m_fxMaxVelocityPerSec / 5;		// set skrzynia manualna max velocity
		m_fxMaxVelManual[2] = 3 * m_fxMaxVelocityPerSec / 5;		// set skrzynia manualna max velocity
		m_fxMaxVelManual[3] = 4 * m_fxMaxVelocityPerSec / 5;		// set skrzynia manualna max velocity
		
		// Each gear band is mapped to 0..4096. For example, with max 2048000 and velocity 614400,
		// the second band gives 4096 * 204800 / 409600 = 2048.
		if (m_fxCurrentVelocity < m_fxMaxVelManual [0]) return 0x1000 * m_fxCurrentVelocity / m_fxMaxVelManual [0];
			// return 1st gear scope
		else if (m_fxCurrentVelocity < m_fxMaxVelManual [1]) return 0x1000 * (m_fxCurrentVelocity - m_fxMaxVelManual [0]) / (m_fxMaxVelManual [1] - m_fxMaxVelManual [0]);
			// return 2st gear scope
		else if (m_fxCurrentVelocity < m_fxMaxVelManual [2]) return 0x1000 * (m_fxCurrentVelocity - m_fxMaxVelManual [1]) / (m_fxMaxVelManual [2] - m_fxMaxVelManual [1]);
			// return 3rd gear scope
		else if (m_fxCurrentVelocity < m_fxMaxVelManual [3]) return 0x1000 * (m_fxCurrentVelocity - m_fxMaxVelManual [2]) / (m_fxMaxVelManual [3] - m_fxMaxVelManual [2]);
			// return 4th gear scope
		else {
			if (m_fxCurrentVelocity >= 700 * 0x1000) return 0x1000;
			else return m_fxCurrentVelocity / 700;
		}
	}
	
	public int CheckHumanRadar()
	{
		if (CGEngine.selectedRaceType == CGEngine.RACE_TYPE_RACE)
		{
			// A radar warning is active within 8192000 before each radar distance. It returns 1
			// under the limit and 2 at or over it.
			if (m_fxCurrentDistanceFromStart < CGEngine.testApp.GetTrack().arrRadarDistance[0] && m_fxCurrentDistanceFromStart > CGEngine.testApp.GetTrack().arrRadarDistance[0] - 8192000) {
				if (m_fxCurrentVelocity < GetMaxHumanRadarVelocity()) return 1; // legal speed
				else return 2; // over speed
			}

			if (m_fxCurrentDistanceFromStart < CGEngine.testApp.GetTrack().arrRadarDistance[1] && m_fxCurrentDistanceFromStart > CGEngine.testApp.GetTrack().arrRadarDistance[1] - 8192000) {
				if (m_fxCurrentVelocity < GetMaxHumanRadarVelocity()) return 1; // legal speed
				else return 2; // over speed
			}
		}
		
		return 0;
	}
	
	void StepAI()
	{
		long fxSpeedFactor = CGEngine.testApp.GetTrack().GetVelocityFactorForDistance(m_fxCurrentDistanceFromStart, m_fxCurrentStraight, m_pCurTrackNode, m_PosVector, m_DirVector);
		
		m_BillboardObject.m_fxX = m_PosVector.x;
		m_BillboardObject.m_fxZ = m_PosVector.y;
		
		if (CGEngine.testApp.GetTrack().FindPlaceOnTrack3D(m_fxCurrentDistanceFromStart, m_fxCurrentStraight, m_pCurTrackNode, m_PosVector3D, m_DirVector) != null)
		{
			m_BillboardObject.m_fxX = m_PosVector3D.x;
			m_BillboardObject.m_fxY = m_PosVector3D.y;
			m_BillboardObject.m_fxZ = m_PosVector3D.z;
		}
		
		// stop condition
		if (m_nState == eStateCountDown) return;
		
		long fxAbsSpeedFactor = fxSpeedFactor;
		if (fxAbsSpeedFactor < 0) fxAbsSpeedFactor = -fxAbsSpeedFactor;
		
		// The AI target is 0x14CD/4096 (about 1.3) times max velocity, reduced by the bend factor.
		m_fxTargetVelocity = 0x14CD * (4096 - fxAbsSpeedFactor) / 4096 * m_fxMaxVelocityPerSec / 4096;
		
		// if already complete - stop
		if (m_nState == eStateFinish)
		{
			m_fxTargetVelocity = 0;
			m_nStraight = 0;
		}
		
		// Both checks use a 1638400 window: one for a rival behind before changing lane, one for a
		// slower rival ahead on our lane.
		int nCanChangeStraight = CanIChangeStraight(1638400);
		long fxOpponentVelocity = IsOpponentOnOurTrack(1638400);
		
		// slower opponent ahead on our lane - overtake or slow down
		if (fxOpponentVelocity > 0)
		{
			if (nCanChangeStraight > 0)
			{
				if (m_fxTargetStraight != 0)
				{
					// A bolid on a side lane returns to the centre lane if it is free. Otherwise
					// it follows at 90% (3686/4096) of the rival's speed.
					if (IsOpponentOnNeighbourTrack(0, 245760) == 0) m_fxTargetStraight = 0;
					else m_fxTargetVelocity = fxOpponentVelocity * 3686 / 4096;
				}
				else if (IsOpponentOnNeighbourTrack(0x999, 245760) == 0) m_fxTargetStraight = 0x999;
				else
				{
					// When boxed in, the AI snaps both its current and target speed to 80% of the
					// rival's, with no gradual braking.
					m_fxTargetVelocity = 8 * fxOpponentVelocity / 10;
					m_fxCurrentVelocity = m_fxTargetVelocity;
				}
			}
			else
			{
				m_fxTargetVelocity = 8 * fxOpponentVelocity / 10;
				m_fxCurrentVelocity = m_fxTargetVelocity;
			}
		}
		
		// free way - follow the bend or go back to default lane
		if (fxOpponentVelocity == 0 && nCanChangeStraight > 0)
		{
			// On bends sharper than 1228 (0.3) in either direction, the AI moves one lane toward
			// the bend's sign. Otherwise it returns to its default lane once that lane is clear
			// for 4096000 ahead.
			if (fxSpeedFactor > 1228)
			{
				if (m_fxDefaultStraight == -0x999) m_fxTargetStraight = 0;
				else if (m_fxDefaultStraight == 0) m_fxTargetStraight = 0x999;
			}
			else if (fxSpeedFactor < -1228)
			{
				if (m_fxDefaultStraight == 0x999) m_fxTargetStraight = 0;
				else if (m_fxDefaultStraight == 0) m_fxTargetStraight = -0x999;
			}
			else if (m_fxTargetStraight != m_fxDefaultStraight && IsOpponentOnNeighbourTrack(m_fxDefaultStraight, 4096000) == 0)
				m_fxTargetStraight = m_fxDefaultStraight;
		}
		
		// move towards target straight
		if (m_fxCurrentStraight < m_fxTargetStraight)
		{
			// Lane change speed is 0.8 lateral units per time unit. It is clamped so the target is
			// never overshot.
			long fxStraightStride = 8 * CGEngine.testApp.m_fxDeltaTime / 10;
			m_fxCurrentStraight += fxStraightStride;
			if (m_fxCurrentStraight > m_fxTargetStraight) m_fxCurrentStraight = m_fxTargetStraight;
		}
		else if (m_fxCurrentStraight > m_fxTargetStraight)
		{
			long fxStraightStride = 8 * CGEngine.testApp.m_fxDeltaTime / 10;
			m_fxCurrentStraight -= fxStraightStride;
			if (m_fxCurrentStraight < m_fxTargetStraight) m_fxCurrentStraight = m_fxTargetStraight;
		}
		
		if (CGEngine.selectedRaceType == CGEngine.RACE_TYPE_RACE)
		{
			// In a race the AI halves its target speed inside each radar's warning zone.
			if (m_fxCurrentDistanceFromStart < CGEngine.testApp.GetTrack().arrRadarDistance[0] && m_fxCurrentDistanceFromStart > CGEngine.testApp.GetTrack().arrRadarDistance[0] - 8192000)
				m_fxTargetVelocity /= 2;
				
			if (m_fxCurrentDistanceFromStart < CGEngine.testApp.GetTrack().arrRadarDistance[1] && m_fxCurrentDistanceFromStart > CGEngine.testApp.GetTrack().arrRadarDistance[1] - 8192000)
				m_fxTargetVelocity /= 2;
		}
		
		// ACCELERATION
		if (m_fxCurrentVelocity < m_fxTargetVelocity) {
			long fxStride;
			fxStride = m_fxAppendVelocityPerSec * CGEngine.testApp.m_fxDeltaTime / 0x1000;
			m_fxCurrentVelocity += fxStride;
			if (m_fxCurrentVelocity > m_fxTargetVelocity) m_fxCurrentVelocity = m_fxTargetVelocity;
		}
		// BRAKING
		else if (m_fxCurrentVelocity > m_fxTargetVelocity) {
			long fxTmp = CGEngine.testApp.m_fxDeltaTime;
			fxTmp *= m_fxDepriveVelocityPerSec;
			fxTmp /= 0x1000;
			m_fxCurrentVelocity -= fxTmp;
			if (m_fxCurrentVelocity < m_fxTargetVelocity) m_fxCurrentVelocity = m_fxTargetVelocity;
		}
		
		long fxStride = m_fxCurrentVelocity * CGEngine.testApp.m_fxDeltaTime / 0x1000;
		
		long fxDistanceFromRival;
		int nRivalIndex = 0;
		for (int i = 0; i < m_nOpponentsCount; i++)
		{
			fxDistanceFromRival = m_Opponents[i].GetRealDistanceFromStart() - (m_fxRealCurrentDistanceFromStart + fxStride);
			
			if (fxDistanceFromRival > 0) // opponent ahead
			{
				if (fxDistanceFromRival < 140*1024 && FXUtility.abs(m_fxCurrentStraight-m_Opponents[i].GetCurrentStraight()) < 0x666) // opponent close on the same lane
				{
					nRivalIndex = i + 1;
				}
			}
		}
		
		if (nRivalIndex == 0)
		{
			m_fxCurrentDistanceFromStart += fxStride;
			m_fxRealCurrentDistanceFromStart += fxStride;
			// AI finish uses "past the finish" plus the riding state, so it fires once.
			if (m_fxCurrentDistanceFromStart > CGEngine.testApp.GetTrack().m_fxTrackFinishDist && m_nState == eStateRiding)
			{
				m_arrLapTimes[m_nNrOfLaps - 1] = CGEngine.testApp.m_fxCurrentTime;
				m_nState = eStateFinish;
				m_nStraight = 0;
				System.out.println("AI complete");
			}
		}
		else {
				m_fxTargetVelocity *= 7;
				m_fxTargetVelocity /= 10;
				
				m_fxCurrentVelocity *= 7;
				m_fxCurrentVelocity /= 10;
				m_Opponents[nRivalIndex - 1].m_fxCurrentVelocity *= 12;
				m_Opponents[nRivalIndex - 1].m_fxCurrentVelocity /= 10;
		}
	}


	/**
	 * Get bolid state.
	 * 
	 *  @return Current bolid state.
	 */
	public int GetState()
	{
		return m_nState;
	}
	
	/**
	 * Set target velocity to 0.
	 */
	public void EndBraking()
	{
		m_fxTargetVelocity = 0;
	}
	
	/**
	 * Get bolid informations for 3D representation.
	 * 
	 *  @return Bolid informations for 3D representation.
	 */
	public CGBillboardObject GetBillboardObject()
	{
		return m_BillboardObject;
	}

	/**
	 * Set human state.
	 * 
	 * @param nIsHuman Value 1 sets bolid simulation as human, 0 as AI.
	 */
	public void SetHuman(int nIsHuman)
	{
		m_nIsHuman = nIsHuman;
	}
	
	/**
	 * Determine human status.
	 * 
	 * @return Non zero value describes human state.
	 */
	public int IsHuman()
	{
		return m_nIsHuman;
	}
	
	/**
	 * Get current steering position.
	 * 
	 * @return Straight value.
	 */
	public long GetCurrentSterringStraight()
	{
		return m_fxCurrentSterringStraight;
	}

	/**
	 *  Determine current lap index.
	 *  
	 * @return Number of complete laps.
	 */
	public int GetFinishedLaps()
	{
		for (int i = 0; i < m_nNrOfLaps; i++)
		{
			// The first zero entry marks the current lap. This assumes laps are filled in order.
			if (m_arrLapTimes[i] == 0) return i;
		}
		
		return m_nNrOfLaps;
	}
	
	/**
	 * Determine whether finish flag should be visible.
	 * 
	 *  @return Always false.
	 */
	public boolean IsShowFinishFlag()
	{
		return false;
	}
	
	/**
	 * Determine current lap time.
	 * 
	 * @return Current lap time.
	 */
	public int GetCurrentLapTime()
	{
		int nFinishedLaps = GetFinishedLaps();
		
		long fxFirstLapTime = 0;
		
		if (nFinishedLaps > 0) fxFirstLapTime = m_arrLapTimes[nFinishedLaps - 1];
		
		// The result is in milliseconds: 12.12 time * 1000 / 4096, plus one second per bad stick.
		int nTotal = m_nBadSticks * 1000 + (int)(1000 * (CGEngine.testApp.m_fxCurrentTime - fxFirstLapTime)/ 4096);
		
		return nTotal;
	}
	
	/**
	 * Get total time.
	 * 
	 * @return Total time.
	 */
	public int GetTotalTime()
	{
		return (int)(1000 * m_arrLapTimes[m_nNrOfLaps - 1] / 4096);
	}
	
	/**
	 * Determine lap time.
	 * 
	 * @param nIndex Lap index.
	 * 
	 * @return Lap time, if player not reach passed lap index then method return 0.
	 */
	public int GetLapTime(int nIndex)
	{
		int nFinishedLaps = GetFinishedLaps();
		
		if(nIndex < nFinishedLaps)
		{
			// Each lap's time is the difference between consecutive cumulative stamps. The
			// bad-stick penalty is added to every lap.
			if (nIndex == 0) return m_nBadSticks * 1000 + (int)((1000 * m_arrLapTimes[nIndex]) / 4096);
			else return m_nBadSticks * 1000 + (int)((1000 * m_arrLapTimes[nIndex] - 1000 * m_arrLapTimes[nIndex - 1]) / 4096);
		}
		
		return 0;
	}
	
	/**
	 * Get time of last lap.
	 * 
	 * @return Lap time.
	 */
	public long GetLastLapTime()
	{
		return GetLapTime(m_nNrOfLaps -1);
	}
	
	int GetBestLapTime()
	{
		int nFinishedLaps = GetFinishedLaps();
		int nBestLap = 1000000;
		for (int i = 0; i < nFinishedLaps; i++)
		{
			// GetLapTime returns milliseconds. 1000000 is the "none found" sentinel.
			int nTmp = GetLapTime(i);
			if (nTmp < nBestLap) nBestLap = nTmp; 
		}
		
		if (nBestLap < 1000000) return nBestLap;
		
		return 0;
	}
	
	/**
	 * Set nick.
	 * 
	 * @param szNick Nick for bolid.
	 */
	public void SetNick(String szNick)
	{
		// The nick is copied into a new String. A null nick throws here.
		m_szNick = new String(szNick);
	}
	
	/**
	 * Get nick.
	 * 
	 * @return Bolid nick.
	 */
	public String GetNick()
	{
		return m_szNick;
	}
	
	/**
	 * Set power factor for human bolid.
	 * 
	 * @param fxValue Bolid power factor.
	 */ 
	public void SetPowerFactorHuman(long fxValue)
	{
		m_fxPowerFactorHuman = fxValue;
	}
	
	/**
	 * Get power factor for human bolid.
	 * 
	 * @return Bolid power factor.
	 */
	public long GetPowerFactorHuman()
	{
		return m_fxPowerFactorHuman;
	}
	
	/**
	 * Set nitro factor for human bolid.
	 * 
	 * @param fxValue Bolid nitro factor.
	 */
	public void SetNitroFactorHuman(long fxValue)
	{
		m_fxNitroFactorHuman = fxValue;
	}
	
	/**
	 * Get nitro factor for human bolid.
	 * 
	 * @return Bolid nitro factor.
	 */
	public long GetNitroFactorHuman()
	{
		return m_fxNitroFactorHuman;
	}
	
	/**
	 * Set handling factor for human bolid.
	 * 
	 * @param fxValue Bolid handling factor.
	 */
	public void SetHandlingFactorHuman(long fxValue)
	{
		m_fxHandlingFactorHuman = fxValue;
	}
	
	/**
	 * Get handling factor for human bolid.
	 * 
	 * @return Bolid handling factor.
	 */
	public long GetHandlingFactorHuman()
	{
		return m_fxHandlingFactorHuman;
	}
	
	/**
	 *  Get position for end of race.
	 *  
	 * @return Bolid position. Position value 100 means no position set.
	 */
	public int GetEndRacePosition()
	{
		return m_nEndRacePosition;
	}
	
	/**
	 *  Set bolid index for 2d engine.
	 * 
	 * @param nValue Bolid index.
	 */
	public void SetBolidIndex(int nValue)
	{
		m_nEngine2DBolidIndex = nValue;
	}
	
	/**
	 *  Get bolid current track node.
	 * 
	 * @return Bolid track node.
	 */
	public CGTrackNode GetCurrentTrackNode()
	{
		return m_pCurTrackNode;
	}
	
	/**
	 * Get current nitro level. 
	 * 
	 * @return Current nitro level.
	 */
	public long GetCurrentNitroLevel()
	{
		if (m_fxEnableNitroTimer == 0) return 0x1000;
		// Cooldown maps -40960..0 onto 0..4096 via a divisor of 10. For example, -20480 gives
		// 2048.
		if (m_fxEnableNitroTimer < 0) return (m_fxEnableNitroTimer + 40 * 1024) / 10;
			
		// The boost maps its duration onto 4096..0, so a full timer reads 4096.
		return (m_fxEnableNitroTimer * 4096 / (8192 + m_fxNitroFactorHuman * 2));
	}
	
	/**
	 * Get nitro animation to render.
	 *  
	 * @return Nitro animation, null if nitro not active.
	 */
	public CGAnimation GetNitroAnimation()
	{
		if (m_fxEnableNitroTimer > 0) return m_NitroAnimation;
		else return null;
	}
	
	/**
	 *  Clear track node reference.
	 *  
	 */
	public void ResetObj()
	{
		m_pCurTrackNode = null;
	}

	int IsDrift() { // drift direction, 0 if no drift
		if (m_fxStartDriftTime > 0) return m_nDriftDir;
		return 0;
	}
}
