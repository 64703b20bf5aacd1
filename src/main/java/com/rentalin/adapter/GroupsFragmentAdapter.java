/*
 * Shows one list that mixes section headings and groups: an item with a non-null title becomes a
 * heading row, and any other item becomes a group row with image, name and a second line. That
 * second line shows the distance when one is set, and otherwise a label taken from the user's role
 * in the group. Only group rows react to taps, through the listener given to the constructor.
 * getItemByPosition maps a position back to its item, heading items included.
 */
package com.rentalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.api.UserGroupRoles;
import com.rentalin.model.Group;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GroupsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    private final int TITLE = 0;
    private final int GROUP = 1;
    private ArrayList<Group> items = new ArrayList<>();
    private View.OnClickListener listener;
    /**
     * Taken from the parent in onCreateViewHolder and used while binding to read string resources,
     * so a holder must have been created before any bind, as RecyclerView does.
     */
    private Context context;

    public GroupsFragmentAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<Group> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        context = parent.getContext();
        switch (viewType) {
            case TITLE:
                view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_adapter, parent, false);
                vh = new TitleViewHolder(view);
                // Heading rows are disabled and have no listener, so taps on them never reach the
                // group click handler.
                view.setEnabled(false);
                view.setOnClickListener(null);
                return vh;
            case GROUP:
                view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_adapter, parent, false);
                vh = new GroupsViewHolder(view);
                view.setOnClickListener(this.listener);
                return vh;
        }

        // Reached only for a view type other than the two codes, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The title alone decides the type: an item whose title is set is treated as a heading
        // even if it also has a name.
        if (items.get(position).getTitle() == null) {
            return GROUP;
        }
        return TITLE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the type the holder was created with, so each cast below matches the holder
        // class that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case TITLE: {
                ((TitleViewHolder)holder).itemTextViewTitle.setText(items.get(position).getTitle());

                break;
            }

            case GROUP: {
                GroupsViewHolder groupsViewHolder = (GroupsViewHolder) holder;
                Picasso.get().load(
                    items.get(position).getImage()
                ).into(groupsViewHolder.itemImageViewGroup);

                groupsViewHolder.itemTextViewName.setText(items.get(position).getName());

                Group item = items.get(position);
                // Show distance
                if (item.getDistance() != null) {
                    String distance = item.getDistance().toString() + " m";
                    groupsViewHolder.itemTextViewDistance.setText(distance);

                // Show role
                } else if (item.getRole() != null) {
                    String role = "";
                    // Administrators see the owner string resource, occupants see the applicant
                    // join name stored on the group, and visitors see the responder join name; any
                    // other role writes an empty line.
                    switch (item.getRole()) {
                        case UserGroupRoles.ADMINISTRATOR:
                            role = context.getResources().getString(R.string.owner);
                            break;
                        case UserGroupRoles.OCCUPANT:
                            role = item.getApplicantJoinName();
                            break;
                        case UserGroupRoles.VISITOR:
                            role = item.getResponderJoinName();
                            break;
                    }
                    groupsViewHolder.itemTextViewDistance.setText(role);
                }
                break;
            }
        }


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

    public static class GroupsViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTextViewName;
        public CircleImageView itemImageViewGroup;
        public TextView itemTextViewDistance;

        public GroupsViewHolder(View itemView) {
            super(itemView);
            itemImageViewGroup = itemView.findViewById(R.id.group_image);
            itemTextViewName = itemView.findViewById(android.R.id.text1);
            itemTextViewDistance = itemView.findViewById(android.R.id.text2);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTextViewTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            itemTextViewTitle = itemView.findViewById(R.id.titleTextView);
        }
    }
}
