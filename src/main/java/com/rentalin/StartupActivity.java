/*
 * Picks the first real screen at launch: it creates the chat notification channel on Android 8 and
 * later, then opens the main screen when a non-blank API key is stored, or the registration screen
 * otherwise. When the launch intent carries notification extras of type "chatanswer", it opens a
 * chat screen instead of the main screen.
 */
package com.rentalin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rentalin.api.RestHelper;

/**
 * Opens the main screen (or a chat from a notification) when an API key is stored, otherwise registration
 */
public class StartupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in effect before any window content
        // is created; this activity never sets its own layout.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        Intent intent;

        // Create notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel only exists on API 26+
            String id = "channel_chat";
            CharSequence name = getResources().getString(R.string.chat_title);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists is allowed, so running this on every
            // launch is harmless.
            notificationManager.createNotificationChannel(mChannel);
        }

        // Check if api key exists, if so login, else register
        String apiKey = RestHelper.getApiKey(this);

        // A key made only of spaces counts as missing and leads to registration.
        if(apiKey != null && apiKey.trim().length() > 0) {
            // Login
            intent = new Intent(this, MainActivity.class);

            // Check for activity to open from a notification
            Bundle data = getIntent().getExtras();

            if (data != null) {
                // A missing "type" becomes the empty string, which matches no case, so the main
                // screen opens.
                String notificationType = data.containsKey("type") ? data.getString("type") : "";

                switch(notificationType) {
                    case "newquestion":
                        if(data.containsKey("question")) {
                            String questionId = data.getString("question");
                        }
                        // For "newquestion" the intent is not replaced, so the main screen opens.
                        break;
                    case "chatanswer":
                        if(data.containsKey("question")) {
                            String questionId = data.getString("question");
                            String chatId = data.getString("chat");
                            String answererName = data.getString("responder");
                            String fullChat = data.getString("fullChat");


                            // Without a question id the intent stays on the main screen; a missing
                            // chat or responder value is passed on as a null extra.
                            if(questionId != null && fullChat == null) {
                                // No fullChat value: open the single chat
                                intent = new Intent(this, QuestionChatActivity.class);
                                intent.putExtra("question", questionId);
                                intent.putExtra("chat", chatId);
                                intent.putExtra("responder", answererName);
                            } else if(questionId != null) {
                                // Only the exact string "true" opens ChatFullActivity, which gets no
                                // chat id. Any other value opens QuestionChatActivity.
                                if(!fullChat.equals("true")) {
                                    intent = new Intent(this, QuestionChatActivity.class);
                                    intent.putExtra("question", questionId);
                                    intent.putExtra("chat", chatId);
                                    intent.putExtra("responder", answererName);
                                } else {
                                    intent = new Intent(this, ChatFullActivity.class);
                                    intent.putExtra("question", questionId);
                                    intent.putExtra("responder", answererName);
                                }
                            }
                        }
                        break;
                }
            }
        } else {
            // Register
            intent = new Intent(this, RegisterActivity.class);
        }

        // Finishing right after starting the target keeps this screen out of the back stack, so
        // back never returns to it.
        startActivity(intent);
        finish();
    }
}
