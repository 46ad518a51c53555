package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnora.nuk_project.nissasabyanalbumterbaru2019.databinding.DashboardItemBinding;

/**
 * The dashboard's rows, one per entry of activity_000_titles, each filled by the activity's
 * ItemBindingUtils; a tap on a row goes to the click listener with the row's holder.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final Activity activity;
    private final ItemBindingUtils bindingUtils;
    private final ItemClickListener listener;
    private final String[] titles;

    /** The item images keep the aspect ratio of their drawable, which the item layout makes imageAspectRatio. */
    public <A extends Activity & ActivityBindings> DashboardAdapter(A activity, ItemClickListener listener, String imageAspectRatio) {
        this.activity = activity;
        this.bindingUtils = activity.getItemBindingUtils();
        this.listener = listener;
        this.titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        setHasStableIds(true);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder holder = new ItemViewHolder(DashboardItemBinding.inflate(LayoutInflater.from(activity), parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindingUtils.bindTitle(holder.binding, titles[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
