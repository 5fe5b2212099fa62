/*
 * Shows local image files through Universal Image Loader and marks at most one of them as
 * selected. A row click is only reported to the registered OnItemClickListener and does not change
 * the mark by itself. The selection changes only when the caller then calls selectPosition, which
 * rebinds every row so that the old mark is cleared and the new one is drawn.
 */
package com.lannoria.rendara.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.view.OnItemClickListener;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    /**
     * -1 matches no row, so nothing is marked until selectPosition is called.
     */
    private int selectPosition = -1;
    private List<String> imagePaths;
    private OnItemClickListener onItemClickListener;

    public PhotoAdapter(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, null);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.setData(imagePaths.get(position));

    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView itemImage,itemSelect;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            itemImage=(ImageView)itemView.findViewById(R.id.item_image);
            itemSelect=(ImageView)itemView.findViewById(R.id.item_select);
            itemView.setOnClickListener(this);
        }
        public void setData(String path){
            ImageLoader.getInstance().displayImage("file://"+path,
                    itemImage, MyApplication.getInstance().CostomOptions);
            if (selectPosition==getPosition()){
                itemSelect.setVisibility(View.VISIBLE);
            }else{
                itemSelect.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // A click is dropped when no listener has been set.
            if (onItemClickListener!=null){
                onItemClickListener.onItemClick(v,getPosition());
            }
        }
    }

    public void selectPosition(int position) {
        if (position != selectPosition) {
            selectPosition = position;
        }
        // Rebinds all rows, even when the position did not change, so that setData can hide the
        // old mark.
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }
}
