/*
 * Stand-in for Play services' com.google.android.gms.auth.api.signin.GoogleSignIn (not served for
 * the JVM: sign-in runs in the device's Play services app and Google's servers). It answers with a
 * signed-in account: requestPermissions signs in, grants the asked Fit scopes and reports
 * RESULT_OK to the caller's onActivityResult. The account is kept per application.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.fitness.FitnessOptions;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

public final class GoogleSignIn {

    private static final Map<Context, GoogleSignInAccount> SIGNED_IN = new WeakHashMap<>();

    private GoogleSignIn() {
    }

    /**
     * The signed-in account, or null before the first sign-in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        synchronized (SIGNED_IN) {
            return SIGNED_IN.get(context.getApplicationContext());
        }
    }

    /**
     * The signed-in account, or one holding no scopes when nobody has signed in yet.
     */
    public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
        GoogleSignInAccount account = getLastSignedInAccount(context);
        return account != null ? account : new GoogleSignInAccount();
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null && account.getGrantedScopes().containsAll(options.getImpliedScopes());
    }

    public static void requestPermissions(final Activity activity, final int requestCode, GoogleSignInAccount account,
            FitnessOptions options) {
        signIn(activity, account, options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onActivityResult is protected, and the platform's own way in is hidden.
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public static void requestPermissions(final Fragment fragment, final int requestCode, GoogleSignInAccount account,
            FitnessOptions options) {
        signIn(fragment.requireContext(), account, options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
            }
        });
    }

    /**
     * The given account becomes the signed-in one (if none is yet) and is granted the options' scopes.
     */
    private static void signIn(Context context, GoogleSignInAccount account, FitnessOptions options) {
        GoogleSignInAccount signedIn;
        synchronized (SIGNED_IN) {
            signedIn = SIGNED_IN.get(context.getApplicationContext());
            if (signedIn == null) {
                signedIn = account != null ? account : new GoogleSignInAccount();
                SIGNED_IN.put(context.getApplicationContext(), signedIn);
            }
        }
        signedIn.getGrantedScopes().addAll(options.getImpliedScopes());
    }
}
