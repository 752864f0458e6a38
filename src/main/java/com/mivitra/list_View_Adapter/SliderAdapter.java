/*
 * Feeds an image slider from a list of SliderItem objects, loading each item's image from its URL
 * with Glide into an inflated slide layout. Callers replace, append or remove items through the
 * three mutators, and each one calls notifyDataSetChanged so the slider redraws. The slider then
 * asks getCount for the size and onBindViewHolder for each slide.
 */
package com.mivitra.list_View_Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends
        SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    public Context context;
    public List<SliderItem> mSliderItems = new ArrayList<>();

    public SliderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addItem and deleteItem calls
     * change that same list.
     */
    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * Removes by index, so a position outside 0..size-1 throws IndexOutOfBoundsException from the
     * list.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        final SliderItem sliderItem = mSliderItems.get(position);

        viewHolder.sliderText.setText(sliderItem.getDescription());
        viewHolder.sliderText.setTextSize(16);
        viewHolder.sliderText.setTextColor(Color.WHITE);

        // The cache signature is the item's description, so Glide reuses a cached image only while
        // the description stays the same. A changed description forces a fresh load even when the
        // URL is unchanged.
        Glide.with(viewHolder.itemView)
                .load(sliderItem.getImageUrl())
                .apply(new RequestOptions().signature(new ObjectKey(sliderItem.getDescription())))
                .into(viewHolder.sliderImage);

        // Hides the caption after it has been filled and styled, so each slide shows only its
        // image.
        viewHolder.sliderText.setVisibility(View.INVISIBLE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    /**
     * Looks up the image and caption views once per inflated slide so that each later bind can
     * reuse them.
     */
    class SliderAdapterVH extends ViewHolder {

        public View itemView;
        public ImageView sliderImage , gifContainer;
        public TextView sliderText;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            sliderImage = itemView.findViewById(R.id.iv_auto_image_slider);
            gifContainer = itemView.findViewById(R.id.iv_gif_container);
            sliderText = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
