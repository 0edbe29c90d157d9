package dormerix.core;

import java.util.Vector;

/**
 * The type of the standings screens' players lists.
 */
public class SortVector extends Vector
{
}
