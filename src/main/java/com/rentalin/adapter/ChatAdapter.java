/*
 * Shows chat messages as two-line rows: the sender's name on top and, below it, the escaped
 * message text followed by a grey timestamp. setItems swaps in a new list and addItem appends to
 * it, and each call refreshes the whole list. Binding uses the TimeCalculator that
 * onCreateViewHolder builds from the parent's context, and RecyclerView creates a holder before
 * its first bind.
 */
package com.rentalin.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.model.ChatMessage;
import com.rentalin.model.TimeCalculator;

import java.text.ParseException;
import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatMessageViewHolder> {

    /**
     * Holds the list passed to setItems itself rather than a copy, so addItem also appends to the
     * caller's list.
     */
    private ArrayList<ChatMessage> items = new ArrayList<>();
    private TimeCalculator timeCalculator;

    public static class ChatMessageViewHolder extends RecyclerView.ViewHolder {

        public TextView senderTextView;
        public TextView messageTextView;


        public ChatMessageViewHolder(View itemView) {
            super(itemView);
            senderTextView = itemView.findViewById(android.R.id.text1);
            messageTextView = itemView.findViewById(android.R.id.text2);

            messageTextView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.two_line_list_item, parent, false);
        // Built here because a Context only becomes available once a parent exists; each new
        // holder replaces it with an equivalent instance.
        timeCalculator = new TimeCalculator(parent.getContext());
        view.setPadding(8, 0, 0, 0);

        return new ChatMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
        ChatMessage item = items.get(position);

        holder.senderTextView.setText(item.getSenderName());

        // Escaping turns characters such as < and & into entities, so the message shows literally
        // when the whole string goes through Html.fromHtml, while the timestamp's own markup stays
        // active. A null text becomes an empty message.
        String messageString = TextUtils.htmlEncode(item.getText() == null ? "" : item.getText());

        // Masking drops the alpha byte so the value can serve as a font color; for instance
        // 0xFF808080 becomes 0x808080, written as "#808080".
        int color = ContextCompat.getColor(holder.messageTextView.getContext(), R.color.grey) & 0x00ffffff;
        String hexColor = "#" + Integer.toHexString(color);
        Log.wtf("color", hexColor);

        // Show date on a new line
        String dateString = "";
        try {
            dateString = "<br/><font color='"+hexColor+"'>" + timeCalculator.getChatTime(item.getDate()) + "</font>";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.messageTextView.setText(Html.fromHtml(messageString + dateString ));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<ChatMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItem(ChatMessage item) {
        items.add(item);
        notifyDataSetChanged();
    }

}
