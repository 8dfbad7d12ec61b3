/*
 * Lets the user edit a list of contacts to invite, each row showing numbered labels, name and
 * phone fields, and a delete icon. Edits go straight into the row's ContactsModel through
 * TextWatchers kept on the ViewHolder. The list passed in is therefore the live data the activity
 * reads back, with no separate save step. The delete icon calls
 * InviteFriendsActivity.deleteContact, and the activity owns the list and its refresh.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.activities.InviteFriendsActivity;
import com.daltalor.models.ContactsModel;

import java.util.List;

public class InviteFriendAdapter extends RecyclerView.Adapter<InviteFriendAdapter.ItemViewHolder> {

    private Context context;
    private List<ContactsModel> contactList;

    public InviteFriendAdapter(Context context, List<ContactsModel> contactList) {
        this.context = context;
        this.contactList = contactList;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View inviteView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_invite_friend, viewGroup, false);
        return new ItemViewHolder(inviteView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        final ContactsModel contactsModel = contactList.get(position);
        // Labels are 1-based: position 0 shows the name and mobile labels followed by " 1".
        final int modelPos = (position + 1);

        // Captured at bind time, so deleteContact receives the position as of this holder's last
        // bind.
        final int adapterPos = holder.getAdapterPosition();

        holder.tvName.setText(context.getString(R.string.name) + " " + modelPos);
        holder.tvMobile.setText(context.getString(R.string.mobile) + " " + modelPos);

        holder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (context instanceof InviteFriendsActivity) {

                    ((InviteFriendsActivity) context).deleteContact(adapterPos);
                }
            }
        });

        // A recycled holder drops the watchers of the contact it showed before and shows this one.
        holder.edtName.removeTextChangedListener(holder.nameWatcher);
        holder.edtMobile.removeTextChangedListener(holder.mobileWatcher);
        // The fields are filled before the new watchers are attached, so these setText calls
        // trigger no watcher and write nothing back to any model.
        holder.edtName.setText(contactsModel.getName());
        holder.edtMobile.setText(contactsModel.getPhone());

        holder.edtName.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Concatenating with "" turns the text into a String. Every keystroke updates the
                // model immediately.
                contactsModel.setName("" + charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        holder.edtMobile.addTextChangedListener(holder.mobileWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Stores the typed phone on the same bound model, keeping it in step with the
                // field on every change.
                contactsModel.setPhone("" + charSequence);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvMobile;
        private EditText edtName, edtMobile;
        private ImageView imageDelete;
        /**
         * Kept on the holder so the next bind can detach them before the fields are refilled for
         * another contact.
         */
        private TextWatcher nameWatcher, mobileWatcher;


        public ItemViewHolder(View customView) {

            super(customView);

            this.tvName = customView.findViewById(R.id.textViewName);
            this.tvMobile = customView.findViewById(R.id.textViewMobile);
            this.edtName = customView.findViewById(R.id.editTextName);
            this.edtMobile = customView.findViewById(R.id.editTextMobile);
            this.imageDelete = customView.findViewById(R.id.inviteImageDelete);

        }
    }
}
