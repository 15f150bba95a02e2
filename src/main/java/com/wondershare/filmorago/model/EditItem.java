/*
 * Describes one list cell. Level, icon and label resources, name and item type are fixed when it
 * is built, while the thumbnail, selection, position, group and sub-items are set afterwards.
 * ItemAdapter reads the icon resource, label and thumbnail path to draw the cell. It reads the
 * type string and bitmap listener to shape the thumbnail request.
 */
package com.wondershare.filmorago.model;

import com.fennoria.introcreator.base.WSApplication;
import com.wondershare.utils.bitmap.BitmapLoadListener;

import java.util.List;

/**
 * One entry of a bottom bar list: a clip, a transition slot, a menu button, an effect or a group
 * of effects (a group has sub-items). iconRes and nameRes are -1 when absent.
 */
public class EditItem {

    private final int level;
    private final int iconRes;
    private final int nameRes;
    private final String name;
    private final int itemType;
    /**
     * When set, ItemAdapter loads this file as the cell image in place of iconRes.
     */
    private String thumbPath;
    private int itemId;
    /**
     * ItemAdapter compares this with "video" to choose a video or an image thumbnail load. Any
     * other value, null included, loads as an image.
     */
    private String type;
    private BitmapLoadListener bitmapListener;
    /**
     * For clips built by loadClipList this keeps the render-side index, so it can skip numbers,
     * such as 0 then 2, when a clip is left out.
     */
    private int position;
    private boolean editable = true;
    private String effect;
    /**
     * ItemAdapter highlights the cell when this is true, even if the adapter's selected position
     * is another one.
     */
    private boolean selected;
    private int selectedChild = -1;
    private int version;
    private int groupId;
    private List<EditItem> subItems;

    public EditItem(int level, int iconRes, int nameRes, String name, int itemType) {
        this.level = level;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.name = name;
        this.itemType = itemType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    /**
     * The name, or the nameRes string when there is no name.
     */
    public String getName() {
        // Falls back to the resource string through the application singleton. With no name and
        // nameRes -1 the result is null.
        if (name == null && nameRes != -1) {
            return WSApplication.getInstance().getString(nameRes);
        }
        return name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BitmapLoadListener getBitmapListener() {
        return bitmapListener;
    }

    public void setBitmapListener(BitmapLoadListener bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedChild(int selectedChild) {
        this.selectedChild = selectedChild;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<EditItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<EditItem> subItems) {
        this.subItems = subItems;
    }

    /**
     * An empty sub-item list counts as no group, the same as null.
     */
    public boolean isGroup() {
        return subItems != null && !subItems.isEmpty();
    }
}
