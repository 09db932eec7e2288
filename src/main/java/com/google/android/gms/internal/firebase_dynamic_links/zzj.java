package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;

public final class zzj extends zzg
{
    public final String zzj;

    public zzj(zze api, GoogleApiClient client, String id)
    {
        super(client);
        this.zzj = id;
    }

    /**
     * The client must be a zzn, or the cast throws ClassCastException. A RemoteException sets a
     * failed result; otherwise the result is set through the zzk callback.
     */
    @Override
    public final void doExecute(Api.AnyClient client)
    {
        BaseGmsClient gmsClient = (zzn) client;
        zzk callback = new zzk(this);
        try
        {
            ((zzr) gmsClient.getService()).zzb(callback, this.zzj);
        }
        catch (RemoteException e)
        {
            setFailedResult(Status.RESULT_INTERNAL_ERROR);
        }
    }

    /**
     * Status is itself a Result, so a failure is reported as the bare status.
     */
    @Override
    public final Result createFailedResult(Status status)
    {
        return status;
    }
}
