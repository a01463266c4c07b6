package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SearchScreenTest extends AppTestBase {
    private static void assertShown(MainActivity main, int... ids) {
        for (int id : ids)
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
    }

    private static ImageView preview(MainActivity main) {
        return (ImageView) main.findViewById(R.id.imageViewPreview);
    }

    @Test
    public void opensWithTitleColourIntroAndHiddenControls() {
        MainActivity main = launch();
        assertEquals("بطاقات", main.getSupportActionBar().getTitle());
        View bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        Bitmap shown = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shown));
        assertEquals(Color.parseColor("#a22043"), shown.getPixel(1, 1));
        assertShown(main, R.id.imageView2, R.id.textView6, R.id.textView7, R.id.textView9);
        assertFalse(((SearchView) main.findViewById(R.id.searchView)).isIconified());
        for (int id : new int[] {R.id.forwardBtn, R.id.backwardBtn, R.id.selectBtn, R.id.startAgain})
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
    }

    @Test
    public void searchShowsFirstPictureAndControls() throws Exception {
        MainActivity main = search("rose");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> shownColor(preview(main)) == Color.RED);
        assertFalse(loading.isShowing());
        assertShown(main, R.id.forwardBtn, R.id.backwardBtn, R.id.selectBtn, R.id.startAgain);
        assertEquals(View.GONE, main.findViewById(R.id.imageView2).getVisibility());
    }

    @Test
    public void forwardAndBackBrowseBothPagesAndForwardStopsAtTheEnd() throws Exception {
        MainActivity main = search("rose");
        waitFor(() -> shownColor(preview(main)) == Color.RED);
        View forward = main.findViewById(R.id.forwardBtn);
        forward.performClick();
        waitFor(() -> shownColor(preview(main)) == Color.WHITE);
        forward.performClick();
        waitFor(() -> shownColor(preview(main)) == Color.YELLOW);
        forward.performClick();
        assertEquals("You haved reached the end of this search", ShadowToast.getTextOfLatestToast());
        assertFalse(forward.isEnabled());
        main.findViewById(R.id.backwardBtn).performClick();
        waitFor(() -> shownColor(preview(main)) == Color.WHITE);
        assertTrue(forward.isEnabled());
    }

    @Test
    public void startAgainOpensANewSearchScreen() throws Exception {
        MainActivity main = search("rose");
        waitFor(() -> shownColor(preview(main)) == Color.RED);
        main.findViewById(R.id.startAgain).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String selected(MainActivity main) {
        main.findViewById(R.id.selectBtn).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getStringExtra("current_url");
    }

    @Test
    public void selectOpensTheEditorOnThePictureShown() throws Exception {
        MainActivity main = search("rose");
        waitFor(() -> shownColor(preview(main)) == Color.RED);
        main.findViewById(R.id.forwardBtn).performClick();
        waitFor(() -> shownColor(preview(main)) == Color.WHITE);
        assertTrue(selected(main).endsWith("/images/white%20rose.png"));
    }

    @Test
    public void selectAfterTheEndOpensTheEditorOnTheLastPicture() throws Exception {
        MainActivity main = search("rose");
        waitFor(() -> shownColor(preview(main)) == Color.RED);
        for (int i = 0; i < 3; i++)
            main.findViewById(R.id.forwardBtn).performClick();
        assertTrue(selected(main).endsWith("/images/yellow%20rose.png"));
    }

    @Test
    public void searchWithNoMatchOrWithTheServiceDownShowsTheToast() throws Exception {
        MainActivity main = search("tulip");
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals("Check your internet connection please", ShadowToast.getTextOfLatestToast());

        standIn.stop();
        ShadowToast.reset();
        search("rose");
        Dialog loadingAgain = ShadowDialog.getLatestDialog();
        waitFor(() -> !loadingAgain.isShowing());
        assertEquals("Check your internet connection please", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThatFailsToDownloadIsSkipped() throws Exception {
        Files.write(new File(folder.getRoot(), "broken rose.png").toPath(), new byte[] {1, 2, 3});
        MainActivity main = search("rose");
        waitFor(() -> shownColor(preview(main)) == Color.RED);
    }
}
