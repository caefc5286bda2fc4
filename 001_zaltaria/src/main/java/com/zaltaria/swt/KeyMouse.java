/*
 * Draws a small pointer and moves it with the direction keys. While keys are held, a timer asks
 * the display every 100 ms to run this component on the UI thread through callSerially. Held
 * directions are kept as a bit mask, set in keyPressed and cleared in keyReleased, and FIRE
 * becomes mouse event 0 on press and 1 on release at the pointer's position. Movement speeds up
 * the longer keys stay down.
 */
package com.zaltaria.swt;

import com.zaltaria.solytare.Board;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Fake mouse cursor that can be controlled using a joypad or numeric keypad
 */

public class KeyMouse extends Component implements Runnable {
    /**
     * The constructor reads this once to size the pointer, while paintComponent reads it on every
     * draw.
     */
    public static int scale = 2;
    
    /**
     * Lets the anonymous TimerTask pass this component to callSerially.
     */
    public final KeyMouse self = this;
    
    public static void setScaler(int scaler) {
        scale = scaler;
    }

    public KeyMouse() {
        setWidth(8 * scale);
        setHeight(8 * scale);
    }
    
    private Timer timer = null;
    
    // bit mask of the direction keys currently held
    private byte heldKeys;
    
    public void run() {
        if (heldKeys == 0) return;
        // Counts timer ticks while any direction is held; keyReleased resets it once the mask is
        // empty.
        ++holdTicks;
        nudge(heldKeys);
    }
    
    public void start() {
        // The timer runs only when the board's input type is 1, the Mouse entry in the options.
        if (((Board)(getRootPane().getCanvas())).getInputType() != 1) return;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Display.getDisplay(
                    getRootPane().getCanvas().getMIDlet()
                ).callSerially(self);
            }
        }, 0, 100);
    }
    
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    private int holdTicks;
    
    public void keyPressed(int keyCode, int gameAction) {
        // keyBit is given the game action, so bits are 1 left, 2 right, 4 up and 8 down.
        heldKeys |= keyBit(gameAction);
        if (gameAction == Canvas.FIRE)
            getRootPane().dispatchMouseEvent(0, getX(), getY());
    }
    
    public void keyReleased(int keyCode, int gameAction) {
        heldKeys &= ~keyBit(gameAction);
        if (gameAction == Canvas.FIRE)
            getRootPane().dispatchMouseEvent(1, getX(), getY());
        if (heldKeys == 0) holdTicks = 0;
    }
    
    public void paintComponent(Graphics g) {
        g.setColor(0xffff66);
        g.fillRect(1, 1, scale * 4, scale * 4);
        g.setColor(g.BLACK);
        g.drawLine(0,0,0,scale * 5);
        g.drawLine(0,0,scale * 5,0);
        g.drawLine(scale * 4,0,scale * 4,scale * 2);
        g.drawLine(0,scale * 4,scale * 2,scale * 4);
        g.drawLine(scale * 3,scale * 3,scale * 4,scale * 4);
    }
    
    public void nudge(byte gameAction) {
        // Ticks 1 and 2 move 1 pixel, tick 3 moves 2, and tick 4 onward moves 3; run increments
        // holdTicks before calling this.
        int dist = holdTicks > 2 ? (holdTicks > 3 ? 3 : 2) : 1;
        int x = getX(), y = getY(), w = getRootPane().getWidth(), h = getRootPane().getHeight();
        // left,right,up,down
        if ((gameAction & 1) != 0)
            if (x-dist >= 0) x-=dist; else x = 0;
        if ((gameAction & 2) != 0)
            if (x+dist < w) x+=dist; else x = w-1;
        if ((gameAction & 4) != 0)
            if (y-dist >= 0) y-=dist; else y = 0;
        if ((gameAction & 8) != 0)
            if (y+dist < h) y+=dist; else y = h-1;
        setXY(x, y);
    }

    public static byte keyBit(int keyCode) {
        switch (keyCode) {
            case Canvas.UP: return 4;
            case Canvas.LEFT: return 1;
            case Canvas.RIGHT: return 2;
            case Canvas.DOWN: return 8;
            default: return 0;
        }
    }
    
}
