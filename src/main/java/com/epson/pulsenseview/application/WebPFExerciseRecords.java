/*
 * Manages exercise records on the web platform: paged loading, adding, updating and deleting, plus
 * uploading raw exercise data from a device. Each method builds a WebRequestEntity with its own
 * request code and the access token from UserDefault. All methods except uploadDeviceData send
 * through WebRequestAgent.sendRequest and return nothing. updateData and removeData need a record
 * id, which goes in the URL, while storeData takes none. uploadDeviceData builds a multipart
 * request whose binary part is first stored in the local database and referred to by row id.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.WebExerciseRecordEntity;
import com.epson.pulsenseview.entity.webrequest.DevicePulseEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webrequest.product;
import com.epson.pulsenseview.entity.webrequest.uploader;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBinaryBodyRecordsModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WebPFExerciseRecords extends BaseAppModel {

    public WebPFExerciseRecords(Context context) {
        super(context);
    }


    public void loadData(String from, String to, int limit, int offset, String lastRecordId) {
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_EXERCISE);
        // The URL parameters are positional: limit, offset, then lastRecordId. For example, limit
        // 20 and offset 40 give "20" and "40", followed by lastRecordId, which is passed through
        // unchecked.
        String[] urlList = {
                Integer.toString(limit),
                Integer.toString(offset),
                lastRecordId
        };
        requestEntity.setUrlParams(urlList);
        // The date range goes in the query string under the keys from and to, not in the URL path.
        Map<String, String> queryList = new HashMap<>();
        queryList.put("from", from);
        queryList.put("to", to);
        requestEntity.setQueryParams(queryList);
        requestEntity.setAccessToken(UserDefault.getAccessToken());

        // 開始【Web:GetExercise】
        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }


    public void updateData(
            String recordId, String startDate, String startTime,
            String endDate, String endTime,
            String type, Long exerciseCalorieOut) {
        // StringUtils.isEmpty is true for both null and "", so either is rejected before anything
        // is built; the record id is what addresses the record in the URL.
        if (StringUtils.isEmpty(recordId)) {
            throw new InvalidArgumentException();
        }

        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.SET_EXERCISE);

        // jsonを作成
        WebExerciseRecordEntity entity = new WebExerciseRecordEntity();
        entity.setStart_date(startDate);
        entity.setStart_time(startTime);
        entity.setEnd_date(endDate);
        entity.setEnd_time(endTime);
        entity.setType(type);
        entity.setExercise_calorie_out(exerciseCalorieOut);

        // Gson serializes the new start, end, type and calorie values as the body; the record id
        // travels only in the URL.
        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);

        // URLパラメータ準備
        String[] urlList = {
                recordId,
        };
        requestEntity.setUrlParams(urlList);

        requestEntity.setAccessToken(UserDefault.getAccessToken());

        // 開始【Web:SetExercise】
        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }


    public void storeData(
            String startDate, String startTime, String endDate, String endTime,
            String type, Long exerciseCalorieOut) {
        // Uses the same body shape as updateData, but under ADD_EXERCISE and with no URL
        // parameters, so no record id is needed.
        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_EXERCISE);

        // jsonを作成
        WebExerciseRecordEntity entity = new WebExerciseRecordEntity();
        entity.setStart_date(startDate);
        entity.setStart_time(startTime);
        entity.setEnd_date(endDate);
        entity.setEnd_time(endTime);
        entity.setType(type);
        entity.setExercise_calorie_out(exerciseCalorieOut);

        String jsonBody = new Gson().toJson(entity);
        requestEntity.setJsonBody(jsonBody);

        requestEntity.setAccessToken(UserDefault.getAccessToken());

        // 開始【Web:AddExercise】
        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }


    public void removeData(String recordId) {
        // Rejects a null or empty id; the delete request then carries only that id in the URL and
        // has no body.
        if (StringUtils.isEmpty(recordId)) {
            throw new InvalidArgumentException();
        }

        WebRequestEntity requestEntity = new WebRequestEntity();
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.DEL_EXERCISE);

        // URLパラメータ準備
        String[] urlList = {
                recordId,
        };
        requestEntity.setUrlParams(urlList);

        requestEntity.setAccessToken(UserDefault.getAccessToken());

        // 開始【Web:DelExercise】
        WebRequestAgent.sendRequest(getContext(), requestEntity, true);
    }

    public WebResponseEntity uploadDeviceData(boolean background,
                                 String productName, String productModel, String productDestination, String baseLang, String productServiceType, String productSerial, String productFwVersion,
                                 String uploaderVersion, String uploaderOs, byte[] data) {

        WebRequestEntity requestEntity = new WebRequestEntity();
        // Multipart mode is set so that the JSON and the binary go out as two parts, named meta
        // and binary below.
        requestEntity.setMultipart(true);
        requestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_DEVICE_EXERCISE);

        // jsonを作成
        {
            // The metadata nests the product (name, model, destination, base language, service
            // type, serial, firmware version) and the uploader (version, OS) in one
            // DevicePulseEntity.
            product pr = new product();
            pr.setName(productName);
            pr.setModel(productModel);
            pr.setDestination(productDestination);
            pr.setBase_language(baseLang);
            pr.setService_type(productServiceType);
            pr.setSerial(productSerial);
            pr.setFw_version(productFwVersion);
            uploader uploader = new uploader();
            uploader.setVersion(uploaderVersion);
            uploader.setOs(uploaderOs);
            DevicePulseEntity devicePulseEntity = new DevicePulseEntity();
            devicePulseEntity.setProduct(pr);
            devicePulseEntity.setUploader(uploader);
            requestEntity.setJsonBody(new Gson().toJson(devicePulseEntity));
            requestEntity.setJsonBodyName("meta");
        }

        // binaryデータを一時作成
        {
            // The raw bytes are written into a work table under the ADD_DEVICE_EXERCISE code name.
            // The request holds only the returned row id, not the bytes themselves.
            Database database = Database.open(true);
            Long id = WorkBinaryBodyRecordsModel.insertOne(database, EpsonWebRequestCode.ADD_DEVICE_EXERCISE.toString(), data);
            requestEntity.setBinaryBodyId(id);
            requestEntity.setBinaryBodyName("binary");
        }

        // Unlike the other exercise methods, this request is addressed with the user id.
        String[] urlList = {
                UserDefault.getUserId(),
        };
        requestEntity.setUrlParams(urlList);
        requestEntity.setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity result = null;

        // 開始【ADD_DEVICE_EXERCISE】
        if (background) {
            // background
            WebRequestAgent.sendRequest(getContext(), requestEntity, true);
        } else {
            // not background
            result = WebRequestAgent.sendRequestThread(getContext(), requestEntity, true);
        }

        // Null when background is true, because only the sendRequestThread branch fills result.
        return result;
    }

}
