/*
 * Drives the Solytare MIDlet in a headless host through its menu commands, pointer taps and key
 * presses, and checks drawing from the stock, moves, winning, scoring and the Options and Display
 * forms. Most tests read the board's saved-state bytes, rewrite columns, suit stacks or score at
 * the MidletHost offsets and load them back, so a hand is set up card by card before any action.
 * Calls that touch the board or a form go through serially, so they run on the event thread in
 * order with the host's own events.
 */
package com.zaltaria.solytare;

import static com.zaltaria.solytare.MidletHost.*;
import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

import org.junit.Test;

public class JobsTest {

    /**
     * getCard takes a suit and then a rank counted from 0, so 7 is an eight and 0 an Ace; the win
     * test below ends a suit with rank 12.
     */
    private static final byte BLACK_8 = Card.getCard(0, 7);
    private static final byte RED_7 = Card.getCard(1, 6);
    private static final byte ACE = Card.getCard(2, 0);

    /** Chooses the input type in the Options form, as a user does. */
    private static void chooseInput(Solytare midlet, int inputType) throws Exception {
        command(midlet, "Options");
        Form form = await(midlet, Form.class);
        // Item 2 of the Options form is the input-type choice, indexed by the Board input
        // constants.
        serially(midlet, () -> ((ChoiceGroup) form.get(2)).setSelectedIndex(inputType, true));
        command(midlet, "Ok");
        // Waiting for the board again makes sure Ok has returned to it before the caller's next
        // step acts.
        board(midlet);
    }

    @Test
    public void tappingTheStockTurnsUpThreeOrOneAndTurnsTheEmptyPileOver() throws Exception {
        // A fresh deal starts with FLIP at -1, nothing drawn, and 24 cards in the stock; in Draw 3
        // one tap shows cards 0 to 2.
        Board board = board(start());
        tap(board, 0);
        assertEquals("Draw 3", 2, intAt(state(board), FLIP));
        // Seven more taps add 3 each: 2 + 21 = 23, the last stock card, so the next tap finds
        // nothing left and turns the pile over.
        for (int i = 0; i < 7; i++) {
            tap(board, 0);
        }
        assertEquals(23, intAt(state(board), FLIP));
        // Turning over sets FLIP back to -1 and counts one pass at FLIP + 12.
        tap(board, 0);
        assertEquals("turned over", -1, intAt(state(board), FLIP));
        assertEquals("passes", 1, intAt(state(board), FLIP + 12));

        // After switching to Draw 1, the same tap from -1 shows only card 0.
        serially(board, () -> board.setDrawType(Board.DRAW_1));
        tap(board, 0);
        assertEquals("Draw 1", 0, intAt(state(board), FLIP));
    }

    @Test
    public void cardsMoveOntoAColumnAndTheSelectedCardTappedAgainGoesToASuitStack() throws Exception {
        Board board = board(start());
        byte[] state = state(board);
        // Column 2 holds a face-down eight under a face-up Ace, so the Ace is its last card.
        column(state, 0, 0, BLACK_8);
        column(state, 1, 0, RED_7);
        column(state, 2, 1, BLACK_8, ACE);
        load(board, state);

        // Stack 7 is column 1 and stack 6 is column 0: the red 7 goes onto the black 8, leaving
        // column 1 empty.
        tap(board, 7);
        tap(board, 6);
        state = state(board);
        assertArrayEquals(new byte[] {BLACK_8, RED_7}, columnCards(state, 0));
        assertEquals(0, columnCards(state, 1).length);

        // The first tap selects the Ace; the second, on the selected card, sends it to the first
        // suit stack and leaves only the hidden eight.
        tap(board, 8);
        tap(board, 8);
        state = state(board);
        assertEquals("on a suit stack", 1, intAt(state, SUITS));
        assertEquals(1, columnCards(state, 2).length);
        // The hand started at -52, and a card put on a suit stack adds 5; the move also clears the
        // selection.
        assertEquals(-52 + 5, board.getScore());
        assertNull(board.getSelectedCards());
    }

    @Test
    public void fillingTheSuitStacksWinsTheHand() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        byte[] state = state(board);
        // Suit stacks 0 to 2 are full at 13 and stack 3 holds 12, so the King of suit 3, alone in
        // column 0, is the one card missing.
        for (int suit = 0; suit < 4; suit++) {
            suit(state, suit, suit, suit < 3 ? 13 : 12);
        }
        column(state, 0, 0, Card.getCard(3, 12));
        // The score is written straight into the state at SCORE so the win's result can be traced.
        ByteBuffer.wrap(state).putInt(SCORE, 100);
        load(board, state);

        // Selecting the King and tapping it again sends it up: 100 + 5 = 105, which becomes the
        // high score.
        tap(board, 6);
        tap(board, 6);
        Alert alert = await(midlet, Alert.class);
        assertEquals("Play again!", alert.getTicker().getString());
        assertNotNull("YOU WIN!", alert.getImage());
        assertEquals(105, board.getHighScore());
        // The win deals at once and the new hand costs 52: 105 - 52 = 53.
        assertEquals("a new hand", 105 - 52, board.getScore());
        state = state(board);
        // An emptied last suit stack and a seven-card seventh column show the new deal.
        assertEquals(0, intAt(state, SUITS + 3 * 8));
        assertEquals(7, columnCards(state, 6).length);
    }

    @Test
    public void keyInputMovesTheCursorFromStackToStackAndFireClicks() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        // With key input the cursor starts over the stock, stack 0.
        chooseInput(midlet, Board.KEY_INPUT);
        assertEquals(0, cursorStack(board));

        // FIRE acts as a tap where the cursor is, so on the stock it draws three.
        key(board, Canvas.FIRE);
        assertEquals("drawn", 2, intAt(state(board), FLIP));
        key(board, Canvas.RIGHT);
        assertEquals(1, cursorStack(board));
        // FIRE on the drawn cards selects that stack instead of drawing.
        key(board, Canvas.FIRE);
        assertEquals(stack(board, 1), board.getSelectedStack());
    }

    @Test
    public void mouseInputMovesTheCursorFasterTheLongerAKeyIsHeld() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        chooseInput(midlet, Board.MOUSE_INPUT);
        int x = board.getKeyMouse().getX();
        int last = x;
        // x is the start, last the previous sample and step the largest move seen between two
        // samples.
        int step = 0;
        serially(board, () -> board.keyPressed(board.getKeyCode(Canvas.RIGHT)));
        // Samples every 10 ms while RIGHT is held, at most 500 times, stopping once the cursor is
        // 30 pixels from the start.
        for (int i = 0; i < 500 && last - x < 30; i++) {
            Thread.sleep(10);
            step = Math.max(step, board.getKeyMouse().getX() - last);
            last = board.getKeyMouse().getX();
        }
        serially(board, () -> board.keyReleased(board.getKeyCode(Canvas.RIGHT)));
        assertTrue("the timer's step grows from 1 to 3 pixels, not " + step, step >= 3);
        last = board.getKeyMouse().getX();
        // 300 ms after release the cursor must not have moved.
        Thread.sleep(300);
        assertEquals("stops when released", last, board.getKeyMouse().getX());
    }

    @Test
    public void clickClicksWhereTheCursorIs() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        // Key input puts the cursor on the stock, so the Click command draws three there as a tap
        // would.
        serially(board, () -> board.setInputType(Board.KEY_INPUT));
        command(midlet, "Click");
        assertEquals("drawn from the stock", 2, intAt(state(board), FLIP));
    }

    @Test
    public void dealStartsANewHandAndTheScoreCarriesOn() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        byte[] state = state(board);
        // One card on suit stack 0 marks the old hand, so a zero count afterwards shows a new one
        // was dealt.
        suit(state, 0, 2, 1);
        load(board, state);
        command(midlet, "Deal");
        // Deal keeps the score and charges the new hand: -52 - 52 = -104.
        assertEquals(-104, board.getScore());
        assertEquals("a new hand", 0, intAt(state(board), SUITS));
    }

    @Test
    public void resetStartsANewHandWithTheScoreBackAtMinus52() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        byte[] state = state(board);
        suit(state, 0, 2, 1);
        load(board, state);
        serially(board, () -> board.setScore(100));
        command(midlet, "Reset");
        // Reset drops the 100 and starts again at -52.
        assertEquals(-52, board.getScore());
        assertEquals("a new hand", 0, intAt(state(board), SUITS));
    }

    @Test
    public void optionsOkAppliesTheChoicesAndCancelLeavesAllAsItWas() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        // Cancel runs first with the same changes Ok applies later, so both the unchanged state
        // bytes and the defaults read again on the second pass show that Cancel kept everything.
        byte[] before = state(board);
        for (String button : new String[] {"Cancel", "Ok"}) {
            command(midlet, "Options");
            Form form = await(midlet, Form.class);
            // Defaults: scoring index 1, Vegas as the start test reads it, draw index 0 and
            // pointer input.
            assertEquals(1, ((ChoiceGroup) form.get(0)).getSelectedIndex());
            assertEquals(0, ((ChoiceGroup) form.get(1)).getSelectedIndex());
            assertEquals(Board.POINTER_INPUT, ((ChoiceGroup) form.get(2)).getSelectedIndex());
            serially(midlet, () -> ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true));
            serially(midlet, () -> ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true));
            serially(midlet, () -> ((ChoiceGroup) form.get(2)).setSelectedIndex(Board.KEY_INPUT, true));
            command(midlet, button);
            board(midlet);
            if (button.equals("Cancel")) {
                assertArrayEquals(before, state(board));
            }
        }
        // Scoring type 0 hides the score, the root pane's first child.
        assertEquals("None", 0, board.getScoringType());
        assertFalse("score hidden", board.getRootPane().getChildren()[0].getVisible());
        assertEquals(Board.DRAW_1, board.getDrawType());
        assertEquals(Board.KEY_INPUT, board.getInputType());
    }

    @Test
    public void displayOkAppliesTheSpacingsAndCancelLeavesAllAsItWas() throws Exception {
        Solytare midlet = start();
        Board board = board(midlet);
        byte[] before = state(board);
        try {
            for (String button : new String[] {"Cancel", "Ok"}) {
                command(midlet, "Display");
                Form form = await(midlet, Form.class);
                // Defaults read from the form: clip fix off, then three gauges that the getters
                // below read as visible spacing, hidden spacing and bottom margin.
                assertEquals(Board.FIX_OFF, ((ChoiceGroup) form.get(0)).getSelectedIndex());
                assertEquals(4, ((Gauge) form.get(1)).getValue());
                assertEquals(3, ((Gauge) form.get(2)).getValue());
                assertEquals(0, ((Gauge) form.get(3)).getValue());
                serially(midlet, () -> ((ChoiceGroup) form.get(0)).setSelectedIndex(Board.FIX_ON, true));
                serially(midlet, () -> ((Gauge) form.get(1)).setValue(9));
                serially(midlet, () -> ((Gauge) form.get(2)).setValue(2));
                serially(midlet, () -> ((Gauge) form.get(3)).setValue(5));
                command(midlet, button);
                board(midlet);
                if (button.equals("Cancel")) {
                    assertArrayEquals(before, state(board));
                }
            }
            // Gauge 9 reads back as 10 and gauge 5 as 14, while gauge 2 stays 2, so the getters do
            // not simply return the gauge values.
            assertEquals(Board.FIX_ON, Board.getClipFix());
            assertEquals(10, board.getVisibleSpacing());
            assertEquals(2, board.getHiddenSpacing());
            assertEquals(14, board.getBottomMargin());
        } finally {
            // the clip fix and the card height are shared by every board in this JVM
            serially(board, () -> board.setClipFix(Board.FIX_OFF));
            serially(board, () -> board.setBottomMargin(9));
        }
    }

    @Test
    public void aboutShowsTheVersionAndCredits() throws Exception {
        Solytare midlet = start();
        board(midlet);
        command(midlet, "About");
        assertTrue(await(midlet, Alert.class).getString().startsWith("Solytare 3.0.4\nCopyright 2002"));
    }
}
