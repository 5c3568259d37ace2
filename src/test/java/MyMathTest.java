import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyMathTest {
	// MyTools.getSpeedFromAngle: 0 = right, 90 = down, speed in the units of toFP
	@Test
	public void angleGivesSpeedOnTheRightAxis() {
		long r = MyMath.toRadians(MyMath.toFP(90));
		assertEquals(0, MyMath.toInt(MyMath.mul(MyMath.toFP(8), MyMath.cos(r)) + MyMath.toFP(1) / 2));
		assertEquals(8, MyMath.toInt(MyMath.mul(MyMath.toFP(8), MyMath.sin(r)) + MyMath.toFP(1) / 2));
		assertEquals(-8, MyMath.toInt(MyMath.mul(MyMath.toFP(8), MyMath.cos(MyMath.toRadians(MyMath.toFP(180))))));
		assertEquals(3, MyMath.toInt(MyMath.div(MyMath.toFP(3), MyMath.toFP(2)) * 2));
	}
}
