/*
 * Robolectric tests that walk the app from the start screen's gallery pick into the editor, across
 * its two tabs, and through saving to the share screen. Each test drives views with performClick
 * and reads the intents that the shadows recorded. The photo handoff is checked through the static
 * Glob fields the activities share. Pictures come from TestPhotos and are written to real files.
 */
package com.rennoto.fotorusphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.rennoto.fotorusphotoeditor.Fragment_Edit.EditFragment;
import com.rennoto.fotorusphotoeditor.Shareimage.ShareActivity;
import com.rennoto.fotorusphotoeditor.beauty.SelectBeautyImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPhotoOpensTheEditorShowingIt() throws Exception {
        TestPhotos.prepareNativeBuffers();
        SelectBeautyImage start = Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
        start.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity shadow = shadowOf(start);
        // startActivityForResult is also recorded as a plain started activity. Draining it here
        // leaves the editor as the next started activity.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // A file URI lets the content resolver open the PNG inside decode.
        File photo = TestPhotos.write(TestPhotos.face(), folder.newFile("face.png"));
        // receiveResult delivers the result to onActivityResult under the pick's request code.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap picked = Glob.selectedImageBitmap;
        // These checks match what decode promises the editor: a mutable bitmap, ARGB_8888, and the
        // picked file's actual content.
        assertTrue(picked.isMutable());
        assertEquals(Bitmap.Config.ARGB_8888, picked.getConfig());
        assertEquals(TestPhotos.SKIN, picked.getPixel(160, 120));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), next.getComponent().getClassName());

        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, next).setup().get();
        TestPhotos.settle();
        ImageView shown = (ImageView) editor.findViewById(R.id.iv_ImageView);
        // assertSame requires the editor to show the very Bitmap object held in Glob, not a copy.
        assertSame(picked, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void cancelledOrUnreadablePickLeavesTheStartScreen() throws Exception {
        // Glob is static, so a bitmap left by another test is cleared first; otherwise the final
        // null check would not prove anything.
        Glob.selectedImageBitmap = null;
        SelectBeautyImage start = Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
        start.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity shadow = shadowOf(start);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity();
        // A cancelled pick with null data returns early.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        File notAnImage = folder.newFile("notes.txt");
        // An empty text file has no image size, so decode returns null and the toast path runs.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        // Neither result may start the editor, store a bitmap or close the start screen.
        assertNull(shadow.getNextStartedActivity());
        assertNull(Glob.selectedImageBitmap);
        assertFalse(start.isFinishing());
    }

    @Test
    public void backOnTheStartScreenOpensTheExitScreen() {
        SelectBeautyImage start = Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
        start.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void tabsSwitchBetweenTheTwoEditors() {
        ImageEditorActivity editor = TestPhotos.openEditor(TestPhotos.face()).get();
        // Both fragments are looked up by tag, and the beauty tab starts out visible.
        BeautyFragment beauty = (BeautyFragment) editor.getSupportFragmentManager().findFragmentByTag("beauty");
        EditFragment edit = (EditFragment) editor.getSupportFragmentManager().findFragmentByTag("edit");
        assertTrue(beauty.isVisible());
        assertFalse(edit.isVisible());
        editor.findViewById(R.id.tab_edit).performClick();
        assertTrue(edit.isVisible());
        assertFalse(beauty.isVisible());
        editor.findViewById(R.id.tab_beauty).performClick();
        assertTrue(beauty.isVisible());
        assertFalse(edit.isVisible());
    }

    @Test
    public void photoEditorSaveIsShownAndSharedByTheShareScreen() {
        ImageEditorActivity editor = TestPhotos.openEditor(TestPhotos.face()).get();
        // Save is pressed from the edit tab after TestPhotos.settle. The saved file's path is then
        // read from Glob.urlForShareImage.
        editor.findViewById(R.id.tab_edit).performClick();
        TestPhotos.settle();
        editor.findViewById(R.id.iv_Save).performClick();
        File saved = new File(Glob.urlForShareImage);
        assertTrue(saved.exists());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_share_image)).getDrawable()).getBitmap();
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        // The share screen must show an image with the saved file's dimensions.
        assertEquals(file.getWidth(), shown.getWidth());
        assertEquals(file.getHeight(), shown.getHeight());
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser, and the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream extra must be the saved file's URI, sent with type image/jpeg.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
