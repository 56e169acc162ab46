/*
 * Drives the midlet for the tests: the constructor starts it and waits for a first screen, list
 * waits for the list canvas, and press, paint and onPhone hand work to the event thread and block
 * until it finishes. Every call acts on whatever displayable is current, so the screen the last
 * key left is the one later presses and reads use. arrows and shows read only the image from the
 * latest paint, which is why press repaints after its keys.
 */
package unnamed;

import common.FMIDlet;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts common.FMIDlet in MicroEmulator's headless phone, as org.microemu.app.Headless
 * does, and works the current canvas on the phone's event thread, where the phone itself calls
 * keyPressed and paint.
 */
final class Phone {
	/**
	 * Key codes passed as they are to keyPressed; the tests also mix in Canvas KEY_ constants for
	 * digits.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

	final FMIDlet midlet;
	/**
	 * The image of the last paint; arrows and shows read it, so they reflect state only up to the
	 * latest press or paint.
	 */
	Image screen;

	Phone() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "common.FMIDlet" });
		midlet = (FMIDlet) MIDletBridge.getCurrentMIDlet();
		// Polls for about a second for a first displayable, and goes on even if none appears.
		for (int i = 0; i < 100 && midlet.display.getCurrent() == null; i++) {
			Thread.sleep(10);
		}
	}

	/** Waits out the splash and returns the list canvas. */
	FactbookCanvas list() throws Exception {
		// Waits up to about five seconds; if the splash is still showing, the cast below throws
		// ClassCastException.
		for (int i = 0; i < 100 && !(midlet.display.getCurrent() instanceof FactbookCanvas); i++) {
			Thread.sleep(50);
		}
		return (FactbookCanvas) midlet.display.getCurrent();
	}

	/** Presses the keys on the current canvas, then paints it into {@link #screen}. */
	void press(int... keys) throws Exception {
		FactbookCanvas canvas = (FactbookCanvas) midlet.display.getCurrent();
		onPhone(() -> {
			for (int key : keys) {
				canvas.keyPressed(key);
			}
		});
		paint();
	}

	void paint() throws Exception {
		FactbookCanvas canvas = (FactbookCanvas) midlet.display.getCurrent();
		// A fresh image the size of the canvas, so pixels from an earlier paint never show
		// through.
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		onPhone(() -> canvas.paint(image.getGraphics()));
		screen = image;
	}

	/** Runs the task on the phone's event thread and waits for it, passing on what it throws. */
	void onPhone(Runnable task) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] thrown = new Throwable[1];
		// callSerially runs the task on the event thread, where keyPressed and paint normally run;
		// the latch lets the test thread wait for it.
		midlet.display.callSerially(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the phone's event thread did not answer");
		}
		// Runtime exceptions pass on unchanged; errors and checked exceptions arrive wrapped in an
		// AssertionError.
		if (thrown[0] instanceof RuntimeException) {
			throw (RuntimeException) thrown[0];
		} else if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
	}

	/** Whether the screen shows the image's top left pixel at x, y. */
	boolean shows(Image image, int x, int y) {
		int[] want = new int[1], got = new int[1];
		image.getRGB(want, 0, 1, 0, 0, 1, 1);
		screen.getRGB(got, 0, 1, x, y, 1, 1);
		// Compares only the low 24 colour bits, so a difference in alpha does not count.
		return (want[0] & 0xFFFFFF) == (got[0] & 0xFFFFFF);
	}

	/** The up and down arrows, in that order, as shown on the screen. */
	String arrows() {
		// The arrows sit in the middle of the bottom edge, the down arrow 7 pixels below the up;
		// on a 176-pixel-wide screen x is 165 / 2 + 2 = 84.
		int x = (screen.getWidth() - 11) / 2 + 2, y = screen.getHeight() - 14;
		return arrow("up", FMIDlet.upActiveImage, FMIDlet.upInactiveImage, x, y) + ", "
				+ arrow("down", FMIDlet.downActiveImage, FMIDlet.downInactiveImage, x, y + 7);
	}

	private String arrow(String name, Image on, Image off, int x, int y) {
		// Reports "?" when the pixel matches neither the active nor the inactive image.
		return name + (shows(on, x, y) ? " on" : shows(off, x, y) ? " off" : " ?");
	}

	/** Reads a field of the current canvas. */
	Object get(String name) throws Exception {
		// Looks the field up on FactbookCanvas, so get fails for any other displayable, such as
		// the splash.
		Field field = FactbookCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(midlet.display.getCurrent());
	}
}
