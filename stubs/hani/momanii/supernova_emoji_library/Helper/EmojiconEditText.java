// Stand-in for the SuperNova emoji library's EmojiconEditText, a library no registry serves.
// A plain AppCompatEditText (the platform draws emoji itself); EmojIconActions inserts the emoji
// chosen in its picker into it.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
