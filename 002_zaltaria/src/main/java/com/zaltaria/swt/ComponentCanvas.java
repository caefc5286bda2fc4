/*
 * Hosts a RootPane on an LCDUI Canvas and turns the canvas's key and pointer callbacks into
 * component events. On devices without pointer events it creates a KeyMouse, a key-steered cursor
 * whose timer runs only while the canvas is shown. While the cursor exists, real pointer events
 * are ignored and mouse presses come from it instead.
 */
package com.zaltaria.swt;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class ComponentCanvas extends Canvas
{
	private MIDlet midlet;
	private RootPane rootPane;
	private KeyMouse keyMouse;
	/**
	 * White by default; it fills the clip area before the tree paints.
	 */
	private int background = 0x00FFFFFF;

	public ComponentCanvas(final MIDlet midlet) {
		this.midlet = midlet;
		this.rootPane = this.createRootPane();
		this.rootPane.setCanvas(this);
		// The key mouse is forced on when the device has no pointer.
		this.setUsingKeyMouse(!this.hasPointerEvents());
	}

	public MIDlet getMIDlet() {
		return this.midlet;
	}

	public void showNotify() {
		if (this.keyMouse != null) {
			this.keyMouse.start();
		}
	}

	public void hideNotify() {
		if (this.keyMouse != null) {
			this.keyMouse.stop();
		}
	}

	public RootPane getRootPane() {
		return this.rootPane;
	}

	public KeyMouse getKeyMouse() {
		return this.keyMouse;
	}

	public void setBackground(final int background) {
		this.background = background;
	}

	public int getBackground() {
		return this.background;
	}

	public void setUsingKeyMouse(final boolean useKeyMouse)
	{
		if (useKeyMouse) {
			if (this.getKeyMouse() == null) {
				(this.keyMouse = this.createKeyMouse()).setParent(this.getRootPane());
				this.keyMouse.setXY(this.getWidth() / 2, this.getHeight() / 2);
			}
		}
		else {
			// Switching the key mouse off is refused with IllegalArgumentException on a device
			// without pointer events.
			if (!this.hasPointerEvents()) {
				throw new IllegalArgumentException();
			}
			if (this.keyMouse != null) {
				// The cursor is repainted before its reference is dropped, so its last area is
				// redrawn without it.
				this.keyMouse.repaint();
				this.keyMouse = null;
			}
		}
	}

	public boolean getUsingKeyMouse()
	{
		return this.keyMouse != null;
	}

	/**
	 * A factory called from the constructor; subclasses may override it.
	 */
	public RootPane createRootPane()
	{
		return new RootPane();
	}

	public KeyMouse createKeyMouse()
	{
		return new KeyMouse();
	}

	public final void paint(final Graphics graphics) 
	{
		graphics.setColor(this.background);
		graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
		this.getRootPane().paint(graphics);
		// The key mouse is not a child of the root pane, so it is painted on top here
		if (this.keyMouse != null) {
			final int x = this.keyMouse.getX();
			final int y = this.keyMouse.getY();
			// Translating lets the cursor draw at its own origin, whose tip marks the point it
			// clicks.
			graphics.translate(x, y);
			this.keyMouse.paint(graphics);
			graphics.translate(-x, -y);
		}
	}

	public void keyPressed(final int keyCode)
	{
		// The key mouse sees each key before the tree does. A FIRE press thus becomes a mouse
		// press and then also reaches the tree as a key event.
		final int gameAction = this.getGameAction(keyCode);
		if (this.keyMouse != null) {
			this.keyMouse.keyPressed(keyCode, gameAction);
		}
		this.getRootPane().dispatchKeyEvent(Component.KEY_PRESSED_EVENT, keyCode, gameAction);
	}

	public final void keyReleased(final int keyCode) 
	{
		final int gameAction = this.getGameAction(keyCode);
		if (this.keyMouse != null) {
			this.keyMouse.keyReleased(keyCode, gameAction);
		}
		this.getRootPane().dispatchKeyEvent(Component.KEY_RELEASED_EVENT, keyCode, gameAction);
	}

	public final void pointerPressed(final int x, final int y) 
	{
		if (this.keyMouse == null) {
			this.rootPane.dispatchMouseEvent(Component.MOUSE_PRESSED_EVENT, x, y);
		}
	}

	public final void pointerReleased(final int x, final int y) 
	{
		if (this.keyMouse == null) {
			this.rootPane.dispatchMouseEvent(Component.MOUSE_RELEASED_EVENT, x, y);
		}
	}
}
