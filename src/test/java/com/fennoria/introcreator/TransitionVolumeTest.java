/*
 * Checks the clip-and-transition list and the volume panel of the bottom bar after picking an
 * image, a video, another image and an mp3. The list places a transition slot between clips, and
 * selecting a slot can seek the engine. The volume panel shows rates given to it and writes only
 * user changes to the engine through NativeInterface. Backup and restore keep the engine's volume
 * for the selected clip.
 */
package com.fennoria.introcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fennoria.intro.intromaker.R;
import com.wondershare.filmorago.model.EditItem;
import com.wondershare.filmorago.view.adapter.ItemAdapter;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionVolumeTest {

    private Editor editor;

    @Before
    public void start() throws Exception {
        editor = new Editor();
        editor.pick("a.png", "b.mp4", "c.jpg", "d.mp3");
    }

    private SeekBar bar(int id) {
        return editor.activity.findViewById(id);
    }

    /**
     * Each DPAD_LEFT key-down lowers the seek bar by one key step; the volume test shows 3 presses
     * taking 150 to 120, so a step is 10 there.
     */
    private void dragLeft(int id, int steps) {
        for (int i = 0; i < steps; i++) {
            bar(id).onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
    }

    @Test
    public void transitionSlotsSitBetweenClipsAndSeekToTheirClip() {
        // No clip item is selected before the list is shown.
        assertNull(editor.bar.getSelectedClipItem());
        editor.bar.showLevelList(editor.bar.loadClipAndTransitionList(), 4);
        assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level4));
        RecyclerView list = editor.activity.findViewById(R.id.recyclerview_level4);
        ItemAdapter items = (ItemAdapter) list.getAdapter();
        // The five entries are three clips and two slots; the mp3 gets no entry, and entry i uses
        // clip (i + 1) / 2, so 0→0, 1→1, 2→1, 3→2 and 4→2.
        assertEquals(5, items.getItemCount());
        for (int i = 0; i < 5; i++) {
            NativeClip clip = editor.render.getClip((i + 1) / 2);
            assertEquals(clip.getVideoClipId(), items.getItem(i).getItemId());
            // Odd entries are transition slots, which carry the id of the clip after them and the
            // transition icon; even entries carry the clip icon.
            assertEquals(i % 2 == 1 ? R.drawable.main_btn_transition_add_selector : R.mipmap.main_clip_img_default,
                    items.getItem(i).getIconRes());
        }

        // Slot n is child 2n + 1, so slot 1 selects child 3; passing true seeks track 0 to 8.0.
        editor.bar.updateClipSelectStatus(1, true);
        Editor.idle();
        assertTrue(list.getChildAt(3).isSelected());
        assertEquals(8.0, NativeInterface.getCurrentTrackTime(0), 0);
        NativeInterface.seek(0, 1.0, 0);
        // Passing false selects without seeking, so the time set just before, 1.0, stays.
        editor.bar.updateClipSelectStatus(2, false);
        assertEquals(1.0, NativeInterface.getCurrentTrackTime(0), 0);
        editor.bar.updateClipSelectStatus(0, true);
        Editor.idle();
        assertTrue(list.getChildAt(1).isSelected());
        assertEquals(3.0, NativeInterface.getCurrentTrackTime(0), 0);

        // Selecting entry 4, the last clip, makes entry 3, the slot before it, the selected clip
        // item, while entry 4 becomes the current clip.
        editor.bar.selectClipItem(items.getItem(4));
        assertSame(items.getItem(3), editor.bar.getSelectedClipItem());
        assertSame(items.getItem(4), editor.bar.getCurrentClip());
    }

    @Test
    public void volumePanelSetsTheRatesThatTheUserChooses() {
        NativeClip clip = editor.render.getClip(1);
        NativeClip music = editor.render.getMusicClip();
        // The panel shows 150% and 80% and sets the seek bars, but the engine's clip rate stays at
        // 100 until the user moves a bar.
        editor.bar.updateVolumeControls(clip, music, 150, 80);
        assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level5));
        assertEquals("150%", editor.text(R.id.clip_volume_value));
        assertEquals("80%", editor.text(R.id.music_volume_value));
        assertEquals(150, bar(R.id.clip_volume_seekbar).getProgress());
        assertEquals(80, bar(R.id.music_volume_seekbar).getProgress());
        assertEquals(R.drawable.main_btn_sound_on_selector, editor.iconRes(R.id.clip_mute_btn));
        assertEquals(R.drawable.main_btn_music_on_selector, editor.iconRes(R.id.music_mute_btn));
        assertEquals(100, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));

        // Three steps down from 150 give 120, which goes to both the engine and the label.
        dragLeft(R.id.clip_volume_seekbar, 3);
        assertEquals(120, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
        assertEquals("120%", editor.text(R.id.clip_volume_value));
        // Eight steps of 10 take the music from 80 to 0, which mutes it and switches to the
        // music-off icon.
        dragLeft(R.id.music_volume_seekbar, 8);
        assertEquals(0, NativeInterface.getClipVolumeRate(music.getAudioClipId()));
        assertEquals(R.drawable.main_btn_music_off_selector, editor.iconRes(R.id.music_mute_btn));
        // A progress set from code leaves the engine rate at 120.
        bar(R.id.clip_volume_seekbar).setProgress(40);
        assertEquals(120, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
        // The mute button sets the clip's engine rate to 0 and shows 0%.
        editor.click(R.id.clip_mute_btn);
        assertEquals(0, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
        assertEquals("0%", editor.text(R.id.clip_volume_value));
    }

    @Test
    public void volumePanelWithoutClipsShowsNone() {
        // With null clips, both labels read None, both bars are disabled and the clip icon shows
        // sound off.
        editor.bar.updateVolumeControls(null, null, 100, 100);
        assertEquals("None", editor.text(R.id.clip_volume_value));
        assertEquals("None", editor.text(R.id.music_volume_value));
        assertFalse(bar(R.id.clip_volume_seekbar).isEnabled());
        assertFalse(bar(R.id.music_volume_seekbar).isEnabled());
        assertEquals(R.drawable.main_btn_sound_off_selector, editor.iconRes(R.id.clip_mute_btn));
    }

    @Test
    public void applyVolumeCopiesTheEnginesVolumeIntoTheClip() {
        editor.bar.selectClip(2);
        NativeClip clip = editor.render.getClip(2);
        // The rate is written straight to the engine, and applyVolumeToClip returns the selected
        // clip 2; after a backup, restore brings back 70 over the later 20.
        NativeInterface.setClipVolumeRate(clip.getAudioClipId(), 70);
        assertSame(clip, editor.bar.applyVolumeToClip());
        editor.bar.backupClip();
        NativeInterface.setClipVolumeRate(clip.getAudioClipId(), 20);
        editor.bar.restoreClip();
        assertEquals(70, NativeInterface.getClipVolumeRate(clip.getAudioClipId()));
    }
}
