/*
 * Lists the user's group memberships (ApiUserGroup) with the group name, a fixed people icon and
 * two checkboxes labelled with the group's applicant and responder texts. The two boxes encode the
 * membership's share value: 1 means only the occupant box, 2 only the visitor box, 3 both,
 * anything else neither. Binding turns share into box states, and clicking either box writes the
 * combined state back into the same ApiUserGroup object in the list, so the caller reads the
 * edited values from the list it passed in. getItemByPosition maps a position back to its item.
 */
package com.rentalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.api.ApiUserGroup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class VisibilityAdapter extends RecyclerView.Adapter<VisibilityAdapter.VisibilityViewHolder> {

    private ArrayList<ApiUserGroup> items = new ArrayList<>();
    private View.OnClickListener listener;
    private View view;
    private ViewGroup parent;

    public VisibilityAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Set items to display in the RecyclerView
     *
     * @param items ArrayList of model class items
     */
    public void setItems(ArrayList<ApiUserGroup> items) {
        // The caller's list is kept as is, so checkbox edits change the objects the caller holds.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VisibilityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        this.parent = parent;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.visibility_adapter, parent, false);
        this.view = view;

        return new VisibilityAdapter.VisibilityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VisibilityViewHolder holder, int position) {
        holder.groupName.setText(items.get(position).getGroup().getName());
        holder.groupImage.setImageResource(R.drawable.ic_people_black);
        CheckBox occupant = holder.occupantCheckbox;
        CheckBox visitor = holder.visitorCheckbox;

        // Set checkbox texts
        occupant.setText(items.get(position).getGroup().getApplicant());
        visitor.setText(items.get(position).getGroup().getResponder());

        // Sets checkbox booleans
        int share = items.get(position).getShare();
        // Example: share 3 checks both boxes, share 2 only the visitor box; 0 or any unlisted
        // value such as 5 clears both.
        switch (share) {
            case 1:
                occupant.setChecked(true);
                visitor.setChecked(false);
                break;
            case 2:
                occupant.setChecked(false);
                visitor.setChecked(true);
                break;
            case 3:
                occupant.setChecked(true);
                visitor.setChecked(true);
                break;
            default:
                occupant.setChecked(false);
                visitor.setChecked(false);
                break;
        }

        // Listener for when occupant checkbox is clicked
        occupant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles itself before its click listener runs, so isChecked on the
                // clicked box gives its new state; the four tests cover each combination once.
                // Example: visitor checked and occupant just unchecked gives 2.
                if (visitor.isChecked() && ((CheckBox)view).isChecked()) {
                    items.get(position).setShare(3);
                }
                if (visitor.isChecked() && !((CheckBox)view).isChecked()) {
                    items.get(position).setShare(2);
                }
                if (!visitor.isChecked() && ((CheckBox)view).isChecked()) {
                    items.get(position).setShare(1);
                }
                if (!visitor.isChecked() && !((CheckBox)view).isChecked()) {
                    items.get(position).setShare(0);
                }
            }
        });

        // Listener for when visitor checkbox is clicked
        visitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same mapping seen from the visitor box; for example occupant checked and visitor
                // just unchecked gives 1.
                if (occupant.isChecked() && ((CheckBox)view).isChecked()) {
                    items.get(position).setShare(3);
                }
                if (!occupant.isChecked() && ((CheckBox)view).isChecked()) {
                    items.get(position).setShare(2);
                }
                if (occupant.isChecked() && !((CheckBox)view).isChecked()) {
                    items.get(position).setShare(1);
                }
                if (!occupant.isChecked() && !((CheckBox)view).isChecked()) {
                    items.get(position).setShare(0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class VisibilityViewHolder extends RecyclerView.ViewHolder {
        CircleImageView groupImage;
        TextView groupName;
        CheckBox occupantCheckbox;
        CheckBox visitorCheckbox;
        View view;

        public VisibilityViewHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;

            groupImage = itemView.findViewById(R.id.group_image);
            groupName = itemView.findViewById(R.id.group_name);
            occupantCheckbox = itemView.findViewById(R.id.occupant_checkbox);
            visitorCheckbox = itemView.findViewById(R.id.visitor_checkbox);
        }

    }

    /**
     * Get item object by position
     *
     * @param position position for which object to return
     * @return object at current position
     */
    public ApiUserGroup getItemByPosition(int position) {
        // A position at or past the end returns null; a negative one still throws from get.
        if (position >= items.size())
            return null;

        return items.get(position);
    }
}
