package dormerix.system;

import dormerix.core.ApplicationData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The settings, kept in the record store "Configuration".
 */
public class Options
{
	/**
	 * Kept through reset(). Only readFromStore changes it from the first-start value.
	 */
	public static int languageID = 0;
	public static boolean Vibration = true;

	/**
	 * Back to the values of a first start: vibration and sound on, the lowest volume. The language
	 * the screens show stays; with no settings saved, the next start asks for it again.
	 */
	public static void reset()
	{
		Vibration = true;
		SoundEngine.soundVolume = SoundEngine.SOUND_VOLUME_LOW;
		if (ApplicationData.soundEngine != null)
			ApplicationData.soundEngine.enableSound();
	}

	/**
	 * Returns false when no settings were saved yet, so the game knows it is a first start.
	 */
	public static boolean readFromStore()
	{
		BGStore s = BGStore.openStoreToRead("Configuration");
		try
		{
			DataInputStream in = s.getInStream();
			// An empty or absent store reads nothing and reports a first start.
			if (in == null || in.available() <= 0)
				return false;
			// Read order must match writeToStore: int, boolean, boolean, int.
			languageID = in.readInt();
			Vibration = in.readBoolean();
			boolean sound = in.readBoolean();
			SoundEngine.soundVolume = in.readInt();
			if (ApplicationData.soundEngine != null)
			{
				if (sound)
					ApplicationData.soundEngine.enableSound();
				else
					ApplicationData.soundEngine.disableSound();
			}
			return true;
		}
		catch (IOException e)
		{
			// A read error also counts as no settings, but values read before the error stay set.
			return false;
		}
		finally
		{
			// Runs on every path, including the early returns.
			s.close();
		}
	}

	public static void writeToStore()
	{
		BGStore s = BGStore.openStoreToWrite("Configuration");
		try
		{
			DataOutputStream out = s.getOutStream();
			// Write order must match readFromStore.
			out.writeInt(languageID);
			out.writeBoolean(Vibration);
			out.writeBoolean(ApplicationData.soundEngine == null || ApplicationData.soundEngine.isSoundEnabled());
			out.writeInt(SoundEngine.soundVolume);
		}
		catch (IOException e) {}
		s.close();
	}
}
