/*
 * Shows book records with a cover, title, introduction and optional marker icon, and sends the
 * ISBN of the tapped book back to the activity that opened this screen. RecyclerView gets each
 * position's type from getItemViewType, builds a holder with onCreateViewHolder and fills data
 * rows in onBindViewHolder, all from the list given to the constructor or to setData. The last
 * position is laid out as a footer instead of a book row.
 */
package com.selbeTix.app.record.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selbeTix.app.R;
import com.selbeTix.app.record.bean.ClickReadListBean;

import java.util.List;

/**
 * The Activity is used to inflate rows, to load covers with Glide and to receive the result before
 * it is finished.
 */
public class ReadListAdapter extends RecyclerView.Adapter<ReadListAdapter.ReadListHolder> {
    private List<ClickReadListBean.RecordBean> mBean;
    private Activity activity;

    public ReadListAdapter(Activity mContext, List<ClickReadListBean.RecordBean> list) {
        activity = mContext;
        mBean = list;
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list by reference and asks RecyclerView to rebind every visible row.
     */
    public void setData(List<ClickReadListBean.RecordBean> bean) {
        mBean = bean;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReadListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the footer layout, and any other type inflates the read-record row,
        // because both holder kinds share the ReadListHolder lookups.
        if (viewType == 1) {
            View inflate =
                    LayoutInflater.from(activity).inflate(R.layout.item_classify_buttom_layout, parent, false);
            return new ReadListHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.item_click_read_record, parent, false);
            return new ReadListHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ReadListHolder holder, int position) {
        // 最后一项为底部布局，无需绑定数据
        if (getItemViewType(position) != 1) {
            // Covers are loaded asynchronously into the ImageView with 28-pixel rounded corners
            // applied to the bitmap.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(28));
            Glide.with(activity).load(mBean.get(position).getImage()).apply(options).into(holder.rBookImage);//图片
            holder.rBookTitle.setText(mBean.get(position).getName());//书名
            holder.rBookContent.setText(mBean.get(position).getIntroduction());//简介

            // The marker icon appears only when point_view_status equals 1, and otherwise it is
            // removed from the layout with GONE.
            if (mBean.get(position).getPoint_view_status() == 1) {//判断是否有看点解读
                holder.pointViewStatus.setVisibility(View.VISIBLE);
            } else {
                holder.pointViewStatus.setVisibility(View.GONE);
            }

            // Tapping the row sets RESULT_OK with the ISBN as a string under the "booId" extra,
            // then finishes the activity so the result reaches the caller.
            holder.item_read_layout.setOnClickListener(v -> {
                Intent intent = new Intent();
                String bookId = String.valueOf(mBean.get(position).getIsbn());
                intent.putExtra("booId", bookId);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            });
        }
    }

    @Override
    public int getItemCount() {
        return mBean.size();
    }

    /**
     * The final index is always the footer, so a list of two records shows one book at position 0
     * and the footer at position 1. An empty list returns 0 from getItemCount, so this is never
     * asked.
     */
    public int getItemViewType(int position) {
        if (position == mBean.size() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public class ReadListHolder extends RecyclerView.ViewHolder {
        private ImageView rBookImage;
        private TextView rBookTitle;
        private TextView rBookContent;
        private ImageView rSelectBook;
        private ImageView pointViewStatus;
        private RelativeLayout item_read_layout;

        public ReadListHolder(@NonNull View itemView) {
            super(itemView);
            rBookImage = itemView.findViewById(R.id.item_read_book_image);
            rBookTitle = itemView.findViewById(R.id.item_read_book_title);
            rBookContent = itemView.findViewById(R.id.item_read_book_content);
            rSelectBook = itemView.findViewById(R.id.item_read_select_book_image);
            item_read_layout = itemView.findViewById(R.id.item_read_three_layout);
            pointViewStatus = itemView.findViewById(R.id.video_icon_show);
        }
    }
}
