/*
 * Checks the text widgets' wrapping, paging, scrolling, colour markup and centring by driving
 * ScrollText and MyTools.ScrollStr directly on an emulated device. The class setup starts the
 * device and caches the font's row height, which every test uses to size boxes and predict text
 * heights. The paint checks draw into an offscreen Image filled black, then scan its pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollTextTest {
	private static int ROW;

	@BeforeClass
	public static void device() {
		Emu.device();
		ROW = Tools.FONT_ROW_SPACE;
	}

	/**
	 * Repeats "WWW " until the text is at least three box widths wide (w=190 gives at least 570
	 * px), so it has to wrap onto several rows.
	 */
	private static String longLine(int w) {
		StringBuffer sb = new StringBuffer();
		while (Tools.myFont.stringWidth(sb.toString()) < w * 3)
			sb.append("WWW ");
		return sb.toString();
	}

	// Chat's box: three rows with a 5 px margin, each confirm key pages on
	@Test
	public void wrapsLongLineAndPagesToBottom() {
		ScrollText st = new ScrollText((byte) 3, 10, 10, 200, ROW * 3 + 10, 5);
		st.addDoubleString("a|b|" + longLine(190), "|", 20, 0xfafafa, 0x131a23);
		assertTrue(st.getTextH() >= ROW * 5);
		assertFalse(st.isBottom());
		int keys = 0;
		while (!st.isBottom() && keys < 10) {
			st.keyPressed(8);
			keys++;
		}
		// Paging goes three rows a press from the first row, so a 7-row text needs (7-1)/3 = 2
		// presses to reach the bottom.
		assertEquals((st.getTextH() / ROW - 1) / 3, keys);
		st.keyPressed(1);
		assertFalse(st.isBottom());
	}

	// Message's and the credits' box: refershPage scrolls one step a call, then holds at the bottom
	@Test
	public void refershPageScrollsToBottom() {
		ScrollText st = new ScrollText((byte) 1, 0, 0, 200, ROW * 2, 0);
		st.addString("1\r\n2\r\n3\r\n4", "\r\n", 17, 0xffffff);
		assertEquals(ROW * 4, st.getTextH());
		int calls = 0;
		while (!st.isBottom() && calls < 1000) {
			st.refershPage();
			calls++;
		}
		assertTrue(st.isBottom());
		// Two rows hang below the two-row box, so stepping a little per call takes more than ROW*2
		// calls to reach the bottom.
		assertTrue(calls > ROW * 2);
		st.setTop();
		assertFalse(st.isBottom());
	}

	// "<0xRRGGBB...>" takes no width and paints its text in that colour
	@Test
	public void colourMarkupPaintsInItsColour() {
		String s = longLine(100);
		ScrollText plain = new ScrollText((byte) 2, 0, 0, 100, 100, 0);
		plain.addString(s, null, 20, 0xffffff);
		ScrollText marked = new ScrollText((byte) 2, 0, 0, 100, 100, 0);
		marked.addString("<0xff0000" + s + ">", null, 20, 0xffffff);
		assertEquals(plain.getTextH(), marked.getTextH());

		Image img = Image.createImage(100, 100);
		img.getGraphics().setColor(0);
		img.getGraphics().fillRect(0, 0, 100, 100);
		marked.paint(img.getGraphics());
		int[] px = new int[100 * 100];
		img.getRGB(px, 0, 100, 0, 0, 100, 100);
		boolean red = false, white = false;
		for (int i = 0; i < px.length; i++) {
			red |= (px[i] & 0xffffff) == 0xff0000;
			white |= (px[i] & 0xffffff) == 0xffffff;
		}
		assertTrue(red);
		// No white pixel means the markup colour replaced the 0xffffff default for the whole text.
		assertFalse(white);
	}

	// fault: a text narrower than its box scrolled from the left edge; it stands still, centred
	@Test
	public void shortScrollStrStandsCentred() {
		MyTools.ScrollStr ss = new MyTools.ScrollStr("ab", 0, 0, 200, ROW, 0xffffff, 0xffffff,
				Graphics.HCENTER | Graphics.TOP);
		Image img = Image.createImage(200, ROW);
		img.getGraphics().setColor(0);
		img.getGraphics().fillRect(0, 0, 200, ROW);
		ss.paint(img.getGraphics());
		int[] px = new int[200 * ROW];
		img.getRGB(px, 0, 200, 0, 0, 200, ROW);
		int left = 200;
		for (int i = 0; i < px.length; i++) {
			if ((px[i] & 0xffffff) != 0)
				left = Math.min(left, i % 200);
		}
		// The leftmost lit column should sit half the text's width left of the centre at 100,
		// within 2 px.
		assertEquals(100 - Tools.myFont.stringWidth("ab") / 2, left, 2);
	}
}
