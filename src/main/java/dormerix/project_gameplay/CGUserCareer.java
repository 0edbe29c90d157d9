package dormerix.project_gameplay;

import dormerix.project_gui.EditChampionshipsUserName;
import dormerix.system.BGStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's career: money, fame, karts and the championship under way. Kept in the record
 * store "GameState".
 */
public class CGUserCareer
{
	public static final int NUM_KARTS = 3;
	public static final int NUM_RACES = 9;
	public static final int NUM_CARS = 8;

	/**
	 * Race id of the championship (0..8) -> track (0..4); the championship races on these tracks
	 * and finishing race r there opens RACE_TRACK[r] for single races and time attack.
	 */
	public static final int[] RACE_TRACK = {0, 0, 1, 1, 2, 2, 3, 3, 4};

	/**
	 * The kart unlock rule, in this one place: kart k is available from KART_FAME_POINTS[k] fame
	 * points on.
	 */
	public static final int[] KART_FAME_POINTS = {0, 1500, 3000};

	public static int currentKart = 0;
	public static CGKart[] playerKarts = new CGKart[NUM_KARTS];
	public static int m_nRaceID = 0;
	/**
	 * Championship points by bolid index (0 is the player).
	 */
	public static int[] generalClasification = new int[NUM_CARS];
	/**
	 * Set by GeneralListScreen for each championship race id finished.
	 */
	public static boolean[] tracksUnlocked = new boolean[NUM_RACES];
	public static int cash = 0;
	public static int famePoints = 0;
	public static boolean championshipStarted = false;

	/**
	 * The arrays start with null karts; Reset fills them before any other code can read or
	 * serialize them.
	 */
	static
	{
		Reset();
	}

	/**
	 * Track 0 is always open; another track opens once a championship race on it is finished.
	 */
	public static boolean isTrackUnlocked(int track)
	{
		if(track == 0)
			return true;
		for(int r = 0; r < RACE_TRACK.length; r++)
		{
			// Race r opens track RACE_TRACK[r], e.g. finishing race 2 or race 3 opens track 1.
			if(tracksUnlocked[r] && RACE_TRACK[r] == track)
				return true;
		}
		return false;
	}

	public static boolean isKartAvailable(int kart)
	{
		// An out-of-range kart is reported as unavailable instead of indexing past the table.
		if(kart < 0 || kart >= KART_FAME_POINTS.length)
			return false;
		return GetFamePoints() >= KART_FAME_POINTS[kart];
	}

	public static int GetFamePoints()
	{
		return famePoints;
	}

	/**
	 * 1-based place of the player (bolid 0) in the championship points; a tie goes to the
	 * player, as the standings list it first.
	 */
	public static int FindHumanPosition()
	{
		return positionByPoints(generalClasification, 0);
	}

	/**
	 * 1-based place of entry index by points, higher first; on equal points the lower index is
	 * ahead (the order GeneralListScreen lists them in).
	 */
	public static int positionByPoints(int[] points, int index)
	{
		int place = 1;
		for(int i = 0; i < points.length; i++)
		{
			// Points {10, 12, 10} and index 2: index 1 has more and index 0 ties with a lower
			// index, so place 3.
			if(points[i] > points[index] || (points[i] == points[index] && i < index))
				place++;
		}
		return place;
	}

	/**
	 * First-start values in memory; the player's nick is left as it is.
	 */
	public static void Reset()
	{
		currentKart = 0;
		for(int i = 0; i < NUM_KARTS; i++)
			playerKarts[i] = new CGKart();
		m_nRaceID = 0;
		// Fresh arrays rather than cleared ones; anyone still holding the old arrays keeps the old
		// values.
		generalClasification = new int[NUM_CARS];
		tracksUnlocked = new boolean[NUM_RACES];
		cash = 0;
		famePoints = 0;
		championshipStarted = false;
	}

	public static void ResetAll()
	{
		Reset();
		writeToStore();
	}

	/**
	 * Returns false when nothing was saved yet or reading failed; the values then stay as they
	 * were.
	 */
	public static boolean readFromStore()
	{
		BGStore s = BGStore.openStoreToRead("GameState");
		try
		{
			DataInputStream in = s.getInStream();
			// An empty record means nothing was saved yet.
			if(in == null || in.available() <= 0)
				return false;
			deSerialize(in);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
		finally
		{
			// Runs on every path, including the early return and a failed read.
			s.close();
		}
	}

	public static void writeToStore()
	{
		BGStore s = BGStore.openStoreToWrite("GameState");
		try
		{
			serialize(s.getOutStream());
		}
		catch(IOException e) {}
		s.close();
	}

	/**
	 * The layout written here is what deSerialize() reads back, field by field.
	 */
	private static void serialize(DataOutputStream os) throws IOException
	{
		// Any change to this order or these fields must be made in deSerialize too. An older,
		// shorter record then ends early, so readFromStore returns false and leaves the values
		// unchanged.
		os.writeInt(currentKart);
		for(int i = 0; i < NUM_KARTS; i++)
		{
			os.writeInt(playerKarts[i].gearratio);
			os.writeInt(playerKarts[i].suspension);
			os.writeInt(playerKarts[i].brakebias);
		}
		os.writeInt(m_nRaceID);
		for(int i = 0; i < NUM_CARS; i++)
			os.writeInt(generalClasification[i]);
		for(int i = 0; i < NUM_RACES; i++)
			os.writeBoolean(tracksUnlocked[i]);
		os.writeInt(cash);
		os.writeInt(famePoints);
		os.writeBoolean(championshipStarted);
		// writeUTF cannot take null, so a missing nick is stored as an empty string.
		os.writeUTF(EditChampionshipsUserName.playerNick == null ? "" : EditChampionshipsUserName.playerNick);
	}

	/**
	 * Reads everything into locals first, so a short or broken record changes nothing.
	 */
	private static void deSerialize(DataInputStream is) throws IOException
	{
		int kart = is.readInt();
		CGKart[] karts = new CGKart[NUM_KARTS];
		for(int i = 0; i < NUM_KARTS; i++)
		{
			karts[i] = new CGKart();
			karts[i].gearratio = is.readInt();
			karts[i].suspension = is.readInt();
			karts[i].brakebias = is.readInt();
		}
		int raceID = is.readInt();
		int[] points = new int[NUM_CARS];
		for(int i = 0; i < NUM_CARS; i++)
			points[i] = is.readInt();
		boolean[] unlocked = new boolean[NUM_RACES];
		for(int i = 0; i < NUM_RACES; i++)
			unlocked[i] = is.readBoolean();
		int newCash = is.readInt();
		int newFame = is.readInt();
		boolean started = is.readBoolean();
		String nick = is.readUTF();

		// Falls back to kart 0, so playerKarts[currentKart] always stays in range.
		currentKart = (kart >= 0 && kart < NUM_KARTS) ? kart : 0;
		playerKarts = karts;
		// NUM_RACES means the last race is over and the end of the career is due.
		m_nRaceID = Math.max(0, Math.min(NUM_RACES, raceID));
		generalClasification = points;
		tracksUnlocked = unlocked;
		cash = newCash;
		famePoints = newFame;
		championshipStarted = started;
		EditChampionshipsUserName.playerNick = nick;
	}
}
