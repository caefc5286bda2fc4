/*
 * Base for one card pile on the board, sized as a single card. A tap either picks cards up or
 * drops the board's current selection here, depending on whether the board already holds a
 * selection. Subclasses decide which cards are taken, whether a drop is legal, and how cards are
 * removed, painted and saved. The Y-navigation defaults give one cursor position at 0 with no
 * neighbours.
 */
package com.zaltaria.solytare;

import com.zaltaria.swt.Component;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractCardStack extends Component implements Persistable {

    private Board board;

    public AbstractCardStack(Board b) {
        board = b;
    }

    public Board getBoard() {
        return board;
    }

    public int getWidth() {
        return Card.getCard().getWidth();
    }
        
    public int getHeight() {
        return Card.getCard().getHeight();
    }
    
    public int getTopY() {
        return 0;
    }
    
    public int getBottomY() {
        return 0;
    }
        
    /**
     * -1 tells the board there is no further position inside this stack, so the cursor jumps to
     * the linked stack instead.
     */
    public int getPreviousY(int curY) {
        return -1;
    }
        
    public int getNextY(int curY) {
        return -1;
    }
        
    public void mousePressed(int x, int y) {
        Board board = getBoard();
        byte[] selected = board.getSelectedCards();
        if (selected == null) {                
            byte[] selectedCards = doSelectClick(x, y);
            if (selectedCards != null) {
                board.setSelectedCards(selectedCards, this);
            }
        }
        else {
            // The source stack removes the cards only after this stack has accepted them. The
            // selection is cleared even when the drop fails.
            if (doDropClick(x, y, selected)) {
                AbstractCardStack selectedStack = board.getSelectedStack();
                repaint();
                selectedStack.repaint();
                selectedStack.removeCardsFromStack(selected);                    
                board.moveMouseToTopOfCurrentCardStack();
                board.checkHandWon();
            }
            board.deselectCards();
        }    
    }
        
    public void paintComponent(Graphics g) {
        
        Board board = getBoard();
        // Only the stack the selection came from receives the selected cards, so it alone paints
        // them highlighted.
        byte[] selected = board.getSelectedStack() == this ? board.getSelectedCards() : null;

        int w = getWidth();
        int h = getHeight();
        g.setColor(board.getBackground());
        g.fillRect(0, 0, w, h);

        paintStack(g, selected);
    }

    public abstract byte[] doSelectClick(int x, int y);

    public abstract boolean doDropClick(int x, int y, byte[] cards);

    public abstract void removeCardsFromStack(byte[] cards);

    public abstract void paintStack(Graphics g, byte[] selected);

    public abstract void loadState(DataInputStream dis, int ver) throws IOException;

    public abstract void saveState(DataOutputStream dos, int ver) throws IOException;

    public abstract int getStateSize(int ver);
}
