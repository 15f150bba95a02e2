package com.wondershare.filmorago.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.fragment.FragmentBarBottom;
import com.fennoria.introcreator.fragment.FragmentBarLeft;
import com.fennoria.introcreator.screens.MainActivity;
import com.fennoria.introcreator.services.RenderService;
import com.wondershare.filmorago.model.CaptionInfo;
import com.wondershare.filmorago.model.EditItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Joins the editor's fragments: each call takes the activity and finds the bars by id.
 */
public class FragmentHelper {

    public static final int REQUEST_PICK_MEDIA = 1;

    public static FragmentBarLeft getLeftBar(Activity activity) {
        return (FragmentBarLeft) activity.getFragmentManager().findFragmentById(R.id.fragment_bar_left);
    }

    public static FragmentBarBottom getClipFragment(Activity activity) {
        return (FragmentBarBottom) activity.getFragmentManager().findFragmentById(R.id.fragment_bar_bottom);
    }

    /**
     * Redraws the clip list, and the single-clip page when it is showing.
     */
    public static void refreshClipViews(Activity activity) {
        FragmentBarBottom bar = getClipFragment(activity);
        bar.refreshLevelAdapter(1);
        if (activity.findViewById(R.id.buttons_level2).getVisibility() == View.VISIBLE) {
            bar.showSingleClip();
        }
    }

    public static void openMediaPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "audio/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_PICK_MEDIA);
    }

    /**
     * Seeks the preview to the clip of the transition slot item.
     */
    public static void showTransition(Activity activity, EditItem item, boolean animate) {
        RenderService render = RenderService.getInstance();
        if (item == null || render == null) {
            return;
        }
        render.seekToClip(item.getPosition(), 0);
        render.refreshPreview();
    }

    public static void showTitleLayout(Activity activity) {
        getClipFragment(activity).showLevelList(null, 7);
    }

    /**
     * The caption is already selected by insertCaption; the editor is the title layout.
     */
    public static void showCaptionEditor(Activity activity, int style, int key) {
        showTitleLayout(activity);
    }

    public static void hideCaptionViews(Activity activity) {
        getLeftBar(activity).removeCaptionMarkers();
        ((MainActivity) activity).showCaptions(null, new ArrayList<CaptionInfo>());
    }

    public static void backToEditMenu(Activity activity, int editType, float pivot) {
        getClipFragment(activity).updateLevelList(editType, pivot);
    }

    /**
     * The id the renderer stores for an item's effect: the file name of a path, else the string.
     */
    public static String getEffectId(int editType, String effect) {
        return effect == null ? null : new File(effect).getName();
    }
}
