/*
 * Hosts the editor layout and starts RenderService on creation so the timeline exists before media
 * is picked. It shows or hides the left bar and rebuilds the preview's caption texts. It also
 * turns the media picker's result into clips on RenderService, then asks the bottom bar to redraw
 * its list.
 */
package com.fennoria.introcreator.screens;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.services.RenderService;
import com.wondershare.filmorago.helper.FragmentHelper;
import com.wondershare.filmorago.model.CaptionInfo;
import com.wondershare.jni.NativeClip;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's main screen: the preview, the left bar and the bottom bar.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, RenderService.class));
    }

    /**
     * Shows the left bar in edit mode and hides it otherwise.
     */
    public void setEditMode(boolean edit) {
        // getView() is only non-null once the left bar's view has been created.
        FragmentHelper.getLeftBar(this).getView().setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the texts of the clip's captions in the preview.
     */
    public void showCaptions(NativeClip clip, ArrayList<CaptionInfo> captions) {
        LinearLayout preview = findViewById(R.id.preview);
        // Clearing first keeps repeated calls from stacking texts, and an empty list just empties
        // the preview.
        preview.removeAllViews();
        for (CaptionInfo info : captions) {
            TextView text = new TextView(this);
            text.setText(info.getText());
            text.setTextColor(info.getColor());
            text.setTextSize(info.getFontSize());
            preview.addView(text);
        }
    }

    /**
     * Adds each file picked in the media picker to the timeline and shows the new clip list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RenderService render = RenderService.getInstance();
        // The result is dropped when RenderService has not yet been created or has been destroyed,
        // because getInstance then returns null.
        if (requestCode != FragmentHelper.REQUEST_PICK_MEDIA || resultCode != RESULT_OK
                || data == null || render == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clips = data.getClipData();
        // A multiple selection arrives as ClipData, while a single pick only sets getData, so both
        // are read.
        if (clips != null) {
            for (int i = 0; i < clips.getItemCount(); i++) {
                uris.add(clips.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String type = getContentResolver().getType(uri);
            if (type == null) {
                // When the resolver has no type, it is guessed from the file extension. It may
                // still be null, which addClip treats as non-audio.
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
            }
            render.addClip(uri.getPath(), type);
        }
        FragmentHelper.getClipFragment(this).refreshClipList();
    }
}
