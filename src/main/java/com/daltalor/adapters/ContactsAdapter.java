/*
 * Shows a selectable list of contacts in a RecyclerView, with a check mark on each selected entry,
 * and narrows the list by name through a Filter. Both list fields start as the same list.
 * Filtering swaps contactList for a new list of matches while filterList keeps the full set, so
 * binding, toggling and getSelectedItem all act on the entries currently shown. Selection is
 * stored in each ContactsModel, so it survives filtering. setSelectedItem and getSelectedItem
 * convert it to and from a comma-separated phone string.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.models.ContactsModel;
import com.daltalor.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> implements Filterable {

    /**
     * contactList is what is displayed and counted; filterList is the unfiltered source that the
     * filter searches.
     */
    private List<ContactsModel> contactList, filterList;
    private Context mContext;

    public ContactsAdapter(Context mContext, List<ContactsModel> list) {
        this.mContext = mContext;
        this.contactList = list;
        this.filterList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        initializeViews(contactList.get(position), holder, position);

    }

    private void initializeViews(ContactsModel contactsModel, final ViewHolder holder, int position) {

        // A null or empty name or phone leaves whatever text the view already holds.
        if (contactsModel.getName() != null && contactsModel.getName().length() > 0) {
            holder.title.setText(contactsModel.getName());
        }

        if (contactsModel.getPhone() != null && contactsModel.getPhone().length() > 0) {
            holder.phone.setText(contactsModel.getPhone());
        }

        if (contactsModel.isSelected()) {
            holder.contactCheck.setVisibility(View.VISIBLE);
        } else {
            holder.contactCheck.setVisibility(View.GONE);
        }

        // The bound position is stored in the tag so the click handler knows which entry of
        // contactList this row shows.
        holder.contactRelativeItem.setTag(position);
        holder.contactRelativeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int pos = (int) view.getTag();

                // Toggle selection based on the current check mark
                if (holder.contactCheck.getVisibility() == View.GONE) {
                    contactList.get(pos).setSelected(true);
                } else {
                    contactList.get(pos).setSelected(false);
                }

                // Rebinds every row so the check mark's visibility follows each model's new flag.
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Joins the phones of the selected contacts in the shown list. For example, selected phones
     * "111" and "222" build "111,222,", and the trailing comma is deleted to give "111,222". With
     * none selected the result is "".
     */
    public String getSelectedItem() {

        StringBuilder stringBuilder = new StringBuilder();

        for (ContactsModel model : contactList) {
            if (model.isSelected()) {
                stringBuilder.append(model.getPhone()).append(',');
            }
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();

    }

    /**
     * Marks each contact whose phone exactly equals one of the comma-separated entries; "111,222"
     * splits into "111" and "222". Entries are not trimmed, so " 222" would not match "222". Flags
     * are only set, never cleared, and the adapter is not notified, so callers refresh the view
     * themselves.
     */
    public void setSelectedItem(String toContacts) {

        String toContactArray[] = toContacts.split(",");

        for (ContactsModel model : contactList) {

            for (String toContact : toContactArray) {

                if (model.getPhone().equals(toContact)) {
                    model.setSelected(true);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never hands one position's holder to
        // another position.
        return position;
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();

                // A null or empty query restores the full filterList. Otherwise the match is a
                // case-insensitive substring test on the name, so "an" matches both "Anna" and
                // "Dan".
                if (charSequence != null && charSequence.length() > 0) {
                    charSequence = charSequence.toString().toLowerCase();

                    ArrayList<ContactsModel> filteredList = new ArrayList<>();

                    for (int i = 0; i < filterList.size(); i++) {

                        if (filterList.get(i).getName().toLowerCase().contains(charSequence)) {

                            filteredList.add(filterList.get(i));
                        }
                    }

                    filterResults.count = filteredList.size();
                    filterResults.values = filteredList;
                } else {
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                try {
                    // The matches replace contactList, so item count, binding and click toggling
                    // now use the filtered list.
                    contactList = (List<ContactsModel>) filterResults.values;
                    notifyDataSetChanged();

                    CommonMethods.showLogs("Filter List in adapter", " size of list " + contactList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, phone;
        public RelativeLayout contactRelativeItem;
        private ImageView contactCheck;

        public ViewHolder(View itemView) {
            super(itemView);

            // Holders are marked not recyclable, so each bound row keeps its own views rather than
            // being reused for another contact.
            setIsRecyclable(false);

            title = itemView.findViewById(R.id.contactName);
            phone = itemView.findViewById(R.id.contactNumber);
            contactRelativeItem = itemView.findViewById(R.id.contactRelativeItem);
            contactCheck = itemView.findViewById(R.id.contactCheck);
        }
    }
}
