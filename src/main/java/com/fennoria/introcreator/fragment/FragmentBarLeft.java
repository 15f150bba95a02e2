/*
 * Shows the selected caption's style name in one TextView and a row of caption markers in a
 * LinearLayout, both looked up in onCreateView. Every other method assumes onCreateView has run,
 * since the fields are null before it.
 */
package com.fennoria.introcreator.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.wondershare.filmorago.model.CaptionStyle;

/**
 * The editor's left bar: the selected caption's style and one marker per caption of the clip.
 */
public class FragmentBarLeft extends Fragment {

    private TextView captionStyle;
    private LinearLayout captionMarkers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_left, container, false);
        captionStyle = view.findViewById(R.id.left_caption_style);
        captionMarkers = view.findViewById(R.id.left_caption_markers);
        return view;
    }

    public void addCaptionMarker(int clipId, int key) {
        // The tag joins clip id and key, so clip 3 with key 5 gives 3:5. If a view with that tag
        // already exists the call does nothing, so each pair gets at most one marker.
        String tag = clipId + ":" + key;
        if (captionMarkers.findViewWithTag(tag) != null) {
            return;
        }
        TextView marker = new TextView(getActivity());
        marker.setTag(tag);
        marker.setText(getString(R.string.caption_marker, key));
        captionMarkers.addView(marker);
    }

    public void removeCaptionMarkers() {
        captionMarkers.removeAllViews();
    }

    public void showCaptionStyle(CaptionStyle style, int key) {
        captionStyle.setText(style.name());
        captionStyle.setSelected(true);
    }

    public void clearSelection() {
        captionStyle.setText(null);
        captionStyle.setSelected(false);
    }
}
