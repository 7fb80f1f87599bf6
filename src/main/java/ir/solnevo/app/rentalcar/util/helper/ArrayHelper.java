/*
 * Copies an array into a resizable ArrayList, unlike the fixed-size Arrays.asList view.
 */
package ir.solnevo.app.rentalcar.util.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayHelper {
    public static <T> List<T> asList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
