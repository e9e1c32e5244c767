// Stand-in for the CXIM native IM SDK: a message's body.
package com.ndk.cxim.messageBody;

public class CXIMMessageBody {
}
