/*
 * Drives the word editor, opened in create mode with both sides already typed, through each way of
 * attaching a picture and checks the result. Gallery and camera requests are caught with
 * Robolectric's activity shadow and answered with a small PNG that the test writes, after which
 * closing the editor must save one record carrying media. The image search is checked two ways: it
 * opens a web page with the word in the query, and after three earlier searches it shows another
 * dialog instead. Several checks also require every visible tappable control to carry text or a
 * description.
 */
package com.syladex.fc.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType;
import com.syladex.fc.infrastructure.managers.hints.HintManager;
import com.syladex.fc.presentation.dialogfragments.image_loader.GoogleImageLoaderDialog;
import com.syladex.fc.presentation.features.word_editing.WordEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** A picture for a word from the gallery or the camera (answered with an image made here), and the image search page. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    private IBase base;
    private WordEditActivity editor;

    @Before
    public void setUp() throws Exception {
        // The intro is marked done before the category is made whose id the intent carries.
        WordsTestHelper.introDone();
        base = WordsTestHelper.category();
        Intent intent = new Intent(WordsTestHelper.app(), WordEditActivity.class)
                .putExtra(WordEditActivity.ACTIVITY_PARAM.CATEGORY_ID.name(), base.getId())
                .putExtra(WordEditActivity.ACTIVITY_PARAM.MODE_ID.name(), WordEditActivity.DIALOG_MODE.CREATE.getId());
        editor = WordEditTest.openEditor(intent);
        // Both sides are filled so saving is not refused for an empty side, leaving each test only
        // the picture to add.
        WordEditTest.type(editor, "cat", "кот");
    }

    /**
     * Writes a solid red PNG of 64 by 48 pixels and closes the stream itself, so each caller
     * passes a fresh stream. PNG is lossless, so the quality value of 100 has no effect.
     */
    private static void writeImage(OutputStream out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The camera writes where the content uri points: the app's cache file of that name. */
    private static File find(File dir, String name) {
        // Searches depth first and returns the first file whose name matches. listFiles gives null
        // for a path that is not a readable directory, which is treated as having no children, and
        // null comes back when nothing matches.
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) {
            if (f.getName().equals(name)) return f;
            File found = f.isDirectory() ? find(f, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    private void assertSavedWithPicture() throws Exception {
        // The condition never holds, so this idles the main looper for the whole wait of about
        // five seconds, giving the picked image time to be processed before the editor closes.
        TranslationTest.waitFor(() -> false);
        WordEditTest.close(editor);
        assertEquals(1, base.getRecords().size());
        // Exactly one new record, and it must hold media, not only the two words.
        assertNotNull(base.getRecords().get(0).getMedia());
    }

    @Test
    public void galleryPicture() throws Exception {
        editor.findViewById(R.id.textview_image).performClick();   // opens the picture section
        assertEquals("[]", WordsTestHelper.wordlessControls(editor.getWindow().getDecorView()).toString());
        editor.findViewById(R.id.linearlayout_button_image_from_gallery).performClick();
        TranslationTest.waitFor(() -> false);
        // The gallery button must have started an activity for a result; this captured request is
        // the one answered below.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(request);
        File picked = new File(editor.getCacheDir(), "picked.png");
        writeImage(new FileOutputStream(picked));
        // The reply is RESULT_OK with a file uri pointing at the image just written into the cache
        // directory.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertSavedWithPicture();
    }

    @Test
    public void cameraPicture() throws Exception {
        // A camera is declared on the shadow package manager before the camera button is clicked.
        shadowOf(editor.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        editor.findViewById(R.id.linearlayout_button_image_from_camera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(request);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri's last segment names the file. The cache directory is searched for it and
        // the image is written there, as a camera app writes to that uri.
        writeImage(new FileOutputStream(find(editor.getCacheDir(), output.getLastPathSegment())));
        // The result intent is empty because the picture already sits at the output location.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertSavedWithPicture();
    }

    @Test
    public void imageSearchOpensItsPage() throws Exception {
        // With the agreement accepted and the tips hint marked shown, the click goes straight to
        // the search dialog.
        WordsTestHelper.app().getProvider().getInfrastructure().getManagers().getAgreementManager().setAccepted(AgreementType.GOOGLE_IMAGES, true);
        WordsTestHelper.app().getProvider().getInfrastructure().getManagers().getHintManager().setDisplayed(HintManager.Types.GOOGLE_IMAGES_TIPS, true);
        editor.findViewById(R.id.linearlayout_button_image_from_google).performClick();
        TranslationTest.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag(GoogleImageLoaderDialog.TAG) != null);
        Fragment dialog = editor.getSupportFragmentManager().findFragmentByTag(GoogleImageLoaderDialog.TAG);
        assertNotNull(dialog);
        WebView web = dialog.requireView().findViewById(R.id.googleWebView);
        TranslationTest.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The query may hold either the English word or the URL-encoded Russian one. The URL
        // itself is the failure message.
        assertTrue(url, url.contains("www.google.com/search?tbm=isch&q=") && (url.contains("cat") || url.contains(Uri.encode("кот"))));
        assertEquals("[]", WordsTestHelper.wordlessControls(dialog.requireView()).toString());
    }

    @Test
    public void aFreeUsersFourthImageSearchOffersPremium() throws Exception {
        // Three earlier searches are counted, so this click is the fourth.
        WordsTestHelper.app().getProvider().getServices().getGoogleImageTimesCounter().addTimes(3);
        editor.findViewById(R.id.linearlayout_button_image_from_google).performClick();
        TranslationTest.waitFor(() -> false);
        // No search dialog fragment is added; the latest plain dialog must be showing instead.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(GoogleImageLoaderDialog.TAG));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[]", WordsTestHelper.wordlessControls(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
    }
}
