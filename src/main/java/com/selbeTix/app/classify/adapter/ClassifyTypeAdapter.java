/*
 * Shows a row of tab labels sized from the screen width and highlights the label at the selected
 * position. The selected index is kept in thisPosition and compared with each position at bind
 * time. Tapping a label passes its position to the registered OnItemClickListener. setThisPosition
 * only stores the index, so a caller that changes it must also trigger a rebind before the
 * highlight moves.
 */
package com.selbeTix.app.classify.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbeTix.app.R;

import java.util.List;

public class ClassifyTypeAdapter extends RecyclerView.Adapter<ClassifyTypeAdapter.TypeHolder>{
    private static final String TAG = "ClassifyTypeAdapter";

    private Activity activity;
    private List<String> mData;
    /**
     * Starts at 0, so the first tab is highlighted until setThisPosition is called.
     */
    private int thisPosition;

    public int getThisPosition() {
        return thisPosition;
    }

    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    public ClassifyTypeAdapter(Activity activity, List<String> mData) {
        this.activity = activity;
        this.mData = mData;
    }

    public void setData(List<String> mData){
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_classify_tab_layout, parent, false);
        return new TypeHolder(view);
    }

    @Override
    public void onBindViewHolder(TypeHolder holder, final int position) {
        Log.d(TAG, "setData: ----" + mData.get(position));
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // The cast requires the tab view's layout params to be RelativeLayout.LayoutParams; any
        // other kind throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tabView.getLayoutParams();
        // Takes 200 pixels off the screen width, then gives each tab a sixth of the rest as its
        // width and a twelfth as its height. For a 1080-pixel screen that leaves 880, giving 146
        // by 73 pixels after integer division.
        width = width - 200;
        layoutParams.width = (width) / 6;
        layoutParams.height = (width) / 12;
        holder.tabView.setLayoutParams(layoutParams);
        holder.tabView.setText(mData.get(position));
        // The selected tab gets white bold text, and every other tab gets normal text in the light
        // blue colour, so both states are reset on recycled rows.
        if (position == getThisPosition()){
            holder.tabView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tabView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else {
            holder.tabView.setTextColor(Color.parseColor("#4fdaf8"));
            holder.tabView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        holder.tabView.setOnClickListener(v -> {
            // Taps made before a listener is registered are ignored.
            if (listener != null) {
                listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class TypeHolder extends RecyclerView.ViewHolder {
        private TextView tabView;

        public TypeHolder(View itemView) {
            super(itemView);
            this.tabView = itemView.findViewById(R.id.item_tab_view);
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
