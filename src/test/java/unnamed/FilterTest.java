/*
 * Checks the multi-tap filter on the country list: a digit key narrows the list to names with the
 * typed prefix, a star searches inside names, and LEFT or CLEAR delete a letter. The tests set
 * lastTapTime or lastSearchTime to 0 so the multi-tap delay or the search delay looks already
 * over, without waiting on the clock.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM7;
import static javax.microedition.lcdui.Canvas.KEY_STAR;
import static org.junit.Assert.assertEquals;
import static unnamed.Phone.CLEAR;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.LEFT;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class FilterTest {
	@Test
	public void digitsJumpToTheFirstNameWithThePrefixAgainAfterClearing() throws Exception {
		Phone phone = new Phone();
		FactbookCanvas list = phone.list();
		// One tap of 4 types "g", so the first entry is the first name starting with G.
		phone.press(KEY_NUM4);
		assertEquals("Gabon|gb", ((Vector) phone.get("entries")).firstElement());
		// A second quick tap of 4 cycles the pending letter to "h".
		phone.press(KEY_NUM4);
		assertEquals("h", list.filterText.toString());
		assertEquals("Haiti|ha", ((Vector) phone.get("entries")).firstElement());
		phone.press(CLEAR);
		assertEquals(CountryCodes.countries.length, ((Vector) phone.get("entries")).size());
		// Without this reset the next 4 would count as a third tap on the old key instead of a new
		// letter.
		list.lastTapTime = 0; // as if the multi-tap delay had passed
		phone.press(KEY_NUM4, KEY_NUM4);
		assertEquals("Haiti|ha", ((Vector) phone.get("entries")).firstElement());
	}

	@Test
	public void aStarSearchesAnywhereInTheName() throws Exception {
		Phone phone = new Phone();
		phone.list();
		// The downs put the bar on the sixth row; the keys then type "ger": 4 gives g, 3 twice
		// gives e, and 7 three times gives r.
		phone.press(DOWN, DOWN, DOWN, DOWN, DOWN, KEY_STAR, KEY_NUM4, KEY_NUM3, KEY_NUM3, KEY_NUM7, KEY_NUM7, KEY_NUM7);
		// The search does not run on each key, so the list is still whole here.
		assertEquals(CountryCodes.countries.length, ((Vector) phone.get("entries")).size());
		FactbookCanvas.lastSearchTime = 0;
		phone.paint();
		// Once the search delay is over, the next paint keeps only the names containing "ger", in
		// list order.
		assertEquals(Arrays.asList("Algeria|ag", "Germany|gm", "Nigeria|ni", "Niger|ng"), phone.get("entries"));
		phone.press(FIRE); // the bar was on the sixth row before the search
		assertEquals("Algeria", phone.get("countryName"));
	}

	@Test
	public void aDeleteEndsThePendingLetter() throws Exception {
		Phone phone = new Phone();
		FactbookCanvas list = phone.list();
		// LEFT deletes the pending "a" and ends it, so the next 2 starts a new "a" instead of
		// cycling to "b".
		phone.press(KEY_NUM2, LEFT, KEY_NUM2);
		assertEquals("a", list.filterText.toString());
		// CLEAR deletes the pending "g"; the next 4 then types a new "g" instead of cycling to
		// "h", giving "ag".
		phone.press(KEY_NUM4, CLEAR, KEY_NUM4);
		assertEquals("ag", list.filterText.toString());
	}
}
