/*
 * Shows NotificationModel entries as RecyclerView rows built from R.layout.view_notification_item.
 * onCreateViewHolder inflates a row into a ListItemViewHolder. onBindViewHolder sets an icon
 * chosen by notification type, a background chosen by the read flag, and the message text. It also
 * attaches a click listener that reaches the hosting NotificationActivity by casting the context
 * given to the constructor. The click therefore has an effect only when that context really is a
 * NotificationActivity.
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

import com.daltalor.R;
import com.daltalor.activities.NotificationActivity;
import com.daltalor.models.NotificationModel;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference. onBindViewHolder indexes it and getItemCount returns
     * its size.
     */
    private List<NotificationModel> mainList;
    /**
     * Used only to reach NotificationActivity from the row click listener.
     */
    private Context context;

    public NotificationAdapter(Context context, List<NotificationModel> mainList) {
        this.context = context;
        this.mainList = mainList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false; RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notification_item, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        NotificationModel model = mainList.get(position);
        // Read at bind time and captured as final by the click listener, which compares this value
        // with 1 and 5.
        final int pos = holder.getAdapterPosition();

        // onCreateViewHolder creates nothing but ListItemViewHolder, so every row passes this
        // check.
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder itemHolder = (ListItemViewHolder) holder;
            // The next arrow is hidden on every row.
            itemHolder.imageNext.setVisibility(View.GONE);

            // Codes "0" to "9" each pick one drawable. "0" and "1" share subscribe_wallet, and "6"
            // and "7" share received_money. Any other code, or a null or empty one, sets no image
            // and leaves the view as it was.
            if (model.getNotificationType() != null && model.getNotificationType().length() > 0) {
                if (model.getNotificationType().equals("0")) {
                    itemHolder.image.setImageResource(R.drawable.subscribe_wallet);
                } else if (model.getNotificationType().equals("1")) {
                    itemHolder.image.setImageResource(R.drawable.subscribe_wallet);
                } else if (model.getNotificationType().equals("2")) {
                    itemHolder.image.setImageResource(R.drawable.recharged_wallet);
                } else if (model.getNotificationType().equals("3")) {
                    itemHolder.image.setImageResource(R.drawable.made_payment);
                } else if (model.getNotificationType().equals("4")) {
                    itemHolder.image.setImageResource(R.drawable.shared_money);
                } else if (model.getNotificationType().equals("5")) {
                    itemHolder.image.setImageResource(R.drawable.offers);
                } else if (model.getNotificationType().equals("6")) {
                    itemHolder.image.setImageResource(R.drawable.received_money);
                } else if (model.getNotificationType().equals("7")) {
                    itemHolder.image.setImageResource(R.drawable.received_money);
                } else if (model.getNotificationType().equals("8")) {
                    itemHolder.image.setImageResource(R.drawable.added_wallet);
                } else if (model.getNotificationType().equals("9")) {
                    itemHolder.image.setImageResource(R.drawable.money_withdrawal);
                }
            }

            if (model.getIsRead() != null && model.getIsRead().length() > 0) {
                // "0" gives the red rounded background; any other non-empty value gives the grey
                // one. For example, "1" gives grey.
                if (model.getIsRead().equals("0")) {
                    itemHolder.notificationView.setBackgroundResource(R.drawable.rounded_view_red);
                } else {
                    itemHolder.notificationView.setBackgroundResource(R.drawable.rounded_view_grey);
                }
            }

            // The message is set only when it is present; there is no else branch that clears it.
            if (model.getMessage() != null && model.getMessage().length() > 0) {
                itemHolder.text.setText(model.getMessage());
            }

            // Items at positions 1 and 5 open the pending payment check.
            itemHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pos == 5 || pos == 1) {
                        // The guarded cast means that inside any other host the tap does nothing
                        // instead of throwing ClassCastException.
                        if (context instanceof NotificationActivity) {
                            ((NotificationActivity) context).checkPendingPayment();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the current size of mainList.
        return mainList.size();
    }

    /**
     * Holds the row's icon, next arrow, text, clickable container and background view, each looked
     * up once per inflated row.
     */
    private class ListItemViewHolder extends RecyclerView.ViewHolder {

        private TextView text;
        private ImageView image;
        private ImageView imageNext;
        private LinearLayout linearItem;
        private View notificationView;

        private ListItemViewHolder(View view) {
            super(view);
            linearItem = view.findViewById(R.id.linearNotificationItem);
            notificationView = view.findViewById(R.id.notificationView);
            image = view.findViewById(R.id.notificationImage);
            imageNext = view.findViewById(R.id.notificationNext);
            text = view.findViewById(R.id.notificationText);
        }
    }

}
