package rgv.project.youtubesearch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as the launcher opens it. With -Dwords it types
 * them, taps search, answers the storage explanation with Continue and grants the request, and
 * waits for the list, against the API stand-in of stubs/. -Dtaps="next next prev" then taps those
 * page buttons. It prints the screen after each step and writes it to target/screen.png.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        ApiStandIn.start();
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void run() throws Exception {
            MainActivity main = launch().get();
            print(main);
            String words = System.getProperty("words", "");
            if (!words.isEmpty()) {
                search(main, words);
                print(main);
            }
            for (String button : System.getProperty("taps", "").split("\\s+")) {
                if (button.isEmpty()) continue;
                tap(main, button.equals("next") ? R.id.nextBtn : R.id.prevBtn);
                waitForList(main);
                System.out.println("[" + button + "]");
                print(main);
            }

            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
        }
    }

    /** Opens MainActivity from the launcher's intent, with INTERNET granted at install as a device does. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Types the words, taps search, answers the storage explanation with Continue and grants it. */
    static void search(MainActivity main, String words) throws InterruptedException {
        ((TextView) main.findViewById(R.id.search_text)).setText(words);
        boolean granted = main.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        tap(main, R.id.search_button);
        if (!granted) {
            pressPositive();
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        waitForList(main);
    }

    /** Presses the positive button (Continue, OK) of the dialog shown last. */
    static void pressPositive() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the download and the thumbnails arrive: the progress dialog closes, each row shows its image. */
    static void waitForList(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv);
        until(() -> {
            Dialog last = ShadowDialog.getLatestDialog();
            boolean loaded = last == null || !last.isShowing();
            for (int row = 0; row < list.getChildCount(); row++) {
                ImageView image = list.getChildAt(row).findViewById(R.id.videoitem_image);
                loaded &= image == null || image.getDrawable() != null;
            }
            return loaded;
        });
    }

    /** Runs the main looper, for ten seconds at most, until what other threads hand back has come. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void print(MainActivity main) {
        ListView list = main.findViewById(R.id.lv);
        System.out.println("search: " + ((TextView) main.findViewById(R.id.search_text)).getText()
                + " | " + ((TextView) main.findViewById(R.id.tv_pages)).getText()
                + " | prev " + (main.findViewById(R.id.prevBtn).isEnabled() ? "on" : "off")
                + ", next " + (main.findViewById(R.id.nextBtn).isEnabled() ? "on" : "off"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            VideoListItem item = (VideoListItem) list.getAdapter().getItem(i);
            System.out.println("  " + (i + 1) + ". " + item.title + " | " + item.channeltitle + " | " + item.published);
        }
    }
}
