/*
 * Backs a list view with two parallel arrays, one holding menu labels and one holding image
 * resource ids, and shows one row per label. getView inflates a row only when there is no view to
 * recycle. It caches the row's child views in a ViewHolder kept as the view's tag, then fills the
 * label and icon for the position. The app language is read on every bind so the trailing arrow
 * can be mirrored for Arabic.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;

public class BaseMenuAdapter extends BaseAdapter {

    /**
     * Sets the row count, so imageList must hold at least as many entries or getView fails on the
     * extra positions.
     */
    private final String[] nameList;
    private final int[] imageList;
    private Context mContext;

    public BaseMenuAdapter(Context context, String[] nameList, int imageList[]) {

        this.mContext = context;
        this.nameList = nameList;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return nameList.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is offered, so callers work with the position itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // A null view means there is no row to recycle: a new one is inflated and its holder
        // built. Otherwise the holder saved in the tag is reused and findViewById is skipped.
        if (view == null) {

            view = layoutInflater.inflate(R.layout.item_base, viewGroup, false);

            holder = new ViewHolder();
            holder.menuName = view.findViewById(R.id.baseTextName);
            holder.baseImageNext = view.findViewById(R.id.baseImageNext);
            holder.baseImage = view.findViewById(R.id.baseImage);
            holder.rlParent = view.findViewById(R.id.baseLinearItem);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.menuName.setText(nameList[position]);
        holder.menuName.setAllCaps(true);

        holder.baseImage.setImageResource(imageList[position]);

        String lang = LocaleManager.getLanguage(mContext);

        // Mirror the "next" arrow for right-to-left Arabic layout
        if (lang.equals(LocaleManager.LANGUAGE_ARABIC)) {

            CommonMethods.setViewRotation(holder.baseImageNext);

        }

        // Every row's background is set to white on each bind, resolved through the project's
        // color helper.
        holder.rlParent.setBackgroundColor(CommonMethods.getColorWrapper(mContext, android.R.color.white));

        return view;
    }

    private class ViewHolder {

        TextView menuName;
        RelativeLayout rlParent;
        ImageView baseImage, baseImageNext;
    }
}
