package dormerix.project_gameplay;

/**
 * A point in track space, 12.12 fixed point (4096 == 1 unit): x and z lie on the ground plane, y is
 * the height.
 */
public class Vector3FX
{
	public long x;
	/**
	 * The height; the ground-plane components are x and z.
	 */
	public long y;
	public long z;
}
