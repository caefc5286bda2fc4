/*
 * Runs the card game as a MIDlet: it builds one Board canvas on first start, restores saved state
 * into it from a record store, and attaches the menu commands whose actions all arrive in
 * commandAction. The Options and Display commands build forms whose controls stay in fields until
 * that form's Ok or Cancel comes back; Ok copies the chosen values into the board, and both return
 * to the board. Saved state lives in record 1 as an int record id followed by the board's own
 * state, written by the Exit command and by destroyApp, and read once at startup.
 */
package com.zaltaria.solytare;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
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
    /**
     * The single game canvas; it stays null until the first startApp, which is what the guard
     * there relies on, and loadGame replaces it when reading fails.
     */
    private Board board;

    private static final Command exitCommand     = new Command("Exit",Command.EXIT,1);
    private static final Command optionsCommand  = new Command("Options",Command.SCREEN,2);
    private static final Command displayCommand  = new Command("Display",Command.SCREEN,2);
    private static final Command dealCommand     = new Command("Deal",Command.SCREEN,2);
    private static final Command resetCommand    = new Command("Reset",Command.SCREEN,2);    
    private static final Command aboutCommand    = new Command("About",Command.HELP,3);
    
    /**
     * Each form gets its own Ok and Cancel instances, so commandAction can tell by identity which
     * form answered.
     */
    private static final Command okOptionsCommand     = new Command("Ok",Command.OK,1);
    private static final Command cancelOptionsCommand = new Command("Cancel",Command.CANCEL,1);
    private static final Command okDisplayCommand     = new Command("Ok",Command.OK,1);
    private static final Command cancelDisplayCommand = new Command("Cancel",Command.CANCEL,1);
    
    private static final String[] scoringNames = { "None", "Vegas" };
    private static final String[] drawNames = { "Draw 3", "Draw 1" };
    /**
     * The selected index goes straight to setInputType, so the order is the board's numbering;
     * without pointer events the third entry is dropped and only 0 or 1 can be chosen.
     */
    private static final String[] inputNames = { "Key", "Mouse", "Pointer" };
    private static final String[] inputNamesNoPointer = { inputNames[0], inputNames[1]
    };  
    /**
     * The selected index is passed unchanged to Board.setClipFix.
     */
    private static final String[] clipNames = { "Fast","No Trail" };
    /**
     * The gauges and choice groups are built fresh each time a form opens, and commandAction reads
     * them only when that form's Ok arrives.
     */
    private Gauge visibleSpacingGauge;
    private Gauge hiddenSpacingGauge;
    private Gauge cardHeightGauge;
    
    private ChoiceGroup drawChoice;
    private ChoiceGroup inputChoice;
    private ChoiceGroup scoringChoice;
    private ChoiceGroup pointerChoice;
    
    public final void commandAction(Command command, Displayable screen) {
        Display display = Display.getDisplay(this);
        // notifyDestroyed does not call destroyApp, so the game is saved here before quitting.
        if(command == exitCommand)
        {
            saveGame(board, 0);
            this.notifyDestroyed();
        }
        else if(command == aboutCommand)
        {
            Alert about = new Alert("About Solytare");
            about.setTimeout(Alert.FOREVER);
            about.setString("Solytare 3.0.1\n"
                           +"Copyright 2002 by Sam Author\n"
                           +"Modified for large screens by Lee Porter\n\n"
                           +"Bugs or feature requests can be submitted to support@solytare.example");
            display.setCurrent(about);
        }
        else if(command == dealCommand)
        {
            display.setCurrent(board);
            board.newHand(false);
        }
        else if(command == resetCommand)
        {
            display.setCurrent(board);
            board.resetScore();
        }
        else if(command == optionsCommand)
        {
            Form form = new Form("Options");

            scoringChoice = new ChoiceGroup("Scoring", ChoiceGroup.EXCLUSIVE,
                    scoringNames, null);
            // Each group's selected index equals the board's stored value, so the name arrays must
            // stay in the board's order.
            scoringChoice.setSelectedIndex(board.getScoringType(), true);
            form.append(scoringChoice);
            
            drawChoice = new ChoiceGroup("Cards to draw", ChoiceGroup.EXCLUSIVE,
                    drawNames, null);
            drawChoice.setSelectedIndex(board.getDrawType(), true);
            form.append(drawChoice);

            inputChoice = new ChoiceGroup("Input type", ChoiceGroup.EXCLUSIVE,
                    (board.hasPointerEvents() ? inputNames : inputNamesNoPointer), null);
            inputChoice.setSelectedIndex(board.getInputType(), true);
            form.append(inputChoice);
            
            form.addCommand(okOptionsCommand);
            form.addCommand(cancelOptionsCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        }
        else if(command == displayCommand)
        {
            Form form = new Form("Display");
            
            pointerChoice = new ChoiceGroup("Mouse Pointer", ChoiceGroup.EXCLUSIVE,
                    clipNames, null);
            pointerChoice.setSelectedIndex(Board.getClipFix(), true);
            form.append(pointerChoice);
            
            // Gauges start at 0, so each setting is shifted by a fixed offset: visible spacing
            // 1..31, hidden spacing 0..4, bottom margin 9..39. For example, a bottom margin of 20
            // shows as 11, and Ok gives back 11+9=20.
            visibleSpacingGauge = new Gauge("Visible Card Spacing",true, 30, board.getVisibleSpacing()-1);
            form.append(visibleSpacingGauge);
            hiddenSpacingGauge = new Gauge("Hidden Card Spacing",true, 4, board.getHiddenSpacing()-0);
            form.append(hiddenSpacingGauge);
            cardHeightGauge = new Gauge("Card Height",true, 30, board.getBottomMargin()-9);
            form.append(cardHeightGauge);
            
            form.addCommand(okDisplayCommand);
            form.addCommand(cancelDisplayCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        }
        else if(command == okOptionsCommand || command == cancelOptionsCommand)
        {
            int index;
            if(command == okOptionsCommand)
            {
                // Scoring and draw type are set only when they change, while the input type is
                // always set again.
                if((index = scoringChoice.getSelectedIndex()) != board.getScoringType())
                {
                    board.setScoringType(index);
                }
                if((index = drawChoice.getSelectedIndex()) != board.getDrawType())
                {
                    board.setDrawType(index);
                }
                board.setInputType(inputChoice.getSelectedIndex());
            }
            drawChoice = inputChoice = null;
            display.setCurrent(board);
        }
        else if(command == okDisplayCommand || command == cancelDisplayCommand)
        {
            if(command == okDisplayCommand) 
            {
                // These offsets undo the ones used when the gauges were built.
                board.setVisibleSpacing(visibleSpacingGauge.getValue()+1);
                board.setHiddenSpacing(hiddenSpacingGauge.getValue()+0);
                board.setBottomMargin(cardHeightGauge.getValue()+9);
                board.setClipFix(pointerChoice.getSelectedIndex());
            }
            visibleSpacingGauge = null;
            hiddenSpacingGauge  = null;
            cardHeightGauge     = null;
            display.setCurrent(board);
        }
    }
    
    public final void showHandWonScreen()
    {
        board.getWidth();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
        String msg = "YOU WIN!";
        // The text is drawn into a mutable image sized to the string, then copied into an
        // immutable image, since an Alert accepts only immutable images.
        Image imgTmp = Image.createImage(font.stringWidth(msg), font.getHeight());
        Graphics grp = imgTmp.getGraphics();
        grp.setFont(font);
        grp.setColor(0xff0000);
        grp.drawString(msg,0,0, Graphics.LEFT|Graphics.TOP);
        Image img = Image.createImage(imgTmp);
        Alert won = new Alert(null,null,img,AlertType.INFO);
        won.setTimeout(Alert.FOREVER);
        won.setTicker(new Ticker("Play again!"));
        Display.getDisplay(this).setCurrent(won);
    }

    public final void startApp() {
        // startApp runs again when the app resumes from a pause; this guard keeps the existing
        // board and game.
        if(board != null)
            return;
        board = new Board(this);
        Display.getDisplay(this).setCurrent(board);
        // State is loaded after the board is shown and before its commands are added.
        loadGame(board); 
        board.setCommandListener(this);
        board.addCommand(exitCommand);
        board.addCommand(dealCommand);
        board.addCommand(resetCommand);
        board.addCommand(optionsCommand);
        board.addCommand(displayCommand);
        board.addCommand(aboutCommand);
    }
    
    public final void pauseApp() {
    }
    
    public final void destroyApp(boolean unconditional) {
        // Saves on a system-initiated shutdown too, using the same record layout as the Exit
        // command.
        saveGame(board, 0); 
    }
    
    private static void saveGame(Board board, int recordId)
    {
        try { 
            RecordStore rs = null;
            rs = RecordStore.openRecordStore("Solytare", true); 
            
            // A next record id of 1 or less means no record exists yet; adding an empty one gives
            // setRecord(1, ...) a record to overwrite.
            if (rs.getNextRecordID() <= 1)
                rs.addRecord(null, 0, 0); 
    
            // The record length comes from the board's estimate plus 4 bytes for the leading int
            // record id.
            int estimatedSize = board.getStateSize(recordId);                
            // exposes the internal buffer so it can be written without copying
            class Copier extends ByteArrayOutputStream {
                Copier(int size) { super(size); }
                byte[] getBuffer() { return buf; }
            }
            Copier bos = new Copier(estimatedSize + 4);
            DataOutputStream ds = new DataOutputStream(bos); 
            
            // Layout: the int record id first, then the board state; loadGame reads them in the
            // same order.
            ds.writeInt(recordId);
            board.saveState(new DataOutputStream(ds), recordId);            

            rs.setRecord(1, bos.getBuffer(), 0, estimatedSize + 4);
            rs.closeRecordStore();
            
        } catch (Exception rmse) {
            // don't bother
        }         
    }
    
    private void loadGame(Board board) {
        RecordStore store = null; 
        
        try { 
            store = RecordStore.openRecordStore("Solytare", true); 
            int count = store.getNextRecordID();
            // No record yet means a first run, and the board keeps its defaults.
            if (count <= 1) return;
            byte[] b = store.getRecord(1);
            if (b == null) return;
            // Shows a short notice for 1000 ms while the saved state is read.
            Alert alert = new Alert(null, "Loading saved data...", null, AlertType.INFO);
            alert.setTimeout(1000);
            Display.getDisplay(this).setCurrent(alert);
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(b));
            int recordId = ds.readInt();
            board.loadState(ds, recordId);
        } catch (Exception rmse) { 
            // Any failure while opening or reading replaces the board with a fresh one and shows
            // it.
            Board board1 = new Board(this);
            Display.getDisplay(this).setCurrent(this.board = board1); 
        } finally {
            try {
                // Runs on every path, including the early returns, so the store is always closed
                // once opened.
                if (store != null) store.closeRecordStore();
            } catch (Exception rmse) {
            }
        }
    } 
    
}
