/*
 * Encodes a playing card as one byte and paints card faces, card backs and empty slots through one
 * shared instance. The suit sits in the high nibble and the value in the low nibble, with values 0
 * to 12 labelled A to K by paintCard. initialize must run once before any painting. It stores the
 * font and rank width, builds the layout whose height depends on them, and renders the four suit
 * images from a single scratch drawing. The paint methods draw at the origin of the Graphics they
 * receive, so callers translate first. Every size comes from the layout chosen by _cardSize plus
 * the live _bottomMargin.
 */
package com.zaltaria.solytare;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Card {

    /**
     * Marks a removed or absent card in byte arrays; compare against it before decoding with
     * getSuit or getValue.
     */
    public final static byte NULL_CARD = (byte)0xff;
    public static final byte NUM_SUITS = 4;
    public static final byte NUM_VALUES = 13;
    /**
     * There are 52 distinct encodings, but the encoded bytes range up to 0x3c (suit 3, value 12),
     * not 0 to 51.
     */
    public static final byte NUM_CARDS = NUM_SUITS * NUM_VALUES;
    /**
     * This is the length of layouts, so _cardSize must stay below it and only index 0 is usable.
     */
    public final static int NUM_CARD_SIZES = 1;

    private final static Card instance = new Card();
    private final static CardLayout[] layouts = new CardLayout[NUM_CARD_SIZES];
    private final static Image[] suitImages = new Image[NUM_SUITS];

    private static Font font;
    private static int fontHeight;
    private static int rankWidth;
    private static int suitImageWidth;

    /**
     * Indexes layouts for every size and paint query.
     */
    public int _cardSize = 0;
    /**
     * CardLayout.getHeight reads this on every height query, so changing it resizes every card at
     * once without rebuilding the layout.
     */
    public int _bottomMargin = 9;

    public static Card getCard() {
        return instance;
    }

    public static int getSuit(byte card) {
        // This is an arithmetic shift of the signed byte; for suits 0 to 3 it gives 0 to 3, e.g.
        // 0x2b yields 2.
        return card >> 4;
    }

    public static int getValue(byte card) {
        // Takes the low four bits; 0x2b yields 11, which paintCard draws as Q.
        return card & 0xf;
    }

    public static boolean isRed(byte card) {
        // Bit 0x10 is the low bit of the suit, so suits 1 and 3 are red, matching the red drawings
        // in the odd bands of createSuitImages.
        return (card & 0x10) > 0;
    }

    public static byte getCard(int suit, int value) {
        // Inverse of getSuit and getValue; value must fit in four bits or it spills into the suit.
        // Suit 2 with value 11 gives 0x2b.
        return (byte)((suit << 4) | value);
    }

    public static void initialize(int rankX, int rankWidth, int suitOffset, int suitWidth,
            int suitPad, int cardSpacing, Font cardFont, boolean allowHalfSize) {

        // font and rankWidth must be set before the CardLayout below is built, because its
        // constructor reads them once through computeHeight and keeps the result.
        font = cardFont;
        fontHeight = font.getHeight();
        Card.rankWidth = rankWidth;

        // Suit images use the snapped width, while the layout keeps the raw suitWidth for spacing.
        // suitWidth 14 with half size gives 7, which snaps to 5.
        if (!allowHalfSize) {
            suitImageWidth = snapToFive(suitWidth);
        }
        else {
            suitImageWidth = snapToFive(suitWidth / 2);
        }

        // set the card layout parameters
        layouts[0] = new CardLayout(rankX, rankWidth, suitOffset, suitWidth, suitPad, cardSpacing);

        // create suit images of the correct size
        createSuitImages(suitImageWidth, 6 * suitImageWidth / 5);
    }

    /**
     * Counts down one step at a time: 23 becomes 20, while 3 falls to 0 and is then raised to 5.
     */
    private static int snapToFive(int size) {
        // round down to a multiple of 5, but never below 5
        while (size % 5 != 0) {
            --size;
        }
        if (size < 5) {
            size = 5;
        }
        return size;
    }

    private static int computeHeight() {
        // Takes the larger of the font height and 6/5 of the rank width; font 13 with rank width
        // 10 gives max(13, 12) = 13.
        return fontHeight > 6 * rankWidth / 5 ? fontHeight : 6 * rankWidth / 5;
    }

    /**
     * Fills a triangle whose horizontal base runs from pt1 to pt2 and whose apex is at pt3y, with
     * every coordinate in units scaled by unit. Rows run from the base toward the apex, shortening
     * linearly, and the apex row itself is not drawn. With unit 2, base x 5 to 9 at y 2 and apex y
     * 4, the center x is 14 and rows y 4 to 7 have lengths 8, 6, 4 and 2. The apex may lie above
     * or below the base, because currY steps toward zero either way.
     */
    private static void fillTriangle(Graphics g, int pt1x, int pt1y, int pt3y, int pt2x, int pt2y, int unit) {
        int ptCenterX = (pt2x + pt1x) * unit / 2;
        int ptCenterY = (pt2y + pt1y) * unit / 2;
        int fillY = pt3y * unit;
        int currY = ptCenterY - fillY;
        int deltaX = (pt2x - pt1x) * unit;
        int deltaY = currY;

        while (Math.abs(currY) > 0) {
            // Row length is proportional to the row's distance from the apex; deltaY is the signed
            // base-to-apex distance, so the ratio stays positive.
            int lineLen = (currY * deltaX) / deltaY;
            // The right half ends one pixel short of center plus len/2, so together with the left
            // half the row spans exactly lineLen pixels.
            g.drawLine(ptCenterX, fillY + currY, ptCenterX + (lineLen / 2) - 1, fillY + currY);
            g.drawLine(ptCenterX, fillY + currY, ptCenterX - (lineLen / 2), fillY + currY);
            if (currY < 0) {
                ++currY;
            }
            else {
                --currY;
            }
        }
    }

    private static void createSuitImages(int width, int height) {
        // The shapes sit on a grid of fifth-widths, which is why initialize snaps widths to
        // multiples of 5; offsetX gives each cut image a half-unit left margin.
        int unit = width / 5;
        int offsetX = unit / 2;

        // first, create an image with all possible symbols
        Image tmpImage = Image.createImage(width * 4, height);
        Graphics g = tmpImage.getGraphics();

        // red suits
        g.setColor(0xff0000);
        g.fillArc(7 * unit, 0, 2 * unit, 2 * unit, 0, 180);
        g.fillArc(5 * unit, 0, 2 * unit, 2 * unit, 0, 180);
        g.fillRect(5 * unit, 1 * unit, 4 * unit, 1 * unit);
        fillTriangle(g, 5, 2, 4, 9, 2, unit);
        fillTriangle(g, 15, 2, 0, 19, 2, unit);
        fillTriangle(g, 15, 2, 4, 19, 2, unit);

        // black suits
        g.setColor(0);
        g.fillArc(11 * unit, 0, 2 * unit, 2 * unit, -45, 360);
        g.fillArc(10 * unit, 2 * unit, 2 * unit, 2 * unit, 45, 360);
        g.fillArc(12 * unit, 2 * unit, 2 * unit, 2 * unit, 225, 360);
        fillTriangle(g, 11, 1, 4, 13, 1, unit);
        fillTriangle(g, 11, 5, 4, 13, 5, unit);
        fillTriangle(g, 1, 5, 4, 3, 5, unit);
        fillTriangle(g, 0, 3, 0, 4, 3, unit);
        fillTriangle(g, 1, 3, 4, 3, 3, unit);

        g.fillArc(0 * unit, 2 * unit, 2 * unit, 2 * unit, 180, 180);
        g.fillArc(2 * unit, 2 * unit, 2 * unit, 2 * unit, 180, 180);

        // Now chop up this image into suit symbols
        for (int i = 0; i < NUM_SUITS; ++i) {
            Image suitImage = Image.createImage(width, height);
            Graphics suitGraphics = suitImage.getGraphics();
            suitGraphics.drawImage(tmpImage, offsetX, 0, Graphics.LEFT | Graphics.TOP);
            suitImages[i] = suitImage;
            offsetX -= width;
        }
    }

    private Card() {
    }

    /**
     * Outlines the slot as paintEmptyCardSlot does, then adds two red diagonals inset 3 pixels
     * from each edge.
     */
    public final void paintXedEmptyCardSlot(Graphics g) {
        paintEmptyCardSlot(g);
        CardLayout layout = layouts[_cardSize];
        g.setColor(0xff0000);
        int x1 = layout.getDrawWidth() - 4;
        int y1 = layout.getDrawHeight() - 4;
        g.drawLine(3, 3, x1, y1);
        g.drawLine(3, y1, x1, 3);
    }

    public final void paintEmptyCardSlot(Graphics g) {
        CardLayout layout = layouts[_cardSize];
        int w = layout.getDrawWidth();
        int h = layout.getDrawHeight();
        g.setColor(0);
        g.drawRoundRect(1, 1, w - 3, h - 3, 2, 2);
    }

    /**
     * Three nested fills: a black 1-pixel border, a white 1-pixel ring, then a blue interior.
     */
    public final void paintHiddenCard(Graphics g) {
        CardLayout layout = layouts[_cardSize];
        int w = layout.getDrawWidth();
        int h = layout.getDrawHeight();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        g.fillRect(1, 1, w - 2, h - 2);
        g.setColor(0xff);
        g.fillRect(2, 2, w - 4, h - 4);
    }

    public final void paintCard(Graphics g, byte card, boolean selected) {
        CardLayout layout = layouts[_cardSize];
        int w = layout.getDrawWidth();
        int h = layout.getDrawHeight();

        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        g.setColor(0);

        int suit = getSuit(card);
        g.drawImage(suitImages[suit], layout.getSuitX(), layout.getSuitY(), Graphics.LEFT | Graphics.TOP);
        g.setFont(font);
        // Each label takes two characters of the string, so value v starts at 2v: value 0 gives "
        // A", value 9 gives "10" and value 12 gives " K". The text is black for every suit.
        g.drawSubstring(" A 2 3 4 5 6 7 8 910 J Q K", getValue(card) * 2, 2, layout.getRankX(), layout.getRankY(), Graphics.LEFT | Graphics.TOP);
        // Selected cards get a dotted border; the stroke style stays set on g afterwards.
        g.setStrokeStyle(selected ? Graphics.DOTTED : Graphics.SOLID);
        g.setColor(0);
        g.drawRect(0, 0, w - 1, h - 1);
    }

    public final void setCardSize(int cardSize) {
        _cardSize = cardSize;
    }

    public final int getCardSize() {
        return _cardSize;
    }

    public final void setBottomMargin(int margin) {
        _bottomMargin = margin;
    }

    public final int getBottomMargin() {
        return _bottomMargin;
    }

    public final int getWidth() {
        // Returns the full width including spacing, while the paint methods use the width without
        // it.
        return layouts[_cardSize].width;
    }

    public final int getHeight() {
        return layouts[_cardSize].getHeight();
    }

    public final int getSpacing() {
        return layouts[_cardSize].spacing;
    }

    /**
     * Pixel geometry for one card size: the total width and height as sums of paddings and
     * content, and the offsets of the rank and suit inside the drawn area.
     */
    private static final class CardLayout {
        private int inset = 1;

        private final int rankX;
        private final int rankWidth;
        private final int suitOffset;
        private final int suitWidth;
        private final int pad;
        public final int spacing;
        public final int width;
        private final int topPad;
        private final int layoutHeight;
        private final int bottom;
        private final int totalHeight;

        CardLayout(int rankX, int rankWidth, int suitOffset, int suitWidth, int pad, int spacing) {
            this.rankX = rankX;
            this.rankWidth = rankWidth;
            this.suitOffset = suitOffset;
            this.suitWidth = suitWidth;
            this.pad = pad;
            this.spacing = spacing;
            // With rankX 1, rankWidth 10, suitOffset 1, suitWidth 10, pad 1, inset 1 and spacing
            // 2, the width is 26, of which 24 pixels are drawn.
            width = this.rankX + this.rankWidth + this.suitOffset + this.suitWidth + this.pad + inset + this.spacing;

            topPad = 1;
            // Computed once here from Card's static font height and rank width.
            layoutHeight = Card.computeHeight();
            bottom = 1;
            // A layout height of 13 gives 1 + 13 + 1 + 1 = 16 before the bottom margin.
            totalHeight = topPad + layoutHeight + inset + bottom;
        }

        public int getHeight() {
            // Adds the singleton's current bottom margin on each call; with the default 9, the 16
            // above becomes 25.
            return totalHeight + Card.getCard()._bottomMargin;
        }

        public final int getDrawWidth() {
            return width - spacing;
        }

        public final int getDrawHeight() {
            // Excludes the bottom pad, so 25 becomes 24 drawn pixels.
            return getHeight() - bottom;
        }

        public final int getRankX() {
            return inset + rankX;
        }

        public final int getRankY() {
            return inset + topPad;
        }

        public final int getSuitX() {
            // The suit image starts after the rank column: 1 + 1 + 10 + 1 = 13 in the width
            // example.
            return inset + rankX + rankWidth + suitOffset;
        }

        public final int getSuitY() {
            return inset + topPad;
        }

    }
}
