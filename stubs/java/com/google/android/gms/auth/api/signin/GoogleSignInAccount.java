/*
 * Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
 * signed-in account of the GoogleSignIn stand-in, holding the scopes granted to this app.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final Set<Scope> grantedScopes = Collections.synchronizedSet(new HashSet<Scope>());

    GoogleSignInAccount() {
    }

    /**
     * The live set: GoogleSignIn grants into it and Fit's ConfigClient.disableFit revokes from it.
     */
    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
