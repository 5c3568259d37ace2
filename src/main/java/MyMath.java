/**
 * 定点数运算：long 存放，低16位为小数
 */
public class MyMath {
	/**
	 * 16 fractional bits: 1.0 is 65536 and 2.5 is 163840.
	 */
	private static final int SHIFT = 16;
	private static final long ONE = 1L << SHIFT;

	public static long toFP(int i) {
		return (long) i << SHIFT;
	}

	public static int toInt(long fp) {
		return (int) (fp >> SHIFT);
	}

	public static long mul(long a, long b) {
		// The product carries 32 fractional bits, so shifting right 16 restores the scale; for
		// example, 2.0 × 1.5 is 131072 × 98304 >> 16 = 196608, which is 3.0.
		return (a * b) >> SHIFT;
	}

	public static long div(long a, long b) {
		// The dividend is shifted first so the quotient keeps 16 fractional bits.
		return (a << SHIFT) / b;
	}

	// 角度（定点）转弧度（定点）
	public static long toRadians(long deg) {
		return round(Math.toRadians((double) deg / ONE));
	}

	public static long sin(long rad) {
		return round(Math.sin((double) rad / ONE));
	}

	public static long cos(long rad) {
		return round(Math.cos((double) rad / ONE));
	}

	// 四舍五入到定点（CLDC 1.1 无 Math.round）
	private static long round(double d) {
		// Adding 0.5 before floor rounds halves upward.
		return (long) Math.floor(d * ONE + 0.5);
	}
}
