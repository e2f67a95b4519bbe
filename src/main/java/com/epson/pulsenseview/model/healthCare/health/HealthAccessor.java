/*
 * Runs Google Fit authorization and all health-data writes, reads and deletes on one background
 * thread owned by the instance. The constructor starts a dedicated HandlerThread, and each public
 * method posts a lambda to its Handler, so requests run one at a time in posting order while the
 * caller returns at once. Each data method builds a fresh operator of the matching kind with the
 * stored Context and forwards its arguments and callback unchanged, leaving result delivery to
 * that operator. Permission requests need a UI host, so setActivity or setFragment must be called
 * before beginCooperation has to ask the user.
 */
package com.epson.pulsenseview.model.healthCare.health;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyFatEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyWeightEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthDietaryEnergyEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthExerciseCalorieEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthHeartRateEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthSleepEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthStepEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthWorkoutEntity;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthBodyFatOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthBodyWeightOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthDietaryEnergyOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthExerciseCalorieOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthHeartRateOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthSimpleCallback;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthSleepOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthStepOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthWorkoutOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthBodyFatOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthBodyWeightOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthDietaryEnergyOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthExerciseCalorieOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthHeartRateOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthSleepOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthStepOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthWorkoutOperator;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.util.Date;
import java.util.List;

public class HealthAccessor implements
        IHealthBodyFatOperator,
        IHealthBodyWeightOperator,
        IHealthDietaryEnergyOperator,
        IHealthExerciseCalorieOperator,
        IHealthHeartRateOperator,
        IHealthSleepOperator,
        IHealthStepOperator,
        IHealthWorkoutOperator {
    /**
     * Request code passed to GoogleSignIn.requestPermissions; the host Activity or Fragment gets
     * this value back with the result of the consent screen and must match on it.
     */
    private static final int REQUEST_CODE_PERMISSIONS_REQUIRED = 9320;

    /**
     * At most one of mActivity and mFragment is non-null, because each setter clears the other;
     * beginCooperation uses mActivity when set and otherwise falls back to mFragment.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private Context mContext;
    /**
     * Bound to the looper of the thread started in the constructor, so every posted task runs
     * serially on that single worker thread.
     */
    private Handler mHandler;


    /**
     * The scopes checked and requested: read only for weight, body fat and nutrition; read and
     * write for step count and calories expended; write only for heart rate. The same object
     * drives account lookup, the permission check, the permission request and disabling Fit, so a
     * data type added here affects all four.
     */
    private final FitnessOptions fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_NUTRITION, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
            .build();


    /**
     * A true result means the scopes were already granted; false means a consent screen was
     * launched instead, not that the user refused.
     */
    public interface HealthCooperationCallback {
        void onFinish(boolean isSuccess);
    }

    /**
     * The worker thread starts here and is owned by this instance, so each HealthAccessor created
     * adds one more thread.
     */
    public HealthAccessor(Context context) {
        this.mContext = context;
        HandlerThread thread = new HandlerThread("HealthAccessor");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }


    /**
     * Clearing mFragment makes beginCooperation request permissions through this Activity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mFragment = null;
    }

    /**
     * Clearing mActivity makes beginCooperation fall through to this Fragment.
     */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
        mActivity = null;
    }


    /**
     * Google Fitへの連携を開始する
     *
     * @param callback HealthCooperationCallback
     */
    public void beginCooperation(HealthCooperationCallback callback) {
        // The callback is invoked from the worker thread, not the caller's thread, so UI work
        // inside it must be handed back to the main thread.
        mHandler.post(() -> {
            // Already-granted scopes finish immediately with true and show no UI.
            if (oAuthPermissionsApproved()) {
                callback.onFinish(true);
            } else {
                if (mActivity != null) {
                    GoogleSignIn.requestPermissions(
                            mActivity,
                            REQUEST_CODE_PERMISSIONS_REQUIRED,
                            getGoogleAccount(),
                            fitnessOptions
                    );
                } else {
                    GoogleSignIn.requestPermissions(
                            mFragment,
                            REQUEST_CODE_PERMISSIONS_REQUIRED,
                            getGoogleAccount(),
                            fitnessOptions
                    );
                }
                // Called right after launching the request, without waiting for the user's choice;
                // the real outcome comes back through REQUEST_CODE_PERMISSIONS_REQUIRED in the
                // host's result handling.
                callback.onFinish(false);
            }
        });
    }

    /**
     * Account is resolved from the context for these fitness options, so the app needs no separate
     * interactive sign-in flow of its own.
     */
    private GoogleSignInAccount getGoogleAccount() {
        return GoogleSignIn.getAccountForExtension(mContext, fitnessOptions);
    }

    /**
     * True only when the account holds every scope listed in fitnessOptions; missing one scope
     * sends beginCooperation down the request path.
     */
    private boolean oAuthPermissionsApproved() {
        return GoogleSignIn.hasPermissions(this.getGoogleAccount(), fitnessOptions);
    }

    /**
     * Google Fitへの連携を終了する
     *
     * @param callback HealthSimpleCallback
     * @param errorCallback HealthSimpleCallback
     */
    public void endCooperation(HealthSimpleCallback callback, HealthSimpleCallback errorCallback) {
        mHandler.post(() -> {
            FitnessOptions fitnessOptions = this.fitnessOptions;
            // Play Services Task listeners added without an executor run on the main thread, so
            // both callbacks fire there rather than on the worker thread; both receive null, so
            // errorCallback gets no failure detail.
            Fitness.getConfigClient(mContext, GoogleSignIn.getAccountForExtension(mContext, fitnessOptions))
                    .disableFit()
                    .addOnSuccessListener(aVoid -> { callback.onFinish(null); })
                    .addOnFailureListener(e -> { errorCallback.onFinish(null); });
        });
    }


    // IHealthBodyFatOperator

    @Override
    public void setBodyFat(HealthBodyFatEntity bodyFatEntity, HealthSimpleCallback callback) {
        // A new operator is built per call, so no state is kept between requests beyond the shared
        // Context.
        mHandler.post(() ->
            new HealthBodyFatOperator(mContext).setBodyFat(bodyFatEntity, callback)
        );
    }

    @Override
    public void getBodyFats(Date from, Date to, GetBodyFatsCallback callback) {
        // The date range is forwarded as given, with no ordering or null check here; handling of
        // reversed or empty ranges is up to the operator.
        mHandler.post(() ->
            new HealthBodyFatOperator(mContext).getBodyFats(from, to, callback)
        );
    }

    @Override
    public void deleteBodyFats(Date from, Date to, HealthSimpleCallback callback) {
        // Deletion is queued behind any earlier posted request, so a set followed by a delete on
        // the same range runs in that order.
        mHandler.post(() ->
            new HealthBodyFatOperator(mContext).deleteBodyFats(from, to, callback)
        );
    }


    // IHealthBodyWeightOperator

    @Override
    public void setBodyWeight(HealthBodyWeightEntity bodyWeightEntity, HealthSimpleCallback callback) {
        // The entity is captured by the lambda, not copied, so changes made to it before the
        // worker runs the task are what gets written.
        mHandler.post(() ->
            new HealthBodyWeightOperator(mContext).setBodyWeight(bodyWeightEntity, callback)
        );
    }

    @Override
    public void getBodyWeights(Date from, Date to, GetBodyWeightCallback callback) {
        mHandler.post(() ->
            new HealthBodyWeightOperator(mContext).getBodyWeights(from, to, callback)
        );
    }

    @Override
    public void deleteBodyWeights(Date from, Date to, HealthSimpleCallback callback) {
        mHandler.post(() ->
            new HealthBodyWeightOperator(mContext).deleteBodyWeights(from, to, callback)
        );
    }


    // IHealthDietaryEnergyOperator

    @Override
    public void setDietaryEnergy(HealthDietaryEnergyEntity dietaryEnergyEntity, HealthSimpleCallback callback) {
        mHandler.post(() ->
            new HealthDietaryEnergyOperator(mContext).setDietaryEnergy(dietaryEnergyEntity, callback)
        );
    }

    @Override
    public void getDietaryEnergies(Date from, Date to, GetDietaryEnergyCallback callback) {
        // Reads use the same queue as writes, so a read posted after a write sees that write's
        // effect only once the operator has actually finished it.
        mHandler.post(() ->
            new HealthDietaryEnergyOperator(mContext).getDietaryEnergies(from, to, callback)
        );
    }

    @Override
    public void deleteDietaryEnergies(Date from, Date to, HealthSimpleCallback callback) {
        mHandler.post(() ->
            new HealthDietaryEnergyOperator(mContext).deleteDietaryEnergies(from, to, callback)
        );
    }

    @Override
    public void getFilteredDietaryEnergies(Date from, Date to, String[] requireHistorySourceBundles, GetDietaryEnergyCallbackWithHistory callback) {
        // The bundle filter array is passed by reference to the operator; this class neither
        // validates nor copies it.
        mHandler.post(() ->
            new HealthDietaryEnergyOperator(mContext).getFilteredDietaryEnergies(from, to, requireHistorySourceBundles, callback)
        );
    }


    // IHealthExerciseCalorieOperator

    @Override
    public void setExerciseCalories(List<HealthExerciseCalorieEntity> exerciseCalorieEntities, HealthSimpleCallback callback) {
        // The list is handed over uncopied; the caller should not modify it until the callback has
        // reported.
        mHandler.post(() ->
                new HealthExerciseCalorieOperator(mContext).setExerciseCalories(exerciseCalorieEntities, callback)
            );
    }

    @Override
    public void deleteExerciseCalories(Date from, Date to, HealthSimpleCallback callback) {
        mHandler.post(() ->
            new HealthExerciseCalorieOperator(mContext).deleteExerciseCalories(from, to, callback)
        );
    }


    // IHealthHeartRateOperator

    @Override
    public void setHeartRates(List<HealthHeartRateEntity> heartRateEntities, HealthSimpleCallback callback) {
        // Heart-rate samples go in as a batch in one posted task, so a large list occupies the
        // worker thread for its whole duration.
        mHandler.post(() ->
            new HealthHeartRateOperator(mContext).setHeartRates(heartRateEntities, callback)
        );
    }

    @Override
    public void deleteHeartRates(Date from, Date to, HealthSimpleCallback callback) {
        mHandler.post(() ->
            new HealthHeartRateOperator(mContext).deleteHeartRates(from, to, callback)
        );
    }


    // IHealthSleepOperator

    @Override
    public void setSleeps(List<HealthSleepEntity> sleepEntities, HealthSimpleCallback callback) {
        // Same queuing and uncopied-list rule as the other batch writes applies to sleep entries.
        mHandler.post(() ->
            new HealthSleepOperator(mContext).setSleeps(sleepEntities, callback)
        );
    }

    @Override
    public void deleteSleeps(Date from, Date to, HealthSimpleCallback callback) {
        mHandler.post(() ->
            new HealthSleepOperator(mContext).deleteSleeps(from, to, callback)
        );
    }


    // IHealthStepOperator

    @Override
    public void setSteps(List<HealthStepEntity> stepEntities, HealthSimpleCallback callback) {
        // Step writes depend on the write scope for step count granted through beginCooperation.
        mHandler.post(() ->
            new HealthStepOperator(mContext).setSteps(stepEntities, callback)
        );
    }

    @Override
    public void deleteSteps(Date from, Date to, HealthSimpleCallback callback) {
        mHandler.post(() ->
            new HealthStepOperator(mContext).deleteSteps(from, to, callback)
        );
    }


    // IHealthWorkoutOperator

    @Override
    public void setWorkout(HealthWorkoutEntity workoutEntity, HealthSimpleCallback callback) {
        // Workouts are handled one entity at a time, unlike the list-based writes above.
        mHandler.post(() ->
            new HealthWorkoutOperator(mContext).setWorkout(workoutEntity, callback)
        );
    }

    @Override
    public void deleteWorkout(HealthWorkoutEntity workoutEntity, HealthSimpleCallback callback) {
        // Deletion is keyed by the entity rather than a date range, so the operator decides which
        // stored session matches it.
        mHandler.post(() ->
            new HealthWorkoutOperator(mContext).deleteWorkout(workoutEntity, callback)
        );
    }
}
