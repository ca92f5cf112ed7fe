package com.quarotor.branded.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen. Opened from a push, it shows that push's alert; otherwise the app's name.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.app_name);
        String data = getIntent().getStringExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA);
        if (data != null) {
            try {
                textView.setText(new JSONObject(data).optString("alert"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setContentView(textView);
    }
}
