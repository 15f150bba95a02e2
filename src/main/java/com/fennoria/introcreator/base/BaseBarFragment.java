/*
 * Gives the editor's bar fragments a shared base. onAttach keeps the host activity. Once the view
 * exists, onViewCreated runs initHandler and then initViews, which wires the first-level
 * RecyclerView to a new ItemAdapter laid out horizontally. Subclasses then fill that adapter
 * through bindClipList and notifyItemLoaded, and reach the renderer through getRenderService.
 */
package com.fennoria.introcreator.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennoria.intro.intromaker.R;
import com.fennoria.introcreator.services.RenderService;
import com.wondershare.filmorago.model.EditItem;
import com.wondershare.filmorago.view.adapter.ItemAdapter;

import java.util.List;

/**
 * Base of the editor's bars: the activity, the first list (recyclerview_level1) and its adapter.
 */
public abstract class BaseBarFragment extends Fragment {

    protected Activity activity;
    protected ItemAdapter adapterLevel1;
    protected RecyclerView recyclerLevel1;
    private int barLevel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    protected void setupLevel(int level) {
        this.barLevel = level;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initHandler runs before initViews, so an override can prepare what its own initViews
        // relies on.
        initHandler();
        initViews();
    }

    protected void initHandler() {
    }

    protected void initViews() {
        // findView goes through getView(), which is only non-null after onCreateView has returned,
        // so this must stay in onViewCreated or later.
        recyclerLevel1 = (RecyclerView) findView(R.id.recyclerview_level1);
        adapterLevel1 = new ItemAdapter(activity);
        recyclerLevel1.setAdapter(adapterLevel1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerLevel1.setLayoutManager(layoutManager);
    }

    protected View findView(int id) {
        return getView().findViewById(id);
    }

    protected void bindClipList(List<EditItem> list) {
        // Call only after initViews, since adapterLevel1 is null until then.
        adapterLevel1.clear();
        adapterLevel1.setItems(list);
        adapterLevel1.refresh();
    }

    protected void notifyItemLoaded(int position) {
        adapterLevel1.notifyItemChanged(position);
    }

    protected RenderService getRenderService() {
        return RenderService.getInstance();
    }
}
