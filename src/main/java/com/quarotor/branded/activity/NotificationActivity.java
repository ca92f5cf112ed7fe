package com.quarotor.branded.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.parsepush.ParseReceiver;

/**
 * The tap target of each push notification. Since Android 12 a receiver may not start an activity
 * from a notification tap, so this activity hands the push on to ParseReceiver as an open.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent openIntent = new Intent(this, ParseReceiver.class);
        openIntent.setAction(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);
        if (getIntent().getExtras() != null) {
            openIntent.putExtras(getIntent().getExtras());
        }
        sendBroadcast(openIntent);
        finish();
    }
}
