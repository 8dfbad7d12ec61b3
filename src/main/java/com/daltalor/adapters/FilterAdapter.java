/*
 * Presents a list of strings as single-choice radio rows in a list view, keeping the chosen index
 * in selectedPosition, where -1 means nothing is chosen. Tapping a row's label stores that row's
 * position from its tag and calls notifyDataSetChanged. Every visible row then rebinds, and only
 * the row matching selectedPosition stays checked. Callers read the choice with getSelectedItem,
 * set it with setSelectedItem, or remove the chosen string from the backing list with
 * deleteSelectedPosition.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalor.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

    private Context context;
    private List<String> arrayList;
    private LayoutInflater inflater;
    /**
     * -1 marks no selection and is the value every method tests for.
     */
    private int selectedPosition = -1;

    public FilterAdapter(Context context, List<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.view_filter, viewGroup, false);
            holder.label = view.findViewById(R.id.filterText);
            holder.radioButton = view.findViewById(R.id.radioButton);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null or empty entry leaves the radio button's previous text in place.
        if (arrayList.get(position) != null && arrayList.get(position).length() > 0) {
            holder.radioButton.setText(arrayList.get(position));
        }

        holder.radioButton.setChecked(position == selectedPosition);
        // The radio button ignores touches, so a label click is the only way to change
        // selectedPosition, and the check state always follows that field.
        holder.radioButton.setClickable(false);
        holder.radioButton.setTag(position); // To recall or know which item is checked
        holder.label.setTag(position);
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCheckChanged(view);
            }
        });
        return view;
    }

    private class ViewHolder {
        private TextView label;
        private RadioButton radioButton;
    }

    private void itemCheckChanged(View v) {
        selectedPosition = (Integer) v.getTag();
        // Updates the checked Item on the Views
        notifyDataSetChanged();
    }

    public String getSelectedItem() {
        if (selectedPosition != -1) {
            // Shows a toast with the chosen string each time it is read, and returns "" when
            // nothing is chosen.
            Toast.makeText(context, "Selected Item : " + arrayList.get(selectedPosition), Toast.LENGTH_SHORT).show();
            return arrayList.get(selectedPosition);
        } else
            return "";
    }

    /**
     * The value is stored unchecked, and getSelectedItem reads arrayList at this index, so it must
     * be -1 or a valid position.
     */
    public void setSelectedItem(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void deleteSelectedPosition() {
        if (selectedPosition != -1) {
            // remove(int) removes by index because selectedPosition is an int; removing index 1 of
            // [a, b, c] leaves [a, c]. The selection is reset because later positions shift down
            // by one.
            arrayList.remove(selectedPosition);
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }
}
