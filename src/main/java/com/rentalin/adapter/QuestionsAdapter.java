/*
 * Shows a list of Question objects in a RecyclerView, one row per question with its title in the
 * standard text1 view of the question_adapter layout. The caller passes one click listener, which
 * every row shares, and can turn a clicked position back into its Question with getItemByPosition.
 * setItems swaps the whole backing list and redraws every row.
 */
package com.rentalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.rentalin.model.Question;

import java.util.ArrayList;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionsViewHolder> {

    private ArrayList<Question> items = new ArrayList<>();
    private View.OnClickListener listener;

    public QuestionsAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Set items to display in the RecyclerView
     *
     * @param items ArrayList of model class items
     */
    public void setItems(ArrayList<Question> items) {
        // Keeps a reference to the caller's list rather than a copy, so later edits to that list
        // appear only after another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QuestionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_adapter, parent, false);

        QuestionsViewHolder viewHolder = new QuestionsViewHolder(view);
        // The same listener instance goes on each row's root view, so the listener has to work out
        // which row was clicked itself, for example by position.
        view.setOnClickListener(listener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsViewHolder holder, int position) {
        holder.itemTextViewTitle.setText(items.get(position).getQuestionTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class QuestionsViewHolder extends RecyclerView.ViewHolder{
        public TextView itemTextViewTitle;

        public QuestionsViewHolder(@NonNull View itemView) {
            super(itemView);

            itemTextViewTitle = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * Get item object by position
     *
     * @param position position for which object to return
     * @return object at current position
     */
    public Question getItemByPosition(int position) {
        // A position at or past the end returns null instead of throwing; a negative position
        // still reaches get and throws IndexOutOfBoundsException.
        if (position >= items.size())
            return null;

        return items.get(position);
    }
}
