package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;

public final class zzh extends zzg
{
    public final String zzj;

    public zzh(zze api, GoogleApiClient client, String sessionId)
    {
        super(client);
        this.zzj = sessionId;
    }

    /**
     * The client must be a zzn, or the cast throws ClassCastException. A RemoteException sets a
     * failed result; otherwise the result is set through the zzi callback.
     */
    @Override
    public final void doExecute(Api.AnyClient client)
    {
        BaseGmsClient gmsClient = (zzn) client;
        zzi callback = new zzi(this);
        try
        {
            ((zzr) gmsClient.getService()).zza(callback, this.zzj);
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
