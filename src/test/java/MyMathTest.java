/*
 * Checks that angle-to-speed conversion puts speed on the right axis with the right sign, for
 * down, up and left, and that fixed-point division of 3 by 2, doubled, converts back to 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyMathTest {
	// MyTools.getSpeedFromAngle: 0 = right, 90 = down; callers take MyMath.toInt of each part
	@Test
	public void angleGivesSpeedOnTheRightAxis() {
		for (int n = 1; n <= 4; n++) {
			long[] down = MyTools.getSpeedFromAngle(90, n);
			long[] up = MyTools.getSpeedFromAngle(270, n);
			assertEquals(0, MyMath.toInt(down[0]));
			assertEquals(n, MyMath.toInt(down[1]));
			assertEquals(-n, MyMath.toInt(up[1]));
		}
		assertEquals(-8, MyMath.toInt(MyTools.getSpeedFromAngle(180, 8)[0]));
		assertEquals(3, MyMath.toInt(MyMath.div(MyMath.toFP(3), MyMath.toFP(2)) * 2));
	}
}
