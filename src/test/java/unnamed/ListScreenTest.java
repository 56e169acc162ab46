/*
 * Checks the country list screen: the splash comes first, then the list shows every entry in
 * CountryCodes order; the bar moves before the list scrolls; the up and down arrows mark the ends;
 * and the right soft key ends the midlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.SOFT_RIGHT;
import static unnamed.Phone.UP;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ListScreenTest {

	@Test
	public void startShowsTheSplashThenListsEveryCountry() throws Exception {
		Phone phone = new Phone();
		// Right after start the splash is current, before list() waits it out.
		assertTrue(phone.midlet.display.getCurrent() instanceof SplashCanvas);
		phone.list();
		phone.paint();
		assertEquals(Arrays.asList(CountryCodes.countries), phone.get("entries"));
	}

	@Test
	public void downAndUpMoveTheBarThenScrollAndTheArrowsShowTheEnds() throws Exception {
		Phone phone = new Phone();
		FactbookCanvas list = phone.list();
		phone.paint();
		assertEquals("up off, down on", phone.arrows());
		int rows = FactbookCanvas.visibleRows;
		// rows - 1 downs take the bar from the top row to the bottom visible row without
		// scrolling; one more down scrolls by one and keeps the bar there.
		for (int i = 1; i < rows; i++) {
			phone.press(DOWN);
		}
		assertEquals(rows - 1, phone.get("selectedIndex"));
		assertEquals(0, phone.get("scrollOffset"));
		phone.press(DOWN);
		assertEquals(rows - 1, phone.get("selectedIndex"));
		assertEquals(1, phone.get("scrollOffset"));
		assertEquals("up on, down on", phone.arrows());

		// a held key repeats down to the last country, where the list stops
		phone.onPhone(() -> {
			for (int i = 0; i < CountryCodes.countries.length; i++) {
				list.keyRepeated(DOWN);
			}
		});
		phone.press(DOWN);
		int last = CountryCodes.countries.length - 1;
		// The row under the bar is selectedIndex plus scrollOffset, so this checks the bar sits on
		// the last country.
		assertEquals(last, (Integer) phone.get("selectedIndex") + (Integer) phone.get("scrollOffset"));
		assertEquals(CountryCodes.countries[last], ((Vector) phone.get("entries")).elementAt(last));
		assertEquals("up on, down off", phone.arrows());

		// From the end the bar sits on row rows - 1 at offset last - rows + 1, so rows - 1 ups
		// bring it to row 0 and the last up scrolls the offset to last - rows.
		for (int i = 0; i < rows; i++) {
			phone.press(UP);
		}
		assertEquals(0, phone.get("selectedIndex"));
		assertEquals(last - rows, phone.get("scrollOffset"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone phone = new Phone();
		FactbookCanvas list = phone.list();
		// Called through onPhone rather than press, since press would then paint a canvas that is
		// no longer running.
		phone.onPhone(() -> list.keyPressed(SOFT_RIGHT));
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse((Boolean) phone.get("running"));
	}
}
