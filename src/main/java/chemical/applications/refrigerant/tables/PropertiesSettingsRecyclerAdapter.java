/*
 * Lists properties on a settings screen, each with a check box that turns the property on or off.
 * Each row's label is taken from the properties string array at the index of the item's id. The
 * check box writes straight into the shared PropertiesData item and then reports to the
 * OnItemsChangedListener with an empty string. A tap anywhere on a bound row toggles the check
 * box, so taps on the row and on the box end in the same callback.
 */
package chemical.applications.refrigerant.tables;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PropertiesSettingsRecyclerAdapter extends RecyclerView.Adapter<PropertiesSettingsRecyclerAdapter.ViewHolder> {
    private ArrayList<PropertiesData> propertiesList;
    private Context context;
    private PropertiesSettingsRecyclerAdapter.OnItemsChangedListener itemsChangedListener;

    /**
     * -1 means no row is selected; only the ViewHolder's own click handler changes it.
     */
    private int selectedItemPosition = -1;

    public PropertiesSettingsRecyclerAdapter(Context context, ArrayList<PropertiesData> inPropertiesList) {
        this.context=context;
        this.propertiesList=inPropertiesList;
    }

    public void setOnItemsChangedListener(PropertiesSettingsRecyclerAdapter.OnItemsChangedListener listener) {
        itemsChangedListener = listener;
    }

    public interface OnItemsChangedListener {
        void onItemsChanged(String inString);
    }

    // This class reference the different views for each item
    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView propertyTextView;
        LinearLayout rowLayout;
        CheckBox enabledCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);

            rowLayout = itemView.findViewById(R.id.LL1);
            this.propertyTextView = itemView.findViewById(R.id.TV1);
            this.enabledCheckBox = itemView.findViewById(R.id.CB1);

            // onBindViewHolder replaces this listener with one that toggles the check box, so this
            // handler only serves a holder that has not been bound yet.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            int previousItemPosition = selectedItemPosition;
            selectedItemPosition = getAdapterPosition();
            notifyItemChanged(previousItemPosition);
            // Refreshing both positions lets the old and new rows be redrawn with the changed
            // selection.
            notifyItemChanged(selectedItemPosition);

            if (itemsChangedListener != null) {
                itemsChangedListener.onItemsChanged("");
            }
        }
    }

    // This functions specifies the layout to inflate
    @Override
    public PropertiesSettingsRecyclerAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.property_settings_item, parent, false);
        return new PropertiesSettingsRecyclerAdapter.ViewHolder(view);
    }

    // This function binds the data with the view to display the data
    @Override
    public void onBindViewHolder(PropertiesSettingsRecyclerAdapter.ViewHolder holder, int position) {
        PropertiesData data = propertiesList.get(position);

        String[] property_array = context.getResources().getStringArray(R.array.properties);
        // The id doubles as an index into the string array, so each id must be below the array's
        // length; id 0 shows the array's first entry.
        holder.propertyTextView.setText(property_array[data.getId()]);
        // A recycled row still holds the listener of the item it showed before, so it is removed
        // before setChecked, which would otherwise write this item's flag into that one.
        holder.enabledCheckBox.setOnCheckedChangeListener(null);
        holder.enabledCheckBox.setChecked(data.isEnabled());
        holder.enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is written into the list's own object, so anything holding the same
                // list sees it without a copy step.
                data.setEnabled(isChecked);
                if (itemsChangedListener != null) {
                    itemsChangedListener.onItemsChanged("");
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling through setChecked fires the checked listener set above, so a row tap
                // updates the data and notifies the listener just as a tap on the box does.
                boolean checked=!holder.enabledCheckBox.isChecked();
                holder.enabledCheckBox.setChecked(checked);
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
}
