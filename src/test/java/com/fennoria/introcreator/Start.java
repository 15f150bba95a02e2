package com.fennoria.introcreator;

import android.view.View;

import com.fennoria.intro.intromaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the Android host here: MainActivity and the RenderService
 * that it started; then prints what the screen shows. Run it with mvn -B -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Editor editor = new Editor();
        for (int level = 1; level <= 7; level++) {
            String name = "buttons_level" + level;
            int id = editor.activity.getResources().getIdentifier(name, "id", editor.activity.getPackageName());
            if (editor.visibility(id) == View.VISIBLE) {
                System.out.println("bottom bar panel " + level + " (" + name + ") is showing");
            }
        }
        System.out.println("clip list: " + editor.labels(R.id.recyclerview_level1)
                + ", add button: " + editor.text(R.id.clip_add_text));
    }
}
