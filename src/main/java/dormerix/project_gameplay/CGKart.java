package dormerix.project_gameplay;

/**
 * Tuning of one of the player's karts; every setting runs 0..6 as the garage sliders do.
 */
public class CGKart
{
	/**
	 * 3 is the middle of 0..6, so a new kart starts with every slider centred.
	 */
	public static final int DEFAULT_SETTING = 3;

	public int gearratio = DEFAULT_SETTING;
	public int suspension = DEFAULT_SETTING;
	public int brakebias = DEFAULT_SETTING;
}
