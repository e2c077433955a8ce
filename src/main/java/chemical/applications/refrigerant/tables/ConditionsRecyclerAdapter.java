/*
 * Shows saved Condition entries as rows in a RecyclerView, each row giving the refrigerant name
 * and a one-line summary of its first input, such as "T: 25 °C". onBindViewHolder reads the
 * Condition at the row's position and builds that summary with the symbol helpers. A row tap looks
 * up the Condition at the holder's current adapter position and passes it to the listener
 * registered through setOnConditionClickListener. The list is shared by reference with the caller,
 * and updateList swaps in a new list and redraws every row.
 */
package chemical.applications.refrigerant.tables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ConditionsRecyclerAdapter extends RecyclerView.Adapter<ConditionsRecyclerAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to the list and removals in
     * onSwiped are seen by both sides.
     */
    List<Condition> conditionsList;
    private Context context;
    private OnConditionClickListener conditionClickListener;

    public ConditionsRecyclerAdapter(Context context, List<Condition> inConditionsList) {
        this.context=context;
        this.conditionsList=inConditionsList;
    }

    public void setOnConditionClickListener(OnConditionClickListener listener) {
        conditionClickListener = listener;
    }

    public interface OnConditionClickListener {
        void onConditionClick(Condition condition);
    }

    // This class reference the different views for each item
    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView textView;
        TextView rowCountTextView;
        ImageView imageView;


        public ViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.V1);
            this.rowCountTextView = itemView.findViewById(R.id.V2);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (conditionClickListener != null) {
                // The position is read at click time rather than stored at bind, so the Condition
                // picked matches the row even after items above it were removed.
                Condition condition = conditionsList.get(getAdapterPosition());
                conditionClickListener.onConditionClick(condition); // Send the clicked condition to the listener
            }
        }
    }

    // This functions specifies the layout to inflate
    @Override
    public ConditionsRecyclerAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.condition, parent, false);
        return new ConditionsRecyclerAdapter.ViewHolder(view);
    }

    // This function binds the data with the view to display the data
    @Override
    public void onBindViewHolder(ConditionsRecyclerAdapter.ViewHolder viewHolder, int position) {

        Condition condition= conditionsList.get(position);
        String refri=condition. getRefrigerant();
        Integer m1=condition. getM1();
        String v1=condition. getV1();
        String u1=condition. getU1();
        Boolean gp1=condition. getGP1();
        // Worked example: m1 0, v1 "25", u1 "°C", gp1 false gives "T: 25 °C"; m1 1, v1 "1.2", u1
        // "bar", gp1 true gives "P: 1.2 bar g".
        String symbol_v1 =getV1Symbol(m1);
        String symbol_gp1 =getGPSymbol(gp1);
        viewHolder.rowCountTextView.setText(symbol_v1+v1+" " +u1+symbol_gp1);
        viewHolder.textView.setText(refri);
    }

    // this function removes an item from the list on swiping left
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (direction == ItemTouchHelper.LEFT) {
            // Only the backing list changes here; the adapter is not notified in this method.
            conditionsList.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return conditionsList.size();
    }

    public void updateList(List<Condition> list){
        conditionsList = list;
        notifyDataSetChanged();
    }

    private String getV1Symbol(int m) {
        String symbol="P: ";
        // Any magnitude other than 0 is shown as a pressure.
        if (m==0){symbol="T: ";}
        return(symbol);
    }

    public String getV2Symbol(int magnitude, int v1) {
        String symbol="";
        // Index 0 of the second variable is the quantity the first did not use: pressure when
        // magnitude is 0, temperature otherwise. Indices 1 to 5 give the same symbols either way,
        // and any other index gives an empty string.
        if (magnitude==0){
            if (v1==0){symbol="P: ";}
            if (v1==1){symbol="x: ";}
            if (v1==2){symbol="v: ";}
            if (v1==3){symbol="h: ";}
            if (v1==4){symbol="s: ";}
            if (v1==5){symbol="u: ";}
        }else{
            if (v1==0){symbol="T: ";}
            if (v1==1){symbol="x: ";}
            if (v1==2){symbol="v: ";}
            if (v1==3){symbol="h: ";}
            if (v1==4){symbol="s: ";}
            if (v1==5){symbol="u: ";}
        }
        return(symbol);
    }

    private String getGPSymbol(boolean gpPressureS1){
        String symbol= "";
        // The leading space separates the gauge mark from the unit, as in "bar g".
        if (gpPressureS1){symbol= " g";}
        return(symbol);
    }
}
