/*
 * Wraps the meal-record endpoints: reading meal records page by page, updating, adding and
 * deleting a record, and loading the calorie matrix. The loadData overload without an offset is
 * the main read path. On a synchronous call it repeatedly sends GET_MEAL with a growing offset,
 * parses each page with GetMeal.parseEntity and gathers the records into one
 * GetMealResponseEntity. The update, add, delete and calorie-matrix methods always send through
 * WebRequestAgent.sendRequest and return nothing. Every request carries the access token read from
 * UserDefault at call time.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.application.WebPFMealRecordsApp.GetMeal;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetMealResponseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.web.WebMealRecordEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebMealRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WebPFMealRecords extends BaseAppModel {
    /**
     * Largest count sent in one page request, and also the step by which the offset advances after
     * each page.
     */
    private static final int PAGE_COUNT = 100;   // ページ毎の件数

    public WebPFMealRecords(Context context){
        super(context);
    }

    //////////////////////////////////////////////
    // Web通信用メソッド
    //////////////////////////////////////////////
    /**
     Meal Record情報をWEBから取得する
     @param  isAsync 非同期かどうか
     * @param  from オプション。　from日付 (YYYY-MM-DD)
     * @param  to  オプション。　to日付 (YYYY-MM-DD)
     * @param  count オプション。　取得件数
     * @param  offset　　オプション。　offset
     * @param  sort　　オプション。 sort
     * @return Web応答結果
     */
    @Deprecated
    public WebResponseEntity loadData(boolean isAsync, String from, String to, int count, int offset, String sort){
        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_MEAL);
        // URL parameters are count, offset, sort in that order. This form fetches exactly one page
        // and returns null when isAsync is true.
        webRequest.setUrlParams(new String[]{Integer.toString(count),Integer.toString(offset),sort});
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("from",from);
        queryParam.put("to",to);
        webRequest.setQueryParams(queryParam);
        webRequest.setAccessToken(UserDefault.getAccessToken());
        WebResponseEntity ret = null;
        if  (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), webRequest,true);
        }else{
            ret = WebRequestAgent.sendRequestThread(getContext(), webRequest,true);
        }

        return ret;
    }

    /**
     * Fetches up to count meal records starting at offset 0; a count of 0 means all the records
     * the server reports in its total. On an asynchronous call only one request is sent, and the
     * returned entity holds neither records nor a response.
     */
    public GetMealResponseEntity loadData(boolean isAsync, String from, String to, int count, String sort){
        LogUtils.d(LogUtils.m() + ":" );
        GetMealResponseEntity getMealResponseEntity = new GetMealResponseEntity();

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_MEAL);
        String c = Integer.toString(count);

        /*
         Main Thread の時は、100件ごとに処理
         Sub Thread の時は、すべて取得
          */

        if (count == 0 || count > PAGE_COUNT){
            // A count of 0 or above PAGE_COUNT is clamped for the first page, so 753 and 0 both
            // start by asking for "100". Counts from 1 to 100 are sent as given.
            c = String.valueOf(PAGE_COUNT);
        }
        webRequest.setUrlParams(new String[]{c,Integer.toString(0),sort});
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("from",from);
        queryParam.put("to",to);
        webRequest.setQueryParams(queryParam);

        webRequest.setAccessToken(UserDefault.getAccessToken());
        WebResponseEntity response;
        if  (isAsync == true){
            WebRequestAgent.sendRequest(getContext(), webRequest,true);
        }else{
            // Records from every page accumulate here. targetCount tracks how many records are
            // still wanted, and offsetCount holds the offset of the next page.
            List<WorkMealRecordEntity>  mealRecordEntities = new ArrayList<>();
            int targetCount = count;
            int offsetCount = 0;

            for(;;) {

                // Each pass sends the URL parameters that the previous pass left on the same
                // request object.
                response = WebRequestAgent.sendRequestThread(getContext(), webRequest, true);
                // A missing or failed response stops paging. Records already gathered are kept,
                // and this failed response is the one stored in the result.
                if (response == null || response.isOk() == false) {
                    break;
                }

                // The same response is parsed twice: here for the server's total, which the
                // count-0 branch needs, and by parseEntity for the records.
                WebMealRecordsEntity recordsEntity = GsonHelper.fromJson(response,WebMealRecordsEntity.class);

                LogUtils.d(LogUtils.m() + ":" + recordsEntity.getTotal() + ":"+ offsetCount);

                List<WorkMealRecordEntity>  entities = GetMeal.parseEntity(response);
                for (WorkMealRecordEntity e :entities) {
                    mealRecordEntities.add(e);
                }

                //次回のオフセットを設定する
                offsetCount += PAGE_COUNT;
                String o = Integer.toString(offsetCount);

                //ページ数は固定
                if (count > PAGE_COUNT){
                    // Next page size is the smaller of PAGE_COUNT and what remains after this
                    // page. Trace for 253: after page 1 the size is min(100,153)=100 and 153
                    // remain; after page 2 the size is 53 and 53 remain, fetched at offset 200;
                    // after page 3 the remainder becomes -47 and the loop ends. The requests asked
                    // for 100+100+53 records.
                    c = String.valueOf(Math.min(PAGE_COUNT, targetCount - PAGE_COUNT));

                    //指定数より大きい場合は、あと何件取れるかを　Countに設定
                    // 例：指定７５３件の場合、初回　1〜１００まで取得するので、残り件数から　１００　を差し引く
                    targetCount -= PAGE_COUNT;
                }
                //取得数が指定0の場合は、トータル数からページ数を差し引いた数を設定
                // 例0件の場合、初回　1〜１００まで取得するので、トータル数　－　１００　（100）を指定する
                else if (count == 0){
                    c = String.valueOf(PAGE_COUNT);
                    // For count 0 the remainder is recomputed from the server's total on each
                    // page. With a total of 250 it is 150 after page 1 and 50 after page 2; page 3
                    // is fetched at offset 200, and the loop then stops at -50.
                    targetCount = recordsEntity.getTotal() - offsetCount;
                }else{
                    // Counts from 1 to PAGE_COUNT fit in the first page, so no further request is
                    // sent.
                    break;
                }

                webRequest.setUrlParams(new String[]{c,o,sort});

                //取得総件数を超えている場合は、抜ける
                if (targetCount <= 0)
                    break;
            }

            //取得したレコードを設定
            getMealResponseEntity.setRecords(mealRecordEntities);
            // response is the last one received, which is the failed one if paging stopped on an
            // error.
            getMealResponseEntity.setWebResponseEntity(response);
        }

        return getMealResponseEntity;
    }


    /**
     指定したIDのMeal Record情報をWEBで更新する
     @param  id:更新したいMeal Records情報のID
     @param  date:オプション。　食事を摂った日付 (YYYY-MM-DD)
     @param  startTime:オプション。　食事を開始時間 (hh:mm:ss)
     @param  type:オプション。　進捗
     @param  amount:オプション。 食べた量
     @param  calorieIn:オプション。 摂取カロリー
     */
    public void updateData(String id, String date, String startTime, String type,String amount,Long calorieIn){
        LogUtils.d(LogUtils.m() + ":" );
        // A null or empty id throws InvalidArgumentException; the id is the only URL parameter.
        if  (StringUtils.isEmpty(id)) throw new InvalidArgumentException();

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.SET_MEAL);
        WebMealRecordEntity mealRecordEntity = new WebMealRecordEntity();
        mealRecordEntity.setDate(date);
        mealRecordEntity.setStart_time(startTime);
        mealRecordEntity.setType(type);
        mealRecordEntity.setAmount(amount);
        mealRecordEntity.setCalorie_in(calorieIn);
        // Gson leaves null fields out by default, so only the non-null optional values are sent.
        webRequest.setJsonBody(new Gson().toJson(mealRecordEntity));
        webRequest.setUrlParams(new String[]{id});
        webRequest.setAccessToken(UserDefault.getAccessToken());

        // There is no synchronous form: this method always uses the asynchronous send and returns
        // no result.
        WebRequestAgent.sendRequest(getContext(), webRequest,true);
    }


    /**
     Meal Record情報をWEBに登録する
     @param date:食事を摂った日付 (YYYY-MM-DD)
     @param startTime:食事を開始時間 (hh:mm:ss)
     @param type:進捗
     @param amount:オプション。 食べた量
     @param calorieIn:オプション。 摂取カロリー
     */
    public void storeData(String date, String startTime, String type,String amount,Long calorieIn){
        LogUtils.d(LogUtils.m() + ":" );
        WebRequestEntity webRequest = new WebRequestEntity();
        // No URL parameter is set because the new record has no ID yet.
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_MEAL);
        WebMealRecordEntity mealRecordEntity = new WebMealRecordEntity();
        mealRecordEntity.setDate(date);
        mealRecordEntity.setStart_time(startTime);
        mealRecordEntity.setType(type);
        mealRecordEntity.setAmount(amount);
        mealRecordEntity.setCalorie_in(calorieIn);
        webRequest.setJsonBody(new Gson().toJson(mealRecordEntity));
        webRequest.setAccessToken(UserDefault.getAccessToken());

        WebRequestAgent.sendRequest(getContext(), webRequest,true);
    }

    /**
     指定したIDのMeal Record情報をWEBから削除する
     * @param  id: 削除したいMeal Record情報のID
     */
    public void removeData(String id){
        LogUtils.d(LogUtils.m() + ":" );
        // Uses the same id check as updateData. The delete request carries no body.
        if (StringUtils.isEmpty(id)) throw new InvalidArgumentException();

        WebRequestEntity webRequest = new WebRequestEntity();
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.DEL_MEAL);
        webRequest.setUrlParams(new String[]{id});
        webRequest.setAccessToken(UserDefault.getAccessToken());
        WebRequestAgent.sendRequest(getContext(), webRequest,true);
    }

    /**
     カロリーマトリックス情報をWEBから取得する
     */
    public void loadCalorieMatrix(){
        LogUtils.d(LogUtils.m() + ":" );
        WebRequestEntity webRequest = new WebRequestEntity();
        // Needs nothing beyond the request code and the access token.
        webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_CALORIE_MATRIX);
        webRequest.setAccessToken(UserDefault.getAccessToken());
        WebRequestAgent.sendRequest(getContext(), webRequest,true);
    }
}
