import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * MyTouch as Menu and Game use it: Menu's buttons and Game's pad at their screen places; and ScrollPan's taps
 * and drags, as the help list takes them.
 */
public class TouchTest implements MyTouchListener {
	private MyTouch touch;
	private String log;
	private MyTouchButton heldInReleased;
	private MyTouchImageButton about, set, story;

	public void myTouchPressed(MyTouchButton b) {
		log += "P" + name(b);
	}

	public void myTouchReleased(MyTouchButton b) {
		log += "R" + name(b);
		heldInReleased = touch.getTouch();
	}

	public void myTouchDraggedPressed(MyTouchButton b) {
		log += "DP" + name(b);
	}

	public void myTouchDraggedReleased(MyTouchButton b) {
		log += "DR" + name(b);
	}

	private MyTouchDir dir;

	private String name(MyTouchButton b) {
		if (b == about) return "a";
		if (b == set) return "s";
		if (b == story) return "m";
		if (b == dir.getUpButton()) return "1";
		if (b == dir.getLeftButton()) return "2";
		if (b == dir.getRightButton()) return "5";
		if (b == dir.getDownButton()) return "6";
		return "?";
	}

	@Before
	public void setUp() {
		log = "";
		touch = new MyTouch();
		touch.setMyTouchListener(this);
		about = new MyTouchImageButton(448, 35, 45, null, null);
		set = new MyTouchImageButton(448, 95, 45, null, null);
		story = new MyTouchImageButton(120, 240, 80, null, null);
		touch.addButton(about);
		touch.addButton(set);
		touch.addButton(story);
		dir = new MyTouchDir(80, 220, 70);
		touch.setDir(dir);
	}

	// Menu.myTouchReleased reads getTouch() inside the call
	@Test
	public void tapReachesListenerAsPressedAndReleased() {
		touch.pointerPressed(125, 250);
		assertSame(story, touch.getTouch());
		touch.pointerReleased(125, 250);
		assertEquals("PmRm", log);
		assertSame(story, heldInReleased);
		assertNull(touch.getTouch());
		// the corner icons overlap: the nearer centre wins
		log = "";
		touch.pointerPressed(448, 60);
		touch.pointerReleased(448, 60);
		assertEquals("PaRa", log);
	}

	@Test
	public void dragOffButtonDoesNotFireIt() {
		touch.pointerPressed(448, 95);
		touch.pointerDragged(300, 100);
		assertNull(touch.getTouch());
		touch.pointerReleased(300, 100);
		assertEquals("PsDRs", log);
		// released off the button without a drag event
		log = "";
		touch.pointerPressed(448, 95);
		touch.pointerReleased(300, 10);
		assertEquals("PsDRs", log);
	}

	// Game sends 2/1/5/6 for left/up/right/down and needs every press released
	@Test
	public void padSlidesBetweenDirections() {
		touch.clearButton();
		touch.pointerPressed(40, 225);
		touch.pointerDragged(85, 170);
		touch.pointerDragged(130, 215);
		touch.pointerDragged(82, 270);
		touch.pointerReleased(82, 270);
		assertEquals("P2DR2DP1DR1DP5DR5DP6R6", log);
		log = "";
		touch.pointerPressed(80, 300); // outside the pad
		assertEquals("", log);
	}

	// a list of n rows of 20 px (5 px apart) shown rows at a time, 0 at 0,0; or an icon grid, 3 a row
	private static ScrollPan pane(int type, int n, int rows) throws Exception {
		Emu.start();
		ScrollPan p = new ScrollPan((byte) type, 0, 0, type == 2 ? 70 : 200, rows * 25 - 5, 5, 20,
				Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < n; i++) {
			p.addItem(new PanItem() {
				public int getId() { return 0; }
				public short getNum() { return 0; }
				public short getAmount() { return 0; }
				public String getName() { return ""; }
				public void paint(Graphics g, int x, int y, boolean choose) { }
			});
		}
		return p;
	}

	private static Graphics g() {
		return Image.createImage(480, 320).getGraphics();
	}

	// one drag step of a font row, down (true) or up, then a frame
	private static void drag(ScrollPan p, boolean down) {
		p.setDraggedY(100);
		p.dragged(0, down ? 100 + Tools.FONT_ROW_SPACE : 100 - Tools.FONT_ROW_SPACE);
		p.paint(g());
	}

	// fault: a tap inside a pane with no items threw
	@Test
	public void emptyPaneTakesATap() throws Exception {
		ScrollPan p = pane(1, 0, 4);
		assertEquals(ScrollPan.PRESSED_NONE, p.getPressedResult(5, 5));
		p = pane(1, 2, 4);
		p.clearItem();
		assertEquals(ScrollPan.PRESSED_NONE, p.getPressedResult(5, 5));
	}

	// fault: a drag left the selection on a hidden row, and the next frame scrolled back
	@Test
	public void dragKeepsTheSelectionOnAShownRow() throws Exception {
		ScrollPan list = pane(1, 10, 4);
		list.setSelectIndex(5);
		list.paint(g());// rows 2-5
		drag(list, true);
		assertEquals(1, list.getFirstRow());
		assertEquals(4, list.getSelectIndex());
		ScrollPan grid = pane(2, 12, 2);
		grid.paint(g());
		drag(grid, false);
		assertEquals(1, grid.getFirstRow());
		assertEquals(3, grid.getSelectIndex());
	}
}
