/*
 * Defines four meeting call kinds, each an int taken from a successive getAndIncrement call on the
 * inherited base, in declaration order.
 */
package com.calvodor.multiVoice.meeting;

import com.calvodor.sdkbase.Type;

/**
 * 会议呼叫类型 
 * <p>Description: CallType</p>
 * 
 */
final class CallType extends Type
{
    public final static int firstKind = base.getAndIncrement();
    public final static int secondKind = base.getAndIncrement();
    public final static int thirdKind = base.getAndIncrement();
    public final static int fourthKind = base.getAndIncrement();
}
