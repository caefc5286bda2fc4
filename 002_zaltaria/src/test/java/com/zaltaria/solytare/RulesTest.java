/*
 * Checks the rules a move must meet: what a column and a suit stack accept, when a face-down card
 * turns up, how many passes each scoring type allows through the stock, and how the key cursor
 * moves between rows of stacks. Each test edits the saved-state bytes of a fresh deal and loads
 * them, so only the cards placed here take part in the moves tried. Column i is stack 6 + i
 * throughout.
 */
package com.zaltaria.solytare;

import static com.zaltaria.solytare.MidletHost.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RulesTest {

    /**
     * getCard takes a suit and then a rank counted from 0, so (1, 12) is a King.
     */
    private static final byte BLACK_8 = Card.getCard(0, 7);
    private static final byte RED_7 = Card.getCard(1, 6);
    private static final byte BLACK_7 = Card.getCard(2, 6);
    private static final byte RED_6 = Card.getCard(3, 5);
    private static final byte RED_KING = Card.getCard(1, 12);

    /** Selects the last card of column "from" and taps the last card of column "to"; true if it moved. */
    private static boolean move(Board board, int from, int to) throws Exception {
        int before = columnCards(state(board), from).length;
        tap(board, 6 + from);
        tap(board, 6 + to);
        // A refused move leaves the source count as it was, so the result is false.
        return columnCards(state(board), from).length != before;
    }

    @Test
    public void aColumnTakesOneLowerOfTheOtherColourOnItsLastCardAndWhenEmptyOnlyAKing() throws Exception {
        Board board = board(start());
        byte[] state = state(board);
        // Columns 0 to 6 hold: black 8; black 7; red 6; black 8 under red 7; red 7; nothing; red
        // King.
        column(state, 0, 0, BLACK_8);
        column(state, 1, 0, BLACK_7);
        column(state, 2, 0, RED_6);
        column(state, 3, 0, BLACK_8, RED_7);
        column(state, 4, 0, RED_7);
        column(state, 5, 0);
        column(state, 6, 0, RED_KING);
        load(board, state);

        assertFalse("same colour", move(board, 1, 0));
        assertFalse("two lower", move(board, 2, 0));
        assertFalse("empty column, not a King", move(board, 4, 5));
        // Column 4's red 7 is selected, then column 3 is tapped 1 pixel below its top, on the
        // black 8 that its own red 7 covers.
        tap(board, 10);
        tapAt(board, 9, 1);
        assertEquals("only on the last card", 1, columnCards(state(board), 4).length);
        // The empty column 5 takes the lone King.
        assertTrue("King", move(board, 6, 5));
        assertArrayEquals(new byte[] {RED_KING}, columnCards(state(board), 5));
    }

    @Test
    public void aSuitStackTakesAnAceThenTheSameSuitOneHigherScoringFiveOnAndOff() throws Exception {
        Board board = board(start());
        byte[] state = state(board);
        // Column 0 holds a 2 of suit 0, column 1 that suit's Ace, column 2 a 2 of suit 2 and
        // column 3 a 3 of suit 1; stack 2 is the first suit stack.
        column(state, 0, 0, Card.getCard(0, 1));
        column(state, 1, 0, Card.getCard(0, 0));
        column(state, 2, 0, Card.getCard(2, 1));
        column(state, 3, 0, Card.getCard(1, 2));
        load(board, state);

        tap(board, 6);
        tap(board, 2);
        assertEquals("a 2 on an empty suit stack", 0, intAt(state(board), SUITS));
        tap(board, 7);
        tap(board, 2);
        assertEquals("the Ace", 1, intAt(state(board), SUITS));
        tap(board, 8);
        tap(board, 2);
        assertEquals("a 2 of another suit", 1, intAt(state(board), SUITS));
        tap(board, 6);
        tap(board, 2);
        assertEquals(2, intAt(state(board), SUITS));
        // Two cards up at 5 each: -52 + 10.
        assertEquals(-52 + 10, board.getScore());

        // Tapping the suit stack selects its top card, the 2, which then goes onto the 3 in column
        // 3 and takes back 5 points.
        tap(board, 2);
        tap(board, 9);
        assertEquals("taken off", 1, intAt(state(board), SUITS));
        assertEquals(2, columnCards(state(board), 3).length);
        assertEquals(-52 + 5, board.getScore());
    }

    @Test
    public void aFaceDownTopCardTurnsUpWhenTappedAndNoOtherDoes() throws Exception {
        Board board = board(start());
        byte[] state = state(board);
        // Column 0 has both cards face down; column 1 hides its 8 under a face-up 7.
        column(state, 0, 2, BLACK_8, RED_7);
        column(state, 1, 1, BLACK_8, RED_7);
        load(board, state);

        // The tap on column 1's hidden 8 changes nothing, while the tap on column 0's face-down
        // last card turns it up, so its hidden count drops from 2 to 1.
        tapAt(board, 7, 1);
        tap(board, 6);
        state = state(board);
        assertEquals("under a face-up card", 1, intAt(state, COLUMNS + COLUMN_SIZE));
        assertEquals("the top card", 1, intAt(state, COLUMNS));
        assertNull(board.getSelectedCards());
    }

    /** Taps the stock a hundred times and returns the passes made through it. */
    private static int passes(Board board, int scoring, int draw) throws Exception {
        // Scoring type 1 is Vegas and 0 is none, as the start test reads them.
        serially(board, () -> board.setScoringType(scoring));
        serially(board, () -> board.setDrawType(draw));
        for (int i = 0; i < 100; i++) {
            tap(board, 0);
        }
        return intAt(state(board), FLIP + 12);
    }

    @Test
    public void vegasAllowsThreePassesInDraw3AndOneInDraw1AndNoneHasNoLimit() throws Exception {
        Board board = board(start());
        // Three passes in Draw 3 mean the pile turns over only twice; later taps leave FLIP on
        // card 23.
        assertEquals("turned over twice", 2, passes(board, 1, Board.DRAW_3));
        assertEquals("stays on the last card", 23, intAt(state(board), FLIP));
        // Passes read 0 here after the earlier 2, and in Vegas Draw 1 the pile is never turned
        // over.
        assertEquals("never turned over", 0, passes(board, 1, Board.DRAW_1));
        // From a stock at -1, each pass takes 9 taps, 8 draws of three to reach card 23 and one to
        // turn over, so 100 taps give 11 passes.
        assertEquals(11, passes(board, 0, Board.DRAW_3));
    }

    @Test
    public void theKeyCursorWrapsWithinEachRowAndMovesBetweenThemByTheirLinks() throws Exception {
        Board board = board(start());
        byte[] state = state(board);
        // Three cards in the last column give the cursor face-up cards to climb through.
        column(state, 6, 0, BLACK_8, RED_7, BLACK_7);
        load(board, state);
        serially(board, () -> board.setInputType(Board.KEY_INPUT));

        // The cursor starts on the stock; LEFT from there wraps to the last suit stack, 5.
        key(board, Canvas.LEFT);
        assertEquals("top row wraps", 5, cursorStack(board));
        key(board, Canvas.RIGHT);
        assertEquals(0, cursorStack(board));
        key(board, Canvas.DOWN);
        assertEquals("stock to the first column", 6, cursorStack(board));
        key(board, Canvas.LEFT);
        assertEquals("columns wrap", 12, cursorStack(board));
        int y = board.getKeyMouse().getY();
        key(board, Canvas.UP);
        // UP inside a column moves by one visible spacing, from card to card.
        assertEquals("along the face-up cards", y - board.getVisibleSpacing(), board.getKeyMouse().getY());
        // Two more UPs reach the column's first card and then leave it for suit stack 5.
        key(board, Canvas.UP);
        key(board, Canvas.UP);
        assertEquals("last column to the last suit stack", 5, cursorStack(board));
        // Four LEFTs from 5 land on the drawn cards, stack 1, whose DOWN goes to the second
        // column.
        for (int i = 0; i < 4; i++) {
            key(board, Canvas.LEFT);
        }
        key(board, Canvas.DOWN);
        assertEquals("drawn cards to the second column", 7, cursorStack(board));
    }
}
