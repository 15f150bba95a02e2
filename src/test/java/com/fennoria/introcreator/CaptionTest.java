/*
 * Robolectric tests of captions. Each test builds a new Editor, picks media to make clips, and
 * drives the bar through taps on the add-title button and through direct calls. They check that
 * the bar's caption list, its selection, and its marker and preview views match the captions that
 * NativeInterface reports for the current clip's attached subtitle clip. They also check that
 * caption mode and title selection follow the clip's decorator.
 */
package com.fennoria.introcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.wondershare.filmorago.model.CaptionInfo;
import com.wondershare.jni.InterfaceClip;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptionTest {

    private Editor editor;

    @Before
    public void start() {
        editor = new Editor();
    }

    /**
     * Counts the direct children of the ViewGroup with this id; used for the caption marker strip
     * and the preview.
     */
    private int children(int id) {
        return ((ViewGroup) editor.activity.findViewById(id)).getChildCount();
    }

    /**
     * Two clips, the second current with two captions added by taps.
     */
    private InterfaceClip addTwoCaptions() throws Exception {
        editor.pick("a.png", "b.mp4");
        editor.bar.selectClip(1);
        NativeInterface.seek(0, 6.0, 0);
        editor.click(R.id.title_add_layout);
        editor.click(R.id.title_add_layout);
        // Both taps share one subtitle clip attached to clip 1, which this returns.
        return editor.render.getClip(1).getAttachSubTitleClip();
    }

    @Test
    public void tapsAddCaptionsToTheClipsSubtitle() throws Exception {
        // With no clips picked, a tap on add-title adds no caption.
        editor.click(R.id.title_add_layout);
        assertEquals(0, editor.bar.getCaptionCount());

        editor.pick("a.png", "b.mp4");
        editor.bar.selectClip(1);
        editor.click(R.id.title_add_layout);
        InterfaceClip subtitle = editor.render.getClip(1).getAttachSubTitleClip();
        assertEquals(8, subtitle.getClipType());
        assertEquals("text_only1", subtitle.getEffectId());
        // The key ties the bar's CaptionInfo to the native caption: text and colour are compared
        // by that key.
        int key = editor.bar.getCaptionAt(0).getKey();
        assertEquals("Tap to add title", NativeInterface.getCaptionText(subtitle.getVideoClipId(), key));
        assertEquals("Tap to add title", editor.bar.getCaptionAt(0).getText());
        assertEquals(NativeInterface.getCaptionColor(subtitle.getVideoClipId(), key),
                editor.bar.getCaptionAt(0).getColor());
        // The first caption becomes selected, and the style label shows PLAIN, the first
        // CaptionStyle value.
        assertEquals(0, editor.bar.getSelectedCaptionIndex());
        assertEquals("PLAIN", editor.text(R.id.left_caption_style));
        assertTrue(editor.bar.isTitleLayoutVisible());

        editor.click(R.id.title_add_layout);
        // A second tap reuses the attached subtitle clip, moves the selection to the new caption
        // at index 1, and keeps the first caption's font.
        assertEquals(subtitle, editor.render.getClip(1).getAttachSubTitleClip());
        assertEquals(2, NativeInterface.getCaptionCount(subtitle.getVideoClipId()));
        assertEquals(2, editor.bar.getCaptionCount());
        assertEquals(1, editor.bar.getSelectedCaptionIndex());
        assertEquals(editor.bar.getCaptionAt(0).getFontName(), editor.bar.getCaptionAt(1).getFontName());
        assertEquals("Tap to add title", editor.bar.getCaptionAt(1).getText());
    }

    @Test
    public void syncShowsTheClipsCaptions() throws Exception {
        InterfaceClip subtitle = addTwoCaptions();
        // Text changed on the native side shows after a sync. Syncing twice still gives two
        // captions, not four.
        NativeInterface.setCaptionText(subtitle.getVideoClipId(), "Hello", editor.bar.getCaptionAt(1).getKey());
        editor.bar.syncCaptionsToAdapter();
        editor.bar.syncCaptionsToAdapter();
        assertEquals(2, editor.bar.getCaptionCount());
        assertEquals("Hello", editor.bar.getCaptionAt(1).getText());
        // The marker strip and the preview hold one child per caption, and preview child 1 shows
        // the changed text.
        assertEquals(2, children(R.id.left_caption_markers));
        assertEquals(2, children(R.id.preview));
        assertEquals("Hello", ((TextView) ((ViewGroup) editor.activity.findViewById(R.id.preview))
                .getChildAt(1)).getText().toString());

        // Syncing after selecting clip 0, which has no subtitle, empties the list and the preview.
        editor.bar.selectClip(0);
        editor.bar.syncCaptionsToAdapter();
        assertEquals(0, editor.bar.getCaptionCount());
        assertEquals(0, children(R.id.preview));
    }

    @Test
    public void captionSelectionFollowsTheClipsTitle() throws Exception {
        editor.pick("a.png");
        NativeClip clip = editor.render.getClip(0);
        // Attaches a decorator clip whose effect is CAPTION_ARRAY[4], then enters caption mode
        // with the values shown.
        InterfaceClip title = NativeInterface.addClip(7, NativeInterface.CAPTION_ARRAY[4]);
        clip.addDecoratorClip(title);
        editor.bar.setEditType(262224);
        editor.bar.showLevelList(editor.bar.loadCaptionItems(), 3);
        assertTrue(editor.bar.isCaptionMode());
        editor.bar.selectCaptionItem(0, -2, true);
        // Selecting caption item 0 marks item 4, the index the title's effect id came from, and
        // leaves the title unselected.
        assertTrue(editor.bar.loadCaptionItems().get(4).isSelected());
        assertFalse(editor.bar.isTitleSelected());

        // An effect id outside the caption list leaves the title selected. With the id restored,
        // selecting item 3 also leaves it selected.
        title.setEffectId("unknown");
        editor.bar.selectCaptionItem(0, -2, true);
        assertTrue(editor.bar.isTitleSelected());
        title.setEffectId(NativeInterface.CAPTION_ARRAY[4]);
        editor.bar.selectCaptionItem(0, -2, true);
        editor.bar.selectCaptionItem(3, -2, true);
        assertTrue(editor.bar.isTitleSelected());

        // Showing level 7 with no items leaves caption mode.
        editor.bar.showLevelList(null, 7);
        assertFalse(editor.bar.isCaptionMode());
    }

    @Test
    public void captionListCallsAddRemoveAndClear() throws Exception {
        addTwoCaptions();
        editor.bar.syncCaptionsToAdapter();
        editor.bar.showLevelList(null, 1);
        CaptionInfo extra = new CaptionInfo(42);
        // An added caption goes to the end, at index 2, and moves to index 1 once the caption at 0
        // is removed. An unknown key gives -1.
        editor.bar.addCaptionInfo(extra);
        assertEquals(2, editor.bar.getCaptionIndex(42));
        editor.bar.removeCaption(editor.bar.getCaptionAt(0).getKey());
        assertEquals(1, editor.bar.getCaptionIndex(42));
        assertEquals(-1, editor.bar.getCaptionIndex(7));
        assertEquals(2, editor.bar.getCaptionAdapter().getItemCount());

        // Message 36870 shows the title layout. clearCaptions then empties the list, the markers
        // and the preview.
        editor.bar.handleMessage(Message.obtain(null, 36870));
        assertTrue(editor.bar.isTitleLayoutVisible());
        editor.bar.clearCaptions();
        assertEquals(0, editor.bar.getCaptionCount());
        assertEquals(0, children(R.id.left_caption_markers));
        assertEquals(0, children(R.id.preview));
    }
}
