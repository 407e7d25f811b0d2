package com.sonyericsson.app.game.alienscum;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen2;
import unnamed.GameState2;
import unnamed.Resources;
import unnamed.ScoreUploader;

/**
 * MIDlet entry point; the constructor sets up the game screen and the static status, title, hint
 * and upload settings before startApp runs.
 */
public class AlienScumMidlet extends MIDlet {

	private GameScreen2 game;
	public Display display;
	public boolean paused = false;

	public AlienScumMidlet() {
		// A failed backdrop load is swallowed so the MIDlet still starts.
		try {
			Resources.loadBackdrop();
		} catch (Exception e) {
		}

		display = Display.getDisplay(this);

		game = new GameScreen2(this, display);
		game.init();
		GameState2.gameName = getAppProperty("MIDlet-1");

		// Only the name before the first comma of the MIDlet-1 entry is kept, with "AlienScum"
		// when the property is absent.
		GameState2.gameName = GameState2.gameName == null
				? "AlienScum"
				: GameState2.split(
						GameState2.gameName, ",")[0];

		GameState2.gameVersion = getAppProperty("MIDlet-Version");
		if (GameState2.gameVersion == null) {
			GameState2.gameVersion = "1.1";
		}

		ScoreUploader.userAgent = System.getProperty("microedition.platform");

		// A platform name shorter than 12 characters makes substring throw; the catch leaves
		// phoneModel unchanged so the fallback below applies.
		try {

			if (ScoreUploader.userAgent != null) {

				GameState2.phoneModel = GameState2.split(
						ScoreUploader.userAgent, "/")[0];

				// drop the 12-character vendor prefix of the platform name
				GameState2.phoneModel = GameState2.phoneModel.substring(12);
			}
		} catch (Exception e) {
		}

		if (GameState2.phoneModel == null) {
			GameState2.phoneModel = "Z1010";
		}

		ScoreUploader.serverUrl = getAppProperty("UploadURL");
		if (ScoreUploader.serverUrl == null) {
			ScoreUploader.serverUrl = "http://scores.example/highscore/index.jsp";
		}
	}

	public void startApp() {

		// Only sets the screen while not paused, so a resume after pauseApp does not call
		// setCurrent again.
		if (!paused) {
			paused = false;
			display.setCurrent(game);
		}

		return;
	}

	public void pauseApp() {

		paused = true;
	}

	public void destroyApp(boolean unconditional) {
		if (game != null) {
			game.shutdown();
		}
	}
}
