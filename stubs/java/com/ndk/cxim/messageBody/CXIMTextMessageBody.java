// Stand-in for the CXIM native IM SDK: a text body.
package com.ndk.cxim.messageBody;

public class CXIMTextMessageBody extends CXIMMessageBody {
    private String textContent;

    public String getTextContent() { return textContent; }
    public void setTextContent(String textContent) { this.textContent = textContent; }
}
