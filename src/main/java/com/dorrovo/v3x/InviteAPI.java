/*
 * Defines the abstract invitation back end, which only has to handle forwarded activity results.
 */
package com.dorrovo.v3x;

import android.content.Intent;

/**
 * An invitation back end; the activity hands it every activity result.
 */
public abstract class InviteAPI {
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
