/*
 * Clamps integers into a closed range, or caps a long at a maximum.
 */
package kotlin.ranges;

public final class RangesKt extends RangesKt__RangesKt {
    public static final int coerceIn(int value, int minimumValue, int maximumValue) {
        // Equal bounds are allowed; coerceIn(7, 3, 3) returns 3.
        if (minimumValue <= maximumValue) {
            // Example: coerceIn(15, 0, 10) returns 10, coerceIn(-2, 0, 10) returns 0, and
            // coerceIn(4, 0, 10) returns 4.
            return value < minimumValue ? minimumValue : value > maximumValue ? maximumValue : value;
        }
        // Inverted bounds fail fast, naming both of them in the message.
        StringBuilder sb = new StringBuilder("Cannot coerce value to an empty range: maximum ");
        sb.append(maximumValue);
        sb.append(" is less than minimum ");
        sb.append(minimumValue);
        sb.append('.');
        throw new IllegalArgumentException(sb.toString());
    }

    public static final long coerceAtMost(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }
}
