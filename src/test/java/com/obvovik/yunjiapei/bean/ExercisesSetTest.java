/*
 * Checks the three orderings ExercisesSet gives for a comma-separated id list: stored sequence,
 * random shuffle, and a mock exam of a set count of distinct ids.
 */
package com.obvovik.yunjiapei.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class ExercisesSetTest {

    /**
     * Twenty two-digit ids, 11 to 30; since all have two digits, sorting as text matches numeric
     * order, so sorted() gives IDS back.
     */
    static final List<String> IDS = Arrays.asList(
            "11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30".split(","));

    static List<String> sorted(List<String> ids) {
        List<String> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }

    @Test
    public void sequenceKeepsTheStoredOrderAndRandomShufflesTheSameIds() {
        ExercisesSet set = new ExercisesSet(String.join(",", IDS));
        assertEquals(IDS, set.getQuestionsEx());
        set.setRandom(true);
        List<String> random = set.getQuestionsEx();
        assertEquals(IDS, sorted(random));
        // A shuffle of 20 ids equals the original with probability 1 in 20!, which is negligible.
        assertNotEquals(IDS, random);
        set.setRandom(false);
        assertEquals(IDS, set.getQuestionsEx());
    }

    @Test
    public void mockExamTakesItsCountOfDistinctIdsOrAllShuffledWhenFewer() {
        ExercisesSet set = new ExercisesSet(String.join(",", IDS));
        // Five of the twenty: they must be distinct and all from the list, and neither the random
        // flag nor the stored order may change.
        set.setSimulationCount(5);
        List<String> five = set.getSimulationQuestions();
        assertEquals(5, new HashSet<>(five).size());
        assertTrue(IDS.containsAll(five));
        assertFalse(set.isRandom());
        assertEquals(IDS, set.getQuestionsEx());

        // 30 is more than the 20 ids, so all 20 come back shuffled.
        set.setSimulationCount(30);
        List<String> all = set.getSimulationQuestions();
        assertEquals(IDS, sorted(all));
        assertNotEquals(IDS, all);
        assertEquals(IDS, set.getQuestionsEx());
    }
}
