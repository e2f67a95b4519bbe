/*
 * Stand-in for Play services' com.google.android.gms.fitness.ConfigClient (Google Fit is not
 * served): disableFit revokes the Fit scopes granted to the account; the stored data stays.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;
import java.util.Set;

public class ConfigClient {

    private final GoogleSignInAccount account;

    ConfigClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> disableFit() {
        Set<Scope> scopes = account.getGrantedScopes();
        synchronized (scopes) {
            for (Iterator<Scope> i = scopes.iterator(); i.hasNext(); ) {
                if (i.next().getScopeUri().startsWith(FitnessOptions.SCOPE_PREFIX)) {
                    i.remove();
                }
            }
        }
        return Tasks.forResult(null);
    }
}
