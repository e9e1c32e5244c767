// Stand-in for the CXIM native IM SDK: thrown when a message lacks an asked-for attribute.
package com.ndk.cxim;

public class CXIMException extends Exception {
    public CXIMException(String message) {
        super(message);
    }
}
