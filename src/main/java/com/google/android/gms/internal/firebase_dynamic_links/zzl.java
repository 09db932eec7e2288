/*
 * Request that resolves an invitation referral for an activity. The constructor captures the
 * activity's current intent; on execute, if that intent already has a referral the request
 * succeeds at once with it, otherwise the client is given a zzm callback bound to this request. A
 * failed result carries a new empty intent instead.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public final class zzl extends zzg
{
    public final boolean zzn;
    /**
     * Held weakly, so the pending request does not keep the activity reachable.
     */
    public final WeakReference<Activity> zzm;
    public final Intent zzo;

    public zzl(zze api, GoogleApiClient client, Activity activity, boolean openFirst)
    {
        super(client);

        this.zzn = openFirst;
        this.zzm = new WeakReference<>(activity);
        // A null activity leaves the captured intent null.
        this.zzo = (activity != null ? activity.getIntent() : null);
    }

    public static boolean zza(zzl request)
    {
        return request.zzn;
    }

    public static WeakReference zzb(zzl request)
    {
        return request.zzm;
    }

    @Override
    public final Result createFailedResult(Status status)
    {
        return new zzo(status, new Intent());
    }

    @Override
    public final void doExecute(Api.AnyClient client)
    {
        zzn gmsClient = (zzn) client;
        if (AppInviteReferral.hasReferral(this.zzo))
        {
            setResult(new zzo(Status.RESULT_SUCCESS, this.zzo));
            gmsClient.zza((zzp) null);
            return;
        }
        gmsClient.zza(new zzm(this));
    }
}
