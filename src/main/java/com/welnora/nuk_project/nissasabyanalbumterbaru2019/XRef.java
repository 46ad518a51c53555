package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** Update state shared across screens; navigation from the dashboard resets it. */
public class XRef {
    /**
     * Plain statics: every screen in the process shares them, and they are lost when the process
     * ends.
     */
    static boolean updatePending;
    static int updateCounter;
}
