package com.fennoria.introcreator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.fragment.FragmentBarBottom;
import com.fennoria.introcreator.screens.MainActivity;
import com.fennoria.introcreator.services.RenderService;
import com.wondershare.filmorago.helper.FragmentHelper;
import com.wondershare.filmorago.view.adapter.ItemAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity, creates the RenderService that it started (the host's part), and adds
 * clips through the media picker.
 */
public class Editor {

    private static ServiceController<RenderService> lastService;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final RenderService render;
    public final FragmentBarBottom bar;

    public Editor() {
        if (lastService != null) {
            // the last test's service goes with its process
            lastService.destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Intent started = shadowOf(activity).getNextStartedService();
        lastService = Robolectric.buildService(RenderService.class, started).create();
        render = lastService.get();
        bar = FragmentHelper.getClipFragment(activity);
    }

    /**
     * A file in the app's cache dir: an image for .png/.jpg names, else a few bytes.
     */
    public File file(String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            Files.copy(new File("src/main/res/mipmap-mdpi/main_clip_img_default.png").toPath(), file.toPath());
        } else {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * A tap on clip_add opens the picker; the files are its result.
     */
    public Intent pick(String... names) throws IOException {
        activity.findViewById(R.id.clip_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ClipData clips = null;
        for (String name : names) {
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file(name)));
            if (clips == null) {
                clips = new ClipData("media", new String[]{"*/*"}, item);
            } else {
                clips.addItem(item);
            }
        }
        Intent result = new Intent();
        result.setClipData(clips);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
        return picker;
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The drawable resource that the image view at id was last given.
     */
    public int iconRes(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The item adapter of the list at id.
     */
    public ItemAdapter adapter(int listId) {
        return (ItemAdapter) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }

    public int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The labels of the list's cells that are laid out.
     */
    public List<String> labels(int listId) {
        idle();
        ViewGroup list = activity.findViewById(listId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        return labels;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for background work that posts to it.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
