package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EditorTest extends AppTestBase {
    /** The bounds of what is drawn over the red picture. */
    static Rect drawn(ImageEditActivity editor) {
        Rect bounds = null;
        for (int y = 0; y < editor.imageEdited.getHeight(); y++)
            for (int x = 0; x < editor.imageEdited.getWidth(); x++)
                if (editor.imageEdited.getPixel(x, y) != Color.RED)
                    if (bounds == null)
                        bounds = new Rect(x, y, x, y);
                    else
                        bounds.union(x, y);
        return bounds;
    }

    static boolean drawnIn(ImageEditActivity editor, int color) {
        Rect bounds = drawn(editor);
        for (int y = bounds.top; y <= bounds.bottom; y++)
            for (int x = bounds.left; x <= bounds.right; x++)
                if (editor.imageEdited.getPixel(x, y) == color)
                    return true;
        return false;
    }

    private static void click(ImageEditActivity editor, int id, int times) {
        for (int i = 0; i < times; i++)
            editor.findViewById(id).performClick();
    }

    @Test
    public void loadsThePickedPictureWithNameAtItsCentre() throws Exception {
        ImageEditActivity editor = openEditor().get();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("loading your image ...", shadowOf(loading).getMessage());
        assertFalse(loading.isShowing());
        ImageView picture = (ImageView) editor.findViewById(R.id.wantedImageView);
        assertEquals(editor.imageEdited, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(20, editor.fontSize);
        Rect text = drawn(editor);
        assertEquals(100, text.left, 3);
        assertEquals(50, text.bottom, 3);
        assertTrue(drawnIn(editor, Color.CYAN));
    }

    @Test
    public void typingRedrawsTheTextAndAnEmptiedFieldDrawsName() throws Exception {
        ImageEditActivity editor = openEditor().get();
        Bitmap name = editor.imageEdited.copy(Bitmap.Config.ARGB_8888, false);
        EditText field = (EditText) editor.findViewById(R.id.editText);
        field.setText("Happy birthday");
        assertTrue(drawn(editor).width() > 2 * name.getWidth() / 5);
        field.performClick();
        assertEquals("", field.getText().toString());
        assertTrue(name.sameAs(editor.imageEdited));
    }

    @Test
    public void aTouchMovesTheTextThereAndHidesTheHintUntilResume() throws Exception {
        ActivityController<ImageEditActivity> controller = openEditor();
        ImageEditActivity editor = controller.get();
        View picture = editor.findViewById(R.id.wantedImageView);
        assertEquals(320, picture.getWidth());
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 32, 144, 0));
        Rect text = drawn(editor);
        assertEquals(20, text.left, 3);
        assertEquals(90, text.bottom, 3);
        assertEquals(View.GONE, editor.findViewById(R.id.textView10).getVisibility());
        controller.pause().resume();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textView10).getVisibility());

        // A view of another shape than the picture scales each axis by its own ratio.
        picture.getLayoutParams().height = 320;
        picture.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 32, 144, 0));
        assertEquals(45, drawn(editor).bottom, 3);
    }

    @Test
    public void aPictureThatFailsToDownloadClosesTheEditorWithAToast() throws Exception {
        Intent select = selectFirst();
        assertTrue(new File(folder.getRoot(), "red rose.png").delete());
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, select).setup().get();
        waitFor(editor::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not load your image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stylesTheTextByFontSizeAndColour() throws Exception {
        ImageEditActivity editor = openEditor().get();
        Bitmap before = editor.imageEdited.copy(Bitmap.Config.ARGB_8888, false);
        click(editor, R.id.fordFontBtn, 1);
        assertEquals(2, editor.fontPage);
        assertFalse(before.sameAs(editor.imageEdited));
        click(editor, R.id.backFontBtn, 1);
        assertEquals(1, editor.fontPage);
        int width = drawn(editor).width();
        click(editor, R.id.imageButton2, 1);
        assertEquals(24, editor.fontSize);
        assertTrue(drawn(editor).width() > width);
        click(editor, R.id.imageButton, 1);
        assertEquals(20, editor.fontSize);
        ((ColorPicker) editor.findViewById(R.id.picker)).setColor(Color.BLUE);
        assertTrue(drawnIn(editor, Color.BLUE));
        assertFalse(drawnIn(editor, Color.CYAN));
    }

    @Test
    public void fontAndSizeStopAtTheirEnds() throws Exception {
        ImageEditActivity editor = openEditor().get();
        click(editor, R.id.fordFontBtn, 3);
        assertEquals(2, editor.fontPage);
        assertFalse(editor.findViewById(R.id.fordFontBtn).isEnabled());
        click(editor, R.id.backFontBtn, 3);
        assertEquals(0, editor.fontPage);
        assertFalse(editor.findViewById(R.id.backFontBtn).isEnabled());
        click(editor, R.id.imageButton, 6);
        assertEquals(4, editor.fontSize);
        assertFalse(editor.findViewById(R.id.imageButton).isEnabled());
    }

    @Test
    public void createSavesTheEditedCardAndOpensThePreviewOnIt() throws Exception {
        ImageEditActivity editor = openEditor().get();
        editor.findViewById(R.id.shareButton).performClick();
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(shareActivity.class.getName(), preview.getComponent().getClassName());
        File card = card(preview.getStringExtra("filename"));
        Bitmap saved = BitmapFactory.decodeFile(card.getPath());
        assertTrue(saved.sameAs(editor.imageEdited));
        assertFalse(saved.sameAs(editor.image));
    }

    @Test
    public void savesAcrossLaunchesGetIncreasingNumbers() throws Exception {
        ImageEditActivity first = openEditor().get();
        first.findViewById(R.id.shareButton).performClick();
        String firstName = shadowOf(first).getNextStartedActivity().getStringExtra("filename");
        ImageEditActivity second = openEditor().get();
        second.findViewById(R.id.shareButton).performClick();
        String secondName = shadowOf(second).getNextStartedActivity().getStringExtra("filename");
        int number = Integer.parseInt(firstName.replaceAll("\\D", ""));
        assertEquals("greetings" + (number + 1) + ".png", secondName);
        assertTrue(card(firstName).isFile());
        assertTrue(card(secondName).isFile());
    }

    @Test
    public void shareSavesTheCardAndOffersItInTheChooser() throws Exception {
        ImageEditActivity editor = openEditor().get();
        editor.findViewById(R.id.sharebtn).performClick();
        File shared = sharedFile(editor);
        assertTrue(BitmapFactory.decodeFile(shared.getPath()).sameAs(editor.imageEdited));
    }

    @Test
    public void aCardThatCannotBeSavedIsNeitherPreviewedNorShared() throws Exception {
        ImageEditActivity editor = openEditor().get();
        Files.write(card("").toPath(), new byte[0]);
        for (int button : new int[] {R.id.shareButton, R.id.sharebtn}) {
            editor.findViewById(button).performClick();
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Could not save your card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInterstitialAdIsRequestedAndShownOnceLoaded() throws Exception {
        openEditor();
        List<String> ad = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd"))
            ad.add(item.msg);
        assertEquals(List.of("requested", "shown"), ad);
    }
}
