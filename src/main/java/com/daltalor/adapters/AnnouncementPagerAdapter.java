/*
 * Feeds a ViewPager with one page per element of a JsonArray of announcements. instantiateItem
 * inflates view_viewpager, fills its header and description from the element's "title" and
 * "content" fields, and adds the page to the container; destroyItem later removes it. The inflated
 * page view is also the key object returned to the pager, which is why isViewFromObject compares
 * the view with that object. saveState returns null and restoreState does nothing, so no pager
 * state is kept across recreation.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.daltalor.R;

public class AnnouncementPagerAdapter extends PagerAdapter {

    private Context context;
    private JsonArray data;
    private LayoutInflater inflater;

    public AnnouncementPagerAdapter(Context context, JsonArray data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count equals the array size, so an empty array gives no pages.
        return data.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View myImageLayout = inflater.inflate(R.layout.view_viewpager, container, false);
        // Any failure while reading the element is logged, and the page is still added. For
        // example, a JSON null "title" makes getAsString throw, so the content is skipped too and
        // the layout's own texts remain.
        try {

            JsonObject object = data.get(position).getAsJsonObject();
            ImageView myImage = myImageLayout.findViewById(R.id.image);
            TextView tvHeader = myImageLayout.findViewById(R.id.pagerTextHeader);
            TextView tvDesc = myImageLayout.findViewById(R.id.pagerTextDesc);

            // Missing or empty titles are skipped, which leaves the layout's own header text in
            // place.
            if (object.get("title") != null && object.get("title").getAsString() != null && object.get("title").getAsString().length() > 0) {
                tvHeader.setText(object.get("title").getAsString());
            }

            if (object.get("content") != null && object.get("content").getAsString() != null && object.get("content").getAsString().length() > 0) {
                tvDesc.setText(object.get("content").getAsString());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The page is added even when filling it failed, so the pager gets a view for every
        // position.
        container.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This matches because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
