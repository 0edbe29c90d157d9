/*
 * Holds a 2x2 matrix in 4096 fixed point for transforming Vector2FX values, with vectors treated
 * as rows multiplied on the left.
 */
package dormerix.project_gameplay;

class Matrix22FX {
    public long _00; public long  _01;
    public long _10; public long  _11;

    /**
     * Scratch vector shared by every GetTransformMatrix call.
     */
    static Vector2FX tmp = new Vector2FX();
    public void MatrixF22_Mul_VectorF2( Vector2FX a, Vector2FX r)
    {

        r.x = ( a.x * _00 + a.y * _10 ) / 4096l;
        r.y = ( a.x * _01 + a.y * _11 ) / 4096l;
    }

    public void Matrix22FX_Copy( Matrix22FX a)
    {

        _00=a._00;  _01=a._01;
        _10=a._10;  _11=a._11;

    }

    public void Matrix22FX_Identity()
    {

        _00=4096l;  _01=0l;
        _10=0l;  _11=4096l;
    }

    public void Matrix22FX_Scale( long sx, long sy)
    {

        _00 = sx; _01 = 0;
        _10 = 0;  _11 = sy;

    }

    public void MatrixF22_Rot( long angle)
    {
        // The angle is in whole degrees times 4096, truncated to a table index; only one wrap is
        // applied, so whole degrees from -360 to 719 land in 0..359.
        int ind = (int)(angle/4096l);
        if (ind>=360) ind-=360;
        if (ind<0) ind+=360;

        _00 = FXUtility.m_CosX[ind]; _10 = -FXUtility.m_SinX[ind];
        _01 = FXUtility.m_SinX[ind]; _11 = FXUtility.m_CosX[ind];

    }

    /**
     * Transforming by the result equals transforming by b and then by a. The target must not be a
     * or b, because _00 is overwritten before later lines read it.
     */
    public void Matrix22FX_Multiply( Matrix22FX a, Matrix22FX b)
    {

        _00 = (a._00*b._00+a._10*b._01)/4096l;   _10 = (a._00*b._10+a._10*b._11)/4096l;
        _01 = (a._01*b._00+a._11*b._01)/4096l;   _11 = (a._01*b._10+a._11*b._11)/4096l;

    }

    /**
     * Builds the rotation that maps the normalized direction onto (0, 4096). For example, dir
     * (4096, 0) gives _00 = 0, _10 = -4096, _01 = 4096 and _11 = 0. When x is 0, 16777216 / y
     * becomes a diagonal of +4096 or -4096.
     */
    public static void GetTransformMatrix( Vector2FX dir, Matrix22FX out)
    {

        tmp.x = dir.x;	tmp.y = dir.y;
        tmp.Normalize();

        if(tmp.x==0l)
        {
            out._00 = 16777216l/tmp.y; out._10 = 0;
            out._01 = 0;            out._11 = 16777216l/tmp.y;
        }
        else
        {
            // Squared length of the normalized vector, about 4096, which removes any length left
            // over from Normalize.
            long det = (tmp.x*tmp.x+tmp.y*tmp.y)/4096l;

            out._00 = (4096l*tmp.y)/det;   out._10 = (4096l*-tmp.x)/det;
            out._01 = (4096l*tmp.x)/det;   out._11 = (4096l*tmp.y)/det;
        }
    }

}
