/*
 * A stock pile that owns no cards: it reflects and draws from the FlipCardStack passed to
 * initialize, which must be called before any painting or clicking. Its state size is 0, so saving
 * and loading touch nothing here.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class FlipCardHiddenStack extends AbstractCardStack {

    public FlipCardStack _flipCardStack;

    public FlipCardHiddenStack(Board board) {
        super(board);
    }

    public final int getStateSize(int version) {
        return 0;
    }

    public final void saveState(DataOutputStream dos, int version) throws IOException {
    }

    public final void loadState(DataInputStream dis, int version) throws IOException {
    }

    public final void initialize(FlipCardStack flipCardStack) {
        _flipCardStack = flipCardStack;
    }

    public final void paintStack(Graphics g, byte[] selected) {
        // suppress hidden cards if necessary
        // draw crossed-out slot if no more iterations remain
        Card card = Card.getCard();
        // Shows a card back while undrawn cards remain. Otherwise it shows an empty slot if
        // another pass is allowed, or a crossed-out slot when none is.
        if (_flipCardStack.hasAllCardsShowing()) {
            if (_flipCardStack.canDrawNextCard()) {
                card.paintEmptyCardSlot(g);
            }
            else {
                card.paintXedEmptyCardSlot(g);
            }
        }
        else {
            card.paintHiddenCard(g);
        }
    }

    public final byte[] doSelectClick(int x, int y) {
        // Checking first avoids the IllegalStateException that drawNextCard throws when no draw is
        // allowed.
        if (_flipCardStack.canDrawNextCard()) {
            _flipCardStack.drawNextCard();
            repaint();
        }
        return null;
    }

    public final boolean doDropClick(int x, int y, byte[] cards) {
        return false;
    }

    public final void removeCardsFromStack(byte[] cards) {
        // do nothing
    }

}
