/*
 * Tests MapUtilsKt. toMap must return the shared EmptyReadOnlyMap for an empty list. For several
 * pairs it must keep the order in which keys are first seen, with later values replacing earlier
 * ones. copyRangeInto must copy a source range to a destination offset, and a bit mask must
 * replace the offset, start and end with defaults.
 */
package app.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import pairs.PairValue;

public class MapUtilsKtTest {

    @Test
    public void toMapByListSize() {
        assertSame(EmptyReadOnlyMap.INSTANCE, MapUtilsKt.toMap(new ArrayList<>()));
        // The shared empty map takes no entries; AbstractMap's put throws.
        assertThrows(UnsupportedOperationException.class, () -> EmptyReadOnlyMap.INSTANCE.put("a", 1));
        Map one = MapUtilsKt.toMap(new ArrayList<>(Arrays.asList(new PairValue<>("a", 1))));
        assertEquals(Map.of("a", 1), one);
        Map many = MapUtilsKt.toMap(new ArrayList<>(Arrays.asList(new PairValue<>("b", 1), new PairValue<>("a", 2), new PairValue<>("b", 3))));
        // b is first seen before a, so b keeps the first place in key order.
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(many.keySet()));
        // The later pair for b replaces the value 1 with 3.
        assertEquals(3, many.get("b"));
    }

    @Test
    public void copyRangeIntoTakesDefaultsFromTheMask() {
        Object[] source = {1, 2, 3, 4, 5};
        Object[] destination = new Object[6];
        // Mask 0 keeps every argument: source items 2 to 4 (exclusive), the values 3 and 4, land
        // at destination indices 1 and 2.
        MapUtilsKt.copyRangeInto(source, destination, 1, 2, 4, 0);
        assertArrayEquals(new Object[]{null, 3, 4, null, null, null}, destination);
        destination = new Object[6];
        // Bits 2, 4 and 8 replace offset, start and end with 0, 0 and the source length, so all
        // five values are copied from index 0.
        MapUtilsKt.copyRangeInto(source, destination, 3, 2, 4, 2 | 4 | 8);
        assertArrayEquals(new Object[]{1, 2, 3, 4, 5, null}, destination);
        NullPointerException error = assertThrows(NullPointerException.class,
                () -> MapUtilsKt.copyRangeInto(null, new Object[1], 0, 0, 0, 0));
        // A null source fails the non-null parameter check under the name <this>.
        assertEquals("Parameter specified as non-null is null: <this>", error.getMessage());
    }
}
