/*
 * Models one foundation pile that builds a single suit upward from value 0. It stores only the
 * card count and the suit and rebuilds the top card from them, so its saved state is two ints, 8
 * bytes. Each card accepted raises the board score by one, and each card removed lowers it by one.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SuitCardStack extends AbstractCardStack {
    private int cardCount;
    private int suit;

    public SuitCardStack(Board board) {
        super(board);
    }

    public final int getStateSize(int stateType) {
        return 8;
    }

    public final void saveState(DataOutputStream dataOutputStream, int stateType) throws IOException {
        dataOutputStream.writeInt(this.cardCount);
        dataOutputStream.writeInt(this.suit);
    }

    public final void loadState(DataInputStream dataInputStream, int stateType) throws IOException {
        this.cardCount = dataInputStream.readInt();
        this.suit = dataInputStream.readInt();
    }

    public final void initialize() {
        this.cardCount = 0;
        // A suit of -1 marks a pile with no suit yet; the first card accepted sets it.
        this.suit = -1;
    }

    public final void paintStack(Graphics graphics, byte[] selectedCards) {
        Card card = Card.getCard();
        if (this.cardCount == 0) {
            card.paintEmptyCardSlot(graphics);
        } else {
            // A non-null selection draws the top card highlighted.
            card.paintCard(graphics, this.topCard(), selectedCards != null);
        }
    }

    public final byte[] doSelectClick(int x, int y) {
        // Only the top card can be picked up, as a one-card selection.
        return (this.cardCount == 0) ? null : new byte[]{this.topCard()};
    }

    public final boolean doDropClick(int x, int y, byte[] cards) {
        boolean accepted = false;
        // Drops of more than one card are always refused.
        if (cards.length == 1) {
            byte card = cards[0];
            if (this.cardCount == 0) {
                // An empty pile takes only a value-0 card, and that card also fixes the pile's
                // suit.
                if (Card.getValue(card) == 0) {
                    this.suit = Card.getSuit(card);
                    ++this.cardCount;
                    accepted = true;
                }
            }
            else {
                byte topCard = this.topCard();
                // Example: with 3 cards on the pile the top has value 2, so only a value-3 card of
                // the same suit fits.
                if (Card.getValue(card) == Card.getValue(topCard) + 1 && Card.getSuit(card) == Card.getSuit(topCard)) {
                    ++this.cardCount;
                    accepted = true;
                }
            }
        }
        if (accepted) {
            this.getBoard().incrementScore();
        }
        return accepted;
    }

    public final void removeCardsFromStack(byte[] cards) {
        if (this.cardCount == 1) {
            // Removing the last card clears the suit, so any suit can start the pile again.
            this.suit = -1;
        }
        --this.cardCount;
        this.getBoard().decrementScore();
    }

    public final boolean isStackFull() {
        return this.cardCount == Card.NUM_VALUES;
    }

    private byte topCard() {
        // Card values start at 0, so the top card's value is the count minus one.
        return Card.getCard(this.suit, this.cardCount - 1);
    }
}
