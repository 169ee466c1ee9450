/*
 * Checks NotificationCenter's delivery rules. Observers register under a name with a method name,
 * and a notification calls that method with its data. Registering the same observer and name again
 * replaces the method. Removal works for one name or for every name.
 */
package com.obvovik.notification;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NotificationCenterTest {

    /**
     * Public, with public methods, because the center is given the methods by name.
     */
    public static class Observer {
        final List<String> got = new ArrayList<>();

        public void first(Object data) {
            got.add("first " + data);
        }

        public void second(Object data) {
            got.add("second " + data);
        }
    }

    @Test
    public void sendsToTheLatestMethodOfEachObserverUntilRemoved() {
        NotificationCenter center = new NotificationCenter();
        Observer home = new Observer(), list = new Observer(), main = new Observer();
        center.addObserver(home, "progress", "first");
        // Replaces "first" for home under this name, so home records only "second 1".
        center.addObserver(home, "progress", "second");
        center.addObserver(list, "progress", "first");
        center.addObserver(main, "schedule", "first");
        center.sendNotification("progress", 1);
        center.sendNotification("schedule", 2);
        assertEquals(List.of("second 1"), home.got);
        assertEquals(List.of("first 1"), list.got);
        assertEquals(List.of("first 2"), main.got);

        // Removes list from "progress" only.
        center.removeObserver(list, "progress");
        // Removes main from every name it had.
        center.removeObserver(main);
        center.sendNotification("progress", 3);
        center.sendNotification("schedule", 4);
        assertEquals(List.of("second 1", "second 3"), home.got);
        assertEquals(List.of("first 1"), list.got);
        assertEquals(List.of("first 2"), main.got);
        center.addObserver(home, "schedule", "first");
        // home was on both names, so notifications 5 and 6 reach nobody and home keeps its two
        // entries.
        center.removeObserver(home); // from each of its names
        center.sendNotification("progress", 5);
        center.sendNotification("schedule", 6);
        assertEquals(2, home.got.size());
    }
}
