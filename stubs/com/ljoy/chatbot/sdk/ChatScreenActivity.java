// Stand-in for the help-chat SDK's screens: a plain page showing what the FAQ or chat was opened with.
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatScreenActivity extends Activity {
    public static final String EXTRA_TITLE = "chat.title";
    public static final String EXTRA_TEXT = "chat.text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(getIntent().getStringExtra(EXTRA_TITLE) + "\n\n" + getIntent().getStringExtra(EXTRA_TEXT));
        setContentView(text);
    }
}
