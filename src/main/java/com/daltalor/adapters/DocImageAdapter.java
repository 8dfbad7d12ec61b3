/*
 * Shows document images in a RecyclerView, each with an optional remove icon. Each ImageModel's
 * doc path is loaded with Picasso: from a local file when WFileUtils recognises it as a file path,
 * otherwise from the server URL built by APICalling. The launcher icon serves as placeholder,
 * error image and fallback for an empty path. The remove icon is visible only when the adapter was
 * built with isRemove true, and a tap on it calls removeDocImage on the hosting
 * UpdateProfileActivity or CreateProfileActivity, which owns the list.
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
import com.daltalor.fragments.CreateProfileActivity;
import com.daltalor.models.ImageModel;
import com.daltalor.webservices.APICalling;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class DocImageAdapter extends RecyclerView.Adapter<DocImageAdapter.MyViewHolder> {

    private List<ImageModel> data;
    private final Context context;
    /**
     * Fixed at construction; it decides the remove icon's visibility for every row.
     */
    private boolean isRemove;

    public DocImageAdapter(Context context, List<ImageModel> data, boolean isRemove) {
        this.data = data;
        this.context = context;
        this.isRemove = isRemove;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.doc_list_item, null);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        final ImageModel imageModel = data.get(position);

        // Captured at bind time, and the click handler passes this value, so the host receives the
        // position as of this holder's last bind.
        final int adapterPos = myViewHolder.getAdapterPosition();

        try {

            if (imageModel.getDocPath() != null && imageModel.getDocPath().length() > 0) {

                // Local file paths load from disk, anything else from the server
                if (WFileUtils.isFilePath(imageModel.getDocPath())) {

                    File file = new File(imageModel.getDocPath());

                    Picasso.get().load(file)
                            .placeholder(R.drawable.ic_launcher)
                            .error(R.drawable.ic_launcher)
                            .into(myViewHolder.docimg);
                } else {

                    Picasso.get().load(APICalling.getImageUrl(imageModel.getDocPath()))
                            .placeholder(R.drawable.ic_launcher)
                            .error(R.drawable.ic_launcher)
                            .into(myViewHolder.docimg);
                }
            } else {

                // With no doc path the launcher icon is loaded explicitly, so a reused holder does
                // not keep the previous row's image.
                Picasso.get().load(R.drawable.ic_launcher)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(myViewHolder.docimg);
            }
            // Visibility is set in both branches so a reused holder never carries over the state
            // of another row.
            if (isRemove)
            {
                myViewHolder.imageStatus.setVisibility(View.VISIBLE);

            }else {
                myViewHolder.imageStatus.setVisibility(View.GONE);
            }

            myViewHolder.imageStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the two host types are handled; in any other context the tap does
                    // nothing.
                    if (context instanceof UpdateProfileActivity) {

                        ((UpdateProfileActivity) context).removeDocImage(adapterPos);

                    } else if (context instanceof CreateProfileActivity) {

                        ((CreateProfileActivity) context).removeDocImage(adapterPos);
                    }
                }
            });

        } catch (Exception e) {
            // An exception while binding is printed, and the row keeps whatever was set on it
            // before the failure.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView docimg;
        private final ImageView imageStatus;

        public MyViewHolder(View convertView) {
            super(convertView);

            docimg = convertView.findViewById(R.id.docimg);
            imageStatus = convertView.findViewById(R.id.imageStatus);

        }
    }
}
