package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreviewTest extends AppTestBase {
    /** Opens the preview by the intent that the editor's "create" builds. */
    private static shareActivity preview() throws Exception {
        ImageEditActivity editor = openEditor().get();
        editor.findViewById(R.id.shareButton).performClick();
        Intent create = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(shareActivity.class, create).setup().get();
    }

    @Test
    public void showsTheSavedCard() throws Exception {
        shareActivity preview = preview();
        String card = card(preview.getIntent().getStringExtra("filename")).getPath();
        ImageView shown = (ImageView) preview.findViewById(R.id.imageViewPreview);
        assertTrue(BitmapFactory.decodeFile(card).sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));
    }

    @Test
    public void sharesTheCardFileWithTheAppsText() throws Exception {
        shareActivity preview = preview();
        preview.findViewById(R.id.shareButtonPrev).performClick();
        Intent chooser = shadowOf(preview).peekNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("shared via"));
        assertEquals(card(preview.getIntent().getStringExtra("filename")), sharedFile(preview));
    }

    @Test
    public void startNewOpensANewSearchScreen() throws Exception {
        shareActivity preview = preview();
        preview.findViewById(R.id.startNew).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}
