/*
 * Runs the front-end menus: a main menu, a settings list, language, sound and vibration pickers,
 * and a scrolling text page, all drawn over a centred backdrop. The state number picks the list,
 * and pageOffset, firstVisible and numVisible say which label rows it shows; each open method sets
 * them together so that handleKeyCode, back and drawMenu agree. restore must run first: it loads
 * or defaults the three stored settings and, on a first run, opens the language picker, which
 * later leads to the main menu. Key handlers change these fields and ask the canvas to repaint,
 * and paint reads them, except that the text page clamps its scroll position while drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OptionsMenu implements GameScreen
{
	private GameScreen2 canvas;
	private boolean continueShown;
	private boolean firstVisit;
	/**
	 * Which list is open: 0 main menu, 1 settings, 2 language, 3 sound, 4 vibration.
	 */
	private int state;
	private int firstVisible;
	private int pendingAction;
	private int selectedIndex;
	private int savedIndex;
	private int pageOffset;
	private int scrollOffset;
	/**
	 * Exclusive upper bound on row indices, not a row count: the main menu shows rows firstVisible
	 * to 4.
	 */
	private int numVisible;
	private int activeMenu;

	public OptionsMenu(GameScreen2 canvas)
	{
		// The shift binds after the subtraction, so this is (screen - image) / 2.
		GameState2.backdropX = GameState2.screenWidth - Resources.backdropImage.getWidth() >> 1;
		GameState2.backdropY = GameState2.screenHeight - Resources.backdropImage.getHeight() >> 1;
		GameState2.hudOffsetX = GameState2.backdropY + 15;
		GameState2.hudOffsetY = GameState2.hudOffsetX + 5;

		this.canvas = canvas;
	}

	public final boolean restore()
	{
		if (GameState2.loadRecord("alienscum.dat", 1))
		{
			int arr[] = GameState2.readIntArray();
			GameState2.languageIndex = arr[0];
			GameState2.soundDisabled = arr[1];
			GameState2.vibrationDisabled = arr[2];
			firstVisit = false;
		}
		else
		{
			// With no saved record, all settings default to 0 and the language picker opens at row
			// 0, so a first run starts with a language choice.
			GameState2.languageIndex = 0;
			GameState2.soundDisabled = 0;
			GameState2.vibrationDisabled = 0;
			state = 2;
			numVisible = GameState2.languageNames.length;
			selectedIndex = GameState2.languageIndex;
			firstVisit = true;
		}
		activeMenu = 0;

		return firstVisit;
	}

	public static void saveSettings()
	{
		GameState2.beginWrite();

		int arr[] = new int[3];
		arr[0] = GameState2.languageIndex;
		arr[1] = GameState2.soundDisabled;
		arr[2] = GameState2.vibrationDisabled;

		GameState2.writeIntArray(arr);
		GameState2.saveRecord("alienscum.dat", 1);
	}

	public final void setContinueShown(boolean shown)
	{
		continueShown = shown;

		// On a first run the language picker stays up, and it opens the main menu itself once a
		// language is chosen.
		if (!firstVisit)
		{
			openMainMenu();
		}
	}

	public final void onKeyPressed(int keyCode)
	{
		if (activeMenu == 0)
		{
			handleKeyCode(keyCode);
		}
		else if (activeMenu == 1)
		{
			handleTextKey(keyCode);
		}
	}

	public final boolean back()
	{
		boolean focus = true;

		if (activeMenu == 0)
		{
			switch (state)
			{
				case 1:
					openMainMenu();
					break;
				case 2:
				case 3:
				case 4:
					openSettings();
					break;
				// False means back found the main menu, and handleKeyCode then exits the app.
				case 0:
					focus = false;
					break;
				default:
					focus = false;
					break;
			}
		}

		canvas.repaint();

		return focus;
	}

	public final void onKeyReleased(int keyCode)
	{
	}

	public final void onKeyRepeated(int keyCode)
	{
		onKeyPressed(keyCode);
	}

	private void applyAction()
	{
		pendingAction = selectedIndex;

		switch (pendingAction)
		{
			case 0:
				canvas.start(false);
				break;

			case 1:
				canvas.start(true);
				break;

			case 2:
				// Settings rows start at 0, while the main menu may have left row 0 hidden.
				firstVisible = 0;
				openSettings();
				canvas.repaint();
				break;

			case 3:
				canvas.switchScreen(1);
				break;

			case 4:
				activeMenu = 1;
				scrollOffset = 0;
				break;

			case 5:
				canvas.exitMidlet();
				break;
		}

	}

	private void handleKeyCode(int key_code)
	{
		// The exit key closes the app on the first-run language page, or when back reports that
		// the main menu is showing. Note that back also runs the state transitions and a repaint
		// here.
		if (key_code == -7 && (firstVisit || !back()))
		{
			canvas.exitMidlet();
		}

		switch (canvas.getGameAction(key_code))
		{
			case Canvas.UP:
				// UP and DOWN wrap within firstVisible to numVisible - 1: on a main menu with
				// firstVisible 1, UP on row 1 goes to row 4 and DOWN on row 4 goes back to row 1.
				if (selectedIndex > firstVisible)
				{
					selectedIndex--;
				}
				else
				{
					selectedIndex = numVisible - 1;
				}
				break;
			case Canvas.DOWN:
				if (selectedIndex < numVisible - 1)
				{
					selectedIndex++;
				}
				else
				{
					selectedIndex = firstVisible;
				}
				break;
			case Canvas.FIRE:
				switch (state)
				{
					case 0:
						applyAction();
						break;

					case 1:
						openDetail();
						break;

					case 2:
						GameState2.languageIndex = selectedIndex;
						canvas.refreshLanguage();

						if (!firstVisit)
						{
							openSettings();
						}
						else
						{
							firstVisit = false;
							openMainMenu();
						}
						break;

					case 3:
						// The picker row, 0 or 1, is stored directly as the flag value.
						GameState2.soundDisabled = selectedIndex;
						openSettings();
						break;

					case 4:
						GameState2.vibrationDisabled = selectedIndex;
						openSettings();
						break;
				}

				canvas.repaint();
				break;
		}

		canvas.repaint();
	}

	private void openMainMenu()
	{
		state = 0;
		firstVisible = continueShown ? 0 : 1;

		// Keeps the remembered main-menu choice inside the visible range when row 0 is hidden,
		// because continueShown is false.
		if (pendingAction < firstVisible)
		{
			pendingAction = firstVisible;
		}

		selectedIndex = pendingAction;
		pageOffset = 0;
		numVisible = 5;
	}

	private void openSettings()
	{
		state = 1;
		// Settings labels are pageLines[6] to [8], the same strings that drawMenu uses as the
		// titles of the three pickers.
		pageOffset = 6;
		numVisible = 3;
		// Brings the highlight back to the settings row that opened the picker.
		selectedIndex = savedIndex;
	}

	private void openDetail()
	{
		savedIndex = selectedIndex;

		switch (savedIndex)
		{
			case 0:
				state = 2;
				// Language rows index languageNames, which paint passes for state 2, so pageOffset
				// is 0 here.
				numVisible = GameState2.languageNames.length;
				pageOffset = 0;
				selectedIndex = GameState2.languageIndex;
				break;

			case 1:
				state = 3;
				pageOffset = 9;
				numVisible = 2;
				selectedIndex = GameState2.soundDisabled;
				break;

			case 2:
				state = 4;
				pageOffset = 9;
				numVisible = 2;
				selectedIndex = GameState2.vibrationDisabled;
				break;

			default:
				openMainMenu();
				break;

		}

		canvas.repaint();
	}

	private void drawMenu(Graphics g, String items[])
	{
		int screenWidth = GameState2.screenWidth;
		int centerX = screenWidth >> 1;
		int centerY = GameState2.screenHeight >> 1;
		// The block is centred vertically: 4 rows of 20 px on a 320 px screen give a height of 80
		// and a top of 160 - 40 = 120.
		int ttlHeight = (numVisible - firstVisible) * GameState2.rowHeight;
		int originY = centerY - (ttlHeight >> 1);

		int rowY = originY;
		g.setFont(GameState2.mediumBoldFont);

		int boxY = rowY - 2 * g.getFont().getHeight();
		String ttlLabel;
		switch (state)
		{
			default:
				ttlLabel = "";
				break;
			case 1:
				ttlLabel = GameState2.pageLines[2];
				break;
			case 2:
				ttlLabel = GameState2.pageLines[6];
				break;
			case 3:
				ttlLabel = GameState2.pageLines[7];
				break;
			case 4:
				ttlLabel = GameState2.pageLines[8];
				break;
		}

		if (ttlLabel.length() > 0)
		{
			g.setColor(0x000000);
			g.drawString(ttlLabel, centerX + 1, boxY + 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xFFFF00);
			g.drawString(ttlLabel, centerX, boxY, Graphics.TOP | Graphics.HCENTER);
		}

		for (int i = firstVisible; i < numVisible; i++)
		{
			String itemLabel = items[i + pageOffset];
			g.setColor(0x000000);
			g.drawString(itemLabel, centerX + 1, rowY + 1, Graphics.TOP | Graphics.HCENTER);

			// The selected row gets only its black shadow here; its coloured text is drawn after
			// the loop in purple.
			if (i != selectedIndex)
			{
				g.setColor(0xFFFF00);
				g.drawString(itemLabel, centerX, rowY, Graphics.TOP | Graphics.HCENTER);
			}

			rowY += GameState2.rowHeight;
		}

		String itemLabel = items[selectedIndex + pageOffset];
		boxY = originY + (selectedIndex - firstVisible) * GameState2.rowHeight;
		g.setColor(0x9966FF);
		g.drawString(itemLabel, centerX, boxY, Graphics.TOP | Graphics.HCENTER);

		// Eight 3-pixel dashes, each starting 2 px further in, mark both edges of the selected row
		// and brighten from (16, 16, 31) to (128, 128, 255); with a width of 3 and a step of 2,
		// neighbouring dashes overlap by one pixel.
		int shineWidth = 5;
		for (int step = 1; step <= 8; step++)
		{
			g.setColor(step * 128 / 8, step * 128 / 8, step * 255 / 8);
			g.drawLine(shineWidth, boxY + GameState2.shineOffsetY, shineWidth + 2, boxY + GameState2.shineOffsetY);
			g.drawLine((screenWidth - shineWidth) - 2, boxY + GameState2.shineOffsetY, screenWidth - shineWidth, boxY + GameState2.shineOffsetY);
			shineWidth += 2;
		}

		String commandText = state == 0 ? GameState2.pageLines[5] : GameState2.pageLines[20];
		GameScreen2.drawCommandBar("", GameState2.pageLines[41], commandText, g);
	}

	public final void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
		g.drawImage(Resources.backdropImage, GameState2.backdropX, GameState2.backdropY, Graphics.TOP | Graphics.LEFT);

		if (activeMenu == 0)
		{
			switch (state)
			{
				case 2:
					drawMenu(g, GameState2.languageNames);
					break;
				default:
					drawMenu(g, GameState2.pageLines);
					break;
			}
		}
		else if (activeMenu == 1)
		{
			drawTextView(g);
		}
	}

	private void drawTextView(Graphics g)
	{
		int tv_numVisible = GameState2.helpLineCount;

		String abtGameText[] = canvas.wrapText(GameState2.pageLines[21], GameState2.helpTextWidth, g);

		int tv_numLines = tv_numVisible;

		// Clamps the offset that handleTextKey lets grow: 12 lines with 8 visible allow offsets 0
		// to 4, so a DOWN press from 4 to 5 is pulled back to 4 here, and text shorter than the
		// page stays at 0.
		if (scrollOffset >= abtGameText.length - tv_numVisible)
		{
			scrollOffset = Math.max(abtGameText.length - tv_numVisible, 0);
		}

		int originY = GameState2.helpTextY - GameState2.mediumBoldFont.getHeight();

		int textOriginY = GameState2.helpTextY + (tv_numVisible * GameState2.mediumBoldFont.getHeight());

		g.setColor(0x9966FF);
		g.drawRect(3, originY - 3, GameState2.screenWidth - 6, textOriginY);
		// A scanlength of 0 repeats the single row panelShade down every line of the panel,
		// blended with alpha.
		g.drawRGB(GameState2.panelShade, 0, 0, 3, originY - 3, GameState2.panelShade.length, textOriginY, true);
		g.setFont(GameState2.smallBoldFont);
		g.setColor(0x000000);
		g.drawString(GameState2.pageLines[4], (GameState2.screenWidth >> 1) + 1, originY + 1, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFF00);
		g.drawString(GameState2.pageLines[4], GameState2.screenWidth >> 1, originY, Graphics.TOP | Graphics.HCENTER);

		g.setFont(GameState2.smallFont);

		for (int i = scrollOffset; i < tv_numLines + scrollOffset && i < abtGameText.length; i++)
		{
			g.setColor(0x000000);
			g.drawString(abtGameText[i], GameState2.helpTextX + 5, GameState2.helpTextY + 1 + GameState2.mediumBoldFont.getHeight() * (i - scrollOffset), Graphics.TOP | Graphics.LEFT);
			g.setColor(0xFFFF00);

			g.drawString(abtGameText[i], GameState2.helpTextX + 4, GameState2.helpTextY + GameState2.mediumBoldFont.getHeight() * (i - scrollOffset), Graphics.TOP | Graphics.LEFT);
		}

		// scroll bar: outline for the whole text, filled thumb for the visible part
		int barHeight = GameState2.mediumBoldFont.getHeight() * tv_numLines;
		// Integer pixels per text line: a 120 px bar over 12 lines gives 10, so with 8 visible
		// lines the thumb is 120 - 4*10 = 80 px and at offset 4 it starts 40 px down.
		int lineStep = barHeight / abtGameText.length;
		g.setColor(0xFFFF00);
		g.drawRect(GameState2.scrollBarOrigin[0], GameState2.scrollBarOrigin[1], GameState2.scrollBarWidth, barHeight);
		g.fillRect(GameState2.scrollBarOrigin[0], GameState2.scrollBarOrigin[1] + scrollOffset * lineStep, GameState2.scrollBarWidth, barHeight - (abtGameText.length - tv_numLines) * lineStep);
		GameScreen2.drawCommandBar("", "", GameState2.pageLines[20], g);
	}

	private void handleTextKey(int key_code)
	{
		if (key_code == -7)
		{
			activeMenu = 0;
		}
		else
		{
			switch (canvas.getGameAction(key_code))
			{
				case Canvas.DOWN:
					// There is no upper bound here; drawTextView clamps the offset on the next
					// paint.
					scrollOffset = scrollOffset + 1;
					break;
				case Canvas.UP:
					if (--scrollOffset < 0)
					{
						scrollOffset = 0;
					}

					break;
			}
		}
		canvas.repaint();
	}

}
