/*
 * Tracks achievement completion and per-track medal counts in static state that the whole game
 * shares, and shows the achievements one at a time on a browsing screen. Gameplay code records
 * medals through addMedal and calls wonRace, checkAchievements or complete. Each new completion
 * queues a translated notice and header, and checkAchievementToShowExists turns these into
 * AchievementCompleted screens one at a time. A screen instance moves selectedAchievement with
 * arrow buttons and refreshes its cached text and image before draw uses them. readFromStore and
 * writeToStore keep the same state in the "Achievements" store, in one field order.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIAnimatedButtonH;
import dormerix.core_gui.UIButton;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.CGTexture;
import dormerix.graphic2d.Graphic2D;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.BGStore;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class OtherAchievements extends MainUSRScreen
{
	/**
	 * Sizes completedAchievements and sets how many booleans are written and read, one for each
	 * index 0 to 12 below.
	 */
	public static final int NUM_OTHER_ACHIEVEMENTS	= 13;

	private final int LEFT_ARROW_ID = 100;
	private final int RIGHT_ARROW_ID = 101;

	/**
	 * The medal constants are column indexes into numMedals, so gold 0, silver 1 and bronze 2 are
	 * the only values addMedal accepts.
	 */
	public static final int MEDAL_BRONZE = 2;
	public static final int MEDAL_SILVER = 1;
	public static final int MEDAL_GOLD = 0;
	public static final int LAPS_TO_BE_EXPERIENCED_DRIVER = 50;

	private int alignStarY;

	/**
	 * Translation keys indexed by achievement; browsing wraps over the header array's length, and
	 * the position label shows this array's length as the total.
	 */
	static private String[] achievementFullDesccription = {
		"ACHIEVEMENTS_FULL_0",
		"ACHIEVEMENTS_FULL_1",
		"ACHIEVEMENTS_FULL_2",
		"ACHIEVEMENTS_FULL_3",
		"ACHIEVEMENTS_FULL_4",
		"ACHIEVEMENTS_FULL_5",
		"ACHIEVEMENTS_FULL_6",
		"ACHIEVEMENTS_FULL_7",
		"ACHIEVEMENTS_FULL_8",
		"ACHIEVEMENTS_FULL_9"
	};

	public static String[] achievementHeaderDescription = {
		"ACHIEVEMENTS_HEADER_0",
		"ACHIEVEMENTS_HEADER_1",
		"ACHIEVEMENTS_HEADER_2",
		"ACHIEVEMENTS_HEADER_3",
		"ACHIEVEMENTS_HEADER_4",
		"ACHIEVEMENTS_HEADER_5",
		"ACHIEVEMENTS_HEADER_6",
		"ACHIEVEMENTS_HEADER_7",
		"ACHIEVEMENTS_HEADER_8",
		"ACHIEVEMENTS_HEADER_9"
	};

	/**
	 * Read by complete outside championship mode, where only achievements flagged false can be
	 * completed.
	 */
	public static boolean[] championshipsOnly = {
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true
	};


	private static boolean[] completedAchievements = new boolean[OtherAchievements.NUM_OTHER_ACHIEVEMENTS];
	/**
	 * Rows are tracks 0 to 8 and columns are the medal constants, so numMedals[t][m] counts medals
	 * of kind m won on track t.
	 */
	private static int[][] numMedals = new int[9][3];
	public static int numWCWon = 0;

	// World Cup
	public static final int RACE_CHAMPION = 0;
	public static final int NO_COLLISIONS = 1;
	public static final int REAL_CHAMPION = 2;
	public static final int GOLD_TROPHY = 3;
	public static final int SILVER_TROPHY = 4;
	public static final int BRONZE_TROPHY = 5;
	public static final int UNLOCK_ALL_CARS = 6;
	public static final int WINTER_MASTER = 7;
	public static final int ALL_MEDALS = 8;
	public static final int AFRICA_MASTER = 9;
	public static final int WC_TWICE = 10;
	public static final int WC_3TIMES = 11;
	public static final int RAIN_MASTER = 12;

	public static int selectedAchievement = 0;

	private CGTexture achievementImage;

	private Vector mainText;
	int textHeight;
	private String achievementID;

	/**
	 * These two queues run in parallel: complete appends to both and checkAchievementToShowExists
	 * removes from both, so index k of each belongs to the same achievement.
	 */
	private static Vector achievementNoticesToShow = new Vector();
	private static Vector achievementHeadersToShow = new Vector();

	static int numOvertakes = 0;
	static int numLapsTotal = 0;
	static public boolean noCollisions = true;

	/**
	 * Shows only the oldest queued notice and returns true if it switched screens, so one queued
	 * completion is consumed per call.
	 */
	public boolean checkAchievementToShowExists(boolean inGame, UIScreen report)
	{
        if(achievementNoticesToShow.size() > 0)
        {
            UIScreen.SetCurrentScreen( new AchievementCompleted(inGame, report, (String) achievementNoticesToShow.elementAt(0), (String) achievementHeadersToShow.elementAt(0)) );
            achievementNoticesToShow.removeElementAt(0);
            achievementHeadersToShow.removeElementAt(0);
            return true;
        }

        return false;
	}

	/**
	 * Track must be 0 to 8 and medal 0 to 2, or the array access throws.
	 */
	public static int getNumMedals(int track, int medal)
	{
		return numMedals[track][medal];
	}

	public static void addMedal(int track, int medal)
	{
		// A medal value outside 0 to 2 is ignored; the track index is not checked.
		if(medal >= MEDAL_GOLD && medal <= MEDAL_BRONZE)
			numMedals[track][medal]++;
	}

	public void wonRace()
	{
		if(!isCompleted(RACE_CHAMPION))
			complete(RACE_CHAMPION);
	}

	/**
	 * REAL_CHAMPION needs gold on tracks 0 to 8; WINTER_MASTER and AFRICA_MASTER need gold on
	 * track 8, the last row of numMedals; ALL_MEDALS needs every medal kind on tracks 0 to 8.
	 */
	public void checkAchievements()
	{
		boolean success=true;
		for (int i=0; i<9; i++)
		{
			if(numMedals[i][MEDAL_GOLD] == 0)
			{
				success=false;
				break;
			}
		}
		if(success)
			complete(REAL_CHAMPION);

		success=true;
		for (int i=8; i<numMedals.length; i++)
		{
			if(numMedals[i][MEDAL_GOLD] == 0)
				success=false;
		}
		boolean mainTrophies = true;
		for (int i=0; i<4; i++)
		{
			if(numMedals[i][MEDAL_GOLD] == 0)
				mainTrophies = false;
		}
		boolean africaTrophies = true;
		for (int i=8; i<numMedals.length; i++)
		{
			if(numMedals[i][MEDAL_GOLD] == 0)
				africaTrophies = false;
		}
		boolean allMedals=true;
		// Stops at the first track that lacks any one of the three medal kinds.
		for (int j = 0; j<numMedals.length; j++)
		{
			if(numMedals[j][MEDAL_GOLD] == 0 || numMedals[j][MEDAL_SILVER] == 0 || numMedals[j][MEDAL_BRONZE] == 0)
			{
				allMedals = false;
				break;
			}
		}
		if(success)
			complete(WINTER_MASTER);
		if(africaTrophies)
			complete(AFRICA_MASTER);
		if(allMedals)
			complete(ALL_MEDALS);
		// This check does not depend on game mode and queues no notice.
		if(CGUserCareer.isKartAvailable(0) && CGUserCareer.isKartAvailable(1) && CGUserCareer.isKartAvailable(2))
		{
			completeWithoutNotification(UNLOCK_ALL_CARS);
		}
	}

	public OtherAchievements()
	{
		super();

		drawLogo = false;
		drawCash = false;
		drawFP = false;
		drawStrip1 = true;
		drawStrip3 = true;

		setSoftButtonImage(null, null, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "WORLD_CUP_ACHIEVEMENTS")));

		// Fills mainText, achievementID and achievementImage, which draw reads on every frame.
		updateAchievementShown();
		// Example: screenHeight 320, footer height 20 and strip 3 height 40 give strip3Y = 320 -
		// 40 - 20 = 260.
		strip3Y = ApplicationData.screenHeight - ObjectsCache.menuFooterImage.GetHeight() * 2 - MainUSRScreen.getStrip3Height() / 2;
		strip1Y = MainUSRScreen.getStrip1Height();
		// Midpoint between the bottom of strip 1 and the top of strip 3; with strip1Y 30, strip 1
		// height 30 and the values above, (30 + 15 + 260 - 20) / 2 = 142.
		alignStarY = (strip1Y + MainUSRScreen.getStrip1Height() / 2 + strip3Y - MainUSRScreen.getStrip3Height() / 2) / 2;
		int arrowY = alignStarY - ObjectsCache.scrollLeftImg.GetHeight() / 2;
		// The arrows sit one background width either side of the centre, and the right one is
		// shifted by its own width so its right edge lands at centre plus that width.
		int leftArrowX = ApplicationData.screenWidth / 2 - ObjectsCache.achievementBackground.GetWidth();
		int rightArrowX = ApplicationData.screenWidth / 2 + ObjectsCache.achievementBackground.GetWidth() - ObjectsCache.scrollRightImg.GetWidth();

		{
			UIAnimatedButtonH b = new UIAnimatedButtonH(rightArrowX, arrowY, ObjectsCache.scrollRightImg, ObjectsCache.scrollRightWImg, RIGHT_ARROW_ID);
			b.setScreen(this);
			b.setAnimDir(1);
			addButton(b);
		}

		{
			UIAnimatedButtonH b = new UIAnimatedButtonH(leftArrowX, arrowY, ObjectsCache.scrollLeftImg, ObjectsCache.scrollLeftWImg, LEFT_ARROW_ID);
			b.setScreen(this);
			b.setAnimDir(-1);
			addButton(b);
		}

	}

	public static boolean isCompleted(int achievement)
	{
		return completedAchievements[achievement];
	}

	public static void complete(int achievement)
	{
		// An achievement is recorded once; in the championship any achievement counts, in other modes
		// only those whose championshipsOnly flag is false.
		if(!completedAchievements[achievement] && (CGEngine.selectedGameMode != CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS && !championshipsOnly[achievement] || CGEngine.selectedGameMode == CGEngine.TOURNAMENT_TYPE_CHAMPIONSHIPS))
		{
			completedAchievements[achievement] = true;
			// The strings are translated at completion time, so a queued notice keeps the language
			// that was active then.
			achievementNoticesToShow.addElement(ApplicationData.lp.getTranslatedString(Options.languageID, achievementFullDesccription[achievement]));
			achievementHeadersToShow.addElement(ApplicationData.lp.getTranslatedString(Options.languageID, achievementHeaderDescription[achievement]));
		}
	}

	/**
	 * Marks the achievement done in any game mode and queues no notice.
	 */
	public void completeWithoutNotification(int achievement)
	{
		completedAchievements[achievement] = true;
	}

	/**
	 * numOvertakes, numLapsTotal, noCollisions, selectedAchievement and the notice queues keep
	 * their values.
	 */
	public static void reset()
	{
		completedAchievements = new boolean[OtherAchievements.NUM_OTHER_ACHIEVEMENTS];
		numMedals = new int[9][3];
		numWCWon = 0;
	}

	public void draw()
	{
		Utils.drawString(ApplicationData.lp.getTranslatedString(Options.languageID, achievementHeaderDescription[selectedAchievement]), ApplicationData.screenWidth/2, strip1Y, 3, 0);

		Graphic2D.DrawImage(ObjectsCache.achievementBackground, ApplicationData.screenWidth/2, alignStarY, 3);

		// achievementImage is drawn only for completed entries; locked ones show just the
		// background and the locked label.
		if(completedAchievements[selectedAchievement])
		{
			Graphic2D.DrawImage(achievementImage, ApplicationData.screenWidth/2, alignStarY, 3);
		}

		drawMainText(strip3Y);

		Utils.drawString(achievementID, ApplicationData.screenWidth, strip1Y - MainUSRScreen.getStrip1Height() / 2, 40, 0);

		// The locked label is centred between the bottom of strip 3 and the top of the footer.
		if(!completedAchievements[selectedAchievement])
		{
			Utils.drawString(ApplicationData.lp.getTranslatedString(Options.languageID, "TID_LOCKED"), ApplicationData.screenWidth/2, (ApplicationData.screenHeight - ObjectsCache.menuFooterImage.GetHeight() + strip3Y + MainUSRScreen.getStrip3Height() / 2) / 2, 3, 0);
		}

	}


	public boolean rightSoftButton()
	{
		UIScreen.SetCurrentScreen(new SelectGameMode());
		return true;
	}

	public boolean selectLeftAction()
	{
		UIButton b = findByID(LEFT_ARROW_ID);
		if(b != null)
		{
			b.setSelect(true);
			return true;
		}
		return false;
	}

	public boolean selectRightAction()
	{
		UIButton b = findByID(RIGHT_ARROW_ID);
		if(b != null)
		{
			b.setSelect(true);
			return true;
		}
		return false;
	}

	/**
	 * The parent handles the id first; long presses are then ignored, and highlights are cleared
	 * before the selection moves.
	 */
	public boolean actionSoftButton(int id, boolean longPress)
	{
		if (super.actionSoftButton(id, longPress))
			return true;

		if (longPress)
			return false;

		unselectAllButtons();

		if (id == LEFT_ARROW_ID)
			return onLeftAction();
		else if (id == RIGHT_ARROW_ID)
			return onRightAction();
		else
			return false;
	}

	public boolean onLeftAction()
	{
		// Wraps from the first entry to the last, so 0 becomes length - 1.
		selectedAchievement--;
		if(selectedAchievement<0)
		{
			selectedAchievement = achievementHeaderDescription.length - 1;
		}

		updateAchievementShown();

		return true;
	}

	public boolean onRightAction()
	{
		// Wraps from the last entry back to 0.
		selectedAchievement++;
		if(selectedAchievement>=achievementHeaderDescription.length)
		{
			selectedAchievement = 0;
		}

		updateAchievementShown();

		return true;
	}

	public boolean onFireAction()
	{
		return leftSoftButton();
	}

	/**
	 * Splits the description at '+' into lines that fit the screen width; any exception is
	 * swallowed, so the previous text and image stay.
	 */
	private void updateAchievementShown()
	{
		try
		{
			mainText = Utils.splitText(ApplicationData.lp.getTranslatedString(Options.languageID, achievementFullDesccription[selectedAchievement]), "+", ApplicationData.screenWidth, 2);
			// One extra line of spacing is added: three lines with font height 10 give 40.
			textHeight = (mainText.size() + 1) * ApplicationData.smallGreyFont.getFontHeight();
			achievementID = ApplicationData.defaultFont.encodeDynamicString(new StringBuffer().append(selectedAchievement+1).append("/").append(achievementFullDesccription.length).toString());

			// Index 0 of achievementCompleted is used for completed achievements and index 1 for
			// the rest.
			achievementImage = ObjectsCache.achievementCompleted[completedAchievements[selectedAchievement] ? 0 : 1];
		}
		catch (Exception ignored) {}
	}

	private void drawMainText(int y)
	{
		int h = ApplicationData.smallGreyFont.getFontHeight();

		// Resets the clip to the full screen so earlier clipped drawing cannot cut off the
		// description.
		Graphic2D.SetClip(0, 0, ApplicationData.screenWidth, ApplicationData.screenHeight);
		for(int j = 0; j < mainText.size(); j++)
			Utils.drawString((String) mainText.elementAt(j), ApplicationData.screenWidth / 2, y + j * h, 17, 2);
	}

	/**
	 * A missing or empty stream leaves the in-memory state unchanged and still returns true; false
	 * is returned only when something throws.
	 */
	static public boolean readFromStore()
	{
		BGStore s = BGStore.openStoreToRead("Achievements");

		try
		{
			DataInputStream in = s.getInStream();
			if (in != null && in.available() > 0)
				deSerialize(in);

			s.close();

		}
		catch (Exception e)
		{
			s.close();
			return false;
		}

		return true;
	}

	/**
	 * IOExceptions are ignored, and the method gives no result.
	 */
	static public void writeToStore()
	{
		BGStore s = BGStore.openStoreToWrite("Achievements");

		try
		{
			serialize(s.getOutStream());
			s.close();
		}
		catch (IOException ex) {}
	}

	/**
	 * Must read in the same order that serialize writes: 13 booleans, 27 medal ints row by row,
	 * then numWCWon, numOvertakes and numLapsTotal.
	 */
	private static void deSerialize(DataInputStream in) throws IOException
	{
		for(int i = 0; i < NUM_OTHER_ACHIEVEMENTS; i++)
		{
			completedAchievements[i] = in.readBoolean();
		}
		for(int i = 0; i < 9; i++)
			for(int j = 0; j < 3; j++)
			{
				numMedals[i][j] = in.readInt();
			}
		numWCWon = in.readInt();
		numOvertakes = in.readInt();
		numLapsTotal = in.readInt();
	}

	private static void serialize(DataOutputStream os) throws IOException
	{
		for(int i = 0; i < NUM_OTHER_ACHIEVEMENTS; i++)
		{
			os.writeBoolean(completedAchievements[i]);
		}
		for(int i = 0; i < 9; i++)
			for(int j = 0; j < 3; j++)
			{
				os.writeInt(numMedals[i][j]);
			}
		os.writeInt(numWCWon);
		os.writeInt(numOvertakes);
		os.writeInt(numLapsTotal);
	}
}
