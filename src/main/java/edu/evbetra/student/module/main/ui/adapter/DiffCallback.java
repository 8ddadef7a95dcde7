/*
 * Adapts DiffUtil's position-based questions to items implementing DiffSupport. Each check looks
 * up the items at the old and new positions and asks the old item to compare itself with the new
 * one. Both lists must be set before a diff runs, because every method reads them directly.
 */
package edu.evbetra.student.module.main.ui.adapter;

import android.support.v7.util.DiffUtil;

import edu.evbetra.student.module.main.entity.DiffSupport;

import java.util.List;

public class DiffCallback<T extends DiffSupport<T>> extends DiffUtil.Callback {

    List<T> oldList;
    List<T> newList;

    public void setOldList(List<T> oldList) {
        this.oldList = oldList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).areContentsTheSame(newList.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).areItemsTheSame(newList.get(newItemPosition));
    }

    public void setNewList(List<T> newList) {
        this.newList = newList;
    }

    /**
     * Delegating to DiffUtil's default returns null, so a changed row is rebound in full.
     */
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
