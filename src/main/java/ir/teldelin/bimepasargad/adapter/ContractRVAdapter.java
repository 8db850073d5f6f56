/*
 * Shows one card for each Contract, with its code and owner, and opens ContractHistoryActivity
 * when the card of an active contract is tapped. Inactive contracts show their status message
 * instead and ignore taps. addItem inserts into the list given to the constructor and then
 * notifies the RecyclerView.
 */
package ir.teldelin.bimepasargad.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.teldelin.bimepasargad.R;
import ir.teldelin.bimepasargad.activity.ContractHistoryActivity;
import ir.teldelin.bimepasargad.activity.MainActivity;
import ir.teldelin.bimepasargad.entity.Contract;

import java.util.List;

public class ContractRVAdapter extends RecyclerView.Adapter<ContractRVAdapter.MyViewHolder> {

    private List<Contract> contracts;
    private MainActivity mainActivity;

    public ContractRVAdapter(List<Contract> contracts, MainActivity mainActivity) {
        this.contracts = contracts;
        this.mainActivity = mainActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_card, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A null list binds nothing, and getItemCount reports 0, so this method is not called for
        // it.
        if (contracts != null) {

            final Contract item = contracts.get(position);
            holder.contractCode.setText(item.getCode());
            holder.ownerName.setText(item.getOwner());

            // Visibility is set in both branches, because a recycled holder keeps whatever state
            // the previously bound row left.
            if (item.getIsActive()) {
                holder.statusMessage.setVisibility(View.GONE);

            } else {
                holder.statusMessage.setVisibility(View.VISIBLE);
                holder.statusMessage.setText(item.getStatusMessage());
            }

            // Each bind replaces the card's listener, so a recycled card acts on the item now
            // bound. The extras are read from the TextViews just filled and passed as CharSequence
            // values under the keys code and owner.
            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check uses the item captured at bind time, so a tap on an inactive card
                    // does nothing.
                    if (item.getIsActive()) {
                        Intent intent = new Intent(mainActivity, ContractHistoryActivity.class);
                        intent.putExtra("code", holder.contractCode.getText());
                        intent.putExtra("owner", holder.ownerName.getText());
                        mainActivity.startActivity(intent);
                    }
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        return contracts != null ? contracts.size() : 0;
    }

    /**
     * position must be between 0 and the current size. The contract is added to the list before
     * notifyItemInserted so the new row can be bound.
     */
    public void addItem(Contract contract, int position) {
        contracts.add(position, contract);

        notifyItemInserted(position);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView contractCode;
        TextView ownerName;
        TextView statusMessage;


        MyViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.contract_cv);
            contractCode = itemView.findViewById(R.id.contract_code);
            ownerName = itemView.findViewById(R.id.owner_name);
            statusMessage = itemView.findViewById(R.id.status_message);
        }
    }

}
