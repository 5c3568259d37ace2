import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ToolsTest {

	@BeforeClass
	public static void device() {
		Emu.device(); // Tools' static Font
	}

	// uiPos.txt has both NumEleW and NumEleW2: a key matches only the whole text before '='
	@Test
	public void propertyFoundOnlyByExactKey() {
		String text = "myTools:\r\nNumEleW2=9\r\nNumEleW = 7\r\nbgColor=0xFF00\r\nmyToolsEnd";
		assertEquals(7, Tools.getByteProperty(text, "NumEleW"));
		assertEquals(9, Tools.getByteProperty(text, "NumEleW2"));
		assertEquals(0xFF00, Tools.getIntProperty(text, "bgColor"));
		assertNull(Tools.getStrProperty(text, "NumEle"));
		assertEquals(0, Tools.getIntProperty(null, "NumEleW"));
	}

	// tables keep empty cells (scene.txt's building cell); k=value lines keep only the value
	@Test
	public void sectionLinesDropLabelsAndKeepEmptyCells() {
		String text = "data:\r\n1\tA\t\r\n\r\n2\t\tx\r\ndataEnd\nname:\n1=first\n2=second=2\nend";
		String[][] t = Tools.getStrLineArrEx2(text, "data:", "dataEnd", null, "\t");
		assertEquals(2, t.length);
		assertArrayEquals(new String[] { "1", "A", "" }, t[0]);
		assertArrayEquals(new String[] { "2", "", "x" }, t[1]);
		assertArrayEquals(new String[] { "first", "second=2" }, Tools.getStrLineArrEx(text, "name:", "end", "="));
		String[][] s = Tools.getStrLineArrEx2("script:\n1=对话  3.hi\n2={\nscriptEnd", "script:", "scriptEnd", "=");
		assertArrayEquals(new String[] { "对话", "3.hi" }, s[0]);
		assertArrayEquals(new String[] { "{" }, s[1]);
		assertNull(Tools.getStrLineArrEx2(text, "none:", "noneEnd", null, "\t"));
	}

	// team.txt's curEquip rows are positional: an empty value keeps its place as a null row
	@Test
	public void emptyValueGivesNullRow() {
		short[][] r = Tools.getShortLineArrEx2("curEquip:\n1=3\n2=\n3=105,2\nend", "curEquip:", "end", "=");
		assertEquals(3, r.length);
		assertArrayEquals(new short[] { 3 }, r[0]);
		assertNull(r[1]);
		assertArrayEquals(new short[] { 105, 2 }, r[2]);
	}

	// Message and MyTools test the arrays for null once the last entry goes
	@Test
	public void removingGivesNullWhenEmpty() {
		assertArrayEquals(new int[] { 1, 3 }, Tools.removeOneFromIntArr(new int[] { 1, 2, 3 }, 1));
		assertNull(Tools.removeOneFromStrArr(new String[] { "a" }, 0));
		assertNull(Tools.removeOneFromIntArr2(new int[][] { { 1, 2 } }, 0));
		assertNull(Tools.removeNumberFromIntArr(new int[] { 5, 5 }, 5));
	}

	// points are boxes of size 0; a point on the edge counts
	@Test
	public void boxInterCountsTouchingPoint() {
		assertTrue(Tools.checkBoxInter(0, 0, 10, 10, 10, 10, 0, 0));
		assertFalse(Tools.checkBoxInter(0, 0, 10, 10, 11, 10, 0, 0));
		assertTrue(Tools.checkBoxInter(new short[] { 0, 0, 10, 10 }, new short[] { 5, 10, 0, 0 }));
		assertFalse(Tools.checkBoxInter(null, new short[] { 5, 10, 0, 0 }));
	}

	// same convention as MyTools' Angle_Dir_Table: 0 right, 90 down, 180 left, 270 up
	@Test
	public void angleZeroIsRightNinetyIsDown() {
		assertEquals(0, Tools.getAngleByLine(5, 5, 15, 5));
		assertEquals(90, Tools.getAngleByLine(5, 5, 5, 15));
		assertEquals(180, Tools.getAngleByLine(5, 5, -5, 5));
		assertEquals(270, Tools.getAngleByLine(5, 5, 5, -5));
		assertEquals(315, Tools.getAngleByLine(0, 0, 10, -10));
	}
}
