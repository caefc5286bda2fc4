/*
 * Checks the first deal, the default Vegas score and the seven menu commands, and that a pause
 * followed by a resume leaves the game state as it was.
 */
package com.zaltaria.solytare;

import static com.zaltaria.solytare.MidletHost.*;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class StartTest {

    @Test
    public void startDealsAHandAndShowsTheBoardWithItsMenu() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        byte[] state = state(board);

        Set<Byte> cards = new HashSet<Byte>();
        assertEquals("nothing drawn yet", -1, intAt(state, FLIP));
        for (int i = 0; i < 24; i++) {
            // The 24 stock cards follow the passes count, starting at FLIP + 16.
            cards.add(state[FLIP + 16 + i]);
        }
        for (int i = 0; i < Board.NUM_COLUMN_STACKS; i++) {
            int at = COLUMNS + i * COLUMN_SIZE;
            // Column i holds i face-down cards under one face-up card: 28 in all, which with the
            // 24 in the stock makes 52.
            assertEquals("face down in column " + i, i, intAt(state, at));
            assertEquals("cards in column " + i, i + 1, intAt(state, at + 4));
            for (byte card : columnCards(state, i)) {
                cards.add(card);
            }
        }
        // The set drops duplicates, so 52 entries means no card was dealt twice.
        assertEquals("every card dealt once", 52, cards.size());
        for (int i = 0; i < Board.NUM_SUIT_STACKS; i++) {
            assertEquals(0, intAt(state, SUITS + i * 8));
        }

        assertEquals("Vegas scoring", 1, board.getScoringType());
        assertEquals(-52, board.getScore());
        assertTrue("score shown", board.getRootPane().getChildren()[0].getVisible());

        Vector<?> commands = commands(midlet);
        Set<String> labels = new HashSet<String>();
        for (Object command : commands) {
            labels.add(((CommandUI) command).getCommand().getLabel());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList(
                "Exit", "Click", "Deal", "Reset", "Options", "Display", "About")), labels);
    }

    @Test
    public void aPauseAndResumeKeepsTheGameInPlay() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        tap(board, 0);
        byte[] state = state(board);
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        // The empty action waits until the events the resume queued have run before the state is
        // read.
        serially(midlet, () -> { });
        assertArrayEquals(state, state(board(midlet)));
    }
}
