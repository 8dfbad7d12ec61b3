/*
 * Lists PendingModel payments in a RecyclerView, each with accept and reject actions. Each row
 * comes from R.layout.view_payment_item and shows the sender's full name and the amount. Taps on
 * the accept and reject views go to the hosting PendingPayment activity with the model and the row
 * position; a tap on the row itself sends only the model. That host is found by casting the
 * context passed to the constructor, so the taps do nothing under any other context.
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
import com.daltalor.activities.PendingPayment;
import com.daltalor.models.PendingModel;

import java.util.List;

public class PendingPaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_TYPE = 2;
    private static final int DETAIL_TYPE = 1;

    /**
     * The caller's list, used directly. Its size is the row count, and onBindViewHolder indexes it
     * by position.
     */
    private List<PendingModel> mainList;
    private Context context;

    public PendingPaymentAdapter(Context context, List<PendingModel> mainList) {
        this.context = context;
        this.mainList = mainList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout and the same holder type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_payment_item, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The model is effectively final, so all three listeners below capture it.
        PendingModel model = mainList.get(position);
        // Captured at bind time and handed to acceptPayment and rejectPayment together with the
        // model.
        final int pos = holder.getAdapterPosition();
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder itemHolder = (ListItemViewHolder) holder;
            // The plain price view is hidden; the amount is shown in textPendingPrice instead.
            itemHolder.textPrice.setVisibility(View.GONE);

            // The name is shown only when both first and last names are non-empty. With first name
            // "Ana" and an empty last name, for example, textType is left untouched.
            if (model.getFname() != null && model.getFname().length() > 0 && model.getLname() != null && model.getLname().length() > 0) {
                itemHolder.textType.setText(model.getFname() + " " + model.getLname());
            }

            if (model.getAmount() != null && model.getAmount().length() > 0) {
                // The amount is prefixed with the price_unit string and a space, so an amount of
                // "50" becomes that unit, a space, then 50.
                itemHolder.textPendingPrice.setText(context.getResources().getString(R.string.price_unit) + " " + model.getAmount());
            }

            // Each of the three listeners checks the context type before casting, so a host of
            // another type makes the tap a no-op.
            itemHolder.textAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof PendingPayment) {
                        ((PendingPayment) context).acceptPayment(model, pos);
                    }
                }
            });

            itemHolder.textReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof PendingPayment) {
                        ((PendingPayment) context).rejectPayment(model, pos);
                    }
                }
            });

            // A tap on the whole row sends only the model to senderDetail; no position is passed.
            itemHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof PendingPayment) {
                        ((PendingPayment) context).senderDetail(model);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Returns the current size of mainList.
        return mainList.size();
    }

    /**
     * Caches the row's name, price, amount, accept and reject views and its containers, looked up
     * once per inflated row.
     */
    private class ListItemViewHolder extends RecyclerView.ViewHolder {

        private TextView textType;
        private TextView textPrice;

        private LinearLayout linearItem;
        private LinearLayout linearView;

        private TextView textPendingPrice;
        private TextView textAccept;
        private TextView textReject;

        private ListItemViewHolder(View view) {
            super(view);
            linearItem = view.findViewById(R.id.linearPendingItem);
            textType = view.findViewById(R.id.pendingTextType);
            textPrice = view.findViewById(R.id.pendingTextPrice);
            linearView = view.findViewById(R.id.pendingLinearView);
            textPendingPrice = view.findViewById(R.id.pendingTextPendingPrice);
            textAccept = view.findViewById(R.id.pendingTextAccept);
            textReject = view.findViewById(R.id.pendingTextReject);
        }
    }

}
