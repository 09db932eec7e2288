/*
 * Binder stub for invite callbacks: it reads the arguments of an incoming transaction and calls
 * the matching zza overload.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class zzq extends zzb
        implements zzp
{
    public zzq()
    {
        super("com.google.android.gms.appinvite.internal.IAppInviteCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    {
        switch (code)
        {
            // Unknown codes return false without writing a reply.
            default:
                return false;
            case 1:
                zza(zzc.zza(data, Status.CREATOR));
                break;
            // Code 2 reads a Status then an Intent, in that order, from the same parcel.
            case 2:
                zza(zzc.zza(data, Status.CREATOR), zzc.zza(data, Intent.CREATOR));
        }
        reply.writeNoException();
        return true;
    }
}
