package com.calvodor.sdkbase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the SDK's numbered kinds: each subclass takes its numbers from one shared counter, so
 * no two kinds share a number.
 */
public class Type {

    protected static final AtomicInteger base = new AtomicInteger(1);
}
