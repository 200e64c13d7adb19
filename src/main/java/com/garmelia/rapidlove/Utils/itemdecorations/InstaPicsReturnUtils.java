/*
 * Converts dp to pixels for the screen's density.
 */
package com.garmelia.rapidlove.Utils.itemdecorations;

import android.content.Context;

public class InstaPicsReturnUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds: 3 dp at density 1.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
