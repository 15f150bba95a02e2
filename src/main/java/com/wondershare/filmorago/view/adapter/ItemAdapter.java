/*
 * Draws each EditItem as an icon and a label, loading a thumbnail through the application's bitmap
 * loader when the item has a thumbnail path. Selection is one adapter position plus each item's
 * own selected flag. Download percentages are stored per position and appended to labels. clear
 * and setItems change only the data, so refresh or another notify call must follow before the list
 * redraws.
 */
package com.wondershare.filmorago.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.base.WSApplication;
import com.wondershare.filmorago.model.EditItem;
import com.wondershare.utils.bitmap.BitmapInfo;
import com.wondershare.utils.bitmap.LoadMode;
import com.wondershare.utils.bitmap.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar list: one cell per EditItem with its icon (or thumbnail) and label. It keeps its
 * own copy of the items.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

    private final Activity activity;
    private final List<EditItem> items = new ArrayList<>();
    /**
     * Maps adapter position to percent. Entries stay tied to the position, not to the item.
     */
    private final SparseIntArray progress = new SparseIntArray();
    private int selectedPosition = -1;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            name = view.findViewById(R.id.item_name);
        }
    }

    public ItemAdapter(Activity activity) {
        this.activity = activity;
    }

    public void clear() {
        items.clear();
        progress.clear();
    }

    /**
     * Appends rather than replaces, so replacing the list needs clear() first. A null list adds
     * nothing.
     */
    public void setItems(List<EditItem> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshRange(int start, int count) {
        notifyItemRangeChanged(start, count);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setCurrentItem(int position) {
        setSelectedPosition(position);
    }

    public EditItem getItem(int position) {
        // Returns null for negative or too large positions instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void moveItem(int from, int to) {
        // Removes first, then inserts at the target in the shortened list. Moving 0 to 2 in [a, b,
        // c] gives [b, c] and then [b, c, a].
        items.add(to, items.remove(from));
        notifyItemMoved(from, to);
    }

    /**
     * Shows a download percentage on the item at position.
     */
    public void updateProgress(int percent, int position, String id) {
        progress.put(position, percent);
        notifyItemChanged(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        EditItem item = items.get(position);
        Bitmap thumb = null;
        if (item.getThumbPath() != null) {
            BitmapInfo info = new BitmapInfo();
            info.setPath(item.getThumbPath());
            info.setCacheable(true);
            // Requests a thumbnail as wide as the icon's layout width, tagged with this position
            // so the listener can tell which cell it is for.
            info.setTargetSize(holder.icon.getLayoutParams().width);
            info.setMediaType("video".equals(item.getType()) ? MediaType.Video : MediaType.Image);
            info.setListener(item.getBitmapListener());
            info.setPosition(position);
            thumb = ((WSApplication) activity.getApplication()).loadBitmap(info, LoadMode.Queue);
        }
        // A recycled holder keeps its previous image, so each branch sets one. With no thumbnail
        // and iconRes -1 the image is cleared.
        if (thumb != null) {
            holder.icon.setImageBitmap(thumb);
        } else if (item.getIconRes() != -1) {
            holder.icon.setImageResource(item.getIconRes());
        } else {
            holder.icon.setImageDrawable(null);
        }
        // A label resource wins over the name. With a progress entry of 45, the label Filter
        // becomes "Filter 45%".
        String label = item.getNameRes() != -1 ? activity.getString(item.getNameRes()) : item.getName();
        if (progress.indexOfKey(position) >= 0) {
            label = label + " " + progress.get(position) + "%";
        }
        holder.name.setText(label);
        holder.itemView.setSelected(position == selectedPosition || item.isSelected());
    }
}
