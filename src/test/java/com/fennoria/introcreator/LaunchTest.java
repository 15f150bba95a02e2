/*
 * Starts the editor, picks an image and a video, and checks the first screen: only the level-1
 * panel shows, the clip list has one laid-out cell per engine clip, and the preview sits above a
 * bottom bar 140 dp tall.
 */
package com.fennoria.introcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennoria.intro.intromaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void opensOnTheClipListWithOneItemPerClip() throws Exception {
        Editor editor = new Editor();
        editor.pick("a.png", "b.mp4");
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.buttons_level1).getVisibility());
        assertEquals(View.GONE, editor.activity.findViewById(R.id.buttons_level2).getVisibility());
        RecyclerView list = editor.activity.findViewById(R.id.recyclerview_level1);
        // The adapter count matches the engine's clip count, and both cells are laid out as
        // children.
        assertEquals(editor.render.getClipCount(), list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount());
        View preview = editor.activity.findViewById(R.id.preview);
        View bar = editor.activity.findViewById(R.id.fragment_bar_bottom);
        assertTrue(preview.getHeight() > 0 && preview.getBottom() <= bar.getTop());
        // 140 dp converted to pixels with the screen density and rounded, as the bar's layout
        // height.
        assertEquals(Math.round(140 * bar.getResources().getDisplayMetrics().density), bar.getHeight());
    }
}
