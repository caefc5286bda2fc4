/*
 * Cards are single bytes: suit in the high four bits, value 0 to 12 in the low four, and bit 16
 * marks red cards. One shared instance paints card faces, backs and empty slots, while sizes live
 * in static state. setupCardLayoutVariant must run before any painting or size query, because it
 * builds the only CardLayout, the font metrics and the suit images. Heights add the current bottom
 * margin on every query, so a margin change takes effect without a new layout.
 */
package com.zaltaria.solytare;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Card {
	/**
	 * Negative, so it differs from every byte getCard builds from suits 0..3 and values 0..12.
	 */
	public final static byte	NULL_CARD	 = -1;
	
	public final static byte	NUM_SUITS	 =  4;
	public final static byte	NUM_VALUES	 = 13;
	public final static byte	NUM_CARDS	 = NUM_SUITS * NUM_VALUES;
	
	public final static int		NUM_CARD_SIZES = 1;
	
	private final static Card sharedCard = new Card();
	
	/**
	 * Indexed by _cardSize; only slot 0 is filled, by setupCardLayoutVariant.
	 */
	private final static CardLayout[] cardLayouts = new CardLayout[NUM_CARD_SIZES];
	private final static Image[] suitImages = new Image[NUM_SUITS];
	private static boolean useOffsetLabel = false;
	private static Font labelFont;
	private static int labelHeight;
	private static int charWidth;
	private static int labelOffset;
	
	public static Card getCard() {
		return sharedCard;
	}
	
	/**
	 * Example: getCard(2, 11) is 43 (binary 0010 1011), giving suit 2 and value 11. isRed is false
	 * because bit 16 is the low bit of the suit, so only suits 1 and 3 are red.
	 */
	public static int getSuit(byte card) {
		return card >> 4;
	}
	
	public static int getValue(byte card) {
		return card & 15;
	}
	
	public static boolean isRed(byte card) {
		return ((card & 16) > 0) ? true : false;
	}
	
	public static byte getCard(int suit, int value) {
		return (byte) (suit << 4 | value);
	}
	
	public int _cardSize = 0;
	public int _bottomMargin = 9;
	
	/**
	 * The static fields are set before CardLayout is built, because its constructor reads the card
	 * height from labelHeight and charWidth. Suit images are labelOffset wide and six fifths of
	 * that tall.
	 */
	public static void setupCardLayoutVariant(int valuePreOffset, int valueWidth, int paintableWidth, int suitWidth, int suitPostOffset, int spacing, Font f, boolean setupOffsetVariant) {
		useOffsetLabel = setupOffsetVariant;
		labelFont = f;
		labelHeight = labelFont.getHeight();
		charWidth = valueWidth;
		labelOffset = roundDownToFive(suitWidth);
		
		CardLayout cl = new CardLayout(valuePreOffset, valueWidth, paintableWidth, suitWidth, suitPostOffset, spacing);
		cardLayouts[0] = cl;

		createSuitImages(labelOffset, 6 * labelOffset / 5);
	}
	
	// Rounds down to a multiple of five, but never below five.
	private static int roundDownToFive(int value) {
		while (value % 5 != 0) {
			--value;
		}
		
		// Example: 13 becomes 10, while 3 falls to 0 and is raised to 5.
		if (value < 5) {
			value = 5;
		}
		
		return value;
	}
	
	public final static int getCardHeight() {
	    return computeCardHeight();
	}
	
	private static int computeCardHeight() {
		// The taller of the font height and six fifths of the label width. Example: label width 10
		// gives 12, so a 14-pixel font sets the height to 14.
		int result = labelHeight > 6 * charWidth / 5 ? labelHeight : 6 * charWidth / 5;

		return result;
	}
	
	/**
	 * Inputs are in grid units of scale pixels. The base is (x2-x1)*scale wide, centred on the
	 * midpoint of the two points. Rows narrow linearly toward the apex at row offset*scale, one
	 * line per pixel row. Example: (5,2,4,9,2) at scale 2 fills rows 4..7, from 8 pixels wide down
	 * to 2. Nothing is drawn when the midpoint and apex rows are equal.
	 */
	private static void fillTriangle(Graphics g, int x1, int y1, int offset, int x2, int y2, int scale) {
		int xx = ((x1 + x2) * scale) / 2;
		int yy = ((y1 + y2) * scale) / 2;
		
		int yOffset = offset * scale;
		
		int theY1;
		int theY = theY1 = yy - yOffset;
		
		int theW = (x2 - x1) * scale;
		
		int dX, u;
		
		while (Math.abs(theY) > 0) {
			dX = (theY * theW) / theY1;
			u = yOffset + theY;

			g.drawLine(xx, u, xx + dX / 2 - 1, u);
			g.drawLine(xx, u, xx - dX / 2, u);
			
			if (theY < 0) {
				++theY;
			}
			else {
				--theY;
			}
		}
	}

	private static void createSuitImages(int defaultW, int defaultH) {
		// All four suit symbols are drawn side by side into one image,
		// which is then cut into one image per suit.

		final int cardW = defaultW;
		final int cardH = defaultH;
		// One fifth of the image width is the grid step for every shape below.
		final int maxCardHalfW = cardW / 5;
		final int scale = maxCardHalfW;

		int origin = maxCardHalfW / 2;

		// A strip four suit images wide, so each suit can be cut out at its own offset.
		Image i = Image.createImage(cardW * 4, cardH);
		Graphics g = i.getGraphics();

		// Red shapes are drawn first, then the black ones.
		g.setColor(0x00FF0000);
		g.fillArc(7 * scale, 0, 2 * scale, 2 * scale, 0, 180);
		g.fillArc(5 * scale, 0, 2 * scale, 2 * scale, 0, 180);
		g.fillRect(5 * scale, scale, 4 * scale, scale);
		fillTriangle(g,  5, 2,  4,  9, 2, scale);
		fillTriangle(g, 15, 2,  0, 19, 2, scale);
		fillTriangle(g, 15, 2,  4, 19, 2, scale);

		g.setColor(0);
		g.fillArc(11 * scale, 0, 2 * scale, 2 * scale, -45,    360);
		g.fillArc(10 * scale, 2 * scale, 2 * scale, 2 * scale, 45,     360);
		g.fillArc(12 * scale, 2 * scale, 2 * scale, 2 * scale, 180 + 45, 360);

		fillTriangle(g, 11, 1,  4, 13, 1, scale);
		fillTriangle(g, 11, 5,  4, 13, 5, scale);
		fillTriangle(g,  1, 5,  4,  3, 5, scale);

		fillTriangle(g, 0, 3,  0,  4, 3, scale);
		fillTriangle(g, 1, 3,  4,  3, 3, scale);


		g.fillArc(0 * scale, 2 * scale, 2 * scale, 2 * scale, 180, 180);
		g.fillArc(2 * scale, 2 * scale, 2 * scale, 2 * scale, 180, 180);

		// origin starts at half a grid step and moves left by one image width each time. Example:
		// cardW 10 draws the strip at x 1, -9, -19 and -29.
		for (int k = 0; k < NUM_SUITS; ++k) {
			Image s = Image.createImage(cardW, cardH);
			Graphics gg = s.getGraphics();
			gg.drawImage(i, origin, 0, Graphics.TOP | Graphics.LEFT);
			origin -= cardW;
			suitImages[k] = s;
		}
	}

	private Card() {
	}
	
	/**
	 * A red cross inset three pixels from the slot edges.
	 */
	public final void paintXedEmptyCardSlot(Graphics g) {
		paintEmptyCardSlot(g);
		
		CardLayout cl = cardLayouts[_cardSize];
		
		g.setColor(255, 0, 0);
		final int endX = cl.getInnerWidth() - 4;
		final int endY = cl.getInnerHeight() - 4;
		
		g.drawLine(3, 3, endX, endY);
		g.drawLine(3, endY, endX, 3);
	}
	
	public final void paintEmptyCardSlot(Graphics g) {
		CardLayout cl = cardLayouts[_cardSize];
		
		final int w = cl.getInnerWidth();
		final int h = cl.getInnerHeight();
		
		g.setColor(0, 0, 0);
		g.drawRoundRect(1, 1, w - 3, h - 3, 2, 2);
	}

	/**
	 * A black edge, then a white ring, then a blue face.
	 */
	public final void paintHiddenCard(Graphics g) {
		CardLayout cl = cardLayouts[_cardSize];
		
		final int w = cl.getInnerWidth();
		final int h = cl.getInnerHeight();
		
		g.setColor( 0,   0, 0);
		g.fillRect(0, 0, w, h);

		g.setColor(255, 255, 255);
		g.fillRect(1, 1, w - 2, h - 2);
		
		g.setColor(0, 0, 255);
		g.fillRect(2, 2, w - 4, h - 4);
	}

	public final void paintCard(Graphics g, byte card, boolean paintSelected) {
		CardLayout cl = cardLayouts[_cardSize];
		
		final int w = cl.getInnerWidth();
		final int h = cl.getInnerHeight();

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w, h);

		// A dotted border marks a selected card.
		g.setStrokeStyle(paintSelected ? Graphics.DOTTED : Graphics.SOLID);
		g.setColor(0, 0, 0);
		g.drawRect(0, 0, w - 1, h - 1);

		int suit = Card.getSuit(card);
		
		int suitX = cl.getSuitX();
		int suitY = cl.getSuitY();
		g.drawImage(Card.suitImages[suit], suitX, suitY, Graphics.TOP | Graphics.LEFT);

		g.setFont(labelFont);
		// In the plain branch the black set for the border stays as the text colour. The offset
		// variant uses another colour and drops the label by labelOffset.
		if (useOffsetLabel) {
			g.setColor(136, 119, 136);
			// Each value takes two characters at 2*value: 0 gives " A", 9 gives "10", 12 gives "
			// K".
			g.drawSubstring(" A 2 3 4 5 6 7 8 910 J Q K", 2 * Card.getValue(card), 2, cl.getTextX(), cl.getTextY() + labelOffset, Graphics.TOP | Graphics.LEFT);
		}
		else {
			g.drawSubstring(" A 2 3 4 5 6 7 8 910 J Q K", 2 * Card.getValue(card), 2, cl.getTextX(), cl.getTextY(), Graphics.TOP | Graphics.LEFT);
		}

	}

	public final void setCardSize(int s) {
		_cardSize = s;
	}
	
	public final int getCardSize() {
		return _cardSize;
	}
	
	public final void setBottomMargin(int bm) {
		_bottomMargin = bm;
	}
	
	public final int getBottomMargin() {
		return _bottomMargin;
	}
	
	public final int getWidth() {
		return Card.cardLayouts[_cardSize].width;
	}
	
	public final int getHeight() {
		return Card.cardLayouts[_cardSize].getHeight();
	}
	
	public final int getSpacing() {
		return Card.cardLayouts[_cardSize].spacing;
	}

	/**
	 * Widths run left to right: border, gap, value label, inner gap, suit, gap, border, then
	 * spacing to the next card.
	 */
	private final static class CardLayout {
		private final int gapLeft;
		private final int charWidth;
		private final int cardInner;
		private final int labelWidth;
		private final int gapRight;
		public final int spacing;
		public final int width;
		private final int borderTop;
		private final int cardHeight;
		private final int borderBottom;
		private final int height;

		CardLayout(int gapLeft, int charWidth, int cardInner, int labelWidth, int gapRight, int spacing) {
			this.gapLeft = gapLeft;
			this.charWidth = charWidth;
			this.cardInner = cardInner;
			this.labelWidth = labelWidth;
			this.gapRight = gapRight;
			this.spacing = spacing;
			// Example from the 176-pixel case: 1+1+10+0+10+1+1+0 gives 24.
			this.width = 1 + gapLeft + charWidth + cardInner + labelWidth + gapRight + 1 + spacing;
			this.borderTop = 1;
			// Fixed at construction; the full height is cardHeight + 4, and getHeight adds the
			// bottom margin on each call. Example: 12 gives 16, and with margin 9 getHeight
			// returns 25.
			this.cardHeight = getCardHeight();
			this.borderBottom = 1;
			this.height = 1 + this.borderTop + cardHeight + 1 + this.borderBottom;
		}
		
		public final int getHeight() {
			return this.height + Card.getCard().getBottomMargin();
		}
		
		/**
		 * The inner width drops the spacing to the next card; the inner height drops the bottom
		 * border.
		 */
		public final int getInnerWidth() {
			return this.width - this.spacing;
		}
		
		public final int getInnerHeight() {
			return this.getHeight() - this.borderBottom;
		}

		public final int getTextX() {
			return 1 + this.gapLeft;
		}

		public final int getTextY() {
			return 1 + this.borderTop;
		}

		/**
		 * The suit follows the left border, gap, value label and inner gap.
		 */
		public final int getSuitX() {
			return 1 + this.gapLeft + this.charWidth + this.cardInner;
		}

		public final int getSuitY() {
			return 1 + this.borderTop;
		}
	}
}
