/*
 * Lists InnopayData titles as a single-choice list. A tap stores the row's position and redraws
 * every row so that only the chosen one is highlighted. getSelected returns the chosen item, or
 * null before any tap.
 */
package com.games.jistar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.games.jistar.R;
import com.games.jistar.transaction.InnopayData;

import java.util.ArrayList;

public class AdapterRe extends RecyclerView.Adapter<AdapterRe.ViewHolder> {
    private final Context context;
    private final ArrayList<InnopayData> arrData;
    /**
     * -1 means nothing chosen yet.
     */
    private int selectedPosition = -1;

    public AdapterRe(Context context, ArrayList<InnopayData> arrData) {
        this.context = context;
        this.arrData = arrData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_paymode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InnopayData data = arrData.get(position);
        holder.lblPaymodeTitle.setText(data.getTitle());
        if (position == selectedPosition) {
            holder.layoutPaymode.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            holder.layoutPaymode.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.layoutPaymode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, because the bound position can be
                // stale after the list changes.
                selectedPosition = holder.getAdapterPosition();
                // Redrawing all rows clears the highlight of the previously chosen row; notifying
                // just the new row would leave two highlighted.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrData.size();
    }

    /**
     * Returns null until a row is tapped. The stored index is not adjusted if arrData shrinks
     * afterwards.
     */
    public InnopayData getSelected() {
        if (selectedPosition == -1) {
            return null;
        }
        return arrData.get(selectedPosition);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutPaymode;
        TextView lblPaymodeTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutPaymode = itemView.findViewById(R.id.layoutPaymode);
            lblPaymodeTitle = itemView.findViewById(R.id.lblPaymodeTitle);
        }
    }
}
