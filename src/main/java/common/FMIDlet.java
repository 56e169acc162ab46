/*
 * Entry point that, on each start, loads eight PNG resources into public static image fields read
 * by the canvases, then shows a SplashCanvas on its Display; exitApp ends the application.
 */
package common;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.SplashCanvas;

public class FMIDlet extends MIDlet
{
	public static boolean initialized = false;

	public static Image factbookImage = null;
	public static Image factbookTopImage = null;
	public static Image searchFieldImage = null;
	public static Image searchField2Image = null;
	public static Image upInactiveImage = null;
	public static Image downInactiveImage = null;
	public static Image upActiveImage = null;
	public static Image downActiveImage = null;

	public Display display;

	public FMIDlet()
	{
		// Fetched once; the canvases switch screens through this public field.
		display = Display.getDisplay(this);
	}

	public final void startApp()
	{
		try
		{
			// Loaded in this order; an IOException skips the rest, leaving the failing image and
			// all later ones null while the splash still appears.
			factbookImage = Image.createImage("/factbook.png");
			factbookTopImage = Image.createImage("/factbook_top.png");
			searchFieldImage = Image.createImage("/searchfield.png");
			searchField2Image = Image.createImage("/searchfield2.png");
			upInactiveImage = Image.createImage("/up_inactive.png");
			downInactiveImage = Image.createImage("/down_inactive.png");
			upActiveImage = Image.createImage("/up_active.png");
			downActiveImage = Image.createImage("/down_active.png");
		}
		catch (IOException e) {}

		display.setCurrent(new SplashCanvas(this));
	}

	public final void pauseApp() {}

	public final void destroyApp(boolean unconditional) {}

	public final void exitApp()
	{
		// Tells the platform the MIDlet has ended; destroyApp is not called by this.
		notifyDestroyed();
	}
}
