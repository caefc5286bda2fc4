/*
 * Forms a lightweight widget tree drawn on one canvas. Each component has a position relative to
 * its parent, a size and an array of children, and later children lie on top of earlier ones. Key
 * events reach a component and then all its children. Mouse events go down to the topmost visible
 * child under the point, with coordinates made local at each level. Repaint requests climb the
 * parent chain, shifted into each parent's coordinates, until the root pane hands them to the
 * canvas; painting runs the other way, clipping and translating for each child.
 */
package com.zaltaria.swt;

import com.zaltaria.solytare.Board;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Component
{
	public static final int MOUSE_PRESSED_EVENT = 0;
	public static final int MOUSE_RELEASED_EVENT = 1;

	public static final int KEY_PRESSED_EVENT = 2;
	public static final int KEY_RELEASED_EVENT = 3;

	private Component parent;
	/**
	 * Starts empty and is replaced by a copy one element longer on each addChild, so an array
	 * already returned by getChildren does not see later additions.
	 */
	private Component[] children = new Component[0];

	private int x;
	private int y;
	private int width;
	private int height;

	private boolean visible = true;

	/**
	 * This component handles the key first, then each child in array order, so one key reaches the
	 * whole subtree. An unknown event type throws before any child is reached.
	 */
	public void dispatchKeyEvent(int type, int keyCode, int gameAction) {

		switch (type) {
		case KEY_PRESSED_EVENT:
			this.keyPressed(keyCode, gameAction);
			break;

		case KEY_RELEASED_EVENT:
			this.keyReleased(keyCode, gameAction);
			break;

		default:
			throw new IllegalStateException();
		}
		for (int i = 0; i < this.children.length; ++i)
		{
			this.children[i].dispatchKeyEvent(type, keyCode, gameAction);
		}
	}

	public void dispatchMouseEvent(final int type, final int mouseX, final int mouseY)
	{
		int i = this.children.length-1;

		// Topmost child under the point receives the event
		while (i >= 0) {
			// Scanning from the end matches paint order, so the child painted last wins. Example:
			// a child at (10,20) hit at (15,25) receives (5,5).
			final Component component = this.children[i];
			final int childX = component.getX();
			final int childY = component.getY();
			if (component.getVisible() && mouseX >= childX && mouseX < childX + component.getWidth() && mouseY >= childY && mouseY < childY + component.getHeight())
			{
				component.dispatchMouseEvent(type, mouseX - childX, mouseY - childY);
				return;
			}

			--i;
		}

		// This component handles the event only when no child covers the point; an unknown event
		// type throws.
		switch (type) {
		case MOUSE_PRESSED_EVENT:
			this.mousePressed(mouseX, mouseY);
			return;

		case MOUSE_RELEASED_EVENT:
			this.mouseReleased(mouseX, mouseY);
			return;
		}

		throw new IllegalStateException();
	}

	public void mousePressed(final int x, final int y)
	{
	}

	public void mouseReleased(final int x, final int y)
	{
	}

	public void keyPressed(final int keyCode, final int gameAction)
	{
	}

	public void keyReleased(final int keyCode, final int gameAction)
	{
	}

	public void setParent(final Component parent) 
	{
		this.parent = parent;
	}

	public Component getParent() 
	{
		return this.parent;
	}

	public void addChild(final Component component) 
	{
		component.setParent(this);
		final int length = this.children.length;
		final Component[] components = new Component[length + 1];
		System.arraycopy(this.children, 0, components, 0, length);
		components[length] = component;
		this.children = components;
		this.repaint();
	}

	public Component[] getChildren() 
	{
		return this.children;
	}

	public int getX() 
	{
		return this.x;
	}

	public void setXY(final int x, final int y)
	{
		// The old area is repainted in the parent's coordinates before the move and the new area
		// after it, so nothing is left behind at the former position.
		if (this.x != x || this.y != y) {
			if (this.parent != null) {
				this.parent.repaint(this.x, this.y, this.width, this.height);
			}
			this.x = x;
			this.y = y;
			this.repaint();
		}
	}

	public int getY() 
	{
		return this.y;
	}

	public void setWidth(final int width)
	{
		if (this.width != width) {
			// Repainting both before and after the change covers the old and the new extent; the
			// later call alone would miss the area lost when shrinking.
			this.repaint();
			this.width = width;
			this.repaint();
		}
	}

	public int getWidth() 
	{
		return this.width;
	}

	public void setHeight(final int height) 
	{
		if (this.height != height) {
			this.repaint();
			this.height = height;
			this.repaint();
		}
	}

	public int getHeight() 
	{
		return this.height;
	}

	public void setVisible(final boolean visible) 
	{
		if (this.visible != visible) {
			this.visible = visible;
			this.repaint();
		}
	}

	public boolean getVisible() 
	{
		return this.visible;
	}

	public void paint(final Graphics graphics) 
	{
		// Stroke, colour and font are reset so each component starts from the same defaults,
		// whatever the one painted before it left behind.
		graphics.setStrokeStyle(Graphics.SOLID);
		graphics.setColor(0);
		graphics.setFont(Font.getDefaultFont());
		this.paintComponent(graphics);
		this.paintChildren(graphics);
	}

	public void repaint() 
	{
		this.repaint(0, 0, this.getWidth(), this.getHeight());
	}

	/**
	 * x and y are in this component's coordinates. When the clip fix is FIX_ON, each level asks
	 * its parent for a full repaint instead, so the request grows to the whole root pane.
	 */
	public void repaint(final int x, final int y, final int width, final int height)
	{
		final Component parent = this.getParent();
		if (parent != null) {
			if (Board.getClipFix() == Board.FIX_ON) {
				parent.repaint();
				return;
			}
			parent.repaint(this.getX() + x, this.getY() + y, width, height);
		}
	}

	public RootPane getRootPane() 
	{
		// Walks up the parent chain until it reaches the root pane, which returns itself.
		return this.parent.getRootPane();
	}

	public void paintComponent(final Graphics graphics)
	{
	}

	public final void paintChildren(final Graphics graphics)
	{
		if (this.children.length > 0) {
			final int clipX = graphics.getClipX();
			final int clipY = graphics.getClipY();
			final int clipWidth = graphics.getClipWidth();
			final int clipHeight = graphics.getClipHeight();
			for (int i = 0; i < this.children.length; ++i) {
				final Component component = this.children[i];
				if (component.getVisible()) {
					final int x = component.getX();
					final int y = component.getY();
					final int right = x + component.getWidth();
					final int bottom = y + component.getHeight();
					// Intersect the current clip with the child's bounds
					int left = clipX;
					int top = clipY;
					int clipRight = left + clipWidth;
					int clipBottom = top + clipHeight;
					// Example: a clip of (0,0,100,100) and a child at (80,90) sized 40x20 give a
					// clip of (80,90,20,10).
					if (left < x) {
						left = x;
					}
					if (top < y) {
						top = y;
					}
					if (clipRight > right) {
						clipRight = right;
					}
					if (clipBottom > bottom) {
						clipBottom = bottom;
					}
					final int visibleWidth = clipRight - left;
					final int visibleHeight = clipBottom - top;
					// Children fully outside the clip are skipped. Clip and translation are
					// restored after each child, so every sibling starts from the parent's state.
					if (visibleWidth > 0 && visibleHeight > 0) {
						graphics.setClip(left, top, visibleWidth, visibleHeight);
						graphics.translate(x, y);
						component.paint(graphics);
						graphics.translate(-x, -y);
						graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					}
				}
			}
		}
	}
}
