/*
 * Shows a list of suggestion strings; tapping one copies its text into the question input field of
 * the hosting screen. The Context given to the constructor must be an Activity, because the click
 * handler casts it to an Activity to find that field.
 */
package com.rentalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

public class ChooseSuggestionAdapter extends RecyclerView.Adapter<ChooseSuggestionAdapter.ChooseSuggestionViewHolder> {

    private ArrayList<String> items = new ArrayList<>();
    private Context context;

    public static class ChooseSuggestionViewHolder extends RecyclerView.ViewHolder {

        View view;
        public TextView textView;

        public ChooseSuggestionViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            textView = itemView.findViewById(android.R.id.text1);
        }
    }

    public ChooseSuggestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ChooseSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_adapter, parent, false);
        return new ChooseSuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChooseSuggestionViewHolder holder, int position) {
        String text = items.get(position);
        holder.textView.setText(text);
        // A fresh listener is set on every bind, and it reads the text from the view at the moment
        // of the tap, so a recycled row always copies what it currently displays.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is looked up again on each tap; the cast throws a ClassCastException
                // if the adapter was built with a Context that is not an Activity.
                TextInputEditText input = ((Activity)context).findViewById(R.id.questionEt);
                input.setText(holder.textView.getText());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
