/*
 * Checks that the app's launcher entry resolves to SelectBeautyImage and that the screen, once
 * built by Robolectric, shows its pick-photo button. The first assertion checks the package's
 * launcher resolution, and the second builds the activity from that same launch intent.
 */
package com.rennoto.fotorusphotoeditor;

import android.content.Intent;
import android.view.View;

import com.rennoto.fotorusphotoeditor.beauty.SelectBeautyImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheStartScreen() {
        // The intent is limited to this package, so resolveActivity can only answer with one of
        // this app's launcher activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.rennoto.fotorusphotoeditor");
        assertEquals(SelectBeautyImage.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so the layout is
        // inflated before findViewById runs.
        SelectBeautyImage start = Robolectric.buildActivity(SelectBeautyImage.class, launch).setup().get();
        View pick = start.findViewById(R.id.btnPickPhoto);
        assertNotNull(pick);
        assertEquals(View.VISIBLE, pick.getVisibility());
    }
}
