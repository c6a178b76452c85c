// Stand-in for the Helpshift SDK's conversation screen (not served by Maven): lists the stored
// conversation, marks the support replies read and lets the user add a message.
package com.helpshift;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a message list above a text field and OK button. show() runs on create and after each
 * non-empty send, reloading the stored conversation through readAll, which marks every message
 * read.
 */
public class ConversationActivity extends Activity {
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(this);
        layout.addView(input);
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().length() > 0) {
                    Helpshift.add(ConversationActivity.this, input.getText().toString(), false);
                    input.setText(null);
                    show();
                }
            }
        });
        layout.addView(send);
        setContentView(layout);
        show();
    }

    private void show() {
        JSONArray messages = Helpshift.readAll(this);
        mAdapter.clear();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            mAdapter.add((message.optBoolean("reply") ? "Support: " : "You: ") + message.optString("text"));
        }
    }
}
