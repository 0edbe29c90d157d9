package dormerix.project_gameplay;

/**
 * A 2D vector in 12.12 fixed point (4096 == 1.0). On the ground plane x points right of the start
 * heading and y points along it (track z); in camera space x is right and y is depth.
 */
public class Vector2FX
{
	public long x;
	public long y;

	/**
	 * Scales the vector to length 4096 (1.0); a zero vector stays zero.
	 */
	public void Normalize()
	{
		// Squares are taken in double, where a long product could overflow for large values. The
		// result is truncated, so its length can come out just under 4096: (3, 4) becomes (2457,
		// 3276).
		double fLength = Math.sqrt((double)x * (double)x + (double)y * (double)y);
		
		if (fLength <= 0.0) return;
		
		x = (long)((double)x * 4096.0 / fLength);
		y = (long)((double)y * 4096.0 / fLength);
	}

	/**
	 * Heading of the vector in 4096ths of a degree, 0 .. 360*4096-1: 0 along +y, growing clockwise
	 * seen from above (towards +x), so a right turn raises it. A zero vector gives 0.
	 */
	public static long AngleFromVector(Vector2FX v)
	{
		if (v.x == 0 && v.y == 0) return 0;
		
		double fAbsX = Math.abs((double)v.x);
		double fAbsY = Math.abs((double)v.y);
		
		// angle from the y axis towards the x axis within the quadrant, 0..90 degrees
		double fDeg;
		// Dividing the smaller component by the larger keeps AtanDeg's argument in 0..1, and never
		// divides by a zero component.
		if (fAbsX <= fAbsY)
			fDeg = AtanDeg(fAbsX / fAbsY);
		else
			fDeg = 90.0 - AtanDeg(fAbsY / fAbsX);
		
		if (v.x >= 0)
		{
			if (v.y < 0) fDeg = 180.0 - fDeg;
		}
		else
		{
			if (v.y < 0) fDeg = 180.0 + fDeg;
			else fDeg = 360.0 - fDeg;
		}
		
		// Rounding can turn an angle just under 360 degrees into exactly 360*4096, which the next
		// line wraps to 0.
		long fxAngle = (long)(fDeg * 4096.0 + 0.5);
		if (fxAngle >= 360L * 4096L) fxAngle -= 360L * 4096L;
		
		return fxAngle;
	}
	
	/**
	 * Arc tangent of t in 0..1, in degrees (CLDC has no Math.atan); polynomial, error about 1e-5 rad.
	 */
	private static double AtanDeg(double t)
	{
		double t2 = t * t;
		double r = t * (0.9998660 + t2 * (-0.3302995 + t2 * (0.1801410 + t2 * (-0.0851330 + t2 * 0.0208351))));
		return r * 57.29577951308232;
	}
}
