/*
 * Callback that sets a received Status as the result of the zzj request it was built for.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import com.google.android.gms.common.api.Status;

public final class zzk extends zzf
{
    public final zzj zzl;

    public zzk(zzj request)
    {
        this.zzl = request;
    }

    @Override
    public final void zza(Status s)
    {
        this.zzl.setResult(s);
    }
}
