package unnamed;

/**
 * Stores the given cell array as passed, along with its layer number and origin.
 */
public final class Layer
{
	public int[][] cells;
	public int layer;
	public int originX;
	public int originY;

	public Layer(int _cells[][], int level, int x, int y)
	{
		cells = _cells;
		this.layer = level;
		originX = x;
		originY = y;
	}
}
