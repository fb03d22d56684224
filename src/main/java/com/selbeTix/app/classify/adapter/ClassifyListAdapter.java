/*
 * Shows a list of book entries in a RecyclerView, binding each row from ClassifyBean.BookBean data
 * given at construction or through setData. Each row is either a content row or a footer row. A
 * content row has a title, an introduction, a rounded cover image and an optional video icon. An
 * entry flagged as last shows only the footer text. Tapping a content row opens the entry's detail
 * link through an ACTION_VIEW intent started from the held Activity.
 */
package com.selbeTix.app.classify.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selbeTix.app.R;
import com.selbeTix.app.classify.entity.ClassifyBean;

import java.util.List;

public class ClassifyListAdapter extends RecyclerView.Adapter<ClassifyListAdapter.listHolder> {
    private static final String TAG = "ClassifyListAdapter";

    private Activity activity;
    /**
     * Held by reference rather than copied, and read on every bind and count; a null list would
     * fail in getItemCount.
     */
    private List<ClassifyBean.BookBean> mData;

    public ClassifyListAdapter(Activity activity, List<ClassifyBean.BookBean> mData) {
        this.activity = activity;
        this.mData = mData;
    }

    public void setData(List<ClassifyBean.BookBean> mData) {
        this.mData = mData;
        // Redraws every row because the whole list may have been replaced; without it the view
        // would keep showing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public listHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ---" + viewType);
        // Inflates against the parent to get its layout params, but with attachToRoot false,
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_classify_list_layout, parent, false);
        return new listHolder(view);
    }

    @Override
    public void onBindViewHolder(listHolder holder, final int position) {
        // Rows are recycled, so each branch sets the visibility of both the content layout and the
        // footer text; leaving one out would let a reused row keep the look of the entry it last
        // showed.
        if (!mData.get(position).isLastItem()) {
            holder.contentRv.setVisibility(View.VISIBLE);
            holder.lastTv.setVisibility(View.GONE);
            holder.itemTitle.setText(mData.get(position).getName());
            holder.itemContent.setText(mData.get(position).getIntroduction());
            // Rounds the cover's corners with a radius of 28 pixels before Glide loads the image
            // into the view.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(28));
            Glide.with(activity).load(mData.get(position).getImage()).apply(options).into(holder.itemImage);
            // Only a status of exactly 1 shows the video icon; any other value hides it, which
            // also clears an icon left over from a recycled row.
            if (mData.get(position).getPoint_view_status() == 1){
                holder.classifyVideoShow.setVisibility(View.VISIBLE);
            } else {
                holder.classifyVideoShow.setVisibility(View.GONE);
            }
            // The lambda captures the position at bind time and reads mData at that index when
            // tapped, so it picks up the entry held there at click time.
            holder.item_classify_layout.setOnClickListener(view -> {
                // Opens the detail link in whichever app handles ACTION_VIEW; a link that no app
                // handles (empty, or an unknown scheme) is reported instead.
                Uri uri = Uri.parse(mData.get(position).getDetail_link());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The footer branch only swaps visibility; the title, text and image keep their old
            // values but stay hidden inside the content layout.
            holder.contentRv.setVisibility(View.GONE);
            holder.lastTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Inner class that looks up the row's views once per inflated view, so binding does not repeat
     * the findViewById calls.
     */
    public class listHolder extends RecyclerView.ViewHolder {

        private ImageView itemImage;
        private TextView itemTitle;
        private TextView itemContent;
        private ImageView itemDetail;
        private RelativeLayout item_classify_layout;
        private RelativeLayout contentRv;
        private TextView lastTv;
        private ImageView classifyVideoShow;

        public listHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.item_classify_book_image);
            itemTitle = itemView.findViewById(R.id.item_classify_book_title);
            itemContent = itemView.findViewById(R.id.item_classify_book_content);
            itemDetail = itemView.findViewById(R.id.item_classify_book_detail_image);
            item_classify_layout = itemView.findViewById(R.id.item_classify_three_layout);
            contentRv = itemView.findViewById(R.id.one_view_read);
            lastTv = itemView.findViewById(R.id.last_item_tv);
            classifyVideoShow = itemView.findViewById(R.id.classify_video_icon_show);
        }
    }
}
