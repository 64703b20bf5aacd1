/*
 * Lists group members, each with a picture, full name, role name and two checkboxes that mark the
 * member as blocked or verified. Toggling a checkbox writes straight into the User object in the
 * list, and getItems hands that same list back so the host can read the changed flags. Rows
 * respond to taps through the listener given to the constructor, and getItemByPosition maps a
 * position back to its User.
 */
package com.rentalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.model.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MembersViewHolder> {
    private ArrayList<User> items = new ArrayList<>();
    private View.OnClickListener listener;
    private Context context;

    public MembersAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<User> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public MembersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_adapter, parent, false);
        MembersViewHolder vh = new MembersViewHolder(view);
        view.setOnClickListener(this.listener);

        return vh;
    }

    @Override
    public void onBindViewHolder(MembersViewHolder holder, int position) {
        // Dont reuse views
        holder.setIsRecyclable(false);

        User user = items.get(position);

        String itemTextViewRole = user.getGroupRoleName();

        // Set default image
        holder.itemImageViewPerson.setImageResource(R.drawable.default_user_icon);

        holder.itemTextViewName.setText(items.get(position).getFullName());
        holder.itemTextViewRole.setText(itemTextViewRole);

        // Add listener to blocked checkbox
        holder.blockedCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            user.setBlocked(isChecked);

            // Reset check in case of error
            holder.blockedCheckBox.setChecked(user.getBlocked());
        });
        // Set array values
        holder.blockedCheckBox.setChecked(user.getBlocked());

        // Add listener to verified checkbox
        holder.verifiedCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            user.setVerified(isChecked);

            // Reset check in case of error
            holder.verifiedCheckBox.setChecked(user.getVerified());
        });
        // Set array values
        holder.verifiedCheckBox.setChecked(user.getVerified());


        // Loads the member's picture with the default icon as placeholder, replacing the icon set
        // above once the image arrives.
        Picasso.get().load(
                items.get(position).getImage()
        ).placeholder(R.drawable.default_user_icon).into(holder.itemImageViewPerson);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public User getItemByPosition(int position) {
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public static class MembersViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView itemImageViewPerson;
        public TextView itemTextViewName;
        public CheckBox blockedCheckBox;
        public CheckBox verifiedCheckBox;
        public TextView itemTextViewRole;

        public MembersViewHolder(View itemView) {
            super(itemView);
            itemImageViewPerson = itemView.findViewById(R.id.group_image);
            itemTextViewName = itemView.findViewById(android.R.id.text1);
            itemTextViewRole = itemView.findViewById(android.R.id.text2);
            verifiedCheckBox = itemView.findViewById(R.id.verified_checkbox);
            blockedCheckBox = itemView.findViewById(R.id.blocked_checkbox);
        }
    }

    /**
     * Returns the live list, not a copy, so it reflects every checkbox change made in the rows.
     */
    public ArrayList<User> getItems() {
        return items;
    }
}
