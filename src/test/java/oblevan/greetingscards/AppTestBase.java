package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SearchView;

import imagesearch.SearchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Serves test pictures with the search stand-in and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    SearchStandIn standIn;

    @Before
    public void startSearchService() throws IOException {
        picture("red rose.png", Color.RED);
        picture("white rose.png", Color.WHITE);
        picture("yellow rose.png", Color.YELLOW);
        standIn = new SearchStandIn(folder.getRoot(), 0, 2);
        System.setProperty("search.url", standIn.url());
    }

    @After
    public void stopSearchService() {
        standIn.stop();
    }

    void picture(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("oblevan.greetingscards");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static MainActivity search(String query) {
        MainActivity main = launch();
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(query, true);
        return main;
    }

    /** Idles the main looper until done holds, while the app's tasks run on their threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static int shownColor(ImageView view) {
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        return drawable == null || drawable.getBitmap() == null ? 0 : drawable.getBitmap().getPixel(0, 0);
    }

    /** Searches, waits for the first picture and returns the intent that Select builds for it. */
    static Intent selectFirst() throws InterruptedException {
        MainActivity main = search("red");
        waitFor(() -> shownColor((ImageView) main.findViewById(R.id.imageViewPreview)) == Color.RED);
        main.findViewById(R.id.selectBtn).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the editor on the first picture by the intent Select builds. */
    static ActivityController<ImageEditActivity> openEditor() throws InterruptedException {
        ActivityController<ImageEditActivity> editor = Robolectric.buildActivity(ImageEditActivity.class, selectFirst()).setup();
        waitFor(() -> editor.get().imageEdited != null);
        return editor;
    }

    static File card(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), "greetings/" + fileName);
    }

    /** The file that the share chooser started from the activity offers. */
    static File sharedFile(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getName().matches("greetings\\d+\\.png") && file.isFile());
        return file;
    }
}
