/*
 * Checks WeightedKey's order through a TreeMap, which sorts by compareTo. Keys not downloaded come
 * first, then lower recommended values, then earlier positions. The downloaded key sorts last
 * despite its weight of 0.
 */
package com.fenvidex.colouring.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.TreeMap;

public class WeightedKeyTest {

    /**
     * Each key needs distinct fields, because a TreeMap drops a put whose key compares equal to an
     * existing one.
     */
    private static WeightedKey key(boolean downloaded, int weight, int position) {
        WeightedKey key = new WeightedKey();
        key.downloaded = downloaded;
        key.recommended = weight;
        key.position = position;
        return key;
    }

    @Test
    public void notDownloadedFirstThenLowerWeightThenEarlierPosition() {
        TreeMap<WeightedKey, String> order = new TreeMap<>();
        order.put(key(true, 0, 0), "downloaded");
        order.put(key(false, 2, 1), "heavy");
        order.put(key(false, 1, 5), "light late");
        order.put(key(false, 1, 2), "light early");
        assertEquals(Arrays.asList("light early", "light late", "heavy", "downloaded"), Arrays.asList(order.values().toArray()));
    }
}
