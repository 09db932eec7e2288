// Stand-in for the Play Games invitations client: only the inbox screen's intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class InvitationsClient {

    InvitationsClient() {
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_INVITATIONS"));
    }
}
