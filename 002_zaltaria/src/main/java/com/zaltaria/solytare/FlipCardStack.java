/*
 * Keeps the 24 waste cards in fixed positions, with currentIndex pointing at the top card shown or
 * -1 when none is. Cards played away are replaced by NULL_CARD instead of shifting the array.
 * drawNextCard moves the index forward over up to _cardsToDraw live cards, and after the last card
 * starts a new pass, which _iterations can limit. FlipCardHiddenStack uses hasAllCardsShowing and
 * canDrawNextCard to choose how to paint and whether a click may draw.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FlipCardStack extends AbstractCardStack {

    private final byte[] cards = new byte[24];
    private int currentIndex;
    public int _cardsToDraw = 3;
    public int _iterations = -1; // -1 means unlimited
    private int passes;

    public FlipCardStack(Board board) {
        super(board);
    }

    public final int getStateSize(int version) {
        // Four ints plus 24 card bytes: 16 + 24.
        return 40;
    }

    public final void saveState(DataOutputStream dos, int version) throws IOException {
        dos.writeInt(currentIndex);
        dos.writeInt(_cardsToDraw);
        dos.writeInt(_iterations);
        dos.writeInt(passes);
        dos.write(cards);
    }

    public final void loadState(DataInputStream dis, int version) throws IOException {
        currentIndex = dis.readInt();
        _cardsToDraw = dis.readInt();
        _iterations = dis.readInt();
        passes = dis.readInt();
        dis.read(cards);
    }

    public final void setIterations(int iterations) {
        _iterations = iterations;
    }

    public final int initialize(byte[] allCards, int index) {
        passes = 0;
        // -1 means nothing has been turned up yet; the method returns the 24 entries consumed from
        // allCards.
        currentIndex = -1;
        System.arraycopy(allCards, index, cards, 0, 24);
        return 24;
    }

    public final void paintStack(Graphics g, byte[] selected) {
        Card card = Card.getCard();
        if (currentIndex == -1) {
            card.paintEmptyCardSlot(g);
            return;
        }

        // Only the top card is shown, marked selected whenever any selection is passed.
        card.paintCard(g, cards[currentIndex], selected != null);
    }

    public final byte[] doSelectClick(int x, int y) {
        return currentIndex == -1 ? null : new byte[] {cards[currentIndex]};
    }

    public final boolean doDropClick(int x, int y, byte[] dropped) {
        if (currentIndex != -1) {
            byte card = cards[currentIndex];
            if (dropped[0] == card) {
                // Only the pile's own top card dropped back onto itself is accepted, and it is
                // forwarded to the board's automatic suit drop.
                return getBoard().doAutoSuitDrop(dropped);
            }
        }
        return false;
    }

    /**
     * Ignores its argument and removes the top card, which must exist; the index falls back to the
     * nearest earlier live card, or to -1.
     */
    public final void removeCardsFromStack(byte[] removed) {
        cards[currentIndex] = Card.NULL_CARD;
        if (currentIndex == 0) {
            currentIndex = -1;
        }
        else {
            while (--currentIndex >= 0) {
                if (cards[currentIndex] != Card.NULL_CARD) {
                    break;
                }
            }
        }
    }

    public final boolean hasAllCardsShowing() {
        for (int i = currentIndex + 1; i < 24; ++i) {
            if (cards[i] != Card.NULL_CARD) {
                return false;
            }
        }
        return true;
    }

    public final boolean canDrawNextCard() {
        if (_iterations < 0) {
            return true;
        }
        else if (passes < _iterations - 1) {
            return true;
        }
        else {
            // check for a valid card to indicate we haven't come to the end of the deck
            for (int i = currentIndex + 1; i < 24; ++i) {
                if (cards[i] != Card.NULL_CARD) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void drawNextCard() {
        if (!canDrawNextCard()) {
            throw new IllegalStateException();
        }

        int drawnCards = 0;
        // Stops on the _cardsToDraw-th live card, skipping NULL_CARD slots. With 3 to draw from
        // index 2 and slot 3 empty, it stops at 6.
        for (int i = currentIndex + 1; i < 24; ++i) {
            if (cards[i] != Card.NULL_CARD) {
                currentIndex = i;
                if (++drawnCards == _cardsToDraw) {
                    break;
                }
            }
        }
        // With no live card left after the index, the pile turns back over and one more pass is
        // counted.
        if (drawnCards == 0) {
            ++passes;
            currentIndex = -1;
        }
        repaint();
    }

    public final void setCardsToDraw(int cardsToDraw) {
        this._cardsToDraw = cardsToDraw;
    }

    public final int getCardsToDraw() {
        return _cardsToDraw;
    }

}
