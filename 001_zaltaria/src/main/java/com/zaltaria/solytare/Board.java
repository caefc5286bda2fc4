/*
 * Runs a solitaire table on a MIDP canvas: it sizes cards to the screen width, lays out thirteen
 * card stacks, deals shuffled hands and keeps score through a ScoreComponent. Every stack sits in
 * allStacks in one fixed order: hidden draw pile, face-up draw pile, four suit piles, then seven
 * columns. That order drives saving, loading and the keyboard cursor. The selected cards and their
 * source stack are held here for other stacks to read. Changing the scoring or draw type goes
 * through applyScoringAndDraw, which always redeals and resets the score.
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

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class Board extends ComponentCanvas implements Persistable {
	public final static int NUM_SUIT_STACKS	  =  4;
	public final static int NUM_COLUMN_STACKS =  7;
	/**
	 * Equals 2 + NUM_SUIT_STACKS + NUM_COLUMN_STACKS; the constructor fills allStacks with exactly
	 * that many stacks.
	 */
	public final static int NUM_STACKS		  = 13;
	
	public final static int KEY_INPUT		 = 0;
	public final static int MOUSE_INPUT		 = 1;
	public final static int POINTER_INPUT	 = 2;
	
	public final static int DRAW_3			 = 0;
	public final static int DRAW_1			 = 1;
	
	public final static int FIX_OFF			 = 0;
	public final static int FIX_ON			 = 1;

	private int visibleSpacing = 5;
	private int hiddenSpacing = 3;

	private int inputType;
	private int scoringType;
	
	/**
	 * Static, so it is shared by every Board and readable without an instance; it is saved and
	 * loaded as the sixth int of the state.
	 */
	private static int clipFix = 0;
	
	private final ScoreComponent	scoreComponent			= new ScoreComponent();
	private final FlipCardStack		flipCardStack			= new FlipCardStack(this);
	private final FlipCardHiddenStack flipCardHiddenStack	= new FlipCardHiddenStack(this);
	private final SuitCardStack[]	suitStacks				= new SuitCardStack[NUM_SUIT_STACKS];
	private final ColumnCardStack[]	columnStacks			= new ColumnCardStack[NUM_COLUMN_STACKS];
	/**
	 * Indexes 0 and 1 are the hidden and face-up draw piles, 2 to 5 the suit piles and 6 to 12 the
	 * columns; cursorIndex, the wrap table and the save order all rely on this.
	 */
	private final AbstractCardStack[] allStacks				= new AbstractCardStack[NUM_STACKS];
	
	private byte[]				selectedCards;
	private AbstractCardStack	selectedStack;
	/**
	 * Index into allStacks of the stack the keyboard cursor is on.
	 */
	private int					cursorIndex;
	/**
	 * For each allStacks index, the stack the cursor jumps to when UP or DOWN runs off that stack.
	 */
	private int[]				wrapStackIndexes = new int[NUM_STACKS];
		
	public Board(MIDlet dlet) {
		super(dlet);
		
		// The allStacks array is for use with the keyboard...
		//
		int index = 0;
		allStacks[index++] = flipCardHiddenStack;
		allStacks[index++] = flipCardStack;
		for (int i = 0; i < NUM_SUIT_STACKS; ++i) {
			SuitCardStack stack = new SuitCardStack(this);
			suitStacks[i] = stack;
			allStacks[index++] = stack;
		}
		for (int i = 0; i < NUM_COLUMN_STACKS; ++i) {
			ColumnCardStack stack = new ColumnCardStack(this);
			columnStacks[i] = stack;
			allStacks[index++] = stack;
		}
		
		// Example: the hidden pile (0) leads to the first column (6), and that column leads back
		// to 0. The first suit pile (2) leads to the fourth column (9). Columns 7 and 8 both lead
		// to the face-up pile, so the map is not one-to-one.
		wrapStackIndexes[ 0] = 6;
		wrapStackIndexes[ 1] = 7;
		wrapStackIndexes[ 2] = 9;
		wrapStackIndexes[ 3] = 10;
		wrapStackIndexes[ 4] = 11;
		wrapStackIndexes[ 5] = 12;
		wrapStackIndexes[ 6] = 0;
		wrapStackIndexes[ 7] = 1;
		wrapStackIndexes[ 8] = 1;
		wrapStackIndexes[ 9] = 2;
		wrapStackIndexes[10] = 3;
		wrapStackIndexes[11] = 4;
		wrapStackIndexes[12] = 5;

		// White on displays with at most two colours, green otherwise.
		setBackground(isBlackAndWhite() ? 0x00FFFFFF : 0x0000FF00);
        
		// Card sizes must exist before layoutStacks, which reads Card.getWidth from the layout
		// that computeCardLayout installs.
		computeCardLayout();
		layoutStacks();
		// Keeps the current draw mode and selects scoring type 1; applyScoringAndDraw ends in
		// newHand(true), so this also deals the first hand.
		applyScoringAndDraw(1, getDrawType());

		// Touch devices use the pointer directly; others start with the keyboard cursor on stack
		// 0.
		setInputType(hasPointerEvents() ? POINTER_INPUT : KEY_INPUT);
	}
	
	public int getStateSize(int version) {
		// The 24 bytes are the six ints saveState writes first, four bytes each; the rest is what
		// the score and each stack report for the same version.
		int size = 24;
		size += scoreComponent.getStateSize(version);
		
		for (int i = 0; i < NUM_STACKS; ++i) {
			size += allStacks[i].getStateSize(version);
		}

		return size;
	}
	
	/**
	 * The write order is the format: loadState must read the same fields in the same order, and
	 * getStateSize must count them.
	 */
	public void saveState(DataOutputStream out, int version) throws IOException {
		out.writeInt(getVisibleSpacing());
		out.writeInt(getHiddenSpacing());
		out.writeInt(getInputType());
		out.writeInt(getScoringType());
		out.writeInt(getBottomMargin());
		out.writeInt(getClipFix());
		
		scoreComponent.saveState(out, version);
		
		for (int i = 0; i < NUM_STACKS; ++i) {
			allStacks[i].saveState(out, version);
		}
	}

	public void loadState(DataInputStream in, int version) throws IOException {
		setVisibleSpacing(in.readInt());
		setHiddenSpacing(in.readInt());
		
		setInputType(in.readInt());
		// setScoringType goes through applyScoringAndDraw and deals a fresh hand with a zero
		// score, so it must run before the score and stacks are read, or that deal would overwrite
		// them.
		setScoringType(in.readInt());
		
		int savedMargin = in.readInt();
		// Margins below 9, the default in Card, are raised to 9.
		if (savedMargin < 9) {
			savedMargin = 9;
		}
		setBottomMargin(savedMargin);
		
		setClipFix(in.readInt());

		scoreComponent.loadState(in, version);
		
		for (int i = 0; i < NUM_STACKS; ++i) {
			allStacks[i].loadState(in, version);
		}
	}


    
	/**
	 * Each call adds 5; decrementScore takes 5 off.
	 */
	public void incrementScore() {
		scoreComponent.incrementScore(5);
	}
	
	public void decrementScore() {
		scoreComponent.incrementScore(-5);
	}

	/**
	 * The hand is won only when every suit pile reports full. The score carries over through
	 * newHand(false), and the won screen is shown through the MIDlet cast to Solytare.
	 */
	public void checkHandWon() {
		boolean allFull = true;
		for (int i = 0; i < NUM_SUIT_STACKS; ++i) {
			allFull &= suitStacks[i].isStackFull();
		}
		
		if (allFull) {
			scoreComponent.updateHighScore();
			newHand(false);
			
			Solytare dlet = (Solytare) getMIDlet();
			
			dlet.showHandWonScreen();
		}
	}
	
	public void setScoringType(int type) {
		applyScoringAndDraw(type, getDrawType());
	}
	
	public int getScoringType() {
		return scoringType;
	}
	
	public void setDrawType(int type) {
		applyScoringAndDraw(getScoringType(), type);
	}

	/**
	 * Derived from flipCardStack rather than stored here; any count other than 1 or 3 throws.
	 */
	public int getDrawType() {
		int result;
		switch (flipCardStack._cardsToDraw) {
			case 3 : result = DRAW_3 ; break;
			case 1 : result = DRAW_1 ; break;
			default : throw new IllegalStateException();
		}
		return result;
	}
	
	/**
	 * updateHighScore runs before the 52-point charge for the new deal. Example: resetScore sets
	 * 0, so the new hand starts at -52.
	 */
	public void newHand(boolean resetScore) {
		if (resetScore) {
			scoreComponent.setScore(0);
		}
		
		scoreComponent.updateHighScore();
		scoreComponent.incrementScore(-52);
		dealNewHand();
		// Reapplying the input type puts the keyboard cursor back on stack 0 for the new deal.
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
	
	public void setHighScore(int score) {
		scoreComponent.setHighScore(score);
	}
	
	public int getHighScore() {
		return scoreComponent.getHighScore();
	}

	/**
	 * Under keyboard input the game action moves the cursor before the base class handles the key.
	 */
	public void keyPressed(int keyCode) {
		if (getInputType() == KEY_INPUT) {
			positionCursor(super.getGameAction(keyCode));
		}
		super.keyPressed(keyCode);
	}
	
	/**
	 * The field is stored before the value is checked, so an unknown type throws after being
	 * stored. Key and mouse input both drive the on-screen KeyMouse; pointer input works without
	 * it.
	 */
	public void setInputType(int inputType) {
		this.inputType = inputType;
		if (inputType == KEY_INPUT) {
			setUsingKeyMouse(true);
			cursorIndex = 0;
			moveMouseToTopOfCurrentCardStack();
		}
		else if (inputType == MOUSE_INPUT) {
			setUsingKeyMouse(true);
		}
		else if (inputType == POINTER_INPUT) {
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
		Board.clipFix = fix;
	}

	/**
	 * stack must not be null, since it is repainted at once. When a KeyMouse exists it is the
	 * CardKeyMouse from createKeyMouse, and it is flagged as holding a selection.
	 */
	public void setSelectedCards(byte[] cards, AbstractCardStack stack) {
		selectedCards = cards;
		selectedStack = stack;
		selectedStack.repaint();
		
		KeyMouse ckm = getKeyMouse();
		if (ckm != null) {
			((CardKeyMouse) ckm).setSelected(true);
		}
	}
	
	/**
	 * Repaints the old source stack so its highlight is redrawn, then clears both references.
	 */
	public void deselectCards() {
		if (selectedStack != null) {
			selectedStack.repaint();
		}
		selectedCards = null;
		selectedStack = null;
		
		((CardKeyMouse) getKeyMouse()).setSelected(false);
	}
	
	public byte[] getSelectedCards() {
		return selectedCards;
	}
	
	public AbstractCardStack getSelectedStack() {
		return selectedStack;
	}
	
	/**
	 * Offers the cards to each suit pile in order; the first pile that accepts them is repainted
	 * and ends the search. Returns false if none accepts.
	 */
	public boolean doAutoSuitDrop(byte[] cards) {
		for (int i = 0; i < NUM_SUIT_STACKS; ++i) {
			if (suitStacks[i].doDropClick(0, 0, cards)) {
				suitStacks[i].repaint();
				return true;
			}
		}
		return false;
	}
	
	public boolean isBlackAndWhite() {
		Display d = Display.getDisplay(getMIDlet());
		if (d.numColors() <= 2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * The margin is part of every card's height, so the stacks are laid out again and the cursor
	 * is re-homed to fit.
	 */
	public void setBottomMargin(int margin) {
		Card.getCard().setBottomMargin(margin);
		layoutStacks();
		moveMouseToTopOfCurrentCardStack();
	}
	
	public int getBottomMargin() {
		return Card.getCard().getBottomMargin();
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
	
	public void moveMouseToTopOfCurrentCardStack() {
		if (getInputType() == KEY_INPUT) {
			// Step back one stack, then forward again, which lands on the top of the current stack
			cursorIndex = previousStackIndex(cursorIndex);
			getKeyCode(Canvas.RIGHT);
			positionCursor(Canvas.RIGHT);
		}
	}
	
	public final KeyMouse createKeyMouse() {
		return new CardKeyMouse();
	}
	
	/**
	 * A press that reaches the root pane itself rather than a stack clears the selection.
	 */
	public final RootPane createRootPane() {
		return new RootPane() {
			public final void mousePressed(int x, int y) {
				deselectCards();
			}
		};
	}
	
	/**
	 * Picks a label font and splits the screen width into seven card columns, then hands the sizes
	 * to Card.
	 */
	private void computeCardLayout() {
		Card c = Card.getCard();

		final int displayWidth = getWidth();

		// The two characters "10" are measured for each font as the value label width.
		final char[] ALL_VALUES = {'1', '0'};

		final int CARD_WIDTH_PADDING	= 14;
		
		final int CARDS_PER_COLUMN = 7;

		final Font[] fonts =  {
				Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,  Font.SIZE_LARGE),
				Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,  Font.SIZE_LARGE),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,  Font.SIZE_LARGE),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE),

				Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,  Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,  Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,  Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),

				Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,  Font.SIZE_SMALL),
				Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,  Font.SIZE_SMALL),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,  Font.SIZE_SMALL),
				Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		};

		// Find the largest font that allows viable card layout:
		
		final int NUM_FONTS	= fonts.length;
		int fontIndex;
		final int maxValueWidth = displayWidth - CARD_WIDTH_PADDING;
		// Fonts run from large to small, so the first that fits is the largest. A font fits when
		// seven columns of two label widths fit in the width less 14. Example: a 176-pixel display
		// gives a limit of 162, and a label width of 10 gives 140, which fits.
		for (fontIndex = 0; fontIndex < NUM_FONTS; ++fontIndex) {
			final Font font = fonts[fontIndex];
			final int valueWidth = font.charsWidth(ALL_VALUES, 0, 2);
			
			if (valueWidth * 2 * CARDS_PER_COLUMN < maxValueWidth) {
				break;
			}
		}

		// When no font fits, the loop ends at the array length and the smallest font is used.
		if (fontIndex == NUM_FONTS) {
			fontIndex--;
		}

		// Screens wider than 126 pixels get a KeyMouse scale of 2, others 1.
		final int userBorderWidth = displayWidth > 126 ? 2 : 1;
		KeyMouse.setScaler(userBorderWidth);

		final Font font = fonts[fontIndex];
		
		boolean spaceOverrun = false;
		
		final int valueWidth = font.charsWidth(ALL_VALUES, 0, 2);
		final int suitWidth = valueWidth;

		// The suit takes the same width as the value, and each column needs both plus 2. Example:
		// width 176 and label width 10 need 154, leaving 22 spare, or 3 per column; that gives
		// inner width 0, both offsets 1 and spacing 0.
		final int tmpChildWidth = CARDS_PER_COLUMN * (valueWidth + suitWidth + 2);
		final int childWidth = displayWidth - tmpChildWidth;
		int freeWidth = childWidth / CARDS_PER_COLUMN;
		int valueOffset = 0;
		int suitOffset = 0;
		int spacing = 0;
		int cardInnerWidth;
		// A shortfall of up to 28 pixels is absorbed by taking 3 from each column's free width. A
		// larger one switches Card to the offset label variant, with zero offsets and spacing.
		if (childWidth < 0) {
			if (childWidth < -28) {
				spaceOverrun = true;
			}
			else {
				freeWidth -= 3;
			}
		}

		if (spaceOverrun) {
			cardInnerWidth = freeWidth - 2;
		}
		else {
			cardInnerWidth	 = freeWidth / 4;
			valueOffset		 = (freeWidth - cardInnerWidth) / 3;
			suitOffset		 = (freeWidth - cardInnerWidth) / 3;
			spacing			 = (freeWidth - valueOffset - cardInnerWidth - suitOffset) / 2;
		}

		c.setupCardLayoutVariant(valueOffset, valueWidth, cardInnerWidth, suitWidth, suitOffset, spacing, font, spaceOverrun);
		
		repaint();
	}
	
	private void dealNewHand() {
		byte[] shuffledDeck = createShuffledDeck();
		
		int decOff = 0;
		// initialize returns how many cards a stack took, so decOff moves past them and the next
		// stack starts at the first unused card.
		decOff += flipCardStack.initialize(shuffledDeck, decOff);
		// Links the hidden pile to the face-up pile for the new deal.
		flipCardHiddenStack._flipCardStack = flipCardStack;
		for (int i = 0; i < NUM_SUIT_STACKS; ++i) {
			suitStacks[i].initialize();
		}
		for (int i = 0; i < NUM_COLUMN_STACKS; ++i) {
			// Each column takes cards from where the previous stack stopped, and its column index
			// is passed along.
			decOff += columnStacks[i].initialize(shuffledDeck, decOff, i);
		}
		
		repaint();
	}
	
	private void layoutStacks() {
		Component rp = getRootPane();

		// Seven card widths fill the middle, and the leftover is split evenly on both sides.
		// Example: width 176 and card width 24 leave 8, so the margin is 4.
		int freeWidth = getWidth() - Card.getCard().getWidth() * Board.NUM_COLUMN_STACKS;
		int offXY = freeWidth / 2;
		int locX;
		int locY;

		// The score spans the seven columns and sits on the bottom edge.
		scoreComponent.setWidth(getWidth() - freeWidth);
		scoreComponent.setXY(offXY, getHeight() - scoreComponent.getHeight());
		rp.addChild(scoreComponent);

		locX = offXY;
        locY = 1;
		flipCardHiddenStack.setXY(locX, locY);
		rp.addChild(flipCardHiddenStack);

		locX += flipCardHiddenStack.getWidth();
		flipCardStack.setXY(locX, locY);
		rp.addChild(flipCardStack);

		// Advancing by twice the face-up pile's width leaves a gap one card wide before the suit
		// piles.
		locX += flipCardStack.getWidth() * 2;
		for (int i = 0; i < NUM_SUIT_STACKS; ++i) {
			AbstractCardStack cardStack = suitStacks[i];
			cardStack.setXY(locX, locY);
			locX += cardStack.getWidth();
			rp.addChild(cardStack);
		}

		locX = offXY;
		// The columns start directly under the top row.
		locY = flipCardStack.getY() + flipCardStack.getHeight();
		for (int i = 0; i < NUM_COLUMN_STACKS; ++i) {
			AbstractCardStack cardStack = columnStacks[i];
			cardStack.setXY(locX, locY);
			locX += cardStack.getWidth();
			rp.addChild(cardStack);
		}

		repaint();
	}
	
	private static byte[] createShuffledDeck() {
		// Cards are built suit by suit with values 0 to 12, so each byte follows Card.getCard's
		// layout.
		byte[] deck = new byte[Card.NUM_CARDS];
		int deckIndex = 0;
		for (int s = 0; s < Card.NUM_SUITS; ++s) {
			for (int v = 0; v < Card.NUM_VALUES; ++v) {
				deck[deckIndex++] = Card.getCard(s, v);
			}
		}

		// Shuffle the cards:

		long timeMillis = (new Date()).getTime();
		Random rn = new Random(timeMillis);

		int numShuffles = 8;
		for (int sh = 0; sh < numShuffles; ++sh) {
			for (int c = 0; c < Card.NUM_CARDS; ++c) {
				// The remainder lies in -51..51, so its absolute value is a valid index. Eight
				// passes each swap every position with a random one.
				int o = Math.abs(rn.nextInt() % Card.NUM_CARDS);
				byte tmp = deck[c];
				deck[c] = deck[o];
				deck[o] = tmp;
			}
		}

		return deck;
	}

	private void positionCursor(int action) {
		Card card = Card.getCard();
		
		KeyMouse keyMouse = getKeyMouse();
		// The cursor sits this many pixels left of the stack's right edge and half a visible
		// spacing below the point it targets.
		int cursorX = keyMouse.getWidth() / 4 + 2 + card.getSpacing();
		int cursorY = getVisibleSpacing() / 2;
		
		AbstractCardStack cardStack;
		int cardStackRelY;

		int locX = keyMouse.getX();
		int locY = keyMouse.getY();

		int incrCY;

		switch (action) {
		case Canvas.LEFT  :
		case Canvas.RIGHT :
			// LEFT and RIGHT cycle within the current row and land on the top of the new stack.
			cursorIndex = action == Canvas.LEFT ? previousStackIndex(cursorIndex) : nextStackIndex(cursorIndex);
			cardStack = allStacks[cursorIndex];
			locX = cardStack.getX() + cardStack.getWidth() - cursorX;
			locY = cardStack.getY() + cardStack.getTopY() + cursorY;
			break;
		case Canvas.UP :
		case Canvas.DOWN :
			cardStack = allStacks[cursorIndex];
			cardStackRelY = locY - cardStack.getY();

			// The stack returns the next cursor y relative to its own top, or a negative value
			// when there is no further position that way.
			incrCY = action == Canvas.UP ? 
					cardStack.getPreviousY(cardStackRelY) :
					cardStack.getNextY(cardStackRelY);
			if (incrCY < 0) {
				// Running off the stack jumps through the wrap table; UP lands at the new stack's
				// top and DOWN at its bottom.
				cursorIndex = lookupWrapStack(cursorIndex);
				cardStack = allStacks[cursorIndex];
				locX = cardStack.getX() + cardStack.getWidth() - cursorX;

				if (action == Canvas.UP) {
					locY = cardStack.getY() + cardStack.getTopY() + cursorY;
				}
				else {
					locY = cardStack.getY() + cardStack.getBottomY() + cursorY;
				}

			}
			else {
				locY = cardStack.getY() + incrCY;
			}

			break;
		// Other actions leave the cursor where it is, since setXY then gets its current
		// coordinates.
		default : break;
		}

		keyMouse.setXY(locX, locY);
	}

	private int lookupWrapStack(int cursorIndex) {
		return wrapStackIndexes[cursorIndex];
	}

	/**
	 * The top row (0..5) and the column row (6..12) form separate rings: the previous index of 0
	 * is 5, and of 6 is 12.
	 */
	private static int previousStackIndex(int cursorIndex) {
		if (cursorIndex < 6) {
			if (cursorIndex == 0) {
				return 5;
			}
			return cursorIndex - 1;
		}
		else {
			if (cursorIndex == 6) {
				return 12;
			}
			return cursorIndex - 1;
		}
	}

	/**
	 * Mirror of previousStackIndex: the next index after 5 is 0, and after 12 is 6.
	 */
	private static int nextStackIndex(int cursorIndex) {
		if (cursorIndex < 6) {
			if (cursorIndex == 5) {
				return 0;
			}
			return cursorIndex + 1;
		}
		else {
			if (cursorIndex == 12) {
				return 6;
			}
			return cursorIndex + 1;
		}
	}
	
	/**
	 * scoringType is stored before any check. An unknown draw type throws before flipCardStack
	 * changes. An unknown scoring type throws after the draw count is set.
	 */
	private void applyScoringAndDraw(int scoringType, int drawType) {
		this.scoringType = scoringType;
		
		int cardsToDraw;

		switch (drawType) {
			case DRAW_3 : cardsToDraw = 3; break;
			case DRAW_1 : cardsToDraw = 1; break;
			default : throw new IllegalArgumentException();
		}

		flipCardStack._cardsToDraw = cardsToDraw;

		switch (scoringType) {
			// Scoring 0 hides the score and sets _iterations to -1; scoring 1 shows it and sets
			// _iterations to the number of cards drawn.
			case 0 : scoreComponent.setVisible(false); flipCardStack._iterations = -1; break;
			case 1 : scoreComponent.setVisible(true) ; flipCardStack._iterations = cardsToDraw; break;
			default : throw new IllegalArgumentException();
		}

		// Every change of scoring or draw type therefore starts a new hand with the score reset.
		newHand(true);
	}
}
