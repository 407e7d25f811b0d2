package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game thread and its screen: run() plays the levels, while the UI thread calls startGame(),
 * stop(), saveState(), the key handlers and paint(). The two hand over through wait() and notify()
 * on this object, the same monitor the synchronized methods hold.
 */
public final class GameState implements Runnable, GameScreen
{
	private GameScreen2 currentScreen;
	private Listener scoreScreen;
	private boolean suspended;
	private StringBuffer textBuffer;
	private String[] helpLines;
	private boolean keyLatched;

	private Player2 player;
	private PickupPool bulletLayer;
	private PickupPool sparkLayer;
	private PickupPool enemyLayer;
	private GameBoard mapView;
	private PickupPool tileLayer;
	private PickupPool itemLayer;
	private PickupPool wallLayer;
	private PickupPool ladderLayer;
	private PickupPool lockLayer;
	private PickupPool doorLayer;

	public Image[] frames;
	private int scrollOffset;
	private int screenWidth;
	private int scrollHeight;
	private int frameIndex;
	private int currentLevel;
	/**
	 * Bit flags read by paint(): 1 playing, 2 level status and countdown, 4 pause overlay, 8 game
	 * over, 16 end screen. Bit 4 is added on top of the others and removed with "&= ~4", which
	 * keeps every other bit.
	 */
	private int state;
	private int stepCounter;
	private int percentDone;
	private int countdown;
	private boolean timerRunning;
	private boolean showPercent;
	private boolean showCountdown;
	private boolean running;
	private boolean restarting;
	private boolean gameRequested;
	/**
	 * True lets the game loop run, false makes it park in waitForResume() at its next check.
	 * requestPause() sets it false to request a pause and resumeGame() sets it true to resume.
	 */
	private boolean resumed;
	private String message;

	private String timeText;
	private String hudLeft;
	private String hudMiddle;
	private String hudRight;
	private boolean hudDirty;

	// Utils
	private static long lastFrameTime;
	public static int randomValue;
	private static Random random;	// Random number generator

	// Global counters
	public static int totalCount;
	public static int doneCount;

	/**
	 * Store initial parameters, allocate object pools and set the initial scene state.
	 * 
	 * @param gameScreen the main game screen used for rendering
	 * @param gameListener callback used for score tracking
	 */
	public GameState(final GameScreen2 gameScreen, final Listener gameListener)
	{
		// Store the screen reference
		currentScreen = gameScreen;

		// Store the Listener interface
		scoreScreen = gameListener;

		// Allocate game objects
		player = new Player2();
		bulletLayer = new PickupPool(3, 3);
		sparkLayer = new PickupPool(6, 1);
		enemyLayer = new PickupPool(5, 4);
		mapView = new GameBoard();
		tileLayer = new PickupPool(4, 8);
		itemLayer = new PickupPool(1, 2);
		wallLayer = new PickupPool(0, 5);
		ladderLayer = new PickupPool(2, 2);
		lockLayer = new PickupPool(8, 5);
		doorLayer = new PickupPool(7, 6);

		random = new Random(); // Random number generator

		// Background animation frames
		frames = Resources.alienImages;

		// Set initial animation offset parameters
		screenWidth = GameState2.screenWidth;
		scrollHeight = GameState2.backgroundHeight;
		
		// Set initial state and related variables
		state = 1;
		hudDirty = true;
		
		restarting = true;
		
		textBuffer = new StringBuffer(20);
		running = true;
		timeText = "";
		hudLeft = "";
		hudMiddle = "";
		hudRight = "";
		loadHelpLines();
	}

	public final void loadHelpLines()
	{
		// Wrapped to screenWidth - 5; these are the lines the end screen (state 16) draws.
		helpLines = GameState2.wrapText(GameState2.pageLines[ 16 ], GameState2.screenWidth - 5);
	}

	/**
	 * Thread responsible for updating the state and rendering of the game loop.
	 * Runs until <code>stop()</code> is called.
	 */
	public void run()
	{
		Sprite.setState(this);
		Pool.setEffects(this);
		suspended = false;
		resumed = false;
		
		try
		{
			while (running)
			{
				// Wait until the game is started or resumed
				try
				{
					synchronized (this)
					{
						// Between games the thread sits here until startGame() asks for a game or
						// stop() clears running; the flag keeps a request made before this wait.
						while (!gameRequested && running)
						{
							wait();
						}
						gameRequested = false;
					}
				}
				catch (InterruptedException ie)
				{
				}

				// Play all the game levels, unless it was stop() that woke the thread
				if (running)
				{
					playLevels();
				}

				if (restarting)
				{
					// Wake the thread that called the restart method
					synchronized (this)
					{
						// Releases startGame(), which waits after asking a parked game to unwind.
						notify();
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Plays from currentLevel until the game ends, the last level is done, or a restart or stop
	 * arrives.
	 */
	private void playLevels()
	{
		restarting = false;

		while (currentLevel < 20)
		{
			if ((state & 1) != 0)
			{
				if (!playRound())
				{
					// An aborted round also returns false and sets 8, but the restart and stop
					// check below returns before any game over handling.
					state = 8;
				}
				else
				{
					runCountdown();
				}

				stepCounter = 0;
			}
			else if ((state & 2) != 0)
			{
				runCountdown();
			}

			if (restarting || !running)
			{
				// Leave this method
				return;
			}
			else if (state == 8 || state == 16)
			{
				// 25 gives 24 frames before the game over screen closes; the end screen shifts it
				// to 100, giving 99 frames. At 60 ms or more per frame that is at least about 1.4
				// s and 5.9 s.
				stepCounter = 25;

				if (state == 16)
				{
					stepCounter <<= 2;
				}

				// Pause before the next screen is shown
				while (--stepCounter > 0)
				{
					if (!resumed)
					{
						// Pause the game thread
						if (!waitForResume())
						{
							// Abort
							return;
						}
					}

					// Update the display
					endFrame();
				}

				suspended = false;	// Game is ended!
				resumed = false;

				// Try to add new highscore onto the list
				// The level is passed 1-based. Screen 1 follows a new high score, screen 0
				// otherwise.
				if (scoreScreen.placeScore(GameBoard.score, currentLevel + 1))
				{
					// New highscore!
					currentScreen.switchScreen(1);
				}
				else
				{
					// No highscore taken!
					currentScreen.switchScreen(0);
				}

				return;
			}

			loadLevel(++currentLevel);
		}
	}

	/**
	 * Runs the status screen in timed phases, adds the countdown to the score, then sets state to
	 * 1 for the next level or to 16 after level index 19, the last of 20. A nonzero countdown on
	 * entry means the screen was interrupted or restored, so the intro phases are skipped.
	 */
	private void runCountdown()
	{
		// Set up the status screen unless a countdown is already in progress
		if (countdown == 0)
		{
			// Share of counted objects still left, in whole percent. Example: totalCount 40 and
			// doneCount 30 give 25, so countdown starts at 125.
			percentDone = (totalCount - doneCount) * 100 / totalCount;

			// Set initial values
			countdown = percentDone * 5;

			// Exactly 100 (percentDone 20) is halved to 50.
			if (countdown == 100)
			{
				countdown >>= 1;
			}

			timerRunning = true;
			showPercent = false;
			showCountdown = false;

			// The pre-decrement makes a start value of 7 run 6 frames; 17 runs 16 and 20 runs 19.
			// Clearing timerRunning with fire ends each phase early.
			int pauseCount = 7;

			// Pause before Cleared indicator
			while (timerRunning && --pauseCount > 0)
			{
				if (!resumed)
				{
					// Pause the game thread
					if (!waitForResume())
					{
						// Abort
						return;
					}
				}

				// Update the display
				endFrame();
			}

			// Show Cleared indicator
			state = 2;

			pauseCount = 17;

			while (timerRunning && --pauseCount > 0)
			{
				if (!resumed)
				{
					// Pause the game thread
					if (!waitForResume())
					{
						// Abort
						return;
					}
				}

				// Update the display
				endFrame();
			}

			// Show cleared percentage
			showPercent = true;
			pauseCount = 17;

			while (timerRunning && --pauseCount > 0)
			{
				if (!resumed)
				{
					// Pause the game thread
					if (!waitForResume())
					{
						// Abort
						return;
					}
				}

				// Update the display
				endFrame();
			}

			// Show countdown indicator
			showCountdown = true;

			pauseCount = 20;

			while (timerRunning && --pauseCount > 0)
			{
				if (!resumed)
				{
					// Pause the game thread
					if (!waitForResume())
					{
						// Abort
						return;
					}
				}

				// Update the display
				endFrame();
			}
		}

		// Animate the countdown timer
		while (timerRunning && countdown > 0)
		{
			// Check if should pause
			if (!resumed)
			{
				// Pause the game thread
				if (!waitForResume())
				{
					// Abort
					return;
				}
			}

			// Decrease the timer
			countdown -= 10;

			// Increase player points
			GameBoard.score += 10;
			GameBoard.needsRedraw = true;

			// countdown starts as a multiple of 5, so overshooting by 5 is refunded: 125 gives
			// twelve steps of +10 and a last one of +10-5, 125 points in all. Skipping with fire
			// adds the remainder below, so the total is the same either way.
			if (countdown < 0)
			{
				// Countdown has ended!
				countdown = 0;
				GameBoard.score -= 5;
			}

			updateHudText();

			GameState2.playSound(7);

			// Update the display
			endFrame();
		}


		// This phase has no pause check; it shows the result for up to 9 frames unless fire ends
		// it.
		int pauseCount = 10;

		// Keep showing the point indicators
		while (timerRunning && --pauseCount > 0)
		{
			// Update the display
			endFrame();
		}

		// Stop countdown animation
		timerRunning = false;

		// Add what is left of the countdown when it was skipped
		if (countdown > 0)
		{
			GameBoard.score += countdown;

			// Reset the counter value
			countdown = 0;
			GameBoard.needsRedraw = true;
		}

		// Continue with the next level, or show the end screen after the last one
		state = currentLevel < 19 ? 1 : 16;

		// Pause before entering next level
		pauseCount = 10;

		// Always 9 frames, with no pause check and no way to skip.
		while (--pauseCount > 0)
		{
			// Update the display
			endFrame();
		}
	}

	/**
	 * Plays one level. Returns true only when it was completed; false on game over and on abort.
	 */
	private boolean playRound()
	{
		// Refresh the HUD texts
		updateHudText();

		while (player.riseIntoPlace())
		{
			if (message == null)
			{
				// Label text, four spaces and the 1-based level in two digits, so level index 2
				// ends in "03".
				message = formatNumber(currentLevel + 1, 2, '0', "", new StringBuffer().append(GameState2.pageLines[ 11 ]).append("    ").toString());
			}

			if (!resumed)
			{
				// Cleared before parking so the pause screen shows no level message; it is rebuilt
				// on the next pass.
				message = null;

				// Pause the game thread
				if (!waitForResume())
				{
					// Abort
					return false;
				}
			}

			// Update the display
			endFrame();
		}

		message = null;

		// Main game loop
		while (true)
		{
			if (!resumed)
			{
				// Pause the game thread
				if (!waitForResume())
				{
					// Abort
					return false;
				}
			}

			// Handle key input
			handleInput();

			// Update physics
			if (!stepWorld())
			{
				// Exit the main loop
				break;
			}

			// Process collisions between the layers
			updateLayers();

			// The player is checked against these four layers only once isBlinkOver() returns
			// true.
			if (player.isBlinkOver())
			{
				// Collide the player with these layers
				tileLayer.collideWith(player);
				itemLayer.collideWith(player);
				wallLayer.collideWith(player);
				ladderLayer.collideWith(player);
			}

			if (!tickLayers())
			{
				// Player still alive: the level is over
				if (player.health > 0)
				{
					break;
				}

				// Player died: spawn an effect at its position
				lockLayer.spawnTyped(player.posX - 5, player.posY - 10, 3);
				hudDirty = true;

				if (!Player2.hasLives())
				{
					// Game has just ended!
					break;
				}

				player.die(Resources.frameCount);
				hudDirty = true;
			}

			updateHudText();

			// Update the display
			endFrame();
		}


		// Level has failed?
		if (player.health <= 0)
		{
			// The bound is inclusive, so this runs Resources.frameCount + 11 frames.
			for (int i = 0; i <= Resources.frameCount + 10; ++i)
			{
				if (!resumed)
				{
					// Pause the game thread
					if (!waitForResume())
					{
						// Abort
						return false;
					}
				}

				// Keep the world running for a while
				stepWorld();

				updateLayers();

				tickLayers();

				updateHudText();

				// Update the display
				endFrame();
			}

			sleepMillis(120);

			return false;
		}

		// Level completed
		GameState2.playSound(6);

		while (player.flyAway())
		{
			if (!resumed)
			{
				// Pause the game thread
				if (!waitForResume())
				{
					// Abort
					return false;
				}
			}


			stepWorld();

			updateLayers();

			tickLayers();

			updateHudText();

			// Update the display
			endFrame();
		}

		// Flush object pools
		bulletLayer.releaseAll();
		enemyLayer.releaseAll();
		tileLayer.releaseAll();
		itemLayer.releaseAll();
		wallLayer.releaseAll();
		ladderLayer.releaseAll();
		doorLayer.releaseAll();

		// sparkLayer and lockLayer were not released above; lockLayer keeps stepping, one frame
		// each, until advance() returns false.
		while (lockLayer.advance())
		{
			if (!resumed)
			{
				// Pause the game thread
				if (!waitForResume())
				{
					// Abort
					return false;
				}
			}

			// Update the display
			endFrame();
		}

		return true;
	}

	/**
	 * Reformats the score text and the lives, grenades and missiles texts when they have changed.
	 */
	private void updateHudText()
	{
		// Check if points need to be updated
		if (GameBoard.needsRedraw)
		{
			// Zero-padded to six digits, so 1234 shows as "001234".
			timeText = formatNumber(GameBoard.score, 6, '0', "", "");
			GameBoard.needsRedraw = false;
		}

		// Only format the numbers when they have changed
		if (hudDirty)
		{
			int tempValue = 0;

			// Negative lives are shown as 00.
			if (Player2.lives >= 0)
			{
				tempValue = Player2.lives;
			}

			hudLeft = formatNumber(tempValue, 2, '0', "", "");
			hudMiddle = formatNumber(Player2.grenades, 2, '0', "", "");
			hudRight = formatNumber(Player2.missiles, 2, '0', "", "");

			hudDirty = false;
		}
	}

	/**
	 * Advances the background animation frame and its scroll offset, wrapping both around to 0.
	 */
	private void advanceAnimation()
	{
		// Increase offset until maximum allowed value has been reached, then restart it
		scrollOffset = scrollOffset + 1 >= scrollHeight ? 0 : scrollOffset + 1;

		// Change the current animation by one frame
		frameIndex = frameIndex + 1 >= frames.length ? 0 : frameIndex + 1;
	}

	/**
	 * Resets the level progress, the player and all object layers for a new game.
	 */
	private synchronized void resetGame()
	{
		// Reset level completion data
		currentLevel = 0;
		percentDone = 0;
		countdown = 0;
		timerRunning = false;
		stepCounter = 0;
		scrollOffset = 0;
		frameIndex = 0;
		hudDirty = true;

		player.resetGame();

		// Destroy the available game objects
		bulletLayer.clearAll();
		sparkLayer.clearAll();
		enemyLayer.clearAll();
		mapView.clearAll();
		tileLayer.clearAll();
		itemLayer.clearAll();
		wallLayer.clearAll();
		ladderLayer.clearAll();
		lockLayer.clearAll();
		doorLayer.clearAll();

		suspended = false;
		state = 1;
		resumed = true;
	}

	/**
	 * Starts a new game or continues the current one, then wakes the game thread.
	 * When continuing a game that is not suspended, the saved state is loaded.
	 * 
	 * @param restart <code>true</code> to start a new game, <code>false</code> to continue
	 */
	public final void startGame(final boolean restart)
	{
		// Delete the saved state record
		GameState2.clearRecord("alienscum.dat", 2);

		// Must be set before the notify below so the parked thread sees it in waitForResume() and
		// unwinds.
		restarting = restart;

		if (restart)
		{
			// If the game thread is waiting inside a game, let it leave that game first
			if (suspended)
			{
				state &= ~4;
				resumed = true;

				synchronized (this)
				{
					// Notify the game thread
					notify();

					// Wait for it to finish
					try
					{
						wait();
					}
					catch (Exception e)
					{
					}
				}
			}

			resetGame();
			loadLevel(0);
		}
		else
		{
			if (!suspended)
			{
				loadState();

				// Redraw points and render HUD
				hudDirty = true;
				GameBoard.needsRedraw = true;
				updateHudText();
			}
			else
			{
				// Hide the pause screen and continue
				state &= ~4;
				resumed = true;
			}
		}

		// Remove all pressed keys
		currentScreen.getKeyStates();

		// Wake the game thread. With no game held in memory it is between games, in run().
		synchronized (this)
		{
			gameRequested = !suspended;
			notify();
		}
	}

	/**
	 * Loads the given level: sets the level parameters and fills the game board with its objects.
	 * 
	 * @param level index of the level to load
	 */
	private void loadLevel(final int level)
	{
		currentLevel = level;

		totalCount = 0;
		doneCount = 0;

		StageData currentLevelData;
		int[][][] levelData = (currentLevelData = GameState2.levels[ level ]).frames;
		int[][] aliensData = currentLevelData.tiles;

		// Get the player ready for the level
		player.respawn();

		// Store the level's base parameters
		Tile.scoreLimit = currentLevelData.width;
		Tile.stepAccum = currentLevelData.height;
		Tile.stepReload = currentLevelData.lives;
		Tile.stepCounter = currentLevelData.lives;
		Tile.keyMask = 15;
		Tile.keyValue = 0;
		Alien.randomSeed = currentLevelData.timeLimit;
		Alien.attackRange = currentLevelData.speed;
		Alien.fireDelay = currentLevelData.score;
		Alien.stepLimit = currentLevelData.bonus;
		Alien.jumpCount = currentLevelData.level;

		int tileRowIndex = 0;
		int tileDataLength = levelData.length;

		mapView.reset();

		for (int rowIndex = 0; rowIndex < tileDataLength; ++rowIndex)
		{
			int cellIndex = levelData[ rowIndex ][ 1 ][ 0 ];
			int tileCols = levelData[ rowIndex ][ 0 ].length;

			for (int colIndex = 0; colIndex < tileCols; ++colIndex)
			{
				// tileRowIndex runs over every column of every row, so aliensData needs one entry
				// per spawned cell.
				mapView.spawn(aliensData[ tileRowIndex ][ 0 ], aliensData[ tileRowIndex ][ 1 ], levelData[ rowIndex ][ 0 ][ colIndex ], rowIndex, cellIndex);

				++tileRowIndex;
			}
		}

		// Remove keys Player might be leaving pressed
		currentScreen.getKeyStates();
	}

	/**
	 * Adds a new item to the game.
	 * 
	 * @param x1 the x-coordinate of the item
	 * @param y1 the y-coordinate of the item
	 * @param type type of the object
	 */
	public final void addItem(final int x1, final int y1, final int type)
	{
		addItemToLayer(x1, y1, false, type);
	}

	/**
	 * Adds a new item to the game.
	 * 
	 * @param x1 X-position of the item
	 * @param y1 Y-position of the item
	 * @param bg flag passed on when spawning into the item layer
	 * @param type type of the object
	 */
	public final void addItemToLayer(final int x1, final int y1, final boolean bg, final int type)
	{
		// Pick the layer for the given type
		PickupPool targetPool;
		
		switch (type)
		{
			case 0:
				targetPool = wallLayer;
				break;
			case 1:
				// The bg flag only reaches this layer; the other types ignore it.
				itemLayer.spawnAnimated(x1, y1, bg);
				return;
			case 2:
				targetPool = ladderLayer;
				break;
			case 3:
				// Only types 3 and 6 add to totalCount, the base of the percentage in
				// runCountdown().
				++totalCount;
				targetPool = bulletLayer;
				break;
			case 4:
				targetPool = tileLayer;
				break;
			case 5:
				targetPool = enemyLayer;
				break;
			case 6:
				++totalCount;
				targetPool = sparkLayer;
				break;
			default: // Undefined type, just return!
				return;
		}

		targetPool.spawnSimple(x1, y1);
	}

	public final int getTileCount()
	{
		return tileLayer.activeCount();
	}

	public final int getItemCount()
	{
		return itemLayer.activeCount();
	}

	public final int getLadderCount()
	{
		return ladderLayer.activeCount();
	}

	/**
	 * Adds a new object to the lock layer.
	 * 
	 * @param  x1    x-coordinate of the object
	 * @param  y1    y-coordinate of the object
	 * @param  type  type of the object
	 */
	public final void addLock(final int x1, final int y1, final int type)
	{
		lockLayer.spawnTyped(x1, y1, type);
	}

	public final void addDoor(final int x1, final int y1, final int type)
	{
		doorLayer.spawnTyped(x1, y1, type);
	}

	//--- GameScreen key handlers --------------------------------------------
	public final void onKeyPressed(final int keyCode)
	{
		// Fire skips the countdown
		if (timerRunning && currentScreen.getGameAction(keyCode) == Canvas.FIRE)
		{
			// Ends every timed phase in runCountdown(); the unspent countdown is then added in one
			// go.
			timerRunning = false;
		}

		// Left soft key toggles the pause screen
		if (keyCode == -6)
		{
			// With the pause bit set the key resumes the loop; otherwise it asks the loop to park
			// at its next check.
			if ((state & 4) != 0)
			{
				resumeGame();
				return;
			}

			requestPause();
		}
	}

	public final void onKeyRepeated(final int i)
	{
	}

	public final void onKeyReleased(final int keyCode)
	{
		if ((keyCode & 2) != 0)
		{
			keyLatched = false;
		}
	}

	//--- Input management ---------------------------------------------------------------------------------------
	private void handleInput()
	{
		// Get the pressed keys
		int keyState = currentScreen.getKeyStates();
		boolean buttonPressed = false;
		
		// Left wins when both directions are held.
		if ((keyState & GameCanvas.LEFT_PRESSED) != 0)
		{
			player.moveLeft();
		}
		else if ((keyState & GameCanvas.RIGHT_PRESSED) != 0)
		{
			player.moveRight();
		}

		if ((keyState & GameCanvas.FIRE_PRESSED) != 0)
		{
			buttonPressed = player.shootBasic(bulletLayer.activeCount());
		}

		// One action per frame: a basic shot blocks the bomb, and either blocks the missile. The
		// latch allows one bomb per press until onKeyReleased() clears it.
		if (!keyLatched && !buttonPressed && (keyState & GameCanvas.UP_PRESSED) != 0)
		{
			// Fire a bomb
			buttonPressed = player.fireBomb(enemyLayer.activeCount());

			// Only allow firing once when key is pressed
			if (buttonPressed)
			{
				keyLatched = true;
				hudDirty = true;
			}
		}

		if (!buttonPressed && (keyState & GameCanvas.DOWN_PRESSED) != 0)
		{
			// Launch a new missile!
			buttonPressed = player.fireMissile(sparkLayer.activeCount());

			if (buttonPressed)
			{
				// Update HUD
				hudDirty = true;
			}
		}
	}

	//--- Physics wrapping ---------------------------------------------------------------------------------------
	private synchronized boolean stepWorld()
	{
		// A player with state 0 is not updated.
		if (player.health != 0)
		{
			player.update();
		}

		// Bullets removed by this advance count as done. Example: 5 active before and 3 after add
		// 2 to doneCount.
		int count = bulletLayer.activeCount();
		bulletLayer.advance();

		// Count the objects removed from the bullet layer
		count -= bulletLayer.activeCount();
		doneCount += count;

		sparkLayer.advance();

		enemyLayer.advance();

		boolean enemyState = mapView.update();

		tileLayer.advance();
		itemLayer.advance();
		wallLayer.advance();
		ladderLayer.advance();
		lockLayer.advance();
		doorLayer.advance();

		// Return the result
		return enemyState;
	}

	private void updateLayers()
	{
		Vector items = bulletLayer.actors;
		mapView.applyBullets(items);

		itemLayer.collideAll(items);
		wallLayer.collideAll(items);
		ladderLayer.collideAll(items);

		items = sparkLayer.actors;
		mapView.applyShots(items);
		itemLayer.collideAll(items);
		wallLayer.collideAll(items);
		ladderLayer.collideAll(items);

		items = enemyLayer.actors;
		tileLayer.collideAll(items);
		itemLayer.collideAll(items);
		wallLayer.collideAll(items);
		ladderLayer.collideAll(items);

		updateItems();
	}

	private void updateItems()
	{
		Vector enemyGate = doorLayer.actors;

		boolean doorCollision = false;

		// Let the player collect the objects of the door layer
		for (int i = enemyGate.size() - 1; i >= 0; --i)
		{
			// |= does not short-circuit, so collect() runs for every element. Walking from the end
			// keeps the indices still to come valid if an element is removed.
			doorCollision |= player.collect((Enemy) enemyGate.elementAt(i));
		}

		// Redraw the HUD only when the player collected something
		if (doorCollision)
		{
			hudDirty = true;
		}
	}

//--- Game layer list handler ------------------------------------------------------------------------------------
	private synchronized boolean tickLayers()
	{
		bulletLayer.moveItems();
		sparkLayer.moveItems();
		enemyLayer.moveItems();

		boolean active = mapView.isBusy();

		tileLayer.moveItems();
		itemLayer.moveItems();
		wallLayer.moveItems();
		ladderLayer.moveItems();
		doorLayer.moveItems();

		// Nothing stays active once the player is dead
		if (player.health <= 0)
		{
			active = false;
		}

		return active;
	}

	//--- Graphics presentation ----------------------------------------------------------------------------------
	/**
	 * Draws the current screen into the given <code>Graphics</code> context according to the state flags.
	 * 
	 * @param graphics the <code>Graphics</code> context to render to
	 */
	public final void paint(final Graphics graphics)
	{
		// Check if HUD offset needs to be set
		if (graphics.getTranslateY() != GameState2.topBarHeight)
		{
			// Graphics.translate() adds to the current translation, so it is applied only when not
			// already in place. From here y 0 is topBarHeight below the top of the screen and the
			// top bar lies at negative y.
			graphics.translate(0, GameState2.topBarHeight);
		}

		// Clear the background
		graphics.setColor(0x00000000);
		graphics.setClip(0, 0, GameState2.screenWidth, GameState2.screenHeight);
		graphics.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);

		// Scrolling background
		graphics.drawRegion(frames[ frameIndex ], 0, scrollHeight - scrollOffset, screenWidth, scrollOffset, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
		// With the call above this forms a vertical wrap: the last scrollOffset rows of the frame
		// go to the top, the rest below them. Example: scrollHeight 200 and scrollOffset 30 draw
		// rows 170-199 at y 0-29 and rows 0-169 at y 30-199.
		graphics.drawRegion(frames[ frameIndex ], 0, 0, screenWidth, scrollHeight - scrollOffset, 0, 0, scrollOffset, Graphics.TOP | Graphics.LEFT);
		if ((state & 2) != 0)
		{
			paintStatus(graphics);
			paintFooter(GameState2.pageLines[ 18 ], GameState2.pageLines[ 20 ], graphics);
		}

		if ((state & 1) != 0)
		{
			// Render active message
			if (message != null)
			{
				// Drawn before the sprites, so they paint over it.
				graphics.setColor(0x00ffffff);
				graphics.setFont(GameState2.mediumBoldFont);
				graphics.drawString(message, GameState2.screenWidth >> 1, GameState2.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			}

			if (player.visible)
			{
				player.draw(graphics);
			}

			// Render all the other sprites
			bulletLayer.draw(graphics);
			sparkLayer.draw(graphics);
			enemyLayer.draw(graphics);

			mapView.paint(graphics);

			tileLayer.draw(graphics);
			itemLayer.draw(graphics);
			wallLayer.draw(graphics);
			ladderLayer.draw(graphics);
			lockLayer.draw(graphics);
			doorLayer.draw(graphics);
			paintFooter(GameState2.pageLines[ 18 ], GameState2.pageLines[ 20 ], graphics);
		}

		// Game over!
		if ((state & 8) != 0)
		{
			// Reset the clip area
			graphics.setClip(0, 0, GameState2.screenWidth, GameState2.screenHeight);
			graphics.setColor(0x00ffffff);
			graphics.setFont(GameState2.mediumBoldFont);
			graphics.drawString(GameState2.pageLines[ 15 ], GameState2.screenWidth >> 1, GameState2.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			paintFooter(GameState2.pageLines[ 18 ], GameState2.pageLines[ 20 ], graphics);
		}
		else if ((state & 16) != 0)
		{
			// Render the end screen text
			// Reset the clip area
			graphics.setClip(0, 0, GameState2.screenWidth, GameState2.screenHeight);
			graphics.setColor(0x00ffffff);
			graphics.setFont(GameState2.mediumBoldFont);
			int rowY = GameState2.gap;
			for (int i = 0; i < helpLines.length; i++)
			{
				graphics.drawString(helpLines[ i ], GameState2.screenWidth >> 1, rowY, Graphics.HCENTER | Graphics.TOP);
				rowY += GameState2.lineHeight;
			}

			paintFooter(GameState2.pageLines[ 18 ], GameState2.pageLines[ 20 ], graphics);
		}

		// Pause?
		if ((state & 4) != 0)
		{
			paintFooter(GameState2.pageLines[ 19 ], GameState2.pageLines[ 20 ], graphics);
			graphics.setClip(0, -GameState2.topBarHeight, GameState2.screenWidth, GameState2.screenHeight + GameState2.topBarHeight);
			graphics.setColor(0x000000ff);
			graphics.setFont(GameState2.mediumBoldFont);

			int width;
			// The box is at least 100 wide; a label wider than 80 gets 6 pixels each side, so 90
			// gives 102.
			if ((width = GameState2.mediumBoldFont.stringWidth(GameState2.pageLines[ 17 ])) <= 80)
				width = 100;
			else
				width += 12;

			// Shift binds looser than minus, so x is (screenWidth - width) / 2, which centers the
			// box. Example: screenWidth 176 and width 100 give x 38.
			graphics.fillRect(GameState2.screenWidth - width >> 1, (GameState2.screenHeight >> 1) - 20, width, 40);
			graphics.setColor(0x00ffffff);
			graphics.drawString(GameState2.pageLines[ 17 ], GameState2.screenWidth >> 1, (GameState2.screenHeight >> 1) - (GameState2.mediumBoldFont.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Paints the level status screen: the Cleared title, the percentage and the countdown value.
	 * 
	 * @param graphics the Graphics object to be used for rendering
	 */
	private void paintStatus(final Graphics graphics)
	{
		// Reset the clipping area to whole screen
		graphics.setClip(0, 0, GameState2.screenWidth, GameState2.screenHeight);
		graphics.setColor(0x00ffffff);
		graphics.setFont(GameState2.mediumBoldFont);
		graphics.drawString(GameState2.pageLines[ 12 ], GameState2.screenWidth >> 1, GameState2.statusTitleY, Graphics.HCENTER | Graphics.TOP);

		if (showPercent)
		{
			graphics.drawString(GameState2.pageLines[ 13 ], GameState2.pointsLeft[ 0 ], GameState2.pointsLeft[ 1 ], Graphics.TOP | Graphics.LEFT);
			graphics.drawString(formatNumber(percentDone, 3, ' ', "%", ""), GameState2.pointsRight[ 0 ], GameState2.pointsRight[ 1 ], Graphics.TOP | Graphics.LEFT);
		}

		if (showCountdown)
		{
			graphics.drawString(GameState2.pageLines[ 14 ], GameState2.pointsLowerLeft[ 0 ], GameState2.pointsLowerLeft[ 1 ], Graphics.TOP | Graphics.LEFT);
			graphics.drawString(formatNumber(countdown, 4, '0', "", ""), GameState2.pointsLowerRight[ 0 ], GameState2.pointsLowerRight[ 1 ], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the top and bottom bars with the HUD texts and the two given soft key labels.
	 */
	private void paintFooter(final String footerLeftText, final String footerRightText, final Graphics graphics)
	{
		// Clip the top bar area
		graphics.setClip(0, -GameState2.topBarHeight, GameState2.screenWidth, GameState2.screenHeight);

		// Draw the top bar
		graphics.drawImage(Resources.topImage, 0, -GameState2.topBarHeight, Graphics.TOP | Graphics.LEFT);

		// Draw the bottom bar
		int translateY = graphics.getTranslateY();
		// screenHeight minus the translation is the absolute y screenHeight, so the bar sits at the
		// bottom whatever translation is in effect.
		graphics.drawImage( Resources.bottomImage, 0, GameState2.screenHeight - translateY, Graphics.BOTTOM | Graphics.LEFT);

		graphics.setClip(0, -GameState2.topBarHeight, GameState2.screenWidth, GameState2.screenHeight);

		// Set the proper colors and text size
		graphics.setColor(2662440);
		graphics.setFont(GameState2.smallBoldFont);
		graphics.drawString(timeText, GameState2.screenWidth >> 1, GameState2.scoreTextY - GameState2.topBarHeight, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(new StringBuffer().append(GameState2.pageLines[ 11 ]).append(" ").append(currentLevel + 1).toString(), GameState2.screenWidth >> 1, -GameState2.topBarHeight, Graphics.TOP | Graphics.HCENTER);

		// These positions are in screen coordinates; subtracting topBarHeight undoes the
		// translation set in paint().
		graphics.drawString(hudLeft, GameState2.livesX, GameState2.livesY - GameState2.topBarHeight, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(hudMiddle, GameState2.grenadesX, GameState2.grenadesY - GameState2.topBarHeight, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(hudRight, GameState2.missilesX, GameState2.missilesY - GameState2.topBarHeight, Graphics.TOP | Graphics.LEFT);

		// Soft key labels
		graphics.setFont(GameState2.smallFont);
		graphics.drawString(footerLeftText, GameState2.softKeyMargin, GameState2.screenHeight - GameState2.softKeyMargin - translateY, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawString(footerRightText, GameState2.screenWidth - GameState2.softKeyMargin, GameState2.screenHeight - GameState2.softKeyMargin - translateY, Graphics.BOTTOM | Graphics.RIGHT);
	}

	//--- Thread/page pause mode ---------------------------------------------------------------------------------
	/**
	 * Shows the pause screen and blocks the game thread until it is notified.
	 * 
	 * @return <code>true</code> if the game continues --
	 * <code>false</code> if it is restarting or stopping, so the game loop must be left.
	 */
	private boolean waitForResume()
	{
		// suspended stays true after the thread resumes; only run(), resetGame() and the end of a
		// game clear it. startGame(false) and saveState() read it as a game being held in memory.
		suspended = true;
		// Show the pause screen
		state |= 4;
		mapView.onShow();

		// Update the display
		currentScreen.repaint();

		// Give the screen time to update before waiting
		sleepMillis(60);

		try
		{
			synchronized (this)
			{
				// Wakes a thread blocked in pauseAndWait() or startGame() before this one parks,
				// so that caller can go on with the game stopped.
				notify();

				// Wait for resume
				wait();
			}
		}
		catch (Exception e)
		{
		}

		// On restart or stop the pause bit stays set and every caller returns at once, unwinding
		// back to run().
		if (restarting || !running)
		{
			// Get out of the loop
			return false;
		}

		// Hide the pause screen
		state &= ~4;
		mapView.onHide();

		// Good! Loop can be continued!
		return true;
	}

//------------------------------------------------------------------------------------------------------------------
	/**
	 * Pauses the current thread, ignoring interruptions.
	 * 
	 * @param duration sleep time in milliseconds
	 */
	private static void sleepMillis(final int duration)
	{
		try
		{
			Thread.sleep(duration);
		}
		catch (Exception e)
		{
		}
	}

//------------------------------------------------------------------------------------------------------------------
	/**
	 * This method updates the display and enforces a timed delay if the game is running too fast.
	 */
	private void endFrame()
	{
		// Update animation values
		advanceAnimation();

		// Render next graphics frame
		currentScreen.renderFrame();

		// Keep a frame time of at least 60 ms
		long sleepTime;
		// Example: a frame that took 25 ms since the last flush sleeps 35 ms; one that took 70 ms
		// does not sleep and yields instead.
		if ((sleepTime = 60L - (System.currentTimeMillis() - lastFrameTime)) > 0L)
		{
			try
			{
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException ie)
			{
			}
		}

		// Show display
		currentScreen.flushGraphics();

		// Taken after the flush, so the next 60 ms budget covers logic, rendering and flushing.
		lastFrameTime = System.currentTimeMillis();

		if (sleepTime <= 0L)
		{
			Thread.yield();
		}
	}

//------------------------------------------------------------------------------------------------------------------
	/**
	 * Passes the given tile to the game board.
	 *
	 * @param entry the tile
	 */
	public final void addMapEntry(final Tile entry)
	{
		mapView.markForRemoval(entry);
	}

//------------------------------------------------------------------------------------------------------------------
	private void requestPause()
	{
		// The game loop pauses at its next check
		resumed = false;
	}

	private void resumeGame()
	{
		// Flush the key states
		currentScreen.getKeyStates();
		// Let the game loop continue
		resumed = true;

		// Notify the game thread
		try
		{
			synchronized (this)
			{
				notify();
			}
		}
		catch (Exception e)
		{
		}
	}

//------------------------------------------------------------------------------------------------------------------
	/**
	 * If the game loop is running, asks it to pause and waits until it has done so.
	 */
	public final void pauseAndWait()
	{
		// Only blocks while the loop is running; if it is already parked this returns at once. The
		// wait ends when waitForResume() notifies.
		if (resumed)
		{
			// Wait until the game thread has paused
			try
			{
				synchronized (this)
				{
					// Cleared under the lock, so the notify in waitForResume() cannot come first
					requestPause();
					wait();
				}
			}
			catch (InterruptedException ie)
			{
			}
		}
	}

//------------------------------------------------------------------------------------------------------------------
	/**
	 * This method saves the current game state into the save record.
	 * The first array stored contains the level progress values.
	 */
	public final void saveState()
	{
		// Wait for the game logic to be paused
		pauseAndWait();

		// If the current game is not suspended, this request can be ignored
		if (!suspended)
		{
			return;
		}

		GameState2.beginWrite();

		// Store level
		GameState2.writeIntArray(packState());

		// The write order here must match the read order in loadState(): level values, player,
		// then bullet, spark, enemy, board, tile, item, wall, ladder, lock and door.
		GameState2.writeIntArray(player.saveState());
		GameState2.writeVector(bulletLayer.saveState());
		GameState2.writeVector(sparkLayer.saveState());
		GameState2.writeVector(enemyLayer.saveState());
		GameState2.writeVector(mapView.saveState());
		GameState2.writeVector(tileLayer.saveState());
		GameState2.writeVector(itemLayer.saveState());
		GameState2.writeVector(wallLayer.saveState());
		GameState2.writeVector(ladderLayer.saveState());
		GameState2.writeVector(lockLayer.saveState());
		GameState2.writeVector(doorLayer.saveState());
		GameState2.saveRecord("alienscum.dat", 2);
	}

	/**
	 * Load the game state from its slot.
	 */
	private void loadState()
	{
		// Reads in the order saveState() wrote; changing either side alone misaligns every later
		// record.
		int[] sessionData = GameState2.readIntArray();

		// Restore level values of the game
		unpackState(sessionData);

		// First of all, restore the player
		sessionData = GameState2.readIntArray();
		player.loadState(sessionData);

		Vector sessionVector;
		sessionVector = GameState2.readVector();
		bulletLayer.loadState(sessionVector);
		sessionVector = GameState2.readVector();
		sparkLayer.loadState(sessionVector);
		sessionVector = GameState2.readVector();
		enemyLayer.loadState(sessionVector);

		StageData currentLevelData;
		int[][][] levelData = (currentLevelData = GameState2.levels[ currentLevel ]).frames;

		// Restore the level's base parameters
		Tile.stepReload = currentLevelData.lives;
		Alien.attackRange = currentLevelData.speed;
		Alien.fireDelay = currentLevelData.score;
		Alien.stepLimit = currentLevelData.bonus;

		// Restore the game board
		sessionVector = GameState2.readVector();
		mapView.loadState(sessionVector, levelData);

		sessionVector = GameState2.readVector();
		tileLayer.loadState(sessionVector);
		sessionVector = GameState2.readVector();
		itemLayer.loadState(sessionVector);
		sessionVector = GameState2.readVector();
		wallLayer.loadState(sessionVector);
		sessionVector = GameState2.readVector();
		ladderLayer.loadState(sessionVector);
		sessionVector = GameState2.readVector();
		lockLayer.loadState(sessionVector);
		sessionVector = GameState2.readVector();
		doorLayer.loadState(sessionVector);

		// Data is no longer needed
		GameState2.closeInput();
	}

	private int[] packState()
	{
		// Slots 0 to 11 must line up with unpackState(); slot 12 is never written and stays 0.
		int[] gameState = new int[ 13 ];
		gameState[ 0 ] = currentLevel;
		gameState[ 1 ] = totalCount;
		gameState[ 2 ] = doneCount;
		gameState[ 3 ] = percentDone;
		gameState[ 4 ] = countdown;
		gameState[ 5 ] = GameState2.boolToInt(timerRunning);
		gameState[ 6 ] = GameState2.boolToInt(showPercent);
		gameState[ 7 ] = GameState2.boolToInt(showCountdown);
		gameState[ 8 ] = state;
		gameState[ 9 ] = stepCounter;
		gameState[ 10 ] = scrollOffset;
		gameState[ 11 ] = frameIndex;
		return gameState;
	}

	private void unpackState(int[] sessionData)
	{
		currentLevel = sessionData[ 0 ];
		totalCount = sessionData[ 1 ];
		doneCount = sessionData[ 2 ];
		percentDone = sessionData[ 3 ];
		countdown = sessionData[ 4 ];
		timerRunning = GameState2.isPositive(sessionData[ 5 ]);
		showPercent = GameState2.isPositive(sessionData[ 6 ]);
		showCountdown = GameState2.isPositive(sessionData[ 7 ]);
		state = sessionData[ 8 ];
		stepCounter = sessionData[ 9 ];
		scrollOffset = sessionData[ 10 ];
		frameIndex = sessionData[ 11 ];
		// Forces the loop to run and drops the pause bit saved in state, so the restored game
		// continues instead of showing the pause screen.
		resumed = true;
		state &= ~4;
	}

//------------------------------------------------------------------------------------------------------------------
	/**
	 * @return <code>true</code> if the game is suspended or saved game data exists
	 */
	public final boolean canContinue()
	{
		// Bitwise | calls hasRecordData() even when suspended is true.
		return suspended | GameState2.hasRecordData();
	}

	/**
	 * tail goes after the digits and head before them, the reverse of the parameter order.
	 */
	private synchronized String formatNumber(int value, int width, char padCharacter, String tail, String head)
	{
		String plainValue = Integer.toString(value);
		// A value wider than width is not cut: 7 at width 2 gives "07", 1234567 at width 6 stays
		// "1234567".
		int digitsNeeded = width - plainValue.length();

		textBuffer.append(head);

		for (int i = 0; i < digitsNeeded; ++i)
		{
			textBuffer.append(padCharacter);
		}

		textBuffer.append(plainValue);
		textBuffer.append(tail);

		String formattedValue = textBuffer.toString();
		// Emptied before returning so the shared buffer starts clean on the next call.
		textBuffer.delete(0, textBuffer.length());
		return formattedValue;
	}

//------------------------------------------------------------------------------------------------------------------
	/**
	 * Stops the thread's while loop, thus exiting the thread.
	 */
	public final void stop()
	{
		// A parked thread wakes, sees running false and unwinds out of run().
		running = false;

		// Wake the game thread
		synchronized (this)
		{
			notify();
		}
	}

//------------------------------------------------------------------------------------------------------------------
	public static void rollRandom()
	{
		// random is created only by the constructor, so a GameState must exist before this is
		// called.
		randomValue = random.nextInt();
	}

}
