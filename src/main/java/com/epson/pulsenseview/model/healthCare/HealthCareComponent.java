package com.epson.pulsenseview.model.healthCare;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.model.healthCare.health.HealthAccessor;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthExerciseCalorieEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthHeartRateEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthStepEntity;
import com.epson.pulsenseview.model.healthCare.health.operator.HealthSimpleCallback;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthBodyFatOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthBodyWeightOperator;
import com.epson.pulsenseview.model.healthCare.health.operator.IHealthDietaryEnergyOperator;
import com.google.android.gms.common.api.Status;

import java.util.Date;
import java.util.List;

/**
 * Facade over HealthAccessor that turns its callbacks into the app's own callback types;
 * getInstance shares one instance.
 */
public class HealthCareComponent {
    private static HealthCareComponent mInstance;

    private HealthAccessor mHealthAccessor;

    /**
     * Creates the shared instance on first call; the public constructor still allows separate
     * instances, each with its own HealthAccessor.
     */
    public static HealthCareComponent getInstance() {
        if (mInstance == null) {
            mInstance = new HealthCareComponent();
        }
        return mInstance;
    }

    public HealthCareComponent() {
        mHealthAccessor = new HealthAccessor(Global.getContext());
    }

    public void setActivity(Activity activity) {
        mHealthAccessor.setActivity(activity);
    }

    public void setFragment(Fragment fragment) {
        mHealthAccessor.setFragment(fragment);
    }

    public void getBodyWeights(Date start, Date end, final IHealthBodyWeightOperator.GetBodyWeightCallback callback) {
        mHealthAccessor.getBodyWeights(start, end, (status, bodyWeightList) -> callback.onGet(status, bodyWeightList));
    }

    public void getBodyFats(Date start, Date end, final IHealthBodyFatOperator.GetBodyFatsCallback callback) {
        mHealthAccessor.getBodyFats(start, end, (status, bodyFatList) -> callback.onGet(status, bodyFatList));
    }

    public void getMealCalories(Date start, Date end, final IHealthDietaryEnergyOperator.GetDietaryEnergyCallback callback) {
        mHealthAccessor.getDietaryEnergies(start, end, (status, energyList) -> callback.onGet(status, energyList));
    }

    /**
     * Replaces stored calories: first deletes the range from the first entry's start to the last
     * entry's start, and only then writes the list, so the list must be in ascending start order.
     * A null or empty list reports success without touching the store.
     */
    public void setBurnCalories(final List<HealthExerciseCalorieEntity> calorieList, final HealthSimpleCallback callback) {
        if (calorieList == null || calorieList.size() == 0) {
            callback.onFinish(Status.RESULT_SUCCESS);
            return;
        }
        Date start = calorieList.get(0).getStartDatetime();
        Date end = calorieList.get(calorieList.size() - 1).getStartDatetime();

        mHealthAccessor.deleteExerciseCalories(
                start,
                end,
                status -> {
                    // The write runs whatever status the delete returned; only the write status
                    // reaches the caller.
                    mHealthAccessor.setExerciseCalories(calorieList, status1 -> {
                        callback.onFinish(status1);
                    });
                }
        );
    }

    /**
     * Same delete-then-write order as setBurnCalories, keyed on step start times.
     */
    public void setSteps(final List<HealthStepEntity> stepList, final HealthSimpleCallback callback) {
        if (stepList == null || stepList.size() == 0) {
            callback.onFinish(Status.RESULT_SUCCESS);
            return;
        }
        Date start = stepList.get(0).getStartDatetime();
        Date end = stepList.get(stepList.size() - 1).getStartDatetime();

        mHealthAccessor.deleteSteps(
                start,
                end,
                status -> {
                    mHealthAccessor.setSteps(stepList, status1 -> {
                        callback.onFinish(status1);
                    });
                }
        );
    }

    /**
     * Same delete-then-write order, but the range comes from each record's single datetime.
     */
    public void setHeartRates(final List<HealthHeartRateEntity> heartRateList, final HealthSimpleCallback callback) {
        if (heartRateList == null || heartRateList.size() == 0) {
            callback.onFinish(Status.RESULT_SUCCESS);
            return;
        }
        Date start = heartRateList.get(0).getDatetime();
        Date end = heartRateList.get(heartRateList.size() - 1).getDatetime();

        mHealthAccessor.deleteHeartRates(
                start,
                end,
                status -> {
                    mHealthAccessor.setHeartRates(heartRateList, status1 -> {
                        callback.onFinish(status1);
                    });
                }
        );
    }

    /**
     * The accessor reports only a boolean here, so a failure is passed on as a new Status built
     * from code 5000.
     */
    public void beginCooperation(final SuccessCallback successCallback, final FailureCallback failureCallback) {
        mHealthAccessor.beginCooperation(status -> {
            if (status) {
                successCallback.onSuccess();
            } else {
                failureCallback.onFail(new Status(5000));
            }
        });
    }

    /**
     * Both outcomes are relayed; the success status is dropped because SuccessCallback takes no
     * argument.
     */
    public void endCooperation(final SuccessCallback successCallback, final FailureCallback failureCallback) {
        mHealthAccessor.endCooperation(
                status -> {
                    successCallback.onSuccess();
                },
                status -> {
                    failureCallback.onFail(status);
                }
        );
    }

    public interface SuccessCallback {
        void onSuccess();
    }

    public interface FailureCallback {
        void onFail(Status status);
    }
}
