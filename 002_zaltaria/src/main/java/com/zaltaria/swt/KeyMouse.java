/*
 * Provides a software pointer steered by the direction keys. pressedKeys is a bitmask of the
 * directions currently held. While it is active, a timer posts run onto the UI thread every 100
 * ms, and each run moves the pointer by a step that grows the longer the keys stay held. FIRE
 * sends a mouse press and a release to the root pane at the pointer's position.
 */
package com.zaltaria.swt;

import com.zaltaria.solytare.Board;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class KeyMouse extends Component implements Runnable
{
	/**
	 * A size multiplier. It is read at construction for the bounds and on every paint, so changing
	 * it later alters the drawing but not the size.
	 */
	public static int scaler = 2;

	private Timer timer;
	private byte pressedKeys;
	private int holdCount;

	public static void setScaler(int scaler) {
		KeyMouse.scaler = scaler;
	}

	public KeyMouse() 
	{
		this.setWidth(8*scaler);
		this.setHeight(8*scaler);
	}

	public void run()
	{
		if (this.pressedKeys != 0) {
			// holdCount counts timer ticks and is raised before moving. Holding right from x 10
			// therefore gives steps 1, 1, 2, 3 and positions 11, 12, 14, 17.
			this.holdCount++;
			this.move(this.pressedKeys);
		}
	}
	
	public void start() 
	{
		// Periodically moves the pointer while direction keys are held
		if (((Board) this.getRootPane().getCanvas()).getInputType() == Board.MOUSE_INPUT) {
			this.timer = new Timer();
			this.timer.schedule(new TimerTask() 
			{
				public final void run() 
				{
					Display.getDisplay(getRootPane().getCanvas().getMIDlet()).callSerially(KeyMouse.this);
				}
			}, 0L, 100L);
		}
	}

	public void stop() 
	{
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	public void keyPressed(final int keyCode, final int gameAction) 
	{
		// Keys other than directions map to 0 and leave the mask unchanged.
		this.pressedKeys |= directionOf(gameAction);
		if (gameAction == Canvas.FIRE) {
			this.getRootPane().dispatchMouseEvent(MOUSE_PRESSED_EVENT, this.getX(), this.getY());
		}
	}

	public void keyReleased(final int keyCode, final int gameAction) 
	{
		this.pressedKeys &= ~ directionOf(gameAction);
		if (gameAction == Canvas.FIRE) {
			this.getRootPane().dispatchMouseEvent(MOUSE_RELEASED_EVENT, this.getX(), this.getY());
		}
		// The speed resets only when no direction keys remain, so releasing one key of a diagonal
		// keeps the current step.
		if (this.pressedKeys == 0) {
			this.holdCount = 0;
		}
	}

	public void paintComponent(final Graphics graphics) 
	{
		graphics.setColor(0xFFFF66);
		graphics.fillRect(1, 1, 4*scaler, 4*scaler);
		graphics.setColor(0);
		graphics.drawLine(0, 0, 0, 5*scaler);
		graphics.drawLine(0, 0, 5*scaler, 0);
		graphics.drawLine(4*scaler, 0, 4*scaler, 2*scaler);
		graphics.drawLine(0, 4*scaler, 2*scaler, 4*scaler);
		graphics.drawLine(3*scaler, 3*scaler, 4*scaler, 4*scaler);
	}

	public void move(final byte directions) 
	{
		// The step grows the longer the keys are held
		int step = 1;
		if (this.holdCount > 2) {
			step = 2;
			if (this.holdCount > 3) {
				step = 3;
			}
		}
		int x = this.getX();
		int y = this.getY();
		int width = this.getRootPane().getWidth();
		int height = this.getRootPane().getHeight();
		if ((directions & 0x1) != 0x0) {
			if (x - step >= 0) {
				x -= step;
			}
			else {
				x = 0;
			}
		}
		if ((directions & 0x2) != 0x0) {
			// Each axis is clamped to the root pane: x stays within 0..width-1 and y within
			// 0..height-1.
			if (x + step < width) {
				x += step;
			}
			else {
				x = width - 1;
			}
		}
		if ((directions & 0x4) != 0x0) {
			if (y - step >= 0) {
				y -= step;
			}
			else {
				y = 0;
			}
		}
		if ((directions & 0x8) != 0x0) {
			if (y + step < height) {
				y += step;
			}
			else {
				y = height - 1;
			}
		}
		this.setXY(x, y);
	}

	/**
	 * Each direction gets its own bit, so held keys combine; left with up gives 5.
	 */
	public static byte directionOf(final int gameAction) 
	{
		byte direction = 0;
		switch (gameAction) {
		case Canvas.LEFT:
			direction = 1;
			break;

		case Canvas.RIGHT:
			direction = 2;
			break;

		case Canvas.UP:
			direction = 4;
			break;

		case Canvas.DOWN:
			direction = 8;
			break;
		}
		return direction;
	}
}
