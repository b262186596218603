package com.norribex.tool;

import android.content.BroadcastReceiver;

/** The receiver type of the camera's data and IPStatus broadcasts. */
public abstract class AmosBroadCastReceiver extends BroadcastReceiver {
}
