/*
 * Owns the solitaire table: thirteen stacks (hidden draw pile, flip pile, four suit piles and
 * seven columns), kept both in typed arrays and in allStacks. The order of allStacks fixes the
 * indices used for key navigation and for saved state. The constructor sizes cards from the screen
 * width before laying out stacks, because layout reads the card width; configure then deals the
 * first hand. Selection state (selectedCards with selectedStack) is shared with the stacks, which
 * read it on tap and when painting. Persistence writes six header ints, then the score component,
 * then every stack in allStacks order, and loadState reads them back in the same order.
 */
package com.zaltaria.solytare;

import com.zaltaria.swt.Component;
import com.zaltaria.swt.ComponentCanvas;
import com.zaltaria.swt.KeyMouse;
import com.zaltaria.swt.RootPane;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class Board extends ComponentCanvas implements Persistable {

    public static final int NUM_SUIT_STACKS = 4;
    public static final int NUM_COLUMN_STACKS = 7;
    /**
     * The two extra stacks are the hidden draw pile and the flip pile: 4 + 7 + 2 = 13.
     */
    public static final int NUM_STACKS = NUM_SUIT_STACKS + NUM_COLUMN_STACKS + 2;

    public static final int KEY_INPUT = 0;
    public static final int MOUSE_INPUT = 1;
    public static final int POINTER_INPUT = 2;

    public static final int DRAW_3 = 0;
    public static final int DRAW_1 = 1;

    public static final int FIX_OFF = 0;
    public static final int FIX_ON = 1;
    
    /**
     * visibleSpacing is persisted, and half of it becomes the key cursor's vertical offset in
     * positionKeyMouse.
     */
    private int visibleSpacing = 5;
    private int hiddenSpacing = 3; 
    private int inputType;
    private int scoringType;  

    /**
     * Static and read through a static getter, so it can be read without a Board instance.
     */
    private static int clipFix = 0;

    private final ScoreComponent  scoreComponent = new ScoreComponent();
    private final FlipCardStack fcStack = new FlipCardStack(this);
    private final FlipCardHiddenStack fcHiddenStack = new FlipCardHiddenStack(this);
    private final SuitCardStack[] suitStacks = new SuitCardStack[NUM_SUIT_STACKS];
    private final ColumnCardStack[] columnStacks = new ColumnCardStack[NUM_COLUMN_STACKS];    
    /**
     * Index order set in the constructor: 0 is the hidden pile, 1 the flip pile, 2-5 the suit
     * piles, and 6-12 the columns.
     */
    private final AbstractCardStack[] allStacks = new AbstractCardStack[NUM_STACKS];

    /**
     * Non-null only while cards are picked up. selectedStack is the stack they came from, and the
     * two are always set and cleared together.
     */
    private byte[] selectedCards;    
    private AbstractCardStack selectedStack;

    private int keyMouseStackIndex;
    /**
     * For each allStacks index, the stack the key cursor jumps to when UP or DOWN leaves the
     * current stack.
     */
    private int[] stackLinks = new int[NUM_STACKS];

    public Board(MIDlet mid) {
        super(mid);
        
        int index = 0;
        allStacks[index++] = fcHiddenStack;
        allStacks[index++] = fcStack;

        for (int i = 0; i < NUM_SUIT_STACKS; i++) {
            SuitCardStack suitStack = new SuitCardStack(this);
            suitStacks[i] = suitStack;
            allStacks[index++] = suitStack;
        }

        for (int j = 0; j < NUM_COLUMN_STACKS; j++) {
            ColumnCardStack colStack = new ColumnCardStack(this);
            columnStacks[j] = colStack;
            allStacks[index++] = colStack;
        }

        // stack the key mouse jumps to when moving up or down out of a stack
        stackLinks[0]  = 6;
        // Top-row entries point to the column below each pile, and columns point back up. Column 8
        // sits under the empty slot between the flip pile and the suit piles, so, like column 7,
        // it links to the flip pile 1.
        stackLinks[1]  = 7;
        stackLinks[2]  = 9;
        stackLinks[3]  = 10;
        stackLinks[4]  = 11;
        stackLinks[5]  = 12;
        stackLinks[6]  = 0;
        stackLinks[7]  = 1;
        stackLinks[8]  = 1;
        stackLinks[9]  = 2;
        stackLinks[10] = 3;
        stackLinks[11] = 4;
        stackLinks[12] = 5;

        // White on displays with two colours or fewer, green otherwise.
        setBackground(isBlackAndWhite() ? 0xFFFFFF : 0x00FF00);

        // sizeCards must run first, because layoutStacks positions stacks using the card width.
        sizeCards();
        layoutStacks();

        // Keeps whatever draw count the flip pile already holds; configure also deals a full new
        // hand.
        configure(ScoreComponent.SCORING_VEGAS, getDrawType());
        setInputType(hasPointerEvents() ? POINTER_INPUT : KEY_INPUT);
    }

    public int getStateSize(int ver) {
        // Six header ints of 4 bytes each, one for each writeInt call in saveState.
        int hdr = 4 + 4 + 4 + 4 + 4 + 4;
        int stackSize = scoreComponent.getStateSize(ver);

        for (int i = 0; i < NUM_STACKS; i++) {
            stackSize += allStacks[i].getStateSize(ver);
        }
        return hdr + stackSize;
    }

    /**
     * This write order is the state layout, and loadState relies on it. ver is passed on unchanged
     * to the score component and every stack.
     */
    public void saveState(DataOutputStream dos, int ver) throws IOException {
        
        dos.writeInt(getVisibleSpacing());
        dos.writeInt(getHiddenSpacing());
        dos.writeInt(getInputType());
        dos.writeInt(getScoringType());
        dos.writeInt(getBottomMargin());
        dos.writeInt(getClipFix());

        scoreComponent.saveState(dos, ver);

        for (int i = 0; i < NUM_STACKS; i++) {
            allStacks[i].saveState(dos, ver);
        }
    }

    public void loadState(DataInputStream dis, int ver) throws IOException {
        // The setters have side effects. setInputType throws IllegalStateException on an unknown
        // value. setScoringType goes through configure, which resets the score and deals a new
        // hand, but the score and stacks loaded below replace that hand.
        setVisibleSpacing(dis.readInt());
        setHiddenSpacing(dis.readInt());
        setInputType(dis.readInt());
        setScoringType(dis.readInt());

        final int bottom = dis.readInt();
        // Stored margins below 9 are raised to 9; for example, 4 loads as 9.
        if (bottom < 9) {
            setBottomMargin(9);
        } else {
            setBottomMargin(bottom);
        }
        setClipFix(dis.readInt());
        // Any stored value other than 0 or 1 falls back to FIX_OFF.
        if ((clipFix != FIX_ON) && (clipFix != FIX_OFF)) {
            clipFix = FIX_OFF;
        }
        scoreComponent.loadState(dis, ver);

        for (int i = 0; i < NUM_STACKS; i++) {
            allStacks[i].loadState(dis, ver);
        }
    }
    
    public void incrementScore() {
        scoreComponent.incrementScore(5);
    }

    public void decrementScore() {
        scoreComponent.incrementScore(-5);
    }

    /**
     * The hand counts as won only when all four suit stacks report full. The new deal uses
     * newHand(false), so the running score carries over.
     */
    public void checkHandWon() {
        boolean won = true;
        for (int i = 0; i < NUM_SUIT_STACKS; i++) {
            won &= suitStacks[i].isStackFull();
        }
        if (won) {
            scoreComponent.updateHighScore();
            newHand(false);
            ((Solytare)getMIDlet()).showHandWonScreen();
        }
    }

    /**
     * Set the scoring type.
     */
    public void setScoringType(int type) {
        configure(type, getDrawType());
    }

    public int getScoringType() {
        return scoringType;
    }

    /**
     * Set the draw type for the cards.
     */
    public void setDrawType(int type) {
        configure(getScoringType(), type);
    }

    /**
     * Derived from the flip pile's draw count instead of being stored separately. Any count other
     * than 1 or 3 throws IllegalStateException.
     */
    public int getDrawType() {
        switch (fcStack._cardsToDraw) {
            case 1:  return DRAW_1;
            case 3:  return DRAW_3;
            default: throw new IllegalStateException();
        }
    }

    /**
     * Each hand costs 52 points. A full reset starts from 0, so the score becomes -52; otherwise
     * the 52 comes off the current score. The high score is updated before the deduction.
     * setInputType is applied again so the key cursor returns to stack 0 on the new deal.
     */
    public void newHand(boolean full) {
        if (full) {
            scoreComponent.setScore(0);
        }
        scoreComponent.updateHighScore();
        scoreComponent.incrementScore(-52);
        dealNewHand();
        setInputType(getInputType());
    }

    public void resetScore() {
        newHand(true);
    }

    public void setScore(int score) {
        scoreComponent.setScore(score);
    }

    public int getScore() {
        return scoreComponent.getScore();
    }

    public void setHighScore(int highScore) {
        scoreComponent.setHighScore(highScore);
    }

    public int getHighScore() {
        return scoreComponent.getHighScore();
    }

    public void keyPressed(int keyCode) {
        if (getInputType() == KEY_INPUT) {
            // In key mode, game actions move the key cursor between card positions before the base
            // canvas also handles the key.
            int gameAction = getGameAction(keyCode);
            positionKeyMouse(gameAction);
        }
        super.keyPressed(keyCode);
    }

    /**
     * Key mode resets navigation to stack 0 (the hidden pile) and snaps the cursor to its top.
     * Mouse mode leaves the cursor where it is. Pointer mode turns the key cursor off. Any other
     * value throws.
     */
    public void setInputType(int type) {
        this.inputType = type;
        if (type == KEY_INPUT) {
            setUsingKeyMouse(true);
            keyMouseStackIndex = 0;
            moveMouseToTopOfCurrentCardStack();
        }
        else if (type == MOUSE_INPUT) {
            setUsingKeyMouse(true);
        }
        else if (type == POINTER_INPUT) {
            setUsingKeyMouse(false);
        }
        else {
            throw new IllegalStateException();
        }
    }

    public int getInputType() {
        return inputType;
    }

    public static int getClipFix() {
        return clipFix;
    }

    public void setClipFix(int fix) {
        clipFix = fix;
    }
    
    /**
     * Repaints the source stack so its selected cards are drawn highlighted. The cast relies on
     * the key cursor being the CardKeyMouse made by createKeyMouse.
     */
    public void setSelectedCards(byte[] cards, AbstractCardStack stack) {
        selectedCards = cards;
        selectedStack = stack;
        selectedStack.repaint();
        KeyMouse keyMouse = getKeyMouse();
        if (keyMouse != null) {
            ((CardKeyMouse)keyMouse).setSelected(true);
        }
    } 

    public void deselectCards() {
        // Repaints the old source while selectedStack still points at it, so its highlight is
        // cleared.
        if (selectedStack != null) {
            selectedStack.repaint();
        }
        selectedCards = null;
        selectedStack = null;
        KeyMouse keyMouse = getKeyMouse();
        if (keyMouse != null) {
            ((CardKeyMouse)keyMouse).setSelected(false);
        }
    }

    public byte[] getSelectedCards() {
        return selectedCards;
    }

    public AbstractCardStack getSelectedStack() {
        return selectedStack;
    }

    /**
     * Tries the suit stacks in order and stops at the first one that accepts. It passes 0,0
     * because this drop is not tied to a tap position. Only the receiving stack is repainted here;
     * removing the cards from their source is left to the caller.
     */
    public boolean doAutoSuitDrop(byte[] cards) {
        for (int i = 0; i < NUM_SUIT_STACKS; i++) {
            if (suitStacks[i].doDropClick(0, 0, cards)) {
                suitStacks[i].repaint();
                return true;
            }
        }
        return false;
    }

    /**
     * Helper to determine if the screen is black and white only
     * (ie non-color screen).
     */
    public boolean isBlackAndWhite() {
        final Display display = Display.getDisplay(getMIDlet());
        return display.numColors() <= 2;
    }

    public void setBottomMargin(int bottom) {
        // The margin is stored on the shared Card instance, so all stacks are laid out again to
        // pick it up.
        Card.getCard()._bottomMargin = bottom;
        layoutStacks();
        moveMouseToTopOfCurrentCardStack();
    }

    public int getBottomMargin() {
        return Card.getCard()._bottomMargin;
    }

    public void setVisibleSpacing(int spacing) {
        visibleSpacing = spacing;
        repaint();
        moveMouseToTopOfCurrentCardStack();
    }

    public int getVisibleSpacing() {
        return visibleSpacing;
    }

    public void setHiddenSpacing(int spacing) {
        hiddenSpacing = spacing;
        repaint();
        moveMouseToTopOfCurrentCardStack();
    }

    public int getHiddenSpacing() {
        return hiddenSpacing;
    }
        
    /**
     * Stepping back one stack and then calling positionKeyMouse(RIGHT) reuses the RIGHT path to
     * land on the current stack's top. For example, index 6 steps back to 12, and RIGHT wraps it
     * to 6 again.
     */
    public void moveMouseToTopOfCurrentCardStack() {
        if (getInputType() == KEY_INPUT) {
            // step back one stack, then move right onto the current one again
            keyMouseStackIndex = previousIndex(keyMouseStackIndex);
            positionKeyMouse(RIGHT);
        }
    }
    
    public final KeyMouse createKeyMouse() {
        return new CardKeyMouse();
    }

    public final RootPane createRootPane() {
        return new RootPane() {
            // A tap handled by the root pane itself cancels any selection.
            public final void mousePressed(int x, int y) {
                deselectCards();
            }
        };
    }

    /**
     * Cocktail sort into descending width order that moves fonts and widths together. Each forward
     * pass pushes the narrowest remaining font to the end, and each backward pass lifts the widest
     * to the start. The range shrinks from both sides until a full pass makes no swap.
     */
    private static void sortFonts(Font[] fonts, int[] widths, int numFonts) {

        int start = 0;
        int end = numFonts - 1;

        boolean swapped = true;

        while (swapped) {
            swapped = false;
            for (int j = start; j < end; j++) {
                if (widths[j] < widths[j + 1]) {

                    int tw = widths[j];
                    Font tf = fonts[j];

                    widths[j]     = widths[j + 1];
                    fonts[j]      = fonts[j + 1];
                    widths[j + 1] = tw;
                    fonts[j + 1]  = tf;

                    swapped = true;
                }
            }

            end--;

            for (int i = end; i > start; i--) {
                if (widths[i] > widths[i - 1]) {

                    int tw = widths[i];
                    Font tf = fonts[i];

                    widths[i]     = widths[i - 1];
                    fonts[i]      = fonts[i - 1];
                    widths[i - 1] = tw;
                    fonts[i - 1]  = tf;

                    swapped = true;
                }
            }
            start++;
        }
    }

    /**
     * Picks the widest font whose width for the two characters "10" still fits seven columns. It
     * then splits the leftover width into the card offsets passed to Card.initialize.
     */
    private void sizeCards() {
        int width = getWidth();

        final char[] charArr = {'1', '0'};
        final int freeSpace = width - 14;

        Font[] fontArr  = {
        
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE),
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE),

            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
            
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        };

        int[] fontWidths = new int[fontArr.length];

        // size the fonts
        for (int i = 0; i < fontWidths.length; i++) {
            fontWidths[i] = fontArr[i].charsWidth(charArr, 0, charArr.length);
        }

        // sort the fonts
        sortFonts(fontArr, fontWidths, fontWidths.length);

        int rankX = 0;
        int suitPad = 0;
        int suitOffset = 0;
        int cardSpacing = 0;

        boolean halfSize = false;
        
        int fontIndex = 0;
        // Fonts are sorted widest first, so this stops at the first one where two rank widths per
        // column fit. For example, width 176 gives freeSpace 162: a font 12 wide needs 12*2*7 =
        // 168 and is skipped, while one 11 wide needs 154 and is chosen.
        while ((fontIndex < fontWidths.length) && ((fontWidths[fontIndex] * 2 * NUM_COLUMN_STACKS) >= freeSpace)) {
            fontIndex++;
        }
        // If no font fits, the narrowest one is used anyway.
        if (fontIndex == fontWidths.length) fontIndex--;

        // Screens wider than 126 pixels use a key cursor scale of 2.
        KeyMouse.setScaler((width > 126) ? 2 : 1);

        final Font font = fontArr[fontIndex];
        final int rankWidth = fontWidths[fontIndex];
        int suitWidth = rankWidth;

        final int minCardWidth = rankWidth + suitWidth + 1;
        // A card is rank + suit + 1 pixel wide. spareWidth is what seven such cards leave of the
        // screen, and columnSpare is that amount per column.
        final int spareWidth = width - minCardWidth * NUM_COLUMN_STACKS;

        final int columnSpare = spareWidth / NUM_COLUMN_STACKS;
        
        // Half-size suits are used only when the cards overflow by more than 28 pixels, 4 per
        // column.
        if (spareWidth < 0) {
            if (spareWidth < -7*4) {
                halfSize = true;
            }
        }

        if (halfSize) {
            suitWidth = rankWidth / 2;
            // Recomputed with the halved suit. If the remainder is negative but above -7, integer
            // division gives 0, so a third of it is used instead; for example, remain -5 gives
            // suitOffset -1.
            final int remain = width - (rankWidth + suitWidth + 1) * NUM_COLUMN_STACKS;
            suitOffset = remain / NUM_COLUMN_STACKS;
            if (suitOffset == 0 && remain < 0) {
                suitOffset += remain / 3;
            }
            rankX = -1;
        } else if (columnSpare < 0) {
            // Slightly over budget, so the negative spare becomes a negative suit offset. For
            // example, columnSpare -2 gives suitOffset -7 + 2 + 0 + 3 = -2, rankX 0, suitPad -3
            // and cardSpacing (-2 - 0 + 2 + 3) / 2 = 1.
            suitOffset = -7 - columnSpare + columnSpare / 4 + 3;
            rankX = (columnSpare - suitOffset) / 3;
            suitPad = rankX - 3;
            cardSpacing = (columnSpare - rankX - suitOffset - suitPad) / 2;
        } else {
            // With room to spare, a quarter goes to the suit offset and a third of the rest to
            // rankX. For example, columnSpare 8 gives suitOffset 2, rankX 2, suitPad 1 and
            // cardSpacing (8 - 2 - 2 - 1) / 2 = 1.
            suitOffset = columnSpare / 4;
            rankX = (columnSpare - suitOffset) / 3;
            suitPad = rankX - 1;
            cardSpacing = (columnSpare - rankX - suitOffset - suitPad) / 2;
        }
        Card.initialize(rankX, rankWidth, suitOffset, suitWidth, suitPad, cardSpacing, font, halfSize);
        repaint();
    }

    /**
     * Deals from one shuffled deck, front to back. Each initialize returns how many cards it took,
     * so the next stack starts after them. The flip pile is filled first and the hidden pile is
     * pointed at it; the suit piles are emptied, and then column i takes its cards from deckIndex
     * onward.
     */
    private void dealNewHand() {
        byte[] deck = shuffledDeck();
        int deckIndex = 0;
        deckIndex += fcStack.initialize(deck, deckIndex);
        fcHiddenStack._flipCardStack = fcStack;

        for (int i = 0; i < NUM_SUIT_STACKS; i++) {
            suitStacks[i].initialize();
        }

        for (int i = 0; i < NUM_COLUMN_STACKS; i++) {
            deckIndex += columnStacks[i].initialize(deck, deckIndex, i);
        }        
        repaint();
    }

    private void layoutStacks() {

        Component rp = getRootPane();
        // Whatever width the seven columns leave is split evenly into left and right margins.
        int gap = getWidth() - (NUM_COLUMN_STACKS * Card.getCard().getWidth());
        int margin = gap / 2;

        scoreComponent.setWidth(getWidth() - gap);
        // The score sits along the bottom edge, as wide as the seven columns.
        scoreComponent.setXY(margin, getHeight() - scoreComponent.getHeight());
        rp.addChild(scoreComponent);

        int x = margin;
        fcHiddenStack.setXY(x, 1);
        rp.addChild(fcHiddenStack);

        x += fcHiddenStack.getWidth();
        fcStack.setXY(x, 1);
        rp.addChild(fcStack);

        // Advancing two card widths leaves one empty card slot between the flip pile and the suit
        // piles.
        x += fcStack.getWidth() * 2;
        for (int i = 0; i < NUM_SUIT_STACKS; i++) {
            final AbstractCardStack suitStack = suitStacks[i];
            suitStack.setXY(x, 1);
            x += suitStack.getWidth();
            rp.addChild(suitStack);
        }

        // The columns start directly under the top row.
        int y = fcStack.getY() + fcStack.getHeight();
        x = margin;
        for (int i = 0; i < NUM_COLUMN_STACKS; i++) {
            final ColumnCardStack colStack = columnStacks[i];
            colStack.setXY(x, y);
            x += colStack.getWidth();
            rp.addChild(colStack);
        }
        repaint();
    }    

    /**
     * Builds an ordered deck of encoded card bytes, one per suit and value. It then makes eight
     * passes that each swap every position with a random one, seeded from the current time.
     */
    private static byte[] shuffledDeck() {
        
        byte[] deck = new byte[Card.NUM_CARDS];
        int i = 0;
        for (int suit = 0; suit < Card.NUM_SUITS; suit++) {
            for (int value = 0; value < Card.NUM_VALUES; value++) {
                deck[i++] = Card.getCard(suit, value);
            }
        }
        Random rand = new Random(new Date().getTime());
        final int repeat = 8;
        for (int n = 0; n < repeat; n++) {
            for (int m = 0; m < deck.length; m++) {
                // The remainder can be negative, so abs maps it into 0..length-1.
                int swapIndex = Math.abs(rand.nextInt() % deck.length);
                final byte temp = deck[m];
                deck[m] = deck[swapIndex];
                deck[swapIndex] = temp;
            }
        }
        return deck;
    }

    /**
     * UP and DOWN first ask the current stack for the next position inside it. Only when the stack
     * returns -1 does the cursor jump to the linked stack, landing at its top going up or its
     * bottom going down. LEFT and RIGHT move to the neighbouring stack in the same row and land on
     * its top. The cursor sits relX left of the stack's right edge and relY below that position;
     * for any other action it stays put.
     */
    private void positionKeyMouse(int gameAction) {
        final Card card = Card.getCard();
        KeyMouse keyMouse = getKeyMouse();
        int relX = keyMouse.getWidth() / 4 + 2 + card.getSpacing();
        int relY = getVisibleSpacing() / 2;
        
        int x = keyMouse.getX();
        int y = keyMouse.getY();

        AbstractCardStack stack;
        int stackY;
        int yInStack;

        switch (gameAction) {
            case UP:
            case DOWN:
                stack = allStacks[keyMouseStackIndex];
                stackY = stack.getY();
                yInStack = y - stackY;

                int newY;
                if (gameAction == UP) {
                    newY = stack.getPreviousY(yInStack);
                } else {
                    newY = stack.getNextY(yInStack);
                }
                if (newY >= 0) {
                    y = stackY + newY;
                    break;
                }
                keyMouseStackIndex = getLinkedIndex(keyMouseStackIndex);
                stack = allStacks[keyMouseStackIndex];
                x = stack.getX() + stack.getWidth() - relX;
                if (gameAction == UP) {
                    y = stack.getY() + stack.getTopY() + relY;
                } else {
                    y = stack.getY() + stack.getBottomY() + relY;
                }
                break;
            case RIGHT:
            case LEFT:
                keyMouseStackIndex = (gameAction == LEFT) ? previousIndex(keyMouseStackIndex) : nextIndex(keyMouseStackIndex);
                stack = allStacks[keyMouseStackIndex];
                x = stack.getX() + stack.getWidth() - relX;
                y = stack.getY() + stack.getTopY() + relY;
                break;
        }
        keyMouse.setXY(x, y);
    }

    private int getLinkedIndex(int index) {
        return stackLinks[index];
    }

    // stacks 0-5 form the top row, 6-12 the column row; movement wraps within a row
    private static int previousIndex(int index) {
        // For example, 0 wraps to 5 and 6 wraps to 12.
        if (index < 6) {
            return (index == 0) ? 5 : index - 1;
        } else {
            return (index == 6) ? 12 : index - 1;
        }
    }

    private static int nextIndex(int index) {
        if (index < 6) {
            return (index == 5) ? 0 : index + 1;
        } else {
            return (index == 12) ? 6 : index + 1;
        }
    }

    /**
     * Without scoring, the score is hidden and the flip pile's _iterations is set to -1. Under
     * Vegas scoring the score is shown and _iterations equals the draw count, 1 or 3. Every call
     * deals again with the score reset to 0. An unknown draw or scoring type throws
     * IllegalArgumentException.
     */
    private void configure(int scoringType, int drawType) {
        this.scoringType = scoringType;
        final int cardsToDraw;
        switch (drawType) {
            case DRAW_1: cardsToDraw = 1; break;
            case DRAW_3: cardsToDraw = 3; break;
            default:
                throw new IllegalArgumentException();
        }

        fcStack._cardsToDraw = cardsToDraw;
        switch (scoringType) {
            case ScoreComponent.SCORING_NONE:
                scoreComponent.setVisible(false);
                fcStack._iterations  = -1;
                break;
            case ScoreComponent.SCORING_VEGAS:
                scoreComponent.setVisible(true);
                fcStack._iterations  = cardsToDraw;
                break;
            default:
                throw new IllegalArgumentException();
        }
        newHand(true);
    }
}
