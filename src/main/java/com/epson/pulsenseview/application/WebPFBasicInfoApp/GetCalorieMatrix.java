/*
 * Reads the user's calorie matrix with a GET. When the reply has the GET_CALORIE_MATRIX code and
 * isOk holds, its UTF-8 JSON is parsed into a CalorieMatrixEntity. A parsed entity replaces the
 * contents of the work calorie-matrix table. The table is emptied, then one row is inserted for
 * each meal time zone present in the reply, out of breakfast, lunch, dinner, alcohol and other.
 * Unlike the basic-info request, this write does not depend on isResultDbWrite and runs without a
 * transaction.
 */
package com.epson.pulsenseview.application.WebPFBasicInfoApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkCalorieMatrixRecordEntity;
import com.epson.pulsenseview.entity.webresponse.CalorieMatrixEntity;
import com.epson.pulsenseview.entity.webresponse.MealTimeZone;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkCalorieMatrixRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GetCalorieMatrix extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {
        String hostname = AppConfig.getWebPfHostName();
        String urlStr = hostname + "/1/wellness/users";
        // Result is host + "/1/wellness/users/<userId>/meals/calorie_matrix/".
        urlStr = urlStr + "/" + UserDefault.getUserId() + "/meals/calorie_matrix/";
        return urlStr;
    }


    public HttpMethod getMethod(){
        return HttpMethod.GET;
    }


    @Override
    public String getAuthorization(){
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity webResponseEntity){

        CalorieMatrixEntity entity = null;
        Gson gson = new Gson();

        EpsonWebRequestCode epsonCode = webResponseEntity.getEpsonWebRequestCode();
        // A wrong code throws BadLogicException before isOk or the body is looked at.
        if (epsonCode != EpsonWebRequestCode.GET_CALORIE_MATRIX) {
            throw new BadLogicException("期待してないコード:" + webResponseEntity.getEpsonWebRequestCode());
        }

        // A reply that is not OK leaves entity null. The table below is then not touched and keeps
        // its earlier rows.
        if (webResponseEntity.isOk()) {
                // A JSON syntax error or an unsupported encoding is printed and swallowed. The
                // entity stays null, so the same no-write path applies.
                try {
                    entity = gson.fromJson(new String(webResponseEntity.getBody(), "UTF-8"), CalorieMatrixEntity.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }

        if (entity != null){
            Database db = Database.open(true);
            // Clearing first means a zone missing from this reply does not keep a row from an
            // earlier fetch.
            WorkCalorieMatrixRecordsModel.deleteAll(db);

            MealTimeZone mealTimeZone = null;
            // One record object is reused for every zone. Each block sets the zone name and the
            // heavy, normal and light values before its insertOne call, so those four values never
            // carry over from the previous zone.
            WorkCalorieMatrixRecordEntity matrixRecordEntity = new WorkCalorieMatrixRecordEntity();

            // Each zone is checked on its own. For example, a reply with only breakfast and dinner
            // produces two rows, tagged "breakfast" and "dinner", and the three null zones insert
            // nothing.
            if (entity.getBreakfast() != null){
                mealTimeZone = entity.getBreakfast();

                // The stored zone tag is a fixed literal chosen by this block, not a value read
                // from the reply.
                matrixRecordEntity.setMealTimeZone("breakfast");
                matrixRecordEntity.setHeavy(mealTimeZone.getHeavy());
                matrixRecordEntity.setNormal(mealTimeZone.getNormal());
                matrixRecordEntity.setLight(mealTimeZone.getLight());
                WorkCalorieMatrixRecordsModel.insertOne(db, matrixRecordEntity);
            }

            if (entity.getLunch() != null){
                mealTimeZone = entity.getLunch();

                matrixRecordEntity.setMealTimeZone("lunch");
                matrixRecordEntity.setHeavy(mealTimeZone.getHeavy());
                matrixRecordEntity.setNormal(mealTimeZone.getNormal());
                matrixRecordEntity.setLight(mealTimeZone.getLight());
                WorkCalorieMatrixRecordsModel.insertOne(db, matrixRecordEntity);
            }

            if (entity.getDinner() != null){
                mealTimeZone = entity.getDinner();

                matrixRecordEntity.setMealTimeZone("dinner");
                matrixRecordEntity.setHeavy(mealTimeZone.getHeavy());
                matrixRecordEntity.setNormal(mealTimeZone.getNormal());
                matrixRecordEntity.setLight(mealTimeZone.getLight());
                WorkCalorieMatrixRecordsModel.insertOne(db, matrixRecordEntity);
            }

            // Alcohol is stored as its own zone row, with the same heavy, normal and light layout
            // as the meals.
            if (entity.getAlcohol()!= null){
                mealTimeZone = entity.getAlcohol();

                matrixRecordEntity.setMealTimeZone("alcohol");
                matrixRecordEntity.setHeavy(mealTimeZone.getHeavy());
                matrixRecordEntity.setNormal(mealTimeZone.getNormal());
                matrixRecordEntity.setLight(mealTimeZone.getLight());
                WorkCalorieMatrixRecordsModel.insertOne(db, matrixRecordEntity);
            }

            // The "other" zone is the last of the five possible rows, so a reply with every zone
            // present yields five inserts.
            if (entity.getOther() != null){
                mealTimeZone = entity.getOther();

                matrixRecordEntity.setMealTimeZone("other");
                matrixRecordEntity.setHeavy(mealTimeZone.getHeavy());
                matrixRecordEntity.setNormal(mealTimeZone.getNormal());
                matrixRecordEntity.setLight(mealTimeZone.getLight());
                WorkCalorieMatrixRecordsModel.insertOne(db, matrixRecordEntity);
            }


        }

    }

    @Override
    public String getAccept(){
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType(){
        // Returns null because the GET sends no request body.
        return null;
    }
}
