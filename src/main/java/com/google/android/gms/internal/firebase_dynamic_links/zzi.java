/*
 * Callback that sets a received Status as the result of the zzh request it was built for.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import com.google.android.gms.common.api.Status;

public final class zzi extends zzf
{
    public final zzh zzk;

    public zzi(zzh request)
    {
        this.zzk = request;
    }

    @Override
    public final void zza(Status s)
    {
        this.zzk.setResult(s);
    }
}
