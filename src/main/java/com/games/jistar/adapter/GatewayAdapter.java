/*
 * Shows the deposit gateways as a single-choice list. A tap highlights the row and writes that
 * gateway's name, reserve key and app gateway name straight into fields of the owning
 * DepositActivity, which then reads them as the current choice. Before any tap those fields keep
 * whatever DepositActivity set.
 */
package com.games.jistar.adapter;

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
import com.games.jistar.model.GatewayData;
import com.games.jistar.transaction.DepositActivity;

import java.util.ArrayList;

public class GatewayAdapter extends RecyclerView.Adapter<GatewayAdapter.ViewHolder> {
    private final DepositActivity activity;
    private final ArrayList<GatewayData> arrData;
    /**
     * -1 means no row highlighted yet.
     */
    private int selectedPosition = -1;

    public GatewayAdapter(DepositActivity activity, ArrayList<GatewayData> arrData) {
        this.activity = activity;
        this.arrData = arrData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gateway, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GatewayData data = arrData.get(position);
        holder.lblGatewayName.setText(data.getName());
        if (position == selectedPosition) {
            holder.layoutGateway.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        } else {
            holder.layoutGateway.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.layoutGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highlight uses the click-time position, but the three activity fields come
                // from the data captured at bind time.
                selectedPosition = holder.getAdapterPosition();
                activity.selected_gateway = data.getName();
                activity.selected_reserve_key = data.getPg_reserve_key();
                activity.selected_request = data.getApp_pg_name();
                // Redraws every row so the previous highlight is cleared.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutGateway;
        TextView lblGatewayName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutGateway = itemView.findViewById(R.id.layoutGateway);
            lblGatewayName = itemView.findViewById(R.id.lblGatewayName);
        }
    }
}
