/*
 * Runs the solitaire game as a MIDlet. startApp builds one Board, restores the last saved game
 * from the "Solytare" record store, attaches the menu commands and shows the board. commandAction
 * handles every menu choice. Options and Display each build a Form whose choice groups and gauges
 * are kept in fields until its Ok or Cancel command copies the values back into the board and
 * shows the board again. Exit and destroyApp both save the board as record 1, written as an int
 * state type followed by the board's own bytes; loadGame reads them back in the same order.
 */
package com.zaltaria.solytare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Solytare extends MIDlet implements CommandListener {

    private static final Command EXIT_COMMAND = new Command("Exit", Command.EXIT, 2);
    private static final Command OPTIONS_COMMAND = new Command("Options", Command.SCREEN, 3);
    private static final Command DISPLAY_COMMAND = new Command("Display", Command.SCREEN, 3);
    private static final Command CLICK_COMMAND = new Command("Click", Command.STOP, 1);
    private static final Command DEAL_COMMAND = new Command("Deal", Command.SCREEN, 3);
    private static final Command RESET_COMMAND = new Command("Reset", Command.SCREEN, 3);
    private static final Command ABOUT_COMMAND = new Command("About", Command.HELP, 4);
    private static final Command OK_OPTIONS_COMMAND = new Command("Ok", Command.OK, 2);
    private static final Command CANCEL_OPTIONS_COMMAND = new Command("Cancel", Command.CANCEL, 2);
    private static final Command OK_DISPLAY_COMMAND = new Command("Ok", Command.OK, 2);
    private static final Command CANCEL_DISPLAY_COMMAND = new Command("Cancel", Command.CANCEL, 2);
    /**
     * The position of each label is the value stored in the board: for example, choosing entry 1
     * of the scoring group calls setScoringType(1).
     */
    private static final String SCORING_NAMES[];
    private static final String DRAW_TYPE_NAMES[];
    private static final String INPUT_TYPE_NAMES[];
    private static final String INPUT_TYPE_NAMES_NO_POINTER[];
    private static final String CLIP_FIX_NAMES[];
    /**
     * Created once in startApp, or replaced by a fresh board if loading fails; every command
     * handler acts on this board.
     */
    private Board board;
    /**
     * These are the controls of the Options or Display form that is currently open. They are valid
     * only from the moment that form opens until its Ok or Cancel, when they are read and cleared.
     */
    private Gauge visibleSpacingGauge;
    private Gauge hiddenSpacingGauge;
    private Gauge bottomMarginGauge;
    private ChoiceGroup drawTypeChoiceGroup;
    private ChoiceGroup inputTypeChoiceGroup;
    private ChoiceGroup scoringTypeChoiceGroup;
    private ChoiceGroup clipFixChoiceGroup;

    public final void commandAction(Command command, Displayable displayable) {
        Display display = Display.getDisplay(this);
        if (command == EXIT_COMMAND) {
            // The game is saved here, before notifyDestroyed, because the platform does not call
            // destroyApp when a MIDlet destroys itself.
            saveGame(board, 0);
            notifyDestroyed();
        } else if (command == ABOUT_COMMAND) {
            Alert alert = new Alert("About Solytare");
            alert.setTimeout(Alert.FOREVER);
            alert.setString("Solytare 3.0.4\nCopyright 2002 by Alex Example\nModified for large screens by Sam Sample\n\nBugs or feature requests can be submitted to support@mail.example");
            display.setCurrent(alert);
        } else if (command == CLICK_COMMAND) {
            // Sends FIRE to the on-screen key mouse, which turns it into a mouse press at the
            // pointer position; the board is then made current again.
            board.getKeyMouse().keyPressed('\b', Canvas.FIRE);
            display.setCurrent(board);
        } else if (command == DEAL_COMMAND) {
            display.setCurrent(board);
            board.newHand(false);
        } else if (command == RESET_COMMAND) {
            display.setCurrent(board);
            board.resetScore();
        } else if (command == OPTIONS_COMMAND) {
            Form form = new Form("Options");
            form.append(scoringTypeChoiceGroup = new ChoiceGroup("Scoring", ChoiceGroup.EXCLUSIVE, SCORING_NAMES, null));
            scoringTypeChoiceGroup.setSelectedIndex(board.getScoringType(), true);
            form.append(drawTypeChoiceGroup = new ChoiceGroup("Cards to draw", ChoiceGroup.EXCLUSIVE, DRAW_TYPE_NAMES, null));
            drawTypeChoiceGroup.setSelectedIndex(board.getDrawType(), true);
            // Without pointer support this list has no "Pointer" entry, so only indices 0 and 1
            // can be chosen.
            form.append(inputTypeChoiceGroup = new ChoiceGroup("Input type", ChoiceGroup.EXCLUSIVE, board.hasPointerEvents() ? INPUT_TYPE_NAMES : INPUT_TYPE_NAMES_NO_POINTER, null));
            inputTypeChoiceGroup.setSelectedIndex(board.getInputType(), true);
            form.addCommand(OK_OPTIONS_COMMAND);
            form.addCommand(CANCEL_OPTIONS_COMMAND);
            form.setCommandListener(this);
            display.setCurrent(form);
        } else if (command == DISPLAY_COMMAND) {
            Form form = new Form("Display");
            form.append(clipFixChoiceGroup = new ChoiceGroup("Mouse Pointer", ChoiceGroup.EXCLUSIVE, CLIP_FIX_NAMES, null));
            clipFixChoiceGroup.setSelectedIndex(Board.getClipFix(), true);
            // Gauges start at 0, so each board value is shifted down by a fixed offset here and
            // shifted back on Ok. Visible spacing 1..31 shows as 0..30, hidden spacing 0..4 shows
            // unchanged, and card height 9..39 shows as 0..30. Example: a bottom margin of 15 sets
            // the gauge to 6, and Ok stores 6 + 9 = 15 again.
            form.append(visibleSpacingGauge = new Gauge("Visible Card Spacing", true, 30, board.getVisibleSpacing() - 1));
            form.append(hiddenSpacingGauge = new Gauge("Hidden Card Spacing", true, 4, board.getHiddenSpacing() - 0));
            form.append(bottomMarginGauge = new Gauge("Card Height", true, 30, board.getBottomMargin() - 9));
            form.addCommand(OK_DISPLAY_COMMAND);
            form.addCommand(CANCEL_DISPLAY_COMMAND);
            form.setCommandListener(this);
            display.setCurrent(form);
        } else if (command == OK_OPTIONS_COMMAND || command == CANCEL_OPTIONS_COMMAND) {
            if (command == OK_OPTIONS_COMMAND) {
                int selectedIndex;
                // Scoring and draw type are passed to the board only when the selection differs
                // from the current value, while input type is always set.
                if ((selectedIndex = scoringTypeChoiceGroup.getSelectedIndex()) != board.getScoringType()) {
                    board.setScoringType(selectedIndex);
                }
                if ((selectedIndex = drawTypeChoiceGroup.getSelectedIndex()) != board.getDrawType()) {
                    board.setDrawType(selectedIndex);
                }
                board.setInputType(inputTypeChoiceGroup.getSelectedIndex());
            }
            // Cancel skips the updates above but still drops the form's controls and returns to
            // the board.
            drawTypeChoiceGroup = null;
            inputTypeChoiceGroup = null;
            display.setCurrent(board);
        } else if (command == OK_DISPLAY_COMMAND || command == CANCEL_DISPLAY_COMMAND) {
            if (command == OK_DISPLAY_COMMAND) {
                // These lines reverse the offsets applied when the gauges were created.
                board.setVisibleSpacing(visibleSpacingGauge.getValue() + 1);
                board.setHiddenSpacing(hiddenSpacingGauge.getValue() + 0);
                board.setBottomMargin(bottomMarginGauge.getValue() + 9);
                board.setClipFix(clipFixChoiceGroup.getSelectedIndex());
            }
            visibleSpacingGauge = null;
            hiddenSpacingGauge = null;
            bottomMarginGauge = null;
            display.setCurrent(board);
        }
    }

    public final void showHandWonScreen() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The mutable image is sized exactly to the text in the large bold font, so the alert
        // shows only the red words.
        Image image = Image.createImage(font.stringWidth("YOU WIN!"), font.getHeight());
        Graphics graphics = image.getGraphics();
        graphics.setFont(font);
        graphics.setColor(0xff0000);
        graphics.drawString("YOU WIN!", 0, 0, Graphics.TOP | Graphics.LEFT);
        // Image.createImage(image) makes an immutable copy of the drawn text, which is the kind of
        // image an MIDP Alert takes.
        Alert alert = new Alert(null, null, Image.createImage(image), AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        alert.setTicker(new Ticker("Play again!"));
        Display.getDisplay(this).setCurrent(alert);
    }

    public final void startApp() {
        // The platform calls startApp again when resuming from a pause. Returning here keeps the
        // current game instead of building and reloading a new board.
        if (board != null) {
            return;
        }
        board = new Board(this);
        // The board is made current before loading, so the loading alert returns to the board when
        // it times out.
        Display.getDisplay(this).setCurrent(board);
        loadGame(board);
        // Commands are added after loadGame because loadGame may replace the board field. The
        // listener and menu therefore land on whichever board is kept.
        board.setCommandListener(this);
        board.addCommand(EXIT_COMMAND);
        board.addCommand(CLICK_COMMAND);
        board.addCommand(DEAL_COMMAND);
        board.addCommand(RESET_COMMAND);
        board.addCommand(OPTIONS_COMMAND);
        board.addCommand(DISPLAY_COMMAND);
        board.addCommand(ABOUT_COMMAND);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        saveGame(board, 0);
    }

    /**
     * Writes the whole game to record 1 of the "Solytare" store, creating the store if it is
     * absent. The record holds a 4-byte stateType followed by the board's saveState output. Any
     * exception is caught and ignored, so a failed save never stops exit.
     */
    private static void saveGame(Board board, int stateType) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Solytare", true);
            // A new store has no records yet, so an empty record is added first; setRecord then
            // overwrites record 1 on this save and every later one.
            if (recordStore.getNextRecordID() <= 1) {
                recordStore.addRecord(null, 0, 0);
            }
            int stateSize = board.getStateSize(stateType);
            // The record length comes from getStateSize, not from the stream, so it has to equal
            // the number of bytes saveState writes. If it does not, setRecord either fails and the
            // save is dropped, or it stores a cut-off state.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(stateSize + 4);
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(stateType);
            board.saveState(dataOutputStream, stateType);
            recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, stateSize + 4);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads record 1 in the order saveGame wrote it: the state type first, then the board data,
     * which is handed to loadState with that type.
     */
    private void loadGame(Board board) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Solytare", true);
            // Only a store that already holds record 1 is read; a store created here is left empty
            // and closed.
            if (recordStore.getNextRecordID() > 1) {
                byte[] record = recordStore.getRecord(1);
                if (record != null) {
                    Alert alert = new Alert(null, "Loading saved data...", null, AlertType.INFO);
                    alert.setTimeout(1000);
                    Display.getDisplay(this).setCurrent(alert);
                    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                    int stateType = dataInputStream.readInt();
                    board.loadState(dataInputStream, stateType);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            // On any failure, including a partly applied loadState, the half-loaded board is
            // discarded and a new Board becomes current. The parameter hides the field, so this
            // assignment changes the field that startApp uses afterwards.
            Display.getDisplay(this).setCurrent(this.board = new Board(this));
        }
    }

    static {
        SCORING_NAMES = new String[]{"None", "Vegas"};
        DRAW_TYPE_NAMES = new String[]{"Draw 3", "Draw 1"};
        INPUT_TYPE_NAMES = new String[]{"Key", "Mouse", "Pointer"};
        // Copies the first two labels, so both lists share index 0 "Key" and index 1 "Mouse".
        INPUT_TYPE_NAMES_NO_POINTER = new String[]{INPUT_TYPE_NAMES[0], INPUT_TYPE_NAMES[1]};
        CLIP_FIX_NAMES = new String[]{"Fast", "No Trail"};
    }
}
