/*
 * Drives the bottom editing bar of the video editor: a stack of seven button panels, of which
 * showLevelList or showScaledLevelList keeps one visible and fills its list from lists built here.
 * The clip strip is rebuilt from the render service's native clips, while the filter, overlay,
 * element and caption lists combine built-in native effect names with downloaded effect packs
 * found on disk. Taps, download selections and bitmap loads come in through several callbacks, and
 * many are turned into Handler messages, so handleMessage refreshes adapters on the thread that
 * created the handler. Edits go straight to the native engine through NativeInterface and the
 * render service, using currentClip's position as the index into the native clip list. The level
 * and editType fields are the shared state that decides which adapter a bitmap load refreshes and
 * what the none, more and back buttons act on.
 */
package com.fennoria.introcreator.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.base.BaseBarFragment;
import com.fennoria.introcreator.base.WSApplication;
import com.fennoria.introcreator.screens.MainActivity;
import com.fennoria.introcreator.services.RenderService;
import com.fennoria.introcreator.services.ShowMode;
import com.fennoria.introcreator.small.StoreMallActivity;
import com.fennoria.introcreator.small.download.DownloadListener;
import com.fennoria.introcreator.small.download.DownloadManager;
import com.fennoria.introcreator.small.download.MallService;
import com.fennoria.introcreator.small.effects.EffectCatalog;
import com.fennoria.introcreator.small.effects.EffectFile;
import com.fennoria.introcreator.small.effects.EffectGroup;
import com.fennoria.introcreator.small.effects.EffectItem;
import com.fennoria.introcreator.small.effects.EffectStore;
import com.fennoria.introcreator.small.storage.EffectPaths;
import com.wondershare.filmorago.analytics.trackerpro;
import com.wondershare.filmorago.helper.FragmentHelper;
import com.wondershare.filmorago.model.CaptionInfo;
import com.wondershare.filmorago.model.CaptionStyle;
import com.wondershare.filmorago.model.EditItem;
import com.wondershare.filmorago.view.CircleImageView;
import com.wondershare.filmorago.view.adapter.CaptionAdapter;
import com.wondershare.filmorago.view.adapter.ItemAdapter;
import com.wondershare.filmorago.view.drag.DragCallback;
import com.wondershare.filmorago.view.drag.DragHelper;
import com.wondershare.jni.InterfaceClip;
import com.wondershare.jni.NativeClip;
import com.wondershare.jni.NativeInterface;
import com.wondershare.utils.bitmap.BitmapInfo;
import com.wondershare.utils.bitmap.BitmapLoadListener;
import com.wondershare.utils.bitmap.LoadMode;
import com.wondershare.utils.bitmap.MediaType;
import com.wondershare.utils.display.ScreenUtils;
import com.wondershare.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The listener interfaces let the download manager, the bitmap loader, the handler and this
 * fragment's own views all call back into one object, so the registrations made in onViewCreated
 * have to be undone in onDestroy.
 */
public class FragmentBarBottom extends BaseBarFragment implements
        Handler.Callback, View.OnClickListener, DownloadListener,
        BitmapLoadListener {

    /**
     * One adapter and horizontal list per panel level. Level 5 has no list because it holds the
     * volume controls, level 7 uses captionAdapter instead of an ItemAdapter, and level 1's
     * adapter and list are inherited from BaseBarFragment.
     */
    protected ItemAdapter adapterLevel2;
    protected ItemAdapter adapterLevel3;
    protected ItemAdapter adapterLevel4;
    protected ItemAdapter adapterLevel6;
    protected RecyclerView recyclerLevel2;
    protected RecyclerView recyclerLevel3;
    protected RecyclerView recyclerLevel4;
    protected RecyclerView recyclerLevel6;
    protected RecyclerView recyclerLevel7;
    /**
     * Created in initHandler with this fragment as its callback; sendLevelMessage, onBitmapLoad
     * and the thumbnail listener in setupClipPage all post to it, so they depend on initHandler
     * having run first.
     */
    Handler handler;
    /**
     * Shared instance fetched in onViewCreated; this fragment adds itself as a listener there and
     * removes itself again in onDestroy.
     */
    DownloadManager downloadManager;
    /**
     * Replaced with a new list by each loadClipList call and set to null in onDestroy;
     * deleteCurrentClip keeps each item's position equal to its index after a removal.
     */
    List<EditItem> clipList;
    /**
     * Clip being edited. Its getPosition() is used throughout as the index into the render
     * service's native clip list, so it has to stay in step with that list.
     */
    EditItem currentClip;
    /**
     * Panel currently shown, from 1 to 7. Both showLevelList variants set it, and onBitmapLoad,
     * updateClipSelectStatus and isCaptionMode read it.
     */
    private int level = 1;
    private DragHelper dragHelper;
    private ImageView addButton;
    private TextView addButtonText;
    private TextView titleText;
    private TextView pageText;
    private View titleAddLayout;
    private CircleImageView clipThumbnail;
    ImageView clipMuteButton;
    SeekBar clipVolumeSeekBar;
    TextView clipVolumeText;
    ImageView musicMuteButton;
    SeekBar musicVolumeSeekBar;
    TextView musicVolumeText;
    private View bottomLeftNone;
    private View moreButton;
    /**
     * 1 makes the add button open the media picker, 2 turns it into an OK button that sends a
     * render command; setAddMode changes it and onClick reads it.
     */
    private int addMode = 1;
    private List<EditItem> clipAndTransitionList;
    private List<EditItem> filterList;
    private List<EditItem> elementList;
    private List<EditItem> overlayList;
    private List<EditItem> captionList;
    private List<EditItem> speedList;
    /**
     * One stored item per edit type. The map is only created at the end of onViewCreated, so
     * putClipItem, getClipItem and clearClipItems must not run before that.
     */
    private Map<Integer, EditItem> clipItemsByKey;
    /**
     * Index into the level 4 clip-and-transition list, -1 until something is picked;
     * selectClipItem and updateClipSelectStatus set it and getSelectedClipItem reads it.
     */
    private int selectedIndex = -1;
    /**
     * False while updateVolumeControls positions the seek bars and true afterwards; the shared
     * seek bar listener writes volumes only while it is true.
     */
    boolean volumeUpdating = false;
    /**
     * Maximum of both volume seek bars. Progress becomes a percent by progress * 200 / maxVolume
     * and a percent becomes progress by volume * maxVolume / 200.
     */
    private final int maxVolume = 200;
    private CaptionAdapter captionAdapter;

    /**
     * Set by markBackupDirty and cleared by backupClip.
     */
    private boolean backupDirty = false;
    /**
     * Edit type the level 3 panel is working on, such as the filter, overlay, element and title
     * codes listed above applyEffectSelection; it picks the branch taken by the none button, the
     * store button and a download selection.
     */
    private int editType;
    private RelativeLayout buttonsParent;
    private View buttonsLevel1;
    private View buttonsLevel2;
    private View buttonsLevel3;
    private View buttonsLevel4;
    private View buttonsLevel5;
    private View buttonsLevel6;
    private View buttonsLevel7;
    /**
     * Set through setHidden; restoreEditState clears it.
     */
    private boolean hidden;

    /**
     * Horizontal pivot of the last scaled panel change, kept so restoreEditState can hand the same
     * pivot to backToEditMenu on the way back.
     */
    private float pivotX;

    /**
     * Binding with BIND_AUTO_CREATE creates MallService if needed and keeps it alive while bound.
     * Both callbacks do nothing, and onDestroy unbinds with this same object.
     */
    private ServiceConnection mallConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }
    };

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Calls the inherited setupLevel before inflating. Passing false keeps the inflated layout
     * detached, since the fragment manager adds the returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setupLevel(0);
        return inflater.inflate(R.layout.fragment_fragment_bar_bottom, container, false);
    }

    /**
     * showAllClips and bindClipList set up the level 1 clip strip. The drag helper wraps
     * adapterLevel1 and attaches to recyclerLevel1, so setDragEnabled later only changes which
     * list it is attached to.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup group = (ViewGroup) view;
        // With child and padding clipping turned off, children and their animations can draw
        // outside their own bounds inside this group.
        group.setClipChildren(false);
        group.setClipToPadding(false);
        Logger.info("fragment", "onViewCreated, bottom fragment,fragment id=" + hashCode());
        showAllClips();
        bindClipList(loadClipList());
        DragCallback dragAdapter = new DragCallback(adapterLevel1);
        dragHelper = new DragHelper(dragAdapter);
        dragHelper.attach(recyclerLevel1);
        downloadManager = DownloadManager.getInstance();
        downloadManager.addListener(this);
        Intent intentDown = new Intent(activity, MallService.class);
        // Bound through the host activity, so onDestroy unbinds through the same activity.
        activity.bindService(intentDown, mallConnection, Context.BIND_AUTO_CREATE);
        clipItemsByKey = new HashMap<Integer, EditItem>();
    }

    /**
     * Keeps at most one item per edit type and replaces any earlier one. restoreEditState stores
     * null here, after which getClipItem returns null for that type, just as for a type never
     * stored.
     */
    public void putClipItem(int editType, EditItem item) {
        if (clipItemsByKey.containsKey(editType)) {
            clipItemsByKey.remove(editType);
        }
        clipItemsByKey.put(editType, item);
    }

    public void clearClipItems() {
        clipItemsByKey.clear();
    }

    public EditItem getClipItem(int editType) {
        return clipItemsByKey.get(editType);
    }

    /**
     * position is a child index among the views recyclerLevel1 has currently laid out, not an
     * adapter position, so an item scrolled off screen has no child and gives null.
     */
    public View getChildViewAt(int position) {
        return recyclerLevel1.getChildAt(position);
    }

    public void setCurrentClip(EditItem currentClip) {
        this.currentClip = currentClip;
    }

    /**
     * A null clipList or a position outside the list leaves currentClip unchanged.
     */
    public void selectClip(int position) {
        if (clipList != null && position >= 0 && position < clipList.size()) {
            this.currentClip = clipList.get(position);
        }
    }

    public EditItem getCurrentClip() {
        return currentClip;
    }

    public void setEditType(int type) {
        this.editType = type;
        // Speed editing (262336) removes ALIGN_PARENT_LEFT from the level 3 list. Every other type
        // sets it to RelativeLayout.TRUE.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.recyclerLevel3.getLayoutParams();
        if (params != null) {
            // 262336: speed editing
            if (type == 262336) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            // Setting the changed parameters back on the view makes the RelativeLayout apply the
            // new rule; the method reads recyclerLevel3, so it must run after initViews.
            this.recyclerLevel3.setLayoutParams(params);
        }
    }

    public int getEditType() {
        return editType;
    }

    /**
     * Every list except level 7 gets its own ItemAdapter and a horizontal LinearLayoutManager,
     * with item animators switched off so refreshes redraw in place. Almost every other method
     * uses the views found here, so they must not run before this one.
     */
    @Override
    protected void initViews() {
        super.initViews();
        addButton = (ImageView) findView(R.id.clip_add_button);
        addButtonText = (TextView) findView(R.id.clip_add_text);
        buttonsParent = (RelativeLayout) findView(R.id.buttons_parent);
        buttonsLevel1 = findView(R.id.buttons_level1);
        buttonsLevel2 = findView(R.id.buttons_level2);
        buttonsLevel3 = findView(R.id.buttons_level3);
        buttonsLevel4 = findView(R.id.buttons_level4);
        buttonsLevel5 = findView(R.id.buttons_level5);
        buttonsLevel6 = findView(R.id.buttons_level6);
        buttonsLevel7 = findView(R.id.buttons_level7);


        recyclerLevel2 = (RecyclerView) findView(R.id.recyclerview_level2);
        adapterLevel2 = new ItemAdapter(activity);
        // Tells the list its own size does not depend on adapter contents, so adapter changes do
        // not force the list to measure itself again.
        recyclerLevel2.setHasFixedSize(true);
        recyclerLevel2.setAdapter(adapterLevel2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel2.setItemAnimator(null);
        recyclerLevel2.setLayoutManager(layoutManager);

        recyclerLevel3 = (RecyclerView) findView(R.id.recyclerview_level3);
        adapterLevel3 = new ItemAdapter(activity);
        recyclerLevel3.setItemAnimator(null);
        recyclerLevel3.setHasFixedSize(true);
        recyclerLevel3.setAdapter(adapterLevel3);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity());
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel3.setLayoutManager(layoutManager3);


        recyclerLevel4 = (RecyclerView) findView(R.id.recyclerview_level4);
        adapterLevel4 = new ItemAdapter(activity);
        recyclerLevel4.setItemAnimator(null);
        recyclerLevel4.setHasFixedSize(true);
        recyclerLevel4.setAdapter(adapterLevel4);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity());
        layoutManager4.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel4.setLayoutManager(layoutManager4);

        recyclerLevel6 = (RecyclerView) findView(R.id.recyclerview_level6);
        adapterLevel6 = new ItemAdapter(activity);
        recyclerLevel6.setItemAnimator(null);
        recyclerLevel6.setHasFixedSize(true);
        recyclerLevel6.setAdapter(adapterLevel6);
        LinearLayoutManager layoutManager6 = new LinearLayoutManager(getActivity());
        layoutManager6.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel6.setLayoutManager(layoutManager6);

        recyclerLevel7 = (RecyclerView) findView(R.id.recyclerview_level7);
        captionAdapter = new CaptionAdapter(activity);
        recyclerLevel7.setItemAnimator(null);
        recyclerLevel7.setHasFixedSize(true);
        recyclerLevel7.setAdapter(captionAdapter);
        LinearLayoutManager layoutManager7 = new LinearLayoutManager(getActivity());
        layoutManager7.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel7.setLayoutManager(layoutManager7);

        clipMuteButton = (ImageView) findView(R.id.clip_mute_btn);
        clipVolumeSeekBar = (SeekBar) findView(R.id.clip_volume_seekbar);
        // Both seek bars run from 0 to maxVolume; updateVolumeControls maps between this range and
        // percent.
        clipVolumeSeekBar.setMax(maxVolume);
        clipVolumeText = (TextView) findView(R.id.clip_volume_value);
        musicMuteButton = (ImageView) findView(R.id.music_mute_btn);
        musicVolumeSeekBar = (SeekBar) findView(R.id.music_volume_seekbar);
        musicVolumeSeekBar.setMax(maxVolume);
        musicVolumeText = (TextView) findView(R.id.music_volume_value);

        titleAddLayout = findView(R.id.title_add_layout);
        titleAddLayout.setOnClickListener(this);

        // The same view is looked up twice: once to set the click listener, once to keep it in
        // bottomLeftNone, which the load methods show or hide.
        findView(R.id.bottom_left_none).setOnClickListener(this);
        bottomLeftNone = findView(R.id.bottom_left_none);

        titleText = (TextView) findView(R.id.txt);
        titleText.setOnClickListener(this);


        moreButton = findView(R.id.bottom_right_more);

        // The store button inside the panel and moreButton share one click case in onClick that
        // opens the store.
        findView(R.id.resource_more_button).setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    public void hideMoreButton() {
        moreButton.setVisibility(View.GONE);
    }

    public void showMoreButton() {
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the handler on the calling thread, with this fragment as its callback, before the
     * base class's own setup runs.
     */
    @Override
    protected void initHandler() {
        handler = new Handler(this);
        super.initHandler();

    }

    /**
     * Rebuilds clipList from the render service and shows it in panel 1, which also makes level 1
     * the current level.
     */
    public void refreshClipList() {
        showLevelList(loadClipList(), 1);
    }

    /**
     * Levels 5 and 7 have no ItemAdapter, so for them and for any other value this does nothing.
     */
    public void refreshLevelAdapter(int level) {
        switch (level) {
            case 1: {
                if (adapterLevel1 != null) {
                    adapterLevel1.refresh();
                }
                break;
            }
            case 2: {
                if (adapterLevel2 != null) {
                    adapterLevel2.refresh();
                }
                break;
            }
            case 3: {
                if (adapterLevel3 != null) {
                    adapterLevel3.refresh();
                }
                break;
            }
            case 4: {
                if (adapterLevel4 != null) {
                    adapterLevel4.refresh();
                }
                break;
            }
            case 6: {
                if (adapterLevel6 != null) {
                    adapterLevel6.refresh();
                }
                break;
            }
        }
    }

    /**
     * At level 1 it just highlights the clip in the strip. At level 4 it highlights a transition
     * slot and, only when that slot differs from the last one picked, opens the transition view
     * for it; other levels are ignored.
     */
    public void updateClipSelectStatus(int clipIndex, boolean hasTransition) {
        if (level == 1) {
            if (adapterLevel1 != null) {
                adapterLevel1.setSelectedPosition(clipIndex);
            }
        } else if (level == 4) {
            RenderService renderService = RenderService.getInstance();

            if (adapterLevel4 != null && renderService != null) {
                int clipCount = renderService.getClipCount();
                // clips and transitions alternate in the level 4 list
                int transClipIndex = 1;
                // The result is always an odd index, a transition slot. With 4 clips, clip 1 gives
                // 3 when hasTransition is true and 1 when false, the last clip (3) gives 5 either
                // way, and clip 0 keeps the default 1.
                int nextIndex = hasTransition ? clipIndex * 2 + 1 : clipIndex * 2 - 1;
                if (clipIndex >= 1) {
                    transClipIndex = (clipIndex == clipCount - 1) ? (clipIndex * 2 - 1) : nextIndex;
                }
                Logger.info("fragment", "updateClipSlectStatus mCurrentLevel=" + level
                        + ",selectPos=" + clipIndex + ",isDoTransition=" + hasTransition + ",transClipIndex=" + transClipIndex);
                adapterLevel4.setSelectedPosition(transClipIndex);
                // Comparing with selectedIndex keeps repeated calls for the same slot from opening
                // the transition view again.
                if (this.selectedIndex != transClipIndex) {
                    this.selectedIndex = transClipIndex;
                    EditItem item = adapterLevel4.getItem(transClipIndex);
                    FragmentHelper.showTransition(activity, item, false);
                }
            }
        }

    }

    /**
     * Scrolls the clip strip just far enough to bring pos into view; nothing happens while the
     * list does not exist.
     */
    public void onDragPosition(int pos) {
        if (recyclerLevel1 != null) {
            recyclerLevel1.scrollToPosition(pos);
        }
    }


    public void selectClipPosition(int position) {
        adapterLevel1.setCurrentItem(position);
    }


    /**
     * setupClipPage can return early when there are no clips, but the show mode and edit mode are
     * set anyway.
     */
    public void showSingleClip() {
        setupClipPage();
        RenderService render = RenderService.getInstance();
        if (render != null) {
            render.setShowMode(ShowMode.SHOW_ONE_CLIP);
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setEditMode(true);
        }
    }

    /**
     * Wires the add button again on each call, then switches the renderer to showing all clips.
     */
    public void showAllClips() {
        findView(R.id.clip_add).setOnClickListener(this);
        RenderService render = RenderService.getInstance();
        if (render != null) {
            render.setShowMode(ShowMode.SHOW_ALL_CLIP);
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setEditMode(true);
        }
    }

    /**
     * With no current clip it falls back to the first one, loading the list once if it is empty,
     * and returns without touching panel 2 when there is still no clip. The page text counts from
     * 1, so position 0 of 5 clips reads as 1 of 5.
     */
    private void setupClipPage() {
        if (currentClip == null) {
            if (clipList == null || clipList.size() <= 0) {
                loadClipList();
            }
            if (clipList == null || clipList.size() <= 0) {
                return;
            }
            currentClip = clipList.get(0);
        }
        View view = findView(R.id.buttons_level2);
        view.setVisibility(View.VISIBLE);


        ImageView up = view.findViewById(R.id.main_page_up);
        ImageView down = view.findViewById(R.id.main_page_down);
        up.setOnClickListener(this);
        down.setOnClickListener(this);
        pageText = view.findViewById(R.id.text_page_show);
        pageText.setText(
                activity.getResources().getString(
                        R.string.main_clip_count_text,
                        currentClip.getPosition() + 1,
                        clipList.size()));

        // Touches on the thumbnail go to MyOnGesture, which gets this fragment; the detector is
        // final so the touch listener below can capture it.
        final GestureDetector gd = new GestureDetector(activity, new MyOnGesture(this));

        clipThumbnail = view.findViewById(R.id.button_clip);
        if (currentClip.getThumbPath() != null) {
            BitmapInfo info = new BitmapInfo();
            // Prefers the media path of the live native clip at the same position over the item's
            // stored path, and writes it back into the item so later loads use it.
            String path = currentClip.getThumbPath();
            RenderService render = RenderService.getInstance();
            if (render != null) {
                NativeClip clip = render.getClip(currentClip.getPosition());
                if (clip != null) {
                    path = clip.getMediaPath();
                    currentClip.setThumbPath(path);
                }
            }
            info.setPath(path);
            info.setCacheable(true);
            info.setTargetSize(ScreenUtils.getScreenWidth(activity));
            // getType() must not be null here; loadClipList fills it from the native resource
            // type. Any value other than "video" is loaded as an image.
            if (currentClip.getType().equals("video")) {
                info.setMediaType(MediaType.Video);
            } else {
                info.setMediaType(MediaType.Image);
            }
            // When the queued load completes, the result is posted as message 36869 so
            // handleMessage sets the thumbnail on the handler's thread; a failed load is ignored.
            info.setListener(new BitmapLoadListener() {
                @Override
                public void onBitmapLoad(BitmapInfo loaded) {
                    Message msg = handler.obtainMessage(36869);
                    msg.obj = loaded;
                    handler.sendMessage(msg);
                }

                @Override
                public void onLoadFail(BitmapInfo loaded) {
                }
            });
            // A bitmap returned right away is shown at once; a null result only logs a warning and
            // leaves the thumbnail to the listener above.
            Bitmap bm = ((WSApplication) activity.getApplication())
                    .loadBitmap(info, LoadMode.Queue);
            if (bm != null) {
                clipThumbnail.setImageBitmap(bm);
            } else {
                Logger.warn("fragment", "getCacheBitmap fail 1");
            }
        }
        View.OnTouchListener pageSwipe = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        };
        // Every touch on the thumbnail goes through the detector, and its return value decides
        // whether the touch is consumed.
        clipThumbnail.setOnTouchListener(pageSwipe);
    }

    /**
     * Download progress and completion are not acted on here.
     */
    @Override
    public void onDownloadProgress(String name, int groupId, long bytes, int progress,
                                   int length) {

    }

    @Override
    public void onDownloadFinished(String name, int groupId, long bytes, int progress,
                                   int files) {

    }

    /**
     * Acts only on selections that start with "1", and only while panel 3 is visible and panel 6
     * is not. Each of filter, overlay, element and caption is matched by prefix and rebuilds that
     * list, a collection or featured selection rebuilds the list for the edit type already open,
     * and any other text does nothing.
     */
    @Override
    public void onSelectionChanged(String selection) {

        if (!selection.startsWith("1"))
            return;

        // reload the open effect list that matches the name after the "1" prefix
        String item = selection.substring("1".length(), selection.length());
        if (item != null) {
            if (buttonsLevel3.getVisibility() == View.VISIBLE
                    && buttonsLevel6.getVisibility() != View.VISIBLE) {
                if (!item.startsWith("filter")) {
                    if (!item.startsWith("overlay")) {
                        if (!item.startsWith("element")) {
                            if (!item.startsWith("caption")) {
                                if (item.startsWith("collection")
                                        || item.startsWith("featured")) {
                                    // Only the four effect types are rebuilt; for any other
                                    // editType, such as speed, nothing is posted.
                                    switch (this.editType) {
                                        case 262176: {
                                            sendLevelMessage(262176);
                                            break;
                                        }
                                        case 262192: {
                                            sendLevelMessage(262192);
                                            break;
                                        }
                                        case 262208: {
                                            sendLevelMessage(262208);
                                            break;
                                        }
                                        case 262224: {
                                            sendLevelMessage(262224);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                sendLevelMessage(262224);
                            }
                        } else {
                            sendLevelMessage(262208);
                        }
                    } else {
                        sendLevelMessage(262192);
                    }
                } else {
                    sendLevelMessage(262176);
                }
            }
        }
    }

    /**
     * Posts 36871 with the edit type in arg1 rather than rebuilding directly, so handleMessage
     * calls updateLevelList with pivot -1 on the handler's thread and the list slides in without
     * scaling.
     */
    private void sendLevelMessage(int type) {
        Message msg = handler.obtainMessage(36871);
        msg.arg1 = type;
        handler.sendMessage(msg);
    }

    @Override
    public void onSelectionCleared(String selection) {

    }

    /**
     * Each side turns off when its clip is null: the label shows the none string and the bar is
     * disabled at 0. Then panel 5 is shown and one seek bar listener is installed on both bars.
     */
    public void updateVolumeControls(final NativeClip videoClip,
                                     final NativeClip audioClip, int clipVolume, int musicVolume) {
        // Cleared before the bars are moved and set again at the end, so the listener installed
        // below writes nothing while the controls are being set up.
        volumeUpdating = false;
        // The sound-on icon shows only when the volume is above 0 and a clip exists; a clip at
        // volume 0 shows the off icon.
        if (clipVolume > 0 && videoClip != null) {
            clipMuteButton
                    .setImageResource(R.drawable.main_btn_sound_on_selector);
        } else {
            clipMuteButton
                    .setImageResource(R.drawable.main_btn_sound_off_selector);
        }
        if (videoClip == null) {
            this.clipVolumeText.setText(R.string.music_none);
            clipVolumeSeekBar.setEnabled(false);
            clipVolumeSeekBar.setProgress(0);
        } else {
            clipVolumeSeekBar.setEnabled(true);
            // Muting writes volume 0 to the engine and moves the bar and label to match; the
            // earlier volume is not kept.
            clipMuteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NativeInterface.setClipVolumeRate(videoClip.getAudioClipId(), 0);
                    clipVolumeSeekBar.setProgress(0);
                    clipVolumeText.setText("0%");
                    clipMuteButton.setImageResource(R.drawable.main_btn_sound_off_selector);
                }

            });

            // With maxVolume 200 and the divisor 200, progress equals the volume percent (range 0
            // to 200, the seek bar maximum set in initViews). If maxVolume changes, both scalings
            // and that maximum change with it. With maxVolume 100, a volume of 150 would show
            // progress 75.
            int percent = clipVolume * maxVolume / 200;
            clipVolumeSeekBar.setProgress(percent);
            this.clipVolumeText.setText(clipVolume + "%");
        }

        if (musicVolume > 0 && audioClip != null) {
            musicMuteButton
                    .setImageResource(R.drawable.main_btn_music_on_selector);
        } else {
            musicMuteButton
                    .setImageResource(R.drawable.main_btn_music_off_selector);
        }
        if (audioClip == null) {
            this.musicVolumeText.setText(R.string.music_none);
            musicVolumeSeekBar.setEnabled(false);
            musicVolumeSeekBar.setProgress(0);
        } else {
            musicVolumeSeekBar.setEnabled(true);
            musicMuteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NativeInterface.setClipVolumeRate(audioClip.getAudioClipId(), 0);
                    musicVolumeSeekBar.setProgress(0);
                    musicVolumeText.setText("0%");
                    musicMuteButton.setImageResource(R.drawable.main_btn_music_off_selector);
                }

            });
            // Same scaling as the clip bar: with maxVolume 200, a music volume of 80 sets progress
            // 80.
            int percent = musicVolume * maxVolume / 200;
            musicVolumeSeekBar.setProgress(percent);
            this.musicVolumeText.setText(musicVolume + "%");
        }

        // Switches to panel 5, which holds these controls; that panel has no adapter, so the null
        // list is never read.
        showLevelList(null, 5);

        // One listener serves both bars and tells them apart by identity; progress changes not
        // made by the user return at once.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                if (seekBar == clipVolumeSeekBar && volumeUpdating) {
                    if (videoClip != null) {
                        // Progress back to percent: with maxVolume 200, progress 150 writes 150 to
                        // the engine and shows 150%.
                        int volume = progress * 200 / maxVolume;
                        NativeInterface.setClipVolumeRate(videoClip.getAudioClipId(), volume);
                        if (volume > 0) {
                            clipMuteButton
                                    .setImageResource(R.drawable.main_btn_sound_on_selector);
                        } else {
                            clipMuteButton
                                    .setImageResource(R.drawable.main_btn_sound_off_selector);
                        }
                        clipVolumeText.setText(volume + "%");
                    }
                } else if (seekBar == musicVolumeSeekBar && volumeUpdating) {
                    if (audioClip != null) {
                        // Progress 0 writes 0 and shows the music-off icon; any higher progress is
                        // scaled like the clip bar and shows the on icon.
                        if (progress > 0) {
                            NativeInterface
                                    .setClipVolumeRate(audioClip.getAudioClipId(), progress * 200
                                            / maxVolume);
                            musicMuteButton
                                    .setImageResource(R.drawable.main_btn_music_on_selector);
                        } else {
                            NativeInterface
                                    .setClipVolumeRate(audioClip.getAudioClipId(), 0);
                            musicMuteButton
                                    .setImageResource(R.drawable.main_btn_music_off_selector);
                        }
                        musicVolumeText.setText((progress * 200 / maxVolume)
                                + "%");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        clipVolumeSeekBar.setOnSeekBarChangeListener(listener);
        musicVolumeSeekBar.setOnSeekBarChangeListener(listener);
        volumeUpdating = true;
    }

    // Edit types: 262176 filter, 262192 overlay, 262208 element, 262224 title
    public boolean applyEffectSelection(String effectId, int editType) {
        // Marks the list item whose effect id matches and returns whether one matched. A null
        // effectId means read the id from the current native clip: the clip's own effect for
        // filters, and the attached overlay, sub or caption clip's effect for the others, or ""
        // when none is attached. An empty id matches nothing, so every mark is cleared and the
        // title text is selected, which is how the none button uses it.
        boolean hasEffect = false;
        if (effectId == null) {
            RenderService render = RenderService.getInstance();
            if (render != null && currentClip != null) {
                ArrayList<NativeClip> clips = render.getNativeClips();
                int pos = currentClip.getPosition();
                // Reads only when currentClip's position is a valid index; otherwise effectId
                // stays null, the matching is skipped and the title text ends up selected.
                if (clips != null && clips.size() > pos && pos >= 0) {
                    switch (editType) {
                        case 262176: {
                            effectId = clips.get(pos).getEffectId();
                            break;
                        }
                        case 262192: {
                            effectId = clips.get(pos).getAttachOverlayClip() != null
                                    ? clips
                                    .get(pos)
                                    .getAttachOverlayClip()
                                    .getEffectId() : "";
                            break;
                        }
                        case 262208: {
                            effectId = clips.get(pos).getAttachSubClip() != null
                                    ? clips.get(pos)
                                    .getAttachSubClip().getEffectId()
                                    : "";
                            break;
                        }
                        case 262224: {
                            effectId = clips.get(pos).getAttachCaptionClip() != null ? clips
                                    .get(pos).getAttachCaptionClip()
                                    .getEffectId() : "";
                            break;
                        }
                        // An unknown edit type returns false at once, before the title text or the
                        // left bar is touched; the default case in the next switch does the same.
                        default: {
                            return hasEffect;
                        }
                    }
                }
            }
        }
        if (effectId != null) {
            List<EditItem> effectList = null;
            switch (editType) {
                case 262176: {
                    effectList = filterList;
                    if (!"".equals(effectId)) {
                        final String FILTERS[] = {"f10.png.fog", "f11.png.fog", "f12.png.fog", "f13.png.fog", "f14.png.fog", "f15.png.fog"};
                        for (int i = 0; i < FILTERS.length; i++) {
                            if (FILTERS[i].endsWith(effectId)) {
                                if (!FILTERS[i].equals(effectId) && i < FILTERS.length - 2) {
                                    effectId = FILTERS[i + 1];
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 262192: {
                    effectList = overlayList;
                    break;
                }
                case 262208: {
                    effectList = elementList;
                    break;
                }
                case 262224: {
                    effectList = captionList;
                    break;
                }
                default: {
                    return hasEffect;
                }
            }
            // itemPosition ends as the index of the last group holding a match, or 0; a match on
            // an item that is not a group never moves it.
            int itemPosition = 0;
            if (effectList != null) {
                for (int i = 0; i < effectList.size(); i++) {
                    EditItem item = effectList.get(i);
                    if (item.isGroup()) {
                        List<EditItem> subItems = item.getSubItems();
                        for (int j = 0; j < subItems.size(); j++) {
                            EditItem subItem = subItems.get(j);
                            String itemEffectId = FragmentHelper
                                    .getEffectId(editType, subItem.getEffect());
                            // Ids that start with "http" never match, and neither does an empty
                            // id, so the "" passed by the none button clears every item.
                            if (itemEffectId != null
                                    && !itemEffectId.startsWith("http")
                                    && itemEffectId.equals(effectId) && !"".equals(effectId)) {
                                subItem.setSelected(true);
                                itemPosition = i;
                                hasEffect = true;
                            } else {
                                subItem.setSelected(false);
                            }
                        }
                    } else {
                        String itemEffectId = FragmentHelper.getEffectId(editType,
                                item.getEffect());
                        if (itemEffectId != null && !itemEffectId.startsWith("http") && itemEffectId.equals(effectId) && !"".equals(effectId)) {
                            item.setSelected(true);
                            hasEffect = true;
                        } else {
                            item.setSelected(false);
                        }
                    }
                }
                // Scrolls panel 3 to the matched group, passing the list's last index as the
                // total.
                scrollListToPosition(itemPosition, effectList.size() - 1, 3);
            }

        }
        // With no match the left bar's selection is cleared and the title text, which the load
        // methods set to a none label, is selected.
        if (hasEffect) {
            titleText.setSelected(false);
        } else {
            FragmentHelper.getLeftBar(activity).clearSelection();
            titleText.setSelected(true);
        }
        return hasEffect;
    }

    /**
     * Same lookup as applyEffectSelection but changes no marks: returns the name of the first
     * matching sub-item of any group, or "none" for a null or empty id, an unknown type, a list
     * not yet loaded or no match. Items that are not groups are never checked.
     */
    public String findEffectSelection(String effectId, int editType) {
        if (effectId != null) {
            List<EditItem> effectList = null;
            switch (editType) {
                case 262176: {
                    effectList = filterList;
                    break;
                }
                case 262192: {
                    effectList = overlayList;
                    break;
                }
                case 262208: {
                    effectList = elementList;
                    break;
                }
                case 262224: {
                    effectList = captionList;
                    break;
                }
                default: {
                    return "none";
                }
            }
            if (effectList != null) {
                for (int i = 0; i < effectList.size(); i++) {
                    EditItem item = effectList.get(i);
                    if (item.isGroup()) {
                        List<EditItem> subItems = item.getSubItems();
                        for (int j = 0; j < subItems.size(); j++) {
                            EditItem subItem = subItems.get(j);
                            String itemEffectId = FragmentHelper
                                    .getEffectId(editType, subItem.getEffect());
                            if (itemEffectId != null
                                    && !itemEffectId.startsWith("http")
                                    && itemEffectId.equals(effectId) && !"".equals(effectId)) {
                                return subItem.getName();
                            }
                        }
                    }
                }
            }
        }
        return "none";
    }

    /**
     * Only the lookup path changes marks in captionList; an index passed in directly only moves
     * the adapter selection and the title text state. An index of -1 means no caption and selects
     * the title text.
     */
    public void selectCaptionItem(int currentClipId, int index, boolean scroll) {
        // -2: look up the caption index from the clip's attached caption
        if (index == -2) {
            if (RenderService.getInstance() != null) {
                ArrayList<NativeClip> clips = RenderService.getInstance().getNativeClips();
                if (clips != null && clips.size() > currentClipId && currentClipId >= 0
                        && clips.get(currentClipId).getAttachCaptionClip() != null) {
                    InterfaceClip inClip = clips.get(currentClipId).getAttachCaptionClip();
                    String titleTextId = inClip.getEffectId();
                    boolean found = false;
                    if (titleTextId != null) {
                        for (int j = 0; j < NativeInterface.CAPTION_ARRAY.length; j++) {
                            String textId = NativeInterface.CAPTION_ARRAY[j];
                            if (textId.equals(titleTextId)) {
                                found = true;
                                index = j;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        index = -1;
                    }
                } else {
                    index = -1;
                }
            }
            // Every mark is cleared first so at most one caption stays marked; an index outside
            // the list leaves all marks as they were.
            if (index > -1 && index < captionList.size()) {
                for (int i = 0; i < captionList.size(); i++) {
                    captionList.get(i).setSelected(false);
                }
                captionList.get(index).setSelected(true);
            }
        }
        if (index == -1) {
            titleText.setSelected(true);
        } else {
            titleText.setSelected(false);
        }
        adapterLevel3.setSelectedPosition(index);
        if (scroll) {
            // With scroll on, no caption (-1) scrolls panel 3 back to the start.
            int position = index != -1 ? index : 0;
            scrollListToPosition(position, captionList.size() - 1, 3);
        }
    }

    /**
     * Only levels 3 and 6 are handled; any other level is ignored. itemSize
     * is the difference of the two layout-manager values read below. Example with a last index of
     * 20 and itemSize 6: position 16 (> 14) takes the first branch, position 3 (< 6) scrolls to 0,
     * and position 10 targets 10 - 3 = 7, which roughly centres it.
     */
    public void scrollListToPosition(int position, int listTotalSize, int level) {
        if (level == 3) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerLevel3
                    .getLayoutManager();
            // itemSize is the visible item count minus one. Before the list has laid out, both
            // calls return -1, so itemSize is 0.
            int itemSize = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
            if (position > listTotalSize - itemSize) {
                // Stacking from the end lays the list out from its last item, which suits targets
                // near the end; the other two branches switch it back off.
                layoutManager.setStackFromEnd(true);
                recyclerLevel3.setLayoutManager(layoutManager);

                layoutManager.scrollToPositionWithOffset(position, 0);
            } else if (position < itemSize) {
                layoutManager.setStackFromEnd(false);
                recyclerLevel3.setLayoutManager(layoutManager);

                layoutManager.scrollToPositionWithOffset(0, 0);
            } else {
                layoutManager.setStackFromEnd(false);
                recyclerLevel3.setLayoutManager(layoutManager);

                layoutManager.scrollToPositionWithOffset(position - itemSize / 2, 0);
            }
        } else if (level == 6) {
            // Same three cases as for level 3, applied to the level 6 list.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerLevel6
                    .getLayoutManager();
            int itemSize = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
            if (position > listTotalSize - itemSize) {
                layoutManager.setStackFromEnd(true);
                recyclerLevel6.setLayoutManager(layoutManager);

                layoutManager.scrollToPositionWithOffset(position, 0);
            } else if (position < itemSize) {
                layoutManager.setStackFromEnd(false);
                recyclerLevel6.setLayoutManager(layoutManager);

                layoutManager.scrollToPositionWithOffset(0, 0);
            } else {
                layoutManager.setStackFromEnd(false);
                recyclerLevel6.setLayoutManager(layoutManager);

                layoutManager.scrollToPositionWithOffset(position - itemSize / 2, 0);
            }
        }
    }

    /**
     * Removes the current clip from clipList, never the last remaining one, renumbers positions so
     * each equals its index, and makes the clip now at that place current. Deleting position 3 of
     * 4 leaves 3 items and selects position 2; deleting position 1 selects the former position 2,
     * now 1. currentClip must not be null.
     */
    public void deleteCurrentClip() {
        int pos = currentClip.getPosition();
        if (pos < 0) {
            return;
        }
        if (clipList == null || clipList.size() <= 1) {
            return;
        }
        if (pos >= clipList.size()) {
            return;
        }
        clipList.remove(pos);
        if (pos == clipList.size()) {
            pos--;
        }
        for (int i = 0; i < clipList.size(); i++) {
            clipList.get(i).setPosition(i);
        }
        this.currentClip = clipList.get(pos);
        setCurrentClip(currentClip);
        FragmentHelper.refreshClipViews(activity);
    }

    /**
     * The position is read before loadClipList replaces every item, and the next clip is taken
     * from the new list. On the last clip the current clip is left as it is, but the clip views
     * are still refreshed.
     */
    public void selectNextClip() {
        int pos = currentClip.getPosition();
        loadClipList();
        if (clipList != null && pos + 1 < clipList.size()) {
            currentClip = clipList.get(pos + 1);
            setCurrentClip(currentClip);
        }
        FragmentHelper.refreshClipViews(activity);
    }

    /**
     * A selected title text is how applyEffectSelection and selectCaptionItem mark that no effect
     * or caption is chosen.
     */
    public boolean isTitleSelected() {
        return titleText.isSelected();
    }

    /**
     * Attaching null detaches the helper from the clip strip, so dragging stops until it is
     * attached again.
     */
    public void setDragEnabled(boolean enabled) {
        if (enabled) {
            dragHelper.attach(recyclerLevel1);
        } else {
            dragHelper.attach(null);
        }
    }


    /**
     * Undoes onViewCreated's registrations. unbindService throws IllegalArgumentException for a
     * connection that is not bound, so this relies on onViewCreated having bound it.
     */
    @Override
    public void onDestroy() {
        if (clipList != null) {
            clipList.clear();
            clipList = null;
        }
        if (downloadManager != null) {
            downloadManager.removeListener(this);
        }
        if (activity != null) {
            activity.unbindService(mallConnection);
        }
        clearItemLists();
        super.onDestroy();
    }

    /**
     * With these lists set to null, the next load call builds them again and reads downloaded
     * packs from disk anew. The speed list and both clip lists are left alone.
     */
    public void clearItemLists() {
        if (filterList != null) {
            filterList.clear();
            filterList = null;
        }
        if (elementList != null) {
            elementList.clear();
            elementList = null;
        }
        if (overlayList != null) {
            overlayList.clear();
            overlayList = null;
        }
        if (captionList != null) {
            captionList.clear();
            captionList = null;
        }
    }

    /**
     * Always replaces clipList with a new list, so callers holding the old one keep the old items.
     * Native clips without a media path are left out, and each item's position is its index in the
     * native list, not in clipList.
     */
    public List<EditItem> loadClipList() {
        clipList = new ArrayList<EditItem>();

        RenderService render = getRenderService();
        if (render != null) {
            ArrayList<NativeClip> clips = render.getNativeClips();

            if (clips != null) {
                Logger.info("fragment", "getNativeClips size = " + clips.size());
                for (int i = 0; i < clips.size(); i++) {
                    // The native index as text is used as the item's url.
                    String url = "" + i;
                    NativeClip one = clips.get(i);
                    if (one.getMediaPath() != null) {
                        // Each clip item has this fragment as its bitmap listener, so its
                        // thumbnail load ends in onBitmapLoad.
                        EditItem item = new EditItem(1,
                                R.mipmap.main_clip_img_default, -1, url,
                                327681);
                        item.setThumbPath(one.getMediaPath());
                        item.setItemId(one.getVideoClipId());
                        item.setType(one.getResourceType());

                        item.setBitmapListener(this);
                        item.setPosition(i);
                        clipList.add(item);
                    }
                }
            }
        }
        if (clipList.size() < 1) {
            Logger.debug("fragment", "getClips size == 0");
        } else {
            Logger.debug("fragment", "get native Clips size == "
                    + clipList.size());
        }

        return clipList;
    }

    /**
     * Unlike loadClipList, it reuses and clears one list and keeps clips without a media path.
     * With 3 clips it holds clip 0, transition, clip 1, transition, clip 2: clip k sits at 2k and
     * the transition before it at 2k - 1, carrying clip k's id and position. Clip items are marked
     * not editable and transitions get no bitmap listener.
     */
    public List<EditItem> loadClipAndTransitionList() {
        if (clipAndTransitionList == null) {
            clipAndTransitionList = new ArrayList<EditItem>();
        } else {
            clipAndTransitionList.clear();
        }
        RenderService render = getRenderService();
        if (render != null) {
            ArrayList<NativeClip> nativeClips = render.getNativeClips();

            if (nativeClips != null) {
                int clipCount = nativeClips.size();
                Logger.info("fragment", "getNativeClips size = " + clipCount);
                for (int i = 0; i < clipCount; i++) {
                    String url = "" + i;
                    NativeClip one = nativeClips.get(i);
                    // a transition slot precedes every clip but the first
                    if (clipCount > 1 && i > 0) {
                        EditItem transition = new EditItem(4,
                                R.drawable.main_btn_transition_add_selector, -1,
                                url, 262321);
                        transition.setItemId(one.getVideoClipId());
                        transition.setType(one.getResourceType());
                        transition.setBitmapListener(null);
                        transition.setPosition(i);
                        clipAndTransitionList.add(transition);
                    }
                    EditItem item = new EditItem(1,
                            R.mipmap.main_clip_img_default, -1, url,
                            327681);
                    item.setThumbPath(one.getMediaPath());
                    item.setItemId(one.getVideoClipId());
                    item.setType(one.getResourceType());
                    item.setBitmapListener(this);
                    item.setPosition(i);
                    item.setEditable(false);
                    clipAndTransitionList.add(item);
                }
            }
        }
        if (clipAndTransitionList.size() < 1) {
            Logger.debug("fragment", "mClipAndTransitionList size == 0");
        } else {
            Logger.debug("fragment",
                    "mClipAndTransitionList Clips size == "
                            + clipAndTransitionList.size());
        }

        return clipAndTransitionList;
    }

    /**
     * Scans only the odd indexes, which hold transitions carrying the id of the clip after them,
     * and points selectedIndex at the one matching the item. The first clip has no transition, so
     * selectedIndex keeps its old value. The item becomes current even when nothing matches or the
     * list was never built.
     */
    public void selectClipItem(EditItem item) {
        if (item != null && clipAndTransitionList != null) {
            for (int i = 1; i < clipAndTransitionList.size(); i += 2) {
                EditItem clip = clipAndTransitionList.get(i);
                if (item.getItemId() == clip.getItemId()) {
                    selectedIndex = i;
                    break;
                }
            }

        }
        setCurrentClip(item);
    }

    /**
     * Returns the level 4 item at selectedIndex, or null while adapterLevel4 does not exist.
     */
    public EditItem getSelectedClipItem() {
        if (adapterLevel4 != null) {
            return adapterLevel4.getItem(selectedIndex);
        }
        return null;
    }


    public void markBackupDirty() {
        backupDirty = true;
    }

    /**
     * Shows the none button and sets the none-filter title. The list is built once and cached: one
     * group of built-in filters named by NativeInterface.FILTER_ARRAY, then one group per
     * installed downloaded filter pack. Later calls only reset each group's selected child to -1.
     * The loop runs over FILTER_ARRAY, so the image and name arrays need at least as many entries.
     */
    public List<EditItem> loadFilterList() {
        bottomLeftNone.setVisibility(View.VISIBLE);
        titleText.setText(R.string.none_filter);
        if (filterList == null) {
            filterList = new ArrayList<>();
            String[] filtername = getResources().getStringArray(R.array.video_filter_name);
            int[] imageID = new int[]{
                    R.mipmap.filter_id1,
                    R.mipmap.filter_id2,
                    R.mipmap.filter_id3,
                    R.mipmap.filter_id4,
                    R.mipmap.filter_id5,
                    R.mipmap.filter_id6,
                    R.mipmap.filter_id7,
                    R.mipmap.filter_id8,
                    R.mipmap.filter_id9,
                    R.mipmap.filter_id10,
                    R.mipmap.filter_f11,
                    R.mipmap.filter_f12,
                    R.mipmap.filter_f13,
                    R.mipmap.filter_f14,
                    R.mipmap.filter_f15
            };
            EditItem group = new EditItem(
                    2,
                    R.mipmap.clip_filter_preset,
                    R.string.group_inapp, null, 262178);
            ArrayList<EditItem> filterItems = new ArrayList<>();
            for (int i = 0; i < NativeInterface.FILTER_ARRAY.length; i++) {
                EditItem item = new EditItem(
                        2,
                        imageID[i], -1, filtername[i],
                        262177);
                item.setEffect(NativeInterface.FILTER_ARRAY[i]);
                item.setItemId(i);
                filterItems.add(item);
            }
            group.setSubItems(filterItems);
            filterList.add(group);
            List<EditItem> customFilterList = loadDownloadedEffects("filter");
            if (customFilterList.size() > 0) {
                filterList.addAll(customFilterList);
            }
        } else {
            for (int i = 0; i < filterList.size(); i++) {
                EditItem filterItem = filterList.get(i);
                filterItem.setSelectedChild(-1);
            }
        }
        return filterList;
    }

    /**
     * Hides the none button and rebuilds the list on every call, unlike the effect lists. Item ids
     * are array indexes, so the first item added (slowest) has id 6, normal has 3 and the last
     * (fastest) has 0.
     */
    public List<EditItem> loadSpeedList() {
        bottomLeftNone.setVisibility(View.GONE);
        if (speedList == null) {
            speedList = new ArrayList<EditItem>();
        }
        if (speedList != null) {
            speedList.clear();
            int[] id = {
                    R.string.main_btn_speed_type_fastest,
                    R.string.main_btn_speed_type_faster,
                    R.string.main_btn_speed_type_fast,
                    R.string.main_btn_speed_type_normal,
                    R.string.main_btn_speed_type_slow,
                    R.string.main_btn_speed_type_slower,
                    R.string.main_btn_speed_type_slowest};

            int allSpeedIcon[] =
                    {
                            R.drawable.main_speed_mark_fastest,
                            R.drawable.main_speed_mark_faster,
                            R.drawable.main_speed_mark_fast,
                            R.drawable.main_speed_mark_normal,
                            R.drawable.main_speed_mark_slow,
                            R.drawable.main_speed_mark_slower,
                            R.drawable.main_speed_mark_slowest
                    };
            // listed from slowest to fastest
            for (int i = 0; i < 7; i++) {
                int index = 7 - i - 1;
                if (i >= allSpeedIcon.length || i >= id.length) {
                    break;
                }
                EditItem one = new EditItem(
                        3,
                        allSpeedIcon[index],
                        id[index], "",
                        262341);
                one.setItemId(index);
                speedList.add(one);
            }
        }
        return speedList;
    }

    /**
     * Same build-once pattern as loadFilterList for overlays: built-in overlays from
     * NativeInterface.OVERLAY_ARRAY in one group, then installed downloaded overlay packs, with
     * later calls only resetting each group's selected child.
     */
    public List<EditItem> loadOverlayList() {
        bottomLeftNone.setVisibility(View.VISIBLE);
        titleText.setText(R.string.none_effect);
        if (overlayList == null) {
            overlayList = new ArrayList<>();
            String[] titlename = getResources().getStringArray(R.array.video_overlay_name);
            int[] resids = new int[]{
                    R.mipmap.overlay_xmas1, R.mipmap.overlay_xmas2, R.mipmap.overlay_xmas3,
                    R.mipmap.overlay_id1,
                    R.mipmap.overlay_id2,
                    R.mipmap.overlay_id3,
                    R.mipmap.overlay_id4,
                    R.mipmap.overlay_id5,
                    R.mipmap.overlay_id6,
                    R.mipmap.overlay_id7,
                    R.mipmap.overlay_id8,
                    R.mipmap.overlay_id9
            };

            EditItem group = new EditItem(2,
                    R.mipmap.clip_overlay_preset,
                    R.string.group_inapp, null, 262194);
            ArrayList<EditItem> overlayItems = new ArrayList<>();
            for (int i = 0; i < NativeInterface.OVERLAY_ARRAY.length; i++) {
                EditItem item = new EditItem(2,
                        resids[i], -1, titlename[i], 262193);
                item.setEffect(NativeInterface.OVERLAY_ARRAY[i]);
                item.setItemId(i);
                overlayItems.add(item);
            }
            group.setSubItems(overlayItems);
            overlayList.add(group);
            List<EditItem> customOverlayList = loadDownloadedEffects("overlay");
            if (customOverlayList.size() > 0) {
                overlayList.addAll(customOverlayList);
            }
        } else {
            for (int i = 0; i < overlayList.size(); i++) {
                EditItem overlayItem = overlayList.get(i);
                overlayItem.setSelectedChild(-1);
            }
        }
        return overlayList;
    }

    /**
     * Turns installed downloaded packs of one kind into groups of list items. The keyword fixes
     * the group and item types and the suffix of the effect file that must exist on disk,
     * ".png.fog" for filters and ".flv" for the other three. Any other keyword returns an empty
     * list.
     */
    private List<EditItem> loadDownloadedEffects(String keyword) {
        List<EditItem> list = new ArrayList<>();
        int groupItemType = 0;
        int itemType = 0;
        String suffix = "";
        if ("filter".equals(keyword)) {
            groupItemType = 262178;
            itemType = 262177;
            suffix = ".png.fog";
        } else if ("overlay".equals(keyword)) {
            groupItemType = 262194;
            itemType = 262193;
            suffix = ".flv";
        } else if ("element".equals(keyword)) {
            groupItemType = 262210;
            itemType = 262209;
            suffix = ".flv";
        } else if ("caption".equals(keyword)) {
            groupItemType = 262228;
            itemType = 262225;
            suffix = ".flv";
        } else {
            return list;
        }
        ArrayList<EffectGroup> downloadedItems = EffectCatalog.getInstance().getGroups(keyword, true);
        for (int i = 0; i < downloadedItems.size(); i++) {
            EffectGroup one = downloadedItems.get(i);
            // Packs the store does not report as installed are skipped.
            boolean isInstalled = EffectStore.getInstance().isInstalled(one.getId(), keyword);
            if (!isInstalled) {
                continue;
            }
            // Only the pack's first item is used, for its folder, title and thumbnail; each pack
            // must hold at least one item.
            EffectItem effectItem = one.getItems().get(0);
            String effectPath = EffectPaths.getEffectDir(effectItem.getPath(), one.getName());
            File effectDir = new File(effectPath);
            // A missing or empty pack folder unregisters the pack from the store, so it is not
            // offered again.
            if (!effectDir.exists()
                    || effectDir.list().length <= 0) {
                EffectStore.getInstance().remove(one.getId(), keyword);
                continue;
            }
            EditItem group = new EditItem(2,
                    -1, -1, effectItem.getTitle(), groupItemType);
            group.setThumbPath(EffectPaths.getThumbnailPath(effectItem.getKey(), effectItem.getPath()));
            group.setVersion(EffectStore.getInstance().getVersion(one.getId(), one.getName()));
            group.setGroupId(one.getId());
            ArrayList<EditItem> subItems = null;
            // If reading the file list fails, subItems stays null: the error is printed and the
            // pack is left out of this list but stays registered.
            try {
                ArrayList<EffectFile> files = EffectCatalog.getInstance().getFiles(
                        String.valueOf(effectItem.getId()),
                        effectItem.getKey(), false);
                subItems = new ArrayList<>();
                int subIndex = 0;
                for (int j = 0; j < files.size(); j++) {
                    EffectFile file = files.get(j);
                    // A listed file counts only if a file with the same base name plus the suffix
                    // exists in the folder. For example, "snow.jpg" needs "snow.flv" for an
                    // overlay.
                    String fileName = file.getFileName().substring(0, file.getFileName().lastIndexOf("."));
                    String fogPath = effectPath + File.separator + fileName + suffix;
                    if (new File(fogPath).exists()) {
                        EditItem item = new EditItem(2,
                                -1, -1, file.getTitle(), itemType);
                        // The thumbnail is taken from a .jpg with the same base name in the same
                        // folder.
                        item.setThumbPath(effectPath + File.separator + fileName + ".jpg");
                        item.setEffect(fogPath);
                        item.setType("image");
                        item.setBitmapListener(this);
                        item.setPosition(j);
                        // Ids count only the files kept, while positions keep the catalog index:
                        // with files 0, 1 and 2 where file 1 has no effect file, the items get ids
                        // 0 and 1 and positions 0 and 2.
                        item.setItemId(subIndex++);
                        subItems.add(item);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            group.setBitmapListener(this);
            // The group's position is the pack's index among all downloaded groups, including
            // skipped ones.
            group.setPosition(i);
            group.setType("image");
            // A pack whose files all lack the effect file is unregistered; a pack whose file list
            // could not be read stays registered.
            if (subItems != null && subItems.size() > 0) {
                group.setSubItems(subItems);
                list.add(group);
            } else if (subItems != null) {
                EffectStore.getInstance().remove(one.getId(), keyword);
            }
        }
        return list;
    }

    /**
     * Same build-once pattern as loadFilterList for elements: built-in elements from
     * NativeInterface.ELEMENT_ARRAY in one group, then installed downloaded element packs, with
     * later calls only resetting each group's selected child.
     */
    public List<EditItem> loadElementList() {
        bottomLeftNone.setVisibility(View.VISIBLE);
        titleText.setText(R.string.none_image);
        if (elementList == null) {
            elementList = new ArrayList<>();
            String[] titlename = getResources().getStringArray(R.array.video_element_name);
            int[] resids = new int[]{
                    R.mipmap.element_xmas1,
                    R.mipmap.element_xmas2,
                    R.mipmap.element_xmas3,
                    R.mipmap.element_id1,
                    R.mipmap.element_id2,
                    R.mipmap.element_id3,
                    R.mipmap.element_id4,
                    R.mipmap.element_id5
            };


            EditItem group = new EditItem(2,
                    R.mipmap.clip_element_preset, R.string.group_inapp, null, 262210);
            ArrayList<EditItem> elementItems = new ArrayList<>();
            for (int i = 0; i < NativeInterface.ELEMENT_ARRAY.length; i++) {
                EditItem item = new EditItem(2, resids[i], -1, titlename[i], 262209);
                item.setEffect(NativeInterface.ELEMENT_ARRAY[i]);
                item.setItemId(i);
                elementItems.add(item);
            }
            group.setSubItems(elementItems);
            elementList.add(group);
            List<EditItem> customElementList = loadDownloadedEffects("element");
            if (customElementList.size() > 0) {
                elementList.addAll(customElementList);
            }
        } else {
            for (int i = 0; i < elementList.size(); i++) {
                EditItem elementItem = elementList.get(i);
                elementItem.setSelectedChild(-1);
            }
        }
        return elementList;
    }

    /**
     * Built like the other effect lists from NativeInterface.CAPTION_ARRAY and a table of sixteen
     * thumbnails, then downloaded caption packs, but a cached list is returned as is, without
     * resetting selections.
     */
    public List<EditItem> loadCaptionList() {
        bottomLeftNone.setVisibility(View.VISIBLE);
        titleText.setText(R.string.none_text);
        if (captionList == null) {
            captionList = new ArrayList<>();
            EditItem group = new EditItem(
                    2,
                    -1, R.string.group_inapp, null, 262228);
            ArrayList<EditItem> captionItems = new ArrayList<EditItem>();
            int[] titlebmpids = new int[]{
                    R.mipmap.title_id14,
                    R.mipmap.title_id15,
                    R.mipmap.title_id10,
                    R.mipmap.title_id11,
                    R.mipmap.title_id12,
                    R.mipmap.title_id1,
                    R.mipmap.title_id2,
                    R.mipmap.title_id3,
                    R.mipmap.title_id4,
                    R.mipmap.title_id5,
                    R.mipmap.title_id6,
                    R.mipmap.title_id7,
                    R.mipmap.title_id8,
                    R.mipmap.title_id9,
                    R.mipmap.title_id16,
                    R.mipmap.title_id17,
            };

            String[] titles = getResources().getStringArray(R.array.video_title_name);
            for (int i = 0; i < NativeInterface.CAPTION_ARRAY.length; i++) {
                EditItem item = new EditItem(2,
                        titlebmpids[i], -1, titles[i], 262225);
                item.setEffect(NativeInterface.CAPTION_ARRAY[i]);
                item.setItemId(i);
                captionItems.add(item);
            }
            group.setSubItems(captionItems);
            captionList.add(group);
            List<EditItem> customCaptionList = loadDownloadedEffects("caption");
            if (customCaptionList.size() > 0) {
                captionList.addAll(customCaptionList);
            }
        }
        return captionList;
    }

    /**
     * Fills the same captionList field as loadCaptionList, but flat: no group and no downloaded
     * packs. Whichever of the two runs first while the field is null fixes its shape, and the
     * other then returns that list unchanged.
     */
    public List<EditItem> loadCaptionItems() {
        bottomLeftNone.setVisibility(View.VISIBLE);

        titleText.setText(R.string.none_text);
        if (captionList == null) {
            captionList = new ArrayList<>();
            int[] titlebmpids = new int[]{
                    R.mipmap.title_id14,
                    R.mipmap.title_id15,
                    R.mipmap.title_id10,
                    R.mipmap.title_id11,
                    R.mipmap.title_id12,
                    R.mipmap.title_id1,
                    R.mipmap.title_id2,
                    R.mipmap.title_id3,
                    R.mipmap.title_id4,
                    R.mipmap.title_id5,
                    R.mipmap.title_id6,
                    R.mipmap.title_id7,
                    R.mipmap.title_id8,
                    R.mipmap.title_id9,
                    R.mipmap.title_id16,
                    R.mipmap.title_id17,
            };
            String[] titles = getResources().getStringArray(R.array.video_title_name);
            for (int i = 0; i < NativeInterface.CAPTION_ARRAY.length; i++) {
                EditItem item = new EditItem(2,
                        titlebmpids[i], -1, titles[i], 262225);
                item.setEffect(NativeInterface.CAPTION_ARRAY[i]);
                item.setItemId(i);
                captionList.add(item);
            }
        }
        return captionList;
    }

    /**
     * Rebuilds the caption entries from the engine: for the current clip's subtitle clip it reads
     * each caption's key by position, then its color, font size, font name, text and region, and
     * adds a marker to the left bar. The main activity is shown the result whenever the native
     * clip exists, even with no captions. The adapter is always replaced, with an empty list when
     * any lookup is missing.
     */
    public void syncCaptionsToAdapter() {
        ArrayList<CaptionInfo> captions = new ArrayList<>();
        if (this.activity instanceof MainActivity) {
            MainActivity activity = (MainActivity) this.activity;
            RenderService render = RenderService.getInstance();
            if (render != null && getCurrentClip() != null) {
                NativeClip clip = render
                        .getClip(getCurrentClip().getPosition());
                if (clip != null) {
                    InterfaceClip titleClip = clip.getAttachSubTitleClip();
                    if (titleClip != null) {
                        int clipId = titleClip.getVideoClipId();
                        int captionTotal = NativeInterface.getCaptionCount(clipId);
                        FragmentBarLeft fragment = FragmentHelper.getLeftBar(this.activity);
                        for (int j = 0; j < captionTotal; j++) {
                            // Captions are addressed by key rather than position, so every read
                            // below uses the key returned here.
                            int key = NativeInterface.getKeyOfCaptionPosition(
                                    clipId, j);
                            CaptionInfo info = new CaptionInfo(key);
                            int color = NativeInterface.getCaptionColor(clipId, key);
                            info.setColor(color);
                            int size = NativeInterface.getCaptionFontSize(
                                    clipId, key);
                            info.setFontSize(size);
                            String fontName = NativeInterface.getCaptionFontName(
                                    clipId, key);
                            info.setFontName(fontName);
                            String text = NativeInterface.getCaptionText(clipId,
                                    key);
                            info.setText(text);
                            RectF rect = NativeInterface.getCaptionTextRegion(
                                    clipId, key);
                            info.setRegion(rect);
                            captions.add(info);

                            if (fragment != null) {
                                fragment.addCaptionMarker(clipId, key);
                            }
                        }
                    }
                    activity.showCaptions(clip, captions);
                }
            }
        }
        this.captionAdapter.setCaptions(captions);
    }

    /**
     * Image clips get a duration entry in place of trim and have no speed or volume entries (9
     * items); every other clip, and no current clip, gets the 11-item video menu. The last
     * constructor argument is the item's edit type code, the same codes used by setEditType,
     * applyEffectSelection and onClick.
     */
    public List<EditItem> buildMenuItems() {
        List<EditItem> list = new ArrayList<EditItem>();
        if (this.currentClip != null && "image".equals(this.currentClip.getType())) {
            EditItem item = new EditItem(3,
                    R.drawable.main_btn_duration_selector,
                    R.string.main_btn_duration, "DURATION",
                    262400);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_subtitle_selector,
                    R.string.main_btn_titiles2, "TITLE2",
                    262227);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_filters_selector,
                    R.string.main_btn_filters, "FILTERS", 262176);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_overlays_selector,
                    R.string.main_btn_overlays, "OVERLAYS", 262192);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_elements_selector,
                    R.string.main_btn_elements, "ELEMENTS", 262208);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_titles_selector,
                    R.string.main_btn_titiles, "TITLE", 262224);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_duplicate_selector,
                    R.string.main_btn_duplicate, "DUPLICATE", 262240);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_rotate_selector,
                    R.string.main_btn_rotate, "ROTATE", 262272);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_delete_selector,
                    R.string.main_btn_delete, "DELETE", 262304);
            list.add(item);


        } else {

            EditItem item = new EditItem(3,
                    R.drawable.main_btn_cut_selector,
                    R.string.main_btn_trim_clip, "TRIM CLIP", 262160);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_subtitle_selector,
                    R.string.main_btn_titiles2, "TITLE2", 262227);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_filters_selector,
                    R.string.main_btn_filters, "FILTERS", 262176);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_overlays_selector,
                    R.string.main_btn_overlays, "OVERLAYS", 262192);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_elements_selector,
                    R.string.main_btn_elements, "ELEMENTS", 262208);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_titles_selector,
                    R.string.main_btn_titiles, "TITLE", 262224);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_speed_selector,
                    R.string.main_btn_speedmark, "SPEED", 262336);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_duplicate_selector,
                    R.string.main_btn_duplicate, "DUPLICATE", 262240);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_mute_selector,
                    R.string.main_btn_volume, "VOLUME", 262288);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_rotate_selector,
                    R.string.main_btn_rotate, "ROTATE", 262272);
            list.add(item);

            item = new EditItem(3,
                    R.drawable.main_btn_delete_selector,
                    R.string.main_btn_delete, "DELETE", 262304);
            list.add(item);
        }


        return list;
    }

    /**
     * Routes a finished thumbnail to the panel shown now: level 1 updates just that item through
     * notifyItemLoaded, levels 2, 3 and 6 post a message so handleMessage refreshes the whole
     * adapter, and other levels ignore it. level is read when the load finishes, so it is the
     * panel visible then that gets refreshed.
     */
    @Override
    public void onBitmapLoad(BitmapInfo info) {
        if (info != null) {
            Logger.info("fragment", "onBitmapLoad url=" + info.getPath()
                    + ",info.getPosition()=" + info.getPosition());
            switch (level) {
                case 1: {
                    notifyItemLoaded(info.getPosition());
                    break;
                }
                case 2: {
                    handler.sendEmptyMessage(40962);
                    break;
                }
                case 3: {
                    Message msg = handler
                            .obtainMessage(40963);
                    msg.obj = info;
                    handler.sendMessage(msg);
                    break;
                }
                case 6: {
                    handler.sendEmptyMessage(40966);
                    break;
                }
            }
        } else {
            Logger.info("fragment", "onBitmapLoad null");
        }
    }

    @Override
    public void onLoadFail(BitmapInfo info) {
        Logger.debug("fragment", "onLoadFail 1");
    }


    /**
     * Dispatches by view id. The none button and the title text share one case that removes the
     * open edit type's effect from the current clip, and the two store buttons share one that
     * opens the store.
     */
    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt:
            case R.id.bottom_left_none: {
                // Each branch first clears the marks in panel 3, then changes the native clip at
                // currentClip's position, skipping the native part when that position is not a
                // valid index.
                switch (editType) {
                    case 262176: {
                        if (currentClip != null) {
                            applyEffectSelection("", editType);
                            adapterLevel3.refresh();
                            RenderService renderService = RenderService.getInstance();
                            if (renderService != null) {
                                List<NativeClip> clips = renderService
                                        .getNativeClips();
                                if (clips != null && clips.size() > currentClip.getPosition()
                                        && currentClip.getPosition() >= 0) {
                                    NativeClip clip = clips.get(currentClip.getPosition());
                                    // A filter is removed by setting an empty effect id on both
                                    // the clip object and the engine's video effect, then
                                    // redrawing the frame.
                                    clip.setEffectId("");
                                    NativeInterface.setClipVideoEffect(
                                            clip.getVideoClipId(), "", false);
                                }
                                renderService.refreshFrame();
                                renderService.refreshFrame();
                            }
                        }
                        break;
                    }
                    case 262192: {
                        if (currentClip != null) {
                            applyEffectSelection("", editType);
                            adapterLevel3.refresh();
                            RenderService renderService = RenderService.getInstance();
                            if (renderService != null) {
                                // Overlay, element and title removal switch the render service
                                // into editing, detach the attached clip from both the engine and
                                // the clip object, and rebuild the timeline.
                                renderService.setEditing(true);
                                List<NativeClip> clips = renderService
                                        .getNativeClips();
                                if (clips != null && clips.size() > currentClip.getPosition()
                                        && currentClip.getPosition() >= 0) {
                                    NativeClip clip = clips.get(currentClip.getPosition());
                                    NativeClip attach = clip
                                            .getAttachOverlayClip();
                                    if (attach != null) {
                                        NativeInterface.removeClip(attach);
                                        clip.setAttachOverlayClip(null);
                                    }
                                    renderService.rebuildTimeline(false);
                                }
                            }
                        }
                        break;
                    }
                    case 262208: {
                        if (currentClip != null) {
                            RenderService renderService = RenderService.getInstance();
                            applyEffectSelection("", editType);
                            adapterLevel3.refresh();
                            if (renderService != null) {
                                renderService.setEditing(true);
                                List<NativeClip> clips = renderService
                                        .getNativeClips();
                                if (clips != null && clips.size() > currentClip.getPosition()
                                        && currentClip.getPosition() >= 0) {
                                    NativeClip clip = clips.get(currentClip.getPosition());
                                    NativeClip attach = clip.getAttachSubClip();
                                    if (attach != null) {
                                        NativeInterface.removeClip(attach);
                                        clip.setAttachSubClip(null);
                                    }
                                    // Tracks 0 and 1 are both moved to the clip's start time
                                    // before the rebuild; the title branch does the same.
                                    NativeInterface.seek(0, NativeInterface.getClipStartTime(clip.getVideoClipId(), true), 0);
                                    NativeInterface.seek(1, NativeInterface.getClipStartTime(clip.getVideoClipId(), true), 0);
                                }
                                renderService.rebuildTimeline(false);

                            }
                        }

                        break;
                    }
                    case 262224: {
                        if (currentClip != null) {
                            RenderService renderService = RenderService.getInstance();
                            // Titles clear their selection through selectCaptionItem with -1,
                            // which also scrolls to the start, instead of through
                            // applyEffectSelection.
                            selectCaptionItem(currentClip.getPosition(), -1, true);
                            if (renderService != null) {
                                renderService.setEditing(true);
                                List<NativeClip> clips = renderService
                                        .getNativeClips();
                                if (clips != null && clips.size() > currentClip.getPosition()
                                        && currentClip.getPosition() >= 0) {
                                    NativeClip editingClip = clips.get(currentClip.getPosition());
                                    InterfaceClip attach = editingClip.getAttachCaptionClip();
                                    if (attach != null) {
                                        NativeInterface.removeClip(attach);
                                        // The caption is removed as a decorator by its clip type
                                        // rather than through a setter.
                                        editingClip.removeDecorator(attach.getClipType());
                                    }
                                    NativeInterface.seek(0, NativeInterface.getClipStartTime(editingClip.getVideoClipId(), true), 0);
                                    NativeInterface.seek(1, NativeInterface.getClipStartTime(editingClip.getVideoClipId(), true), 0);
                                }
                                renderService.rebuildTimeline(false);
                            }
                        }

                        break;
                    }
                }
                break;
            }
            case R.id.clip_add: {
                if (activity instanceof MainActivity) {
                    // addMode 1 opens the media picker, 2 sends render command 40983, and any
                    // other value only logs an error.
                    if (addMode == 1) {
                        FragmentHelper.openMediaPicker(this.activity);
                        trackerpro.trackEvent("Edit", "add");
                    } else if (addMode == 2) {
                        RenderService render = RenderService.getInstance();
                        if (render != null) {
                            render.sendCommand(40983, 0L);
                        }
                    } else {
                        Logger.error("fragment", "clip but do nothing");
                    }
                } else {
                    Logger.error("fragment", "mActivity == null");
                }
                break;
            }
            case R.id.main_page_up: {
                // Previous works only when the current clip is not the first, next only when it is
                // not the last; both track an analytics event even when nothing moves.
                if (currentClip != null && currentClip.getPosition() > 0
                        && currentClip.getPosition() < clipList.size()) {

                    selectClipAtIndex(currentClip.getPosition() - 1);
                }
                trackerpro.trackEvent("Edit-Clip", "prev");
                break;
            }
            case R.id.main_page_down: {
                if (currentClip != null && currentClip.getPosition() > -1
                        && currentClip.getPosition() < clipList.size() - 1) {
                    selectClipAtIndex(currentClip.getPosition() + 1);
                }
                trackerpro.trackEvent("Edit-Clip", "next");
                break;
            }

            case R.id.bottom_right_more:
            case R.id.resource_more_button: {
                Intent intent = new Intent(activity, StoreMallActivity.class);
                // The store opens with a fromType per edit type: 2 filter, 3 overlay, 4 element, 6
                // title; any other type adds no extra.
                switch (editType) {
                    case 262192: {
                        intent.putExtra("fromType", 3);
                        break;
                    }

                    case 262176: {
                        intent.putExtra("fromType", 2);
                        break;
                    }

                    case 262208: {
                        intent.putExtra("fromType", 4);
                        break;
                    }

                    case 262224: {
                        intent.putExtra("fromType", 6);
                        break;
                    }

                }
                startActivity(intent);
                trackerpro.trackEvent("Home", "more");
                break;
            }
            case R.id.bottom_left_back:
            case R.id.txt_back: {
                restoreEditState();
                break;
            }
            case R.id.title_add_layout: {
                addCaption();
                break;
            }
        }
    }

    /**
     * Adds a caption to the current clip: it seeks to the clip, creates a subtitle clip with a
     * default caption if none exists or else adds a caption based on the selected one, then
     * styles, times and places it, inserts it into captionAdapter and opens the caption editor.
     * The playhead time is read before the seek, so a default caption can be placed where playback
     * was.
     */
    private void addCaption() {
        RenderService renderService = RenderService.getInstance();
        if (renderService != null && getCurrentClip() != null) {
            renderService.setEditing(true);
            int pos = getCurrentClip().getPosition();
            int key;
            double currentTime = NativeInterface.getCurrentTrackTime(0);
            renderService.seekToClip(pos, 0);
            NativeClip clip = renderService.getClip(pos);
            // The render service's clip at pos must exist here, because it is used without a null
            // check.
            InterfaceClip titleClip = clip.getAttachSubTitleClip();
            int selectedCaption = getSelectedCaptionIndex();
            if (titleClip == null) {
                // A new subtitle clip is created with effect "text_only1" and attached to the clip
                // as a decorator, and its default caption key is used.
                titleClip = NativeInterface.addClip(8,
                        "text_only1");
                clip.addDecoratorClip(titleClip);
                key = NativeInterface.getDefaultCaptionKey(titleClip
                        .getVideoClipId());
            } else {
                key = NativeInterface.addMoreCaption(
                        titleClip.getVideoClipId(), selectedCaption);
            }

            if (titleClip != null) {
                titleClip.addCaptionAttribute(key, 0,
                        activity.getApplicationContext());
                FragmentBarLeft fragment = FragmentHelper
                        .getLeftBar(activity);
                if (fragment != null) {
                    fragment.showCaptionStyle(titleClip.getCaptionStyle(key), key);
                }
                double duration = renderService.getCurrentClipDuration();
                double startTime = NativeInterface.getClipStartTime(
                        clip.getVideoClipId(), true);

                // with no caption selected, the new caption starts at the playhead for 2 seconds
                boolean isDefaultCaption = -1 == selectedCaption;
                if (isDefaultCaption) {
                    // realTime is in seconds from the current clip's start and is passed in
                    // milliseconds: a playhead at 12.5 s in a clip starting at 10 s gives 2500,
                    // with a duration of 2000.
                    double realTime = currentTime - renderService.getCurrentClipStartTime();
                    NativeInterface.setCaptionStartTimeAndDuration(
                            titleClip.getVideoClipId(), (int) (realTime * 1000), 2000, key);
                }
                renderService.addDecorator(titleClip);
                // Durations from the render service are in seconds; the source duration and the
                // placement call below take milliseconds, hence the factor 1000.
                titleClip.setSrcDuration((long) (1000 * duration));
                titleClip.setEffectId("text_only1");
                NativeInterface.setClipTrackPosition(
                        titleClip.getVideoClipId(), startTime);
                String title = titleClip.getCaptionText(key);
                // An empty caption text becomes the tap-to-add prompt; either way the text is
                // written back to the engine.
                if ("".equalsIgnoreCase(title)) {
                    title = activity.getResources().getString(
                            R.string.tap_to_add_title);
                    NativeInterface.setCaptionText(titleClip.getVideoClipId(),
                            title, key);
                } else {
                    NativeInterface.setCaptionText(titleClip.getVideoClipId(),
                            title, key);
                }
                NativeInterface.setClipStartTimeDurationSuitableLocation(
                        titleClip, (long) (startTime * 1000),
                        (long) (duration * 1000));

                int color = NativeInterface.getCaptionColor(
                        titleClip.getVideoClipId(), key);
                int size = NativeInterface.getCaptionFontSize(
                        titleClip.getVideoClipId(), key);
                String fontName = NativeInterface.getCaptionFontName(
                        titleClip.getVideoClipId(), key);
                // The adapter entry is built from attributes read back from the engine, so it
                // matches what the engine holds for this key.
                int captionStyle = CaptionStyle.toIndex(titleClip
                        .getCaptionStyle(key));
                RectF rect = NativeInterface.getCaptionTextRegion(
                        titleClip.getVideoClipId(), key);
                captionAdapter.insertCaption(title, fontName, color, captionStyle, key, rect, size);
                FragmentHelper.showCaptionEditor(activity, captionStyle, key);

                // Marks the player for a refresh and refreshes the preview so the new caption is
                // drawn.
                renderService.getPlayer().setNeedsRefresh(true);
                renderService.refreshPreview();
            }
            // Command 40974 is sent with 100 as its argument whenever a render service and current
            // clip exist, even when no subtitle clip was obtained.
            renderService.sendCommand(40974, 100L);
        }
    }

    /**
     * These methods forward to captionAdapter, which holds the caption entries for panel 7; they
     * need initViews to have created it.
     */
    public int getSelectedCaptionIndex() {
        return captionAdapter.getSelectedIndex();
    }

    public int getCaptionCount() {
        return captionAdapter.getCount();
    }

    public CaptionInfo getCaptionAt(int index) {
        return captionAdapter.getCaption(index);
    }

    public int getCaptionIndex(int key) {
        return captionAdapter.indexOfKey(key);
    }

    public void addCaptionInfo(CaptionInfo info) {
        captionAdapter.addCaption(info);
    }

    public void removeCaption(int key) {
        captionAdapter.removeCaption(key);
    }

    public boolean isTitleLayoutVisible() {
        return buttonsLevel7.getVisibility() == View.VISIBLE;
    }

    /**
     * True only while panel 3 is showing title captions.
     */
    public boolean isCaptionMode() {
        return this.level == 3 && this.editType == 262224;
    }

    /**
     * The adapter can be null before initViews; the caption views in the activity are hidden
     * either way.
     */
    public void clearCaptions() {
        if (captionAdapter != null) {
            captionAdapter.clear();
        }
        FragmentHelper.hideCaptionViews(activity);
    }

    /**
     * Clears the stored item for the current edit type and returns to the edit menu, passing the
     * pivot saved by the last scaled panel change.
     */
    public void restoreEditState() {
        setHidden(false);
        putClipItem(getEditType(), null);
        FragmentHelper.backToEditMenu(activity, editType, this.pivotX);
    }

    /**
     * Seeks the renderer to the chosen clip and makes it current in the clip fragment, dropping
     * every item stored by putClipItem. An index outside clipList skips that part but still
     * refreshes the clip views and the preview.
     */
    public void selectClipAtIndex(int index) {
        RenderService renderService = RenderService.getInstance();
        if (renderService != null) {
            renderService.setEditing(true);
            if (clipList.size() > index && index >= 0) {
                renderService.seekToClip(clipList.get(index).getPosition(), 0);
                clearClipItems();
                FragmentHelper.getClipFragment(activity).selectClipItem(clipList.get(index));
            }
            FragmentHelper.refreshClipViews(activity);
            renderService.refreshPreview();
        }
    }

    /**
     * Snapshots the current native clip into a new NativeClip kept in its mBackupClip field, which
     * restoreClip later reads. The dirty flag is cleared even when no clip was found; currentClip
     * must not be null when clips exist.
     */
    public void backupClip() {
        RenderService render = RenderService.getInstance();
        if (render != null) {
            ArrayList<NativeClip> clips = render.getNativeClips();
            if (clips != null && clips.size() > 0) {
                int pos = currentClip.getPosition();
                if (pos >= 0 && pos < clips.size()) {
                    NativeClip clip = clips.get(pos);
                    if (clip != null) {
                        clip.mBackupClip = new NativeClip();
                        clip.backup(clip.mBackupClip);
                    }
                }
            }
        }
        backupDirty = false;
    }

    /**
     * Reads the current clip's volume and fade flags and the music clip's volume from the engine,
     * copies them onto the clip object and returns it, or null. Volumes start at 100, but values
     * are only stored when the native clip exists. getCurrentClip() and the native clip list must
     * not be null here.
     */
    public NativeClip applyVolumeToClip() {
        NativeClip clip = null;
        NativeClip musicVolumeClip = null;
        boolean fadeIn = false;
        boolean fadeOut = false;
        int clipVolume = 100;
        int musicVolume = 100;
        RenderService render = RenderService.getInstance();
        if (render != null) {
            ArrayList<NativeClip> clips = render.getNativeClips();
            int pos = getCurrentClip().getPosition();
            // Only the upper bound is checked, so the position must not be negative.
            if (clips.size() > pos) {
                clip = clips.get(pos);
                if (clip != null) {
                    int audioClipId = clip.getAudioClipId();
                    clipVolume = NativeInterface
                            .getClipVolumeRate(audioClipId);
                    fadeIn = NativeInterface.isClipHaveFadeInOut(audioClipId,
                            true);
                    fadeOut = NativeInterface.isClipHaveFadeInOut(audioClipId,
                            false);
                }
            }
            musicVolumeClip = render.getMusicClip();
            if (musicVolumeClip != null) {
                musicVolume = NativeInterface
                        .getClipVolumeRate(musicVolumeClip.getAudioClipId());
            }
        }
        if (clip != null) {
            clip.setSoundFadeIn(fadeIn);
            clip.setSoundFadeOut(fadeOut);
            clip.setClipVolume(clipVolume);
            clip.setMusicVolume(musicVolume);
            clip.setCurrentMusicClip(musicVolumeClip);
        }
        return clip;
    }

    /**
     * Restores the current native clip from the snapshot taken by backupClip at the clip's start
     * time, so it relies on backupClip having run for the same clip.
     */
    public void restoreClip() {
        RenderService render = RenderService.getInstance();
        if (render != null) {
            ArrayList<NativeClip> clips = render.getNativeClips();
            if (clips != null && clips.size() > 0) {
                int pos = currentClip.getPosition();
                if (pos >= 0 && pos < clips.size()) {
                    NativeClip clip = clips.get(pos);
                    if (clip != null) {
                        clip.restore(clip.mBackupClip, NativeInterface.getClipStartTime(
                                clip.getVideoClipId(), true));
                    }
                }
            }
        }
    }


    /**
     * Runs on the thread that created the handler. Returning false lets the Handler's own
     * handleMessage run as well, and a plain Handler leaves that empty.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Shows one of three cached effect lists in panel 3 by name; any other name, including
            // captions, is ignored.
            case 36865: {
                String title = (String) msg.obj;
                if ("filterList".equals(title)) {
                    showLevelList(filterList, 3);
                } else if ("overlayList".equals(title)) {
                    showLevelList(overlayList, 3);
                } else if ("elementList".equals(title)) {
                    showLevelList(elementList, 3);
                }
                break;
            }
            case 36866:
                // Forwards download progress to the panel 3 adapter, passing arg2 before arg1 and
                // the text from obj.
                adapterLevel3.updateProgress(msg.arg2, msg.arg1, (String) msg.obj);
                break;
            case 36869: {
                BitmapInfo info = (BitmapInfo) msg.obj;
                // The listener is removed before loading again, so this load does not post another
                // 36869.
                info.setListener(null);
                Bitmap bm = ((WSApplication) activity.getApplication())
                        .loadBitmap(info, LoadMode.Queue);
                if (bm != null) {
                    clipThumbnail.setImageBitmap(bm);
                }
                break;
            }
            case 36870: {
                FragmentHelper.showTitleLayout(activity);
                break;
            }
            case 36871:
                // Rebuilds the list for the edit type in arg1 with pivot -1, the plain slide.
                updateLevelList(msg.arg1, -1);
                break;
            case 40962: {
                adapterLevel2.refresh();
                break;
            }
            case 40963:
                adapterLevel3.refresh();
                break;
            case 40966: {
                adapterLevel6.refresh();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Drops the cached list for the edit type so its load method builds it again, picking up new
     * downloaded packs, then shows it in panel 3. A pivot of exactly -1 uses showLevelList's
     * slide, any other value becomes the scale pivot; unknown types do nothing.
     */
    public void updateLevelList(int editType, float pivot) {
        switch (editType) {
            case 262176: {
                if (filterList != null) {
                    filterList.clear();
                    filterList = null;
                }
                if (pivot == -1) {
                    showLevelList(loadFilterList(), 3);
                } else {
                    showScaledLevelList(loadFilterList(), 3, pivot);
                }
                break;
            }
            case 262192: {
                if (overlayList != null) {
                    overlayList.clear();
                    overlayList = null;
                }
                if (pivot == -1) {
                    showLevelList(loadOverlayList(), 3);
                } else {
                    showScaledLevelList(loadOverlayList(), 3, pivot);
                }
                break;
            }

            case 262208: {
                if (elementList != null) {
                    elementList.clear();
                    elementList = null;
                }
                if (pivot == -1) {
                    showLevelList(loadElementList(), 3);
                } else {
                    showScaledLevelList(loadElementList(), 3, pivot);
                }
                break;
            }
            case 262224: {
                if (captionList != null) {
                    captionList.clear();
                    captionList = null;
                }
                if (pivot == -1) {
                    showLevelList(loadCaptionList(), 3);
                } else {
                    showScaledLevelList(loadCaptionList(), 3, pivot);
                }
                break;
            }

        }

    }

    /**
     * Makes the given level the only visible panel: every other visible panel slides out, and the
     * target slides in and comes to the front only if it was hidden. Its adapter is then cleared
     * and refilled. Panels 5 and 7 have no adapter here, so list is ignored for them; an unknown
     * level only logs, but the level field is still set.
     */
    public void showLevelList(List<EditItem> list, int level) {
        this.level = level;
        Logger.info("base", "updateListData level=" + level + ", thread id="
                + Thread.currentThread());
        // Both animations are loaded fresh on each call and shared by every panel that moves in
        // this call.
        Animation animationIn = AnimationUtils.loadAnimation(activity,
                R.anim.fragment_bottom_in);
        Animation animationOut = AnimationUtils.loadAnimation(activity,
                R.anim.fragment_bottom_out);
        if (level == 1) {
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel1.getVisibility() != View.VISIBLE) {
                // All panels sit in the same RelativeLayout, so the panel coming in is brought to
                // the front, and updateViewLayout with its own parameters asks for a new layout
                // after the reorder.
                buttonsParent.bringChildToFront(buttonsLevel1);
                buttonsParent.updateViewLayout(buttonsLevel1, buttonsLevel1.getLayoutParams());
                buttonsLevel1.startAnimation(animationIn);
                buttonsLevel1.setVisibility(View.VISIBLE);
            }
            if (adapterLevel1 != null) {
                // Clearing and refilling happen even when the panel was already visible, so a call
                // for the same level swaps the list in place.
                adapterLevel1.clear();
                adapterLevel1.setItems(list);
                adapterLevel1.refresh();
            }
            Logger.info("fragment", "updateListDataByLevel level 1 mAdapter  this=" + adapterLevel1);
        } else if (level == 2) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel2);
                buttonsParent.updateViewLayout(buttonsLevel2, buttonsLevel2.getLayoutParams());
                buttonsLevel2.startAnimation(animationIn);
                buttonsLevel2.setVisibility(View.VISIBLE);
            }
            if (adapterLevel2 != null) {
                adapterLevel2.clear();
                adapterLevel2.setItems(list);
                adapterLevel2.refresh();
            }
            Logger.info("fragment", "updateListDataByLevel level 2 mAdapter  this=" + adapterLevel2);
        } else if (level == 3) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel3);
                buttonsParent.updateViewLayout(buttonsLevel3, buttonsLevel3.getLayoutParams());
                buttonsLevel3.startAnimation(animationIn);
                buttonsLevel3.setVisibility(View.VISIBLE);
            }
            if (adapterLevel3 != null) {
                adapterLevel3.clear();
                adapterLevel3.setItems(list);
                adapterLevel3.refresh();
            }
            Logger.info("fragment", "updateListDataByLevel level 3 mAdapter  this=" + adapterLevel3);
        } else if (level == 4) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel4);
                buttonsParent.updateViewLayout(buttonsLevel4, buttonsLevel4.getLayoutParams());
                buttonsLevel4.startAnimation(animationIn);
                buttonsLevel4.setVisibility(View.VISIBLE);
            }
            if (adapterLevel4 != null) {
                adapterLevel4.clear();
                adapterLevel4.setItems(list);
                adapterLevel4.refresh();
            }
            Logger.info("fragment", "updateListDataByLevel level 4 mAdapter  this=" + adapterLevel4);
        } else if (level == 5) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(animationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() == View.VISIBLE) {
                buttonsLevel7.startAnimation(animationOut);
                buttonsLevel7.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel5);
                buttonsParent.updateViewLayout(buttonsLevel5, buttonsLevel5.getLayoutParams());
                buttonsLevel5.startAnimation(animationIn);
                buttonsLevel5.setVisibility(View.VISIBLE);
            }

            Logger.info("fragment",
                    "updateListDataByLevel level 5 mBottomLayout_level5  this="
                            + buttonsLevel5);
        } else if (level == 6) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel6.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel6);
                buttonsParent.updateViewLayout(buttonsLevel6, buttonsLevel6.getLayoutParams());
                buttonsLevel6.startAnimation(animationIn);
                buttonsLevel6.setVisibility(View.VISIBLE);
            }
            if (adapterLevel6 != null) {
                adapterLevel6.clear();
                adapterLevel6.setItems(list);
                adapterLevel6.refresh();
            }
            Logger.info("fragment", "updateListDataByLevel level 6 mBottomLayout_level6  this=" + buttonsLevel6);
        } else if (level == 7) {
            if (buttonsLevel1.getVisibility() == View.VISIBLE) {
                buttonsLevel1.startAnimation(animationOut);
                buttonsLevel1.setVisibility(View.GONE);
            }
            if (buttonsLevel2.getVisibility() == View.VISIBLE) {
                buttonsLevel2.startAnimation(animationOut);
                buttonsLevel2.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() == View.VISIBLE) {
                buttonsLevel3.startAnimation(animationOut);
                buttonsLevel3.setVisibility(View.GONE);
            }
            if (buttonsLevel4.getVisibility() == View.VISIBLE) {
                buttonsLevel4.startAnimation(animationOut);
                buttonsLevel4.setVisibility(View.GONE);
            }
            if (buttonsLevel5.getVisibility() == View.VISIBLE) {
                buttonsLevel5.startAnimation(animationOut);
                buttonsLevel5.setVisibility(View.GONE);
            }
            if (buttonsLevel7.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel7);
                buttonsParent.updateViewLayout(buttonsLevel7, buttonsLevel7.getLayoutParams());
                buttonsLevel7.startAnimation(animationIn);
                buttonsLevel7.setVisibility(View.VISIBLE);
            }

            Logger.info("fragment",
                    "updateListDataByLevel level 7 mBottomLayoutCustomizedCaption  this="
                            + buttonsLevel7);
        } else {
            Logger.error("fragment", "updateListDataByLevel unknown level=" + level);
        }
    }

    /**
     * Changes panels with a horizontal scale around pivotX, a fraction of each view's width
     * because RELATIVE_TO_SELF is used, so 0.5 scales from the centre; pivotX is saved for
     * restoreEditState. Panels 1, 2, 4 and 5 always scale out, panel 6 only when going to 3, and
     * panels 3 and 7 are never hidden here. Only levels 3 and 6 are shown: panel 3 appears without
     * animation, panel 6 scales in.
     */
    public void showScaledLevelList(List<EditItem> list, int level, float pivotX) {
        this.pivotX = pivotX;
        // Only the width scales, from 0 to full over 400 ms, with the vertical pivot at the bottom
        // edge; the out animation runs the same range backwards.
        ScaleAnimation scaleAnimationIn = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, 1);
        scaleAnimationIn.setDuration(400);
        ScaleAnimation scaleAnimationOut = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, 1);
        scaleAnimationOut.setDuration(400);

        this.level = level;
        if (buttonsLevel1.getVisibility() == View.VISIBLE) {
            buttonsLevel1.startAnimation(scaleAnimationOut);
            buttonsLevel1.setVisibility(View.GONE);
        }
        if (buttonsLevel2.getVisibility() == View.VISIBLE) {
            buttonsLevel2.startAnimation(scaleAnimationOut);
            buttonsLevel2.setVisibility(View.GONE);
        }
        if (buttonsLevel4.getVisibility() == View.VISIBLE) {
            buttonsLevel4.startAnimation(scaleAnimationOut);
            buttonsLevel4.setVisibility(View.GONE);
        }
        if (buttonsLevel5.getVisibility() == View.VISIBLE) {
            buttonsLevel5.startAnimation(scaleAnimationOut);
            buttonsLevel5.setVisibility(View.GONE);
        }
        if (level == 3) {
            if (buttonsLevel6.getVisibility() == View.VISIBLE) {
                buttonsLevel6.startAnimation(scaleAnimationOut);
                buttonsLevel6.setVisibility(View.GONE);
            }
            if (buttonsLevel3.getVisibility() != View.VISIBLE) {
                buttonsLevel3.setVisibility(View.VISIBLE);
            }
            if (adapterLevel3 != null) {
                adapterLevel3.clear();
                adapterLevel3.setItems(list);
                adapterLevel3.refresh();
            }
            Logger.info("fragment", "updateListDataByLevel level 3 mAdapter  this=" + adapterLevel3);
        } else if (level == 6) {
            if (buttonsLevel6.getVisibility() != View.VISIBLE) {
                buttonsParent.bringChildToFront(buttonsLevel6);
                buttonsParent.updateViewLayout(buttonsLevel6, buttonsLevel6.getLayoutParams());
                buttonsLevel6.startAnimation(scaleAnimationIn);
                buttonsLevel6.setVisibility(View.VISIBLE);
            }
            if (adapterLevel6 != null) {
                adapterLevel6.clear();
                adapterLevel6.setItems(list);
                adapterLevel6.refresh();
            }
            Logger.info("fragment", "updateListDataByLevel level 6 mAdapter  this=" + adapterLevel3);
        } else {
            Logger.error("fragment", "updateListDataByLevel unknown level=" + level);
        }
    }

    /**
     * Mode 1 shows the add icon and label and refreshes the strip; mode 2 shows the OK icon and
     * label and refreshes every item by range. Other values are stored without changing any view,
     * and onClick then only logs.
     */
    public void setAddMode(int mode) {
        addMode = mode;
        if (mode == 1) {
            if (addButton != null) {
                addButton.setImageResource(R.drawable.main_btn_add_selector);
            }
            if (addButtonText != null) {
                addButtonText.setText(R.string.main_btn_clip_add);
            }
            if (adapterLevel1 != null) {
                adapterLevel1.refresh();
            }
        } else if (mode == 2) {
            if (addButton != null) {
                addButton.setImageResource(R.drawable.main_btn_ok_selector);
            }
            if (addButtonText != null) {
                addButtonText.setText(R.string.common_ok);
            }
            if (adapterLevel1 != null) {
                adapterLevel1.refreshRange(0, adapterLevel1.getItemCount());
            }
        }
    }

    /**
     * @return the captionAdapter
     */
    public CaptionAdapter getCaptionAdapter() {
        return captionAdapter;
    }

    /**
     * Wires the back button and back text inside panel 6 to onClick, where both call
     * restoreEditState; it must run after initViews.
     */
    public void setupBackButton() {
        buttonsLevel6.findViewById(R.id.bottom_left_back).setOnClickListener(this);
        TextView backText = buttonsLevel6.findViewById(R.id.txt_back);
        backText.setText(R.string.umeng_back);
        backText.setOnClickListener(this);
    }
}
