/*
 * Shows picked media as images: each row loads its item's real file path through Glide,
 * center-cropped into the row's single ImageView. The list reference can be swapped later through
 * setData, which redraws every row.
 */
package com.selbeTix.app.setting.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.selbeTix.app.R;

import java.util.List;

public class FeedPicAdapter extends RecyclerView.Adapter<FeedPicAdapter.PicListHolder> {
  private Activity  mContext;
  private List<LocalMedia>  mBean;
  private LayoutInflater mInflater;

  /**
   * Replaces the list reference rather than copying it; a null list would make getItemCount throw
   * on the next layout.
   */
  public void setData(List<LocalMedia> bean){
    mBean = bean;
    notifyDataSetChanged();
  }

  public FeedPicAdapter(Activity context, List<LocalMedia> beans) {
    mContext = context;
    mBean = beans;
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public PicListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View convertView = mInflater.inflate(R.layout.item_feedback_pic,null);
    return new PicListHolder(convertView);
  }

  @Override
  public void onBindViewHolder(PicListHolder holder, int position) {
      // Glide.with(Activity) ties each load to the activity's lifecycle; position indexes straight
      // into mBean, so the list must not shrink without a notify call.
      Glide.with(mContext)
              .load(mBean.get(position).getRealPath())
              .centerCrop()
              .into(holder.imageView);
  }

  @Override
  public int getItemCount() {
    return mBean.size();
  }

  public class PicListHolder extends RecyclerView.ViewHolder{
    private ImageView imageView;

    public PicListHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.item_image_view);
    }
  }
}
