package com.garmelia.rapidlove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garmelia.rapidlove.Auth.LoginActivity;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command. Robolectric is the app's host here, and this launcher does the
 * host's part: it starts the launcher activity as Android would, follows the activities the app
 * starts, types the username and password given on the command line into the log-in screen,
 * then prints the texts on screen and saves target/screen.png.
 */
public class Launcher {

    public static void main(String[] args) {
        // JUnitCore takes classes, not arguments, so the words are joined into a system property
        // that the test splits again.
        System.setProperty("launcher.args", String.join(" ", args));
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Every failure's trace is printed first; the exit code is 0 only when the run passed, so
        // a script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw render real pixels for the PNG. The qualifiers fix a 360×640
     * dp screen at xhdpi, which is 720×1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen extends Backend {

        @Test
        public void run() throws Exception {
            // With no words the property is empty, and trim plus split yields one empty string, so
            // args.length is 1 and the log-in step is skipped.
            String[] args = System.getProperty("launcher.args", "").trim().split("\\s+");
            // The main screen is built first, and follow moves on to each screen it starts, such
            // as the log-in screen.
            Activity activity = follow(Robolectric.buildActivity(RapidLoveActivity.class).setup().get());

            if (args.length == 2 && activity instanceof LoginActivity) {
                ((EditText) activity.findViewById(R.id.input_username)).setText(args[0]);
                ((EditText) activity.findViewById(R.id.input_password)).setText(args[1]);
                activity.findViewById(R.id.btn_login).performClick();
                final Activity login = activity;
                long end = System.currentTimeMillis() + 10000;
                // Logging in answers asynchronously, so the looper runs until the log-in screen
                // starts another activity or 10 s pass. The deadline sits inside the condition, so
                // a wrong password ends the wait instead of tripping await's own 20 s failure.
                await(() -> shadowOf(login).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
                activity = follow(activity);
            }
            // Time for the screen's queries to answer.
            long end = System.currentTimeMillis() + 4000;
            // This condition turns true only with time, so it simply runs the looper for 4 s and
            // lets callbacks and delayed work finish.
            await(() -> System.currentTimeMillis() > end);

            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size, and draw paints the whole view tree
            // into it; PNG is lossless, so the quality 100 is ignored.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws and the run
            // fails.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png");
        }

        @SuppressWarnings("unchecked")
        private static Activity follow(Activity activity) throws ClassNotFoundException {
            Intent next;
            // getNextStartedActivity removes each intent as it reads it, and the loop then checks
            // the newly built activity, so it stops at the first screen that starts nothing more.
            // Each screen is built with its intent so its extras reach it.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    continue; // a system screen, such as the permission request
                }
                Class<? extends Activity> screen =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(screen, next).setup().get();
            }
            return activity;
        }

        private static void printTexts(View view) {
            // isShown is false when the view or any ancestor is not visible, so a hidden subtree
            // is skipped whole.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // An empty field prints its hint instead, so empty inputs still show what they are
                // for.
                if (text.length() == 0) {
                    text = ((TextView) view).getHint();
                }
                if (text != null && text.length() > 0) {
                    System.out.println("  " + text);
                }
            }
            // Children are visited depth-first in order, so texts print in the view tree's order.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
