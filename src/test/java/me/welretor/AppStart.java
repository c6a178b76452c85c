/*
 * Launches MainActivity under Robolectric and moves to the first activity it starts, if there is
 * one. It then prints the visible text of that screen and renders it to a PNG. Only one hop is
 * followed, so an activity started by that second screen is not shown. Printing and drawing both
 * start from the window's decor view, so toolbars and frames are included.
 */
package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start on this machine (README): launches the app with the stand-in server up, prints the
 * text of the first screen it shows and saves a picture of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends StubServerTest {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // getNextStartedActivity returns null when the launcher starts nothing; otherwise the
        // recorded intent is used to build and set up the started class, so its extras reach it.
        Activity screen = next == null ? launcher
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        printText(root);
        // Measuring and laying out at exactly 480 by 800 gives the view the same size as the
        // bitmap below, so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; otherwise FileOutputStream throws and the test
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }

    private static void printText(View view) {
        // A hidden or gone view skips its whole subtree, and empty texts are skipped below, so
        // only visible, non-empty text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
