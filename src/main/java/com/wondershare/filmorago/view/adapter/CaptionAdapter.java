/*
 * Keeps its own list of CaptionInfo objects and one selected index, where -1 means none. Every
 * change reloads the whole list through notifyDataSetChanged, and binding marks the selected row's
 * view as selected. Captions are looked up by key for removal; with a duplicate key, the first
 * occurrence is the one found.
 */
package com.wondershare.filmorago.view.adapter;

import android.app.Activity;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.wondershare.filmorago.model.CaptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The captions of the current clip, one cell each showing its text in its colour.
 */
public class CaptionAdapter extends RecyclerView.Adapter<CaptionAdapter.Holder> {

    private final Activity activity;
    private final List<CaptionInfo> captions = new ArrayList<>();
    /**
     * Index into captions, kept on the same caption by insertCaption and removeCaption; -1 when
     * nothing is selected.
     */
    private int selectedIndex = -1;

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = (TextView) view;
        }
    }

    public CaptionAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCaptions(List<CaptionInfo> list) {
        captions.clear();
        // Copies the references into the adapter's own list, so later changes to the caller's list
        // do not show here. The selection resets.
        captions.addAll(list);
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void addCaption(CaptionInfo info) {
        captions.add(info);
        notifyDataSetChanged();
    }

    /**
     * Adds a caption after the selected one, or at the end, and selects it.
     */
    public void insertCaption(String text, String fontName, int color, int style, int key,
                              RectF region, int size) {
        CaptionInfo info = new CaptionInfo(key);
        info.setText(text);
        info.setFontName(fontName);
        info.setColor(color);
        info.setRegion(region);
        info.setFontSize(size);
        // With three captions and index 0 selected, the new caption goes to index 1 and becomes
        // selected. With none selected it goes to index 3.
        selectedIndex = selectedIndex >= 0 ? selectedIndex + 1 : captions.size();
        captions.add(selectedIndex, info);
        notifyDataSetChanged();
    }

    public void removeCaption(int key) {
        int index = indexOfKey(key);
        if (index < 0) {
            return;
        }
        captions.remove(index);
        // Keeps selectedIndex on the same caption. Removing the selected row clears it, and
        // removing row 1 while row 3 is selected moves the selection to 2.
        if (index == selectedIndex) {
            selectedIndex = -1;
        } else if (index < selectedIndex) {
            selectedIndex--;
        }
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getCount() - 1, unlike a lookup by key.
     */
    public CaptionInfo getCaption(int index) {
        return captions.get(index);
    }

    public int indexOfKey(int key) {
        for (int i = 0; i < captions.size(); i++) {
            if (captions.get(i).getKey() == key) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return captions.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void clear() {
        captions.clear();
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return captions.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_caption, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CaptionInfo info = captions.get(position);
        holder.text.setText(info.getText());
        holder.text.setTextColor(info.getColor());
        holder.text.setSelected(position == selectedIndex);
    }
}
