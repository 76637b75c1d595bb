/*
 * Null-safe emptiness checks for collections, maps and arrays, with null counting as empty, plus a
 * builder of modifiable lists.
 */
package app.ui.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean notEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean notEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean notEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * A new modifiable list of the given items.
     */
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        // Copying out of Arrays.asList lets the list grow and shrink; no arguments give an empty
        // list, while a null array makes Arrays.asList throw.
        return new ArrayList<>(Arrays.asList(items));
    }
}
