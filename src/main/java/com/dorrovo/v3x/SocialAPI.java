/*
 * Defines the abstract social network back end, which only has to handle forwarded activity
 * results.
 */
package com.dorrovo.v3x;

import android.content.Intent;

/**
 * A social network back end; the activity hands it every activity result.
 */
public abstract class SocialAPI {
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
