/*
 * Checks the bottom bar's effect lists for filters, overlays, elements and titles against a single
 * picked clip. The tests cover which group and items each list shows, which item is selected from
 * the clip's current effect, what the none control removes, and how back, restore and handler
 * messages change the panels. Every test starts from the Editor built in start, with an image and
 * a video picked and clip 0 selected, so the bar acts on that clip. The helper open switches the
 * bar to one type and returns the live items of the first group in the level-3 list, which later
 * steps read and extend directly.
 */
package com.fennoria.introcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennoria.intro.intromaker.R;
import com.wondershare.filmorago.helper.FragmentHelper;
import com.wondershare.filmorago.model.CaptionStyle;
import com.wondershare.filmorago.model.EditItem;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectListTest {

    /**
     * Edit-type codes passed to setEditType, updateLevelList and the selection methods; 262336,
     * used further down, is none of these four.
     */
    private static final int FILTER = 262176;
    private static final int OVERLAY = 262192;
    private static final int ELEMENT = 262208;
    private static final int TITLE = 262224;
    private Editor editor;
    /**
     * The engine clip at index 0, whose effects the tests set through NativeInterface and then
     * read back.
     */
    private NativeClip clip;

    @Before
    public void start() throws Exception {
        editor = new Editor();
        // Two files give two clips, so index 0 exists for both selectClip and getClip below.
        editor.pick("a.png", "b.mp4");
        // The clip is selected before getClip so that the bar's selection and the clip field refer
        // to the same clip.
        editor.bar.selectClip(0);
        clip = editor.render.getClip(0);
    }

    /**
     * Returns the sub-items of item 0 of the level-3 adapter, which is the In-app group in the
     * test below; since the list is the adapter's own, isSelected and added items show up in later
     * checks.
     */
    private List<EditItem> open(int type) {
        editor.bar.setEditType(type);
        // The -1 second argument is compared later with 0.5f, which rebuilds the same panel.
        editor.bar.updateLevelList(type, -1);
        return editor.adapter(R.id.recyclerview_level3).getItem(0).getSubItems();
    }

    @Test
    public void effectListsShowTheBuiltInGroupOfEachType() {
        // Four parallel arrays indexed by t: the edit type, its name resource, its effect id array
        // and the label of its none control.
        int[] types = {FILTER, OVERLAY, ELEMENT, TITLE};
        int[] names = {R.array.video_filter_name, R.array.video_overlay_name, R.array.video_element_name,
                R.array.video_title_name};
        String[][] ids = {NativeInterface.FILTER_ARRAY, NativeInterface.OVERLAY_ARRAY,
                NativeInterface.ELEMENT_ARRAY, NativeInterface.CAPTION_ARRAY};
        String[] none = {"No filter", "No overlay", "No element", "No title"};
        for (int t = 0; t < types.length; t++) {
            List<EditItem> items = open(types[t]);
            assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level3));
            assertEquals(Arrays.asList("In-app"), editor.labels(R.id.recyclerview_level3));
            assertEquals(none[t], editor.text(R.id.txt));
            // The count comes from the NativeInterface id array, and each item's name and effect
            // are read from the same index of the name resource and the id array, so these two
            // arrays must stay in the same order.
            assertEquals(ids[t].length, items.size());
            for (int i = 0; i < items.size(); i++) {
                assertEquals(editor.activity.getResources().getStringArray(names[t])[i], items.get(i).getName());
                assertEquals(ids[t][i], items.get(i).getEffect());
            }
            // Moving to level 1 and then calling updateLevelList with 0.5f must bring back the
            // level-3 panel with the same single In-app group.
            editor.bar.showLevelList(null, 1);
            editor.bar.updateLevelList(types[t], 0.5f);
            assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level3));
            assertEquals(Arrays.asList("In-app"), editor.labels(R.id.recyclerview_level3));
        }

        // The speed list at level 3 hides the none button; because item 6 is fastest, the list has
        // at least seven entries.
        editor.bar.showLevelList(editor.bar.loadSpeedList(), 3);
        assertEquals(View.GONE, editor.visibility(R.id.bottom_left_none));
        assertEquals(Arrays.asList("Slowest", "Slower"), editor.labels(R.id.recyclerview_level3).subList(0, 2));
        assertEquals(R.string.main_btn_speed_type_fastest, editor.adapter(R.id.recyclerview_level3).getItem(6).getNameRes());
        // After the cached lists are cleared, loadCaptionItems returns 16 flat items, and the
        // first is not a group, unlike the effect lists.
        editor.bar.clearItemLists();
        List<EditItem> captions = editor.bar.loadCaptionItems();
        assertEquals(16, captions.size());
        assertFalse(captions.get(0).isGroup());

        // The test keeps this one params object across both setEditType calls, so it relies on
        // setEditType editing these same rules: 262336 clears ALIGN_PARENT_LEFT and FILTER sets it
        // back to TRUE.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                editor.activity.findViewById(R.id.recyclerview_level3).getLayoutParams();
        editor.bar.setEditType(262336);
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        editor.bar.setEditType(FILTER);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    public void selectionFollowsTheClipsEffects() {
        List<EditItem> filters = open(FILTER);
        // The filter is set in the engine, not through the list, so with a null id
        // applyEffectSelection must read the clip's effect, mark index 3 only, return true and
        // leave the none title unselected.
        NativeInterface.setClipVideoEffect(clip.getVideoClipId(), NativeInterface.FILTER_ARRAY[3], false);
        assertTrue(editor.bar.applyEffectSelection(null, FILTER));
        assertTrue(filters.get(3).isSelected());
        assertFalse(filters.get(2).isSelected());
        assertFalse(editor.bar.isTitleSelected());
        // findEffectSelection maps an effect id to its display name.
        assertEquals("Sepia", editor.bar.findEffectSelection(NativeInterface.FILTER_ARRAY[3], FILTER));

        List<EditItem> overlays = open(OVERLAY);
        // The overlay is attached as its own engine clip, and the selection still finds index 2
        // through that attachment.
        clip.setAttachOverlayClip(NativeInterface.addClip(9, NativeInterface.OVERLAY_ARRAY[2]));
        assertTrue(editor.bar.applyEffectSelection(null, OVERLAY));
        assertTrue(overlays.get(2).isSelected());

        // With a caption style shown in the left bar and no element attached, applying the element
        // selection returns false, selects the none title and also deselects the left
        // caption-style button.
        FragmentHelper.getLeftBar(editor.activity).showCaptionStyle(CaptionStyle.PLAIN, 1);
        open(ELEMENT);
        assertFalse(editor.bar.applyEffectSelection(null, ELEMENT));
        assertTrue(editor.bar.isTitleSelected());
        assertFalse(editor.activity.findViewById(R.id.left_caption_style).isSelected());
        // An id that no list item holds maps to the name "none".
        assertEquals("none", editor.bar.findEffectSelection("unknown", ELEMENT));

        // Scrolling to position 15 of the 16 captions must lay out the last one; labels() is
        // called for its idle, so layout has run before findLastVisibleItemPosition is read.
        editor.bar.showLevelList(editor.bar.loadCaptionItems(), 3);
        editor.bar.scrollListToPosition(15, 15, 3);
        editor.labels(R.id.recyclerview_level3);
        RecyclerView level3 = editor.activity.findViewById(R.id.recyclerview_level3);
        assertEquals(15, ((LinearLayoutManager) level3.getLayoutManager()).findLastVisibleItemPosition());
        // The same scroll check on the scaled level-6 list at a 0.3 scale.
        editor.bar.showScaledLevelList(editor.bar.loadCaptionItems(), 6, 0.3f);
        editor.bar.scrollListToPosition(15, 15, 6);
        editor.labels(R.id.recyclerview_level6);
        RecyclerView level6 = editor.activity.findViewById(R.id.recyclerview_level6);
        assertEquals(15, ((LinearLayoutManager) level6.getLayoutManager()).findLastVisibleItemPosition());
    }

    @Test
    public void noneRemovesTheClipsEffectOfTheType() {
        open(FILTER);
        NativeInterface.setClipVideoEffect(clip.getVideoClipId(), NativeInterface.FILTER_ARRAY[1], false);
        // Clicking the none text clears the effect id to an empty string and selects the title.
        editor.click(R.id.txt);
        assertEquals("", clip.getEffectId());
        assertTrue(editor.bar.isTitleSelected());

        open(OVERLAY);
        clip.setAttachOverlayClip(NativeInterface.addClip(9, NativeInterface.OVERLAY_ARRAY[0]));
        // For overlays the bottom_left_none button does the same job as the txt control.
        editor.click(R.id.bottom_left_none);
        assertNull(clip.getAttachOverlayClip());

        open(ELEMENT);
        clip.setAttachSubClip(NativeInterface.addClip(10, NativeInterface.ELEMENT_ARRAY[0]));
        editor.click(R.id.txt);
        assertNull(clip.getAttachSubClip());

        open(TITLE);
        // The title is added as a decorator clip, but the test checks its removal through
        // getAttachCaptionClip.
        clip.addDecoratorClip(NativeInterface.addClip(7, NativeInterface.CAPTION_ARRAY[0]));
        editor.click(R.id.txt);
        assertNull(clip.getAttachCaptionClip());
        assertTrue(editor.bar.isTitleSelected());
    }

    @Test
    public void backFromTheSecondaryListReturnsToTheTypesList() {
        List<EditItem> filters = open(FILTER);
        // The secondary list opens at level 6 over level 3, and both panels stay visible; its
        // first label is Warm.
        editor.bar.showScaledLevelList(filters, 6, 0.3f);
        assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level6));
        assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level3));
        assertEquals("Warm", editor.labels(R.id.recyclerview_level6).get(0));
        editor.bar.setupBackButton();
        assertEquals("Back", editor.text(R.id.txt_back));
        // Both back controls are tried; the list and the clip item are set again on each pass,
        // because the click hides level 6 and clears the stored item for FILTER.
        for (int id : new int[]{R.id.bottom_left_back, R.id.txt_back}) {
            editor.bar.showScaledLevelList(filters, 6, 0.3f);
            editor.bar.putClipItem(FILTER, filters.get(0));
            editor.click(id);
            assertNull(editor.bar.getClipItem(FILTER));
            assertEquals(View.GONE, editor.visibility(R.id.buttons_level6));
            assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level3));
            assertEquals(Arrays.asList("In-app"), editor.labels(R.id.recyclerview_level3));
        }
    }

    @Test
    public void restoreGivesTheBackedUpFilterBack() {
        NativeInterface.setClipVideoEffect(clip.getVideoClipId(), NativeInterface.FILTER_ARRAY[1], false);
        // The backup holds filter 1; the engine then gets filter 2, and restore runs only after
        // the backup is marked dirty, which gives filter 1 back.
        editor.bar.backupClip();
        NativeInterface.setClipVideoEffect(clip.getVideoClipId(), NativeInterface.FILTER_ARRAY[2], false);
        editor.bar.markBackupDirty();
        editor.bar.restoreClip();
        assertEquals(NativeInterface.FILTER_ARRAY[1], clip.getEffectId());

        // loadFilterList caches its list, returning the same object until clearItemLists drops it.
        List<EditItem> filters = editor.bar.loadFilterList();
        assertSame(filters, editor.bar.loadFilterList());
        editor.bar.clearItemLists();
        assertNotSame(filters, editor.bar.loadFilterList());
    }

    @Test
    public void messagesShowCachedListsAndRedrawPanels() {
        // The overlay list is loaded into the cache first, and message 36865, with the list name
        // as its obj, shows that cached list at level 3.
        editor.bar.loadOverlayList();
        editor.bar.handleMessage(Message.obtain(null, 36865, "overlayList"));
        assertEquals(View.VISIBLE, editor.visibility(R.id.buttons_level3));
        assertEquals(NativeInterface.OVERLAY_ARRAY[0],
                editor.adapter(R.id.recyclerview_level3).getItem(0).getSubItems().get(0).getEffect());

        // A one-element array lets the anonymous observer count calls to onChanged.
        final int[] changes = new int[1];
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        int[] lists = {R.id.recyclerview_level2, R.id.recyclerview_level3, R.id.recyclerview_level6};
        int[] codes = {40962, 40963, 40966};
        // The observer is added to each adapter just before that adapter's message, so a count of
        // exactly i + 1 shows that codes 40962, 40963 and 40966 each notify their own list and
        // none of the lists registered before it.
        for (int i = 0; i < lists.length; i++) {
            editor.adapter(lists[i]).registerAdapterDataObserver(observer);
            editor.bar.handleMessage(Message.obtain(null, codes[i]));
            assertEquals(i + 1, changes[0]);
        }
    }

    @Test
    public void httpEmptyAndUnknownIdsSelectNothing() {
        List<EditItem> filters = open(FILTER);
        // A remote item with an http effect is added to the live filter group; applying its id
        // returns false and selects nothing, and findEffectSelection still answers "none" even
        // though the item is in the list.
        EditItem remote = new EditItem(2, -1, -1, "remote", 262177);
        remote.setEffect("http:remote.png.fog");
        filters.add(remote);
        assertFalse(editor.bar.applyEffectSelection("http:remote.png.fog", FILTER));
        assertFalse(remote.isSelected());
        assertEquals("none", editor.bar.findEffectSelection("http:remote.png.fog", FILTER));

        NativeInterface.setClipVideoEffect(clip.getVideoClipId(), NativeInterface.FILTER_ARRAY[0], false);
        assertTrue(editor.bar.applyEffectSelection(null, FILTER));
        // An empty id clears the selection made just before it: filter 0 is deselected, the title
        // is selected and the name is "none".
        assertFalse(editor.bar.applyEffectSelection("", FILTER));
        assertFalse(filters.get(0).isSelected());
        assertTrue(editor.bar.isTitleSelected());
        assertEquals("none", editor.bar.findEffectSelection("", FILTER));

        assertTrue(editor.bar.applyEffectSelection(null, FILTER));
        // An unknown type returns false and leaves the filter 0 selection from the line before it.
        assertFalse(editor.bar.applyEffectSelection(null, 262336));
        assertTrue(filters.get(0).isSelected());
        assertEquals("none", editor.bar.findEffectSelection(NativeInterface.FILTER_ARRAY[0], 262336));
    }
}
