/*
 * Robolectric tests of the clip list and the single-clip page. Each test builds a new Editor,
 * picks media through the file picker, and drives the bar by clicks, synthetic touch events and
 * direct calls. Results are read back from the render service's clips and NativeInterface times,
 * from the labels, icons and visibility of views, and from log lines under the trackerpro tag.
 * Several tests idle the main looper or wait, because thumbnail loads and touch handling finish
 * after the call that starts them returns.
 */
package com.fennoria.introcreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.fennoria.intro.intromaker.R;
import com.wondershare.filmorago.model.EditItem;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipListTest {

    private Editor editor;

    @Before
    public void start() {
        editor = new Editor();
    }

    /**
     * Sends one MotionEvent at x with a fixed y of 24. All events of a gesture share the down
     * time, and each event is recycled after dispatch.
     */
    private static void touch(View view, int action, float x, long down) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 24, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A long press on the clip list's first cell, then a drag to the right.
     */
    private void dragFirstClipTo(float x) {
        RecyclerView list = editor.activity.findViewById(R.id.recyclerview_level1);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 32, down);
        // Holding past the long-press timeout plus 50 ms lets ItemTouchHelper start the drag
        // before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // Moves in 10 px steps from 40 up to x, idling 20 ms after each step; for x 180 that is 15
        // moves.
        for (float at = 40; at <= x; at += 10) {
            touch(list, MotionEvent.ACTION_MOVE, at, down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(list, MotionEvent.ACTION_UP, x, down);
        // Idles 500 ms so the drop finishes before the caller reads the clips.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private List<String> clipFiles() {
        List<String> files = new ArrayList<>();
        for (EditItem clip : editor.bar.loadClipList()) {
            // Keeps the part after the last slash, so /x/a.png gives a.png. A path with no slash
            // stays whole.
            files.add(clip.getThumbPath().substring(clip.getThumbPath().lastIndexOf('/') + 1));
        }
        return files;
    }

    @Test
    public void pickedFilesBecomeClipsWithThumbnailsAndAudioTheMusic() throws Exception {
        // Picking returns the launched intent, which asks for images, videos and audio at once.
        Intent picker = editor.pick("a.png", "b.mp4", "c.mp3");
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertArrayEquals(new String[]{"image/*", "video/*", "audio/*"},
                picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Images and videos become clips in pick order, while the audio file becomes the music
        // clip, so the clip count is 2.
        assertEquals("image", editor.render.getClip(0).getResourceType());
        assertEquals("video", editor.render.getClip(1).getResourceType());
        assertEquals(2, editor.render.getClipCount());
        assertEquals(Arrays.asList("a.png", "b.mp4"), clipFiles());
        assertEquals(Arrays.asList("0", "1"), editor.labels(R.id.recyclerview_level1));
        assertTrue(editor.render.getMusicClip().getMediaPath().endsWith("c.mp3"));
        RecyclerView list = editor.activity.findViewById(R.id.recyclerview_level1);
        // The first cell's thumbnail loads asynchronously, so the test waits until its icon is no
        // longer the default image.
        Editor.waitFor(() -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.item_icon))
                .getDrawable()).getCreatedFromResId() != R.mipmap.main_clip_img_default);
        assertNotEquals(R.mipmap.main_clip_img_default, shadowOf(((ImageView) list.getChildAt(0)
                .findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());

        // A second audio pick replaces the music and adds no clip.
        editor.pick("d.mp3");
        assertTrue(editor.render.getMusicClip().getMediaPath().endsWith("d.mp3"));
        assertEquals(2, editor.render.getClipCount());
    }

    @Test
    public void cancelledPickAddsNothing() {
        // Cancelling the picker with no data adds neither clips nor music.
        editor.click(R.id.clip_add);
        Intent picker = shadowOf(editor.activity).getNextStartedActivity();
        shadowOf(editor.activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(0, editor.render.getClipCount());
        assertNull(editor.render.getMusicClip());
    }

    @Test
    public void confirmModeLaysTheClipsEndToEnd() throws Exception {
        editor.pick("a.png", "b.mp4");
        // Add mode 2 turns the add button into OK. Clicking it then sets start times of 0 and 5.0
        // for the two clips, which are reordered here first, and opens no picker.
        editor.bar.setAddMode(2);
        assertEquals(R.drawable.main_btn_ok_selector, editor.iconRes(R.id.clip_add_button));
        assertEquals("OK", editor.text(R.id.clip_add_text));
        editor.render.moveClip(1, 0);
        editor.click(R.id.clip_add);
        assertEquals(0.0, NativeInterface.getClipStartTime(editor.render.getClip(0).getVideoClipId(), true), 0);
        assertEquals(5.0, NativeInterface.getClipStartTime(editor.render.getClip(1).getVideoClipId(), true), 0);
        assertEquals(null, shadowOf(editor.activity).getNextStartedActivity());

        // Add mode 1 restores the Add icon and label.
        editor.bar.setAddMode(1);
        assertEquals(R.drawable.main_btn_add_selector, editor.iconRes(R.id.clip_add_button));
        assertEquals("Add", editor.text(R.id.clip_add_text));
    }

    @Test
    public void singleClipPagePagesThroughTheClips() throws Exception {
        editor.pick("a.png", "b.mp4", "c.jpg");
        // Hidden first, so the test can see showSingleClip make it visible again.
        editor.activity.findViewById(R.id.fragment_bar_left).setVisibility(View.GONE);
        editor.bar.showSingleClip();
        assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level2));
        assertEquals(View.VISIBLE, editor.visibility(R.id.fragment_bar_left));
        assertEquals("1 of 3", editor.text(R.id.text_page_show));
        Editor.waitFor(() -> editor.iconRes(R.id.button_clip) != R.mipmap.main_clip_img_default);
        assertNotEquals(R.mipmap.main_clip_img_default, editor.iconRes(R.id.button_clip));

        // Paging up on the first clip stays at 1 of 3. Paging down seeks to the next clip's start,
        // which is 3.0 for the second clip.
        editor.click(R.id.main_page_up);
        assertEquals("1 of 3", editor.text(R.id.text_page_show));
        editor.click(R.id.main_page_down);
        assertEquals("2 of 3", editor.text(R.id.text_page_show));
        assertEquals(3.0, editor.render.getCurrentClipStartTime(), 0);
        // Two more page-downs stop at 3 of 3 rather than wrapping, and the track then sits at 8.0.
        editor.click(R.id.main_page_down);
        editor.click(R.id.main_page_down);
        assertEquals("3 of 3", editor.text(R.id.text_page_show));
        assertEquals(8.0, NativeInterface.getCurrentTrackTime(0), 0);
        editor.click(R.id.main_page_up);
        assertEquals("2 of 3", editor.text(R.id.text_page_show));

        View thumbnail = editor.activity.findViewById(R.id.button_clip);
        long down = SystemClock.uptimeMillis();
        // A leftward swipe on the thumbnail turns 2 of 3 into 3 of 3. It goes down at 45, moves
        // through 35, 25 and 15, and lifts at 5, with events 5 ms apart.
        for (int x = 45; x >= 5; x -= 10) {
            touch(thumbnail, x == 45 ? MotionEvent.ACTION_DOWN : x == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, down);
            SystemClock.sleep(5);
        }
        Editor.idle();
        assertEquals("3 of 3", editor.text(R.id.text_page_show));
    }

    @Test
    public void addAndPageButtonsRecordTheirEvents() throws Exception {
        editor.pick("a.png");
        editor.bar.showSingleClip();
        editor.click(R.id.main_page_down);
        editor.click(R.id.main_page_up);
        List<String> events = new ArrayList<>();
        // Reads every message logged under trackerpro, in order: the pick's add, then next, then
        // prev.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("trackerpro")) {
            events.add(item.msg);
        }
        assertEquals(Arrays.asList("Edit/add", "Edit-Clip/next", "Edit-Clip/prev"), events);
    }

    @Test
    public void editMenuFollowsTheClipType() throws Exception {
        editor.pick("a.png", "b.mp4");
        editor.bar.selectClip(0);
        editor.bar.showLevelList(editor.bar.buildMenuItems(), 2);
        assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level2));
        // The first menu entry follows the clip type, Duration for the image and Trim for the
        // video, and the menu has 11 entries.
        assertEquals(Arrays.asList("Duration", "Text", "Filters", "Overlays", "Elements"),
                editor.labels(R.id.recyclerview_level2).subList(0, 5));
        editor.bar.selectClip(1);
        editor.bar.showLevelList(editor.bar.buildMenuItems(), 2);
        assertEquals(Arrays.asList("Trim", "Text", "Filters", "Overlays", "Elements"),
                editor.labels(R.id.recyclerview_level2).subList(0, 5));
        assertEquals(11, editor.bar.buildMenuItems().size());
    }

    @Test
    public void dragMovesTheClipInTheRenderServiceUntilDisabled() throws Exception {
        editor.pick("a.png", "b.mp4", "c.jpg");
        // Dragging the first cell right puts a.png last. Once drag is disabled, the same gesture
        // changes nothing.
        dragFirstClipTo(180);
        assertEquals(Arrays.asList("b.mp4", "c.jpg", "a.png"), clipFiles());
        editor.bar.refreshClipList();
        editor.bar.setDragEnabled(false);
        dragFirstClipTo(180);
        assertEquals(Arrays.asList("b.mp4", "c.jpg", "a.png"), clipFiles());
    }

    @Test
    public void clipListCallsSelectDeleteAndHighlight() throws Exception {
        editor.pick("a.png", "b.mp4", "c.jpg");
        RecyclerView list = editor.activity.findViewById(R.id.recyclerview_level1);
        // Both calls highlight the target cell after the looper idles, and getChildViewAt returns
        // that cell's view.
        editor.bar.updateClipSelectStatus(1, false);
        Editor.idle();
        assertTrue(list.getChildAt(1).isSelected());
        editor.bar.selectClipPosition(2);
        Editor.idle();
        assertTrue(list.getChildAt(2).isSelected());
        assertEquals(list.getChildAt(2), editor.bar.getChildViewAt(2));

        editor.bar.selectClip(0);
        // selectNextClip stops at the last clip, 2, instead of wrapping.
        editor.bar.selectNextClip();
        assertEquals(1, editor.bar.getCurrentClip().getPosition());
        editor.bar.selectNextClip();
        editor.bar.selectNextClip();
        assertEquals(2, editor.bar.getCurrentClip().getPosition());

        // Deleting moves the current clip back one, from 2 to 1 to 0. Deleting again with one clip
        // left keeps the same current item.
        editor.bar.deleteCurrentClip();
        assertEquals(1, editor.bar.getCurrentClip().getPosition());
        editor.bar.deleteCurrentClip();
        EditItem last = editor.bar.getCurrentClip();
        assertEquals(0, last.getPosition());
        editor.bar.deleteCurrentClip();
        assertEquals(last, editor.bar.getCurrentClip());

        // After refreshClipList the list still shows three cells.
        editor.bar.refreshClipList();
        assertEquals(3, editor.labels(R.id.recyclerview_level1).size());
    }

    @Test
    public void emptyListsAndOutOfRangePositionsChangeNothing() throws Exception {
        // With no clips, showSingleClip leaves the second-level buttons hidden, and loadClipList
        // returns an empty list.
        editor.bar.showSingleClip();
        assertEquals(View.GONE, editor.visibility(R.id.buttons_level2));
        assertTrue(editor.bar.loadClipList().isEmpty());

        editor.pick("a.png", "b.mp4");
        editor.bar.selectClip(1);
        EditItem current = editor.bar.getCurrentClip();
        // Out-of-range positions, 5 and -1 here, leave the current clip unchanged.
        // selectClipAtIndex(7) also leaves the start time at 0.0 and the current clip unchanged.
        editor.bar.selectClip(5);
        editor.bar.selectClip(-1);
        assertEquals(current, editor.bar.getCurrentClip());
        editor.render.seekToClip(0, 0);
        editor.bar.selectClipAtIndex(7);
        assertEquals(0.0, editor.render.getCurrentClipStartTime(), 0);
        assertEquals(current, editor.bar.getCurrentClip());
    }

    @Test
    public void clipWithoutMediaIsSkippedButKeepsItsPosition() throws Exception {
        editor.pick("a.png", "b.mp4");
        // A bare NativeClip inserted at index 1 is left out of loadClipList, but the next item
        // keeps render index 2 as its position.
        editor.render.getNativeClips().add(1, new NativeClip());
        List<EditItem> clips = editor.bar.loadClipList();
        assertEquals(2, clips.size());
        assertEquals(0, clips.get(0).getPosition());
        assertEquals(2, clips.get(1).getPosition());
    }
}
