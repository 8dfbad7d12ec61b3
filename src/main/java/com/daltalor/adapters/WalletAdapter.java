/*
 * Shows a list of wallet transactions as rows in a RecyclerView, picking each row's icon, label
 * and status text from the transaction's type and payment-status codes. Each holder is inflated
 * from one row layout, each position's TransactionModel is bound into it, and a row tap is passed
 * back to the hosting WalletActivity with that transaction's id. The user id given at construction
 * decides whether a payment or transfer reads as sent or received. The caller's list is read
 * directly on every bind and count.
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
import com.daltalor.activities.WalletActivity;
import com.daltalor.models.TransactionModel;
import com.daltalor.utils.CommonMethods;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TransactionModel> mainList;
    /**
     * Compared with each transaction's from-user id; a match marks a payment or transfer as the
     * current user's own outgoing one.
     */
    private String userId;

    public WalletAdapter(Context context, List<TransactionModel> mainList, String userId) {
        this.context = context;
        this.mainList = mainList;
        this.userId = userId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_wallet_item, viewGroup, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Declared final so the click listener below can capture this position's model.
        final TransactionModel model = mainList.get(position);

        // onCreateViewHolder only ever returns ListItemViewHolder, so this check always passes.
        if (viewHolder instanceof ListItemViewHolder) {
            ListItemViewHolder myViewHolder = (ListItemViewHolder) viewHolder;

            if (model.getTransactionId() != null && model.getTransactionId().length() > 0) {
                // The label and the value are joined by a single space, for example the
                // transaction_id text, a space, then the id.
                myViewHolder.textTransactionId.setText(context.getString(R.string.transaction_id) + " " + model.getTransactionId());
            }

            if (model.getAmount() != null && model.getAmount().length() > 0) {
                // An amount of "250" shows as the price_unit text, a space, then 250.
                myViewHolder.textPrice.setText(context.getString(R.string.price_unit) + " " + model.getAmount());
            }

            // A recycled row may still show a payment's status, so only a payment shows it again.
            myViewHolder.textTransactionStatus.setVisibility(View.GONE);
            // Type codes are compared as strings. A code outside 0 to 8, such as "9", matches no
            // branch and leaves the image and type label as they were.
            if (model.getTransactionType() != null && model.getTransactionType().length() > 0) {
                if (model.getTransactionType().equals("0")) {    //Payment
                    //make Image & Type
                    if (model.getFromUserId().equals(userId)) {  //Self
                        // The user made this payment when the from-user id equals userId. Any
                        // other sender means the user received it.
                        myViewHolder.image.setImageResource(R.drawable.made_payment);
                        myViewHolder.textType.setText(context.getString(R.string.made_payment));
                    } else {
                        myViewHolder.image.setImageResource(R.drawable.received_money);
                        myViewHolder.textType.setText(context.getString(R.string.received_payment));
                    }

                    // Only pending ("0") and rejected ("2") show a red status. Paid ("1") and any
                    // other value stay hidden by the reset above.
                    if (model.getPaymentStatus() != null && model.getPaymentStatus().length() > 0) {
                        //set Transaction Status
                        if (model.getPaymentStatus().equals("0")) {  //Pending
                            myViewHolder.textTransactionStatus.setVisibility(View.VISIBLE);
                            myViewHolder.textTransactionStatus.setText(context.getString(R.string.pending));
                            myViewHolder.textTransactionStatus.setTextColor(CommonMethods.getColorWrapper(context, R.color.red));

                        } else if (model.getPaymentStatus().equals("2")) {  //Rejected
                            myViewHolder.textTransactionStatus.setVisibility(View.VISIBLE);
                            myViewHolder.textTransactionStatus.setText(context.getString(R.string.rejected));
                            myViewHolder.textTransactionStatus.setTextColor(CommonMethods.getColorWrapper(context, R.color.red));

                        } else if (model.getPaymentStatus().equals("1")) {  //Paid
                            myViewHolder.textTransactionStatus.setVisibility(View.GONE);
                        }
                    }
                } else if (model.getTransactionType().equals("1")) {      //Send/Receive Money
                    //make Image & Type
                    if (model.getFromUserId().equals(userId)) {  //Self
                        // Uses the same sender test as payments, but shows the shared-money icon
                        // and label when the user sent the money.
                        myViewHolder.image.setImageResource(R.drawable.shared_money);
                        myViewHolder.textType.setText(context.getString(R.string.money_shared));
                    } else {
                        myViewHolder.image.setImageResource(R.drawable.received_money);
                        myViewHolder.textType.setText(context.getString(R.string.received_money));
                    }
                } else if (model.getTransactionType().equals("2")) {      //Subscribed to wallet
                    // Subscription, recharge, withdrawal and referral rows have no direction, so
                    // their icon and label depend only on the code.
                    myViewHolder.image.setImageResource(R.drawable.subscribe_wallet);
                    myViewHolder.textType.setText(context.getString(R.string.subscribed_to_wallet));

                } else if (model.getTransactionType().equals("3")) {      //Recharge Wallet
                    myViewHolder.image.setImageResource(R.drawable.recharged_wallet);
                    myViewHolder.textType.setText(context.getString(R.string.recharged_wallet));

                } else if (model.getTransactionType().equals("4")) {      //Money Withdrawal
                    myViewHolder.image.setImageResource(R.drawable.money_withdrawal);
                    myViewHolder.textType.setText(context.getString(R.string.money_withdrawal));

                } else if (model.getTransactionType().equals("5")) {      //Referral Bonus
                    myViewHolder.image.setImageResource(R.drawable.received_money);
                    myViewHolder.textType.setText(context.getString(R.string.received_money_referral));
                } else if (model.getTransactionType().equals("6")
                        || model.getTransactionType().equals("7")
                        || model.getTransactionType().equals("8")) {      //Named transactions
                    // For codes 6 to 8 the label comes from the transaction's own name, not a
                    // string resource. A null or empty name leaves the label unchanged.
                    if (model.getTransactionName() != null && model.getTransactionName().length() > 0) {
                        myViewHolder.textType.setText(model.getTransactionName());
                    }

                    if (model.getTransactionType().equals("6")) { //Send
                        myViewHolder.image.setImageResource(R.drawable.shared_money);

                    } else if (model.getTransactionType().equals("7")) { //Receive
                        myViewHolder.image.setImageResource(R.drawable.received_money);

                    } else { //Withdraw
                        // Only "8" can reach this branch, because the outer condition lets in just
                        // 6, 7 and 8.
                        myViewHolder.image.setImageResource(R.drawable.money_withdrawal);
                    }
                }
            }

            // A new listener is set on every bind. It replaces the one from the row's earlier
            // position, so a tap opens the transaction shown now.
            myViewHolder.walletItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing unless the adapter was built with a WalletActivity as its
                    // context.
                    if (context instanceof WalletActivity) {
                        ((WalletActivity) context).moveToDetail(model.getId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return mainList.size();
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding doesn't repeat
     * the findViewById calls.
     */
    private class ListItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The clickable container that covers the whole row. onBindViewHolder attaches the
         * detail-opening listener to it.
         */
        private LinearLayout walletItem;
        private ImageView image;
        /**
         * Transaction id and price are written only when their values are non-empty. The status
         * view's visibility is reset on every bind.
         */
        private TextView textType, textTransactionId, textPrice, textTransactionStatus;

        private ListItemViewHolder(View view) {
            super(view);

            walletItem = view.findViewById(R.id.linearWalletItem);
            image = view.findViewById(R.id.walletImage);
            textType = view.findViewById(R.id.walletTextType);
            textTransactionId = view.findViewById(R.id.walletTextTransactionId);
            textPrice = view.findViewById(R.id.walletTextPrice);
            textTransactionStatus = view.findViewById(R.id.walletTextTransactionStatus);
        }
    }
}
