package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * Hears the emoji panel: a smiley ("[del]" deletes), an expression, the panel's page and dismissal.
 */
public interface EmojiPanelListener {
    void onEmojiSelected(SmileUtils.Smile smile);

    void onExpressionSelected(ExpressionInfo expression);

    void onPanelDismissed();

    void onEmojiPageChanged(int position);

    boolean onInterceptSend(CharSequence draftMsgContent);

    void hideSoftKeyboard();
}
