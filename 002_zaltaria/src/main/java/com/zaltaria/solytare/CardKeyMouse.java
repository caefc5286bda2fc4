package com.zaltaria.solytare;

import com.zaltaria.swt.KeyMouse;

import javax.microedition.lcdui.Graphics;

public final class CardKeyMouse extends KeyMouse {

    private boolean selected;

    public final void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            repaint();
        }
    }

    public final void a(byte keyCode) {
        if (((Board)getRootPane().getCanvas()).getInputType() != 0) {
            super.a(keyCode);
        }
    }

    public final void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (selected) {
            g.setColor(0);
            g.fillRect(a * 3, a * 3, 4, 6);
            g.setColor(0xff);
            g.fillRect(a * 4, a * 4, 2, 4);
        }
    }

}
