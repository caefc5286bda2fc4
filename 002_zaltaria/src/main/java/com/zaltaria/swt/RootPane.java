/*
 * The top of the component tree: it takes its size from the canvas and passes repaint requests on
 * to it.
 */
package com.zaltaria.swt;

public class RootPane extends Component
{
	private ComponentCanvas canvas;

	public void setCanvas(final ComponentCanvas canvas) 
	{
		this.canvas = canvas;
		this.setWidth(canvas.getWidth());
		this.setHeight(canvas.getHeight());
	}

	public RootPane getRootPane() 
	{
		return this;
	}

	public ComponentCanvas getCanvas() 
	{
		return this.canvas;
	}

	public void repaint(final int x, final int y, final int width, int height) 
	{
		// Height is trimmed at the bottom edge: with a height of 320, a request at y 300 for 40
		// becomes 20.
		if (y + height > this.getHeight()) {
			height = this.getHeight() - y;
		}
		this.canvas.repaint(x, y, width, height);
	}
}
