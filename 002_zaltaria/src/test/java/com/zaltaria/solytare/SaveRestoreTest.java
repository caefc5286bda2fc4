package com.zaltaria.solytare;

import static com.zaltaria.solytare.MidletHost.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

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
}
