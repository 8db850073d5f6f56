/*
 * Feeds a RecyclerView with payment-history cards, one for each ContractHistory in the list passed
 * to the constructor. onCreateViewHolder inflates contract_history_card, and MyViewHolder caches
 * the card and its four text views. onBindViewHolder then fills those views and colours the order
 * badge from the item's state and dates, using the activity to look up colours. addItem inserts
 * into the same list the view reads from and then notifies the RecyclerView.
 */
package ir.teldelin.bimepasargad.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.teldelin.bimepasargad.R;
import ir.teldelin.bimepasargad.entity.ContractHistory;
import ir.teldelin.bimepasargad.service.DateService;
import ir.teldelin.bimepasargad.util.Utils;

import java.util.Date;
import java.util.List;

public class ContractHistoryRVAdapter extends RecyclerView.Adapter<ContractHistoryRVAdapter.MyViewHolder> {

    /**
     * Stored as given, not copied. A null list binds nothing, and getItemCount reports 0.
     */
    private List<ContractHistory> historyList;
    private AppCompatActivity activity;

    public ContractHistoryRVAdapter(List<ContractHistory> historyList, AppCompatActivity activity) {
        this.historyList = historyList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contract_history_card, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        if (historyList != null) {
            ContractHistory item = historyList.get(position);

            holder.order.setText(String.valueOf(item.getOrder()));


            // Every branch below sets both the background and the text colour, because recycled
            // holders would otherwise keep the colours of the item bound before. For a paid item,
            // a real date after the due date gets my_accent, otherwise ok. For example, an item
            // due on the 1st and paid on the 3rd takes my_accent.
            if (item.getState().equals("PAYED")) {

                holder.order.setTextColor(activity.getResources().getColor(R.color.dark_title_text));

                if (item.getRealDate() != null && item.getRealDate().after(item.getDueDate())) {
                    holder.order.setBackgroundResource(R.color.my_accent);
                } else {
                    holder.order.setBackgroundResource(R.color.ok);
                }

            } else {
                // Unpaid items are compared with the current time. Past their due date they get a
                // warning background with window_background text; otherwise they get a plain
                // window_background badge with dark text.
                if (new Date().after(item.getDueDate())) {

                    holder.order.setBackgroundResource(R.color.warning);

                    holder.order.setTextColor(activity.getResources().getColor(R.color.window_background));

                } else {

                    holder.order.setBackgroundResource(R.color.window_background);
                    holder.order.setTextColor(activity.getResources().getColor(R.color.dark_title_text));

                }
            }

            holder.dueDate.setText(new DateService(item.getDueDate()).getJDateStr());
            // An item without a real date has the field set to an empty string, so a recycled
            // holder does not keep the previous row's date.
            holder.realDate.setText(item.getRealDate() == null ? "" : new DateService(item.getRealDate()).getJDateStr());

            // Utils.putCommaToNumber formats the amount with commas and appends the rial suffix
            // string.
            holder.amount.setText(Utils.putCommaToNumber(item.getAmount(), " ریال"));
        }
    }

    @Override
    public int getItemCount() {
        return historyList != null ? historyList.size() : 0;
    }

    /**
     * position must be between 0 and the current size. The item goes into the list before
     * notifyItemInserted, so the RecyclerView finds the new row when it binds.
     */
    public void addItem(ContractHistory history, int position) {
        historyList.add(position, history);

        notifyItemInserted(position);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView order;
        TextView dueDate;
        TextView realDate;
        TextView amount;

        MyViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.contract_history_cv);
            order = itemView.findViewById(R.id.history_card_order);
            dueDate = itemView.findViewById(R.id.history_card_due_date);
            realDate = itemView.findViewById(R.id.history_card_real_date);
            amount = itemView.findViewById(R.id.history_card_amount);
        }
    }
}
