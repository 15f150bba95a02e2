/*
 * Lists the store's packages of one effect type and lets each be downloaded. onCreate maps the
 * fromType extra to a catalog keyword, and any unlisted value falls back to filter. It then
 * fetches the catalog on a background thread and builds the rows on the UI thread.
 */
package com.fennoria.introcreator.small;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.small.download.DownloadManager;
import com.fennoria.introcreator.small.effects.EffectCatalog;
import com.fennoria.introcreator.small.effects.EffectGroup;

import java.util.List;

/**
 * The effect store: the packages of one type ("fromType" 2 filter, 3 overlay, 4 element,
 * 6 caption), each with a download button.
 */
public class StoreMallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_mall);
        final String keyword;
        switch (getIntent().getIntExtra("fromType", 2)) {
            case 3:
                keyword = "overlay";
                break;
            case 4:
                keyword = "element";
                break;
            case 6:
                keyword = "caption";
                break;
            default:
                keyword = "filter";
                break;
        }
        new Thread(() -> {
            // cached is false, so the catalog is fetched from the store again each time the screen
            // opens. A failure yields an empty list and no rows.
            final List<EffectGroup> groups = EffectCatalog.getInstance().getGroups(keyword, false);
            runOnUiThread(() -> showGroups(groups, keyword));
        }, "store-catalog").start();
    }

    private void showGroups(List<EffectGroup> groups, final String keyword) {
        LinearLayout list = findViewById(R.id.store_list);
        for (final EffectGroup group : groups) {
            // Each row is inflated unattached and titled with its package's first item title.
            View row = getLayoutInflater().inflate(R.layout.item_store, list, false);
            ((TextView) row.findViewById(R.id.store_item_title)).setText(group.getItems().get(0).getTitle());
            // The click hands the group and keyword to DownloadManager, which queues the download
            // on its own thread.
            row.findViewById(R.id.store_item_download).setOnClickListener(
                    v -> DownloadManager.getInstance().download(group, keyword));
            list.addView(row);
        }
    }
}
