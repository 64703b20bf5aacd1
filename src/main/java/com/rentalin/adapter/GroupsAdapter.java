/*
 * Lists groups, each with an image, the group name and an optional distance line. Each row's root
 * view gets the click listener from the constructor. getItemByPosition lets the host turn a
 * clicked position back into its Group, and returns null past the end of the list.
 */
package com.rentalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.model.Group;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupsViewHolder> {

    private ArrayList<Group> items = new ArrayList<>();
    private View.OnClickListener listener;
    public CircleImageView itemImageViewGroup;

    public static class GroupsViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTextViewName;
        public TextView itemTextViewDistance;

        public GroupsViewHolder(View itemView) {
            super(itemView);
            itemTextViewName = itemView.findViewById(android.R.id.text1);
            itemTextViewDistance = itemView.findViewById(android.R.id.text2);
        }
    }

    public GroupsAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<Group> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public GroupsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_adapter, parent, false);
        itemImageViewGroup = view.findViewById(R.id.group_image);
        GroupsViewHolder vh = new GroupsViewHolder(view);
        view.setOnClickListener(this.listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(GroupsViewHolder holder, int position) {
        holder.itemTextViewName.setText(items.get(position).getName());

        Group item = items.get(position);
        if (item != null) {
            // Show distance
            Double distance = item.getDistance();
            if (distance != null) {
                // Double's toString decides the format, so a distance of 150.0 shows as "150.0 m".
                holder.itemTextViewDistance.setText(distance.toString() + " m");
            } else {
                // A recycled row would otherwise keep the distance of its previous group.
                holder.itemTextViewDistance.setText("");
            }
        }

        // Picasso loads the group's image asynchronously into the row's circular image view and
        // replaces any earlier request on the same view, so a recycled row takes the current
        // group's image.
        Picasso.get().load(
            items.get(position).getImage()
        ).into((CircleImageView) holder.itemView.findViewById(R.id.group_image));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Group getItemByPosition(int position) {
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
}
