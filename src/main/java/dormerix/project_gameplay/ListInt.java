/*
 * Holds a single int value that starts at -1.
 */
package dormerix.project_gameplay;

class ListInt {

    public int nValue;

    public ListInt() {

        nValue = -1;

    }
}
