package com.rentalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.adapter.SuggestionsAdapter;
import com.rentalin.api.RestHelper;
import com.rentalin.api_calls.SuggestionApiCalls;

/**
 * The suggested questions of a group (extra "group" = its id) for its admin: tap one to edit it,
 * the menu selects several to delete, the button adds one.
 */
public class GroupSuggestionsActivity extends AppCompatActivity {

    private String groupId;
    private SuggestionsAdapter suggestionsAdapter;
    private SuggestionApiCalls suggestionApiCalls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_suggestions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        setTitle(R.string.edit_suggestions);

        groupId = getIntent().getStringExtra("group");

        RecyclerView suggestionsRecyclerView = findViewById(R.id.groupSuggestionsRecyclerView);
        suggestionsAdapter = new SuggestionsAdapter();
        suggestionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        suggestionsRecyclerView.setAdapter(suggestionsAdapter);
        // The calls fill the adapter themselves.
        suggestionApiCalls = new SuggestionApiCalls(suggestionsAdapter, null);

        findViewById(R.id.addBtn).setOnClickListener(view -> startActivity(
                new Intent(this, CreateEditSuggestionActivity.class).putExtra("group", groupId)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so suggestions added or edited meanwhile show.
        suggestionApiCalls.loadSuggestions(RestHelper.getApiKey(this), groupId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.suggestion_open, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.suggestions_open) {
            suggestionsAdapter.openActionMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
