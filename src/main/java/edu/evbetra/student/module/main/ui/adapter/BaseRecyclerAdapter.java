/*
 * Holds a private list of items for a RecyclerView and leaves the layout id and view holder
 * creation to subclasses. onCreateViewHolder inflates getLayoutId() and hands the view to
 * createViewHolder. updateItem and removeItem change one in-range position and notify only that
 * row. setItems replaces the whole list: if the constructor found that the item type implements
 * DiffSupport, it sends DiffUtil row notices, otherwise it sends a full data-set change.
 */
package edu.evbetra.student.module.main.ui.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.evbetra.student.module.main.entity.DiffSupport;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<T> items = new ArrayList<>();

    private DiffCallback diffCallback;

    public BaseRecyclerAdapter(Collection<T> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        if (isDiffSupportType()) {
            diffCallback = new DiffCallback<>();
        }
    }


    /**
     * Reads the type arguments that the concrete subclass gave this class. For example, FooAdapter
     * extends BaseRecyclerAdapter<Foo, FooHolder>, where Foo implements DiffSupport, gives true. A
     * raw subclass, or one whose direct superclass is not parameterized, gives false, because only
     * the direct generic superclass is inspected.
     */
    private boolean isDiffSupportType() {
        Type type = getClass().getGenericSuperclass();
        boolean isHas = false;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Type[] typeArgs = p.getActualTypeArguments();

            if (typeArgs.length != 2) {
                isHas = false;
            } else {
                isHas = DiffSupport.class.isAssignableFrom((Class) typeArgs[0]);
            }
        }

        return isHas;
    }

    @LayoutRes
    abstract protected int getLayoutId();

    public void updateItem(T item, int position) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    public void setItems(List<T> items) {
        if (diffCallback != null) {
            Log.i("====_BaseRA", "update: using diffuitls");
            diffCallback.setNewList(items != null ? items : Collections.emptyList());
            // The old list is a read-only view of items, taken before items is cleared below.
            diffCallback.setOldList(getItems());
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            diffResult.dispatchUpdatesTo(this);
        }

        this.items.clear();
        if (items != null)
            this.items.addAll(items);


        // Without a diff callback no row-level notices were sent, so every row is redrawn.
        if (diffCallback == null)
            notifyDataSetChanged();
    }

    protected abstract VH createViewHolder(View v);

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public List<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: parent supplies the layout params and RecyclerView
        // attaches the view itself.
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }
}
