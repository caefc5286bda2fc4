/*
 * Holds one tableau column as a byte array whose first hiddenCount entries are face down and the
 * rest, up to cardCount, face up. Vertical geometry comes from the board's hidden and visible
 * spacing. Each card but the last takes one spacing step, and the last takes a full card height.
 * indexAt, getHeight, paintStack and the Y navigators all rely on that rule. Selecting returns a
 * copy of the face-up tail, drops append to the end, and removal truncates the column at the first
 * removed card.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Note:
 *
 * We track the number of cards and the number of hidden cards.
 */
public final class ColumnCardStack extends AbstractCardStack {

    /**
     * Capacity is 19, and the state methods write and read all 19 bytes whatever cardCount is.
     */
    private final byte[] cards = new byte[19];
    private int hiddenCount;
    private int cardCount;

    public ColumnCardStack(Board board) {
        super(board);
    }

    public final int getStateSize(int version) {
        // Two ints plus the 19-byte array: 4 + 4 + 19.
        return 27;
    }

    public final void saveState(DataOutputStream dos, int version) throws IOException {
        dos.writeInt(hiddenCount);
        dos.writeInt(cardCount);
        dos.write(cards);
    }

    public final void loadState(DataInputStream dis, int version) throws IOException {
        hiddenCount = dis.readInt();
        cardCount = dis.readInt();
        dis.read(cards);
    }

    public final int getHeight() {
        Card card = Card.getCard();
        int stackHeight = card.getHeight();
        if (cardCount > 1) {
            int visibleSpacing = getBoard().getVisibleSpacing();
            int hiddenSpacing = getBoard().getHiddenSpacing();
            // With card height 25, 2 hidden of 5 cards, hidden spacing 3 and visible spacing 8,
            // this gives 25 + 6 + 24 - 8 = 47. The last card's step is replaced by its full
            // height.
            stackHeight += (hiddenCount * hiddenSpacing) + ((cardCount - hiddenCount) * visibleSpacing);
            stackHeight -= hiddenCount == cardCount ? hiddenSpacing : visibleSpacing; // subtract off 1
        }
        return stackHeight;
    }

    public final int getTopY() {
        return getHeight() - Card.getCard().getHeight();
    }

    public final int getBottomY() {
        // This is the y where the first face-up card starts.
        return hiddenCount == 0 ? 0 : hiddenCount * getBoard().getHiddenSpacing();
    }

    public final int getPreviousY(int y) {
        int prevY = -1;
        // Returns -1 when no card is face up or when the card at y is the first face-up one.
        if (hiddenCount < cardCount) {
            int card = indexAt(y);
            if (card - 1 >= hiddenCount) {
                prevY = y - getBoard().getVisibleSpacing();
            }
        }
        return prevY;
    }

    public final int getNextY(int y) {
        int nextY = -1;
        if (hiddenCount < cardCount) {
            int card = indexAt(y);
            // At the last card there is no next position, so -1 is returned.
            if (card + 1 < cardCount) {
                nextY = y + getBoard().getVisibleSpacing();
            }
        }
        return nextY;
    }

    public final int initialize(byte[] deck, int offset, int hiddenCount) {
        this.hiddenCount = hiddenCount;
        // Takes hiddenCount face-down cards plus one face-up top card and returns how many deck
        // entries it used; hiddenCount 3 copies 4.
        cardCount = hiddenCount + 1;
        System.arraycopy(deck, offset, cards, 0, cardCount);
        return cardCount;
    }

    public final void paintStack(Graphics g, byte[] selectedCards) {
        Card card = Card.getCard();
        if (cardCount == 0) {
            card.paintEmptyCardSlot(g);
            return;
        }

        byte firstCardSelected = selectedCards == null ? Card.NULL_CARD : selectedCards[0];
        boolean drawHighlight = false;

        int clipY = g.getClipY();
        int clipBottomY = clipY + g.getClipHeight();
        // Cards above the clip are skipped but still translated past, so later cards land at their
        // true y.
        int firstCard = indexAt(clipY);
        int currY = 0;
        int visibleSpacing = getBoard().getVisibleSpacing();
        int hiddenSpacing = getBoard().getHiddenSpacing();
        int i;
        for (i = 0; i < cardCount; ++i) {
            if (i < hiddenCount) {
                if (i >= firstCard) {
                    card.paintHiddenCard(g);
                }
                currY += hiddenSpacing;
                g.translate(0, hiddenSpacing);
            }
            else {
                // Once the first selected card is met, it and every card below it are painted
                // selected.
                if (!drawHighlight && cards[i] == firstCardSelected) {
                    drawHighlight = true;
                }
                if (i >= firstCard) {
                    card.paintCard(g, cards[i], drawHighlight);
                }
                currY += visibleSpacing;
                g.translate(0, visibleSpacing);
            }
            // Stops once past the bottom of the clip; the translations made so far are still
            // undone below.
            if (currY >= clipBottomY) {
                break;
            }
        }
        // Restores g's origin so the caller's translation is unchanged.
        g.translate(0, -currY);
    }

    public final byte[] doSelectClick(int x, int y) {
        byte[] ret;
        int card;
        if ((card = indexAt(y)) < 0) {
            return null;
        }
        else if (card >= hiddenCount) {
            // On a face-up card, returns a copy of it and every card below; index 3 of 5 gives 2
            // cards.
            ret = new byte[cardCount - card];
            System.arraycopy(cards, card, ret, 0, ret.length);
            return ret;
        }
        else {
            // On a face-down card, a card turns face up only when every card is hidden and the
            // bottom one is clicked; nothing is selected either way.
            if (hiddenCount == cardCount && card == cardCount - 1) {
                --hiddenCount;
                repaint();
            }
        }

        return null;
    }

    public final boolean doDropClick(int x, int y, byte[] cards) {
        boolean dropAccepted = false;
        int len = cards.length;
        byte card = cards[0];
        int value = Card.getValue(card);
        int dropPoint;
        if ((dropPoint = indexAt(y)) < 0) {
            // An empty column accepts only value 12, labelled K.
            if (value == 12) {
                dropAccepted = true;
            }
        }
        else if (dropPoint + 1 == cardCount) {
            byte existingCard = this.cards[dropPoint];
            // Dropping the top card back onto itself hands it to the board's automatic suit drop.
            if (card == existingCard) {
                return getBoard().doAutoSuitDrop(cards);
            }
            else if (cardCount != hiddenCount) {
                // The dropped card needs the opposite colour and a value one lower, e.g. a black 6
                // onto a red 7.
                if (Card.isRed(existingCard) ^ Card.isRed(card)) {
                    if (Card.getValue(existingCard) == value + 1) {
                        dropAccepted = true;
                    }
                }
            }
        }

        if (dropAccepted) {
            System.arraycopy(cards, 0, this.cards, cardCount, len);
            cardCount += len;
        }

        return dropAccepted;
    }

    /**
     * Cuts the column at the face-up position of the first removed card, dropping it and
     * everything below; with no match the column is unchanged.
     */
    public final void removeCardsFromStack(byte[] cardsToRemove) {
        for (int i = hiddenCount; i < cardCount; ++i) {
            if (cardsToRemove[0] == this.cards[i]) {
                cardCount = i;
            }
        }
    }

    /**
     * Walks the cumulative spacing to the first card whose step contains y. Any y past the last
     * step clamps to the last card, y below 0 gives card 0, and -1 is returned only when the
     * column is empty. With hidden spacing 3, visible spacing 8 and 2 hidden of 4 cards, steps end
     * at 3, 6, 14 and 22. So y 10 gives card 2 and y 40 gives card 3.
     */
    private int indexAt(int y) {
        if (cardCount == 0) {
            return -1;
        }

        int currY = 0;
        int visibleSpacing = getBoard().getVisibleSpacing();
        int hiddenSpacing = getBoard().getHiddenSpacing();
        int i;
        for (i = 0; i < cardCount; ++i) {
            if (i < hiddenCount) {
                currY += hiddenSpacing;
            }
            else {
                currY += visibleSpacing;
            }
            if (y < currY) {
                break;
            }
        }
        if (i == cardCount) {
            --i;
        }
        return i;
    }

}
