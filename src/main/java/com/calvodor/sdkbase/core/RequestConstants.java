package com.calvodor.sdkbase.core;

import com.calvodor.sdkbase.Type;

/**
 * The kinds of the SDK's own requests.
 */
public final class RequestConstants extends Type {

    /** getProfile.do without a session: the login. */
    public static final int TYPE_INIT = base.getAndIncrement();
    /** getProfile.do with the session: sends the profile again (e.g. a new push token). */
    public static final int TYPE_PROFILE = base.getAndIncrement();
    public static final int TYPE_GET_MESSAGE = base.getAndIncrement();
    public static final int TYPE_ACK_MESSAGE = base.getAndIncrement();
}
