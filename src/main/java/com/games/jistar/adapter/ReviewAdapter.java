/*
 * Binds ReviewData entries to review rows, showing the name, date and text; the photo is not used
 * here.
 */
package com.games.jistar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.games.jistar.R;
import com.games.jistar.model.ReviewData;

import java.util.ArrayList;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<ReviewData> arrData;

    /**
     * Keeps the caller's list rather than a copy, so the caller must notify the adapter after
     * changing it.
     */
    public ReviewAdapter(Context context, ArrayList<ReviewData> arrData) {
        this.context = context;
        this.arrData = arrData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_review, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each field is set on every bind, so a recycled row never shows the previous review's
        // text.
        ReviewData data = arrData.get(position);
        holder.lblReviewName.setText(data.getName());
        holder.lblReviewDate.setText(data.getDate());
        holder.lblReview.setText(data.getReview());
    }

    @Override
    public int getItemCount() {
        return arrData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView lblReviewName, lblReviewDate, lblReview;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            lblReviewName = itemView.findViewById(R.id.lblReviewName);
            lblReviewDate = itemView.findViewById(R.id.lblReviewDate);
            lblReview = itemView.findViewById(R.id.lblReview);
        }
    }
}
