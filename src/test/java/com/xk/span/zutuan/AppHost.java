/*
 * Runs the whole app once under Robolectric against a StandInServer. SplashActivity is built, and
 * once it is finishing, MainActivity is built from the intent it started. The run waits until
 * bk_pager has pages and the first goods and banner pictures have begun their fade. It then prints
 * the tab labels and the home page's shown texts and draws the window into
 * target/screenshots/main.png. The server is stopped in the finally block, so a failed wait still
 * frees it.
 */
package com.xk.span.zutuan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xk.span.zutuan.module.main.ui.activity.MainActivity;
import com.xk.span.zutuan.module.main.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * The start command's host (see README): starts the stand-in server, runs the app from its launch
 * activity under Robolectric, prints what the main screen shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        StandInServer server = StandIn.start();
        try {
            final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // StandIn.waitFor steps the main looper in 10 ms slices and fails with "timed out"
            // after 5 s of wall time.
            StandIn.waitFor(() -> splash.isFinishing());
            // MainActivity is built from the intent the splash actually started, so it receives
            // the same extras.
            Intent main = shadowOf(splash).getNextStartedActivity();
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            StandIn.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.bk_pager)).getChildCount() > 0);
            // Glide hands each picture from the stand-in server over as a fade from its placeholder.
            StandIn.waitFor(() -> faded(((ViewGroup) activity.findViewById(R.id.bk_pager)).getChildAt(0))
                    && faded(((ViewGroup) activity.findViewById(R.id.banner_pager)).getChildAt(0)));
            StringBuilder shown = new StringBuilder("tabs:");
            for (int id : new int[]{R.id.bottom_text1, R.id.bottom_text2, R.id.bottom_text3, R.id.bottom_text4, R.id.bottom_text5}) {
                shown.append(' ').append(((TextView) activity.findViewById(id)).getText());
            }
            shown.append("\nhome page:");
            // The walk starts at the parent of layout_entries so that the sibling sections of the
            // home page are printed too.
            appendTexts((ViewGroup) activity.findViewById(R.id.layout_entries).getParent(), shown);
            System.out.println(shown);

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // The fades start at their first drawing and take 300 ms.
            root.draw(new Canvas(bitmap));
            // The second draw, after 500 ms of looper time, overwrites the first, so the saved
            // frame shows the pictures after their fade has run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/main.png");
            // mkdirs creates target/screenshots when it does not exist yet, since the stream below
            // cannot open a file in a missing folder.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Whether each goods or banner picture under view is fading in from its placeholder. */
    private static boolean faded(View view) {
        // An ImageView with any other id passes at once; one with id image_pic or with no id
        // passes only when its drawable is a TransitionDrawable.
        if (view instanceof ImageView) {
            return (view.getId() != R.id.image_pic && view.getId() != View.NO_ID)
                    || ((ImageView) view).getDrawable() instanceof TransitionDrawable;
        }
        // A group passes only if every child does. A leaf that is not an ImageView passes, and so
        // does the null that getChildAt gives for an empty pager.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!faded(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static void appendTexts(ViewGroup group, StringBuilder shown) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // isShown also checks the ancestors' visibility, so texts inside hidden sections are
            // left out, as are empty ones.
            if (child instanceof TextView && child.isShown() && ((TextView) child).getText().length() > 0) {
                shown.append("\n  ").append(((TextView) child).getText());
            } else if (child instanceof ViewGroup) {
                appendTexts((ViewGroup) child, shown);
            }
        }
    }
}
