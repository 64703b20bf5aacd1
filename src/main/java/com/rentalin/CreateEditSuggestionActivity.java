package com.rentalin;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rentalin.api.RestHelper;
import com.rentalin.api_calls.SuggestionApiCalls;

/**
 * Adds a suggested question to a group (extra "group") or edits one (extras "id" and "text").
 */
public class CreateEditSuggestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_edit_suggestion);

        String suggestionId = getIntent().getStringExtra("id");
        String groupId = getIntent().getStringExtra("group");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        setTitle(suggestionId == null ? R.string.suggestion_add : R.string.suggestion_edit);

        EditText suggestionText = findViewById(R.id.suggestionText);
        suggestionText.setText(getIntent().getStringExtra("text"));
        SuggestionApiCalls suggestionApiCalls = new SuggestionApiCalls(null, null);

        findViewById(R.id.saveSuggestion).setOnClickListener(view -> {
            String text = suggestionText.getText().toString().trim();
            String apiKey = RestHelper.getApiKey(this);
            if (text.isEmpty()) {
                suggestionText.setError(getString(R.string.empty_question_error_message));
            } else if (suggestionId == null) {
                // Adding tells its result only in a toast, so the screen stays open, emptied for
                // the next suggestion; leaving it before the reply could reload the list without
                // the new one.
                suggestionApiCalls.addSuggestion(apiKey, groupId, text, this);
                suggestionText.setText("");
            } else {
                // Editing closes this screen once the server has saved it.
                suggestionApiCalls.editSuggestion(apiKey, suggestionId, text, this);
            }
        });
    }
}
