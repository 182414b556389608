/*
 * Starts the app once to look at, not to check. IrishRailAPI reads the irishrail.url property on
 * every download, so setting it before MainActivity is built is all that links the app to a
 * server. The main looper then runs until the station field's adapter is set, and the window is
 * printed and drawn.
 */
package me.rennodex.nexttrain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import irishrail.IrishRailStub;

/**
 * The start: does the host's part, as Android would, and nothing more. Starts the API stand-in
 * unless -Dirishrail.url names a server, opens MainActivity, waits for the station list, prints
 * what the screen shows and writes target/main-screen.png. Asserts nothing; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        if (System.getProperty("irishrail.url") == null) {
            // A null clock makes IrishRailStub use the current time, so the trains it would list
            // change with when this runs.
            System.setProperty("irishrail.url", new IrishRailStub(0, null).url());
        }
        System.out.println("Irish Rail API at " + System.getProperty("irishrail.url"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView stationField = activity.findViewById(R.id.station_from);
        // AgainstStub.await idles the main looper between checks and fails after ten seconds if
        // the adapter never appears.
        AgainstStub.await(() -> stationField.getAdapter() != null);

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        ListAdapter stations = stationField.getAdapter();
        for (int i = 0; i < stations.getCount(); i++) {
            System.out.println("station suggested: " + stations.getItem(i));
        }

        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
        // is what lets draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/main-screen.png");
    }

    /**
     * Walks the tree depth first and prints each shown TextView, buttons included since they are
     * TextViews, adding the hint when the text is empty; hidden TextViews and plain views print
     * nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("text: " + text.getText() + (text.getText().length() == 0 ? "(hint: " + text.getHint() + ")" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
