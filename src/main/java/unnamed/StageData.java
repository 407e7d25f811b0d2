/*
 * Holds one stage's settings, unpacked in order from the first eight entries of values, together
 * with its tile and frame arrays, which are stored as passed.
 */
package unnamed;

public final class StageData
{
	public int width;
	public int height;
	public int lives;
	public int timeLimit;
	public int speed;
	public int score;
	public int bonus;
	public int level;
	public int[][] tiles;
	public int[][][] frames;

	public StageData(int values[], int tileData[][], int frameData[][][])
	{
		width = values[0];
		height = values[1];
		lives = values[2];
		timeLimit = values[3];
		speed = values[4];
		score = values[5];
		bonus = values[6];
		level = values[7];
		tiles = tileData;
		frames = frameData;
	}
}
