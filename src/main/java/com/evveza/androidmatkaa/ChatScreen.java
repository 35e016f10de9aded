/*
 * Shows the chat id from its launch intent in one TextView built in code, with no layout file.
 */
package com.evveza.androidmatkaa;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen a chat opens in; it shows the id of the chat it was opened with (extra "chat_id").
 */
public class ChatScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As the only content view, it becomes the first child of android.R.id.content.
        TextView chatId = new TextView(this);
        chatId.setText(getIntent().getStringExtra("chat_id"));
        setContentView(chatId);
    }
}
