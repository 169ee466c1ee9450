/*
 * Stand-in for the native video player's library check (not served by any registry): the
 * stand-in player needs no native libraries, so they are always ready.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
