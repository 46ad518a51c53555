package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import java.util.concurrent.atomic.AtomicInteger;

/** Request codes for PendingIntents, a new one on every call, so that none replaces another. */
public class IdGenerator {
    private static final AtomicInteger last = new AtomicInteger();

    public static int nextId() {
        return last.incrementAndGet();
    }
}
