package com.mimevel.util;

import android.content.BroadcastReceiver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Unregisters a broadcast receiver from its activity on a lifecycle event of that activity. */
final class ReceiverUnregistrar implements DefaultLifecycleObserver {
    AppCompatActivity activity;
    BroadcastReceiver receiver;

    /**
     * The receiver must still be registered with this activity when this callback runs, otherwise
     * unregisterReceiver throws.
     */
    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        activity.unregisterReceiver(receiver);
    }
}
