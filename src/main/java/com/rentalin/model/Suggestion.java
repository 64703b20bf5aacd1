/*
 * Holds a suggestion from the API along with UI state. That state is a selection flag, false at
 * construction, and a reference to the adapter view holder showing the item.
 */
package com.rentalin.model;

import com.rentalin.adapter.SuggestionsAdapter;
import com.rentalin.api.ApiSuggestions;

public class Suggestion {
    private String id;
    private boolean isSelected = false;
    private String groupId;
    private String suggestion;
    /**
     * Null until setViewHolder is called; getViewHolder returns whatever was last set.
     */
    private SuggestionsAdapter.SuggestionsViewHolder holder;

    public Suggestion(ApiSuggestions apiSuggestion) {
        this.id = apiSuggestion.getId();
        this.groupId = apiSuggestion.getGroupId();
        this.suggestion = apiSuggestion.getSuggestion();
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setViewHolder(SuggestionsAdapter.SuggestionsViewHolder holder) {
        this.holder = holder;
    }

    public SuggestionsAdapter.SuggestionsViewHolder getViewHolder() {
        return holder;
    }
}
