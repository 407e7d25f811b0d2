package unnamed;

public final class HighScore
{
    public int score;
    public int bonus;
    
    public String playerName;
    
    public int rank;
    
    public String scoreText;
    public String bonusText;
    
    public HighScore()
    {
        rank = -1;
        score = 0;
        bonus = 0;
        playerName = " -";
        scoreText = formatPadded(score, 6);
        bonusText = " -";
    }
    
    public final void set(String name, int score, int bonus)
    {
        playerName = name;
        this.bonus = bonus;
        this.score = score;
        scoreText = formatPadded(score, 6);
        if (bonus != 0)
        {
            bonusText = formatPadded(bonus, 2);
            return;
        }
        bonusText = " -";
    }
    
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
        bonus = 0;
        scoreText = formatPadded(score, 6);
        bonusText = " -";
    }
    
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
        if (bonus < other.bonus)
            return 1;
        if (bonus > other.bonus)
            return 2;
        return 0;
    }
}
