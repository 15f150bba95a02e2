package com.fennoria.introcreator.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wondershare.filmorago.model.EditItem;

/**
 * Flings on the clip thumbnail: to the left shows the next clip, to the right the previous one.
 */
public class MyOnGesture extends GestureDetector.SimpleOnGestureListener {

    private final FragmentBarBottom bar;

    public MyOnGesture(FragmentBarBottom bar) {
        this.bar = bar;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        EditItem clip = bar.getCurrentClip();
        if (clip == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        bar.selectClipAtIndex(clip.getPosition() + (velocityX < 0 ? 1 : -1));
        return true;
    }
}
