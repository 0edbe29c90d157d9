/*
 * Reads the player's and the rival's total times from bolids 0 and 1, picks the winner, credits
 * the win's cash and fame to the career and saves it, all before the screen is first drawn. Draw
 * only shows these stored fields, and OK returns to the main menu.
 */
package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.project_gameplay.CGEngine;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.project_gameplay.HUD;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * Result of the 1/4 mile (two cars): who won, both times, and the award of a win. Awarded and
 * saved by the constructor, which runs once per race.
 */
public class End14MileScreen extends MainUSRScreen
{
	private boolean humanWon;
	private String winnerNick;
	private int humanTime;
	private int rivalTime;
	private int cashAwarded;
	private int fpAwarded;

	public End14MileScreen()
	{
		drawCash = true;
		drawFP = true;

		// Bolid 0 is the player and bolid 1 the rival, so both times are read before the winner is
		// decided.
		humanTime = CGEngine.testApp.GetBolid(0).GetTotalTime();
		rivalTime = CGEngine.testApp.GetBolid(1).GetTotalTime();
		humanWon = humanWins(humanTime, rivalTime);
		// On a tie humanWon is false, so the rival's nick is shown.
		winnerNick = CGEngine.testApp.GetBolid(humanWon ? 0 : 1).GetNick();

		cashAwarded = cashForResult(humanWon);
		fpAwarded = famePointsForResult(humanWon);
		// The award is added before writeToStore so the saved career includes it; building this
		// screen a second time would award it again.
		CGUserCareer.cash += cashAwarded;
		CGUserCareer.famePoints += fpAwarded;
		CGUserCareer.writeToStore();

		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, null, null);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "GAME_TYPE_14MILE")));
	}

	/**
	 * The shorter total time wins; on equal times the rival wins, as CGEngine.Render counts the
	 * player behind on a tie.
	 */
	public static boolean humanWins(int humanTime, int rivalTime)
	{
		return humanTime < rivalTime;
	}

	/**
	 * A loss gives 0, so the additions in the constructor leave the career unchanged.
	 */
	public static int cashForResult(boolean won)
	{
		return won ? CGEngine.MILE14_CASH_FOR_GOLD : 0;
	}

	public static int famePointsForResult(boolean won)
	{
		return won ? CGEngine.MILE14_FP_FOR_GOLD : 0;
	}

	public void draw()
	{
		// Rows are two font heights apart; with screenHeight 320 and font height 12, the heading
		// is at y 80 and the five rows at 104 through 200.
		int h = 2 * ApplicationData.defaultFont.getFontHeight();
		int y = ApplicationData.screenHeight / 4;

		Utils.drawString(ApplicationData.lp.getTranslatedString(Options.languageID, humanWon ? "RESULT_YOU_WON" : "RESULT_YOU_LOST"), ApplicationData.screenWidth / 2, y, 17, 0);
		EndCompetitionScreen.drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_WINNER"), winnerNick, y + h);
		EndCompetitionScreen.drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_TIME"), HUD.formatTimeAsc(humanTime), y + 2 * h);
		EndCompetitionScreen.drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_RIVAL_TIME"), HUD.formatTimeAsc(rivalTime), y + 3 * h);
		EndCompetitionScreen.drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_CASH"), "+" + cashAwarded, y + 4 * h);
		EndCompetitionScreen.drawRow(ApplicationData.lp.getTranslatedString(Options.languageID, "RESULT_FAME"), "+" + fpAwarded, y + 5 * h);
	}

	public boolean leftSoftButton()
	{
		ApplicationData.goToMainMenu();
		return true;
	}

	public boolean onFireAction()
	{
		return leftSoftButton();
	}
}
