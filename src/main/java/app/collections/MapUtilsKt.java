/*
 * Builds maps from lists of PairValue and copies array ranges, using a bit mask to choose
 * defaulted arguments. toMap picks an implementation by list size and hands lists of two or more
 * pairs to putAllPairs to fill a LinkedHashMap.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

import nullchecks.ParamChecks;
import pairs.PairValue;

public class MapUtilsKt {

    // Bits 2, 4 and 8 of the mask select the default for the matching argument.
    public static void copyRangeInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int defaultMask) {
        // With mask 12, start becomes 0 and end becomes source.length, while the caller's
        // destinationOffset is kept. System.arraycopy then copies end - start elements, so the
        // copy length comes from these resolved bounds.
        destinationOffset = (defaultMask & 2) != 0 ? 0 : destinationOffset;
        int start = (defaultMask & 4) != 0 ? 0 : startIndex;
        int end = (defaultMask & 8) != 0 ? source.length : endIndex;
        ParamChecks.checkParameter(source, "<this>");
        System.arraycopy(source, start, destination, destinationOffset, end - start);
    }

    /**
     * Zero pairs return the shared EmptyReadOnlyMap.INSTANCE. One pair returns a singleton map.
     * More pairs fill a new insertion-ordered LinkedHashMap, so only that case gives the caller a
     * map of its own.
     */
    public static final Map toMap(ArrayList list) {
        Map result = EmptyReadOnlyMap.INSTANCE;
        int size = list.size();
        if (size == 0) {
            return result;
        }
        if (size != 1) {
            // MapsKt.mapCapacity sizes the table from the pair count so that filling it does not
            // force a rehash.
            LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(list.size()));
            result = map;
            putAllPairs(list, map);
        } else {
            PairValue pair = (PairValue) list.get(0);
            ParamChecks.checkParameter(pair, "pair");
            result = Collections.singletonMap(pair.first, pair.second);
            ParamChecks.checkExpression(result, "singletonMap(pair.first, pair.second)");
        }
        return result;
    }

    /**
     * Pairs are put in list order, so when two pairs share a key, the later pair's value replaces
     * the earlier one.
     */
    public static final void putAllPairs(ArrayList list, LinkedHashMap map) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            PairValue pair = (PairValue) it.next();
            map.put(pair.first, pair.second);
        }
    }
}
