/*
 * Fixed-point 2D geometry helpers in which 4096 stands for 1.0.
 */
package dormerix.project_gameplay;

class MathEx {

    // Intersection of sections AB and CD in 4096 fixed point; returns the position
    // along AB (0..4096) or -4096 when they do not intersect.
    public static long CheckSections(long A_x, long A_y, long B_x, long B_y, long C_x, long C_y, long D_x, long D_y) {
        long fA1, fB1, fC1, fA2, fB2, fC2, fZn, result;
        long Px, Py;

        fA1 = B_y - A_y;
        fB1 = A_x - B_x;
        fC1 = -(fA1 * A_x + fB1 * A_y) / 4096l;
        fA2 = D_y - C_y;
        fB2 = C_x - D_x;
        fC2 = -(fA2 * C_x + fB2 * C_y) / 4096l;

        fZn = (fA1 * fB2 - fA2 * fB1) / 4096l;

        if (fZn == 0) return -4096l;

        Px = ((-fC1 * fB2 - -fC2 * fB1)) / fZn;
        Py = ((fA1 * -fC2 - fA2 * -fC1)) / fZn;

        // For a vertical section the x coordinate is taken directly, avoiding rounding from the
        // fixed-point division.
        if (C_x == D_x) Px = C_x;
        if (A_x == B_x) Px = A_x;

        if (!Check_QuickPointInSection(A_x, A_y, B_x, B_y, Px, Py))
            return -4096l;
        if (!Check_QuickPointInSection(C_x, C_y, D_x, D_y, Px, Py))
            return -4096l;

        if (A_x != B_x)
            return 4096l * (Px - A_x) / (B_x - A_x);
        else
            return 4096l * (Py - A_y) / (B_y - A_y);


    }

    /**
     * Inclusive bounding-box test; for a point already on the section's line it is the same as
     * lying on the section.
     */
    public static boolean Check_QuickPointInSection(long A_x, long A_y, long B_x, long B_y, long Px, long Py) {

        if (Px >= Min(A_x, B_x) && Px <= Max(A_x, B_x) &&
                Py >= Min(A_y, B_y) && Py <= Max(A_y, B_y))
            return true;

        return false;

    }

    public static long Min(long a, long b) {
        return a < b ? a : b;
    }

    public static long Max(long a, long b) {
        return a > b ? a : b;
    }
}
