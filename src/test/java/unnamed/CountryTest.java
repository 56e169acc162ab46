/*
 * Drives the country list into a country's menu and checks each way out of it: the section list,
 * the flag, the map, a text page, and a section a country's data lacks. Every test starts a fresh
 * phone through menuOf, presses keys through Phone, then checks FactbookCanvas.screen, canvas
 * fields read by reflection, and the arrows drawn by the last paint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.LEFT;
import static unnamed.Phone.RIGHT;
import static unnamed.Phone.SOFT_LEFT;
import static unnamed.Phone.SOFT_RIGHT;
import static unnamed.Phone.UP;

import java.util.Vector;

import org.junit.Test;

public class CountryTest {
	/**
	 * The values each test expects in FactbookCanvas.screen once a key has moved the canvas to
	 * that screen.
	 */
	static final int LIST = 100, MENU = 110, FLAG = 120, MAP = 130, PAGE = 140;

	/** Starts the phone and opens the menu of the country at that place in the list. */
	static Phone menuOf(int place) throws Exception {
		Phone phone = new Phone();
		phone.list();
		phone.paint();
		// Place 0 is the first country; place 1 is the second one, Akrotiri in these tests.
		for (int i = 0; i < place; i++) {
			phone.press(DOWN);
		}
		phone.press(FIRE);
		return phone;
	}

	@Test
	public void choosingACountryOpensItsMenu() throws Exception {
		Phone phone = menuOf(0);
		assertEquals(MENU, FactbookCanvas.screen);
		assertEquals("Afghanistan", phone.get("countryName"));
		assertEquals("up off, down on", phone.arrows());
		// RIGHT moves the section bar like DOWN, so down, right, down from 0 ends on 3, and up,
		// left brings it back to 1.
		phone.press(DOWN, RIGHT, DOWN);
		assertEquals(3, phone.get("sectionIndex"));
		phone.press(UP, LEFT);
		assertEquals(1, phone.get("sectionIndex"));
		// Twelve presses from 1 would reach 13, but the bar stops at the last section, 10, and the
		// down arrow goes off.
		for (int i = 0; i < 12; i++) {
			phone.press(DOWN);
		}
		assertEquals(10, phone.get("sectionIndex"));
		assertEquals("up on, down off", phone.arrows());
		phone.press(SOFT_RIGHT);
		assertEquals(LIST, FactbookCanvas.screen);
	}

	@Test
	public void theFlagShowsOrIsNotAvailable() throws Exception {
		Phone phone = menuOf(0);
		phone.press(SOFT_LEFT);
		assertEquals(FLAG, FactbookCanvas.screen);
		assertNotNull(FactbookCanvas.flagImage);
		// Back twice reaches the list, DOWN picks the second country, the first FIRE opens its
		// menu and the second opens section 0, the flag.
		phone.press(SOFT_RIGHT, SOFT_RIGHT, DOWN, FIRE, FIRE);
		assertEquals("Akrotiri", phone.get("countryName"));
		assertEquals(FLAG, FactbookCanvas.screen);
		// A country without a flag still gets the flag screen, with no image loaded.
		assertNull(FactbookCanvas.flagImage);
		phone.press(SOFT_RIGHT);
		assertEquals(MENU, FactbookCanvas.screen);
	}

	@Test
	public void theMapPansTwentyPixelsAKey() throws Exception {
		Phone phone = menuOf(0);
		// Section 1 of the menu opens the map.
		phone.press(DOWN, FIRE);
		assertEquals(MAP, FactbookCanvas.screen);
		assertNotNull(FactbookCanvas.mapImage);
		// Each key shifts the offset 20 pixels against its direction: two downs and one up leave Y
		// at -20, one right leaves X at -20.
		phone.press(DOWN, DOWN, RIGHT, UP);
		assertEquals(-20, phone.get("mapOffsetY"));
		assertEquals(-20, phone.get("mapOffsetX"));
		phone.press(SOFT_RIGHT);
		assertEquals(MENU, FactbookCanvas.screen);
	}

	@Test
	public void aSectionLoadsAndScrollsToItsEnd() throws Exception {
		Phone phone = menuOf(0);
		// Section 2 opens a text page whose first line is a heading.
		phone.press(DOWN, DOWN, FIRE);
		assertEquals(PAGE, FactbookCanvas.screen);
		Vector lines = (Vector) phone.get("pageLines");
		assertEquals("Background:", lines.elementAt(0));
		assertEquals(Boolean.TRUE, ((Vector) phone.get("lineIsHeading")).elementAt(0));
		assertTrue(((String) lines.elementAt(1)).startsWith("Afghanistan"));
		assertEquals("up off, down on", phone.arrows());
		// One DOWN per line is surely enough to reach the end, since the page start then lies past
		// 0.
		for (int i = 0; i < lines.size(); i++) {
			phone.press(DOWN);
		}
		assertTrue((Boolean) phone.get("pageAtEnd"));
		assertTrue((Integer) phone.get("pageStart") > 0);
		assertEquals("up on, down off", phone.arrows());
		phone.press(SOFT_RIGHT);
		assertEquals(MENU, FactbookCanvas.screen);
	}

	@Test
	public void aSectionTheFileLacksLeavesTheMenu() throws Exception {
		// Each entry is "name|code", and the text after the bar names the data file under /db that
		// must exist for that country.
		for (int i = 0; i < CountryCodes.countries.length; i++) {
			String code = CountryCodes.countries[i].substring(CountryCodes.countries[i].indexOf('|') + 1);
			assertNotNull(code, getClass().getResourceAsStream("/db/" + code + ".dat"));
		}
		Phone phone = menuOf(1);
		// Section 2 has no data for Akrotiri, so FIRE leaves the canvas on the menu instead of
		// opening a page.
		phone.press(DOWN, DOWN, FIRE);
		assertEquals(MENU, FactbookCanvas.screen);
		// Three more downs reach section 5, whose page does exist and names the country on its
		// second line.
		phone.press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(PAGE, FactbookCanvas.screen);
		assertEquals("Akrotiri", ((Vector) phone.get("pageLines")).elementAt(1));
	}
}
