package unnamed;

/**
 * An entry path: its rows as passed, the row to start from, the ticks before the entry starts
 * and the number of entry steps.
 */
public final class Layer
{
	public int[][] rows;
	public int startRow;
	public int delay;
	public int steps;

	public Layer(int pathRows[][], int row, int delayTicks, int entrySteps)
	{
		rows = pathRows;
		this.startRow = row;
		delay = delayTicks;
		steps = entrySteps;
	}
}
