/*
 * Lists a user's chats, one row per chat, with the responder's full name and a badge counting
 * unread messages that is hidden at zero. Every row shares the click listener given to the
 * constructor. The host can map a clicked row back to its chat with getItemByPosition and, after
 * opening it, call resetChatUnreadMessages to clear that chat's badge.
 */
package com.rentalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.api.ApiChatIndividual;

import java.util.ArrayList;
import java.util.List;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatsViewHolder> {

    private List<ApiChatIndividual> items = new ArrayList<>();
    private View.OnClickListener listener;

    public static class ChatsViewHolder extends RecyclerView.ViewHolder {

        public TextView itemTextViewTitle;
        public FrameLayout unreadMessagesLayout;
        public TextView unreadMessagesTextView;


        public ChatsViewHolder(View itemView) {
            super(itemView);
            itemTextViewTitle = itemView.findViewById(android.R.id.text1);
            unreadMessagesLayout = itemView.findViewById(R.id.unreadMessagesLayout);
            unreadMessagesTextView = itemView.findViewById(R.id.unreadMessagesTextView);
        }
    }

    public ChatsAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ApiChatIndividual> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ChatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_chat_item, parent, false);
        ChatsViewHolder vh = new ChatsViewHolder(view);
        // Attached to the row's root view once at creation, so recycled rows keep the same
        // listener. The listener only receives the row view, so it has to find the chat from that
        // view's position.
        view.setOnClickListener(this.listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(ChatsViewHolder holder, int position) {
        holder.itemTextViewTitle.setText(items.get(position).getResponder().getFullName());

        holder.unreadMessagesTextView.setText(String.valueOf(items.get(position).getUnreadMessages()));

        // Hide unreadMessages layout if no unread messages
        if (items.get(position).getUnreadMessages() == 0) {
            holder.unreadMessagesLayout.setVisibility(View.GONE);
        } else {
            holder.unreadMessagesLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ApiChatIndividual getItemByPosition(int position) {
        // Returns null when the position lies at or past the end of the list instead of throwing.
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Zeroes the count on the stored chat object and rebinds only that row, which hides its badge;
     * a position past the end changes nothing.
     */
    public void resetChatUnreadMessages(int position) {
        ApiChatIndividual chat = getItemByPosition(position);
        if (chat != null) {
            chat.setUnreadMessages(0);
            notifyItemChanged(position);
        }
    }

}
