/*
 * Shows TicketModel entries as RecyclerView rows built from R.layout.view_previous_ticket, with
 * subject, ticket id and a coloured status label. onCreateViewHolder inflates a row into
 * ListItemViewHolder, and onBindViewHolder fills it from the model at the given position. A tap on
 * the row hands the model to PreviousTicketsActivity.moveToDetail. That activity is reached by
 * casting the context given to the constructor, so the tap only acts when the context is that
 * activity.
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
import com.daltalor.activities.PreviousTicketsActivity;
import com.daltalor.models.TicketModel;
import com.daltalor.utils.CommonMethods;

import java.util.List;

public class PreviousTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, held by reference; its size is the row count.
     */
    private List<TicketModel> mainList;
    /**
     * Provides the status strings and colours, and is the click target when it is a
     * PreviousTicketsActivity.
     */
    private Context context;

    public PreviousTicketAdapter(Context context, List<TicketModel> mainList) {
        this.context = context;
        this.mainList = mainList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_previous_ticket, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        TicketModel model = mainList.get(position);
        // onCreateViewHolder creates nothing but ListItemViewHolder, so this branch runs for every
        // row.
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder itemHolder = (ListItemViewHolder) holder;

            // Missing subject or id clears the view, so a recycled holder does not keep the
            // previous ticket's text.
            if (model.getSubject() != null && model.getSubject().length() > 0) {
                itemHolder.text.setText(model.getSubject());
            } else {
                itemHolder.text.setText("");
            }
            if (model.getTicketId() != null && model.getTicketId().length() > 0) {
                itemHolder.textId.setText(model.getTicketId());
            } else {
                itemHolder.textId.setText("");
            }
            if (model.getStatus() != null && model.getStatus().length() > 0) {
                // "1" shows the resolved label in green; any other non-empty status shows pending
                // in red. For example, "0" shows pending.
                if (model.getStatus().equals("1")) {
                    itemHolder.textType.setText(context.getString(R.string.resolved));
                    itemHolder.textType.setTextColor(CommonMethods.getColorWrapper(context, R.color.green));
                } else {
                    itemHolder.textType.setText(context.getString(R.string.pending));
                    itemHolder.textType.setTextColor(CommonMethods.getColorWrapper(context, R.color.red));
                }
            } else {
                // An absent status clears the label text but leaves its colour as the recycled
                // holder had it.
                itemHolder.textType.setText("");
            }

            // The listener captures this row's model, so a tap opens the ticket that was bound
            // here.
            itemHolder.linearItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof PreviousTicketsActivity) {
                        ((PreviousTicketsActivity) context).moveToDetail(model);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The row count is the live size of mainList.
        return mainList.size();
    }

    /**
     * Holds the header, message, id, status and container views found in the row layout.
     */
    private class ListItemViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitle;
        private TextView textId;
        private TextView textType;
        private TextView text;
        private LinearLayout linearItem;

        private ListItemViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.textPreviousHeader);
            linearItem = view.findViewById(R.id.linearPreviousItem);
            text = view.findViewById(R.id.textPreviousMsg);
            textId = view.findViewById(R.id.textPreviousMsgId);
            textType = view.findViewById(R.id.textPreviousMsgType);
        }
    }

}
