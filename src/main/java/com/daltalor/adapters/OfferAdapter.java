/*
 * Binds OfferModel items to RecyclerView rows built from R.layout.view_offers. The store name goes
 * in the title, the area in the address, details in the discount heading, and terms and conditions
 * in the discount text. onCreateViewHolder inflates the row into ItemHolder, and onBindViewHolder
 * copies each field into it.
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
import com.daltalor.models.OfferModel;

import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, kept by reference; its size is the row count.
     */
    private List<OfferModel> mainList;
    private Context context;

    public OfferAdapter(Context context, List<OfferModel> mainList) {
        this.context = context;
        this.mainList = mainList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_offers, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        OfferModel model = mainList.get(position);

        // This cast holds because onCreateViewHolder returns only ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;

        // Each of the four fields is copied only when non-null and non-empty. Without an else
        // branch, a missing field leaves the view's current text in place.
        if (model.getStoreName() != null && model.getStoreName().length() > 0) {
            itemHolder.tvTitle.setText(model.getStoreName());
        }

        if (model.getArea() != null && model.getArea().length() > 0) {
            itemHolder.tvAddress.setText(model.getArea());
        }

        if (model.getDetails() != null && model.getDetails().length() > 0) {
            itemHolder.textDiscountTitle.setText(model.getDetails());
        }

        if (model.getTermsAndConditions() != null && model.getTermsAndConditions().length() > 0) {
            itemHolder.tvDiscountDetails.setText(model.getTermsAndConditions());
        }
    }

    @Override
    public int getItemCount() {
        // Returns the live list size, so zero offers means an empty list view.
        return mainList.size();
    }

    /**
     * Stores the four text views looked up from the row when it is created.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvAddress;
        private TextView textDiscountTitle;
        private LinearLayout linearItem;
        private TextView tvDiscountDetails;

        private ItemHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.textTitle);
            tvAddress = view.findViewById(R.id.textAddress);
            textDiscountTitle = view.findViewById(R.id.textDiscountTitle);
            tvDiscountDetails = view.findViewById(R.id.textDiscountDetails);
        }
    }

}
