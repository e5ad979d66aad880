/*
 * Creates both editor fragments once in the same container and switches between them by hiding one
 * and showing the other, so each keeps its state while hidden. The selected state of the tab
 * buttons mirrors which fragment is visible. Back presses and layout onClick calls are routed to
 * the beauty editor.
 */
package com.rennoto.fotorusphotoeditor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.rennoto.fotorusphotoeditor.Fragment_Edit.EditFragment;

/**
 * Hosts the beauty editor and the photo editor, one shown at a time under a row of two tabs.
 */
public class ImageEditorActivity extends AppCompatActivity {

    /** The tab row; the photo editor hides it while a tool is open. */
    public static LinearLayout tabLayout;

    private BeautyFragment beautyFragment;
    private EditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the FragmentManager has already restored both fragments, so they are
        // looked up by tag instead of being added a second time.
        beautyFragment = (BeautyFragment) fm.findFragmentByTag("beauty");
        editFragment = (EditFragment) fm.findFragmentByTag("edit");
        if (beautyFragment == null) {
            beautyFragment = new BeautyFragment();
            // Created together with the beauty fragment because both tags are added in one
            // transaction, so either both exist or neither does.
            editFragment = new EditFragment();
            fm.beginTransaction()
                    .add(R.id.editor_container, beautyFragment, "beauty")
                    .add(R.id.editor_container, editFragment, "edit")
                    .hide(editFragment)
                    .commitNow();
        }
        findViewById(R.id.tab_beauty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(beautyFragment, editFragment);
            }
        });
        findViewById(R.id.tab_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(editFragment, beautyFragment);
            }
        });
        // Read from the fragment rather than assumed, because a restored activity may come back
        // with the edit tab showing.
        findViewById(R.id.tab_beauty).setSelected(!beautyFragment.isHidden());
        findViewById(R.id.tab_edit).setSelected(beautyFragment.isHidden());
    }

    private void showTab(Fragment show, Fragment hide) {
        getSupportFragmentManager().beginTransaction().hide(hide).show(show).commitNow();
        findViewById(R.id.tab_beauty).setSelected(show == beautyFragment);
        findViewById(R.id.tab_edit).setSelected(show == editFragment);
    }

    /** The beauty editor's layouts name this handler with android:onClick, which Android calls here. */
    public void myClickHandler(View v) {
        beautyFragment.myClickHandler(v);
    }

    @Override
    public void onBackPressed() {
        // While the beauty editor is shown it handles back itself; otherwise the activity's
        // default back handling runs.
        if (beautyFragment.isVisible()) {
            beautyFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
