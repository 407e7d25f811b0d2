/*
 * Runs the five-row high-score screen. placeScore slots a new score into the ranked table, and
 * proceed asks for a name for it. The menu then lets the player clear the table or open a login
 * form that sends the table to ScoreUploader. The state field decides which key and command
 * handlers act, and whether paint draws the table or leaves the screen to a Form; every form
 * reports to commandAction. Uploader results arrive through onResult, server texts are kept per
 * language, and save and load persist everything in one record whose field order both must share.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class Listener implements GameScreen, CommandListener {

    /**
     * Screen states. paint draws only in STATE_MENU and STATE_CONFIRM_CLEAR; the other states show
     * a Form.
     */
    private static final int STATE_MENU = 1;
    private static final int STATE_CONFIRM_CLEAR = 2;
    private static final int STATE_LOGIN = 3;
    private static final int STATE_INFO = 4;
    private static final int STATE_INPUT_NAME = 5;
    private static final int STATE_RESULT = 6;
    private static final int STATE_UPLOADING = 7;
    private static final int STATE_ABORTED = 8;
    private static final int STATE_MAIN_MENU = 9;

    // key codes of the left and right soft keys
    private static final int SOFTKEY_LEFT = -6;
    private static final int SOFTKEY_RIGHT = -7;

    private GameScreen2 canvas;

    /**
     * Always five HighScore rows in rank order; placeScore keeps the count fixed by dropping the
     * last row.
     */
    private Vector entries;
    /**
     * Spare row that placeScore fills and inserts. The row pushed off the end becomes the next
     * spare, so no row is allocated per score.
     */
    private HighScore draft;
    /**
     * Row being named and blinked, or -1 when none. cancelTimer resets it.
     */
    private int selectedIndex;
    /**
     * Set on any change to persisted data; save writes nothing while it is false.
     */
    private boolean dirty;

    /**
     * Server-supplied texts indexed by language. They stay null until an upload answer or load
     * fills them.
     */
    private String[] remoteTitles;
    private String[] remoteLabels;

    private int state;
    /**
     * Language index the forms and commands were built for. proceed rebuilds them when it differs
     * from the current one.
     */
    private int configVersion;
    /**
     * Index into colors for the blinking row, advanced on every paint.
     */
    private int blinkIndex;
    /**
     * 1 while a placed score has not yet been sent with success. A 200 answer or clearing the
     * table sets it to 0.
     */
    private int placement;

    /**
     * X anchor of each of the four table columns, filled by layoutColumns.
     */
    private int[] columnX = new int[4];

    private TickTask updateTask;

    private Form mainForm;
    private Form infoForm;
    private Form inputForm;
    private Form resultForm;
    private Form confirmForm;

    private TextField nameField;
    private TextField passwordField;
    private TextField answerField;

    private Command backCommand;
    private Command continueCommand;
    private Command helpCommand;
    private Command submitCommand;
    private Command optionsCommand;
    private Command dismissCommand;
    private Command retryCommand;
    private Command closeCommand;
    private Command confirmCommand;
    private Command acceptCommand;

    private String successTitle;
    private String unauthorizedTitle;
    private String errorTitle;

    private String playerName;
    private String password;
    private String lastSubmission;

    private boolean canSubmit;
    private boolean canClear;

    private static final int[] colors = new int[] { 0xFFFFFF, 0xFFFF00, 0xFF0000 };

    private ScoreUploader uploader;

    /**
     * Builds five empty rows, then the forms and text fields. createCommands must run before
     * setupForms, which attaches those commands and registers this listener on every form.
     */
    public Listener(GameScreen2 screen) {
        this.canvas = screen;
        this.entries = new Vector(5);

        for (int i = 0; i < 5; i++) {
            this.entries.addElement(new HighScore());
        }

        this.draft = new HighScore();
        this.dirty = false;
        this.selectedIndex = -1;
        this.configVersion = GameState2.languageIndex;

        this.remoteTitles = new String[GameState2.languageNames.length];
        this.remoteLabels = new String[GameState2.languageNames.length];

        if (this.mainForm == null) {
            this.mainForm = new Form("");
            this.infoForm = new Form("");
            this.inputForm = new Form("");
            this.resultForm = new Form("");
            this.confirmForm = new Form("");
            this.nameField = new TextField("", "", 40, TextField.ANY);
            this.passwordField = new TextField("", "", 40, TextField.PASSWORD);
            // The name field for a table row takes at most 3 characters; the login name and
            // password fields take 40.
            this.answerField = new TextField("", "", 3, TextField.ANY);
        }

        createCommands();
        applyTitles();
        setupForms();
    }

    /**
     * Pulls every localized title and label for the current language, then rebuilds form contents
     * and the column layout, since header widths change with the text.
     */
    private void applyTitles() {
        this.configVersion = GameState2.languageIndex;
        this.mainForm.setTitle(GameState2.pageLines[26]);
        this.infoForm.setTitle(GameState2.pageLines[4]);
        this.inputForm.setTitle(GameState2.pageLines[28]);
        this.nameField.setLabel(GameState2.pageLines[28]);
        this.passwordField.setLabel(GameState2.pageLines[29]);
        this.answerField.setLabel(GameState2.pageLines[30]);
        this.successTitle = GameState2.pageLines[31];
        this.unauthorizedTitle = GameState2.pageLines[33];
        this.errorTitle = GameState2.pageLines[35];
        refreshMainForm();
        refreshListForm();
        layoutColumns();
    }

    /**
     * Spreads the four header texts across screenWidth in proportion to their widths plus padding.
     * Example: pad 4, widths 10/20/30/40, screenWidth 218 gives total 109 and x values 18, 48, 130,
     * 210. paint aligns columns 0-1 LEFT and 2-3 RIGHT, so it must change if the array length or
     * split changes.
     */
    private void layoutColumns() {
        int pad = GameState2.cellPadding;
        // Starting at 1 keeps the divisor positive even when every header is empty and padding is
        // 0.
        int total = 1;
        int count = this.columnX.length;
        Font f = GameState2.smallBoldFont;
        int[] width = new int[count];

        for (int i = 0; i < count; i++) {
            width[i] = f.stringWidth(GameState2.pageLines[22 + i]);
            total += width[i];
        }

        total += pad << 1;
        int half = count >> 1;
        int acc = pad;

        // left half is anchored on the left edge, right half on the right edge
        for (int i = 0; i < half; i++) {
            acc += width[i];
            this.columnX[i] = acc * GameState2.screenWidth / total - width[i];
        }

        acc = pad;

        for (int i = count - 1; i >= half; i--) {
            this.columnX[i] = GameState2.screenWidth - acc * GameState2.screenWidth / total;
            acc += width[i];
        }
    }

    /**
     * Commands carry localized labels, so they are recreated on each language change.
     * submitCommand and closeCommand share a label and type; commandAction tells them apart by
     * object identity.
     */
    private void createCommands() {
        this.backCommand = new Command(GameState2.pageLines[20], Command.BACK, 1);
        this.continueCommand = new Command(GameState2.pageLines[0], Command.SCREEN, 1);
        this.helpCommand = new Command(GameState2.pageLines[4], Command.SCREEN, 1);
        this.submitCommand = new Command(GameState2.pageLines[44], Command.OK, 2);
        this.optionsCommand = new Command(GameState2.pageLines[4], Command.SCREEN, 2);
        this.confirmCommand = new Command(GameState2.pageLines[42], Command.BACK, 2);
        this.acceptCommand = new Command(GameState2.pageLines[43], Command.SCREEN, 2);
        this.closeCommand = new Command(GameState2.pageLines[44], Command.OK, 2);
        this.dismissCommand = new Command(GameState2.pageLines[39], Command.OK, 1);
        this.retryCommand = new Command(GameState2.pageLines[40], Command.BACK, 1);
    }

    public final boolean placeScore(int score, int level) {
        this.state = STATE_INPUT_NAME;
        int slots = this.entries.size();
        this.updateTask = null;
        // The spare row receives the score with no name yet.
        this.draft.set(null, score, level);

        for (int i = 0; i < slots; i++) {
            HighScore entry = (HighScore) this.entries.elementAt(i);

            // Rows are scanned from the top, and the draft goes into the first slot whose entry
            // answers compareWith with 2. When no slot qualifies, false is returned and the table
            // is unchanged, though state is still set.
            if (entry.compareWith(this.draft) == 2) {
                this.selectedIndex = i;
                this.blinkIndex = 0;
                this.entries.insertElementAt(this.draft, i);
                // After insertion the vector holds six rows. The last one is kept as the next
                // spare before it is removed.
                this.draft = (HighScore) this.entries.lastElement();
                this.entries.removeElementAt(this.entries.size() - 1);
                this.dirty = true;
                // A placement of 1 is what lets returnToMenu set canSubmit, which offers submission
                // of the new score.
                this.placement = 1;
                return true;
            }
        }

        return false;
    }

    public final void proceed() {
        // clearForms has to run while the old command objects are still referenced. createCommands
        // replaces them, and after that the old ones could not be removed from the forms.
        if (this.configVersion != GameState2.languageIndex) {
            clearForms();
            this.configVersion = GameState2.languageIndex;
            createCommands();
            applyTitles();
            setupForms();
        }

        // A placed score opens the name form with the row's score text; otherwise the menu is
        // shown directly.
        if (this.selectedIndex != -1) {
            this.state = STATE_INPUT_NAME;

            HighScore entry = (HighScore) this.entries.elementAt(this.selectedIndex);

            this.inputForm.deleteAll();
            this.inputForm.append(GameState2.pageLines[27]);
            this.inputForm.append(entry.scoreText);
            this.inputForm.append(this.answerField);

            this.canvas.showDisplayable(this.inputForm);
            this.canvas.display.setCurrentItem(this.answerField);
            // The task is created with this listener and repeats every 300 ms; cancelTimer stops
            // it.
            this.updateTask = new TickTask(this);
            GameState2.gameTimer.schedule(this.updateTask, 0L, 300L);
        } else {
            returnToMenu();
        }
    }

    /**
     * The top row holds the highest placed score, so a non-positive score there means the table is
     * empty.
     */
    private boolean firstEntryEmpty() {
        HighScore first = (HighScore) this.entries.firstElement();
        return first.score <= 0;
    }

    /**
     * Removes the canvas commands, then shows the display for the new state. Only UPLOADING,
     * ABORTED and MAIN_MENU change the display; other states only record the value.
     */
    private void showState(int next) {
        this.state = next;
        this.canvas.removeCommand(this.backCommand);
        this.canvas.removeCommand(this.continueCommand);
        this.canvas.removeCommand(this.helpCommand);

        // While uploading, the form offers only confirmCommand, which commandAction turns into a
        // cancel of the uploader.
        if (this.state == STATE_UPLOADING) {
            this.confirmForm.deleteAll();
            this.confirmForm.removeCommand(this.closeCommand);
            this.confirmForm.removeCommand(this.backCommand);
            this.confirmForm.addCommand(this.confirmCommand);
            this.confirmForm.setTitle(GameState2.pageLines[51]);
            this.confirmForm.append(GameState2.pageLines[52]);
            this.canvas.showDisplayable(this.confirmForm);
        } else if (this.state == STATE_ABORTED) {
            this.confirmForm.removeCommand(this.confirmCommand);
            this.confirmForm.removeCommand(this.backCommand);
            this.confirmForm.deleteAll();
            this.confirmForm.addCommand(this.closeCommand);
            this.confirmForm.setTitle(GameState2.pageLines[53]);
            this.confirmForm.append(GameState2.pageLines[54]);
            this.canvas.showDisplayable(this.confirmForm);
        } else if (this.state == STATE_MAIN_MENU) {
            this.canvas.addCommand(this.backCommand);
            this.canvas.showDisplayable(this.canvas);
        }
    }

    /**
     * canSubmit is set only while an unsubmitted placement exists. canClear is set only when the
     * top row has a positive score, meaning there is something to clear.
     */
    private void returnToMenu() {
        this.state = STATE_MENU;
        this.canSubmit = false;
        this.canClear = false;

        if (this.placement == 1) {
            this.canSubmit = true;
        }

        if (!firstEntryEmpty()) {
            this.canClear = true;
        }

        // Showing the canvas itself hands the display back to paint, which draws the table in
        // STATE_MENU.
        canvas.showDisplayable(canvas);
    }

    public final void commandAction(Command cmd, Displayable form) {
        // acceptCommand is attached only to the name form, so the last branch stores the entered
        // name on the selected row. selectedIndex is valid there because proceed shows that form
        // only when it is not -1.
        if (cmd == this.acceptCommand) {
            if (this.state == STATE_UPLOADING) {
                this.uploader.cancel();
            } else if (this.state == STATE_ABORTED) {
                returnToMenu();
            } else {
                String name = this.answerField.getString();

                // Form feeds are stripped only when present, which avoids a copy in the usual
                // case.
                if (name.indexOf('\f') >= 0) {
                    name = stripFormFeeds(name);
                }

                HighScore entry = (HighScore) this.entries.elementAt(this.selectedIndex);
                entry.playerName = name;
                // selectedIndex stays set, so the named row keeps blinking in the menu until
                // cancelTimer runs.
                returnToMenu();
            }
        } else if (cmd == this.dismissCommand || cmd == this.retryCommand) {
            // These two commands are added to the result form only after a 401 answer.
            // dismissCommand goes back to the login form and retryCommand to the menu.
            if (this.state == STATE_RESULT) {
                if (cmd == this.dismissCommand) {
                    this.canvas.showDisplayable(this.mainForm);
                } else {
                    returnToMenu();
                }
            }
        } else if (cmd == this.submitCommand) {
            startUpload();
        } else if (cmd == this.optionsCommand) {
            this.state = STATE_INFO;
            this.canvas.showDisplayable(this.infoForm);
        } else if (cmd == this.confirmCommand || cmd == this.closeCommand) {
            if (this.state == STATE_UPLOADING) {
                this.uploader.cancel();
            } else if (this.state == STATE_ABORTED) {
                returnToMenu();
            } else {
                returnToMenu();
            }
        } else if (cmd == this.backCommand) {
            // From the info form, back returns to the login form.
            if (this.state == STATE_INFO) {
                this.state = STATE_LOGIN;
                this.canvas.showDisplayable(this.mainForm);
            }
        }

        // Every command ends with a repaint, so the canvas reflects the new state once it is
        // shown.
        this.canvas.repaint();
    }

    private void startUpload() {
        // The uploader is created on first use and reused afterwards.
        if (this.uploader == null) {
            this.uploader = new ScoreUploader(this);
        }

        // The uploading form is shown before the fields are read and submit is called.
        showState(STATE_UPLOADING);
        this.playerName = this.nameField.getString();

        if (this.playerName.indexOf('\f') >= 0) {
            this.playerName = stripFormFeeds(this.playerName);
        }

        this.password = this.passwordField.getString();

        if (this.password.indexOf('\f') >= 0) {
            this.password = stripFormFeeds(this.password);
        }

        // The password is cleared from its field once copied. The login name stays, and
        // refreshMainForm puts it back.
        this.passwordField.setString("");
        // The whole table is sent together with the login name and password.
        this.uploader.submit(this.entries, this.playerName, this.password, GameState2.pageLines[45]);
    }

    public final void onResult(int result) {
        // Result 2 shows the aborted form, and 0 is judged by ScoreUploader.responseCode. Any
        // other value gets the generic error form without touching stored texts.
        if (result == 2) {
            showState(STATE_ABORTED);
        } else {
            this.state = STATE_RESULT;
            clearResultForm();

            if (result == 0) {
                if (ScoreUploader.responseCode == 200) {
                    this.resultForm.setTitle(this.successTitle);
                    this.resultForm.append(GameState2.pageLines[32]);

                    if (ScoreUploader.positionText != null) {
                        this.resultForm.append(ScoreUploader.positionText);
                    }

                    this.resultForm.addCommand(this.closeCommand);
                    // Clearing placement stops returnToMenu from offering the same score for
                    // submission again.
                    this.placement = 0;
                } else if (ScoreUploader.responseCode == 401) {
                    this.resultForm.setTitle(this.unauthorizedTitle);
                    this.resultForm.append(GameState2.pageLines[34]);
                    this.resultForm.addCommand(this.dismissCommand);
                    this.resultForm.addCommand(this.retryCommand);
                } else {
                    this.resultForm.setTitle(this.errorTitle);
                    this.resultForm.append(GameState2.pageLines[36]);
                    this.resultForm.addCommand(this.closeCommand);
                }

                // Whatever the status, texts sent back are stored for the current language, and
                // dirty is set below so save keeps them.
                this.remoteLabels[GameState2.languageIndex] = ScoreUploader.helpInfo;
                this.remoteTitles[GameState2.languageIndex] = ScoreUploader.loginInfoText;

                // The last submission value is exchanged both ways. A new value from the uploader
                // is remembered; when none came back, the remembered one is put back into
                // ScoreUploader.
                if (ScoreUploader.srlValue != null) {
                    this.lastSubmission = ScoreUploader.srlValue;
                } else {
                    ScoreUploader.srlValue = this.lastSubmission;
                }

                refreshMainForm();
                refreshListForm();
                this.dirty = true;
            } else {
                this.resultForm.setTitle(this.errorTitle);
                this.resultForm.append(GameState2.pageLines[36]);
                this.resultForm.addCommand(this.closeCommand);
            }

            this.canvas.showDisplayable(this.resultForm);
        }
    }

    /**
     * Each outcome adds a different set of commands, so all three are removed first. MIDP ignores
     * removal of a command that is not on the form.
     */
    private void clearResultForm() {
        this.resultForm.deleteAll();
        this.resultForm.removeCommand(this.closeCommand);
        this.resultForm.removeCommand(this.dismissCommand);
        this.resultForm.removeCommand(this.retryCommand);
    }

    private void refreshMainForm() {
        String loginInfo;

        // Until a server text exists for the current language, pageLines[50] heads the login form.
        if (this.remoteTitles[GameState2.languageIndex] == null) {
            loginInfo = GameState2.pageLines[50];
        } else {
            loginInfo = this.remoteTitles[GameState2.languageIndex];
        }

        this.mainForm.deleteAll();
        this.mainForm.append(loginInfo);
        this.mainForm.append(this.nameField);
        this.mainForm.append(this.passwordField);

        // The remembered login name is put back into the field each time the form is rebuilt.
        if (this.playerName != null) {
            this.nameField.setString(this.playerName);
        }
    }

    private void refreshListForm() {
        String info;

        // Same fallback for the info form, using pageLines[49].
        if (this.remoteLabels[GameState2.languageIndex] == null) {
            info = GameState2.pageLines[49];
        } else {
            info = this.remoteLabels[GameState2.languageIndex];
        }

        this.infoForm.deleteAll();
        this.infoForm.append(info);
    }

    public final void onKeyPressed(int key) {
        // In the clear prompt, the right soft key cancels and FIRE empties every row.
        if (this.state == STATE_CONFIRM_CLEAR) {
            if (key == SOFTKEY_RIGHT) {
                returnToMenu();
            } else if (this.canvas.getGameAction(key) == Canvas.FIRE) {
                for (int i = this.entries.size() - 1; i >= 0; i--) {
                    HighScore entry = (HighScore) this.entries.elementAt(i);
                    entry.clear();
                }

                // Clearing also drops any pending placement and stops the blink, since cancelTimer
                // sets selectedIndex to -1.
                this.dirty = true;
                this.placement = 0;
                cancelTimer();
                returnToMenu();
            }
        } else if (this.state == STATE_MENU) {
            // In the menu, the right soft key leaves to screen 0. The left soft key opens the
            // clear prompt only when there is something to clear, and FIRE opens the login form
            // only when a placement is waiting. Other keys change nothing.
            if (key == SOFTKEY_RIGHT) {
                cancelTimer();
                this.canvas.switchScreen(0);
            } else if (key == SOFTKEY_LEFT && this.canClear) {
                this.state = STATE_CONFIRM_CLEAR;
            } else if (this.canvas.getGameAction(key) == Canvas.FIRE && this.canSubmit) {
                this.state = STATE_LOGIN;
                this.canvas.showDisplayable(this.mainForm);
            }
        }

        this.canvas.repaint();
    }

    public final void onKeyReleased(int key) {
    }

    /**
     * Held keys repeat the press action, including clear and leave.
     */
    public final void onKeyRepeated(int key) {
        onKeyPressed(key);
    }

    public final void paint(Graphics g) {
        // Other states leave the screen to a Form, so nothing is drawn.
        if (this.state != STATE_MENU && this.state != STATE_CONFIRM_CLEAR) {
            return;
        }

        g.setClip(0, 0, GameState2.screenWidth, GameState2.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
        g.drawImage(Resources.backdropImage, GameState2.backdropX, GameState2.backdropY, Graphics.TOP | Graphics.LEFT);

        String actionLabel;
        String hintLabel;
        String backLabel;

        if (this.state == STATE_CONFIRM_CLEAR) {
            g.setFont(GameState2.mediumBoldFont);
            // The prompt is wrapped to screenWidth minus 4. Its lines are stacked from a quarter
            // of the screen height, each one font height plus 2 pixels lower.
            String[] lines = this.canvas.wrapText(GameState2.pageLines[48], GameState2.screenWidth - 4, g);

            for (int i = 0; i < lines.length; i++) {
                // Each text is drawn twice: a shadow copy one pixel down and right in a dark
                // color, then the visible copy on top.
                g.setColor(0x000000);
                g.drawString(lines[i], GameState2.screenWidth / 2 + 1,
                        GameState2.screenHeight / 4 + 1 + (GameState2.mediumBoldFont.getHeight() + 2) * i,
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.setColor(0xFFFF00);
                g.drawString(lines[i], GameState2.screenWidth / 2,
                        GameState2.screenHeight / 4 + (GameState2.mediumBoldFont.getHeight() + 2) * i,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }

            actionLabel = "";
            hintLabel = GameState2.pageLines[39];
            backLabel = GameState2.pageLines[40];
        } else {
            // top centers six lines of textPadding height: the header plus five rows. Example:
            // screenHeight 200 and textPadding 20 give top 40, so rows start at 63 and the fifth
            // row sits at 143.
            int top = (GameState2.screenHeight - 6 * GameState2.textPadding) >> 1;
            // The title sits two large-font lines above the header.
            int y = top - 2 * GameState2.largeFont.getHeight();

            String title = GameState2.pageLines[3];
            g.setFont(GameState2.largeFont);
            g.setColor(0x444444);
            g.drawString(title, (GameState2.screenWidth >> 1) + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xFFFF00);
            g.drawString(title, GameState2.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);

            g.setFont(GameState2.smallBoldFont);

            for (int i = 0; i < 4; i++) {
                int align;

                if (i < 2) {
                    align = Graphics.TOP | Graphics.LEFT;
                } else {
                    align = Graphics.TOP | Graphics.RIGHT;
                }

                g.setColor(0x444444);
                int x = this.columnX[i];
                g.drawString(GameState2.pageLines[22 + i], x + 1, top + 1, align);
                g.setColor(0xFFFFFF);
                g.drawString(GameState2.pageLines[22 + i], x, top, align);
            }

            y = top + 3 + GameState2.textPadding;

            int count = this.entries.size();
            // Rank digits come from incrementing the char, giving '1' to '5' for the five rows.
            char place = '1';

            g.setFont(GameState2.smallBoldFont);

            for (int i = 0; i < count; i++) {
                HighScore entry = (HighScore) this.entries.elementAt(i);

                int px0 = this.columnX[0];
                int px1 = this.columnX[1];
                int px2 = this.columnX[2];
                int px3 = this.columnX[3];

                g.setColor(0x444444);
                g.drawChar(place, px0 + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(entry.playerName, px1 + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(entry.levelText, px2 + 1, y + 1, Graphics.TOP | Graphics.RIGHT);
                g.drawString(entry.scoreText, px3 + 1, y + 1, Graphics.TOP | Graphics.RIGHT);

                // the newly placed entry cycles through the blink colors
                if (i == this.selectedIndex) {
                    g.setColor(colors[this.blinkIndex]);
                    // blinkIndex moves on each paint, so the blink speed follows how often the
                    // canvas is repainted.
                    this.blinkIndex++;

                    if (this.blinkIndex >= colors.length) {
                        this.blinkIndex = 0;
                    }
                } else {
                    g.setColor(0xFFFFFF);
                }

                g.drawChar(place, px0, y, Graphics.TOP | Graphics.LEFT);
                g.drawString(entry.playerName, px1, y, Graphics.TOP | Graphics.LEFT);
                g.drawString(entry.levelText, px2, y, Graphics.TOP | Graphics.RIGHT);
                g.drawString(entry.scoreText, px3, y, Graphics.TOP | Graphics.RIGHT);

                y += GameState2.textPadding;
                place++;
            }

            // Command-bar labels follow what the menu allows. The submit hint appears only with
            // canSubmit, and the action label whenever clearing or submitting is possible.
            if (this.canSubmit) {
                actionLabel = GameState2.pageLines[38];
                hintLabel = GameState2.pageLines[37];
            } else if (this.canClear) {
                actionLabel = GameState2.pageLines[38];
                hintLabel = "";
            } else {
                actionLabel = "";
                hintLabel = "";
            }

            backLabel = GameState2.pageLines[20];
        }

        GameScreen2.drawCommandBar(actionLabel, hintLabel, backLabel, g);
    }

    /**
     * The write order here must match load exactly. It is: placement, five rows of score, level
     * and name, the last submission, titles per language, labels per language, then the player
     * name.
     */
    public final void save() {
        // Nothing is written until something persisted has changed.
        if (!this.dirty) {
            return;
        }

        GameState2.beginWrite();
        GameState2.writeInt(this.placement);

        int count = this.entries.size();

        for (int i = 0; i < count; i++) {
            HighScore entry = (HighScore) this.entries.elementAt(i);
            GameState2.writeInt(entry.score);
            GameState2.writeInt(entry.level);
            GameState2.writeString(nullToEmpty(entry.playerName));
        }

        GameState2.writeString(nullToEmpty(this.lastSubmission));

        for (int i = 0; i < GameState2.languageNames.length; i++) {
            // A missing text is written as a single space, which load's length check rejects, so
            // the entry stays null after reloading.
            String text = (this.remoteTitles[i] == null) ? " " : this.remoteTitles[i];
            GameState2.writeString(nullToEmpty(text));
        }

        for (int i = 0; i < GameState2.languageNames.length; i++) {
            String text = (this.remoteLabels[i] == null) ? " " : this.remoteLabels[i];
            GameState2.writeString(nullToEmpty(text));
        }

        GameState2.writeString(nullToEmpty(this.playerName));
        // The record name and number must match those used in load.
        GameState2.saveRecord("alienscum.dat", 3);
    }

    public final void load() {
        // With no stored record, the defaults from the constructor stay in place.
        if (!GameState2.loadRecord("alienscum.dat", 3)) {
            return;
        }

        this.placement = GameState2.readInt();
        // The row count comes from the live table, so it must equal the five rows save wrote.
        int count = this.entries.size();

        for (int i = 0; i < count; i++) {
            HighScore entry = (HighScore) this.entries.elementAt(i);
            int score = GameState2.readInt();
            int level = GameState2.readInt();
            entry.set(GameState2.readString(), score, level);
        }

        String text;

        if ((text = GameState2.readString()) != null && text.length() != 0) {
            this.lastSubmission = text;
            // The remembered submission value is also handed to ScoreUploader for later uploads.
            ScoreUploader.srlValue = this.lastSubmission;
        }

        int i;

        // placeholders written as " " are skipped by the length check
        for (i = 0; i < GameState2.languageNames.length; i++) {
            text = GameState2.readString();

            if (text != null && text.length() != 0) {
                // Texts of one or two characters are discarded as well, not only the single-space
                // placeholder.
                if (text.length() > 2) {
                    this.remoteTitles[i] = text;
                }
            }
        }

        for (i = 0; i < GameState2.languageNames.length; i++) {
            text = GameState2.readString();

            if (text != null && text.length() != 0) {
                if (text.length() > 2) {
                    this.remoteLabels[i] = text;
                }
            }
        }

        if ((text = GameState2.readString()) != null && text.length() != 0) {
            this.playerName = text;
        }

        // Forms are rebuilt only when server text exists for the current language; otherwise they
        // keep their current contents.
        if (this.remoteTitles[GameState2.languageIndex] != null) {
            refreshMainForm();
        }

        if (this.remoteLabels[GameState2.languageIndex] != null) {
            refreshListForm();
        }
    }

    /**
     * Lets save write absent strings as empty ones.
     */
    private static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        }

        return value;
    }

    /**
     * Detaches the current command objects and empties each form; the null checks guard forms not
     * yet created.
     */
    private void clearForms() {
        if (this.inputForm != null) {
            this.inputForm.removeCommand(this.acceptCommand);
            this.inputForm.deleteAll();
        }

        if (this.mainForm != null) {
            this.mainForm.removeCommand(this.submitCommand);
            this.mainForm.removeCommand(this.optionsCommand);
            this.mainForm.removeCommand(this.confirmCommand);
            this.mainForm.deleteAll();
        }

        if (this.infoForm != null) {
            this.infoForm.removeCommand(this.backCommand);
            this.infoForm.deleteAll();
        }

        if (this.resultForm != null) {
            clearResultForm();
        }

        if (this.confirmForm != null) {
            this.confirmForm.removeCommand(this.closeCommand);
            this.confirmForm.removeCommand(this.confirmCommand);
            this.confirmForm.removeCommand(this.backCommand);
            this.confirmForm.deleteAll();
        }
    }

    /**
     * Attaches the fixed commands and registers this listener on every form. The result and
     * confirm forms get their commands later, per outcome, from onResult and showState.
     */
    private void setupForms() {
        this.inputForm.addCommand(this.acceptCommand);
        this.inputForm.setCommandListener(this);
        this.mainForm.addCommand(this.submitCommand);
        this.mainForm.addCommand(this.optionsCommand);
        this.mainForm.addCommand(this.confirmCommand);
        this.mainForm.setCommandListener(this);
        this.infoForm.addCommand(this.backCommand);
        this.infoForm.setCommandListener(this);
        this.resultForm.setCommandListener(this);
        this.confirmForm.setCommandListener(this);
    }

    /**
     * Repaints only in the menu, which drives the blink of the selected row.
     */
    public final void onTick() {
        if (this.state == STATE_MENU) {
            this.canvas.repaint();
        }
    }

    /**
     * Copies the string without form-feed characters; all other characters keep their order.
     */
    private static String stripFormFeeds(String input) {
        StringBuffer sb = new StringBuffer(input.length());
        int len = input.length();

        for (int i = 0; i < len; i++) {
            char ch = input.charAt(i);

            if (ch != '\f') {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Ends name-entry mode. -1 stops the row blink and makes proceed go straight to the menu; the
     * repeating task is cancelled only if one is running.
     */
    private void cancelTimer() {
        this.selectedIndex = -1;

        if (this.updateTask != null) {
            this.updateTask.cancel();
            this.updateTask = null;
        }
    }
}
