/*
 * Backs a spinner or list view with a Gson JsonArray, showing the "name" member of each element in
 * R.layout.item_spinner. getView inflates a row only when no convertView is offered, and keeps the
 * looked-up TextView in the view's tag so that reused rows skip findViewById.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.daltalor.R;

public class SpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private JsonArray mainList;

    public SpinnerAdapter(Context mContext, JsonArray mainList) {
        this.mainList = mainList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // The item count is the array's size at the time of the call.
        return mainList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw JsonElement, not a String.
        return mainList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are stable only while the array is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view gets its holder stored as the tag; a reused view reads the holder back from
        // the tag set here.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_spinner, parent, false);
            holder = new ViewHolder();

            holder.textName = convertView.findViewById(R.id.text_spin);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a JSON object, because getAsJsonObject throws IllegalStateException
        // for any other element.
        JsonObject data = mainList.get(position).getAsJsonObject();

        // An empty name leaves the text view unchanged.
        if (data.get("name").getAsString() != null && data.get("name").getAsString().length() > 0){
            holder.textName.setText(data.get("name").getAsString());
        }

        return convertView;
    }

    private class ViewHolder {

        TextView textName;
    }
}
