/*
 * Deprecated invitation info over a Bundle of extras; the invitation id is the string under the
 * fixed extension key, or null when absent.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.Bundle;

import app.services.invite.model.InvitationInfo;

@Deprecated
public final class zzt extends InvitationInfo
{
    public final Bundle zzt;

    public zzt(Bundle extras)
    {
        this.zzt = extras;
    }

    @Override
    public final String getInvitationId()
    {
        return this.zzt.getString("com.google.firebase.appinvite.fdl.extension.InvitationId", null);
    }
}
