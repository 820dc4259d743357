/*
 * Launches the app through whatever activity its manifest marks as the launcher, optionally with a
 * passcode preset in preferences. It then presses keys found by their button labels and prints the
 * visible texts row by row along with any activities started. Finally it renders the window into a
 * PNG. Input comes only from system properties, and the output goes to standard output and the
 * image file.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import calculator.utility.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command, not a test of the suite: {@code mvn -q test -Dtest=StartApp}.
 * Opens the app from its launcher entry as a user does (a fresh install, or with -Dpasscode=1234
 * one whose passcode is set), presses the keys given in -Dkeys (e.g. 12+3=), prints the texts on
 * the screen and the screens it starts, and saves the window as target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The empty default means a fresh install, where no "mpass" is written.
        String passcode = System.getProperty("passcode", "");
        if (!passcode.isEmpty()) PrefUtils.putString("mpass", passcode);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher:    " + launch.getComponent().getClassName());

        // The launcher class is loaded by name from the resolved launch intent, and setup() runs
        // it through create, start and resume.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // press() is run again from the decor view for each key. Its result is ignored, so a key
        // with no matching button is skipped silently.
        for (char key : System.getProperty("keys", "").toCharArray()) press(screen.getWindow().getDecorView(), key);
        // Runs the main-looper posts from the clicks before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("texts on screen:");
        print(screen.getWindow().getDecorView(), new StringBuilder());
        // Each call removes one intent from the started-activity queue, so the loop ends when the
        // queue is empty.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            System.out.println("started:     " + next.getComponent().getClassName());
        }

        View window = screen.getWindow().getDecorView();
        // The size comes from layout under the qualifiers: 360x640 dp at xhdpi (2×) gives 720x1280
        // px. NATIVE graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws.
        File png = new File("target/start-app.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window:      " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Clicks the button labelled with the key ('*' and '/' press the multiply and divide keys). */
    private static boolean press(View view, char key) {
        // '-' maps to the minus sign "−", not a hyphen; other keys such as digits and '=' are
        // matched as written. The search is depth-first, and the first matching button gets the
        // click.
        String label = key == '*' ? "×" : key == '/' ? "÷" : key == '-' ? "−" : String.valueOf(key);
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), key)) return true;
            }
        }
        return false;
    }

    /** One line a row of views: the shown texts of a layout's text children side by side. */
    private static void print(View view, StringBuilder row) {
        // A view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            row.append("[").append(((TextView) view).getText()).append("] ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // A nested group starts a new line: texts gathered so far are printed first.
                // Sibling texts such as [7] [8] [9] therefore share one line.
                if (child instanceof ViewGroup) flush(row);
                print(child, row);
            }
            flush(row);
        }
    }

    private static void flush(StringBuilder row) {
        // trim drops the space after the last bracket. An empty row prints nothing but is still
        // cleared.
        if (row.length() > 0) System.out.println("  " + row.toString().trim());
        row.setLength(0);
    }
}
