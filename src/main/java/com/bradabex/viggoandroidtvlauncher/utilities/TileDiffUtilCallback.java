/*
 * Tells RecyclerView's DiffUtil how two tile lists differ, so that only changed rows are updated.
 * Tiles count as the same item when their ids match. Their contents count as unchanged when the
 * image path and the title resolve to equal localized text with the stored context.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;

import com.bradabex.viggoandroidtvlauncher.object.Tile;

import java.util.List;

public class TileDiffUtilCallback extends DiffUtil.Callback {
    private final List<Tile> oldList;
    private final List<Tile> newList;
    private Context context;

    /**
     * Keeps the two lists by reference; they should not change while the diff runs.
     */
    public TileDiffUtilCallback(List<Tile> oldList, List<Tile> newList, Context context) {
        this.oldList = oldList;
        this.newList = newList;
        this.context = context;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Tile oldTile = oldList.get(oldItemPosition);
        Tile newTile = newList.get(newItemPosition);
        // Same id means the same tile, even if its image or title changed; areContentsTheSame then
        // decides whether to rebind.
        return oldTile.getId() == newTile.getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Tile oldTile = oldList.get(oldItemPosition);
        Tile newTile = newList.get(newItemPosition);
        // Both fields are compared as text resolved for the current locale. A tile whose title
        // changes only in another language therefore counts as unchanged.
        return oldTile.getImagePath().getLocalizedText(context).equals(newTile.getImagePath().getLocalizedText(context)) &&
                oldTile.getTitle().getLocalizedText(context).equals(newTile.getTitle().getLocalizedText(context));
    }
}
