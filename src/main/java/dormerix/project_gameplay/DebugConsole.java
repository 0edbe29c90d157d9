package dormerix.project_gameplay;

/**
 * Switches for testing; all off in a normal build.
 */
public class DebugConsole
{
	/** Ends every race after 3000 units instead of the track's own finish distance. */
	public static boolean debug_short_track = false;
}
