/*
 * Shows a list of book records, each with a cover, title, introduction and an optional marker
 * icon, and returns the tapped book's ISBN to the calling activity. RecyclerView asks
 * getItemViewType for each position, creates a holder from the matching layout in
 * onCreateViewHolder, and fills only data rows in onBindViewHolder. The list passed in, or later
 * to setData, is kept by reference and used for the count, the view types and each bind.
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
import com.selbeTix.app.record.bean.ClickLookListBean;

import java.util.List;

/**
 * The Activity is kept both for Glide and as the screen whose result is set and which is finished
 * when a row is tapped.
 */
public class LookListAdapter extends RecyclerView.Adapter<LookListAdapter.LookListHolder> {
    List<ClickLookListBean.RecordBean> mBean;//显示记录
    Activity mContext;
    LayoutInflater inflater;

    public LookListAdapter(Activity context, List<ClickLookListBean.RecordBean> list) {
        mContext = context;
        mBean = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the held list and redraws every row, since notifyDataSetChanged gives no finer
     * change information.
     */
    public void setData(List<ClickLookListBean.RecordBean> bean) {
        mBean = bean;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LookListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is the footer layout, and every other type gets the record row layout; the holder
        // looks up the same ids in both.
        if (viewType == 1) {
            View inflate = inflater.inflate(R.layout.item_look_buttom_layout, parent, false);
            return new LookListHolder(inflate);
        } else {
            View inflate = inflater.inflate(R.layout.item_click_look_record, parent, false);
            return new LookListHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LookListHolder holder, int position) {
        // 最后一项为底部布局，无需绑定数据
        if (getItemViewType(position) != 1) {
            // Glide crops each cover into a bitmap with 28-pixel rounded corners.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(28));
            Glide.with(mContext).load(mBean.get(position).getImage()).apply(options).into(holder.lBookImage);//图片
            holder.lBookTitle.setText(mBean.get(position).getName());//书名
            holder.lBookContent.setText(mBean.get(position).getIntroduction());//内容简介

            // A point_view_status of 1 shows the marker icon, and any other value hides it with
            // GONE so the row takes no space for it.
            if (mBean.get(position).getPoint_view_status() == 1) {//判断是否有看点解读
                holder.lookPointView.setVisibility(View.VISIBLE);
            } else {
                holder.lookPointView.setVisibility(View.GONE);
            }

            // A tap hands the book's ISBN back as a string under the "booDS" extra with RESULT_OK,
            // then closes the activity so the caller's onActivityResult receives it.
            holder.look_three_layout.setOnClickListener(v -> {
                Intent intent = new Intent();
                String bookId = String.valueOf(mBean.get(position).getIsbn());
                intent.putExtra("booDS", bookId);
                mContext.setResult(Activity.RESULT_OK, intent);
                mContext.finish();
            });
        }
    }

    @Override
    public int getItemCount() {
        return mBean.size();
    }

    /**
     * Only the last position is the footer, so with three records positions 0 and 1 show books and
     * position 2 shows the footer without its data. An empty list gives no footer, because size -
     * 1 is -1 and no position matches.
     */
    public int getItemViewType(int position) {
        if (position == mBean.size() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    public class LookListHolder extends RecyclerView.ViewHolder {
        private ImageView lBookImage;
        private TextView lBookTitle;
        private TextView lBookContent;
        private ImageView lSelectBook;
        private ImageView lookPointView;
        private RelativeLayout look_three_layout;

        public LookListHolder(@NonNull View itemView) {
            super(itemView);
            lBookImage = itemView.findViewById(R.id.look_book_image);
            lBookTitle = itemView.findViewById(R.id.look_book_title);
            lBookContent = itemView.findViewById(R.id.look_book_content);
            lSelectBook = itemView.findViewById(R.id.look_select_book_image);
            look_three_layout = itemView.findViewById(R.id.look_three_layout);
            lookPointView = itemView.findViewById(R.id.look_video_icon_show);
        }
    }
}
