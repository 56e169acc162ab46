/*
 * Full-screen splash that paints the factbook image centered on a gray fill, then, from its own
 * thread, waits about two seconds and replaces itself with FactbookCanvas.
 */
package unnamed;

import common.FMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas implements Runnable
{
	private final FMIDlet midlet;
	private static Graphics graphics;
	private volatile Thread thread = null;

	public SplashCanvas(FMIDlet m)
	{
		midlet = m;
		setFullScreenMode(true);
		thread = new Thread(this);
		thread.start();
	}

	// Shows the splash for two seconds, then switches to the main canvas.
	public final void run()
	{
		repaint();
		// Blocks until the queued paint finishes, so the image is drawn before the wait.
		serviceRepaints();

		try
		{
			Thread.sleep(2000);
		}
		catch (InterruptedException e)
		{}

		// An interrupt only ends the wait early; the switch still happens.
		midlet.display.setCurrent(new FactbookCanvas(midlet));
	}

	public final void paint(Graphics g)
	{
		graphics = g;

		graphics.setColor(0x525252);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.drawImage(FMIDlet.factbookImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
	}

}
