/*
 * Syncs the user's body profile (sex, height, weight, birthday and activity level) between the
 * device and the app after reading the device's bio information. When changeUser is set, or when
 * DateTimeConvertHelper judges the device's weight timestamp against the newest local weight
 * record, app preference values are copied into the model and written to the device. Otherwise the
 * device's values are sent to the web platform in order: account, basic info, then weight. After
 * each successful web step, values are copied from the matching local database table into
 * preferences. Outcomes reach the three protected hooks, which have empty bodies here.
 */
package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.CalorieHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.Date;
import java.util.List;

public class BleBioInformationWritebackHelper implements IWritebackHelper {

    /**
     * When true, app values win without any timestamp comparison.
     */
    private boolean mChangeUser;
    /**
     * Context handed to the web platform clients in the server branch.
     */
    FragmentActivity mActivity;
    BleReader reader = new BleReader();
    BleWriter writer = new BleWriter();

    @Override
    public final void writeback(FragmentActivity activity, boolean changeUser) {
        readBioInformation();

        // Both fields are read later, inside the read callback, by updateBioInformation and the
        // web calls.
        mActivity = activity;
        mChangeUser = changeUser;
    }

    private void readBioInformation(){
        reader.read(new BleReader.BioInformationCallback() {
            @Override
            public void onReadComplete(LocalError error, DataClassId dataClassId, BioInformationModel result) {
                if(error != LocalError.ERROR_NONE){
                    LogUtils.f("BioInformation read fail");

                    onReadError(error);
                    return;
                }

                LogUtils.f("BioInformation read success");

                updateBioInformation(result);
            }
        });
    }

    private void updateBioInformation(BioInformationModel model) {

        // isLatest true means the app's values are written to the device. False means the device's
        // values are sent to the server.
        boolean isLatest = false;
        if (mChangeUser) {

            isLatest = true;
        } else {
            // If no local weight record exists, updateDate and weightRegisterAt stay null when
            // they reach the comparison.
            long updateAt = model.getWeightLastUpdateAt();
            String updateDate = null;
            String weightRegisterAt = null;

            List<WorkBodyWeightRecordEntity> weightLastRecords = WorkBodyWeightRecordsModel.selectRecent(Database.open(true));

            if(weightLastRecords != null && !weightLastRecords.isEmpty()) {
                updateDate = weightLastRecords.get(0).getDate();
                weightRegisterAt = weightLastRecords.get(0).getUpdatedAtTime();
            }

            isLatest = DateTimeConvertHelper.isServerUpdateAtLatestDate(updateAt, updateDate, weightRegisterAt);
        }

        if(isLatest) {

            // Any stored gender except "2", including null, becomes device sex 1. "2" becomes 0.
            boolean gender = !"2".equals(PreferencesUtils.getString(PreferencesKey.GENDER));
            model.setSex(gender ? 1 : 0);

            String heightString = PreferencesUtils.getString(PreferencesKey.HEIGHT);
            int height = -1;

            if (heightString != null) {

                try {
                    // The stored text has its dot removed to give an integer. For example,
                    // "165.50" becomes 16550, which passes the 10000 to 24000 check. Text that
                    // fails to parse leaves -1, which fails the check and keeps the device's
                    // height.
                    height = Integer.valueOf(heightString.replace(".", ""));
                } catch (NumberFormatException e) {

                }

                if (10000 <= height && height <= 24000) {

                    model.setHeight(height);

                } else {
                    LogUtils.e("invalid value: height =" + height);
                }

            } else {
                // With no stored height, 7000 is written.
                model.setHeight(7000);
            }

            String weightString = PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT);
            int weight;
            // With no stored weight, the model keeps the device's weight. Otherwise the dot is
            // removed the same way: "65.00" becomes 6500, which is inside 3000 to 18000.
            if (weightString != null) {
                weight = -1;
                try {
                    weight = Integer.valueOf(weightString.replace(".", ""));
                } catch (NumberFormatException e) {

                }

                if (3000 <= weight && weight <= 18000) {

                    model.setWeight(weight);

                } else {
                    LogUtils.e("invalid value: weight =" + weight);
                }

            }

            String dayOfBirth = PreferencesUtils.getString(PreferencesKey.BIRTHDAY);
            try {

                // An unparseable birthday throws InvalidArgumentException, which is caught below.
                // In that case, and when year, month or day is out of range, the device's birthday
                // is kept.
                SimpleDate birthday = new SimpleDate(dayOfBirth);

                int y, m, d;
                y = birthday.getYear();
                m = birthday.getMonth();
                d = birthday.getDay();

                if (1901 <= y && y <= 2089
                        && 1 <= m && m <= 12
                        && 1 <= d && d <= 31) {

                    model.setBirthday(birthday);
                } else {

                    LogUtils.e("invalid value: dayOfBirth =" + dayOfBirth);
                }

            } catch (InvalidArgumentException e) {

                e.printStackTrace();
                LogUtils.e("invalid value: dayOfBirth =" + dayOfBirth);
            }


            int activityLevel;
            activityLevel = PreferencesUtils.getInt(PreferencesKey.ACTIVITY_LEVEL);

            // The converted factor is written only when it lies between 150 and 200. Otherwise the
            // device value stays and the raw preference level is logged.
            int activityLevelFactor = CalorieHelper.toActivityLevelFactorInIntMultipliedBy100(activityLevel);
            if (150 <= activityLevelFactor && activityLevelFactor <= 200) {

                model.setPhysicalAcitivityLevel(activityLevelFactor);

            } else {

                LogUtils.e("invalid value: PhysicalAcitivityLevel =" + activityLevel);

            }

            writeBioInformation(model);
        } else {

            // The web calls return their responses directly, so this branch finishes inside the
            // read callback. A null response is reported as WEB_COMMUNICATION_FAIL.
            WebResponseEntity res = updateServerBioInformation(model);
            if(res != null && res.isOk()) {
                onWriteAfter(res.getLocalError());

                LogUtils.f("Target write success");
            }
            else {
                onWriteError(res == null ? LocalError.WEB_COMMUNICATION_FAIL : res.getLocalError());

                LogUtils.f("Target write fail");
            }
        }
    }

    /**
     * Stops at the first null or failed response and returns it. A failed account update therefore
     * skips basic info and weight.
     */
    private WebResponseEntity updateServerBioInformation(BioInformationModel model) {
        WebResponseEntity result = updateAccount(model);

        if(result != null && result.isOk()) {
            result = updateBasicInfo(model);
        } else { return result; }

        if(result != null && result.isOk()) {
            result = addWeight(model);
        } else { return result; }

        return result;
    }

    private WebResponseEntity updateBasicInfo(BioInformationModel model) {
        StringBuilder builder = new StringBuilder();
        // A dot is inserted after the third digit, so 17000 is sent as "170.00".
        builder.append(model.getHeight());
        builder.insert(3, ".");

        long physicalActivityLevelId = CalorieHelper.convertActivityLevelDeviceToServer(model.getPhysicalAcitivityLevel());

        WebPFBasicInfo webPFBasicInfo = new WebPFBasicInfo(mActivity);
        WebResponseEntity result = webPFBasicInfo.updateData(false, true, builder.toString(), physicalActivityLevelId);

        if(result != null && result.isOk())
        {
            // Non-null fields of the first basic info row overwrite HEIGHT and ACTIVITY_LEVEL. A
            // null field leaves its preference untouched.
            List<WorkBasicInfoRecordEntity> list = WorkBasicInfoRecordModel.selectAll(Database.open(true));

            if(list.size() > 0){
                if(list.get(0).getHeight() != null){
                    PreferencesUtils.setString(PreferencesKey.HEIGHT, list.get(0).getHeight());
                }
                if(list.get(0).getPhysicalActivityLevel() != null){
                    PreferencesUtils.setLong(PreferencesKey.ACTIVITY_LEVEL, list.get(0).getPhysicalActivityLevel());
                }
            }
        }

        return result;
    }

    private WebResponseEntity addWeight(BioInformationModel model) {
        String weightValue = null;
        int weight = model.getWeight();
        // A weight of 0 leaves weightValue null. Otherwise two decimals are restored: 6500 becomes
        // "65.00", and 10500 becomes "105.00".
        if(weight != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(weight);
            if (weight < 10000)
                builder.insert(2, ".");
            else
                builder.insert(3, ".");

            weightValue = builder.toString();
        }

        // convert Date
        SimpleDate registerAt = new SimpleDate(DateTimeConvertHelper.convertDeviceUpdateAt(model.getWeightLastUpdateAt()));

        // A zero device timestamp is replaced by the current date.
        if(model.getWeightLastUpdateAt() == 0) {
            registerAt = new SimpleDate(new Date());
        }

        String dateString = null;

        List<WorkBodyWeightRecordEntity> latestRecord = WorkBodyWeightRecordsModel.selectRecent(Database.open(true));
        if (latestRecord != null && !latestRecord.isEmpty()) {
            dateString = latestRecord.get(0).getDate();
        }

        WebResponseEntity result;
        // When the newest local record has the same date text as registerAt, that record is
        // updated by its id. Otherwise a new record is stored.
        if(dateString != null && registerAt.toString().equals(dateString)) {
            // update server (replace)
            WebPFWeightRecords webPFWeightRecords = new WebPFWeightRecords(mActivity);
            result = webPFWeightRecords.updateData(false, latestRecord.get(0).getId(), latestRecord.get(0).getDate(), weightValue);
        } else {
            // add server (insert)
            WebPFWeightRecords webPFWeightRecords = new WebPFWeightRecords(mActivity);
            result = webPFWeightRecords.storeData(false, registerAt.toString(), weightValue);
        }

        if(result != null && result.isOk())
        {
            // The first row's value becomes CURRENT_WEIGHT.
            List<WorkBodyWeightRecordEntity> list = WorkBodyWeightRecordsModel.selectAll(Database.open(true));

            if(list.size() > 0){
                PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, list.get(0).getValue());
            }
        }

        return result;
    }

    private WebResponseEntity updateAccount(BioInformationModel model) {
        String gender;
        // This is the inverse of the mapping in updateBioInformation: sex 0 sends "2", and any
        // other value sends "1".
        gender = model.getSex() == 0 ? "2" : "1" ;

        // a web gender other than "1" or "2" is kept as it is
        String webGender = PreferencesUtils.getString(PreferencesKey.WEB_GENDER);
        if("1".equals(webGender) || "2".equals(webGender))
            webGender = gender;

        String dateOfBirth;
        dateOfBirth = model.getBirthday().toString();

        WebPfUsers webPfUsers = new WebPfUsers(mActivity);
        // Only gender and date of birth are passed. All other account fields are null.
        WebResponseEntity result = webPfUsers.updateData(false, true, null, null, null, null, webGender, dateOfBirth, null, null);

        if(result != null && result.isOk())
        {
            // Get Account Information From Database
            List<WorkAccountRecordEntity> listedAccounts = WorkAccountRecordModel.selectAll(Database.open(true));

            if(listedAccounts.size() > 0){
                // phone gender follows the account's sex
                PreferencesUtils.setString(PreferencesKey.GENDER, "2".equals(listedAccounts.get(0).getSex())? "2" : "1");
                // WEB_GENDER keeps the account's raw sex value, while GENDER is narrowed to "1" or
                // "2".
                PreferencesUtils.setString(PreferencesKey.WEB_GENDER, listedAccounts.get(0).getSex());

                PreferencesUtils.setString(PreferencesKey.BIRTHDAY, listedAccounts.get(0).getDateOfBirth());
            }
        }

        return result;
    }

    private void writeBioInformation(BioInformationModel model){
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, int processSize, boolean isFinished) {
                if(!error.isSuccess()){

                    LogUtils.f("BioInformation write fail");

                    onWriteError(error);
                    return;
                }

                LogUtils.f("BioInformation write success");

                onWriteAfter(error);
            }
        });
    }

    /**
     * A subclass overrides these hooks. Without an override, outcomes are only logged.
     */
    protected void onReadError(LocalError error) {
    }

    protected void onWriteAfter(LocalError error) {
    }

    protected void onWriteError(LocalError error) {
    }

}
