/*
 * Runs one race session as static state around a single CarEngine2D instance. Load1 sets up the
 * camera and loads track data from a stream. Load2 then sets the finish distance, scatters
 * roadside billboards when the sector changes, creates the cars and HUD textures, and resets the
 * timers. Update is called each frame with the elapsed milliseconds: it advances the countdown,
 * drive and finish state machine, maps keys to the human car and steps the engine. Render draws
 * the countdown, timer, position, tacho and nitro from that same state. Update and Render rely on
 * the cars and textures made in Load2, and all of them read the shared selectedTrack,
 * selectedRaceType and m_nStateTime.
 */
package dormerix.project_gameplay;

import dormerix.core.ApplicationData;
import dormerix.core.RandSync;
import dormerix.core.Utils;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.Graphic2D;
import dormerix.graphic2d.TextureManager;
import dormerix.project_gui.End14MileScreen;
import dormerix.project_gui.EndCompetitionScreen;
import dormerix.project_gui.EndTimeAttackScreen;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

import java.io.DataInputStream;

/**
 * All members are static, so only one race session exists at a time, and every load overwrites the
 * previous session's state.
 */
public class CGEngine {

	public static final int MAX_NUMBER_OF_PLAYERS 					= 4;

	public static final int TOURNAMENT_TYPE_SINGLE_COMPETITION		= 1;
	public static final int TOURNAMENT_TYPE_CHAMPIONSHIPS			= 2;
	public static final int TOURNAMENT_TYPE_TIMEATTACK				= 3;

	/**
	 * Race types double as offsets inside a track's slot: trackID = selectedTrack * 3 +
	 * selectedRaceType, so each track owns three consecutive entries in trackLength and in the
	 * time-attack tables.
	 */
	public static final int RACE_TYPE_RACE							= 0;
	public static final int RACE_TYPE_14MILE						= 1;
	public static final int RACE_TYPE_TIMEATTACK					= 2;

	public static final int WEATHER_SUNNY	= 0;
	public static final int WEATHER_CLOUDY	= 1;
	public static final int WEATHER_NIGHT	= 2;
	public static final int WEATHER_RAINY	= 3;

	
	/////////////////////////////////////////////////////////////////	
	public static final int TIMEATTACK_CASH_FOR_GOLD	= 100;
	public static final int TIMEATTACK_CASH_FOR_SILVER	= 60;
	public static final int TIMEATTACK_CASH_FOR_BRONZE	= 40;
	
	public static final int TIMEATTACK_FP_FOR_GOLD		= 220;
	public static final int TIMEATTACK_FP_FOR_SILVER	= 170;
	public static final int TIMEATTACK_FP_FOR_BRONZE	= 145;
	
	
	public static final int MILE14_CASH_FOR_GOLD = 100;
	public static final int MILE14_FP_FOR_GOLD = 320;

	public static final int RACE_CASH_FOR_POS	[] = {
		200, 100, 80, 60, 50, 40, 20, 10, 0, 0, 0, 0
	};
	public static final int RACE_FP_FOR_POS 	[] = {
		560, 480, 400, 320, 240, 160, 80, 0
	};
	public static final int RACE_POINTS_FOR_POS [] = {
		8, 7, 6, 5, 4, 3, 2, 1
	};
	/////////////////////////////////////////////////////////////////
	
	public static final int FAME_POINTS_RADAR	= -15;
	/**
	 * Render adds this once each time the human car's computed position improves between two
	 * frames; losing a place takes nothing away.
	 */
	public static final int FAME_POINTS_AHEAD	= 15;
	
	
	/**
	 * Indexed by trackID and compared with milliseconds, either the live m_nStateTime or the car's
	 * total time. Render tests gold, then silver, then bronze, and shows the first limit not yet
	 * reached.
	 */
	public static final int timeAttack_GoldTime[]	= { 200000,  20000, 200000,
														200000,  20000, 200000,
														200000,  20000, 200000,
														200000,  20000, 200000,
														200000,  20000, 200000};
	public static final int timeAttack_SilverTime[]	= { 25000, 25000, 210000, 
														25000, 25000, 210000, 
														25000, 25000, 210000, 
														25000, 25000, 210000,
														25000, 25000, 210000};
	public static final int timeAttack_BronzeTime[]	= { 30000, 30000, 225000, 
														30000, 30000, 225000,
														30000, 30000, 225000,
														30000, 30000, 225000,
														30000, 30000, 225000};


	public static int raceIDtoRaceType[] = {
		RACE_TYPE_RACE,
		RACE_TYPE_RACE,
		RACE_TYPE_RACE,

		RACE_TYPE_RACE,
		RACE_TYPE_RACE,
		RACE_TYPE_RACE,
		
		RACE_TYPE_RACE,
		RACE_TYPE_RACE,
		RACE_TYPE_RACE
	};


	/**
	 * Finish distances in the 4096 fixed-point scale, indexed by trackID, with three entries per
	 * track in race, 1/4 mile, time attack order. For example 20480000 / 4096 = 5000 units. Load2
	 * reads these unless the debug short track is on.
	 */
	public static int trackLength[] = {
		245760000,
		 20480000,
		245760000,

		262144000,
		 20480000,
		262144000,

		266240000,
		 20480000,
		266240000,

		292044800,
		 20480000,
		292044800,

		282624000,
		 20480000,
		282624000,
	};

	public static CGTexture[] 		m_RadarTexture		= null;	
	
	public static CGTexture 		m_RadarPhotoTexture = null;	
	public static CGTexture[] 		m_CountDownTextures		= null;
	
	public static CGTexture 		m_TachoMPH_Texture	=	null;	
	public static CGTexture 		m_TachoRPM_Texture	=	null;	
	public static CGTexture 		m_Nitro_Texture		=	null;
	
	
	/**
	 * Zero means no radar flash is active. RadarEvent sets it to 1, and Update adds the frame time
	 * until it passes 2000, then resets it to 0, so a flash lasts about two seconds.
	 */
	public static int				m_RadarEventTime	=	0;	
	
	
	public static boolean			m_bPause		= false;
	/**
	 * Milliseconds spent in the current engine state. Load2 zeroes it, and Update zeroes it on
	 * PREPARE to DRIVE and on DRIVE to ON_FINISH, so the countdown, the GO sign and the end-screen
	 * delay each time from their own state's start.
	 */
	public static int				m_nStateTime 	= 0;
	/**
	 * Copy of the human car's fixed-point velocity, taken in Update so Render can print the speed.
	 */
	private static long 	_currentVelocity	= 0;

//starting data
	public static int selectedGameMode	= 0;
	/**
	 * Must be set before Load1 and Load2, because both derive trackID from these values; Update
	 * and Render also branch on selectedRaceType.
	 */
	public static int selectedRaceType	= 0;
	public static int selectedTrack		= 0;
////////////
	
	public static CarEngine2D testApp	= new CarEngine2D();
	
//starting data
	public static int m_nCurrentRacePos = 8;
	/**
	 * Career fame points at load time; m_nCurrrentFamePoints holds only the points earned in this
	 * race, starting from 0.
	 */
	public static int m_nInitFamePoints = 0;
	public static int m_nCurrrentFamePoints = 0;
////////////
 
    
    public static void Load1( DataInputStream is ) {
    	
    	// Destroy has an empty body, so this call has no effect here.
    	Destroy();
    	
    	
    	
    	// Example: track 2 as a 1/4 mile race gives 2 * 3 + 1 = 7.
    	int trackID = selectedTrack * 3 + selectedRaceType;
    	// The camera is configured before testApp.Load runs, so loading happens with the current
    	// screen's camera values.
    	SetupCamera();
        testApp.Load( is, trackID );
    }
    
    /**
     * The race camera, which the cars need before SetupBolids can make them.
     */
    public static void SetupCamera() {
		// The road rows and the camera height are given for a 320-pixel-high screen and scaled to
		// the real screen height. Integer division can make the two equal on small screens, so the
		// camera height is forced to be at least the row count plus one.
		int nRayCastingCount			= 80  * ApplicationData.screenHeight / 320;
		int nCameraHeight				= 82 * ApplicationData.screenHeight / 320;
		if (nCameraHeight <= nRayCastingCount) {
			nCameraHeight = nRayCastingCount + 1;
		}
		int nTranslateScreenY			= 21;
		// The camera distance is inversely proportional to screen height, so at 320 pixels high it
		// is 38400/320 = 120.
		int nCameraDistance				= 38400 / ApplicationData.screenHeight;
		// The 4096 fixed-point scale is taken from a 240-pixel-wide screen, so a 240-pixel screen
		// gives 4096 (1.0).
		int fxCameraScale				= ApplicationData.screenWidth*4096/240;
		
   		// Worked example for a 320x480 screen: rows = 80*480/320 = 120, height = 82*480/320 = 123,
   		// distance = 38400/480 = 80, scale = 320*4096/240 = 5461 (about 1.33).
   		testApp.SetCameraSettings(	ApplicationData.screenWidth, 
   									ApplicationData.screenHeight,
   									nRayCastingCount,
   									nCameraHeight,
   									nCameraDistance,
   									fxCameraScale,
   									nTranslateScreenY
   									);
    }
    
    public static void Load2( DataInputStream is ) {
    	
    	// Load1 computes the same trackID, so selectedTrack and selectedRaceType must not change
    	// between the two loads.
    	int trackID = selectedTrack * 3 + selectedRaceType;
    	// Sector is the track number. A 1/4 mile race overrides it with LEVEL_14MILE, so the drag
    	// strip never shares scenery with a circuit.
    	int sectorID = trackID / 3;

    	if (!DebugConsole.debug_short_track) {
    		testApp.GetTrack().SetFinishDistance( trackLength[ trackID ]  );
    	} else {
    		// Debug length is 3*4096*1000 = 12288000, which is 3000 units in fixed point.
    		testApp.GetTrack().SetFinishDistance( 3*4096*1000  );
    	}	
    		    		
    		if (selectedRaceType == RACE_TYPE_14MILE) {
    			sectorID = MyGame.LEVEL_14MILE;
    		}
    	
    	
    	 // Scenery is rebuilt only when the sector differs from the last one loaded, so replaying
    	 // the same sector keeps the billboards already attached to its track pieces. Level1 reads
    	 // m_fxTrackFinishDist, so generation runs after the finish distance is set. Level2,
    	 // Level3, the grandstands and the far buildings all draw from RandSync, so changing their
    	 // order changes where objects land.
    	 if (sectorID != CGTrack.m_nLastTrackIndex) {
	        GenerateObjects_Level1();
	        GenerateGrandstands();
	        GenerateFarBuildings();
	        GenerateObjects_Level2();
	        GenerateObjects_Level3();
    	}
          
        // Recording the sector lets the next Load2 skip scenery generation when it loads the same
        // sector.
        CGTrack.m_nLastTrackIndex = sectorID;

        // This assignment repeats the override above, because sectorID was already set to
        // LEVEL_14MILE for a 1/4 mile race.
        if (selectedRaceType == RACE_TYPE_14MILE) {
        	CGTrack.m_nLastTrackIndex = MyGame.LEVEL_14MILE;
    	}
        
        // Cleared here, after Load1's camera setup, before the cars are created.
        testApp.m_nTranslateScreenY = 0;
        // Eight cars in a race matches the fixed " / 8" HUD text and the starting
        // m_nCurrentRacePos of 8. The 1/4 mile has two cars, and time attack has the human car
        // alone.
        if( selectedRaceType == RACE_TYPE_RACE ) {
            testApp.SetupBolids( 8 ); // competition race/championship
        } else if( selectedRaceType == RACE_TYPE_14MILE ) {
            testApp.SetupBolids( 2 ); // 14-mile race
        } else { // time attack
            testApp.SetupBolids( 1 );
        }
        // Every race type runs a single lap; trackLength alone sets how long a race is.
        testApp.SetupLaps( 1 );
        
        if (selectedRaceType == RACE_TYPE_14MILE) {
        	// Manual gears only in the 1/4 mile. Render shows the gear-up hint only when this car
        	// is in manual mode and at its manual velocity limit.
        	testApp.GetBolid( 0 ).SetManualGear( true );
        }
        
        // fixed-point factors (4096 == 1.0)
        long t = 4096;
        // Worked values: power 5*4096/10 = 2048, nitro 4*4096/10 = 1638, handling 12*4096/10 =
        // 4915. The human car therefore gets power 6144 (1.5), nitro 5324+1638 = 6962 (about 1.7)
        // and handling 9011 (about 2.2).
        long powerFactor = 5*t/10;
        long nitroFactor = 4*t/10;
        long handlingFactor = 12*t/10;

        testApp.GetBolid( 0 ).SetPowerFactorHuman(      (1*t) + powerFactor );
        testApp.GetBolid( 0 ).SetNitroFactorHuman(      5324 + nitroFactor );
        testApp.GetBolid( 0 ).SetHandlingFactorHuman( (1*t) + handlingFactor );
                
        // Zeroing the state time starts the three-second countdown in Update and the countdown
        // images in Render from the first frame.
        m_nStateTime = 0;
        _currentVelocity = 0;
        m_bPause = false;
        
        // Countdown textures are created only on the first load and then kept across races, while
        // the tacho and nitro textures are requested on every load.
        if( m_CountDownTextures == null ) {
        	m_CountDownTextures = new CGTexture[4];
        	
        //textures for race: resources CountDown
        	m_CountDownTextures[0] = TextureManager.AddTexture( "/gameplay/start_01.png" );
        	m_CountDownTextures[1] = TextureManager.AddTexture( "/gameplay/start_02.png" );
        	m_CountDownTextures[2] = TextureManager.AddTexture( "/gameplay/start_03.png" );
        	m_CountDownTextures[3] = TextureManager.AddTexture( "/gameplay/start_04.png" );
		}
		//end textures CountDown

		m_TachoMPH_Texture =  TextureManager.AddTexture( "/gameplay/tacho.png" );
		m_TachoRPM_Texture =  TextureManager.AddTexture( "/gameplay/tachorpm.png" );
		
		m_Nitro_Texture =  TextureManager.AddTexture( "/gameplay/nitro_active.png" );

		// Position starts at last place, 8, so every place gained during the race earns
		// FAME_POINTS_AHEAD in Render.
		m_nCurrentRacePos = 8;  
	    m_nInitFamePoints = CGUserCareer.GetFamePoints();
	    m_nCurrrentFamePoints  = 0;

    }
    
    
    
    
    /**
     * Later assignments replace earlier ones, so the mip-map counts in effect after Init are 4 for
     * objects and 4 for cars. It always returns 1.
     */
    public static int Init() {
                    
        FXUtility.Init();
        
        CGTexture.m_NrOfMipMapsForObjects =  10;
        
        CGTexture.m_NrOfMipMapsForBolids = 7;
        
        CGTexture.m_NrOfMipMapsForObjects = 4;
        
        CGTexture.m_NrOfMipMapsForBolids = 4;
        
        return 1;
    }
 
    public static void Destroy() {
    }
    
    /**
     * Starts the radar timer; Update advances it and clears it after 2000 ms.
     */
    public static void RadarEvent() {
    	m_RadarEventTime = 1;
    }
 
    
	/**
	 * frameTime is in milliseconds. While paused, nothing advances: no state time, no input and no
	 * engine step.
	 */
	public static void Update( int frameTime ) {
            if( m_bPause ) {
                return;
            }

            //setting delta time
            testApp.m_fxDeltaTime = (frameTime*4096)/1000;

            m_nStateTime += frameTime;
            
            _currentVelocity = testApp.GetHumanBolid().m_fxCurrentVelocity; 	
                
            
            // Zero means inactive, so the timer only runs once RadarEvent has started it.
            if (m_RadarEventTime > 0){
            	m_RadarEventTime += frameTime;
            	if (m_RadarEventTime > 2000 )
            		m_RadarEventTime = 0;
            }            
            
            // PREPARE is the countdown, with input locked for 3 s. DRIVE is racing. ON_FINISH is
            // finished: after 2 s the end screen for the race type is shown.
            if( testApp.m_nGameState == CarEngine2D.ENGINE2D_STATE_PREPARE ) {
                    // Countdown lasts three seconds, and Go is called once m_nStateTime reaches
                    // 3000.
                    if( m_nStateTime < 3*1000 ) {
                        //input locked
                    } else {
                            // The timer is reset as the race starts, so Render's GO sign covers
                            // the first second of DRIVE.
                            testApp.Go();
                            m_nStateTime = 0;
                    }
            } else if( testApp.GetGameState() == CarEngine2D.ENGINE2D_STATE_DRIVE ) {
            	// handling steering
                {

    				// Up has priority over down. When neither is held, Sterring_Up is called every
    				// frame.
    				if( ApplicationData.isUpPressed() || MyGame.upTouchKeyPressed ) {
						testApp.GetHumanBolid().Sterring_Nitro();
    		        } else if( ApplicationData.isDownPressed() || MyGame.downTouchKeyPressed ) {
    			    	testApp.GetHumanBolid().Sterring_Down();
    		        	testApp.GetHumanBolid().SetBreak( 1 );
    		        } else {
    		        	testApp.GetHumanBolid().Sterring_Up();
    		        }
                	
                	// The 1/4 mile skips lateral steering entirely, so only throttle, brake and
                	// nitro act there.
                	if( selectedRaceType != RACE_TYPE_14MILE ) {
	                    if( ApplicationData.isLeftPressed() || MyGame.leftTouchKeyPressed ) {
				    		testApp.GetHumanBolid().Sterring_Left();
				        } else if( ApplicationData.isRightPressed() || MyGame.rightTouchKeyPressed ) {
					    	testApp.GetHumanBolid().Sterring_Right();
				        }  else {
				        	testApp.GetHumanBolid().SetStraight( 0 );
				        }
                	}
                }
            } else if( testApp.m_nGameState == CarEngine2D.ENGINE2D_STATE_ON_FINISH ) {
                if( m_nStateTime >= 2000 ) {
                    // This block runs on every frame from 2000 ms on while the state stays
                    // ON_FINISH, and each pass creates a new end screen for the race type.
                    ApplicationData.generalGameMode = 3;
                    
                    if( selectedRaceType == RACE_TYPE_RACE )
                    {
                    	UIScreen.SetCurrentScreen(new EndCompetitionScreen());
                    }
                    else
                    if( selectedRaceType == RACE_TYPE_14MILE)
                    {
                    	UIScreen.SetCurrentScreen(new End14MileScreen());
                    }
                    else
                    if( selectedRaceType == RACE_TYPE_TIMEATTACK)
                    {
                    	UIScreen.SetCurrentScreen(new EndTimeAttackScreen());
                    }
                }
            }

            // The state is sampled before Step so a DRIVE to ON_FINISH change made inside Step can
            // be detected afterwards.
            int nPrevState = testApp.GetGameState();

            testApp.Step();

            if( ( nPrevState == CarEngine2D.ENGINE2D_STATE_DRIVE ) && ( testApp.GetGameState() == CarEngine2D.ENGINE2D_STATE_ON_FINISH ) ) {
                // Restarting the timer at the finish makes the end-screen delay in the ON_FINISH
                // branch count two seconds from this moment.
                m_nStateTime = 0;
                System.out.println( "FINISH!!!" );
            }            

	}
	    
	/**
	 * Draws only overlays keyed on the same engine state Update drives; when paused it draws
	 * nothing.
	 */
	public static void Render() {
	
	    if( m_bPause ) {
	        return;
	    }
	    
	    if( testApp.m_nGameState == CarEngine2D.ENGINE2D_STATE_PREPARE ) {
	    	// Each countdown second shows one texture, 0 to 2, and falls back to the text 03, 02,
	    	// 01 when that texture is missing.
	    	if( m_nStateTime < 1 * 1000 ) {
	    		if( m_CountDownTextures != null && m_CountDownTextures[ 0 ] != null ) {
	    			Graphic2D.DrawImage( m_CountDownTextures[ 0 ] , ApplicationData.screenWidth/2, ApplicationData.screenHeight/2 ,3 );
	    		} else {
                 	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString("03"), ApplicationData.screenWidth/2, ApplicationData.screenHeight/2 , 3 , 0 );
	    		}
	    	} else if( m_nStateTime < 2 * 1000 ) {
		    	if( m_CountDownTextures != null && m_CountDownTextures[ 1 ] != null ) {
		    		Graphic2D.DrawImage( m_CountDownTextures[ 1 ] , ApplicationData.screenWidth/2, ApplicationData.screenHeight/2 ,3 );
		    	} else {
                 	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString("02"), ApplicationData.screenWidth/2, ApplicationData.screenHeight/2 , 3 , 0 );
		    	}
		    } else {
			    if( m_CountDownTextures != null && m_CountDownTextures[ 2 ] != null ) {
		    		Graphic2D.DrawImage( m_CountDownTextures[ 2 ] , ApplicationData.screenWidth/2, ApplicationData.screenHeight/2 ,3 );
		    	} else {
		    	 	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString("01"), ApplicationData.screenWidth/2, ApplicationData.screenHeight/2 , 3 , 0 );
		    	}
		    }
		    
	    } else if( testApp.m_nGameState == CarEngine2D.ENGINE2D_STATE_DRIVE ) {
	    	// The fourth texture, or GO, is shown during DRIVE's first second, because Update
	    	// zeroed the timer at Go.
	    	if( m_nStateTime < 1 * 1000 ) {
	    		if( m_CountDownTextures != null && m_CountDownTextures[ 3 ] != null ) {
	    			Graphic2D.DrawImage( m_CountDownTextures[ 3 ] , ApplicationData.screenWidth/2, ApplicationData.screenHeight/2 ,3 );
	    		} else{
                 	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString("GO"), ApplicationData.screenWidth/2, ApplicationData.screenHeight/2 , 3 , 0 );
	    		}
	    	}
				
	    	if( selectedRaceType == RACE_TYPE_RACE ) {
		    	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( m_nStateTime )), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
		    	// Speed readout is velocity/4096/3, for example 245760 gives 60 then 20. The text
		    	// sits above the tacho, which is lifted by the pause button's height.
		    	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString("" + (_currentVelocity/4096/3)), ApplicationData.screenWidth - m_TachoMPH_Texture.GetWidth()/2, ApplicationData.screenHeight-ObjectsCache.menuSbPAUSE.GetHeight()-m_TachoMPH_Texture.GetHeight() , 33, 0 );
		    	// race position
		    	
		    	long distanceFromStart = testApp.GetBolid( 0 ).m_fxCurrentDistanceFromStart;
		    	// Place starts at the car count and drops by one for each opponent behind the
		    	// human car. For example, with 8 cars and 5 behind, the place is 3. An opponent at
		    	// the same distance does not count as behind.
		    	int place = testApp.m_nNrOfBolids;
		    	for (int i = 1; i < testApp.m_nNrOfBolids; ++i) {
		    		if (distanceFromStart > testApp.GetBolid( i ).m_fxCurrentDistanceFromStart) {
		    			--place;
		    		}
		    	}
		    	// Because the position is stored every frame, points are added once per
		    	// improvement, not once per frame spent ahead.
		    	if (place < m_nCurrentRacePos) {
		    		m_nCurrrentFamePoints += FAME_POINTS_AHEAD;
		    	}
		    	m_nCurrentRacePos = place;
		    	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(new StringBuffer()
				.append( " " )
				.append( place )
				.append( " / 8" )				
				.toString()), 0, ApplicationData.defaultFont.getFontHeight()/2 , 20, 0 );
		    	
		    	
	    	} else if( selectedRaceType == RACE_TYPE_14MILE) {
	    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( m_nStateTime )), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );

	    		// Car 0 is the human car. The hint can only appear in the 1/4 mile, because Load2
	    		// turns on the manual gear only there.
	    		if( testApp.GetBolid( 0 ).GetManualGear() && testApp.GetBolid( 0 ).IsMaxManualVelocity() ) {
		        		Utils.drawString( ApplicationData.lp.getTranslatedString(Options.languageID, 	"TID_GEAR_UP"), ApplicationData.screenWidth/2, 4 * ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
		        	}
	    	} else if( selectedRaceType == RACE_TYPE_TIMEATTACK) {
	    		// Example: track 1 in time attack gives 1 * 3 + 2 = 5 as the index into the award
	    		// tables.
	    		int trackID = selectedTrack * 3 + selectedRaceType;
					// Shows the time left until the first award limit that m_nStateTime has not
					// yet passed, with the award name one line below.
					if( m_nStateTime < timeAttack_GoldTime[ trackID ] ) {
			    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( timeAttack_GoldTime[ trackID ] - m_nStateTime )), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			        		Utils.drawString( ApplicationData.lp.getTranslatedString(Options.languageID, "TID_TIME_TO_GOLD_AWARD"), ApplicationData.screenWidth/2, 3 * ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			        	} else if( m_nStateTime < timeAttack_SilverTime[ trackID ] ) {
			    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( timeAttack_SilverTime[ trackID ] - m_nStateTime )), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			        		Utils.drawString( ApplicationData.lp.getTranslatedString(Options.languageID, "TID_TIME_TO_SILVER_AWARD"), ApplicationData.screenWidth/2, 3 * ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			        	} else if( m_nStateTime < timeAttack_BronzeTime[ trackID ] ) {
			    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( timeAttack_BronzeTime[ trackID ] - m_nStateTime )), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			        		Utils.drawString( ApplicationData.lp.getTranslatedString(Options.languageID, "TID_TIME_TO_BRONZE_AWARD"), ApplicationData.screenWidth/2, 3 * ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			        	} else {
		    		// Once every award limit has passed, the timer shows zeros and no award line
		    		// is drawn.
		    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(("00:00:00")), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
		        	}
		    	}
		    	
		//--------------TMPH DRAW-----------------------------------------------------------
		    	int rX = ApplicationData.screenWidth - m_TachoMPH_Texture.GetWidth();
		    	// Places the dial at the bottom right, raised by the pause button's height. The
		    	// RPM dial reuses these coordinates and the MPH texture's size.
		    	int rY = ApplicationData.screenHeight - ObjectsCache.menuSbPAUSE.GetHeight() - m_TachoMPH_Texture.GetHeight();
		    	
		    	if (selectedRaceType == RACE_TYPE_14MILE)
		    		Graphic2D.DrawImage( m_TachoRPM_Texture, rX , rY, 20);
		    	else
		    		Graphic2D.DrawImage( m_TachoMPH_Texture, rX , rY, 20);
		    	
		    	// nitroLevel is fixed point, where 4096 means full.
		    	boolean nitroDraw = true;
		    	long nitroLevel = testApp.GetBolid(0).GetCurrentNitroLevel();

		    	// full nitro blinks
		    	if (nitroLevel >= 4096) {
		    		// Clamped so the bar never draws taller than the texture.
		    		nitroLevel = 4096; 
		    		long time = ApplicationData.getAppTime();
					// Full nitro blinks on a 400 ms cycle and is hidden for the first 200 ms of
					// each cycle.
					if (((time%400) < 200)) {
						nitroDraw = false;
					}
		    	}
		    	if ( nitroDraw) {
		    		// The bar fills from the bottom. For example, level 2048 on a 64-pixel texture
		    		// gives px = 32, so the lower 32 source rows are drawn with their top 32
		    		// pixels above the tacho's bottom edge.
		    		int px = (int) nitroLevel * m_Nitro_Texture.GetHeight() / 4096; 
					Graphic2D.DrawR( m_Nitro_Texture, 0, m_Nitro_Texture.GetHeight() - px, m_Nitro_Texture.GetWidth(), m_Nitro_Texture.GetHeight(), rX, rY + m_TachoMPH_Texture.GetHeight() - px, 0);
				}
		
		    	
		    	long r = 0;
					// Maps a fixed-point reading to an angle index 0 to 270, where 4096 (full
					// scale) gives 270 and 2048 gives 135. The index is used directly in
					// FXUtility's angle tables.
					if (selectedRaceType == RACE_TYPE_14MILE)
						r = testApp.GetBolid( 0 ).GetTachoRPM()*270/4096;	
		    	else
						r = testApp.GetBolid( 0 ).GetTachoVelocity()*270/4096;
		    	// Needle length is a fifth of the tacho width. The angle vectors are fixed point,
		    	// so the end offsets are divided back by 4096 when drawn from the dial centre.
		    	long rVector0 = FXUtility.m_VectorFromAngleX[ (int) r ]*m_TachoMPH_Texture.GetWidth()/5;
		    	long rVector1 = FXUtility.m_VectorFromAngleY[ (int) r ]*m_TachoMPH_Texture.GetWidth()/5;
		    	// needle
		    	Graphic2D.DrawLine( 0xFFFFFF, rX + m_TachoMPH_Texture.GetWidth()/2, rY + m_TachoMPH_Texture.GetHeight()/2, rX + m_TachoMPH_Texture.GetWidth()/2 - (int)( rVector0/4096), rY + m_TachoMPH_Texture.GetHeight()/2 + (int) (rVector1/4096) );

	    } else if( testApp.m_nGameState == CarEngine2D.ENGINE2D_STATE_ON_FINISH ) {
	    	// After the finish, place is ranked by total time instead of distance: start at the
	    	// car count and drop by one for each opponent with a larger time.
	    	if( selectedRaceType == RACE_TYPE_RACE ) {
		    	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( testApp.GetBolid( 0 ).GetTotalTime() )), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
		    	int time = testApp.GetBolid( 0 ).GetTotalTime();
		    	int place = testApp.m_nNrOfBolids;
		    	for (int i = 1; i < testApp.m_nNrOfBolids; ++i) {
		    		if (time < testApp.GetBolid( i ).GetTotalTime()) {
		    			--place;
		    		}
		    	}
		    	Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(new StringBuffer()
				.append( " " )
				.append( place )
				.append( " / 8" )				
				.toString()), 0, ApplicationData.defaultFont.getFontHeight()/2 , 20, 0 );
		      
	    	} else if( selectedRaceType == RACE_TYPE_14MILE) {
	    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( testApp.GetBolid( 0 ).GetTotalTime() )), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
	    	} else if( selectedRaceType == RACE_TYPE_TIMEATTACK) {
	    		// Same award ladder as during the race, but based on the car's final total time,
	    		// so the displayed values stop changing.
	    		int trackID = selectedTrack * 3 + selectedRaceType;
					if( testApp.GetBolid( 0 ).GetTotalTime() < timeAttack_GoldTime[ trackID ] ) {
			    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( timeAttack_GoldTime[ trackID ] - testApp.GetBolid( 0 ).GetTotalTime())), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			    		Utils.drawString( ApplicationData.lp.getTranslatedString(Options.languageID, "TID_TIME_TO_GOLD_AWARD"), ApplicationData.screenWidth/2, 3 * ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			    	} else if( testApp.GetBolid( 0 ).GetTotalTime() < timeAttack_SilverTime[ trackID ] ) {
			    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( timeAttack_SilverTime[ trackID ] - testApp.GetBolid( 0 ).GetTotalTime())), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			    		Utils.drawString( ApplicationData.lp.getTranslatedString(Options.languageID, "TID_TIME_TO_SILVER_AWARD"), ApplicationData.screenWidth/2, 3 * ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			    	} else if( testApp.GetBolid( 0 ).GetTotalTime() < timeAttack_BronzeTime[ trackID ] ) {
			    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(HUD.formatTimeAsc( timeAttack_BronzeTime[ trackID ] - testApp.GetBolid( 0 ).GetTotalTime())), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			    		Utils.drawString( ApplicationData.lp.getTranslatedString(Options.languageID, "TID_TIME_TO_BRONZE_AWARD"), ApplicationData.screenWidth/2, 3 * ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			    	} else {
			    		Utils.drawString( ApplicationData.defaultFont.encodeDynamicString(("00:00:00")), ApplicationData.screenWidth/2, ApplicationData.defaultFont.getFontHeight()/2 , 17, 0 );
			    	}
	    	}
	    		
	    } 
	} 
	    


	/**
	 * Places billboard type 19 on the centre line twice: at 2*1024*1000 = 2048000 from the start,
	 * and at the track's finish distance. Each object records its distance and is attached to the
	 * piece that owns the found node.
	 */
	public static void GenerateObjects_Level1() {
		Vector3FX pos = new Vector3FX();
		Vector2FX dir = new Vector2FX();        
		CGTrackNode node = null;		
		CGBillboardObject obj = null;
		long distFromStart = 2*1024*1000;
		
		{
			node = testApp.GetTrack().FindPlaceOnTrack3D( distFromStart, 0, null, pos, dir );
			// FindPlaceOnTrack3D can return null for a distance it cannot place; that spot is then
			// skipped without error.
			if( node != null ) { 
                obj = CGBillboardObject.CreateBillboardObject( 19, pos.x, pos.y, pos.z );
            	obj.m_fxDistanceFromStart = distFromStart;
            	node.m_pTrackPiece.AddObject( obj );
            } 
			
		}
		
		{		
			node = testApp.GetTrack().FindPlaceOnTrack3D( testApp.GetTrack().m_fxTrackFinishDist, 0, null, pos, dir );
			if( node != null ) { 
                obj = CGBillboardObject.CreateBillboardObject( 19, pos.x, pos.y, pos.z );
            	obj.m_fxDistanceFromStart = testApp.GetTrack().m_fxTrackFinishDist;
            	node.m_pTrackPiece.AddObject( obj );
            } 
		}
	}
	
	/**
	 * Posts go on both sides at 4200 from the centre every 2048000, starting at 4096000. Lamps go
	 * on the left at 2000 from the centre, starting at 8192000 with a random spacing. Each
	 * do-while places at least one object before checking against m_fxTrackLength.
	 */
	public static void GenerateObjects_Level2() {
		Vector3FX pos = new Vector3FX();
		Vector2FX dir = new Vector2FX();        
		CGTrackNode node = null;		
		CGBillboardObject obj = null;
		long distFromStart = 4*1024*1000;

        		
		// generate post
		{
		
			long x = 4200;
			distFromStart = 4*1024*1000;
			do {			
				// Positive x places type 23 on one side, and the loop below places type 24 at -x
				// at the same distances.
				node = testApp.GetTrack().FindPlaceOnTrack3D( distFromStart, x, null, pos, dir );
				if( node != null ) { 
	                obj = CGBillboardObject.CreateBillboardObject( 23, pos.x, pos.y, pos.z );
	            	obj.m_fxDistanceFromStart = distFromStart;
	            	node.m_pTrackPiece.AddObject( obj );
	            } 
				distFromStart += 2*1024*1000;
			} while(distFromStart <= testApp.GetTrack().m_fxTrackLength);
				
		}
		
		
		{
			
			long x = 4200;
			distFromStart = 4*1024*1000;
			do {
							        		
				node = testApp.GetTrack().FindPlaceOnTrack3D( distFromStart, -x, null, pos, dir );
				if( node != null ) { 
	                obj = CGBillboardObject.CreateBillboardObject( 24, pos.x, pos.y, pos.z );
	            	obj.m_fxDistanceFromStart = distFromStart;
	            	node.m_pTrackPiece.AddObject( obj );
	            } 
  			
				 distFromStart += 2*1024*1000;
			} while(distFromStart <= testApp.GetTrack().m_fxTrackLength);
	
		}		
		
		
		//generate lamps
		{
			
			long x = 2000;
			distFromStart = 8*1024*1000;
			do {			
				node = testApp.GetTrack().FindPlaceOnTrack3D( distFromStart, -x, null, pos, dir );
				if( node != null ) { 
	                obj = CGBillboardObject.CreateBillboardObject( 21, pos.x, pos.y, pos.z );
	            	obj.m_fxDistanceFromStart = distFromStart;
	            	node.m_pTrackPiece.AddObject( obj );
	            } 
			
				// Spacing is (3200 + nextInt() % 1000) * 4096. Java's remainder keeps the
				// dividend's sign, so a negative nextInt can shorten the step to as little as 2201
				// units.
				distFromStart += (3200 + (RandSync.nextInt() % 1000)) * 4096;
			} while(distFromStart <= testApp.GetTrack().m_fxTrackLength);
		}
	}
	
	
	/**
	 * Scatters objects of types 22 and 14 from 409600 (400 units) onward, every (400 + nextInt() %
	 * 100) units, on a random side between 4001 and 11999 units from the centre.
	 */
	public static void GenerateObjects_Level3() {
		
		Vector3FX pos = new Vector3FX();
		Vector2FX dir = new Vector2FX();
		CGTrackNode node = null;		
		CGBillboardObject obj = null;
		long distFromStart = 400*1024;
	
		do {		
			long distFromCenter = 8000 + (RandSync.nextInt() % 4000);
			if ((RandSync.nextInt() % 2) == 0) distFromCenter = -distFromCenter;
			
			node = testApp.GetTrack().FindPlaceOnTrack3D( distFromStart, distFromCenter, null, pos, dir );
			
			if( node != null ) { 
	        	
				// 0 selects type 22 and 1 selects type 14. The side does not change the type here,
				// unlike the far buildings and grandstands.
				int rand = RandSync.nextInt(2);
				int type = -1;
				if (rand == 0) {
					if (distFromCenter < 0)
						type = 22;
					else 
						type = 22;	
				} else if (rand == 1) {
					if (distFromCenter < 0)
						type = 14;
					else
						type = 14;
				} 
					
				obj = CGBillboardObject.CreateBillboardObject( type, pos.x, pos.y, pos.z );
	        	
	        	obj.m_fxDistanceFromStart = distFromStart;
	        	node.m_pTrackPiece.AddObject( obj );
	            
			} 
			
			
			distFromStart += (400 + (RandSync.nextInt() % 100 )) * 4096;
		} while(distFromStart <= testApp.GetTrack().m_fxTrackLength);
	
	}

	/**
	 * Places grandstands at 7000 from the centre on a random side, starting at 4096000, with
	 * spacing (1000 + nextInt() % 500) units. The remainder by 3 picks type 17, 15 or 12, and a
	 * negative remainder falls into the last branch, which gives 12.
	 */
	public static void GenerateGrandstands() {
		
		Vector3FX pos = new Vector3FX();
		Vector2FX dir = new Vector2FX();
		CGTrackNode node = null;		
		CGBillboardObject obj = null;
		long distFromStart = 4*1024* 1000;
	
		do {		
			long distFromCenter = 7000;
			if ((RandSync.nextInt() % 2) == 0) distFromCenter = -distFromCenter;
			
			node = testApp.GetTrack().FindPlaceOnTrack3D( distFromStart, distFromCenter, null, pos, dir );
			
			if( node != null ) { 
	        	
				int rand = RandSync.nextInt() % 3;
				int type = -1;
				if (rand == 0) {
					type = 17;
				} else if (rand == 1) {
					type = 15;
				} else {
					type = 12;
				} 
					
				// left-side variant follows the right-side one
				if( distFromCenter < 0 ) {
					// The left-side variant follows the right-side one, so types 18, 16 and 13 are
					// used only at negative distances from the centre.
					type++;
				}
					
				obj = CGBillboardObject.CreateBillboardObject( type, pos.x, pos.y, pos.z );
	        	
	        	obj.m_fxDistanceFromStart = distFromStart;
	        	node.m_pTrackPiece.AddObject( obj );
	            
			} 
			
			
			distFromStart += (1000 + (RandSync.nextInt() % 500 )) * 4096;
		} while(distFromStart <= testApp.GetTrack().m_fxTrackLength);
	
	}
	
	/**
	 * Places far buildings between 16001 and 19999 units from the centre on a random side,
	 * starting at 4*1024*1500 = 6144000, with the same spacing rule as the grandstands. Right-side
	 * types are 8 and 10, and left-side types are 9 and 11.
	 */
	public static void GenerateFarBuildings() {
		Vector3FX pos = new Vector3FX();
		Vector2FX dir = new Vector2FX();
		CGTrackNode node = null;		
		CGBillboardObject obj = null;
		long distFromStart = 4*1024*1500;
		do {		
			long distFromCenter = 18000 + (RandSync.nextInt()%2000);
			// The side is decided before the lookup, so the type chosen below can match the side
			// the object lands on.
			if ((RandSync.nextInt() % 2) == 0) distFromCenter = -distFromCenter;
			
			node = testApp.GetTrack().FindPlaceOnTrack3D( distFromStart, distFromCenter, null, pos, dir );
			
			if( node != null ) { 
	        	
				int rand = RandSync.nextInt(2);
				int type = -1;
				if (rand == 0) {
					if (distFromCenter < 0)
						type = 9;
					else 
						type = 8;	
				} else if (rand == 1) {
					if (distFromCenter < 0)
						type = 11;
					else
						type = 10;
				} 
					
				obj = CGBillboardObject.CreateBillboardObject( type, pos.x, pos.y, pos.z );
	        	
	        	obj.m_fxDistanceFromStart = distFromStart;
	        	node.m_pTrackPiece.AddObject( obj );
	            
			} 
			
			
			distFromStart += (1000 + (RandSync.nextInt() % 500 )) * 4096;
		} while(distFromStart <= testApp.GetTrack().m_fxTrackLength);
		
	
	}
	
}
