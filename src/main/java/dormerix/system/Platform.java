package dormerix.system;

/**
 * Placement of the message boxes on the screen.
 */
public class Platform
{
	public static final int DEFAULT_TEXTBOX_X = 10;
	public static final int DEFAULT_TEXTBOX_Y = 60;
	public static final int DEFAULT_TEXTBOX_H = 180;
}
