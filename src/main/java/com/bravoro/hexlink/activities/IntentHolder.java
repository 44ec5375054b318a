package com.bravoro.hexlink.activities;

import android.content.Intent;

/**
 * Holds an intent.
 */
public class IntentHolder {
    public Intent intent;
}
