/*
 * Test screen that reads body weight from Google Fit and prints it to standard output. Its button
 * checks whether the account holds read permission for weight; if not, it calls
 * GoogleSignIn.requestPermissions, and the answer comes back to onActivityResult under request
 * code 1001, which then reads. readWeight queries the last 30 days through the Fitness history
 * client and, on success, prints the first data point of the first data set. Every outcome is only
 * printed, and the views are not updated.
 */
package com.epson.pulsenseview.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.epson.pulsenseview.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FitTestActivity extends Activity {
    /**
     * Read access to TYPE_WEIGHT; these same options serve the permission check, the account
     * lookup and the permission request, so all three agree.
     */
    private final FitnessOptions fitnessOptions = FitnessOptions.builder().addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ).build();

    /**
     * Identifies the permission request's answer in onActivityResult.
     */
    private static final int SIGN_IN_REQUEST_CODE = 1001;
    /**
     * Lets the anonymous click listener pass the activity, since inside the listener this refers
     * to the listener.
     */
    private Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fit_test);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set again on every resume and replaces the earlier one on the same
        // button.
        Button loginSignupButton = findViewById(R.id.fitTestLoginSignup);
        loginSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("fit login clicked");
                if (!oAuthPermissionsApproved()) {
                    System.out.println("request permissions.");
                    GoogleSignIn.requestPermissions(mActivity, SIGN_IN_REQUEST_CODE, getGoogleAccount(), fitnessOptions);
                } else {
                    System.out.println("oAuth permissions approved.");
                    readWeight();
                }
            }
        });
    }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Other request codes are ignored, and a denied or cancelled request is only logged.
            if (requestCode == SIGN_IN_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    System.out.println("login request successed.");
                    readWeight();
                } else {
                    System.out.println("login request failed.");
                }
            }
        }

    private void readWeight() {

        AtomicInteger callbackCount = new AtomicInteger();

        // 期間を30日とする。
        Long end = new Date().getTime();
        // The 30L makes the arithmetic long: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is
        // above the int maximum of 2,147,483,647.
        Long start = end - (30L * 24 * 60 * 60 * 1000);
        try {
            System.out.println("start create DataReadRequest.");
            // Requests weight data points whose times fall between start and end, in milliseconds.
            DataReadRequest request = new DataReadRequest.Builder()
                    .setTimeRange(start, end, TimeUnit.MILLISECONDS)
                    .read(DataType.TYPE_WEIGHT).build();

            // 非同期で体重を読み取る。
            System.out.println("start read request.");
            // readData is asynchronous, so readWeight returns before either listener runs.
            Fitness.getHistoryClient(this, getGoogleAccount())
                    .readData(request)
                    .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                                              @Override
                                              public void onSuccess(DataReadResponse dataResponse) {
                                                  System.out.println("read successed.");
                                                  System.out.println("dataResponse= " + dataResponse.toString());
                                                  List<DataSet> dataSets = dataResponse.getDataSets();
                                                  // Prints nothing when there are no data sets or the
                                                  // first set has no points.
                                                  if (dataSets.size() > 0 && !dataSets.get(0).getDataPoints().isEmpty()) {
                                                      System.out.println("Latest Weight = " + dataSets.get(0).getDataPoints().get(0).getValue(Field.FIELD_WEIGHT));
                                                  }
                                                      }

                                              })
                            .addOnFailureListener(
                                    new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            System.out.println("read failed.");
                                        }
                                    });
        } catch (Exception ex) {
            // Catches only exceptions thrown while building or submitting the request; a failed
            // read goes to the failure listener.
            ex.printStackTrace();
        }
    }

    /**
     * Fitの権限が許可済みか確認する。
     */
    private boolean oAuthPermissionsApproved() {
        // True only when the account has granted the access these fitness options ask for.
        return GoogleSignIn.hasPermissions(
                getGoogleAccount(), fitnessOptions);
    }

    /**
     * ログインしているuserのアカウント情報を取得する。
     */
    private GoogleSignInAccount getGoogleAccount() {
        // Gets the account tied to these options, used for both the permission check and the
        // history client.
        return GoogleSignIn.getAccountForExtension(this, fitnessOptions);
    }
}
