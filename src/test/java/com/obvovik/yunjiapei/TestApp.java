package com.obvovik.yunjiapei;

import com.obvovik.yunjiapei.base.CDTApp;

/**
 * The app's Application as a device runs it: Robolectric calls onTerminate after every test,
 * which a device never does, and CDTApp's ends the JVM there.
 */
public class TestApp extends CDTApp {
    /**
     * Does not call super, which is where CDTApp ends the JVM.
     */
    @Override
    public void onTerminate() {
    }
}
