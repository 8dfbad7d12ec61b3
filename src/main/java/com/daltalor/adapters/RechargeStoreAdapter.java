/*
 * Shows RechargeModel entries as RecyclerView rows built from R.layout.view_recharge_store, each
 * with a display name and an area. onCreateViewHolder inflates the row into ItemsView, and
 * onBindViewHolder fills it from the model at the given position. Each text view is cleared when
 * its data is missing, so recycled rows do not show stale values.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.models.RechargeModel;

import java.util.List;

public class RechargeStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, kept by reference. Its size is the row count.
     */
    private List<RechargeModel> mainList;
    private Context context;

    public RechargeStoreAdapter(Context context, List<RechargeModel> mainList) {
        this.context = context;
        this.mainList = mainList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recharge_store, parent, false);
        return new ItemsView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final RechargeModel model = mainList.get(position);

        // This cast holds because onCreateViewHolder returns only ItemsView.
        ItemsView itemsHolder = (ItemsView) holder;

        // Both names give "First Last". A first name alone is shown by itself, and no first name
        // gives a blank name. For example, first name "Ravi" with a null last name shows "Ravi".
        if (model.getFname() != null && model.getFname().length() > 0 && model.getLname() != null && model.getLname().length() > 0) {
            itemsHolder.textName.setText(model.getFname() + " " + model.getLname());
        } else if (model.getFname() != null && model.getFname().length() > 0) {
            itemsHolder.textName.setText(model.getFname());
        } else {
            itemsHolder.textName.setText("");
        }

        // An area that is null or empty is cleared to "" for the same recycling reason.
        if (model.getArea() != null && model.getArea().length() > 0) {
            itemsHolder.textAddress.setText(model.getArea());
        } else {
            itemsHolder.textAddress.setText("");
        }
        itemsHolder.linearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the current size of mainList.
        return mainList.size();
    }

    /**
     * Caches the name, address and container views of one row.
     */
    private class ItemsView extends RecyclerView.ViewHolder {

        TextView textName;
        TextView textAddress;
        LinearLayout linearItem;

        public ItemsView(View view) {
            super(view);
            linearItem = view.findViewById(R.id.linearStoreItem);
            textName = view.findViewById(R.id.textStoreName);
            textAddress = view.findViewById(R.id.textStoreAddress);
        }
    }
}
