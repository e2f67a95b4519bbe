/*
 * Wraps the pulse endpoints: reading pulse records page by page and uploading a device's pulse
 * data as a multipart request. Each method stores its WebRequestEntity in the base model through
 * setWebRequest and works on it through getWebRequest. The object being sent is therefore
 * reachable from the model while a call runs, and the paged read checks that object's cancel flag
 * between pages. The paged loadData follows the same count and offset rules as the meal-record
 * reader and also reports the server's total. The upload first saves the binary data in the local
 * database and places only its row ID on the request.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.application.WebPFPulsesApp.GetPulse;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetPulseResponseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.webrequest.DevicePulseEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webrequest.product;
import com.epson.pulsenseview.entity.webrequest.uploader;
import com.epson.pulsenseview.entity.webresponse.WebPulsesEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBinaryBodyRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebPFPulses extends BaseAppModel {
    /**
     * Largest page requested at once, and the step by which the offset advances.
     */
    private static final int PAGE_COUNT = 100;   // ページ毎の件数

    public WebPFPulses(Context context){
        super(context);
    }

    //////////////////////////////////////////////
    // Web通信用メソッド
    //////////////////////////////////////////////
    /**
    心拍情報をWEBから取得する
     @param isAsync 非同期かどうか
     @param from オプション。開始日時を指定する (YYYY-MM-DD)
     @param to オプション。終了日時を指定する (YYYY-MM-DD)
     @param count オプション。取得件数を指定する　例：100
     @param offset オプション。ページングの際にオフセットを指定する　例:50
     @param sort オプション。結果　例：1
    @return WEB応答結果
    */
    @Deprecated
    public WebResponseEntity loadData(boolean isAsync, String from, String to, int count, int offset, String sort){
        // A new entity replaces whatever request the model held, so each call starts fresh.
        this.setWebRequest(new WebRequestEntity());
        getWebRequest().setEpsonWebRequestCode(EpsonWebRequestCode.GET_PULSE);
        getWebRequest().setUrlParams(new String[]{UserDefault.getUserId()});
        String c = Integer.toString(count);
        String o = Integer.toString(offset);

        // The URL parameters actually sent are count, offset, sort, in that order.
        getWebRequest().setUrlParams(new String[]{c, o,sort});

        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("from",from);
        queryParam.put("to",to);
        getWebRequest().setQueryParams(queryParam);
        getWebRequest().setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity response = null;
        // With isAsync true nothing is returned; response stays null.
        if (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), getWebRequest(),true);
        }else{
            response = WebRequestAgent.sendRequestThread(getContext(), getWebRequest(),true);
        }

        return response;
    }

    //////////////////////////////////////////////
    // Web通信用メソッド
    //////////////////////////////////////////////
    /**
     心拍情報をWEBから取得する
     @param isAsync 非同期かどうか
     @param from オプション。　from日付 (YYYY-MM-DD)
     @param to オプション。　to日付 (YYYY-MM-DD)
     @param count オプション。取得件数を指定する　例：100
     @param sort　　オプション。 sort
     @return WEB応答結果
     */
    public GetPulseResponseEntity loadData(boolean isAsync, String from, String to, int count, String sort){
        // Created up front. On an asynchronous call it is returned with no records, total or
        // response set.
        GetPulseResponseEntity getPulseResponseEntity = new GetPulseResponseEntity();

        this.setWebRequest(new WebRequestEntity());
        getWebRequest().setEpsonWebRequestCode(EpsonWebRequestCode.GET_PULSE);
        getWebRequest().setUrlParams(new String[]{UserDefault.getUserId()});
        String c = Integer.toString(count);


        /*
         Main Thread の時は、100件ごとに処理
         Sub Thread の時は、すべて取得
          */

        if (count == 0 || count > PAGE_COUNT){
            // A count of 0 or above PAGE_COUNT starts with a page of PAGE_COUNT. A count of 0
            // means fetch everything up to the server's total.
            c = String.valueOf(PAGE_COUNT);
        }
        String o = Integer.toString(0);

        getWebRequest().setUrlParams(new String[]{c,o,sort});

        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("from",from);
        queryParam.put("to",to);
        getWebRequest().setQueryParams(queryParam);
        getWebRequest().setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity response;
        if (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), getWebRequest(),true);
        }else{

            // Records from all pages collect here. targetCount is how many records are still
            // wanted, and offsetCount is where the next page begins.
            List<WorkPulsesRecordEntity>  pulseRecordEntities = new ArrayList<>();
            int targetCount = count;
            int offsetCount = 0;

            for(;;) {

                response = WebRequestAgent.sendRequestThread(getContext(), getWebRequest(), true);

                // The cancel flag is read only after a response arrives, so a cancel takes effect
                // between pages. Clearing the flag before leaving means it does not stay set on
                // the request the model holds. Records gathered before the cancel are still
                // returned.
                if (getWebRequest().isCancelFlag()){
                    getWebRequest().setCancelFlag(false);
                    break;
                }

                // A missing or failed response ends paging. Earlier pages stay in the result, and
                // this response is the one stored.
                if (response == null || response.isOk() == false) {
                    break;
                }

                WebPulsesEntity recordsEntity = GsonHelper.fromJson(response,WebPulsesEntity.class);

                //総件数を設定
                getPulseResponseEntity.setTotal(recordsEntity.getTotal());

                LogUtils.d(LogUtils.m() + ":" + recordsEntity.getTotal() + ":"+ offsetCount);

                // GetPulse.parseEntity parses the same response a second time, this time for the
                // records.
                List<WorkPulsesRecordEntity> entities = GetPulse.parseEntity(response);

                for (WorkPulsesRecordEntity e : entities) {
                    pulseRecordEntities.add(e);
                }

                //次回のオフセットを設定する
                offsetCount += PAGE_COUNT;
                String o1 = Integer.toString(offsetCount);

                //ページ数は固定数を上限とする
                if (count > PAGE_COUNT){
                    // For counts over PAGE_COUNT the next size is min(PAGE_COUNT, what remains
                    // after this page). With count 150 the first page takes 100; the second asks
                    // for min(100,50)=50 at offset 100; the remainder then turns -50 and the loop
                    // stops.
                    c = String.valueOf(Math.min(PAGE_COUNT, targetCount - PAGE_COUNT));

                    //指定数より大きい場合は、あと何件取れるかを　Countに設定
                    // 例：指定７５３件の場合、初回　1〜１００まで取得するので、残り件数から　１００　を差し引く
                    targetCount -= PAGE_COUNT;
                }
                //取得数が指定0の場合は、トータル数からページ数を差し引いた数を設定
                // 例0件の場合、初回　1〜１００まで取得するので、トータル数　－　１００　（100）を指定する
                else if (count == 0){
                    c = String.valueOf(PAGE_COUNT);
                    // With count 0 the remainder comes from the server's total. For a total of 120
                    // it is 20 after page 1; page 2 is requested at offset 100 with size 100; the
                    // remainder then becomes -80 and paging stops.
                    targetCount = recordsEntity.getTotal() - offsetCount;
                }else{
                    // Counts from 1 to PAGE_COUNT are covered by the single first page.
                    break;
                }
                // The new size and offset are set on the model's request, so the next pass sends
                // them.
                getWebRequest().setUrlParams(new String[]{c,o1,sort});

                //取得総件数を超えている場合は、抜ける
                if (targetCount <= 0)
                    break;
            }

            //取得したレコードを設定
            getPulseResponseEntity.setRecords(pulseRecordEntities);
            // The stored response is the last one received, which may be the failed or cancelled
            // one.
            getPulseResponseEntity.setWebResponseEntity(response);
        }
        return getPulseResponseEntity;
    }


    /**
    脈波情報をWEBにアップロードする
     @param isAsync 非同期かどうか
     @param productName 脈波情報セットする必要あり
     @param productModel 脈波情報セットする必要あり
     @param destinationCode 脈波情報セットする必要あり
     @param baceLanguage 脈波情報セットする必要あり
     @param serviceType 脈波情報セットする必要あり
     @param serialCode 脈波情報セットする必要あり
     @param fw_version 脈波情報セットする必要あり
     @param uploaderVersion 脈波情報セットする必要あり
     @param uploaderOS 脈波情報セットする必要あり
    @return WEB応答結果
    */
    public WebResponseEntity uploadDeviceData(boolean isAsync,String productName,String productModel, String destinationCode,String baceLanguage,String serviceType,String serialCode,String fw_version,String uploaderVersion,String uploaderOS,byte[] binaryData){
        // The request is multipart: a JSON part named "meta" holds the product and uploader
        // details, and a part named "binary" holds the data.
        this.setWebRequest(new WebRequestEntity());
        getWebRequest().setMultipart(true);
        getWebRequest().setEpsonWebRequestCode(EpsonWebRequestCode.ADD_DEVICE_PULSE);

        // Each product and uploader field is copied as given; none is checked for null.
        product product = new product();
        product.setName(productName);
        product.setModel(productModel);
        product.setDestination(destinationCode);
        product.setBase_language(baceLanguage);
        product.setService_type(serviceType);
        product.setSerial(serialCode);
        product.setFw_version(fw_version);

        uploader uploader =  new uploader();
        uploader.setVersion(uploaderVersion);
        uploader.setOs(uploaderOS);

        DevicePulseEntity devicePulseEntity = new DevicePulseEntity();
        devicePulseEntity.setProduct(product);
        devicePulseEntity.setUploader(uploader);

        Gson gson = new Gson();
        getWebRequest().setJsonBody(gson.toJson(devicePulseEntity));
        getWebRequest().setJsonBodyName("meta");

        // The bytes are written to the local database under the ADD_DEVICE_PULSE request code
        // name. Only the returned row ID is placed on the request, not the bytes themselves.
        Long getId  = WorkBinaryBodyRecordsModel.insertOne(Database.open(true), EpsonWebRequestCode.ADD_DEVICE_PULSE.toString(), binaryData);
        getWebRequest().setBinaryBodyId(getId);
        getWebRequest().setBinaryBodyName("binary");

        // The user ID from UserDefault is the only URL parameter.
        getWebRequest().setUrlParams(new String[]{UserDefault.getUserId()});
        getWebRequest().setAccessToken(UserDefault.getAccessToken());

        WebResponseEntity response = null;
        if (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), getWebRequest(),true);
        }else{
            response = WebRequestAgent.sendRequestThread(getContext(), getWebRequest(),true);
        }
        return response;
    }
}
