/*
 * Runs a pseudo-3D road race. It loads a track and mission from a stream, creates up to eight cars
 * and advances them each frame, then paints one frame back to front: background, horizon strips,
 * the projected road rows with billboards and cars mixed in by depth, and finally weather. Calls
 * must come in this order: SetCameraSettings, because Load and PrepareRoad use m_Camera; then
 * Load, which discards the car array; then SetupBolids, SetupLaps, Go and one Step per frame with
 * m_fxDeltaTime set. Names starting with fx hold 12-bit fixed-point values where 4096 means 1.0.
 * It also ranks stored finish times for the results.
 */
package dormerix.project_gameplay;

import dormerix.core.ApplicationData;
import dormerix.core.RandSync;
import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.Graphic2D;
import dormerix.graphic2d.TextureManager;
import dormerix.project_gui.EditChampionshipsUserName;
import dormerix.system.Options;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class CarEngine2D
{
	/**
	 * Number of fractional bits in the fixed-point values: 1 << 12 is 4096, the fixed-point 1.0
	 * that appears throughout, and PrepareRoad uses >> SHIFT to get back an integer.
	 */
	public static final int SHIFT = 12;
	
	
	//sterowanie dla debugowania efektów wizualnych
	static boolean m_bDrawBackground = true;
	static boolean m_bDrawHorizontsAndClouds = true;
	/**
	 * When false, DrawRoadToTable produces no rows, so Step draws neither road lines nor track
	 * objects, since objects are only drawn inside the per-row loop.
	 */
	static boolean m_bDrawRoad = true;
	static boolean m_bDrawObjects = true;
	static boolean m_bDrawCars = true;
	static boolean m_bDrawWeather = true;
	
	//parametry gry
	public int m_nCurrentLevelIndex = -1;
	
	
	//parametry kamery
	long m_fxCameraDistanceFromStart = 3 * 4096L;
	/**
	 * StepBolids copies this from the human car's GetCurrentStraight each frame.
	 */
	long m_fxCameraStraight = 0L;	//wartosc 0, 4096, -4096 - kierunek skrecania toru
	
	/**
	 * In whole track units; it is multiplied by 4096 before it is compared with fixed-point depths
	 * in Step and GetMaxObjectsDistanceScale.
	 */
	int m_nMaxObjectsDistance = 900;

	
	/**
	 * Stays null until SetCameraSettings runs; PrepareRoad, AfterLoad and Step dereference it.
	 */
	CGCamera m_Camera = null;
	/**
	 * Replaced only when Load sees a different track index; otherwise the loaded track is reused
	 * between levels.
	 */
	CGTrack m_Track = null;

	/**
	 * Created on the first track load and filled from the same stream right after the track data.
	 */
	MissionParams m_Mission = null;

	
	//obiekty renderin	
	public RoadRenderer m_RoadRenderer = null;
	/**
	 * Created by the constructor; AfterLoad switches its mode per level from levelWeather.
	 */
	CGRainSystem m_RainSystem = null;
	
	//tekstury
	CGTexture m_BackGroundTexture = null;
	CGTexture m_HorizTexture = null;
	CGTexture m_Horiz2Texture = null;
	/**
	 * Loaded by PrepareRoad and passed to RoadRenderer.SetImage; Load clears the reference but
	 * keeps the renderer, which already holds the image.
	 */
	CGTexture m_RoadTexture = null;
	CGTexture m_CloudTexture = null;

	
	/**
	 * Number of valid entries in m_Bolid; loops in Go, Step and the race-position methods run only
	 * up to this count.
	 */
	int m_nNrOfBolids;
	CGBolid[] m_Bolid;
	/**
	 * Frame time set by the caller before each Step; it is added to the race clock and passed to
	 * the rain system.
	 */
	public long m_fxDeltaTime;
	/**
	 * Set back to 0 by both Load and Go, so the clock measures only the driving phase.
	 */
	public long m_fxCurrentTime;	//czas biegu
	/**
	 * Best record so far; SaveBolidRecord replaces it only when the current record has a lower
	 * total time.
	 */
	CGBolidRecord m_BestBolidRecord = null;
	CGBolidRecord m_BolidRecord = null;
	
	public void SetGameState(int state) {m_nGameState = state;}
	public int GetGameState() {return m_nGameState;}
	
	/**
	 * Index 0 is always the car made human by SetHuman(1) in SetupBolids.
	 */
	public CGBolid GetHumanBolid() {return m_Bolid[0];}
	CGTrack GetTrack() {return m_Track;}
	public CGBolid GetBolid(int nIndex) {return m_Bolid[nIndex];}
	
	/**
	 * Recomputed each Step from the camera direction; it scrolls the horizon strips and picks
	 * which angled sprite each car shows.
	 */
	public long m_fxCameraAngle;
		
	int m_nGameState;
	public static int m_nPlayerGender = 0;
	
	//stany gry
	public static final int ENGINE2D_STATE_PREPARE = 0;
	/**
	 * PREPARE is set by AfterLoad, SetupLaps and SetupBolids; Go switches to DRIVE; StepBolids
	 * moves from DRIVE to ON_FINISH once the human car reports eStateFinish.
	 */
	public static final int ENGINE2D_STATE_DRIVE = 1;
	public static final int ENGINE2D_STATE_ON_FINISH = 2;
	
	/**
	 * Environment numbers are stored in levelEnvironment and concatenated into texture paths, so
	 * environment 2 loads BackGround2.png, Horiz1Texture2.png and Horiz2Texture2.png.
	 */
	public static final int ENVIRONMENT_SAFARI = 1;
	public static final int ENVIRONMENT_WINTER = 2;
	public static final int ENVIRONMENT_HALOWEEN = 3;
	
	/**
	 * One entry per level index 0 to 14; AfterLoad passes the entry for the current level to
	 * m_RainSystem.SetMode.
	 */
	public static final int[] levelWeather = 
	{
	   1, //sloneczna
	   1, //sloneczna
	   0, //sloneczna
	   
	   0, //snieg
	   1, //snieg
	   0, //snieg
	   
	   0, //halloween
	   1, //halloween
	   0, //halloween
	   
	   0, //mgla
	   1, //mgla
	   0, //mgla
	  
	   0, //noc
	   1, //noc
	   0, //noc
	};
	
	/**
	 * Maps each level index to an environment number, with three consecutive levels sharing one
	 * environment; this matches the track index level / 3 in Load, so level 7 gives environment 3
	 * on track 2.
	 */
	public static final int[] levelEnvironment = 
	{
		1, //sloneczna 0
		1, //sloneczna 1
		1, //sloneczna 2
		
		2, //snieg 3
		2, //snieg 4
		2, //snieg 5
		
		3, //halloween 6		
		3, //halloween 7
		3, //halloween 8
		
		4,	       //mgla 9
		4,	   //mgla 10
		4,	//mgla 11
		
		5,		   //noc 12
		5,	   //noc 13
		5,	   //noc 14
	};

	
	
	/**
	 * Three dust frames, loaded by PrepareRoad whenever the road is rebuilt.
	 */
	public CGTexture[] m_TexturesSmoke = null;
	
	/**
	 * A value of 1 means single player, where rankings cover all 12 finish slots; otherwise
	 * rankings cover one slot per player.
	 */
	public int m_nNrOfPlayers = 0;
	public int m_nCurrentPlayer = 0;
	/**
	 * Twelve finish-time slots; slot 0 is not written by PrepareFinishTimes and is the slot ranked
	 * for the single player.
	 */
	public int [] m_FinishTimes = new int[12];
	/**
	 * Filled by Sort: entry k holds the slot index of the k-th smallest finish time.
	 */
	public int [] m_SortIndexFinishTimes = null;

	CarEngine2D()
	{
		m_RainSystem = new CGRainSystem();
		// The rain system exists from construction, so DrawWeather can run before any level is
		// loaded.
		m_RainSystem.Init(180, 90);
	}

	/**
	 * Fills slots 1 to 11 with times spread between nMinOpponentTime and nHumanTime. Slot i takes
	 * weight fx = i*4096/12 toward the human time, so slot 6 (fx 2048) lands near the midpoint:
	 * with times 120 and 100, (120*2048 + 100*2048 + r)/4096 is 110 plus the effect of the random
	 * offset r. Higher slots move closer to the human time.
	 */
	public void PrepareFinishTimes(int nHumanTime, int nMinOpponentTime)
	{
		for(int i =  1 ; i < 12 ; ++i)
		{
			// The weight is computed in int before widening; i*4096 stays far below int range for
			// i up to 11.
			long fx = i*4096 / 12; 
			// The random offset is added in fixed point before the division by 4096, so its size
			// relative to 4096 decides how far it shifts the whole-number time.
			long fxR1 = RandSync.nextInt(250)-500;
			long fxR2 = RandSync.nextInt(250)-500;
			
			long fx1 = nHumanTime*fx + nMinOpponentTime*(4096-fx) + fxR1;
			m_FinishTimes[i] = (int)(fx1 / 4096);
			
			// The slot keeps this second value, built the same way with its own random offset.
			long fx2 = nHumanTime*fx + nMinOpponentTime*(4096-fx)+fxR2;
			m_FinishTimes[i] = (int)(fx2 / 4096);
			
		}
	}
	
	/**
	 * Returns the 0-based place of the tracked slot among the compared slots, found by repeated
	 * minimum selection. Single player compares all 12 slots and tracks slot 0; multiplayer
	 * compares slots 0 to m_nCurrentPlayer and tracks the current player. With times {50, 40, 60}
	 * and slot 0 tracked, pass 0 picks slot 1 (40), and pass 1 picks slot 0, so the result is 1.
	 */
	public int GetRankingPos()
	{
		int nIndexToLookFor = 0;
		int nFinishTimesLimit = 0;
	
		if(m_nNrOfPlayers==1)
		{
			nFinishTimesLimit = 12;
			nIndexToLookFor = 0;
			
		}else
		{
			nFinishTimesLimit = m_nCurrentPlayer + 1;
			nIndexToLookFor   = m_nCurrentPlayer;
		}
		
		int [] arrCopyFinishTimes = new int[nFinishTimesLimit];
		for(int i = 0 ;  i < nFinishTimesLimit ; ++i)
		{
			arrCopyFinishTimes[i] = m_FinishTimes[i];
		} 
		
		int [] arrSortedIndexArray = new int[nFinishTimesLimit];
		for(int nFinishIndex = 0 ; nFinishIndex < nFinishTimesLimit ; nFinishIndex++)
		{
			//szukamy minimum
			int min = arrCopyFinishTimes[0];
			int nIndex = 0;
			
			for(int i = 1 ; i < nFinishTimesLimit ; ++i)
			{
				// The strict < keeps the lower index on ties, so of two equal times the earlier
				// slot ranks ahead.
				if(arrCopyFinishTimes[i] < min)
				{
					min = arrCopyFinishTimes[i];
					nIndex = i;
				}
			}
			
			arrSortedIndexArray[nFinishIndex] = nIndex;
		
			// Returns as soon as the tracked slot is picked; -1 is returned only if it is never
			// picked.
			if(nIndex == nIndexToLookFor) 
				return nFinishIndex;
			
			// Marks the picked slot with a large time so later passes skip it; real times are
			// expected to stay below 1000000.
			arrCopyFinishTimes[nIndex] = 1000000;
		} //koniec sortowania
		
		return -1;
	}
	
	/**
	 * Computes the same place as GetRankingPos, using the same selection over the same slots.
	 */
	public int GetSummaryRankingPos()
	{
		int nIndexToLookFor = 0;
		int nFinishTimesLimit = 0;
	
		if(m_nNrOfPlayers==1)
		{
			nFinishTimesLimit = 12;
			nIndexToLookFor = 0;
			
		}else
		{
			nFinishTimesLimit = m_nCurrentPlayer + 1;
			nIndexToLookFor   = m_nCurrentPlayer;
		}
		
		int [] arrCopyFinishTimes = new int[nFinishTimesLimit];
		for(int i = 0 ;  i < nFinishTimesLimit ; ++i)
		{
			arrCopyFinishTimes[i] = m_FinishTimes[i];
		} 
		
		int [] arrSortedIndexArray = new int[nFinishTimesLimit];
		for(int nFinishIndex = 0 ; nFinishIndex < nFinishTimesLimit ; nFinishIndex++)
		{
			//szukamy minimum
			int min = arrCopyFinishTimes[0];
			int nIndex = 0;
			
			for(int i = 1 ; i < nFinishTimesLimit ; ++i)
			{
				if(arrCopyFinishTimes[i] < min)
				{
					min = arrCopyFinishTimes[i];
					nIndex = i;
				}
			}
			
			arrSortedIndexArray[nFinishIndex] = nIndex;
		
			if(nIndex == nIndexToLookFor) 
				return nFinishIndex;
			
			arrCopyFinishTimes[nIndex] = 1000000;
		} //koniec sortowania
		
		return -1;
	}
	
	
	/**
	 * Orders the slots by finish time into m_SortIndexFinishTimes: 12 slots in single player,
	 * m_nNrOfPlayers slots otherwise. Each pass picks the smallest unmarked time, lower index
	 * first on ties, and marks it with 1000000. The copy is always 12 long, but only the first
	 * nFinishTimesLimit entries are compared.
	 */
	public void Sort()
	{
		int nIndexToLookFor = 0;
		int nFinishTimesLimit = 0;
	
		if(m_nNrOfPlayers==1)
		{
			nFinishTimesLimit = 12;
			nIndexToLookFor = 0;
			
		}else
		{
			nFinishTimesLimit = m_nNrOfPlayers ;
			nIndexToLookFor   = -1;
		}
		
		int [] arrCopyFinishTimes = new int[12];
		for(int i = 0 ;  i < nFinishTimesLimit ; ++i)
		{
			arrCopyFinishTimes[i] = m_FinishTimes[i];
		} 
		
		int []  arrSortedIndexArray = new int[nFinishTimesLimit];
		for(int nFinishIndex = 0 ; nFinishIndex < nFinishTimesLimit ; nFinishIndex++)
		{
			//szukamy minimum
			int min = arrCopyFinishTimes[0];
			int nIndex = 0;
			
			for(int i = 1 ; i < nFinishTimesLimit ; ++i)
			{
				if(arrCopyFinishTimes[i] < min)
				{
					min = arrCopyFinishTimes[i];
					nIndex = i;
				}
			}
			
			arrSortedIndexArray[nFinishIndex] = nIndex;
			
			arrCopyFinishTimes[nIndex] = 1000000;
		} //koniec sortowania
		
		// The new array replaces the previous order, and its length equals the number of ranked
		// slots.
		m_SortIndexFinishTimes = arrSortedIndexArray;
		arrSortedIndexArray = null;
		arrCopyFinishTimes = null;
	}
	
	
	public void CreateAllTextures()
	{
	}
	
	protected void DeleteIngameTextures()
	{
		
	}
	
	/**
	 * Rebuilds the road renderer unless one already exists for this environment. It loads the
	 * smoke frames, allocates the 320 row slots that DrawRoadToTable writes into, and sets fixed
	 * road colours and the Road1 texture, which are the same for every environment. It needs
	 * m_Camera, because Setup reads the camera's per-ray scale table.
	 */
	public void PrepareRoad(int nEnvironment)
	{
		
		if(m_RoadRenderer != null && m_RoadRenderer.m_nEnvironment == nEnvironment) return;
				
		DeleteIngameTextures();
		
		m_TexturesSmoke = new CGTexture[3];
		m_TexturesSmoke[0] = TextureManager.AddTexture("/gameplay/dust1_1.png",0,0,null,null);
		m_TexturesSmoke[1] = TextureManager.AddTexture("/gameplay/dust1_2.png",0,0,null,null);
		m_TexturesSmoke[2] = TextureManager.AddTexture("/gameplay/dust1_3.png",0,0,null,null);
		
		// Fills every slot of roadLineParams with an object; DrawRoadToTable writes at most 301
		// rows (i from 0 to 300), which fits within the 320 slots.
		for(int i = 0 ; i < 320 ; ++i)
			roadLineParams[i] = new RoadLineParam();
		
		m_RoadRenderer = new RoadRenderer();
		m_RoadRenderer.m_nType = 0;
		
			m_RoadTexture = TextureManager.AddTexture("/gameplay/Road1.png",0,0,null,null);
			m_RoadRenderer.m_nType = 1;
			m_RoadRenderer.m_Color1 = 50;
			m_RoadRenderer.m_Color2 = 60;
			
			// Masking the literal 0 makes m_R, m_G and m_B all come out as 0.
			m_RoadRenderer.m_R = (0 & 0xff0000)>>16;
			
			
			m_RoadRenderer.m_G = (0 & 0xff00)>>8;
			m_RoadRenderer.m_B = (0 & 0xff);
				m_RoadRenderer.m_nColor2_R = 96;
				m_RoadRenderer.m_nColor2_G = 96;
				m_RoadRenderer.m_nColor2_B = 96;
				m_RoadRenderer.m_nColor1_R = 158;
				m_RoadRenderer.m_nColor1_G = 158;
				m_RoadRenderer.m_nColor1_B = 158;
	
		m_RoadRenderer.m_nEnvironment = nEnvironment;
		
		if (m_RoadTexture!=null)
			m_RoadRenderer.SetImage(m_RoadTexture.m_Image);
		
		// The camera scale times 300, converted back to an integer by >> SHIFT; with
		// m_fxCameraScale at 4096 (1.0) Setup receives 300.
		long fx = m_Camera.m_fxCameraScale*300;
		
		m_RoadRenderer.Setup ((int)(fx>>SHIFT), m_Camera.m_arrScaleForRay,m_Camera.m_nRayCastingCount);
	}
    
    
    /**
     * Keeps the faster of the current and best records and then drops the current one. With no
     * current record, the best record is cleared as well. For example, a current total of 58
     * against a best of 61 makes the current record the new best.
     */
    public void SaveBolidRecord()
    {
    	if(m_BolidRecord==null)
    	{
    		m_BestBolidRecord = null;
    	}else
    	{
    		if(m_BestBolidRecord==null)
    		{
    			m_BestBolidRecord = m_BolidRecord;
    		}else
    		{
    			if(m_BolidRecord.GetTotalTime() < m_BestBolidRecord.GetTotalTime())
    			{
    				m_BestBolidRecord = m_BolidRecord;
    			}
    		}
    		
    		m_BolidRecord = null;
    	}
    }
    
    public CGBolidRecord GetBestBolidRecord() {return m_BestBolidRecord;};
    
    /**
     * Calls Reset on the old best record before dropping the reference.
     */
    public void ResetBestBolidRecord() 
    {
    	if(m_BestBolidRecord!=null)
    	{
    		m_BestBolidRecord.Reset();
    	}
    	
    	m_BestBolidRecord = null;
    };
    
    public CGBolidRecord GetBolidRecord() {return m_BolidRecord;};
    /**
     * Unlike ResetBestBolidRecord, this leaves the field untouched when it is already null.
     */
    public void ResetBolidRecord() 
    {
    	if(m_BolidRecord!=null)
    	{
    		m_BolidRecord.Reset();
    		m_BolidRecord = null;
    	}
    };
   
	
	//laduje wszystkie parametry trasowe
	public void Load(DataInputStream a_DataInputStream, int a_nCurrentLevelIndex)
	{
		// Picks the environment from the level index, drops the old textures and cars, reloads
		// track and mission only when the track index changes, and reloads the per-environment
		// backdrop every time. Because m_Bolid is set to null here, SetupBolids must be called
		// after Load. The stream is read only when the track changes.
		m_nCurrentLevelIndex = a_nCurrentLevelIndex; 
		int nEnvironment = levelEnvironment[a_nCurrentLevelIndex];
		
		//resetuj wskazniki
		m_BackGroundTexture = null;
		m_HorizTexture = null;
		m_Horiz2Texture = null;
		m_RoadTexture = null;
		
		// The array is dropped only when car 0 exists; an array whose first entry is null is left
		// as it is.
		if(m_Bolid != null && m_Bolid[0]!=null)
		{
			m_Bolid[0].ResetObj();
			m_Bolid[0] = null;
			m_Bolid = null;
		}
		
		//spr czy tor juz zainicjalizowany - sprawdz czy indeks toru ulegl zmianie
		int nTrackIndex = a_nCurrentLevelIndex / 3; 
		if(CGEngine.selectedRaceType == CGEngine.RACE_TYPE_14MILE)
		{
			nTrackIndex = MyGame.LEVEL_14MILE;	
		}
		
		// When the index matches CGTrack.m_nLastTrackIndex, the existing track, mission and road
		// renderer are kept and the stream is left unread.
		if(nTrackIndex != CGTrack.m_nLastTrackIndex)
		{
			
			if(m_Track != null) 
			{
				m_Track.ResetObj();
				m_Track = null;
			}
			
			m_Track = new CGTrack();
	
			if(m_Mission==null) m_Mission = new MissionParams();
			
			try {
				// Any exception while reading is caught and ignored, and PrepareRoad still runs on
				// whatever was read.
				deSerialize(a_DataInputStream);
				
			} catch (Exception e) {
				
			}
			
			
			PrepareRoad(nEnvironment);
		
		}
		

		// The background keeps its source width and is stretched to the screen height. If
		// AddTexture returns null, m_BackGroundTexture stays null and DrawBackground fills flat
		// sky and ground instead.
		CGTexture texture = TextureManager.AddTexture("/gameplay/BackGround" + nEnvironment + ".png",0,0,null,null);
		if(texture != null)
		{
			m_BackGroundTexture = new CGTexture();
			m_BackGroundTexture.m_nSizeX = texture.m_Image.getWidth();
			m_BackGroundTexture.m_nSizeY = ApplicationData.screenHeight;
			m_BackGroundTexture.m_szName = texture.m_szName;
			m_BackGroundTexture.m_Image = Graphic2D.ScaleImage(texture.m_Image,(int)m_BackGroundTexture.m_nSizeX, (int)m_BackGroundTexture.m_nSizeY);
		}
	  	m_HorizTexture = TextureManager.AddTexture("/gameplay/Horiz1Texture" + nEnvironment + ".png",0,0,null,null);
	  	m_Horiz2Texture = TextureManager.AddTexture("/gameplay/Horiz2Texture" + nEnvironment + ".png",0,0,null,null);
	  	
	  	// AfterLoad dereferences m_Track and m_Camera, so the first Load must take the
	  	// track-changing branch and SetCameraSettings must already have run.
	  	AfterLoad();
	  	
	  	m_fxCurrentTime = 0;
	}

	
	/**
	 * Puts the camera back at the start of the track, resets checkpoint and stone counters,
	 * returns to PREPARE and picks the weather mode for the current level.
	 */
	public void AfterLoad()
	{
		m_fxCameraDistanceFromStart = 1*4096;
		m_fxCameraStraight = 0L;
	
		m_Camera.SetCurrentTrackNode(null);
		m_Track.m_vecLastCameraDir.x = 100*-4096;
		m_Track.m_vecLastCameraDir.y = 100*-4096;
		
		
		// The camera's node is cleared and then set to the first node of the track, so the track
		// search starts from the beginning.
		m_Camera.SetCurrentTrackNode(m_Track.m_pFirstTrackNode);
				
		m_nGameState = ENGINE2D_STATE_PREPARE;
		
		m_Track.m_nCurrentCheckPointIndex = 0;
		m_Track.m_nCurrentStoneIndex = 0;
		
		m_Track.m_fxCurrentCameraAngle = 1000*4096;
		
		// Indexed by level, so m_nCurrentLevelIndex must be between 0 and 14, as it must be for
		// levelEnvironment in Load.
		m_RainSystem.SetMode(levelWeather[m_nCurrentLevelIndex]);
	}

    /**
     * Track data comes first and mission data second in the same stream, so the read order must
     * match the order in which the data was written.
     */
    private void deSerialize(DataInputStream a_DataInputStream) throws IOException 
    {
    	//track
    	m_Track.deSerialize(a_DataInputStream);
    	m_Mission.deSerialize(a_DataInputStream);

    }

	
	/**
	 * Starts every car, switches to DRIVE and zeroes the race clock, so the race timer begins here
	 * rather than at Load.
	 */
	public void Go()
	{
		for(int i = 0 ; i < m_nNrOfBolids ; ++i)
		{
			m_Bolid[i].Go();
		}
		
		m_nGameState = ENGINE2D_STATE_DRIVE;
		m_fxCurrentTime = 0;
		
	}
	
	/**
	 * Converts the object cutoff into a fixed-point depth and asks the camera for the scale at
	 * that depth.
	 */
	public long GetMaxObjectsDistanceScale()
	{
		return m_Camera.CalculateObjectScaleForDistance(m_nMaxObjectsDistance * 4096);
	}
	
	/**
	 * Subtracted from every y drawn by this class, shifting the whole scene up by this many
	 * pixels.
	 */
	public int m_nTranslateScreenY = 0;


	
	/**
	 * Builds a new camera and computes its per-ray tables once. PrepareRoad hands the scale table
	 * to RoadRenderer.Setup, and Step reads it to choose mipmaps. Replacing the camera also resets
	 * the camera distance and clears its track node.
	 */
	public void SetCameraSettings(int nScreenXSize, int nScreenYSize
								  ,int nRayCastingCount, int nCameraHeight, int nCameraDistance
								  ,long fxCameraScale,int nTranslateScreenY)
	{
		m_Camera = new CGCamera();
		m_Camera.m_nScreenXSize = nScreenXSize;
		m_Camera.m_nScreenYSize = nScreenYSize;
		m_Camera.m_nCameraHeight = nCameraHeight;
		m_Camera.m_nCameraDistance = nCameraDistance; 
		m_Camera.m_nRayCastingCount = nRayCastingCount; 
		m_Camera.m_fxCameraScale = fxCameraScale;
		m_Camera.PreparePlaneDistanceForRay();
		m_Camera.PrepareScaleForRay();
		m_Camera.PrepareMipMapForRay();
		
		m_fxCameraDistanceFromStart = 1*4096;
		m_fxCameraStraight = 0L;
		
		m_Camera.SetCurrentTrackNode(null);
		
		m_nTranslateScreenY = nTranslateScreenY;
	}
		
	public int GetHumanRacePosition()
	{
		// Place is 0-based: it counts opponents that are finished or further along. 0
		// means leading.
		long fxHumanRaceLineParam = m_Bolid[0].GetRealDistanceFromStart();
		
		int nRacePos = 0;
		
		// Starting at 1 skips the human car. A tie in distance does not count as ahead, so an
		// opponent level with the human leaves the place unchanged.
		for(int i = 1 ; i < m_nNrOfBolids ; i++)
		{
			if(m_Bolid[i].GetState() == CGBolid.eStateFinish)
			{
				nRacePos++;
			}else if(m_Bolid[i].GetRealDistanceFromStart() > fxHumanRaceLineParam)
			{
				nRacePos++;
			}else
			{				
			}
		}
		
		return nRacePos;
	}
	
	/**
	 * Same count as GetHumanRacePosition for any car i, skipping only car i itself. With three
	 * other cars, one finished, one farther along and one behind, the result is 2.
	 */
	public int GetBolidRacePosition(int i)
	{
		long fxHumanRaceLineParam = m_Bolid[i].GetRealDistanceFromStart();
		
		int nRacePos = 0;
		
		for(int i1 = 0 ; i1 < m_nNrOfBolids ; i1++)
		   if(i != i1)
		{
			if(m_Bolid[i1].GetState() == CGBolid.eStateFinish)
			{
				nRacePos++;
			}else if(m_Bolid[i1].GetRealDistanceFromStart() > fxHumanRaceLineParam)
			{
				nRacePos++;
			}else
			{				
			}
		}
		
		return nRacePos;
	}
	
	
	
	/**
	 * Passes the lap count to every car and returns to PREPARE, so Go must follow before Step
	 * advances the race.
	 */
	public void SetupLaps(int nLaps)
	{
		for(int i = 0 ; i < m_nNrOfBolids ; ++i)
		{
			m_Bolid[i].SetupLaps(nLaps);
		}
		
		m_nGameState = ENGINE2D_STATE_PREPARE;
	}
	
	/**
	 * Steps every car, then places the camera 25 track units behind the human car and keeps that
	 * distance inside the track length. For example, on a track of length 1000*4096 with the human
	 * at 10*4096, the camera lands at -15*4096 and wraps to 985*4096.
	 */
	void StepBolids()
	{
		for(int i = 0 ; i < m_nNrOfBolids ; ++i)
		{
			m_Bolid[i].Step();
		}
		
		if(m_nGameState == ENGINE2D_STATE_DRIVE)
		{
			if(m_Bolid[0].GetState() == CGBolid.eStateFinish)
			{
				m_nGameState = ENGINE2D_STATE_ON_FINISH;
				System.out.println("Change state to ENGINE2D_STATE_ON_FINISH");
			}
		}
		
		//pozycje kamery
		m_fxCameraDistanceFromStart = m_Bolid[0].GetDistanceFromStart() - 25*4096;
		m_fxCameraStraight = m_Bolid[0].GetCurrentStraight();
		
		// Looks up the track height at the human car's distance and copies it into the car's
		// billboard, so the sprite follows hills.
		m_Track.FindPlaceOnTrack3D(m_Bolid[0].GetDistanceFromStart(),0L,null,trackPos3D,trackDir);
		m_Bolid[0].GetBillboardObject().m_fxY = trackPos3D.y; 
		
		if(m_fxCameraDistanceFromStart > m_Track.m_fxTrackLength)
		{
			m_fxCameraDistanceFromStart -= m_Track.m_fxTrackLength;
			// After wrapping past the end, the camera's node is reset to the first node, because
			// the search starts again from the beginning of the track.
			m_Camera.SetCurrentTrackNode(m_Track.m_pFirstTrackNode);
		}else if(m_fxCameraDistanceFromStart < 0L)
		{
			m_fxCameraDistanceFromStart = m_Track.m_fxTrackLength + m_fxCameraDistanceFromStart;
		}
	}
	
	
	/**
	 * Advances the rain by the frame time and draws it; it is called last in Step, so it covers
	 * everything else.
	 */
	void DrawWeather()
	{
		
		if(m_bDrawWeather && m_RainSystem != null)
		{
			m_RainSystem.Step(m_fxDeltaTime); 
			m_RainSystem.Render();
		}
	}
	
	/**
	 * Tiles the background across the screen. With a 240-pixel screen and a 100-pixel image the
	 * count is 2, and the <= loop draws three copies at x 0, 100 and 200 to cover the remainder.
	 * Without a texture, it fills a ground band as tall as the ray count at the bottom and sky
	 * above it.
	 */
	void DrawBackground()
	{
		if(m_BackGroundTexture !=null)
		{
			int backgroundWidth = m_BackGroundTexture.m_Image.getWidth();
			int numOfBackgroundsToDraw = m_Camera.m_nScreenXSize / backgroundWidth;
			
			for(int i = 0 ; i <= numOfBackgroundsToDraw; ++i)
			{
				Graphic2D.DrawImage(m_BackGroundTexture,i * backgroundWidth,0 - m_nTranslateScreenY,20);
			}
		}else
		{
			//rysowanie tla i nieba
			Graphic2D.FillRect(
					0xFFFFFFFF, 0, m_Camera.m_nScreenYSize - m_Camera.m_nRayCastingCount - m_nTranslateScreenY,m_Camera.m_nScreenXSize,m_Camera.m_nRayCastingCount);
				
				Graphic2D.FillRect(0xFF8FAFFF, 0, 0 - m_nTranslateScreenY, m_Camera.m_nScreenXSize, m_Camera.m_nScreenYSize - m_Camera.m_nRayCastingCount);
		}	
	}
	
	
	/**
	 * Centres the image on xMid and puts its bottom edge at yRoot, so a 40-pixel-wide image with
	 * xMid 100 starts at x 80.
	 */
	public void RenderObject(Image image, int xMid, int yRoot, int nMirror)
	{
		int xObject = xMid - image.getWidth()/2;
		int yObject = yRoot - image.getHeight();
		
		Graphic2D.DrawRegion(image,0,0,image.getWidth(),image.getHeight(),nMirror,xObject,yObject,20);
	}
	
	
	/**
	 * Scrolls a repeating strip horizontally by xHoriz. With a 128-pixel image and xHoriz 300, 300
	 * % 128 = 44 becomes -44, and tiles are drawn at -44, 84 and 212 on a 240-pixel screen.
	 * Negative offsets already give a non-positive remainder. The do-while always draws at least
	 * one tile, and an image width of 0 throws ArithmeticException.
	 */
	public void RenderHoriz(CGTexture texture, int nWidth, int nHeight, int xHoriz, int yHoriz)
	{
		int imageWidth = texture.GetWidth();
		int xWhere = xHoriz % imageWidth;
		
		if(xWhere>0) xWhere = -xWhere;
		
		do
		{
			Graphic2D.DrawImage(texture, xWhere, yHoriz,20);
			xWhere += imageWidth;
			
		}while(xWhere < nWidth);
	}
	
	/**
	 * Draws the far strip (Horiz2) and then the near strip (Horiz1), each with its bottom 3 pixels
	 * below the top of the road band, and stores the band height in m_nLandShaftY. Both layers
	 * give screen height minus y minus height = ray count minus 3, so a ray count of 100 yields
	 * 97. Does nothing when the near texture is missing.
	 */
	void DrawHorizontsAndClouds()
	{
		if(m_bDrawHorizontsAndClouds)
		{
			if(m_HorizTexture == null || m_HorizTexture.m_Image == null)
				return; 
			
			int nRayCastingCount = m_Camera.m_nRayCastingCount;
			
			// In Step this runs before DrawRoadToTable, so it sees the previous frame's row count;
			// on the first frame that count is 0.
			if (roadLineParamsSize < nRayCastingCount)
			{
				nRayCastingCount = roadLineParamsSize;
			}
				
			int y;
			// Divides by 180 first, then scales by texture width: a 90-degree angle (368640) gives
			// 2048, times a width of 256 over 4096 gives 128, half a texture. A full turn scrolls
			// the near strip by two widths and the far strip, at nRot / 2, by one.
			int nRot = (int)(m_fxCameraAngle/180L * m_HorizTexture.GetWidth()/4096L);
			
			if (m_Horiz2Texture != null)
			{
				y = m_Camera.m_nScreenYSize - nRayCastingCount - m_Horiz2Texture.GetHeight() + 3;
							
				
				m_RoadRenderer.m_nLandShaftY = m_Camera.m_nScreenYSize - y - m_Horiz2Texture.GetHeight();
				
				RenderHoriz(m_Horiz2Texture, m_Camera.m_nScreenXSize, m_Horiz2Texture.GetHeight(),nRot / 2,y - m_nTranslateScreenY);
			}
			
			y = m_Camera.m_nScreenYSize - nRayCastingCount - m_HorizTexture.GetHeight() + 3;
			
			
			if (m_Camera.m_nScreenYSize - y - m_HorizTexture.m_Image.getHeight() > m_RoadRenderer.m_nLandShaftY)
			{
				m_RoadRenderer.m_nLandShaftY = m_Camera.m_nScreenYSize - y - m_HorizTexture.GetHeight();
			}
		
		
			RenderHoriz(m_HorizTexture, m_Camera.m_nScreenXSize, m_HorizTexture.GetHeight(),nRot,y - m_nTranslateScreenY);
		}				
	}
	
	
	/**
	 * One projected road row: fixed-point depth, the camera ray index for that depth, centre x on
	 * screen, screen y, and a texture coordinate from 0 to 255.
	 */
	public class RoadLineParam
	{
		public long depth;
		public int nRayIndex;
		public int nX;
		public int nY;
		public long uv;
	}

	
	/**
	 * Walks screen rows from the bottom upward, casting a ray from the camera through each row to
	 * find where it meets the road. It then gets the road's lateral position at that depth and
	 * projects it to a screen x. Rows are stored nearest first, so indices grow with depth. The
	 * walk stops when the track returns no node, when the ray index goes backward, or after too
	 * many failed rays.
	 */
	void DrawRoadToTable()
	{
		long fx = m_Camera.m_fxCameraScale*150;
		
		CGTrackNode pPossibleTrackNode = m_Camera.GetCurrentTrackNode();
		CGTrackNode pTrackNode = null;
		int nLastRayIndex = -1;
		int nFailureCount = 0;
		
		long fxLastZ = -1*4096;
		long fxZ = 0L;	
		
		roadLineParamsSize = 0;
		
		int nIteration = 1;
		
		if(m_bDrawRoad)
		{
			for(int i = 0 ; i <= 300 ; i += nIteration)
			{
				int  nY =  m_Camera.m_nScreenYSize - 1 - i;
				
				long fx0 = 0L;
				long fx1 = i*4096;
			 
				long fx2 = m_Camera.m_nCameraDistance*4096;		//j
				// The ray direction is (camera distance, row minus camera height); comments j, k
				// and d name its two components and its length.
				long fx3 = (i - m_Camera.m_nCameraHeight)*4096; //k
				
				// The division by 4096 keeps the squares in fixed point. With distance 30 and a
				// height offset of -40, d is 50*4096 when Sqrt returns the fixed-point root, and
				// the normalised components become about 2457 and -3276.
				long fx4 = FXUtility.Sqrt(fx2*fx2/4096L + fx3*fx3/4096L);	//d	
				fx2 = (fx2*4096L/fx4);
				fx3 = fx3*4096L/fx4;
					
				long fxSrcX = fx0;
				long fxSrcY = fx1;
				
				// The ray end is the normalised direction stretched by the camera's
				// m_fxLastDistance, offset from the start point (0, i).
				long fxDestX = (long)(fx2 * (m_Camera.m_fxLastDistance/4096.0f));
				long fxDestY = (long)(fx3 * (m_Camera.m_fxLastDistance/4096.0f));
				
				fxDestX += fx0;
				fxDestY += fx1;
				
							
				long fxResultZ = m_Track.GetZForRay(fxSrcY,fxSrcX,fxDestY,fxDestX,pPossibleTrackNode);
				
				// Counts rows where this result and the previous one are both negative; the count
				// is never reset within a frame, so the eleventh such row ends the walk.
				if(fxResultZ < 0L && fxLastZ < 0L)
				{
					nFailureCount++;
					
					if(nFailureCount > 10) break;
				}
				
				fxLastZ = fxResultZ;
									
				fxZ = fxResultZ;
				
				pTrackNode = m_Track.GetXForZ(fxZ,pPossibleTrackNode,trackPoint);
				
				
				if(pTrackNode == null)
				{
					break;
				}
					
				
				pPossibleTrackNode = pTrackNode;
				long fxX = trackPoint.x;
				
				int nCurrentRayIndex = m_Camera.FindRayIndexForDistance(fxZ);
				
				// Ray indices must not decrease as rows move up the screen; the first row that
				// maps to an earlier ray ends the walk.
				if(nCurrentRayIndex < nLastRayIndex)
					break;
								
				nLastRayIndex = nCurrentRayIndex;
				
				int nScreenX =  (int)(m_Camera.CalculateFloatScreenX(fxX,fxZ)*m_Camera.m_fxCameraScale / 4096 / 4096);

                // The world distance of the row in whole units, modulo 256, so the road texture
                // scrolls as the camera advances: camera 1000*4096 plus depth 30*4096 gives 1030 %
                // 256 = 6.
                long uv = (m_fxCameraDistanceFromStart + fxZ) / 4096 % 256;
                
                roadLineParams[roadLineParamsSize].depth = fxZ;
                roadLineParams[roadLineParamsSize].nRayIndex = nCurrentRayIndex;
                roadLineParams[roadLineParamsSize].nX = nScreenX + m_Camera.m_nScreenXSize/2;
                roadLineParams[roadLineParamsSize].nY = nY - m_nTranslateScreenY;
                roadLineParams[roadLineParamsSize].uv = uv;
                
                roadLineParamsSize++;
			}
			
		}
		
		// Measured to the farthest road row; when no row was produced (for example with
		// m_bDrawRoad off), the land shaft keeps its last height.
		if (roadLineParamsSize > 0)
			m_RoadRenderer.m_nLandShaftY = ApplicationData.screenHeight - m_nTranslateScreenY - roadLineParams[roadLineParamsSize-1].nY;
		
		// Keeps the land band at least a third of the screen height, for example 106 on a
		// 320-pixel screen.
		if (m_RoadRenderer.m_nLandShaftY < ApplicationData.screenHeight/3) m_RoadRenderer.m_nLandShaftY = ApplicationData.screenHeight/3;
		
	}
	
	
	/**
	 * Number of valid rows in roadLineParams for the current frame; Step's object loop runs over
	 * exactly these rows.
	 */
	int roadLineParamsSize = 0;
	
	/**
	 * The slots stay null until PrepareRoad fills them, so DrawRoadToTable needs a prepared road.
	 */
	RoadLineParam[] roadLineParams = new RoadLineParam[320];
	
	/**
	 * Output buffers passed to track lookups and overwritten on each call, so their contents are
	 * valid only right after the call.
	 */
	Vector2FX trackDir = new Vector2FX();
	Vector3FX trackPos3D = new Vector3FX();
	Vector2FX trackPoint = new Vector2FX();
	
	public static final int MAX_NUM_BOLIDS = 8;
	/**
	 * Sized for MAX_NUM_BOLIDS, so no more than eight cars can be set up; Step fills it with
	 * billboards ordered by distance.
	 */
	CGBillboardObject[] billboards = new CGBillboardObject[MAX_NUM_BOLIDS];
	int[] billboardBolidIndexes = new int[MAX_NUM_BOLIDS];
	CGBolid[] bolidsLeft = new CGBolid[MAX_NUM_BOLIDS];
	
	Vector2FX cameraPos = new Vector2FX();
	Vector2FX cameraDir = new Vector2FX();
	
	/**
	 * Screen rectangle written by CalculateObjectScreenPosition. Step flips entries 1 and 3 from
	 * bottom-up to top-down y and shifts entries 0 and 2 by half the screen width, so 0 and 2 are
	 * the x edges.
	 */
	int[] screenBox = new int[4];
	
	/**
	 * One frame: advances the clock and cars, orders cars by distance, positions the camera,
	 * paints sky and horizon, builds the road rows, then draws from the farthest row to the
	 * nearest. Before each row's road line it draws the objects lying at or beyond that row's
	 * depth, which gives correct overlap without a separate depth sort. Weather is drawn last.
	 */
	void Step()
	{
		m_fxCurrentTime += m_fxDeltaTime;
	
		StepBolids();
        
		//rysuj przedmioty razem z bolidami
		for(int i = 0 ; i < m_nNrOfBolids ; ++i)
		{
			bolidsLeft[i] = m_Bolid[i];
		}
		
		// Selection by largest real distance: the car farthest along goes into the last billboard
		// slot, so slot 0 ends up holding the rearmost car. A car whose distance is not above
		// -4096 is never picked, and the loop stops with the remaining slots unchanged.
		for(int i = 0 ; i < m_nNrOfBolids ; ++i)
		{
			int nMinIndex = -1;
			long fxMax = -1*4096L;
			
			for(int j = 0 ; j < m_nNrOfBolids ; ++j)
			{
				if(bolidsLeft[j] != null && bolidsLeft[j].GetRealDistanceFromStart() > fxMax)
				{
					nMinIndex = j;
					fxMax = bolidsLeft[j].GetRealDistanceFromStart(); 
				}
			}
			
			if(nMinIndex>=0)
			{
				billboards[m_nNrOfBolids-1-i] = bolidsLeft[nMinIndex].GetBillboardObject();
				billboardBolidIndexes[m_nNrOfBolids-1-i] = nMinIndex;
				bolidsLeft[nMinIndex] = null;
			}else
			{
				break;
			}
		}
		
		// Receives the distance-ordered car billboards and fills cameraPos and cameraDir; the
		// returned node becomes the camera's node for this frame.
		CGTrackNode node = m_Track.PrepareTrackForCamera(m_fxCameraDistanceFromStart,m_fxCameraStraight,null,
				m_Camera.m_fxLastDistance,cameraPos,cameraDir,billboards,m_nNrOfBolids);
	
		
		
		m_Camera.SetCurrentTrackNode(node);
		
		m_fxCameraAngle = Vector2FX.AngleFromVector(cameraDir);
		
		DrawBackground();
		// Runs before the row count is reset below, so the horizon clamp uses the previous frame's
		// road rows.
		DrawHorizontsAndClouds();
		
		
		roadLineParamsSize = 0;
		
		DrawRoadToTable();
		m_RoadRenderer.DrawLand(m_Camera.m_nScreenYSize - m_nTranslateScreenY);

		int nBillboardIndex = 0;
		int nRoadLineIndex = 0;
		
		// CGTexture.m_nNrOfMipMaps is a shared static that switches between the object and car
		// mipmap counts inside the loop; it is restored after the loop.
		CGTexture.m_nNrOfMipMaps = CGTexture.m_NrOfMipMapsForBolids;
		
		if(m_bDrawObjects)
		{
		for(int i = roadLineParamsSize - 1; i >= 0;  i--)
		{               
            // Iterating the list backwards keeps the indices that are still to be visited valid
            // when removeElementAt shifts later elements down.
            for(int nTrackListIndex = m_Track.m_arrCurrentObjects.size()-1; nTrackListIndex >= 0 ;nTrackListIndex--)
            {
            	
            	CGBillboardObject obj = (CGBillboardObject)m_Track.m_arrCurrentObjects.elementAt(nTrackListIndex);
            		
            		// Objects behind the camera, beyond the cutoff, nearer than this row, or not
            		// projectable stay in the list and are checked again against nearer rows.
            		if (
            			obj.m_fxTrZ >= 0
            		 &&	obj.m_fxTrZ <= m_nMaxObjectsDistance * 4096
            		 && obj.m_fxTrZ >= roadLineParams[i].depth
            		 && m_Camera.CalculateObjectScreenPosition(obj, screenBox) > 0
                    	)
                    {    
                    	screenBox[1] = m_Camera.m_nScreenYSize - screenBox[1];
                    	screenBox[3] = m_Camera.m_nScreenYSize - screenBox[3];
						screenBox[0] += m_Camera.m_nScreenXSize/2;
						screenBox[2] += m_Camera.m_nScreenXSize/2;
                        
                        // Objects entirely left or right of the screen are removed without being
                        // drawn.
                        if(screenBox[0] > m_Camera.m_nScreenXSize || screenBox[2] < 0)
                        {
                        	//usun obiekty nie widoczne
                        	m_Track.m_arrCurrentObjects.removeElementAt(nTrackListIndex);
                        	continue;
                        }
                        
                     	int nObjectX = (screenBox[0] + screenBox[2])/2;
                    	
                    	if(nObjectX > m_Camera.m_nScreenXSize || nObjectX < 0)
                    	{
                    		//usun obiekty nie widoczne
                    		m_Track.m_arrCurrentObjects.removeElementAt(nTrackListIndex);
                    		continue;
                    	}
                    	
                        int nObjectY = screenBox[3];
                        
                        
                        // Objects with a positive m_nLinearScale skip drawing here and are still
                        // removed from the list below.
                        if(obj.m_nLinearScale<=0)
                        {
                        	// m_nCarIndex 0 marks scenery; other values are a car index plus 1, so
                        	// 1 is the human car.
                        	if(obj.m_nCarIndex==0)
                        	{	
                        		CGTexture.m_nNrOfMipMaps = CGTexture.m_NrOfMipMapsForObjects;
                        		if(obj.m_Texture!=null)
                        		{
                            		long fxZ = obj.m_fxTrZ; 
                            		int nIndex = m_Camera.FindRayIndexForDistance(fxZ); 
                            		// The mipmap index comes from the ray's scale: with 4 mipmaps,
                            		// a scale of 819 (0.2) gives 0 + 1 = 1, and a scale of 2048
                            		// (0.5) gives 3; anything larger is clamped to the last index.
                            		int nMipMapIndex = (int)( CGTexture.m_nNrOfMipMaps * m_Camera.m_arrScaleForRay[nIndex] / 4096L);
                            		nMipMapIndex = nMipMapIndex + 1;
                            		
                            		if(nMipMapIndex >= CGTexture.m_nNrOfMipMaps) nMipMapIndex = CGTexture.m_nNrOfMipMaps-1;
                            		if(nMipMapIndex < 0) nMipMapIndex = 0;
                            		
          							RenderObject(obj.m_Texture.m_MipMaps[nMipMapIndex], nObjectX,nObjectY-m_nTranslateScreenY,obj.m_nMirrored);
                        		}
                        	}
                            else
					        {
                            	CGTexture.m_nNrOfMipMaps = CGTexture.m_NrOfMipMapsForBolids;

                            	long fxZ = obj.m_fxTrZ; 
                        		int nIndex = m_Camera.FindRayIndexForDistance(fxZ); 
                        		int nMipMapIndex = (int)( CGTexture.m_nNrOfMipMaps * m_Camera.m_arrScaleForRay[nIndex] / 4096L);
                        		nMipMapIndex = nMipMapIndex + 1;
                        		
                        		if(nMipMapIndex >= CGTexture.m_nNrOfMipMaps) nMipMapIndex = CGTexture.m_nNrOfMipMaps-1;
                        		if(nMipMapIndex < 0) nMipMapIndex = 0;
                            	
                                int nCarIndex = obj.m_nCarIndex - 1;
                                    
    					        // Index into the car's sprite set; 3 is used when no angle rule
    					        // applies.
    					        int n = 3; //straightView 3..udawaj ze jestemy w najlepszym widoku.
    					        
	                                int nMirror = 0;
	                                	                                
	                                // Wraps the car-versus-camera heading into -180..180 degrees:
	                                // a car at 350 degrees with the camera at 10 gives 340, which
	                                // becomes -20.
	                                long fxAngleDiff = Vector2FX.AngleFromVector(m_Bolid[nCarIndex].m_DirVector) - m_fxCameraAngle;
	                                if(fxAngleDiff > 180L*4096L)
							        {
							        		fxAngleDiff -= 360L*4096L;				        	
							        }else if(fxAngleDiff < -180L*4096L)
							        {
							        	fxAngleDiff += 360L*4096L;
							        }
                        			    
                                // Opponents pick a side sprite by how far their heading turns from
                                // the camera's. Positive differences above 10, 20 or 35 degrees
                                // give sprites 2, 1 or 0 mirrored, and negative ones give the same
                                // sprites unmirrored, so 25 degrees gives sprite 1 mirrored. After
                                // the finish, sprite 3 is forced while the mirror choice stays.
                                if(obj.m_nCarIndex > 1)		//dla wrogów jest widok z przodu bolidów 0-2
                                {
	                               
	                               	if(fxAngleDiff > 35L*4096L)	
	                               	{
		                                      	n = 0;
		                                  	nMirror = 2; 			
	                               	}
	                               	else
	                               	if(fxAngleDiff > 20L*4096L)
	                               	{
		                                      	n = 1;
		                                  	nMirror = 2; 			
	                               	}
	                               	else 
	                               	if(fxAngleDiff > 10L*4096L)
	                               	{
		                                      	n = 2;
		                                  	nMirror = 2; 			
	                               	}
	                               	else
	                               	if(fxAngleDiff < -35L*4096L)
	                               	{
		                                      	n = 0;
	                               	}	
	                               	else
	                               	if(fxAngleDiff < -20L*4096L)
	                               	{
		                                      	n = 1;
	                               	}
	                               	else 
	                               	if(fxAngleDiff < -10L*4096L)
	                               	{
		                                      	n = 2;
	                               	}
	                               	
	                               	if(m_nGameState == ENGINE2D_STATE_ON_FINISH)
	                               	{
	                               		n = 3;
	                               	}
                                }else
                                {
			                        // The human car leans by how long steering has been held:
			                        // below 600 it shows sprite 2, longer it shows sprite 1, and
			                        // the sign of m_nViewAngleVariant records the side. After
			                        // release, the variant steps back one sprite per frame, for
			                        // example 1 then 2 then 3, with right turns mirrored.
			                        if(m_Bolid[nCarIndex].IsStraightLeft() > 0)
			                        {	
			                        	if(m_Bolid[nCarIndex].m_fxSterringLeftTime < 600)
			                        	{
			                        			n = 2;
			                        	}else
			                        	{
			                        			n = 1;
			                        	}
			                        		
			                        	m_Bolid[nCarIndex].m_nViewAngleVariant = n;
			                        	
		                               	nMirror = 0;
			                        }else if(m_Bolid[nCarIndex].IsStraightRight() > 0)
			                        {
			                        	if(m_Bolid[nCarIndex].m_fxSterringRightTime < 600)
			                        	{
			                        			n = 2;
			                        	}else
			                        	{
			                        			n = 1;
			                        	}
			                        			
			                        	m_Bolid[nCarIndex].m_nViewAngleVariant = - n;
			                        	
		                               	nMirror = 2;
			                        }else
			                        {
			                        	if(m_Bolid[nCarIndex].m_nViewAngleVariant == 1)	//lewo
    			                        {
    			                        	n = 2;
    			                        	
    			                        	m_Bolid[nCarIndex].m_nViewAngleVariant = n;
    			                        	
    			                        } else if(m_Bolid[nCarIndex].m_nViewAngleVariant == -1)
    			                        {
    			                        	  n = 2;
    			                        	m_Bolid[nCarIndex].m_nViewAngleVariant = -n;	//prawo
    			                        	nMirror = 2;
    			                        	
    			                        }else if(m_Bolid[nCarIndex].m_nViewAngleVariant == 2)	//lewo
    			                        {
    			                        	   // Both ±2 store +3, so on the following frame the
    			                        	   // car falls through to the default sprite 3
    			                        	   // unmirrored.
    			                        	   n = 3;
    			                        	m_Bolid[nCarIndex].m_nViewAngleVariant = n;	
    			                        }else if(m_Bolid[nCarIndex].m_nViewAngleVariant == -2)
    			                        {
    			                        	n = 3;
    			                        	m_Bolid[nCarIndex].m_nViewAngleVariant = n;
    			                        	   nMirror = 2;
    			                        }
    			                        
    			                    }
    			                    
                                }

                            	
                                    // A drifting human car overrides the sprite with 0 and mirrors
                                    // it by the sign of IsDrift; the smoke is drawn after the car
                                    // so it appears in front.
                                    if(obj.m_nCarIndex == 1)
                                    {
                                   //dym
                                    	
                                    	if(m_Bolid[0].IsDrift() != 0)
                                    	{
                                    		n = 0;	//gleba
                                    		if(m_Bolid[0].IsDrift()>0)
                                    		{
                                    			nMirror = 2;
                                    		}else nMirror = 0;
                                    		
                                    	}
                                    	
                                		RenderObject(m_Bolid[nCarIndex].m_Textures[n].m_MipMaps[nMipMapIndex], nObjectX,nObjectY-m_nTranslateScreenY,nMirror);

                                		                                    		
                                		m_Bolid[0].DrawSmoke(nObjectX,nObjectY-m_nTranslateScreenY);                              	}
                                    else
                                    {
                            			RenderObject(m_Bolid[nCarIndex].m_Textures[n].m_MipMaps[nMipMapIndex], nObjectX,nObjectY-m_nTranslateScreenY,nMirror);

                            		}
                            	
				            }
                        }
            
                        // Each object is removed once handled, so nearer rows never draw it a
                        // second time in the same frame.
                        m_Track.m_arrCurrentObjects.removeElementAt(nTrackListIndex);
					  }
            	}
				
				// Each row's road line is drawn after the objects behind it, so nearer road rows
				// cover farther objects.
				m_RoadRenderer.DrawLine(i,roadLineParams[i].nRayIndex, roadLineParams[i].depth, 
        								roadLineParams[i].nX, roadLineParams[i].nY,roadLineParams[i].uv);
                
		}
		}
		
		CGTexture.m_nNrOfMipMaps = CGTexture.m_NrOfMipMapsForBolids;		

		DrawWeather();
	}
	
	
	/**
	 * Creates the cars with per-car acceleration, lateral offset, top speed and steering, and
	 * assigns names. Only counts of 1, 2 and 8 create new cars, with index 0 made human. Two or
	 * eight cars are linked to each other through SetOpponents; a single car has no opponents and
	 * keeps its current record, because only the best record is reset.
	 */
	public void SetupBolids(int nNrOfBolids)
	{
		m_nNrOfBolids = nNrOfBolids;
		long [] fxDistanceFromCenter = new long[nNrOfBolids];
		long [] fxMaxVelocity = new long [nNrOfBolids]; 
		long [] fxMaxAcceleration = new long [nNrOfBolids];	
		long [] fxSterringAbility = new long [nNrOfBolids];
		String[] nicknames = new String[nNrOfBolids];
		
		// In championship mode the human uses the nick entered by the player; otherwise it uses
		// the translated default player name.
		if(CGEngine.selectedGameMode==CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS) 
			nicknames[0] = EditChampionshipsUserName.playerNick;
		else nicknames[0] = ApplicationData.lp.getTranslatedString(Options.languageID,"EDIT_PLAYERS_DEFAULT_PLAYER");
		
		if(nNrOfBolids>1) 
			nicknames[1] = ApplicationData.lp.getTranslatedString(Options.languageID,"RIDER_NAME_0");
		
		if(nNrOfBolids == 8)
		{
			nicknames[2] = ApplicationData.lp.getTranslatedString(Options.languageID,"RIDER_NAME_1");
			nicknames[3] = ApplicationData.lp.getTranslatedString(Options.languageID,"RIDER_NAME_2");
			nicknames[4] = ApplicationData.lp.getTranslatedString(Options.languageID,"RIDER_NAME_3");
			nicknames[5] = ApplicationData.lp.getTranslatedString(Options.languageID,"RIDER_NAME_4");
			nicknames[6] = ApplicationData.lp.getTranslatedString(Options.languageID,"RIDER_NAME_5");
			nicknames[7] = ApplicationData.lp.getTranslatedString(Options.languageID,"RIDER_NAME_6");
		}
		
		if(nNrOfBolids == 1)
		{
			ResetBestBolidRecord();
			m_nNrOfBolids = nNrOfBolids;
			fxMaxAcceleration[0] 		= 4096*400;
			fxDistanceFromCenter[0] 	= 0*4096;
			fxMaxVelocity[0] 			= 4096*450;
			fxSterringAbility[0] 		= 4096*80;
			
			m_Bolid = new CGBolid[m_nNrOfBolids]; 
			for(int i = 0 ; i < m_nNrOfBolids ; ++i)
			{
				m_Bolid[i] = new CGBolid(i);
			}
			
			m_Bolid[0].SetHuman(1);
				
		}else if(nNrOfBolids == 2)
		{
			ResetBolidRecord();
			ResetBestBolidRecord();
			
			fxMaxAcceleration[0] 	= 4096*400;
			fxMaxAcceleration[1] 	= 4096*400;
			
			// Cars start alternately either side of the centre line at 2457, about 0.6 of a track
			// unit.
			fxDistanceFromCenter[0] = 2457*1;
			fxDistanceFromCenter[1] = -2457*1;
			
			fxMaxVelocity[0] 		= 4096*450;
			fxMaxVelocity[1] 		= 4096*420;
			
			fxSterringAbility[0] 	= 4096*80;
			fxSterringAbility[1] 	= 4096*90;
			
			
			m_nNrOfBolids = nNrOfBolids;
			m_Bolid = new CGBolid[m_nNrOfBolids]; 
			for(int i = 0 ; i < m_nNrOfBolids ; ++i)
			{
				m_Bolid[i] = new CGBolid(i);
			}
			
			for(int i = 0 ; i < m_nNrOfBolids ; ++i)
			{
				m_Bolid[i].SetOpponents(m_nNrOfBolids,m_Bolid);
			}
			
			m_Bolid[0].SetHuman(1);
			
		}else if(nNrOfBolids == 8)
		{
			ResetBolidRecord();
			ResetBestBolidRecord();
			
			fxMaxAcceleration[0] 	= 4096*250;
			fxMaxAcceleration[1] 	= 4096*260;
			fxMaxAcceleration[2] 	= 4096*300;
			fxMaxAcceleration[3] 	= 4096*300;
			fxMaxAcceleration[4] 	= 4096*350;
			fxMaxAcceleration[5] 	= 4096*350;
			fxMaxAcceleration[6] 	= 4096*400;
			fxMaxAcceleration[7] 	= 4096*400;
			
			fxDistanceFromCenter[0] = 2457*1;
			fxDistanceFromCenter[1] = -2457*1;
			fxDistanceFromCenter[2] = 2457*1;
			fxDistanceFromCenter[3] = -2457*1;
			fxDistanceFromCenter[4] = 2457*1;
			fxDistanceFromCenter[5] = -2457*1;
			fxDistanceFromCenter[6] = 2457*1;
			fxDistanceFromCenter[7] = -2457*1;
			
			fxMaxVelocity[0] 		= 4096*450;
			fxMaxVelocity[1] 		= 4096*550;
			fxMaxVelocity[2] 		= 4096*500;
			fxMaxVelocity[3] 		= 4096*520;
			fxMaxVelocity[4] 		= 4096*450;
			fxMaxVelocity[5] 		= 4096*350;
			fxMaxVelocity[6] 		= 4096*450;
			fxMaxVelocity[7] 		= 4096*400;
			
			fxSterringAbility[0] 	= 4096*80;
			fxSterringAbility[1] 	= 4096*90;
			fxSterringAbility[2] 	= 4096*115;
			fxSterringAbility[3] 	= 4096*120;
			fxSterringAbility[4] 	= 4096*110;
			fxSterringAbility[5] 	= 4096*105;
			fxSterringAbility[6] 	= 4096*105;
			fxSterringAbility[7] 	= 4096*95;
			
			m_nNrOfBolids = nNrOfBolids;
			m_Bolid = new CGBolid[m_nNrOfBolids]; 
			for(int i = 0 ; i < m_nNrOfBolids ; ++i)
			{
				m_Bolid[i] = new CGBolid(i);
			}
			
			for(int i = 0 ; i < m_nNrOfBolids ; ++i)
			{
				m_Bolid[i].SetOpponents(m_nNrOfBolids,m_Bolid);
			}
			
			m_Bolid[0].SetHuman(1);
		}
		
		
		// Applies the prepared parameters by index, so every array above must have an entry for
		// each car that was created.
		for(int i = 0 ; i < m_nNrOfBolids ; ++i)
		{
			m_Bolid[i].Setup(fxMaxAcceleration[i],fxDistanceFromCenter[i],fxMaxVelocity[i],fxSterringAbility[i]);
			m_Bolid[i].SetBolidIndex(i);
			m_Bolid[i].SetNick(nicknames[i]);
		}

		m_nGameState = ENGINE2D_STATE_PREPARE;

	}
	
}
