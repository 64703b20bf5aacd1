/*
 * Lists Suggestion texts and lets the user either open one for editing or, once openActionMode has
 * been called, select several and delete them through a contextual action bar. Tapping a row's
 * text while no delete is running starts CreateEditSuggestionActivity with the suggestion's id and
 * text; during a delete it toggles selection and greys the row. Choosing the delete menu item
 * sends one delete request per selected suggestion and removes each from the list. Selection is
 * tracked both in selectedSuggestions and in each Suggestion's selected flag, and each Suggestion
 * keeps its last bound holder so the action mode can repaint it.
 */
package com.rentalin.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.CreateEditSuggestionActivity;
import com.rentalin.R;
import com.rentalin.api.RestHelper;
import com.rentalin.api_calls.SuggestionApiCalls;
import com.rentalin.model.Suggestion;

import java.util.ArrayList;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.SuggestionsViewHolder> {

    /**
     * Parent from the most recent onCreateViewHolder; openActionMode starts the action bar on it,
     * so at least one row must have been created first.
     */
    private ViewGroup parent;
    /**
     * Last inflated row view, used here only as the Context for the delete requests.
     */
    private View view;
    private ArrayList<Suggestion> items = new ArrayList<>();
    private SuggestionApiCalls calls = new SuggestionApiCalls(null, null);
    private ArrayList<Suggestion> selectedSuggestions = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * True from openActionMode until the action mode ends or a delete finishes; it decides whether
     * a tap opens the editor or toggles selection.
     */
    private boolean deleteStarted = false;

    // Implement contextual action bar callbacks when suggestions are selected
    private ActionMode.Callback action = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // The menu is filled here rather than in onCreateActionMode; returning true tells the
            // framework the menu was updated.
            mode.getMenuInflater().inflate(R.menu.suggestion_delete, menu);

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.suggestions_delete) {
                // The loop walks selectedSuggestions, not items, so removing each suggestion from
                // items inside it does not disturb the iteration.
                for (Suggestion suggestion : selectedSuggestions) {
                    calls.deleteSuggestion(
                            RestHelper.getApiKey(view.getContext()),
                            suggestion.getId(),
                            view.getContext()
                    );

                    deleteFromList(suggestion);
                }

                // The selection is cleared before finish, so the onDestroyActionMode that finish
                // triggers finds nothing left to reset for the deleted rows.
                deleteStarted = false;
                selectedSuggestions.clear();
                actionMode.finish();
            }

            return true;
        }

        // Runs when the bar closes by any route: finish from a delete, from deselecting the last
        // row, or the user dismissing it. Ending the delete state here makes taps open the editor
        // again.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Loop through all the selected suggestions and reset their selection
                for (int i = 0; i < selectedSuggestions.size(); i++) {
                    Suggestion suggestion = selectedSuggestions.get(i);
                    suggestion.setSelected(false);
                    suggestion.getViewHolder().view.setBackgroundColor(Color.WHITE);
                }

                deleteStarted = false;
                selectedSuggestions.clear();
                // Dropping the reference lets the next openActionMode, which sees an empty
                // selection, start a fresh action mode.
                actionMode = null;
        }
    };

    @NonNull
    @Override
    public SuggestionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.parent = parent;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_adapter, parent, false);
        this.view = view;

        return new SuggestionsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Set items to display in the RecyclerView
     *
     * @param items ArrayList of model class items
     */
    public void setItems(ArrayList<Suggestion> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull SuggestionsViewHolder holder, int position) {
        final Suggestion model = this.items.get(position);
        holder.textView.setText(model.getSuggestion());
        // Storing the holder on the model lets onDestroyActionMode repaint this row's background
        // when the selection is reset.
        model.setViewHolder(holder);

        // The colour is set again on every bind because a recycled holder may still carry another
        // item's grey background.
        holder.view.setBackgroundColor(
                model.isSelected() ? Color.GRAY : Color.WHITE
        );

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: before openActionMode a tap opens the editor; after it, the first tap
                // on a row selects it and a second tap deselects it.
                if (!deleteStarted) {
                    Intent intent = new Intent(view.getContext(), CreateEditSuggestionActivity.class);

                    intent.putExtra("id", model.getId());
                    intent.putExtra("text", model.getSuggestion());

                    view.getContext().startActivity(intent);
                } else {
                    deleteHandling(model, holder);
                }
            }
        });

    }

    /**
     * Toggles the selection of a suggestion while deleting and closes the delete
     * section when nothing is selected anymore.
     * It also changes the background to grey when selecting an item.
     *
     * @param model Object of the latest selected suggestion
     * @param holder Holder of the latest selected suggestion
     */
    private void deleteHandling(Suggestion model, SuggestionsViewHolder holder) {
        // Add suggestion objects or remove them if it has been selected
        if (!selectedSuggestions.contains(model)) {
            // The selected flag and list membership change together, so isSelected below matches
            // whether the model is in selectedSuggestions.
            selectedSuggestions.add(model);
            model.setSelected(true);
        } else {
            selectedSuggestions.remove(model);
            model.setSelected(false);
        }

        holder.view.setBackgroundColor(
                model.isSelected() ? Color.GRAY : Color.WHITE
        );

        // Deselecting the last row closes the action mode, for example select A and B, then
        // deselect both, and the bar ends through onDestroyActionMode.
        if (selectedSuggestions.size() == 0) {
            actionMode.finish();
        }
    }

    /**
     * Starts the action mode
     */
    public void openActionMode(){
        // With no items nothing happens, so no empty action bar can appear.
        if (items.size() != 0) {
            deleteStarted = true;

            // A new action mode starts only when nothing is selected, so calling this again during
            // a selection keeps the current bar.
            if (selectedSuggestions.size() == 0) {
                actionMode = parent.startActionMode(action);
            }
        }
    }

    /**
     * Removes an object from the list of all object
     * @param suggestion Object to delete
     */
    private void deleteFromList(Suggestion suggestion) {
        // Every row is redrawn after each removal, so a delete of three suggestions notifies three
        // times.
        items.remove(suggestion);
        this.notifyDataSetChanged();
    }


    public static class SuggestionsViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        View view;

        public SuggestionsViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root view is kept so its background can be set to grey or white for selection.
            this.view = itemView;
            this.textView = itemView.findViewById(android.R.id.text1);
        }
    }
}
