/*
 * Runs the store flow against a local HTTP server that listens on the port of the store_url string
 * and serves packages from stubs/store/packages, so the app's store requests reach it. The tests
 * check which store type each edit type's more button asks for, that a catalog fills the store
 * list and leaves it empty once the server has stopped, and that a downloaded package appears as a
 * new group in the open filter list with its files on disk. They also check that installs recorded
 * without their files are dropped, and that the bar's service binding ends with the activity. The
 * server is stopped after each test.
 */
package com.fennoria.introcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.small.StoreMallActivity;
import com.fennoria.introcreator.small.effects.EffectCatalog;
import com.fennoria.introcreator.small.effects.EffectStore;
import com.fennoria.introcreator.small.storage.EffectPaths;
import com.sun.net.httpserver.HttpServer;
import com.wondershare.filmorago.model.EditItem;
import com.wondershare.filmorago.view.adapter.ItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private Editor editor;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        editor = new Editor();
        // The port is taken from the app's store_url, so the stub server listens where the app
        // connects.
        int port = Uri.parse(editor.activity.getString(R.string.store_url)).getPort();
        server = StoreServer.start(port, new File("stubs/store/packages"));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The store screen for the intent, once its catalog has loaded.
     */
    private ViewGroup store(Intent intent) throws Exception {
        StoreMallActivity store = Robolectric.buildActivity(StoreMallActivity.class, intent).setup().get();
        // The catalog loads on a thread named store-catalog; joining it before idle lets its
        // posted results reach the list, and if no such thread is alive the loop does nothing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("store-catalog")) {
                thread.join();
            }
        }
        Editor.idle();
        return store.findViewById(R.id.store_list);
    }

    private ItemAdapter filterList() {
        editor.bar.setEditType(262176);
        editor.bar.updateLevelList(262176, -1);
        return editor.adapter(R.id.recyclerview_level3);
    }

    @Test
    public void moreButtonsOpenTheStoreOfTheEditType() throws Exception {
        // Pairs of edit type and expected fromType extra; for 262336 the expected -1 is also the
        // default given to getIntExtra.
        int[][] cases = {{262176, 2}, {262192, 3}, {262208, 4}, {262224, 6}, {262336, -1}};
        for (int[] c : cases) {
            editor.bar.setEditType(c[0]);
            // The case that expects fromType 3 uses resource_more_button; all the other cases use
            // bottom_right_more.
            editor.click(c[1] == 3 ? R.id.resource_more_button : R.id.bottom_right_more);
            Intent intent = shadowOf(editor.activity).getNextStartedActivity();
            assertEquals(StoreMallActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(c[1], intent.getIntExtra("fromType", -1));
        }
        ViewGroup list = store(new Intent().putExtra("fromType", 3));
        assertEquals(1, list.getChildCount());
        assertEquals("Sparkle", ((TextView) list.getChildAt(0).findViewById(R.id.store_item_title)).getText());

        // Once the server has stopped, the catalog load fails and the store list has no children.
        server.stop(0);
        assertEquals(0, store(new Intent().putExtra("fromType", 2)).getChildCount());
    }

    @Test
    public void downloadedPackageShowsInTheOpenEffectList() throws Exception {
        // The filter list is opened before the download, so the test checks that the open list
        // updates.
        ItemAdapter list = filterList();
        ViewGroup store = store(new Intent().putExtra("fromType", 2));
        store.getChildAt(0).findViewById(R.id.store_item_download).performClick();
        // The download finishes off the main thread; waitFor runs the looper until a second group
        // arrives, for at most 500 rounds of 10 ms.
        Editor.waitFor(() -> list.getItemCount() == 2);
        assertEquals(Arrays.asList("In-app", "Retro"), editor.labels(R.id.recyclerview_level3));
        EditItem group = list.getItem(1);
        assertTrue(new File(group.getThumbPath()).isFile());
        assertEquals("cold", group.getSubItems().get(0).getName());
        assertEquals("warm", group.getSubItems().get(1).getName());
        for (EditItem item : group.getSubItems()) {
            // Each effect path ends in .png.fog and, like every thumbnail, exists as a file.
            assertTrue(item.getEffect().endsWith(".png.fog") && new File(item.getEffect()).isFile());
            assertTrue(new File(item.getThumbPath()).isFile());
        }
        // The store records package 101 as installed for filter, with version 2 for retro.
        assertTrue(EffectStore.getInstance().isInstalled(101, "filter"));
        assertEquals(2, EffectStore.getInstance().getVersion(101, "retro"));
    }

    @Test
    public void recordedPackagesWithoutTheirFilesAreDropped() throws Exception {
        // The catalog is loaded first, then an install is recorded with no files; the filter list
        // shows only its built-in group and the record is removed.
        EffectCatalog.getInstance().getGroups("filter", false);
        EffectStore.getInstance().install(101, "filter", "retro", 2);
        assertEquals(1, filterList().getItemCount());
        assertFalse(EffectStore.getInstance().isInstalled(101, "filter"));

        // A retro directory holding only warm.jpg is still not enough, so the record is dropped
        // again.
        File dir = new File(EffectPaths.getEffectDir("filter", "retro"));
        dir.mkdirs();
        Files.write(new File(dir, "warm.jpg").toPath(), new byte[]{1});
        EffectStore.getInstance().install(101, "filter", "retro", 2);
        assertEquals(1, filterList().getItemCount());
        assertFalse(EffectStore.getInstance().isInstalled(101, "filter"));
    }

    @Test
    public void barBindsTheMallServiceWhileItExists() {
        // The activity has one service connection bound while it lives, and destroying it unbinds
        // that connection.
        assertEquals(1, shadowOf(editor.activity.getApplication()).getBoundServiceConnections().size());
        editor.controller.destroy();
        assertEquals(1, shadowOf(editor.activity.getApplication()).getUnboundServiceConnections().size());
    }
}
