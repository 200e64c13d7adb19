/*
 * An AppCompatButton with the two constructors used from code and by layout inflation, adding no
 * behavior of its own.
 */
package com.garmelia.rapidlove.Utils.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The comments screen's send button.
 */
public class SendCommentButton extends AppCompatButton {

    public SendCommentButton(Context context) {
        super(context);
    }

    public SendCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
