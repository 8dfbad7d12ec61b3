/*
 * Feeds a ViewPager with one image page per ImageModel. instantiateItem inflates a page and shows
 * the header drawable. When a banner path is set, it asks Picasso to load the server image over
 * it, with the header as placeholder and error image. The page view itself is the key object:
 * isViewFromObject compares against it and destroyItem removes it. No paging state is saved:
 * saveState returns null and restoreState ignores its input.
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

import com.daltalor.R;
import com.daltalor.models.ImageModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICalling;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageModel> data;
    private LayoutInflater inflater;
    private Context context;

    public ImagePagerAdapter(Context context, List<ImageModel> data) {

        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view instantiateItem returned, so it can be removed from the container
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.view_slider_image, container, false);
        // If anything throws before addView, the exception is printed and the page view is
        // returned without being added to the container.
        try {
            ImageView imageView = view.findViewById(R.id.image);
            ImageModel imageModel = data.get(position);

            // Default header first, replaced by the server banner if one is set
            Picasso.get().load(R.drawable.header)
                    .placeholder(R.drawable.header)
                    .error(R.drawable.header)
                    .into(imageView);

            if (imageModel.getBannerPath() != null && imageModel.getBannerPath().length() > 0) {

                Picasso.get().load(APICalling.getImageUrl(imageModel.getBannerPath()))
                        .placeholder(R.drawable.header)
                        .error(R.drawable.header)
                        .into(imageView);

                CommonMethods.showLogs("image path ", "inside server path");

            }

            container.addView(view, 0);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return view;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches because instantiateItem returns the page view itself as its key.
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
