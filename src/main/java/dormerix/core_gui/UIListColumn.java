package dormerix.core_gui;

/**
 * One column of a MainList: its share of the list width and the horizontal anchor (LEFT 4,
 * HCENTER 1, RIGHT 8) its cells are drawn with.
 */
public class UIListColumn
{
	public int widthPercent;
	/**
	 * A share out of 100; the anchor is a Graphics horizontal bit.
	 */
	public int anchor;

	public UIListColumn(int widthPercent, int anchor)
	{
		this.widthPercent = widthPercent;
		this.anchor = anchor;
	}
}
