/*
 * Plays one looping MIDI track and a set of indexed WAV effects through MIDP Player objects, gated
 * by enable flags and by a mixing-capability flag that initialize reads. Game code drives it
 * through onGameEvent, which maps event constants to stopping music, prefetching effects, playing
 * effect slots or stepping the shared static volume. Effect players live in an array indexed by
 * the same slot constants that index soundNames; they are created lazily, reused while open, and
 * released by stopSound or stopAllSounds. Effects cannot play until initialize sets
 * deviceIsMixCapable, since it starts false and both effect paths return early while it is false.
 */
package dormerix.system;

import dormerix.core.ApplicationData;
import dormerix.core.Log;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundEngine {
	private static int MUSIC_DEFAULT_VOLUME = 50;
	private static int DEFAULT_SFX_VOLUME 	= 40;

	/**
	 * The four levels form the cycle stepped by SOUND_VOLUME_CHANGED: 0, 30, 60, 100, then back to
	 * 0. Each value is passed unchanged to VolumeControl.setLevel, which takes 0 to 100.
	 */
	public static int SOUND_VOLUME_SILENCE 	= 0;
	public static int SOUND_VOLUME_LOW 	= 30;
	public static int SOUND_VOLUME_MEDIUM 	= 60;
	public static int SOUND_VOLUME_HIGH 	= 100;

	/**
	 * Size of the effect player array; stopAllSounds walks all 15 slots, while soundNames defines
	 * five.
	 */
	private static final int MAXIMUM_NUMBER_OF_SOUNDS = 15;

	/**
	 * Set only by initialize; while false, prefechSound and _playSound return at once, but music
	 * is unaffected.
	 */
	private boolean deviceIsMixCapable = false;
	
	/**
	 * Static, so one level is shared by every instance; it is applied to the music player and to
	 * each effect as it starts.
	 */
	public static int soundVolume = SoundEngine.SOUND_VOLUME_LOW;
	
	/**
	 * enableSound gates both music and effects, while enableSFX gates effects only.
	 */
	private boolean enableSound = true;
	private boolean enableSFX	= true;
	
	//game events handled by onGameEvent
	public static final int SOUND_MAIN_MENU_SHOW 		= 0;
	public static final int SOUND_MAIN_MENU_HIDE 		= 1;
	public static final int SOUND_LEVEL_LOADED			= 2;
	public static final int SOUND_COUNT_DOWN_STARTED 	= 3;	
	public static final int SOUND_RACE_STARTED 			= 4;
	public static final int SOUND_GAME_PAUSED			= 5;
	public static final int SOUND_GAME_RESUMED			= 6;
	public static final int SOUND_RACE_FINISHED			= 7;
	public static final int SOUND_SKATE_1				= 8;
	public static final int SOUND_SKATE_2				= 9;
	public static final int SOUND_ITEM_CHANGED			= 10;
	public static final int SOUND_ITEM_SELECTED			= 11;
	public static final int SOUND_NITRO_AVAILABLE		= 12;
	public static final int SOUND_NITRO_LAUNCHED		= 13;
	public static final int SOUND_ENABLED				= 14;
	public static final int SOUND_DISABLED				= 15;
	public static final int SOUND_BEEP_1				= 16;
	public static final int SOUND_BEEP_2				= 17;
	public static final int SOUND_RABBIT				= 18;
	
	public static final int SOUND_VOLUME_CHANGED		= 19;
	
	private Player musicPlayer;
	/**
	 * Slot i holds the player for soundNames[i]; null means it was never created or has been
	 * released.
	 */
	private Player player[] = new Player[MAXIMUM_NUMBER_OF_SOUNDS];
	/**
	 * preCacheSounds prefetches only indices below this array's length whose entry is true, so
	 * with four entries slot 4 (START_2) is created on its first play instead.
	 */
	private boolean preFetchable[] = {true, true, true, true};
	

	
	/**
	 * Resource paths suited to startMID; this class never indexes the array itself.
	 */
	public static String[] gameMusics =
	{
	        "/antigravity.mid",
	        "/skiJump.mid",
	        "/antigravity.mid",
	        "/antigravity.mid",

	        "/skiJump.mid",
	        "/antigravity.mid",
	        "/antigravity.mid",
	        "/skiJump.mid",
	        "/skiJump.mid",
	        "/antigravity.mid",

	        "/skiJump.mid",
	        "/skiJump.mid",
	        "/antigravity.mid",
	        "/skiJump.mid",
	        "/skiJump.mid",
	        "/antigravity.mid",
	        "/skiJump.mid",
	        "/antigravity.mid",
	};

	/**
	 * Slot indices shared by soundNames and the player array.
	 */
	public static final int CROWD		= 0;
	public static final int SKATE_1		= 1;
	public static final int SKATE_2		= 2;
	public static final int START_1		= 3;
	public static final int START_2		= 4;
	
	public static String[] soundNames =
	{
	        "/crowd_1.wav",  /** crowd **/
	        "/snow_skate_1.wav",  /** snow skate **/
	        "/snow_skate_2.wav",  /** snow skate **/
	        "/beep_start_1.wav",  /** count down 1 **/
	        "/beep_start_2.wav"  /** count down 2 **/
	};

	public boolean isDeviceSupportMixing()
	{
		return this.deviceIsMixCapable;
	}
	
	public void enableSound()
	{
		this.enableSound = true;
	}

	public void disableSound()
	{
		this.enableSound = false;
	}
	
	public boolean isSoundEnabled()
	{
		return this.enableSound;
	}

	/**
	 * Flips only the flag; players already running keep playing, and only later starts are
	 * blocked.
	 */
	public void turnOnOrOff()
	{
		this.enableSound = !this.enableSound;
	}

	/**
	 * Logs the request even when sound is disabled, then returns without touching any track
	 * already playing. Any failure is caught and logged, leaving musicPlayer null or holding the
	 * new player.
	 */
	public void startMID(String sound)
	{
		System.out.println("SOUND TO LAUNCH: " + sound);

		if(!enableSound){
			return;
		}
		
		try {

			System.out.println("SOUND NAME: " + sound);
			
			// Any running track is stopped and closed before the new player replaces it, so only
			// one music player is held at a time.
			if(musicPlayer != null)
			{
				musicPlayer.stop();
				musicPlayer.close();
				musicPlayer = null;
			}
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(sound), "audio/midi");
			// The loop count must be set before start; -1 repeats the track until it is stopped.
			musicPlayer.setLoopCount(-1);
			musicPlayer.start();
			// A player may offer no volume control, so the null check lets playback go on at the
			// device default.
			VolumeControl volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(soundVolume);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.DEBUG_LOG(2, "Playing mid failed");
		}
	}
	
	/**
	 * Touches only the music player; effect players pick up the new level the next time they
	 * start.
	 */
	public void setVolume(){
		
		if(musicPlayer != null) {
			VolumeControl volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(soundVolume);
			}			
		}
	}
	
	/**
	 * stop keeps the player and its position, so resumeMID can continue the track with start.
	 */
	public void pauseMID() {
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
			}			
		} catch (Exception e) {
			/** ERROR while pausing media **/
		}
	}

	public void resumeMID() {
		try {
			if (musicPlayer != null) {
				musicPlayer.start();
			}			
		} catch (Exception e) {
			/** ERROR while resuming media **/
		}
	}
	
	/**
	 * Releases the player; afterwards pauseMID and resumeMID do nothing until startMID creates a
	 * new one.
	 */
	public void stopMID() {
		try {
			if (musicPlayer!=null) {
				musicPlayer.stop();
				musicPlayer.close();
				musicPlayer=null;
			}			
		} catch (Exception e) {
			/** ERROR while stopping media **/
		}
	}
	
	/**
	 * An index outside 0 to 14 throws an array index exception, which the catch swallows like any
	 * player error.
	 */
	public void stopSound(int soundIndex) {
		try {
			if (player[soundIndex] != null)
			{
				player[soundIndex].stop();				
				player[soundIndex].close();
				player[soundIndex] = null;
			} 	
		} catch (Exception e) {
			/** ERROR while stopping media **/
		}
	}	
	
	public void pauseSound(int soundIndex) {
		try {
			if (player[soundIndex] != null)
			{
				player[soundIndex].stop();		
			} 
		} catch (Exception e) {
			/** ERROR while pausing media **/
		}
	}		
	
	public void stopAllSounds() {
	    stopMID();
        for (int i=0; i<MAXIMUM_NUMBER_OF_SOUNDS; i++) {
            stopSound(i);
        }
	}	
	
	private void preCacheSounds() {
        for (int i=0; i<soundNames.length; i++) {
            if( i < this.preFetchable.length && this.preFetchable[i] )
            {
                prefechSound(i);
            }
        }
	}
	
	public boolean initialize() {
		try {
			// getProperty returns null when the property is undefined; compareTo then throws, the
			// catch returns false, and the flag stays false. The value "true" gives compareTo 0,
			// so the flag becomes true.
			deviceIsMixCapable = System.getProperty("supports.mixing").compareTo("true") == 0;
			return true;
		} catch (Exception e) {
			return false;
		}
	}	

	/**
	 * Realizing and prefetching ahead moves loading work out of the later start call; an existing
	 * player for the slot is reused.
	 */
	public void prefechSound(int id){

		if(!enableSound || !enableSFX || !deviceIsMixCapable){
			return;
		}

		try {
			if (player[id] == null) {
				player[id] = Manager.createPlayer(getClass().getResourceAsStream(this.soundNames[id]), "audio/x-wav");
			}
			player[id].realize();
			player[id].prefetch();
		} catch (Exception e) {
			// fall back to mpeg if wav could not be loaded
			try {
				// the wav player that failed is replaced, not realized again
				if (player[id] != null) player[id].close();
				// The same resource is opened again as MPEG; a second failure is ignored.
				player[id] = Manager.createPlayer(getClass().getResourceAsStream(this.soundNames[id]), "audio/mpeg");
				player[id].realize();
				player[id].prefetch();
			} catch (Exception e1) {
			}
		}

	}

	private void playSound(int id) {
		_playSound(id, false);
	}

	/**
	 * Creates the slot's player on demand with the WAV type only; errors are ignored so a missing
	 * effect never interrupts the game.
	 */
	private void _playSound(int id, boolean loop) {

		if(!enableSound || !enableSFX || !deviceIsMixCapable){
			return;
		}

		try {

			if(player[id] == null){
			    player[id] = Manager.createPlayer(getClass().getResourceAsStream(soundNames[id]), "audio/x-wav");
			}
			
			
				//Need to make sure the sfx is not already started
				if(player[id].getState() == Player.STARTED )
				{
					return;
				}
				
				if (loop) {
					// With loop false the loop count is left as it was, so a slot earlier set to
					// -1 keeps looping.
					player[id].setLoopCount(-1);
				}

				player[id].start();

				// The volume is set after start, so the current shared level applies on every
				// play.
				VolumeControl volumeControl = (VolumeControl) player[id].getControl("VolumeControl");
				if (volumeControl != null) {
					volumeControl.setLevel(soundVolume);
				}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Events with no case, such as SOUND_SKATE_1 and SOUND_ITEM_CHANGED, fall to default and, like
	 * the empty cases, do nothing.
	 */
	public void onGameEvent(int event, Object data) {
	    switch (event) {
        case SOUND_MAIN_MENU_SHOW:
            break;
        case SOUND_MAIN_MENU_HIDE:
            break;
        case SOUND_LEVEL_LOADED:
            // Music is stopped before effects are prefetched, so a level starts with no track
            // until startMID is called.
            stopMID();
            preCacheSounds();
            break;
        case SOUND_COUNT_DOWN_STARTED:
            break;
        case SOUND_RACE_STARTED:
            break;
        case SOUND_GAME_PAUSED:
            break;
        case SOUND_GAME_RESUMED:
            break;
        case SOUND_RACE_FINISHED:
            playSound(CROWD);
            break;

        case SOUND_ITEM_SELECTED:
            break;
        case SOUND_NITRO_AVAILABLE:
            break;
        case SOUND_NITRO_LAUNCHED:
            break;
        case SOUND_ENABLED:
            enableSound = true;
            break;
        case SOUND_DISABLED:
            // Stops players on the instance held by ApplicationData, then clears the flag on this
            // instance.
            ApplicationData.soundEngine.stopAllSounds();
            enableSound = false;
            break;
        case SOUND_BEEP_1:
            playSound(START_1);
            break;
        case SOUND_BEEP_2:
            playSound(START_2);
            break;

        case SOUND_VOLUME_CHANGED:
            // Each event steps the volume one level. Leaving silence turns sound back on, and
            // leaving HIGH stops everything and disables sound.
            if (SoundEngine.SOUND_VOLUME_SILENCE == soundVolume)
            {
                enableSound = true;
                soundVolume = SOUND_VOLUME_LOW;
                setVolume();
            }
            else if (SoundEngine.SOUND_VOLUME_LOW == soundVolume)
            {
                soundVolume = SOUND_VOLUME_MEDIUM;
                setVolume();
            }
            else if (SoundEngine.SOUND_VOLUME_MEDIUM == soundVolume)
            {
                soundVolume = SOUND_VOLUME_HIGH;
                setVolume();
            }
            else if (SoundEngine.SOUND_VOLUME_HIGH == soundVolume)
            {
                // From HIGH no setVolume call is made; players are stopped instead. Starting at
                // LOW, three events give 60, 100, then 0 with sound disabled, and a fourth gives
                // 30 with sound on but no music until startMID runs. A level matching none of the
                // four leaves everything unchanged.
                ApplicationData.soundEngine.stopAllSounds();
                enableSound = false;
                soundVolume = SOUND_VOLUME_SILENCE;
            }
            break;
        default:
            break;
        }
	}

    void playerUpdate(Player player, String event, Object eventData) {
	}

}
