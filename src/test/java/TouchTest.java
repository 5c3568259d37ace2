import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/**
 * MyTouch as Menu and Game use it: Menu's buttons and Game's pad at their screen places.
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
}
