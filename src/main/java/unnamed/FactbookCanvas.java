package unnamed;

import common.FMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen UI
// All graphics stuff goes here.
public final class FactbookCanvas extends Canvas implements Runnable {

	// store reference to MIDlet object
	private final FMIDlet midlet;

	/**
	 * Shared by all draw helpers and by the static wrapText. It is set at the start of every
	 * paint, so none of them may run before the first paint.
	 */
	private static Graphics graphics;

	// milliseconds between frames
	public static int frameDelay = 100;


	// screen mode variables
	private static final int LIST_SCREEN = 100;

	private static final int SECTION_SCREEN = 110;

	private static final int FLAG_SCREEN = 120;

	private static final int LOCATION_SCREEN = 130;

	private static final int PAGE_SCREEN = 140;

	/**
	 * Draws the section screen with a "Loading..." banner over it while loadSection blocks.
	 */
	private static final int LOADING_SCREEN = 150;

	// active screen
	public static int screen = -1;

	// repaint loop active flag

	private boolean running = false;

	// the one repaint thread that may keep running; an older one ends when it is replaced

	private volatile Thread repaintThread = null;

	// currently selected menu item index

	private int selectedIndex = 0;

	// current list scrolling offset

	private int scrollOffset = 0;

	// currently selected country code and name

	private String countryCode = null;

	private String countryName = null;

	private int sectionIndex = 0;

	// actual loaded images

	public static Image flagImage = null;

	public static Image mapImage = null;

	// cursor blink animation variable
	private int cursorPhase = 0;

	/**
	 * showList recomputes this on every list paint, so 8 holds only until the first paint. It also
	 * caps how many '*' search results are kept.
	 */
	public static int visibleRows = 8;

	// store current list of entries
	private Vector entries = new Vector();

	// lines of page text, set for each text display screen, wraps to width of
	// screen
	private Vector pageLines = null;

	// used for highlighting headings

	private Vector lineIsHeading = null;

	// currently visible index of pageLines
	private int pageStart = 0;

	/**
	 * Set by showPage once the last line is on screen. Cleared by loadSection and by scrolling up,
	 * and the down key is refused while it is set.
	 */
	private boolean pageAtEnd = false;

	private int mapOffsetX = 0;

	private int mapOffsetY = 0;

	// needed to keep track of last letters entered to reset
	private static String lastFilter = "";

	/**
	 * Refreshed on every text key in the list screen, so a '*' search runs only after more than 2
	 * seconds without typing. It then repeats at most every 2 seconds.
	 */
	public static long lastSearchTime = 0;

	/**
	 * Zero means not yet measured. drawHeader fills it on the first draw, and on 176-pixel-wide
	 * screens it is remeasured on every draw.
	 */
	public static int headerHeight = 0;

	/**
	 * Zero means not yet measured. The first soft key drawn fills it, and it is never recomputed
	 * after that.
	 */
	public static int footerTop = 0;

	/**
	 * Cached wrapped lines. Both are set back to null when a country is selected so they are
	 * wrapped again.
	 */
	public static String countryTitleLines[] = null;

	public static String sectionLines[] = null;

	// multi-tap text entry state
	public int multiTapDelay = 650;

	public int tapIndex = 0;

	/**
	 * -1 means no letter is pending, so the next digit starts a new character instead of cycling
	 * the last one.
	 */
	public int lastKey = -1;

	public long lastTapTime;

	// the filter text typed by the user
	public StringBuffer filterText = new StringBuffer();

	// letters for each numeric key
	public String[] keyLetters = { "+0", ".,-?!'@:;/()1", "abc2", "def3",
			"ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

	// constructor

	public FactbookCanvas(FMIDlet midlet) {
		super();
		this.midlet = midlet;
		setFullScreenMode(true);
		screen = LIST_SCREEN;
		// start the animation thread
		running = true;
		// The thread only calls repaint, and it ends when running is cleared or when it is no longer
		// repaintThread. loadSection clears running and starts a fresh thread.
		repaintThread = new Thread(this);
		repaintThread.start();
	}

	// run method -- keep repainting the screen

	public final void run() {
		while (running && repaintThread == Thread.currentThread()) {
			// pause for a bit
			long time = System.currentTimeMillis();
			repaint();
			// The time spent in repaint is subtracted from the delay. For example, 30 ms spent
			// leaves a 70 ms sleep, giving one frame per 100 ms.
			if ((time = System.currentTimeMillis() - time) < frameDelay) {
				try {
					Thread.sleep(frameDelay - time);
				} catch (InterruptedException ignored) {
				}
			}
		}
	}

	// paint -- draw screen based on what screen variable is set to

	public final void paint(Graphics g) {

		graphics = g;

		switch (screen) {
		case LIST_SCREEN:
			// The filter is applied before drawing, so typed text shows in the same frame.
			updateFilter();
			showList();
			break;

		case SECTION_SCREEN:
			showSections();
			break;

		case FLAG_SCREEN:
			showFlag();
			break;

		case LOCATION_SCREEN:
			showMap();
			break;

		case PAGE_SCREEN:
			showPage();
			break;

		case LOADING_SCREEN:
			showSections();
			// loading message
			graphics.setColor(0xFFFFFF);
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.fillRect(0, getHeight() - 30
					- graphics.getFont().getHeight(), getWidth(), graphics
					.getFont().getHeight());
			graphics.setColor(0x000000);
			graphics.drawString("Loading...", getWidth() / 2, getHeight() - 30
					- graphics.getFont().getHeight(), Graphics.TOP
					| Graphics.HCENTER);
			break;

		} // end switch

	} // end paint

	/**
	 * Rebuilds entries ("name|code" strings) from filterText. A leading '*' searches anywhere in
	 * the name, and anything else jumps to the first name starting with the text. A filter with no
	 * match leaves the previous list untouched.
	 */
	private final void updateFilter() {

		// is filter empty?
		String filter = filterText.toString().toLowerCase().trim();
		// An empty filter restores the full list on every frame and forgets the last filter, so the
		// same prefix typed again jumps again. It does not reset the selection or the scroll offset.
		if (filter.length() == 0) {
			lastFilter = "";
			entries.removeAllElements();
			for (int i = 0; i < CountryCodes.countries.length; i++) {
				entries.addElement(CountryCodes.countries[i]);
			}
			return;
		}

		// no change? don't bother

		if (filter.equals(lastFilter) && filter.charAt(0) != '*')
			return;
		// A '*' filter never takes the early return above, so the search can run again once its
		// 2-second wait has passed. A lone "*" goes to the prefix branch below.
		lastFilter = filter;

		// if first character is *, search

		if (filter.charAt(0) == '*' && filter.length() > 1) {

			// only search if last filter entry was at least 2 seconds old

			if (System.currentTimeMillis() - lastSearchTime > 2000) {

				lastSearchTime = System.currentTimeMillis();

				// make a new list of all matches, anywhere in name

				Vector searchTable = new Vector();
				filter = filter.substring(1);

				for (int i = 0; i < CountryCodes.countries.length; i++) {

					// match? good.

					String entryName = CountryCodes.countries[i]
							.toLowerCase().substring(0,
									CountryCodes.countries[i].indexOf('|'));
					// Names shorter than the query cannot contain it, so they are skipped.
					if (entryName.length() >= filter.length()) {
						if (entryName.indexOf(filter) != -1) {

							// a lot of results is too many, only get one screen
							// worth

							if (searchTable.size() > visibleRows)
								break;
							searchTable.addElement(CountryCodes.countries[i]);
						}
					}
				} // end searching

				// got any results?
				if (searchTable.size() > 0) {

					// build final results table

					entries.removeAllElements();
					selectedIndex = 0;
					scrollOffset = 0;

					// The search collects at most visibleRows + 1 matches, and only the first
					// visibleRows are kept.
					for (int i = 0; i < visibleRows; i++) {
						if (i < searchTable.size()) {
							entries.addElement(searchTable.elementAt(i));
						}
					}

				}

			} // end too soon
			else {
				return;
			}

		}
		// if not searching, show best match

		else {

			// search the country list

			int i = 0;
			// The whole lowercased entry is compared, but entries begin with the name, so this is
			// a prefix match on the name. The first match in array order wins.
			boolean hit = false;
			for (; i < CountryCodes.countries.length; i++) {

				// match? good.

				if (CountryCodes.countries[i].toLowerCase()
						.startsWith(filter)) {
					hit = true;
					break;
				}

			} // end searching

			if (hit) {

				// rebuild list starting at the match

				entries = new Vector();

				// The list is rebuilt from the match to the end of the array, so earlier countries
				// drop out. The j counter only bounds the loop.
				for (int j = 0; j < CountryCodes.countries.length; j++) {

					if (i <= CountryCodes.countries.length - 1) {
						entries.addElement(CountryCodes.countries[i]);
					}

					// end of list

					else {
						break;
					}

					i++;
				}

				selectedIndex = 0;
				scrollOffset = 0;

			} // end hit

		}

	}

	// showFlag -- show the current flag
	private final void showFlag() {

		// draw header

		drawHeader();

		// soft keys

		drawLeftSoftKey(null);
		drawRightSoftKey("Back");

		// show flag image if it loaded
		if (flagImage != null) {

			graphics.drawImage(flagImage, getWidth() / 2, getHeight() / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		} else {

			// error

			graphics.setColor(0x000000);
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.drawString("Flag not available!", getWidth() / 2,
					getHeight() - 30 - graphics.getFont().getHeight(),
					Graphics.TOP | Graphics.HCENTER);

		}

	} // end showFlag

	// showMap -- show the current map

	private final void showMap() {

		// draw header

		drawHeader();

		// soft keys

		drawLeftSoftKey(null);
		drawRightSoftKey("Back");

		// show map image if it loaded
		if (mapImage != null) {

			// The clip keeps a panned map between the header and the footer. It is restored right
			// after so later drawing is not cut off.
			graphics.setClip(0, headerHeight - 1, getWidth(), footerTop
					- headerHeight);
			graphics.drawImage(mapImage, mapOffsetX, headerHeight - 1
					+ mapOffsetY, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, getWidth(), getHeight());
		} else {

			// whoops

			graphics.setColor(0x000000);
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			graphics.drawString("Map not available!", getWidth() / 2,
					footerTop - graphics.getFont().getHeight() - 5,
					Graphics.TOP | Graphics.HCENTER);

		}

	} // end showMap

	// loadSection -- given a predefined section code, tries to load it, returns
	// false if no data for country in this section

	private final boolean loadSection(int section) {

		// stop the repaint thread while loading

		running = false;

		// Loads one section of /db/<countryCode>.dat into pageLines and lineIsHeading, which
		// always stay the same length. Byte 0xA7 followed by a section code starts a section.
		// Inside it, 0xB0 followed by an index into FactLabels.labels starts a heading, and text
		// bytes follow until the next 0xB0, 0xA7 or the end of the data. Returns false when
		// nothing was produced, and the caller then stays on the section screen.
		InputStream is = getClass().getResourceAsStream(
				"/db/" + countryCode + ".dat");

		// read() yields 0..255, so each entry holds one byte and becomes one char below.
		int[] cache = new int[50000];
		int cacheLength = 0;

		// If an IOException occurs, whatever was read before it is still parsed.
		try {
			int nextByte = 0;
			while ((nextByte = is.read()) != -1) {
				cache[cacheLength++] = nextByte;
			}
			is.close();

		} catch (IOException ex) {

		}

		// rebuild page again

		int cacheIndex = 0;

		// wipe vector and reset with current page
		pageLines = new Vector();
		lineIsHeading = new Vector();

		// wrapText measures with the current font, so it must match the small bold monospace font
		// that showPage draws with. Width - 10 leaves the 5-pixel margin on each side.
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		// search for section

		for (; cacheIndex < cacheLength; cacheIndex++) {

			// section marker followed by the requested section code
			if (cache[cacheIndex] == 0xA7) {
				if (cache[cacheIndex + 1] == section) {

					// The marker and the section code are skipped. If the next byte is not 0xB0,
					// no lines are added and the method returns false.
					cacheIndex += 2;

					// get current line

					StringBuffer currentLine = new StringBuffer();

					// process each heading entry of the section

					while (cache[cacheIndex] == 0xB0) {

						// add to total lines
						String formattedCategory = FactLabels.labels[cache[cacheIndex + 1]]
								+ ":";
						String formattedWords[] = wrapText(formattedCategory,
								getWidth() - 10);
						for (int k = 0; k < formattedWords.length; k++) {
							pageLines.addElement(formattedWords[k]);
							lineIsHeading.addElement(new Boolean(true));
						}
						cacheIndex += 2;
						currentLine = new StringBuffer();
						for (; cache[cacheIndex] != 0xB0
								&& cache[cacheIndex] != 0xA7
								&& cacheIndex != cacheLength; cacheIndex++) {
							currentLine.append((char) cache[cacheIndex]);
						}
						String formattedParagraph[] = wrapText(
								currentLine.toString(), getWidth() - 10);
						for (int k = 0; k < formattedParagraph.length; k++) {
							pageLines.addElement(formattedParagraph[k]);
							lineIsHeading.addElement(new Boolean(false));
						}
						if (cache[cacheIndex] == 0xA7
								|| cacheIndex == cacheLength) {

							break;
						}

					}
					break;
				}
			}
		}

		pageStart = 0;
		pageAtEnd = false;

		// restart the repaint thread

		running = true;
		repaintThread = new Thread(this);
		repaintThread.start();

		// error?

		if (pageLines.size() == 0) {
			return false;
		} else {
			return true;
		}

	} // end load section

	// showPage -- show main text data

	private final void showPage() {

		// draw header

		drawHeader();

		// soft keys

		drawLeftSoftKey(null);
		drawRightSoftKey("Back");

		// monospace bold font

		graphics.setColor(0x000000);
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		int currentLine = pageStart;
		// Example: footerTop 190, headerHeight 30 and font height 13 give 160 / 14 = 11 lines. The
		// 6 spare pixels are split, so y starts at 33.
		int visibleLines = (footerTop - headerHeight)
				/ (graphics.getFont().getHeight() + 1);
		int y = headerHeight
				+ (footerTop - headerHeight - visibleLines
						* (graphics.getFont().getHeight() + 1)) / 2;

		for (int i = 0; i < visibleLines; i++) {
			// Headings are drawn in dark blue (RGB 0x0000A0). The page is only shown after
			// loadSection returned true, so at least one line exists.
			if (((Boolean) lineIsHeading.elementAt(currentLine)).booleanValue()) {
				graphics.setColor(0xA0);
			} else {
				graphics.setColor(0x000000);
			}
			graphics.drawString((String) pageLines.elementAt(currentLine), 5, y
					+ i * (graphics.getFont().getHeight() + 1), Graphics.TOP
					| Graphics.LEFT);

			currentLine++;
			// Stops at the last line and marks the end, which the down key and the arrows rely on.
			if (currentLine == pageLines.size()) {
				pageAtEnd = true;
				break;
			}

		}

		// show scroll arrows
		drawScrollArrows();

	} // end show page

	// showSection -- show sections of a country

	private final void showSections() {

		// draw header

		drawHeader();

		// soft keys

		drawLeftSoftKey("Select");
		drawRightSoftKey("Back");

		// display country name as bold

		graphics.setColor(0x000000);
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_LARGE));
		if (countryTitleLines == null) {
			countryTitleLines = wrapText(countryName, getWidth()
					- 10);
		}
		for (int i = 0; i < countryTitleLines.length; i++) {
			graphics.drawString(countryTitleLines[i], getWidth() / 2,
					headerHeight + 1
							+ (i * graphics.getFont().getHeight() + 1),
					Graphics.TOP | Graphics.HCENTER);
		}

		int y = headerHeight + 10
				+ (countryTitleLines.length * graphics.getFont().getHeight() + 1);
		// Items are picked by counting commas, so sectionIndex n is the text after the nth comma.
		// The order must match the 0..10 switch in keyPressed and the limit of 10 used by the
		// arrows.
		String sectionTitle = "Show flag, Show map, Introduction, Geography, People, Government, Economy, Communications, Transportation, Military, Transnational Issues";
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_SMALL));
		if (sectionLines == null) {
			sectionLines = wrapText(sectionTitle, getWidth() - 10);
		}
		// Counted across all wrapped lines, not per line.
		int commaCount = 0;
		for (int i = 0; i < sectionLines.length; i++) {
			String currentLine = sectionLines[i];
			int x = 5;
			for (int j = 0; j < currentLine.length(); j++) {
				if (currentLine.charAt(j) == ',')
					commaCount++;
				if (sectionIndex == commaCount) {
					// The comma and the character right after it (the space) are not highlighted.
					// The first character of a wrapped line has no previous character, so it is
					// highlighted.
					if (currentLine.charAt(j) != ',') {
						if (j > 0) {
							if (currentLine.charAt(j - 1) != ',') {
								graphics.setColor(0x8080FF);
								graphics.fillRect(x, y
										+ (i * graphics.getFont()
												.getHeight() + 2), graphics
										.getFont().charWidth(
												currentLine.charAt(j)),
										graphics.getFont().getHeight());
							}
						} else {
							graphics.setColor(0x8080FF);
							graphics.fillRect(x,
									y
											+ (i * graphics.getFont()
													.getHeight() + 2),
									graphics.getFont().charWidth(
											currentLine.charAt(j)), graphics
											.getFont().getHeight());
						}
					}
				}
				graphics.setColor(0x000000);
				graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
						Font.STYLE_BOLD, Font.SIZE_SMALL));
				// Drawn one character at a time so each highlight box lines up with charWidth.
				graphics.drawChar(currentLine.charAt(j), x,
						y + (i * graphics.getFont().getHeight() + 2),
						Graphics.TOP | Graphics.LEFT);
				x += graphics.getFont().charWidth(currentLine.charAt(j));
			}
		}
		// show scroll arrows
		drawScrollArrows();
	}

	// showList -- show list screen (of countries

	private final void showList() {
		drawHeader();

		// soft keys

		drawLeftSoftKey("Select");
		drawRightSoftKey("Exit");

		// bold font

		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		// draw the filter

		int filterHeight;

		if (graphics.getFont().getHeight() > 16) {

			// The large bar image is used when the system font is taller than 16 pixels.
			filterHeight = drawFilterBar(FMIDlet.searchField2Image);

		} else {

			filterHeight = drawFilterBar(FMIDlet.searchFieldImage);

		}

		// monospace bold font

		graphics.setColor(0x000000);
		graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));

		// figure out number of visible lines

		visibleRows = (footerTop - headerHeight - filterHeight - 3)
				/ (graphics.getFont().getHeight() + 2);
		// Example: footerTop 190, headerHeight 30, filter bar 20 and font 15 give 137 / 17 = 8,
		// plus 1 makes 9 rows.
		visibleRows += 1;

		for (int i = 0; i < visibleRows; i++) {

			// at end of table?

			if (i + scrollOffset > entries.size() - 1) {
				break;
			}

			// get full entry
			String entry = (String) entries.elementAt(i + scrollOffset);
			// strip the country code for display purposes
			entry = entry.substring(0, entry.indexOf('|'));

			// selected? bright blue link

			if (selectedIndex == i) {
				graphics.setColor(0x8080FF);
				graphics.fillRect(0, headerHeight
						+ (i * graphics.getFont().getHeight() + 2),
						getWidth(), graphics.getFont().getHeight());
			}

			graphics.setColor(0x000000);

			// be sure entry won't split screen

			while (graphics.getFont().stringWidth(entry) > getWidth() - 12) {

				// Characters are cut from the end until the name fits within width - 12. It is
				// drawn at x = 7.
				entry = entry.substring(0, entry.length() - 1);
			}

			// paint the line of text

			graphics.drawString(entry, 7, headerHeight
					+ (i * graphics.getFont().getHeight() + 2), Graphics.TOP
					| Graphics.LEFT);

		}

	} // end list mode paint

	// drawFilterBar -- draw the filter and returns bar height

	private final int drawFilterBar(Image background) {

		// The bar's bottom edge sits on footerTop. This method also draws the list screen's scroll
		// arrows.
		graphics.drawImage(background, 4, footerTop - background.getHeight(),
				Graphics.TOP | Graphics.LEFT);

		// make sure filter fits on screen

		if (graphics.getFont().stringWidth(filterText.toString()) > 143) {
			// At most one character is removed per frame while the text is wider than 143 pixels.
			filterText.deleteCharAt(filterText.length() - 1);
		}

		// draw the filter

		graphics.setColor(0x000000);
		graphics.drawString(filterText.toString(), 7 + 20, footerTop
				- background.getHeight() + 3, Graphics.TOP | Graphics.LEFT);

		// draw simple cursor

		int x = 7 + 20 + graphics.getFont().stringWidth(filterText.toString());

		// draw blinking cursor

		if (cursorPhase == 2 || cursorPhase == 3) {

			graphics.setColor(0x000000);
			graphics.drawLine(x, footerTop - background.getHeight() + 3, x,
					footerTop - 3 - 1);
			graphics.drawLine(x + 1, footerTop - background.getHeight() + 3,
					x + 1, footerTop - 3 - 1);

		}
		cursorPhase++;
		if (cursorPhase > 4) {
			cursorPhase = 0;
		}

		drawScrollArrows();

		return background.getHeight();

	} // end draw filter bar

	// drawHeader -- clear the screen and draw the header bar

	private final void drawHeader() {

		// The whole screen is cleared here, so every screen must call this first.
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		if (getWidth() == 176) {

			graphics.drawImage(FMIDlet.factbookTopImage, 0, 0, Graphics.TOP
					| Graphics.LEFT);
			headerHeight = FMIDlet.factbookTopImage.getHeight() + 3;
			return;

		}

		graphics.setColor(0x525252);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		int height = graphics.getFont().getHeight() + 2;

		graphics.fillRect(0, 0, getWidth(), height);
		graphics.setColor(0xC0C0C0);
		graphics.drawLine(0, height, getWidth(), height);

		// appname

		graphics.setColor(0xFFFFFF);
		graphics.drawString("THE WORLD FACTBOOK", getWidth() / 2, 1,
				Graphics.TOP | Graphics.HCENTER);

		// Measured only once, from the small bold system font.
		if (headerHeight == 0) {
			headerHeight = height + 4;
		}

	}

	// drawRightSoftKey -- draw command link

	private final void drawRightSoftKey(String value) {

		graphics.setColor(0x525252);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		// right side
		int keyWidth = (getWidth() - 11) / 2;

		// make sure it is at least 17 pixels tall

		int keyHeight = graphics.getFont().getHeight() + 2;
		if (keyHeight < 17) {
			keyHeight = 17;
		}

		graphics.fillRect(getWidth() - keyWidth,
				getHeight() - keyHeight, keyWidth, getHeight() - keyHeight);

		graphics.setColor(0xC0C0C0);

		graphics.drawRect(getWidth() - keyWidth, getHeight()
				- keyHeight, keyWidth + 1,
				getHeight() - keyHeight + 1);

		graphics.drawLine(getWidth() - keyWidth + 1,
				getHeight() - keyHeight + 1,
				getWidth() - keyWidth + 1,
				getHeight() - keyHeight + 1);

		// top border

		graphics.setColor(0xFFFFFF);

		graphics.drawLine(
				getWidth() - keyWidth,
				getHeight() - keyHeight,
				getWidth() - keyWidth,
				getHeight() - keyHeight);

		graphics.drawLine(
				getWidth() - keyWidth + 1,
				getHeight() - keyHeight,
				getWidth() - keyWidth + 1,
				getHeight() - keyHeight);

		graphics.drawLine(
				getWidth() - keyWidth,
				getHeight() - keyHeight + 1,
				getWidth() - keyWidth,
				getHeight() - keyHeight + 1);

		if (value != null) {

			int y = getHeight() - graphics.getFont().getHeight();

			graphics.drawString(value, getWidth()
					- graphics.getFont().stringWidth(value) - 8, y,
					Graphics.TOP | Graphics.LEFT);

		}

		if (footerTop == 0) {
			// Both soft keys compute the same value, and whichever is drawn first sets it.
			footerTop = getHeight() - keyHeight - 2;
		}

	} // end drawRightSoftKey

	// drawLeftSoftKey -- draw left command link

	private final void drawLeftSoftKey(String value) {
		graphics.setColor(0x525252);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		// left side
		int keyWidth = (getWidth() - 11) / 2;

		// make sure it is at least 17 pixels tall

		int keyHeight = graphics.getFont().getHeight() + 2;
		if (keyHeight < 17) {
			keyHeight = 17;
		}

		graphics.fillRect(0,
				getHeight() - keyHeight,
				keyWidth,
				getHeight() - keyHeight);

		graphics.setColor(0xC0C0C0);

		// right border

		graphics.drawRect(-1, getHeight() - keyHeight,
				keyWidth + 1,
				getHeight() - keyHeight + 1);

		graphics.drawLine(keyWidth - 1,
				getHeight() - keyHeight + 1,
				keyWidth - 1,
				getHeight() - keyHeight + 1);

		// top border

		graphics.setColor(0xFFFFFF);

		// top right
		graphics.drawLine(keyWidth, getHeight() - keyHeight,
				keyWidth,
				getHeight() - keyHeight);

		// top left
		graphics.drawLine(keyWidth - 1,
				getHeight() - keyHeight,
				keyWidth - 1,
				getHeight() - keyHeight);

		// bottom right
		graphics.drawLine(keyWidth,
				getHeight() - keyHeight + 1,
				keyWidth,
				getHeight() - keyHeight + 1);

		if (value != null) {

			int y = getHeight() - graphics.getFont().getHeight();

			graphics.drawString(value, 8, y, Graphics.TOP
					| Graphics.LEFT);

		}

		if (footerTop == 0) {
			footerTop = getHeight() - keyHeight - 2;
		}

	} // end left soft key

	// drawScrollArrows -- draw arrows if more entries are available

	private final void drawScrollArrows() {
		int y = getHeight() - 14;
		int y2 = getHeight() - 7;

		int x = ((getWidth() - 11) / 2) + 2;

		// Arrows are drawn only for the list, section and page screens. List positions are
		// absolute: selectedIndex + scrollOffset.
		if (screen == LIST_SCREEN) {

			// at top?

			if (selectedIndex + scrollOffset == 0) {

				graphics.drawImage(FMIDlet.upInactiveImage, x, y, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(FMIDlet.downActiveImage, x, y2, Graphics.TOP
						| Graphics.LEFT);
				return;

			}

			if (selectedIndex + scrollOffset == entries.size() - 1) {

				graphics.drawImage(FMIDlet.upActiveImage, x, y, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(FMIDlet.downInactiveImage, x, y2, Graphics.TOP
						| Graphics.LEFT);
				return;

			}

			graphics.drawImage(FMIDlet.upActiveImage, x, y, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawImage(FMIDlet.downActiveImage, x, y2, Graphics.TOP
					| Graphics.LEFT);

		}

		else if (screen == SECTION_SCREEN) {
			if (sectionIndex == 0) {

				graphics.drawImage(FMIDlet.upInactiveImage, x, y, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(FMIDlet.downActiveImage, x, y2, Graphics.TOP
						| Graphics.LEFT);
				return;

			}

			// at bottom

			if (sectionIndex == 10) {

				graphics.drawImage(FMIDlet.upActiveImage, x, y, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(FMIDlet.downInactiveImage, x, y2, Graphics.TOP
						| Graphics.LEFT);
				return;

			}

			// somewhere in the middle

			graphics.drawImage(FMIDlet.upActiveImage, x, y, Graphics.TOP
					| Graphics.LEFT);
			graphics.drawImage(FMIDlet.downActiveImage, x, y2, Graphics.TOP
					| Graphics.LEFT);

			return;

		}

		// page screen

		else if (screen == PAGE_SCREEN) {

			if (pageAtEnd && pageStart == 0) {
				graphics.drawImage(FMIDlet.upInactiveImage, x, y, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(FMIDlet.downInactiveImage, x, y2, Graphics.TOP
						| Graphics.LEFT);
				return;

			} else if (!pageAtEnd && pageStart == 0) {
				graphics.drawImage(FMIDlet.upInactiveImage, x, y, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(FMIDlet.downActiveImage, x, y2, Graphics.TOP
						| Graphics.LEFT);
				return;

			} else if (!pageAtEnd && pageStart != 0) {
				graphics.drawImage(FMIDlet.upActiveImage, x, y, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(FMIDlet.downActiveImage, x, y2, Graphics.TOP
						| Graphics.LEFT);
				return;

			} else {
				graphics.drawImage(FMIDlet.upActiveImage, x, y, Graphics.TOP
					| Graphics.LEFT);
				graphics.drawImage(FMIDlet.downInactiveImage, x, y2, Graphics.TOP
					| Graphics.LEFT);
				return;

			}

		}
	}

	// handleDigitKey -- multi-tap text entry into the filter

	private final void handleDigitKey(int keyCode) {
		switch (keyCode) {

		// delete last character
		case -8:
		case -3:
			// A delete ends the pending letter, as every other non-digit key does.
			if (filterText.length() > 0) {
				filterText.deleteCharAt(filterText.length() - 1);
			}
			tapIndex = 0;
			lastKey = -1;
			return;

		// space
		case KEY_POUND:
			tapIndex = 0;
			lastKey = -1;
			filterText.append(' ');
			return;

		// search marker
		case KEY_STAR:
			tapIndex = 0;
			lastKey = -1;
			// A '*' as the first character switches updateFilter to substring search.
			filterText.append('*');
			return;

		case KEY_NUM0:
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9:
			int digit = keyCode - KEY_NUM0;
			String letters = keyLetters[digit];
			long now = System.currentTimeMillis();

			// same key pressed again quickly? cycle to the next letter
			if (digit == lastKey && now - lastTapTime < multiTapDelay) {
				tapIndex++;
				if (tapIndex >= letters.length()) {
					tapIndex = 0;
				}
				filterText.deleteCharAt(filterText.length() - 1);
			} else {
				tapIndex = 0;
				lastKey = digit;
			}
			filterText.append(letters.charAt(tapIndex));
			lastTapTime = now;
			return;

		default:
			// Any other key ends the pending letter, so the next tap starts a new character.
			lastKey = -1;
			return;
		}
	}

	// wrapText -- split text into lines that fit the given width, '|' forces
	// a line break

	public static final String[] wrapText(String value, int width) {

		// value must be non-empty. A trailing '|' is dropped so it does not add an empty break.
		// Widths are measured with the font last set on graphics.
		if (value.charAt(value.length() - 1) == '|') {
			value = value.substring(0, value.length() - 1);
		}

		// width wrapping -- make sure it doesn't over max char size

		if (graphics.getFont().stringWidth(value) < width) {
			return new String[] { value };
		}

		int i = 0;
		int i2 = 1;

		Vector currentLines = new Vector();

		while (true) {

			// advance until the line is too wide, the text ends or a line
			// break is found

			boolean hitLineBreak = false;

			// i2 grows until a '|' is at i2, the piece reaches the width, or the text ends.
			do {
				if (value.charAt(i2) == '|') {
					hitLineBreak = true;
					break;
				}
				i2++;
			} while (graphics.getFont().stringWidth(value.substring(i, i2)) < width
					&& i2 < value.length());

			// now keep backing up until we don't have length issue
			while (graphics.getFont().stringWidth(value.substring(i, i2)) > width) {
				i2--;
			}

			// now back up to the nearest preceding space, dash or slash
			// unless a line break was hit or the end was reached

			if (hitLineBreak == false && i2 != value.length()) {
				if (value.charAt(i2) != ' ') {

					// The break character begins the next line, and trim removes it when it is a
					// space.
					while (value.charAt(i2) != ' ' && value.charAt(i2) != '-'
							&& value.charAt(i2) != '/') {
						i2--;
					}

				}
			}

			// trim, don't need spaces at beginning or end

			String currentSubstring = value.substring(i, i2).trim();
			// Pieces that are empty after trimming are dropped.
			if (currentSubstring.length() > 0) {
				currentLines.addElement(currentSubstring);
			}

			// repeat until the end of the string

			if (i2 == value.length()) {
				String lineList[] = new String[currentLines.size()];
				currentLines.copyInto(lineList);
				return lineList;
			}

			// if hit a line break, skip it
			if (hitLineBreak) {
				i = i2 + 1;
			} else {
				i = i2;
			}
			// Each line starts with at least one character before it is measured.
			i2 = i + 1;

		} // end loop

	}

	// keyRepeated -- repeat keys on the list, page and map screens

	public final void keyRepeated(int keyCode) {

		// Only these three screens auto-repeat held keys.
		if (screen == LIST_SCREEN) {
			keyPressed(keyCode);
		} else if (screen == PAGE_SCREEN) {
			keyPressed(keyCode);
		} else if (screen == LOCATION_SCREEN) {
			keyPressed(keyCode);
		}

	}

	// keyPressed

	public final void keyPressed(int keyCode) {

		// list screen

		if (screen == LIST_SCREEN) {

			// exit

			if (keyCode == -7) {
				running = false; // stop animation loop
				midlet.exitApp();
				return;
			}

			// at bottom, do scroll move?

			else if (keyCode == -2) {
				// The bar moves down inside the visible rows first, then the list scrolls.
				if (selectedIndex < visibleRows - 1) {
					if (selectedIndex < entries.size() - 1) {
						selectedIndex++;
						return;
					}
				} else {

					// we're on the edge but can still scroll
					if (scrollOffset + visibleRows < entries.size()) {
						scrollOffset++;
						return;
					}

				}

			}

			// at top, do scroll move?
			else if (keyCode == -1) {

				// selection bar can still move

				if (selectedIndex > 0) {
					selectedIndex--;
					return;
				}

				// at top, but can scroll

				if (scrollOffset > 0) {
					scrollOffset--;
					return;
				}

			} // end up

			else if (keyCode == -5 || keyCode == -6) {

				// country selected

				countryCode = (String) entries.elementAt(selectedIndex
						+ scrollOffset);
				// Entries are "name|code". The text before '|' is the display name and the rest is
				// the file code.
				countryName = countryCode.substring(0, countryCode
						.indexOf('|'));

				countryCode = countryCode.substring(countryCode
						.indexOf('|') + 1);

				sectionIndex = 0;

				if (FMIDlet.initialized) {
					countryName = "United States";
					countryCode = "us";
				}

				// The cached title and menu lines are cleared so the new country is wrapped again.
				countryTitleLines = null;
				sectionLines = null;

				// show sections

				screen = SECTION_SCREEN;
				return;

			}

			// isn't a command, must be a text entry

			else {

				// Typing pushes back any pending '*' search by another 2 seconds.
				lastSearchTime = System.currentTimeMillis();

				handleDigitKey(keyCode);
				return;

			}

		} else if (screen == SECTION_SCREEN) {

			// exit

			if (keyCode == -7 || keyCode == -11) {
				screen = LIST_SCREEN;
				return;

			}

			else if (keyCode == -2 || keyCode == -4) {

				// at bottom, do scroll move?

				if (sectionIndex < 10) {
					sectionIndex++;
					return;
				}

			}

			else if (keyCode == -1 || keyCode == -3) {

				// at top, do scroll move?

				if (sectionIndex > 0) {
					sectionIndex--;
					return;
				}

			} else if (keyCode == -5 || keyCode == -6) {

				switch (sectionIndex) {
				case 0:
					// A missing image leaves this null, and showFlag then prints a message.
					flagImage = null;

					try {
						flagImage = Image.createImage("/db/flags/"
								+ countryCode + ".gif");
					} catch (IOException ignored) {
					}

					screen = FLAG_SCREEN;
					break;

				case 1:
					mapImage = null;

					try {
						mapImage = Image.createImage("/db/maps/"
								+ countryCode + "-map.gif");
					} catch (IOException ignored) {
					}

					mapOffsetX = 0;
					mapOffsetY = 0;

					screen = LOCATION_SCREEN;
					break;

				case 2:

					// load introduction section

					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					// Menu index to section code: 2→105, 3→103, 4→112, 5→111, 6→101, 7→99, 8→116,
					// 9→109, 10→114.
					if (loadSection(105)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;

					}

				case 3:

					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					if (loadSection(103)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;

					}

				case 4:
					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					if (loadSection(112)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;

					}

				case 5:

					// load government data

					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					if (loadSection(111)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;
					}

				case 6:

					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					if (loadSection(101)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;

					}

				case 7:

					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					if (loadSection(99)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;

					}

				case 8:

					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					if (loadSection(116)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;

					}

				case 9:

					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					if (loadSection(109)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;

					}

				case 10:
					screen = LOADING_SCREEN;
					repaint();
					serviceRepaints();

					if (loadSection(114)) {
						screen = PAGE_SCREEN;
						break;
					} else {

						screen = SECTION_SCREEN;
						break;
					}

				} // end page/flag/map choice

			} // end select

		} else if (screen == FLAG_SCREEN) {

			// if they're viewing an image, exit back to section

			// exit

			if (keyCode == -7 || keyCode == -11) {
				screen = SECTION_SCREEN;
				return;

			}

		}

		else if (screen == PAGE_SCREEN) {

			// exit

			if (keyCode == -7 || keyCode == -11) {
				screen = SECTION_SCREEN;
				return;

			}

			// at bottom, do scroll move?
			else if (keyCode == -2) {
				if (!pageAtEnd) {
					pageStart++;
					return;
				}

			}

			// at top, do scroll move?
			else if (keyCode == -1) {

				if (pageAtEnd) {

					if (pageStart != 0) {
						pageStart--;
						// Stepping back always leaves a line below the view, so the end flag is
						// cleared.
						pageAtEnd = false;
						return;
					}

				} else {

					if (pageStart != 0) {
						pageStart--;
						return;
					}

				}

			} // end up

		} else if (screen == LOCATION_SCREEN) {

			// if they're viewing an image, exit back to section

			// exit
			if (keyCode == -7 || keyCode == -11) {
				screen = SECTION_SCREEN;
			}

			switch (keyCode) {

			// up
			case -1:
				// A positive offset moves the image down, showing more of its upper part. Each
				// press pans 20 pixels.
				mapOffsetY += 20;
				return;

				// down
			case -2:
				mapOffsetY -= 20;
				return;

				// left
			case -3:

				mapOffsetX += 20;

				break;

				// right

			case -4:

				mapOffsetX -= 20;
				break;

			}

		}

	} // end key handler

} // end class
