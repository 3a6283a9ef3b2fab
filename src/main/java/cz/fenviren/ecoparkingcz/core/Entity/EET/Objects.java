/*
 * Provides two static helpers: a tolerance compare for doubles and a null-aware membership test
 * over an array.
 */
package cz.fenviren.ecoparkingcz.core.Entity.EET;

public class Objects {

    /**
     * The bound is strict: 1.104 against 1.1 with accuracy 0.005 matches, while a difference
     * exactly equal to accuracy does not.
     */
    public static boolean equalsWithAccuracy(double a, double b, double accuracy) {
        return Math.abs(a - b) < accuracy;
    }

    public static <T> boolean in(final T element, T[] elements) {
        // {@code null} is not contained by definition
        if (element == null) {
            return false;
        }

        for (T currElement : elements) {
            if (element.equals(currElement)) {
                return true;
            }
        }

        return false;
    }

}
