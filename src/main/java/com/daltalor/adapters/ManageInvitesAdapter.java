/*
 * Turns a list of InviteModel records into RecyclerView rows built from
 * R.layout.view_manage_invite. onCreateViewHolder inflates a row and wraps it in ItemHolder, which
 * looks up the row's views once. onBindViewHolder then fills those views from the model at the
 * given position. It uses the context passed to the constructor for strings and colours. The list
 * is kept by reference, so the row count and the bound data follow whatever the caller's list
 * holds at the time RecyclerView asks.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritro.utils.WVDateLib;
import com.daltalor.R;
import com.daltalor.models.InviteModel;
import com.daltalor.utils.CommonMethods;

import java.util.List;

public class ManageInvitesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy. After changing it, the caller has to notify the
     * adapter before RecyclerView will rebind.
     */
    private List<InviteModel> mainList;
    /**
     * Source of the sent_on, joined_on and status strings and of the red and green colours used
     * while binding.
     */
    private Context context;

    public ManageInvitesAdapter(Context context, List<InviteModel> mainList) {
        this.context = context;
        this.mainList = mainList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the XML layout params take effect.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_manage_invite, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        InviteModel model = mainList.get(position);

        // This unchecked cast relies on onCreateViewHolder creating nothing but ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;

        // A null or empty phone clears the text, because a recycled holder may still show the
        // number from the row it held before.
        if (model.getToUserPhone() != null && model.getToUserPhone().length() > 0) {
            itemHolder.tvMobile.setText(model.getToUserPhone());
        } else {
            itemHolder.tvMobile.setText("");
        }

        if (model.getReferredOn() != null && model.getReferredOn().length() > 0) {
            // The text is the sent_on string, one space, then referredOn passed through
            // WVDateLib.localDate.
            String date = context.getString(R.string.sent_on) + " " + WVDateLib.localDate(model.getReferredOn());
            itemHolder.tvSentDate.setText(date);
        } else {
            itemHolder.tvSentDate.setText("");
        }

        if (model.getStatus() != null && model.getStatus().length() > 0) {
            // Status "1" or "4" gives the pending label in red and hides the joined line. Any
            // other non-empty status turns the label green and shows the joined line.
            if (model.getStatus().equals("1") || model.getStatus().equals("4")) {
                itemHolder.tvStatus.setText(context.getString(R.string.pending));
                itemHolder.tvStatus.setTextColor(CommonMethods.getColorWrapper(context, R.color.red));
                itemHolder.tvJoinedDate.setVisibility(View.GONE);
            } else {
                itemHolder.tvStatus.setTextColor(CommonMethods.getColorWrapper(context, R.color.green));
                itemHolder.tvJoinedDate.setVisibility(View.VISIBLE);

                // The joined line is built like the sent line, with joined_on and actionOn. It is
                // blanked when actionOn is missing.
                if (model.getActionOn() != null && model.getActionOn().length() > 0) {
                    String joinDate = context.getString(R.string.joined_on) + " " + WVDateLib.localDate(model.getActionOn());
                    itemHolder.tvJoinedDate.setText(joinDate);
                } else {
                    itemHolder.tvJoinedDate.setText("");
                }
                // Inside the green branch, "2" maps to the joined string and "3" to made_purchase.
                if (model.getStatus().equals("2")) {
                    itemHolder.tvStatus.setText(context.getString(R.string.joined));
                } else if (model.getStatus().equals("3")) {
                    itemHolder.tvStatus.setText(context.getString(R.string.made_purchase));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // This is the live size of mainList, so an empty list gives no rows.
        return mainList.size();
    }

    /**
     * Caches the row's views so that binding does not repeat findViewById for every position.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvMobile;
        private TextView tvSentDate;
        private TextView tvStatus;
        private ImageView imvDelete;
        private LinearLayout linearItem;
        private TextView tvJoinedDate;

        private ItemHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.textTitle);
            tvMobile = view.findViewById(R.id.textMobile);
            tvSentDate = view.findViewById(R.id.textSentDate);
            tvStatus = view.findViewById(R.id.textStatus);
            tvJoinedDate = view.findViewById(R.id.textJoinedDate);
            imvDelete = view.findViewById(R.id.imvDelete);
        }
    }

}
