package dormerix.project_gui;

import dormerix.core.ApplicationData;
import dormerix.core.Utils;
import dormerix.core_gui.UIScreen;
import dormerix.graphic2d.Graphic2D;
import dormerix.project_gameplay.CGUserCareer;
import dormerix.system.ObjectsCache;
import dormerix.system.Options;

/**
 * Editor of the player's championship nick: up and down change the letter under the cursor, left
 * and right move the cursor; a tap on a letter, or above or below it, does the same. OK starts the
 * championship, Back returns to the main menu.
 */
public class EditChampionshipsUserName extends MainUSRScreen
{
	public static final int MAX_NICK_LENGTH = 10;
	/**
	 * The letters up and down cycle through, in this order; a place past the end of the nick
	 * counts as the space.
	 */
	public static final String NICK_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";

	/**
	 * The nick of the player in the championship (CarEngine2D.SetupBolids); saved with the career.
	 */
	public static String playerNick = "";

	private StringBuffer nick;
	private int cursor = 0;

	public EditChampionshipsUserName()
	{

		// A null nick counts as empty. A longer nick is cut to MAX_NICK_LENGTH so the cursor and
		// the cells stay within 10 places.
		String start = (playerNick == null) ? "" : playerNick;
		if(start.length() > MAX_NICK_LENGTH)
			start = start.substring(0, MAX_NICK_LENGTH);
		nick = new StringBuffer(start);

		setSoftButtonImage(ObjectsCache.menuSbOK, ObjectsCache.menuSbOK_a, ObjectsCache.menuSbBACK, ObjectsCache.menuSbBACK_a);
		setCaptionThick(new UICaptionThick(ApplicationData.lp.getTranslatedString(Options.languageID, "EDIT_PLAYERS_CAPTION")));
	}

	/**
	 * The letter after (dir 1) or before (dir -1) c in NICK_CHARS, wrapping; a letter not in
	 * NICK_CHARS counts as its upper case, or as the space.
	 */
	public static char cycleChar(char c, int dir)
	{
		// An unknown letter maps to the last index, the space: 'a' is found as 'A', and '#'
		// becomes ' '.
		int i = NICK_CHARS.indexOf(Character.toUpperCase(c));
		if(i < 0)
			i = NICK_CHARS.length() - 1;
		int n = NICK_CHARS.length();
		// Adding n before the second modulo keeps a negative step in range. 'A' with dir -1 gives
		// (-1 % 37 + 37) % 37 = 36, the space.
		return NICK_CHARS.charAt(((i + dir) % n + n) % n);
	}

	/**
	 * The nick kept from what was typed: without spaces at either end, and the fallback when
	 * nothing is left.
	 */
	public static String acceptedNick(String typed, String fallback)
	{
		String s = (typed == null) ? "" : typed.trim();
		if(s.length() > MAX_NICK_LENGTH)
			s = s.substring(0, MAX_NICK_LENGTH).trim();
		return (s.length() == 0) ? fallback : s;
	}

	private void changeChar(int dir)
	{
		// The cursor is never past nick.length(), because the nick never shrinks and the cursor
		// only moves there one place at a time. So appending at the cursor never leaves a gap.
		if(cursor < nick.length())
			nick.setCharAt(cursor, cycleChar(nick.charAt(cursor), dir));
		else
			nick.append(cycleChar(' ', dir));
	}

	public boolean onUpAction()
	{
		changeChar(1);
		return true;
	}

	public boolean onDownAction()
	{
		changeChar(-1);
		return true;
	}

	/**
	 * The cursor goes one place past the last letter, to add one, while the nick is shorter than
	 * MAX_NICK_LENGTH.
	 */
	public boolean onRightAction()
	{
		// The cursor stops at index MAX_NICK_LENGTH - 1, so appending can never grow the nick past
		// 10 letters.
		if(cursor < nick.length() && cursor < MAX_NICK_LENGTH - 1)
			cursor++;
		return true;
	}

	public boolean onLeftAction()
	{
		if(cursor > 0)
			cursor--;
		return true;
	}

	public boolean leftSoftButton()
	{
		// An empty or all-space nick becomes the translated default player name.
		playerNick = acceptedNick(nick.toString(), ApplicationData.lp.getTranslatedString(Options.languageID, "EDIT_PLAYERS_DEFAULT_PLAYER"));
		// The flag is set before saving, so the saved career records a championship in progress.
		CGUserCareer.championshipStarted = true;
		CGUserCareer.writeToStore();
		UIScreen.SetCurrentScreen(new CareerScreen());
		return true;
	}

	public boolean onFireAction()
	{
		return leftSoftButton();
	}

	public boolean rightSoftButton()
	{
		UIScreen.SetCurrentScreen(new SelectGameMode());
		return true;
	}

	private int cellWidth()
	{
		return ApplicationData.defaultFont.stringWidth("W") + 6;
	}

	private int cellsLeft()
	{
		// This centres the ten cells. For example, a 240 pixel screen with 20 pixel cells gives a
		// left edge of (240 - 200) / 2 = 20.
		return (ApplicationData.screenWidth - MAX_NICK_LENGTH * cellWidth()) / 2;
	}

	private int cellsTop()
	{
		return ApplicationData.screenHeight / 2 - cellHeight() / 2;
	}

	private int cellHeight()
	{
		return ApplicationData.defaultFont.getFontHeight() + 8;
	}

	private int arrowHeight()
	{
		return (ObjectsCache.setUpImg != null) ? ObjectsCache.setUpImg.GetHeight() : 16;
	}

	/**
	 * A tap on a letter (or one place past the last) puts the cursor there; a tap above or below
	 * it changes that letter too.
	 */
	public void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);

		int cw = cellWidth();
		int top = cellsTop();
		int ah = arrowHeight();
		// The tap area reaches arrowHeight + 4 above and below the cells, which covers the arrows
		// drawn there.
		if(x < cellsLeft() || y < top - ah - 4 || y >= top + cellHeight() + ah + 4)
			return;
		int cell = (x - cellsLeft()) / cw;
		// Only cells up to one place past the last letter are accepted, which keeps the nick free
		// of gaps.
		if(cell > nick.length() || cell >= MAX_NICK_LENGTH)
			return;
		cursor = cell;
		if(y < top)
			onUpAction();
		else if(y >= top + cellHeight())
			onDownAction();
	}

	public void draw()
	{
		int cw = cellWidth();
		int ch = cellHeight();
		int left = cellsLeft();
		int top = cellsTop();
		int fh = ApplicationData.defaultFont.getFontHeight();

		Utils.drawString(ApplicationData.lp.getTranslatedString(Options.languageID, "EDIT_PLAYERS_ENTER_NICK"), ApplicationData.screenWidth / 2, top - arrowHeight() - fh - 8, 17, 2);

		for(int i = 0; i < MAX_NICK_LENGTH; i++)
		{
			int x = left + i * cw;
			Graphic2D.FillRect(i == cursor ? 0xFF3060C0 : 0xFF303840, x + 1, top, cw - 2, ch);
			if(i < nick.length())
				Utils.drawString(ApplicationData.defaultFont.encodeDynamicString(String.valueOf(nick.charAt(i))), x + cw / 2, top + ch / 2, 3, 0);
		}

		int cx = left + cursor * cw + cw / 2;
		Graphic2D.DrawImage(ObjectsCache.setUpImg, cx, top - 2, 33);
		Graphic2D.DrawImage(ObjectsCache.setDownImg, cx, top + ch + 2, 17);
	}
}
