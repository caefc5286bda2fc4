/*
 * Checks that ending the game stores it in the record store and that a restart in the same host
 * restores identical state bytes, and that an unreadable record leads to a fresh hand with the
 * full menu.
 */
package com.zaltaria.solytare;

import static com.zaltaria.solytare.MidletHost.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveRestoreTest {

    @Test
    public void endingTheGameSavesItAndTheNextStartRestoresEveryCard() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        serially(board, () -> board.setDrawType(Board.DRAW_1));
        serially(board, () -> board.setScore(123));
        // a seventh column of 13 cards: four face down, then a King down to a 4 in turns of colour
        byte[] column = new byte[13];
        for (int i = 0; i < column.length; i++) {
            // For i from 0 to 3 this gives suit 0, ranks 4 to 7; from 4 on the suit alternates 1
            // and 2 while the rank falls from 12 at i = 4 to 4 at i = 12.
            column[i] = Card.getCard(i < 4 ? 0 : (i % 2) + 1, i < 4 ? i + 4 : 16 - i);
        }
        byte[] saved = state(board);
        column(saved, 6, 4, column);
        load(board, saved);

        midlet.destroyApp(true);
        Solytare restarted = restart();
        assertEquals("Loading saved data...", await(restarted, Alert.class).getString());
        assertArrayEquals(saved, state(board(restarted)));
    }

    @Test
    public void anUnreadableSaveStartsANewHandWithItsMenu() throws Exception {
        Solytare midlet = start();
        board(midlet);
        serially(midlet, () -> {
            midlet.destroyApp(true);
            // Record 1 is overwritten with just four bytes, which cannot hold a saved game.
            RecordStore.openRecordStore("Solytare", false).setRecord(1, new byte[4], 0, 4);
            midlet.notifyDestroyed(); // so the restart saves no game over the unreadable one
        });
        Solytare restarted = restart();
        // An empty action returns only after the events queued before it, such as the restart's,
        // have run.
        serially(restarted, () -> { });
        board(restarted);
        assertEquals(7, commands(restarted).size());
    }
}
