package com.zaltaria.solytare;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Runs Solytare in MicroEmulator's headless host, records in memory, and drives it as the host does. */
final class MidletHost {

    // Offsets in Board.saveState's bytes
    static final int SCORE = 24;
    /**
     * The stock holds the current index at +0, passes at +12 and 24 card bytes at +16. That is 40
     * bytes, ending at SUITS.
     */
    static final int FLIP = 32;
    /**
     * Four suit stacks of 8 bytes each, count then suit: 72 + 4 × 8 = COLUMNS.
     */
    static final int SUITS = 72;
    static final int COLUMNS = 104;
    /**
     * Per column there is a face-down count, a card count, then 19 card bytes: 4 + 4 + 19 = 27.
     * Seven columns end at 104 + 7 × 27 = 293.
     */
    static final int COLUMN_SIZE = 27;

    /**
     * Like Runnable, but it may throw, so lambdas can call the throwing Board and record-store
     * methods.
     */
    interface Action {
        void run() throws Exception;
    }

    private MidletHost() {
    }

    /** Runs the action on the MIDlet's event thread, as the host delivers its events, and waits for it. */
    static void serially(MIDlet midlet, final Action action) throws Exception {
        // A one-element array carries the failure out of the anonymous Runnable, which cannot
        // assign a local.
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    failure[0] = e;
                } finally {
                    // Counted down in finally, so the waiting test wakes even when the action
                    // throws.
                    done.countDown();
                }
            }
        });
        // A blocked event thread fails after 5 s instead of hanging the run.
        assertTrue("event thread", done.await(5, TimeUnit.SECONDS));
        if (failure[0] != null) {
            // Rethrown on the test thread, so the failure fails the test.
            throw failure[0];
        }
    }

    static void serially(Board board, Action action) throws Exception {
        serially(board.getMIDlet(), action);
    }

    /** Starts Solytare in a new headless host with a new, empty record store. */
    static Solytare start() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() instanceof Solytare) {
            // ended in its own host, it saves its game there, not in the next one's records
            MIDletBridge.getCurrentMIDlet().notifyDestroyed();
        }
        // Kept so awaitMidlet waits for a new instance, not the one already current.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        // The system class loader gives the MIDlet the test's own classes, so the instanceof check
        // and the Board casts hold.
        Headless.main(new String[] {"--appclassloader", "system", Solytare.class.getName()});
        return awaitMidlet(before);
    }

    /** Starts Solytare again in the same host, on the same record store. */
    static Solytare restart() throws Exception {
        // Same host as the last start(), so the new instance reads what the ended one saved.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return awaitMidlet(before);
    }

    private static Solytare awaitMidlet(MIDlet before) throws InterruptedException {
        // Polls every 10 ms, about 5 s in all.
        for (int i = 0; i < 500; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != before && midlet instanceof Solytare) {
                return (Solytare) midlet;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Solytare did not start");
    }

    /** Waits until the displayable that the MIDlet set current is of the given type. */
    static <T> T await(MIDlet midlet, Class<T> type) throws InterruptedException {
        Displayable current = null;
        for (int i = 0; i < 500; i++) {
            current = Display.getDisplay(midlet).getCurrent();
            if (type.isInstance(current)) {
                return type.cast(current);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("expected a " + type.getSimpleName() + " on screen, not " + current);
    }

    static Board board(MIDlet midlet) throws InterruptedException {
        return await(midlet, Board.class);
    }

    static Vector<?> commands(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrentUI().getCommandsUI();
    }

    /** Fires the command with this label on the current screen, as the host's menu does. */
    static void command(MIDlet midlet, String label) throws Exception {
        final DisplayAccess displayAccess = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The first command with the label wins, and a missing one fails the test.
        for (Object command : commands(midlet)) {
            final Command found = ((CommandUI) command).getCommand();
            if (found.getLabel().equals(label)) {
                // Dispatched on the event thread against whatever is current, as a menu pick would
                // be.
                serially(midlet, () -> displayAccess.commandAction(found, displayAccess.getCurrent()));
                return;
            }
        }
        fail("no command " + label);
    }

    /** The stack at Board's index: 0 stock, 1 drawn cards, 2-5 suit stacks, 6-12 columns. */
    static AbstractCardStack stack(Board board, int index) {
        // Child 0 is the score display, so stack i is child i + 1.
        return (AbstractCardStack) board.getRootPane().getChildren()[index + 1];
    }

    /** Taps the stack's last card with the pointer. */
    static void tap(Board board, int index) throws Exception {
        AbstractCardStack stack = stack(board, index);
        // Two pixels above the bottom edge lands on the last card, whatever the column's length.
        tapAt(board, index, stack.getHeight() - 2);
    }

    /** Taps the stack this far down from its top. */
    static void tapAt(Board board, int index, int y) throws Exception {
        AbstractCardStack stack = stack(board, index);
        // One pixel in from the left edge. Press and release are separate events, each waited for.
        serially(board, () -> board.pointerPressed(stack.getX() + 1, stack.getY() + y));
        serially(board, () -> board.pointerReleased(stack.getX() + 1, stack.getY() + y));
    }

    /** The index of the stack under the key mouse cursor, or -1. */
    static int cursorStack(Board board) {
        int x = board.getKeyMouse().getX();
        int y = board.getKeyMouse().getY();
        for (int i = 0; i < Board.NUM_STACKS; i++) {
            AbstractCardStack stack = stack(board, i);
            // Half-open bounds: x equal to getX() + getWidth() is already outside.
            if (x >= stack.getX() && x < stack.getX() + stack.getWidth()
                    && y >= stack.getY() && y < stack.getY() + stack.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    static void key(Board board, int gameAction) throws Exception {
        // Pressed and released as two events, mapped through getKeyCode as the device delivers
        // them.
        serially(board, () -> board.keyPressed(board.getKeyCode(gameAction)));
        serially(board, () -> board.keyReleased(board.getKeyCode(gameAction)));
    }

    static byte[] state(Board board) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Read on the event thread, so it never sees a half-done event. The bytes are a copy,
        // untouched by later play.
        serially(board, () -> board.saveState(new DataOutputStream(bytes), 0));
        return bytes.toByteArray();
    }

    static void load(Board board, byte[] state) throws Exception {
        serially(board, () -> board.loadState(new DataInputStream(new ByteArrayInputStream(state)), 0));
    }

    static int intAt(byte[] state, int offset) {
        // Big-endian, the order DataOutputStream.writeInt uses.
        return ByteBuffer.wrap(state).getInt(offset);
    }

    /** Sets column i (0-6) to these cards, the first hidden ones face down. */
    static void column(byte[] state, int i, int hidden, byte... cards) {
        // The wrapped view ends at the column's 27 bytes, so more than 19 cards throws
        // BufferOverflowException instead of spilling into the next column. Card bytes past the
        // new count keep their old values.
        ByteBuffer.wrap(state, COLUMNS + i * COLUMN_SIZE, COLUMN_SIZE).putInt(hidden).putInt(cards.length).put(cards);
    }

    static void suit(byte[] state, int i, int suit, int count) {
        // Count first, then suit.
        ByteBuffer.wrap(state, SUITS + i * 8, 8).putInt(count).putInt(suit);
    }

    /** Sets the stock: the cards, with the drawn ones up to current (-1: none drawn), and passes made. */
    static void stock(byte[] state, int current, int passes, byte... cards) {
        // Wrapping with an offset keeps array positions, so the buffer starts at FLIP and
        // position(FLIP + 12) is absolute. Bytes +4 to +11 stay as they were.
        ByteBuffer buffer = ByteBuffer.wrap(state, FLIP, 40).putInt(current);
        buffer.position(FLIP + 12);
        buffer.putInt(passes);
        // Unused slots get Card.NULL_CARD, and cards past 24 are ignored.
        for (int i = 0; i < 24; i++) {
            buffer.put(i < cards.length ? cards[i] : Card.NULL_CARD);
        }
    }

    static byte[] columnCards(byte[] state, int i) {
        // The count at +4 decides how many of the column's card bytes are read.
        int count = intAt(state, COLUMNS + i * COLUMN_SIZE + 4);
        byte[] cards = new byte[count];
        System.arraycopy(state, COLUMNS + i * COLUMN_SIZE + 8, cards, 0, count);
        return cards;
    }
}
