// Stand-in for the SuperNova emoji library's EmojIconActions, a library no registry serves.
// ShowEmojIcon() makes the emoji button toggle a small picker (a PopupWindow above the button with
// a grid of common emoji); tapping one inserts it into the EmojiconEditText at the cursor. While the
// picker is open the button shows the keyboard icon, otherwise the smiley icon (setIconsIds); the
// soft keyboard is hidden while the picker is open and shown again when the button closes it.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Toggles a small emoji picker from the emoji button. The first tap hides the soft keyboard and
 * opens a PopupWindow just above the button, holding a fixed grid of eighteen emoji in three rows
 * of six. The next tap closes it and shows the keyboard again, and tapping a cell replaces the
 * EditText's selection with that emoji. The button's image follows whether the picker is open, and
 * an icon id of 0 leaves the image as it is. Unlike the library, whose popup offers paged emoji
 * categories in place of the keyboard, this stub has only this grid.
 */
public class EmojIconActions {

    private static final int COLUMNS = 6;

    private static final String[] EMOJI = {
            emoji(0x1F600), emoji(0x1F602), emoji(0x1F60A), emoji(0x1F609), emoji(0x1F60D), emoji(0x1F618),
            emoji(0x1F60E), emoji(0x1F61C), emoji(0x1F622), emoji(0x1F62D), emoji(0x1F621), emoji(0x1F631),
            emoji(0x1F44D), emoji(0x1F44F), emoji(0x1F64F), "\u2764\uFE0F", emoji(0x1F525), emoji(0x1F389),
    };

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private int keyboardIcon;
    private int smileyIcon;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    /** Wires the emoji button: a tap opens the picker, the next tap closes it. */
    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(v -> {
            if (isShowing()) {
                popup.dismiss();
                showKeyboard();
            } else {
                showPicker();
            }
        });
        // a picker left open must not outlive the screen
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isShowing()) {
                    popup.dismiss();
                }
            }
        });
        updateIcon();
    }

    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
        updateIcon();
    }

    private boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    private void updateIcon() {
        int icon = isShowing() ? keyboardIcon : smileyIcon;
        if (icon != 0) {
            emojiButton.setImageResource(icon);
        }
    }

    private void showPicker() {
        if (popup == null) {
            popup = new PopupWindow(buildGrid(), ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popup.setOutsideTouchable(false);
            popup.setOnDismissListener(this::updateIcon);
        }
        hideKeyboard();
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(rootView.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // just above the button
        popup.showAsDropDown(emojiButton, 0, -(emojiButton.getHeight() + content.getMeasuredHeight()));
        updateIcon();
    }

    private View buildGrid() {
        int padding = dp(6);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(padding, padding, padding, padding);
        ViewCompat.setElevation(grid, dp(4));
        LinearLayout row = null;
        for (int i = 0; i < EMOJI.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            final String emoji = EMOJI[i];
            TextView cell = new TextView(context);
            cell.setText(emoji);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setClickable(true);
            cell.setOnClickListener(v -> insert(emoji));
            row.addView(cell);
        }
        return grid;
    }

    /** Replaces the selection (or inserts at the cursor) with the emoji. */
    private void insert(String emoji) {
        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static String emoji(int codePoint) {
        return new String(Character.toChars(codePoint));
    }
}
