/*
 * Shows clip history rows in a RecyclerView, splitting them into normal rows, expired rows (older
 * than a cutoff time, faded and not selectable) and loading rows for null entries. The items list
 * is the single source for positions, view types and stable ids; selectedItems mirrors the items
 * whose selected flag is set, and select, deselect and the remove and clear methods keep the two
 * in step. Row listeners in RowHolder resolve the live adapter position, look up the item and
 * either forward to the abstract click hooks, toggle selection, toggle favorite, or call the edit
 * listener. Changes to cutoff, expansion or selection mode are turned into the matching notify
 * calls so rows rebind with the right type.
 */
package com.meldator.corp.copytools.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.data.ClipDatabase;
import com.meldator.corp.copytools.data.ClipItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ClipboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holder for TYPE_LOADING rows, which bind nothing and so carry no views.
     */
    public class LoaderHolder extends RecyclerView.ViewHolder {
        public LoaderHolder(View v) {
            super(v);
        }
    }

    /** ViewHolder for each clip item row */
    public class RowHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected ImageButton iconButton;
        protected ImageButton editButton;
        protected CheckBox selectBox;
        protected ImageView tagColorView;

        public RowHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text);
            iconButton = (ImageButton) view.findViewById(R.id.icon);
            editButton = (ImageButton) view.findViewById(R.id.clip_edit);
            selectBox = (CheckBox) view.findViewById(R.id.clip_select);
            tagColorView = (ImageView) view.findViewById(R.id.tag_color);

            // In selection mode a tap on a normal row only flips the checkbox, and the checkbox
            // listener below does the actual selecting; expired rows, and any row outside
            // selection mode, go to onItemClick instead.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = getAdapterPosition();
                    ClipItem item = getItem(index);
                    if (item != null) {
                        if (selectionMode && getItemViewType() == TYPE_NORMAL) {
                            selectBox.setChecked(!selectBox.isChecked());
                        } else {
                            onItemClick(index, item, getItemViewType());
                        }
                    }
                }
            });

            // The long click is consumed only when the adapter position maps to an item.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getAdapterPosition();
                    ClipItem item = getItem(pos);
                    if (item != null) {
                        onItemLongClick(pos, item, getItemViewType());
                        return true;
                    }
                    return false;
                }
            });

            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos = getAdapterPosition();
                    ClipItem item = getItem(pos);

                    // The isChecked != item.isSelected() guard makes the listener a no-op when
                    // onBindViewHolder calls setChecked with the model's own value, so binding
                    // never re-selects or re-notifies.
                    if (item != null && getItemViewType() == TYPE_NORMAL && isChecked != item.isSelected()) {
                        if (isChecked) select(item);
                        else deselect(item);
                        notifyItemChanged(pos);
                    }
                }
            });

            // The edit listener is read once, when the holder is created, so the button's
            // visibility and handler reflect the listener set at that time.
            if (editListener == null) {
                editButton.setVisibility(View.GONE);
            } else {
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        // A negative position means the holder is no longer bound to an adapter
                        // row.
                        if (pos < 0) return;
                        int viewType = getItemViewType();

                        if (viewType == TYPE_EXPIRED) {
                            // Same behavior as on click item.
                            onItemClick(pos, getItem(pos), viewType);
                        } else {
                            editListener.onItemEdit(pos, getItem(pos));
                        }
                    }
                });
            }

            iconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int pos = getAdapterPosition();
                    if (pos < 0) return;
                    int viewType = getItemViewType();

                    if (viewType == TYPE_EXPIRED) {
                        // Same behavior as on click item.
                        onItemClick(pos, getItem(pos), viewType);
                        return;
                    }

                    // The favorite flag changes in memory and the icon and description update at
                    // once, while the database write runs on a separate thread so the click
                    // handler does not wait for storage.
                    final ClipItem item = getItem(pos);
                    item.setFavorite(!item.isFavorite());
                    ((ImageButton)v).setImageResource(starIcon(item.isFavorite()));
                    v.setContentDescription(favoriteDescription(v.getContext(), item.isFavorite()));

                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ClipDatabase.getInstance(v.getContext()).updateClip(item);
                        }
                    })).start();
                }
            });
        }
    }

    public abstract void onItemClick(int position, ClipItem data, int viewType);
    public abstract void onItemLongClick(int position, ClipItem data, int viewType);

    /**
     * Shared by binding and the icon click handler, so the star image always follows the item's
     * favorite flag.
     */
    public static int starIcon(boolean starred) {
        if (starred) return R.drawable.ic_star_blue_full;
        else return R.drawable.ic_star_blue_empty;
    }

    public static CharSequence favoriteDescription(Context context, boolean favoriteState) {
        if (favoriteState)
            return context.getString(R.string.accessibility_favorite_on);
        else
            return context.getString(R.string.accessibility_favorite_off);
    }

    /** Callback interface used for edit button in each row. */
    public interface ItemActionListener {
        void onItemEdit(int position, ClipItem data);
    }

    /**
     * View type codes returned by getItemViewType and chosen between in onCreateViewHolder.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EXPIRED = 1;
    public static final int TYPE_LOADING = 2;

    /**
     * When true every item reports TYPE_NORMAL, whatever its time.
     */
    private boolean expanded = false;
    /**
     * Items with time at or below this value are expired unless the list is expanded.
     */
    private long cutoffTime = 0;
    private List<ClipItem> items;
    private ItemActionListener editListener;
    private boolean selectionMode = false;
    /**
     * Holds exactly the items whose selected flag is true; select and deselect check the flag
     * first, so an item is never added twice.
     */
    private List<ClipItem> selectedItems;

    public ClipboardAdapter() {
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        // Stable ids depend on getItemId, which returns NO_ID for every loading row.
        setHasStableIds(true);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public ClipItem getItem(int index) {
        if (index < 0) return null;
        if (index >= items.size()) return null;
        return items.get(index);
    }

    public List<ClipItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Each entry comes from indexOf, so an item no longer in the list yields -1.
     */
    public ArrayList<Integer> getSelectedPositions() {
        List<ClipItem> selectedItems = getSelectedItems();
        ArrayList<Integer> positions = new ArrayList<>(selectedItems.size());

        for (ClipItem item : selectedItems) {
            positions.add(indexOfItem(item));
        }
        return positions;
    }

    public int indexOfItem(ClipItem item) {
        return items.indexOf(item);
    }

    public void setEditListener(ItemActionListener listener) {
        this.editListener = listener;
    }

    /**
     * The selection is rebuilt from the new items' own selected flags, so flags set before the
     * call carry over.
     */
    public void setItems(List<ClipItem> i) {
        items.clear();
        items.addAll(i);

        selectedItems.clear();
        for (ClipItem item : i) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public void addItem(ClipItem item) {
        items.add(item);
        if (item != null && item.isSelected()) {
            selectedItems.add(item);
        }
        notifyItemInserted(items.size() - 1);
    }

    public void insertItem(ClipItem item, int index) {
        items.add(index, item);
        if (item != null && item.isSelected()) {
            selectedItems.add(item);
        }
        notifyItemInserted(index);
    }

    /**
     * When dividers are visible, the cutoff moved and the list is collapsed, this scans from start
     * and refreshes only the first row whose type flips. With old cutoff 50 and new cutoff 100, an
     * item at time 80 goes from normal to expired and is deselected.
     */
    public void updateDividers(final long newCutoff, int start, boolean dividersVisible) {
        final long oldCutoff = cutoffTime;
        boolean dividerMoved = dividersVisible && newCutoff != oldCutoff;
        // The new cutoff is stored even when the method returns early, so later getItemViewType
        // calls already use it.
        cutoffTime = newCutoff;

        if (!dividerMoved || expanded) return;
        for (int i = start; i < getItemCount(); ++i) {
            ClipItem item = getItem(i);
            if (item == null)
                continue;

            long time = item.getTime();
            // This branch covers a cutoff moved down: the item was expired and is now normal, so
            // only its row is refreshed and its selection is left alone.
            if (time <= oldCutoff && time > newCutoff) {
                notifyItemChanged(i);
                break;
            } else if (time > oldCutoff && time <= newCutoff) {
                deselect(item);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setExpanded(boolean val) {
        // Rebinding everything is needed because expansion can change the view type of any row.
        boolean changed = val != expanded;
        expanded = val;
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int pos) {
        ClipItem item = getItem(pos);
        if (item == null)
            return RecyclerView.NO_ID;

        return item.getId();
    }

    /**
     * View type is fixed per holder, so the expired styling (0.3 alpha, software layer, disabled
     * checkbox) and the normal background are applied once here, not on each bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            View loaderView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.clipboard_loader, parent, false);
            return new LoaderHolder(loaderView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.clipboard_history_row, parent, false);
            RowHolder holder = new RowHolder(view);
            if (viewType == TYPE_EXPIRED) {
                holder.itemView.setAlpha(0.3f);
                holder.itemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                holder.selectBox.setEnabled(false);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.clipboard_row_background);
            }
            return holder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ClipItem item = getItem(position);
        if (item == null)
            return TYPE_LOADING;
        if (expanded || item.getTime() > cutoffTime)
            return TYPE_NORMAL;
        return TYPE_EXPIRED;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Loader holders have nothing to bind.
        if (viewHolder instanceof RowHolder) {
            RowHolder holder = (RowHolder) viewHolder;
            ClipItem data = getItem(position);

            holder.titleView.setText(data.getText());
            if (data.getTag() != null) {
                holder.tagColorView.setBackgroundColor(data.getTag().getColor());
            } else {
                holder.tagColorView.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.iconButton.setImageResource(starIcon(data.isFavorite()));
            holder.iconButton.setContentDescription(
                    favoriteDescription(holder.iconButton.getContext(), data.isFavorite()));
            // Each bind overwrites both button tags with the current position.
            holder.iconButton.setTag(position);
            holder.editButton.setTag(position);

            if (selectionMode) {
                holder.editButton.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectBox.setVisibility(View.GONE);

                if (editListener != null) {
                    holder.editButton.setVisibility(View.VISIBLE);
                }
            }
            holder.selectBox.setChecked(data.isSelected());

            // A saved time of 0 marks the row in bold italic; any other value uses the normal
            // typeface.
            if (data.getSavedTime() == 0) {
                holder.titleView.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                holder.titleView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void select(ClipItem item) {
        // Only items whose current row is TYPE_NORMAL can be selected, which keeps expired items
        // out of the selection.
        if (!item.isSelected() && getItemViewType(indexOfItem(item)) == TYPE_NORMAL) {
            item.setSelected(true);
            selectedItems.add(item);
        }
    }

    private void deselect(ClipItem item) {
        if (item.isSelected()) {
            item.setSelected(false);
            selectedItems.remove(item);
        }
    }

    public void setSelectionMode(boolean value) {
        if (value != selectionMode) {
            selectionMode = value;
            // Leaving selection mode clears the flag on every selected item as well as the list,
            // so a later setItems with the same objects starts with nothing selected.
            if (!value) {
                for (ClipItem item : selectedItems) {
                    if (item != null)
                        item.setSelected(false);
                }
                selectedItems.clear();
            }

            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored; with animate false no notification is sent, so the
     * caller must refresh the view.
     */
    public void removeItem(int position, boolean animate) {
        if (position > -1 && position < items.size()) {
            ClipItem item = items.get(position);
            if (item != null) {
                item.setSelected(false);
                selectedItems.remove(item);
            }
            items.remove(position);
            if (animate) notifyItemRemoved(position);
        }
    }

    public void removeAt(int position) {
        removeItem(position, true);
    }

    /**
     * Selects all selectable items if fewer items than the visible count
     * are selected, otherwise clears the selection.
     * @return the expanded state after selecting, false after clearing.
     */
    public boolean selectVisible() {
        // When collapsed the count is capped at 5: with 12 items and 3 selected, 3 < 5 so
        // everything selectable is selected; with 5 or more selected, the selection is cleared.
        int count = items.size();
        if (!expanded) count = Math.min(5, count);

        if (selectedItems.size() < count) {
            selectAll();
            return expanded;
        } else {
            clearSelection();
            return false;
        }
    }

    /**
     * Only normal-type items are picked up, because select skips expired rows.
     */
    public void selectAll() {
        for (ClipItem item : items) {
            if (item != null)
                select(item);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (ClipItem item : items) {
            if (item != null)
                deselect(item);
        }
        notifyDataSetChanged();
    }
}
