/*
 * Shows banner image slots in a RecyclerView. A model with a banner path shows its image plus a
 * remove icon, and a model without one shows the "add" image. Filled slots load through Picasso,
 * from a local file or from the server URL given by APICalling, as decided by
 * WFileUtils.isFilePath. Taps are forwarded to UpdateProfileActivity: an empty slot asks it to
 * open the camera, and the remove icon asks it to remove the image at the bound position. The
 * activity owns the list and refreshes the adapter.
 */
package com.daltalor.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanritro.utils.WFileUtils;
import com.daltalor.R;
import com.daltalor.activities.UpdateProfileActivity;
import com.daltalor.models.ImageModel;
import com.daltalor.webservices.APICalling;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ImageModel> imageList;

    public ImageAdapter(Context context, List<ImageModel> data) {
        this.imageList = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_uploaded_image, parent, false);
        return new ItemsView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ImageModel imageModel = imageList.get(position);
        final ItemsView itemsView = (ItemsView) holder;

        // Captured at bind time; both click handlers use this value, and the empty-slot check
        // compares it against six.
        final int adapterPos = holder.getAdapterPosition();
        if (imageModel.getBannerPath() != null && imageModel.getBannerPath().length() > 0) {

            // Shown here and hidden in the empty branch, so a reused holder never shows a remove
            // icon over an empty slot.
            itemsView.imageStatus.setVisibility(View.VISIBLE);

            // Local file paths load from disk, anything else from the server
            if (WFileUtils.isFilePath(imageModel.getBannerPath())) {

                File file = new File(imageModel.getBannerPath());

                Picasso.get().load(file)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(itemsView.image);

            } else {

                Picasso.get().load(APICalling.getImageUrl(imageModel.getBannerPath()))
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(itemsView.image);

            }

        } else {

            itemsView.imageStatus.setVisibility(View.GONE);

            // The add drawable is also used as placeholder and error image, so an empty slot never
            // shows the launcher icon.
            Picasso.get().load(R.drawable.add)
                    .placeholder(R.drawable.add)
                    .error(R.drawable.add)
                    .into(itemsView.image);
        }

        // A null or empty banner path is an empty slot, as in the binding above.
        // openCamera(2) is reached only from UpdateProfileActivity.
        itemsView.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty slot: pick a new image, at most six slots
                if ((imageModel.getBannerPath() == null || imageModel.getBannerPath().length()==0) && adapterPos < 6 && context instanceof UpdateProfileActivity) {
                    ((UpdateProfileActivity) context).openCamera(2);
                }
            }
        });

        // The handler is attached to every slot, but the icon is visible only on filled ones; in
        // any host other than UpdateProfileActivity the tap does nothing.
        itemsView.imageStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (context instanceof UpdateProfileActivity) {

                    ((UpdateProfileActivity) context).removeImage(adapterPos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    private class ItemsView extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView imageStatus;

        public ItemsView(View customView) {
            super(customView);
            this.image = customView.findViewById(R.id.image);
            this.imageStatus = customView.findViewById(R.id.imageStatus);

        }
    }

}
