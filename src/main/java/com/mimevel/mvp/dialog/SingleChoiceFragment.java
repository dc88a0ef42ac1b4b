/*
 * Shows the header plus a RecyclerView list of ChoiceItems from loadItems and lets the user pick
 * one. The selected id is kept in the navigator's state bundle under selectionKey rather than in a
 * field, and the adapter reads it back on every bind. A click goes ItemHolder → setSelectedItem,
 * which stores the id, refreshes the list, then either reports the choice through onItemSelected
 * and notifyCompleted or dismisses the panel. onBindView must run before any click, since it sets
 * items and the adapter.
 */
package com.mimevel.mvp.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevel.mvp.ViewFinder;
import com.mimevel.mvp.ViewTags;

import java.util.List;
import java.util.Objects;

public abstract class SingleChoiceFragment extends HeaderFragment {
    /**
     * Returned by onSaveInstanceState, so saving adds nothing of its own; the selection already
     * lives in the navigator's bundle. One static Bundle is shared by every instance.
     */
    private static final Bundle EMPTY_ARGS = new Bundle();

    private int itemLayout;
    private String selectionKey;
    private ItemAdapter adapter;
    private boolean required;

    private List<ChoiceItem> items;

    /**
     * Linear search over items, which onBindView must already have loaded; a null id or no
     * matching id gives null.
     */
    private ChoiceItem findItemById(String id) {
        if (id == null) {
            return null;
        }

        for (ChoiceItem item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    protected String getSelectedId() {
        return getState().getString(selectionKey);
    }

    protected abstract List<ChoiceItem> loadItems();

    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    protected void dismissPanel() {
        getNavigator().popFragment(this);
    }

    /**
     * Default null means no preselection: findItemById(null) gives null, and setSelectedItem(null)
     * with nothing stored returns early because Objects.equals(null, null) is true.
     */
    protected String getInitialId() {
        return null;
    }

    /**
     * Reselecting the current id returns at once, so no callback or dismiss fires twice. A null
     * item stores null and dismisses; a disabled item stores its id and also dismisses. During the
     * first call from onBindView the adapter is still null, so no refresh happens.
     */
    void setSelectedItem(ChoiceItem item) {
        String newId = item == null ? null : item.getId();
        if (Objects.equals(newId, getSelectedId())) {
            return;
        }

        getState().putString(selectionKey, newId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (item != null && item.isEnabled()) {
            onItemSelected(item.getId());
            // Completion is reported only while this fragment is the navigator's active one.
            if (isPresenting()) {
                notifyCompleted();
            }
        } else {
            dismissPanel();
        }
    }

    protected void onItemSelected(String id) {
    }

    protected void notifyCompleted() {
        // Locks when the choice is required or anything is selected; e.g. required false with
        // nothing selected passes false.
        getNavigator().setLocked(required || getSelectedId() != null);
    }

    @Override
    protected void onBindView(ViewFinder finder, Bundle savedInstanceState) {
        super.onBindView(finder, savedInstanceState);

        RecyclerView recyclerView = finder.findView(ViewTags.list);
        setupRecyclerView(recyclerView);

        // Items are reloaded on every bind, but the initial id is applied only on a fresh start,
        // so a selection already in the state bundle survives recreation.
        items = loadItems();
        if (savedInstanceState == null) {
            setSelectedItem(findItemById(getInitialId()));
        }

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected Bundle onSaveInstanceState() {
        return EMPTY_ARGS;
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final RadioButton radioButton;

        public ItemHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewTags.itemTitle);
            subtitleView = itemView.findViewById(ViewTags.itemSummary);
            radioButton = itemView.findViewById(ViewTags.itemRadio);

            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            if (isPresenting()) {
                // NO_POSITION, for a row not bound to the adapter, passes null, which clears the
                // selection and dismisses the panel.
                int position = getAdapterPosition();
                setSelectedItem(position == RecyclerView.NO_POSITION ? null : items.get(position));
            }
        }
    }

    private final class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        private final LayoutInflater inflater = LayoutInflater.from(getContext());

        private boolean isBlank(String s) {
            return s == null || s.isEmpty();
        }

        @Override
        public final ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(itemLayout, parent, false);
            return new ItemHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(ItemHolder holder, int position) {
            ChoiceItem item = items.get(position);

            String title = item.getTitle();
            holder.titleView.setText(title);
            holder.titleView.setVisibility(isBlank(title) ? View.GONE : View.VISIBLE);

            String subtitle = item.getSummary();
            holder.subtitleView.setText(subtitle);
            holder.subtitleView.setVisibility(isBlank(subtitle) ? View.GONE : View.VISIBLE);

            // Item ids must be non-null, as equals is called on them; a null stored selection
            // simply matches no row.
            boolean selected = item.getId().equals(getSelectedId());
            holder.radioButton.setChecked(selected);

            boolean enabled = item.isEnabled();
            holder.itemView.setEnabled(enabled);
            holder.titleView.setEnabled(enabled);
            holder.subtitleView.setEnabled(enabled);
            holder.radioButton.setEnabled(enabled);
        }

        @Override
        public final int getItemCount() {
            // Zero before onBindView has loaded items, so an early layout pass draws an empty
            // list.
            return items == null ? 0 : items.size();
        }
    }
}
