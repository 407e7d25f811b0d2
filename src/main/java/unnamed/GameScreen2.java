/*
 * Hosts the game on one full-screen canvas and holds the title, score and play screens, forwarding
 * paint and key events to whichever one is current. The constructor chooses a layout from the
 * screen width. `init` then loads text and records and builds the screens, and it must run before
 * `start`, `paint` or any key handling, since those use the screen fields it fills. `start`
 * creates the game thread, the shared timer and the images only on its first call, then switches
 * to the play scene. Releasing key -11 and hiding the canvas both pause play. The static helpers
 * draw the soft-key labels and wrap text into lines that fit a pixel width.
 */
package unnamed;

import com.sonyericsson.app.game.alienscum.AlienScumMidlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen2 extends GameCanvas
{    
    // Graphics obj; only for updating game with drawing it instead of
    // using paint()
    private Graphics graphics;
    
    // Game screen; also run by the game thread
    private GameState playScene;
    
    // Current game screen
    private GameScreen currentScreen;
    
    // Game thread
    private Thread gameThread;
    
    // Menu screen
    public Listener scoreScreen;
    
    // Title screen
    private OptionsMenu titleScreen;
    
    // MIDlet, used to load sounds and to exit
    private AlienScumMidlet midlet;
    
    // Global display for screen switching
    public Display display;
    
    /**
     * Language index that the loaded texts belong to; `refreshLanguage` compares against it so
     * text is reloaded only after a change.
     */
    public int lastLanguage;
    
    // Need for timer to start only once
    private boolean timerStarted;
    
    public GameScreen2(final AlienScumMidlet midlet, Display display)
    {
        // Passing false means key events are still delivered to `keyPressed`, `keyRepeated` and
        // `keyReleased`.
        super(false);
        // The canvas's own off-screen graphics, which `renderFrame` draws into outside the `paint`
        // callback.
        graphics = getGraphics();
        
        this.midlet = midlet;
        this.display = display;
        this.timerStarted = false;
        
        // Use full screen mode.
        setFullScreenMode(true);

        // Fetch canvas dimensions
        GameState2.screenWidth = getWidth();
        GameState2.screenHeight = getHeight();
        
        // Only widths 176 and 240 load a layout here; any other width loads none.
        switch (GameState2.screenWidth)
        {
            case 176:
                GameState2.loadLayoutSmall();
                Resources.loadLayoutSmall();
            break;
            case 240:
                GameState2.loadLayoutLarge();
                Resources.loadLayoutLarge();
            break;
        }
    }
    
    /**
     * Order matters: the language table is loaded before the title screen is built, and the
     * language text before the score screen. If any step throws, the trace is printed and the
     * remaining fields stay null.
     */
    public final void init()
    {
        try
        {
            GameState2.loadLanguageTable();
            titleScreen = new OptionsMenu(this);
            titleScreen.restore();
            
            GameState2.loadLanguageText();
            GameState2.ensureRecordStore("alienscum.dat");
            scoreScreen = new Listener(this);
            scoreScreen.load();
            
            // Recorded now so the first `refreshLanguage` call sees no change.
            lastLanguage = GameState2.languageIndex;
            
            GameState2.loadRecord("alienscum.dat", 2);
            playScene = new GameState(this, scoreScreen);
            
            setCurrentScreen(titleScreen);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public final void showDisplayable(Displayable displayable)
    {
        display.setCurrent(displayable);
    }
    
    /**
     * Reloads text and the play scene's help lines only when the language index differs from the
     * one last loaded.
     */
    public final void refreshLanguage()
    {
        if (lastLanguage != GameState2.languageIndex)
        {
            lastLanguage = GameState2.languageIndex;
            GameState2.loadLanguageText();
            playScene.loadHelpLines();
        }
    }

    public final void start(boolean reset)
    {
        GameState2.loadSounds(midlet);
        
        // The thread is created once; later calls reuse the running thread, whose loop runs the
        // play scene.
        if (gameThread == null)
            {
				gameThread = new Thread(playScene);
			    gameThread.start();
			}
        
        try
            {
				// Gives the new thread 100 ms to start; an interruption is ignored.
				Thread.sleep (100);
			}
			catch (Exception _ex)
			{
			}
        
        try
            {
			// Only once
            if (!timerStarted)
				{
                    GameState2.gameTimer = new Timer();
                    timerStarted = true;
                    Resources.loadImages();
                    playScene.frames = Resources.alienImages;
				}
            }
            catch (Exception ex)
            {
            }
        
        // A fresh game hides the title screen's continue entry and closes input.
        if (reset)
            {
                titleScreen.setContinueShown(false);
                GameState2.closeInput();
            }
        
        // The play scene becomes current before `startGame` runs.
        setCurrentScreen(playScene);
        playScene.startGame(reset);
    }

    public final void renderFrame()
    {
        currentScreen.paint(graphics);
    }

    public final void paint(Graphics graphics)
    {
        currentScreen.paint(graphics);
    }

    public final void keyPressed(int keyCode)
    {
		// Key -7 during gameplay pauses the game and shows the title screen
        if (currentScreen == playScene && keyCode == -7)
            {
                playScene.pauseAndWait();
                setCurrentScreen(titleScreen);
                return;
            }
        else
            {
                currentScreen.onKeyPressed(keyCode);
            }

    }

    public final void keyRepeated(int keyCode)
    {
        // On the title screen, repeats of the FIRE action are dropped; key -7 is never forwarded
        // as a repeat on any screen.
        if (currentScreen != titleScreen || getGameAction(keyCode) != FIRE)
        {
            if (keyCode != -7)
                {
                    currentScreen.onKeyRepeated(keyCode);
                }
        }
    }

    public final void keyReleased(int keyCode)
    {
        // Key -11 is acted on when released, not when pressed.
        if (keyCode == -11)
            {
                handleBack();
                return;
            }
        else
            {
                currentScreen.onKeyReleased(keyCode);
            }
    }

    /**
     * Selecting the score screen makes it the command listener, and selecting the title screen
     * updates its continue entry from `canContinue()`; a repaint follows in every case.
     */
    private void setCurrentScreen(GameScreen screen)
    {
        currentScreen = screen;

        if (currentScreen == scoreScreen)
            {
                setCommandListener(scoreScreen);
            }

        if (currentScreen == titleScreen)
            {
                titleScreen.setContinueShown(playScene.canContinue());
            }

        repaint();
    }

    /**
     * Id 0 shows the title screen, and id 1 shows the score screen and calls its `proceed`; any
     * other id only repaints.
     */
    public final void switchScreen(int screenId)
    {
        switch (screenId)
        {
            case 0:
                setCurrentScreen(titleScreen);
            break;
            case 1:
                setCurrentScreen(scoreScreen);
                scoreScreen.proceed();
            break;
        }
        repaint();
    }

    public final void showNotify()
    {
    }

    /**
     * Pauses play when the canvas is hidden; other screens are left as they are.
     */
    public final void hideNotify()
    {
        if (currentScreen == playScene)
        {
            playScene.pauseAndWait();
        }
    }

    public final void exitMidlet()
    {
        // If `destroyApp` throws, `notifyDestroyed` is skipped and the exception is swallowed.
        try
        {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Saves the game and the scores before stopping the play scene, then saves the settings last.
     */
    public final void shutdown()
    {
        playScene.saveState();
        scoreScreen.save();
        playScene.stop();
        OptionsMenu.saveSettings();
    }

    private void handleBack()
    {
        // If we're in game, pause it and display the title screen
        if (currentScreen == playScene)
        {
            playScene.pauseAndWait();
            setCurrentScreen(titleScreen);
            return;
        }
        if (currentScreen == titleScreen)
        {
            // `back()` returning false means the title screen had nothing to go back from.
            if (!titleScreen.back())
            {
                // Not handled by the title screen, so exit the midlet
                exitMidlet();
            }
        }
        else if (currentScreen == scoreScreen)
        {
            // The score screen receives the back key as a press.
            scoreScreen.onKeyPressed(-11);
        }
    }
        
    // Draw the soft key labels at the bottom of the screen
    public static void drawCommandBar(String left, String middle, String right, Graphics graphics)
    {
        // Left and right labels use the small font at the margins; the middle label uses the
        // medium bold font and is centred. A null label is skipped.
        graphics.setFont(GameState2.smallFont);
        graphics.setColor(0xffff00);

        if(left != null)
			{
                graphics.drawString(left, GameState2.softKeyMargin, GameState2.screenHeight - GameState2.softKeyMargin, Graphics.LEFT | Graphics.BOTTOM);
			}
		if(right != null)
			{
                graphics.drawString(right, GameState2.screenWidth - GameState2.softKeyMargin, GameState2.screenHeight - GameState2.softKeyMargin, Graphics.RIGHT | Graphics.BOTTOM);
			}
        graphics.setFont(GameState2.mediumBoldFont);
        if(middle != null)
			{
                graphics.drawString(middle, GameState2.screenWidth / 2, GameState2.screenHeight - GameState2.softKeyMargin, Graphics.BOTTOM | Graphics.HCENTER);
			}
    }
    
    // Chinese text is wrapped by character, other text by word
    private static boolean isChinese()
    {
        // Entry 45 of the language lines holds the language code used to choose the wrapping mode.
        return GameState2.pageLines[45].equals("zh");
    }
    
    public final String[] wrapText(String text, int textWidth, Graphics graphics1)
    {
        if (GameScreen2.isChinese())
        {
            return GameScreen2.wrapByChar(text, textWidth, graphics1);
        }
        else
        {
            return GameScreen2.wrapByWord(text, textWidth, graphics1);
        }
    }
    
    /**
     * Each word after the first is taken together with its leading space, and the finished line is
     * trimmed. Example: "ab cd" where only "ab" fits yields "ab", then "cd", because the second
     * pass starts at the space with an empty line.
     */
    private static String[] wrapByWord(String text, int textWidth, Graphics graphics1)
    {
        Vector vector = new Vector();
        int startIdx = 0;
        String widthTest = "";
        String currentWord = null;
        while (startIdx < text.length())
        {
            while (startIdx < text.length())
            {
                int spaceIdx;
                // The search starts one past `startIdx` so that the space at `startIdx` stays
                // attached to the following word.
                if ((spaceIdx = text.indexOf(' ', startIdx + 1)) == -1)
                {
                    spaceIdx = text.length();
                }
                currentWord = text.substring(startIdx, spaceIdx);
                int testWidth = graphics1.getFont().stringWidth((new StringBuffer().append(widthTest).append(currentWord)).toString());
                // A word wider than the whole line still goes on a line of its own
                if (testWidth >= textWidth && widthTest.length() > 0)
                {
                    break;
                }
                startIdx = spaceIdx;
                widthTest = (new StringBuffer().append(widthTest).append(currentWord)).toString();
            }
            vector.addElement(widthTest.trim());
            widthTest = "";
        }
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }
    
    /**
     * Adds one character at a time and closes a line before any character that would bring its
     * width to `textWidth` or more. Each line therefore stays strictly narrower than `textWidth`.
     */
    private static String[] wrapByChar(String text, int textWidth, Graphics graphics1)
    {
        Vector vector = new Vector();
        int startIdx = 0;
        String widthTest = "";
        String currentChar = null;
        while (startIdx < text.length())
        {
            while (startIdx < text.length())
            {
                currentChar = text.substring(startIdx, startIdx + 1);
                int testWidth = graphics1.getFont().stringWidth((new StringBuffer().append(widthTest).append(currentChar)).toString());
                if (testWidth >= textWidth)
                {
                    break;
                }
                startIdx++;
                widthTest = (new StringBuffer().append(widthTest).append(currentChar)).toString();
            }
            vector.addElement(widthTest.trim());
            widthTest = "";
        }
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }
}
