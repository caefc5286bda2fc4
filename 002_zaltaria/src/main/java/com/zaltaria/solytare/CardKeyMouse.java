/*
 * A pointer component for the card board that can show a selection marker and ignores movement
 * requests while the board reports key input.
 */
package com.zaltaria.solytare;

import com.zaltaria.swt.KeyMouse;

import javax.microedition.lcdui.Graphics;

public final class CardKeyMouse extends KeyMouse {

    private boolean selected;

    public final void setSelected(boolean selected) {
        // Repaints only when the value actually changes.
        if (this.selected != selected) {
            this.selected = selected;
            repaint();
        }
    }

    public final void move(byte directions) {
        // Movement reaches KeyMouse only when the board's input type is not KEY_INPUT; the root
        // pane's canvas must be a Board.
        if (((Board)getRootPane().getCanvas()).getInputType() != Board.KEY_INPUT) {
            super.move(directions);
        }
    }

    public final void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (selected) {
            g.setColor(0);
            g.fillRect(scaler * 3, scaler * 3, 4, 6);
            g.setColor(0xff);
            g.fillRect(scaler * 4, scaler * 4, 2, 4);
        }
    }

}
