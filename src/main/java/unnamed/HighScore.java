/*
 * Holds one high-score table entry, keeping the padded score and level strings in step with the
 * numeric fields. Construction and `clear` leave a blank entry, and `compareWith` orders two
 * entries.
 */
package unnamed;

public final class HighScore
{
    public int score;
    public int level;
    
    public String playerName;
    
    public int rank;
    
    public String scoreText;
    public String levelText;
    
    public HighScore()
    {
        rank = -1;
        score = 0;
        level = 0;
        playerName = " -";
        scoreText = formatPadded(score, 6);
        levelText = " -";
    }
    
    public final void set(String name, int score, int level)
    {
        playerName = name;
        this.level = level;
        this.score = score;
        scoreText = formatPadded(score, 6);
        // A level of 0 is shown as " -" instead of a number.
        if (level != 0)
        {
            levelText = formatPadded(level, 2);
            return;
        }
        levelText = " -";
    }
    
    /**
     * Left-pads with spaces to the given width, so 42 at width 6 becomes "    42". Longer numbers
     * are not cut.
     */
    private static String formatPadded(int value, int width)
    {
        StringBuffer buffer = new StringBuffer(width);
        String s = Integer.toString(value);
        int padding = width - s.length();
        for (int index = 0; index < padding; index++)
        {
            buffer.append(" ");
        }
        buffer.append(s);
        return buffer.toString();
    }
    
    public final void clear()
    {
        playerName = " -";
        score = 0;
        level = 0;
        scoreText = formatPadded(score, 6);
        levelText = " -";
    }
    
    /**
     * Returns 1 when this entry has the higher score, or an equal score and a higher rank, or both
     * equal and a lower level. Returns 2 in the opposite cases and 0 when all three match.
     */
    public final int compareWith(HighScore other)
    {
        if (score > other.score)
            return 1;
        
		if (score < other.score)
            return 2;

		if (rank > other.rank)
            return 1;
        if (rank < other.rank)
            return 2;
        if (level < other.level)
            return 1;
        if (level > other.level)
            return 2;
        return 0;
    }
}
