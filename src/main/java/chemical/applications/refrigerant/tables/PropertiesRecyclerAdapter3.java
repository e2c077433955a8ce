/*
 * Lists computed refrigerant properties, each row a property name beside a ValueAndUnit3 view that
 * shows value and unit, with one row marked as selected. The selected position is read from the
 * "saturation" preferences at construction. A row tap changes it, redraws the old and new rows and
 * saves it back, and binding compares it with each position to pick colors and background. Rows
 * whose data is disabled are collapsed to zero size rather than removed from the list. Both a tap
 * and a unit change in a row report to the OnItemsChangedListener with an empty string, so the
 * owner can recompute or reload.
 */
package chemical.applications.refrigerant.tables;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;

public class PropertiesRecyclerAdapter3 extends RecyclerView.Adapter<PropertiesRecyclerAdapter3.ViewHolder> {
    private ArrayList<PropertyAndValueData2> propertiesList;
    private Context context;
    private PropertiesRecyclerAdapter3.OnItemsChangedListener itemsChangedListener;
    /**
     * -1 means no row is highlighted, since no adapter position equals it.
     */
    private int selectedItemPosition = -1;

    public PropertiesRecyclerAdapter3(Context context, ArrayList<PropertyAndValueData2> inPropertiesList) {
        this.context=context;
        this.propertiesList=inPropertiesList;

        SharedPreferences sharedPref = context.getSharedPreferences("saturation", Context.MODE_PRIVATE);
        // Restores the highlighted row when the adapter is rebuilt; the stored value is a
        // position, so it points at the same property only if the list order matches the order
        // when it was saved.
        selectedItemPosition = sharedPref.getInt("selected_item_position", -1);
    }

    public void setOnItemsChangedListener(PropertiesRecyclerAdapter3.OnItemsChangedListener listener) {
        itemsChangedListener = listener;
    }

    public interface OnItemsChangedListener {
        void onItemsChanged(String inString);
    }

    // This class reference the different views for each item
    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ValueAndUnit3 valueAndUnitView;
        TextView propertyTextView;
        LinearLayout rowLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            rowLayout = itemView.findViewById(R.id.pv);
            this.propertyTextView = itemView.findViewById(R.id.property);
            this.valueAndUnitView = itemView.findViewById(R.id.value);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            int previousItemPosition = selectedItemPosition;
            selectedItemPosition = getAdapterPosition();
            // Both rows are refreshed so the old one loses its highlight and the new one gains it;
            // onBindViewHolder reads selectedItemPosition to decide which look to apply.
            notifyItemChanged(previousItemPosition);
            notifyItemChanged(selectedItemPosition);

            SharedPreferences sharedPref = context.getSharedPreferences("saturation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("selected_item_position", selectedItemPosition);
            // apply writes in the background, so the listener call below does not wait on storage.
            editor.apply();

            if (itemsChangedListener != null) {
                itemsChangedListener.onItemsChanged("");
            }
        }
    }

    // This functions specifies the layout to inflate
    @Override
    public PropertiesRecyclerAdapter3.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.property_and_value_3, parent, false);
        return new PropertiesRecyclerAdapter3.ViewHolder(view);
    }

    // This function binds the data with the view to display the data
    @Override
    public void onBindViewHolder(PropertiesRecyclerAdapter3.ViewHolder holder, int position) {
        PropertyAndValueData2 data = propertiesList.get(position);

        // The wrapper carries the current theme so the vector backgrounds below resolve their
        // theme attributes to this theme's colors.
        Context themedContext=new ContextThemeWrapper(this.context,this.context.getTheme());
        TypedValue typedValue = new TypedValue();

        if (data.isEnabled()) {
            holder.itemView.setVisibility(View.VISIBLE);
            // Visible rows get their size back explicitly because a recycled holder may last have
            // shown a hidden row with 0 by 0 params.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            holder.itemView.setVisibility(View.GONE);
            // Together with GONE, zero-size layout params keep the hidden row from taking space
            // while it stays in the list and keeps its position.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        if (position == selectedItemPosition) {
            if (context!=null) {
                // The text color is only set when the theme defines the attribute.
                if (context.getTheme().resolveAttribute(R.attr.lightFont, typedValue, true)) {
                    int cVal1 = typedValue.data;
                    ColorStateList colorStateList1 = ColorStateList.valueOf(cVal1);
                    holder.propertyTextView.setTextColor(colorStateList1);
                }
            }

            VectorDrawableCompat vectorDrawable=VectorDrawableCompat.create(this.context.getResources(), R.drawable.squarcle_b,themedContext.getTheme());
            holder.rowLayout.setBackground(vectorDrawable);
            // Both branches set text color, background and selected state, so a recycled holder
            // does not keep the look of the row it showed before.
            holder.valueAndUnitView.showSelected(true);
        } else {
            if (context!=null){
                if (context.getTheme().resolveAttribute(R.attr.C, typedValue, true)) {
                    int cVal2 = typedValue.data;
                    ColorStateList colorStateList2 = ColorStateList.valueOf(cVal2);
                    holder.propertyTextView.setTextColor(colorStateList2);
                }
            }
            VectorDrawableCompat vectorDrawable=VectorDrawableCompat.create(this.context.getResources(), R.drawable.squarcle_d,themedContext.getTheme());
            holder.rowLayout.setBackground(vectorDrawable);
            holder.valueAndUnitView.showSelected(false);
        }

        // value2 is not allowed for magnitude 17
        boolean value2Allowed = (data.getMagnitude() != 17 );
        // Only the property with id 2 passes true for allowTP.
        boolean allowTP = (data.getId() == 2);
        holder.valueAndUnitView.setBlocked(data.isBlocked());
        // getΔSymbol gives a label for ids 3 to 7 and an empty string for any other id.
        holder.valueAndUnitView.setVAU(data.getMagnitude(),
                data.getValue1(),
                data.getValue2(),
                data.getInputUnit(),
                data.getOutputUnit(),
                getΔSymbol(data.getId()),
                data.getResultMode(),
                data.getDecimals(),
                data.getSeparator(),
                false,
                allowTP,
                value2Allowed
                );

        holder.propertyTextView.setText(data.getProperty());

        // A new listener is set on each bind so the captured data is the item this holder shows
        // now; only onUnitUpdated acts, the other callbacks do nothing.
        holder.valueAndUnitView.setCustomObjectListener(new ValueAndUnit3.MyListener() {
            @Override
            public void onClickValue1() {

            }

            @Override
            public void onClickValue2() {

            }

            @Override
            public void onClickValue3() {

            }

            @Override
            public void onGaugePressureUpdated(boolean output) {

            }

            @Override
            public void onOutputValue1Updated(double value) {

            }

            @Override
            public void onOutputValue2Updated(double value) {
            }

            @Override
            public void onOutputValue3Updated(double value) {

            }

            @Override
            public void onUnitUpdated(String value) {
                SharedPreferences sharedPref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Keyed by property id, so the unit choice belongs to the property rather than the
                // row position; for id 4 the key is "u4".
                String id_u="u" + data.getId();
                // store the selected unit in settings
                editor.putString(id_u, value);
                // commit writes synchronously before the listener is told, so a reload triggered
                // by the listener reads the new unit.
                editor.commit();
                if (itemsChangedListener != null) {
                    itemsChangedListener.onItemsChanged("");
                }
            }
        });
    }

    // this function removes an item from the list on swiping left
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (direction == ItemTouchHelper.LEFT) {
            // Only the backing list changes here; the adapter is not notified in this method.
            propertiesList.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return propertiesList.size();
    }

    public void updateItems(){
        // Redraws all rows; the list reference never changes, so this is how edits made to its
        // items in place reach the screen.
        notifyDataSetChanged();
    }

    public static String getΔSymbol(int id) {
        String symbol="";
        // Worked example: id 5 gives "ΔH", while id 2 gives "" so no symbol is shown.
        if (id == 3) {symbol="Δρ";}
        else if(id == 4){symbol="Δv";}
        else if(id == 5){symbol="ΔH";}
        else if(id == 6){symbol="ΔS";}
        else if(id == 7){symbol="ΔCp";}
        return (symbol);
    }
}
