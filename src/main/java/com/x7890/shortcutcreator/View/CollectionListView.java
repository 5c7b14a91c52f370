/*
 * Shows a stored collection of launch targets as a draggable card list. The full list lives in
 * activities, and the visible subset lives in filteredIndexes as indexes into it. filter rebuilds
 * that subset, and the adapter maps each row position through it to an entry, so every change to
 * either list must be followed by the matching adapter notification. Drag moves and icon-click
 * deletes write the collection back through CollectionRepository, and reload writes back what it
 * loads. Tapping a card's texts copies them, and the open button launches the target directly or
 * through RootOpenActivity. The create button or a long press hands the entry to
 * CreateShortcutActivity.
 */
package com.x7890.shortcutcreator.View;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readboy.android.shortcutcreator.R;
import com.x7890.shortcutcreator.CollectionListActivity;
import com.x7890.shortcutcreator.CreateShortcutActivity;
import com.x7890.shortcutcreator.RootOpenActivity;
import com.x7890.shortcutcreator.View.model.ResolvedActivity;
import com.x7890.shortcutcreator.storage.CollectionRepository;
import com.x7890.shortcutcreator.storage.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionListView extends RecyclerView {

    /**
     * Owning screen. It must be assigned before a row is deleted or a shortcut screen is opened,
     * since those clicks call into it.
     */
    public CollectionListActivity activity;
    /**
     * When false, filter leaves out entries whose exported flag is false.
     */
    public boolean includeUnexported = true;
    /**
     * Full collection in stored order. Drag swaps and deletes change this list and then save it.
     */
    List<ResolvedActivity> activities = new ArrayList<>();
    /**
     * Maps row position to an index into activities. For example, [0, 2] shows the first and third
     * stored entries as rows 0 and 1.
     */
    List<Integer> filteredIndexes = new ArrayList<>();

    Context context;
    PackageManager packageManager;
    ClipboardManager clipboardManager;
    LayoutInflater inflater;
    public ListAdapter adapter;
    ItemTouchHelper touchHelper;

    public CollectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(context));
        setItemAnimator(new DefaultItemAnimator());
        addItemDecoration(new ItemSpacingDecoration());

        // Long-press drag reorders rows; see TouchCallback.
        touchHelper = new ItemTouchHelper(new TouchCallback());
        touchHelper.attachToRecyclerView(this);

        packageManager = context.getPackageManager();
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        adapter = new ListAdapter();
        setAdapter(adapter);
    }

    /**
     * Loads the collection and saves it straight back. Returns null on success or the exception
     * text on any failure. Rows are drawn from filteredIndexes, which this does not rebuild, so
     * filter must run afterwards for the new list to show.
     */
    public String reload() {
        try {
            activities = CollectionRepository.loadCollection(context, packageManager);
            CollectionRepository.saveCollection(context, activities);
        }
        catch (Exception e) {
            return e.toString();
        }
        return null;
    }

    /**
     * Rebuilds filteredIndexes and returns the visible count. Example: with three stored entries
     * where only the first and third match, the result is [0, 2] and a return value of 2. The view
     * is disabled while the lists change.
     */
    public int filter(String keyword) {
        setEnabled(false);
        final String lowerKeyword = keyword.toLowerCase();
        // Announced before clearing, while the old row count is still known.
        adapter.notifyItemRangeRemoved(0, filteredIndexes.size());
        filteredIndexes.clear();
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                ResolvedActivity resolved = activities.get(i);
                if (includeUnexported || resolved.exported) {
                    if (resolved.matches(lowerKeyword)) {
                        filteredIndexes.add(i);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        setEnabled(true);
        return filteredIndexes.size();
    }

    class TouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView list, ViewHolder item) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean canDropOver(RecyclerView list, ViewHolder current, ViewHolder target) {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView list, ViewHolder current, ViewHolder target) {
            final int currentPosition = current.getAdapterPosition();
            final int targetPosition = target.getAdapterPosition();
            // Both adapter positions are mapped through filteredIndexes to stored indexes, and
            // each step is range-checked, so a stale position returns false instead of throwing.
            if (currentPosition < 0 || currentPosition >= filteredIndexes.size() || targetPosition < 0 || targetPosition >= filteredIndexes.size()) {
                return false;
            }

            final int currentFilteredIndex = filteredIndexes.get(currentPosition);
            final int targetFilteredIndex = filteredIndexes.get(targetPosition);
            if (currentFilteredIndex < 0 || currentFilteredIndex >= activities.size() || targetFilteredIndex < 0 || targetFilteredIndex >= activities.size()) {
                return false;
            }

            // Swaps the two stored entries rather than removing and inserting. With
            // filteredIndexes [1, 4], dragging row 0 onto row 1 swaps activities[1] and
            // activities[4], while filteredIndexes stays [1, 4].
            Collections.swap(activities, currentFilteredIndex, targetFilteredIndex);
            CollectionRepository.saveCollection(context, activities);

            adapter.notifyItemMoved(currentPosition, targetPosition);
            // Rebinding both rows makes each show the entry now stored at its mapped index.
            adapter.notifyItemRangeChanged(currentPosition, 1);
            adapter.notifyItemRangeChanged(targetPosition, 1);
            return true;
        }

        @Override
        public void onSwiped(ViewHolder item, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

    }

    /**
     * Copies the text as a plain-text clip and shows the copied content in a toast. If the
     * clipboard service was unavailable at construction, it shows a failure toast instead.
     */
    void copyToClipboard(String content) {
        if (clipboardManager != null) {
            ClipData clip = ClipData.newPlainText("text", content);
            clipboardManager.setPrimaryClip(clip);
            DialogUtils.showToast(context, "复制成功:" + content);
        }
        else {
            DialogUtils.showToast(context, "复制失败:获取剪贴板管理器失败");
        }
    }

    /**
     * Empties the stored list in memory only; nothing is saved here.
     */
    public void clearItems() {
        activities.clear();
        adapter.notifyItemRangeRemoved(0, filteredIndexes.size());
        filteredIndexes.clear();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Its row count is filteredIndexes.size(), and each bind reads its entry through that mapping.
     */
    class ListAdapter extends RecyclerView.Adapter {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            final CardHolder holder = (CardHolder) viewHolder;

            // A stale position after a list change leaves the row as it was last bound.
            if (position < 0 || position >= filteredIndexes.size()) {
                return;
            }
            int filteredIndex = filteredIndexes.get(position);
            if (filteredIndex < 0 || filteredIndex >= activities.size()) {
                return;
            }

            final ResolvedActivity item = activities.get(filteredIndex);
            final String label = item.label;
            final String className = item.className;
            final String dataUri = item.dataUri;
            final String packageName = item.packageName;
            holder.iconView.setImageBitmap(item.icon);
            holder.iconView.setBackgroundResource(R.drawable.corner_item_collected);

            // Clicking the icon deletes the entry at once; a long press opens it for shortcut
            // creation instead.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 【快速删除】
                    // The entry is looked up again at click time, because the position and index
                    // captured at bind time can be stale after earlier deletes, moves or
                    // filtering.
                    int itemFilteredIndex = CollectionRepository.indexOf(activities, item);
                    int itemPosition = filteredIndexes.indexOf(itemFilteredIndex);
                    // Both lookups must succeed, so a click on an entry that was already removed
                    // does nothing.
                    if (itemFilteredIndex >= 0 && itemFilteredIndex < activities.size() && itemPosition >= 0 && itemPosition < filteredIndexes.size()) {
                        holder.iconView.setBackgroundResource(R.color.colorItemCardBackgroundDark);
                        // 移除
                        filteredIndexes.remove(itemPosition);
                        activities.remove(itemFilteredIndex);
                        // 修改后续项索引
                        for (int i = 0; i < filteredIndexes.size(); i++) {
                            int filteredIndexItem = filteredIndexes.get(i);
                            if (filteredIndexItem > itemFilteredIndex) {
                                filteredIndexes.set(i, filteredIndexItem - 1);
                            }
                        }
                        adapter.notifyItemRemoved(itemPosition);
                        // Rows below the removed one have shifted position, so they are rebound as
                        // well.
                        adapter.notifyItemRangeChanged(itemPosition, filteredIndexes.size() - itemPosition);
                        activity.updateCount(filteredIndexes.size());
                        // 保存到存储
                        CollectionRepository.saveCollection(context, activities);

                        DialogUtils.showToast(context, "删除收藏:" + label + "\n(" + item.describe() + ")");
                    }
                }
            });
            holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int itemFilteredIndex = CollectionRepository.indexOf(activities, item);
                    // The index is looked up at click time, for the same reason as in the delete
                    // handler.
                    CreateShortcutActivity.start(activity, item, itemFilteredIndex);
                    return true;
                }
            });

            // An empty label shows a fixed placeholder text. The second line shows the class name,
            // or the data URI for entries without one.
            holder.nameView.setText(label.equals("") ? "未知名称" : label);
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyToClipboard(holder.nameView.getText().toString());
                }
            });
            holder.activityView.setText(!className.equals("") ? className : dataUri);
            holder.activityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyToClipboard(holder.activityView.getText().toString());
                }
            });

            if (item.exported) {
                // Strike-through is cleared explicitly because holders are recycled, and a card
                // last bound to an unexported entry would otherwise keep it.
                holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.activityView.setPaintFlags(holder.activityView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                holder.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            // Starts the exact component by package and class name, or views the
                            // data URI of an entry without a class name. A failed start shows an
                            // error dialog instead of crashing.
                            if (className.equals("")) {
                                intent.setAction(item.action).setData(Uri.parse(dataUri));
                            }
                            else {
                                intent.setClassName(packageName, className);
                            }
                            context.startActivity(intent);
                        }
                        catch (Exception e) {
                            DialogUtils.showError(context, e);
                        }
                    }
                });
                holder.createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int itemFilteredIndex = CollectionRepository.indexOf(activities, item);
                        CreateShortcutActivity.start(activity, item, itemFilteredIndex);
                    }
                });
            }
            else {
                // Unexported entries are struck through and opened through RootOpenActivity by
                // package and class name, not through a plain intent.
                holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.activityView.setPaintFlags(holder.activityView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            RootOpenActivity.start(context, packageName, className);
                        }
                        catch (Exception e) {
                            DialogUtils.showError(context, e);
                        }
                    }
                });
                holder.createButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int itemFilteredIndex = CollectionRepository.indexOf(activities, item);
                        CreateShortcutActivity.start(activity, item, itemFilteredIndex);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return filteredIndexes.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Inflating with no parent drops the layout root's params, so full width and wrapped
            // height are set by hand.
            View view = inflater.inflate(R.layout.item_collection_list, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return new CardHolder(view);
        }

    }

    /**
     * Holds one card's views, found once when the holder is created and reused on every bind.
     */
    class CardHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        TextView activityView;
        Button openButton;
        Button createButton;

        public CardHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.ivAppIcon);
            nameView = view.findViewById(R.id.tvName);
            activityView = view.findViewById(R.id.tvActivity);
            openButton = view.findViewById(R.id.btnOpen);
            createButton = view.findViewById(R.id.btnCreate);
        }

    }

}
