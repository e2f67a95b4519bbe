/*
 * Asks the user's calculate_goal endpoint for a calculated goal with POST and stores the result as
 * a single row in the work calculate-goal table. getUrl refuses to build a URL when there is no
 * user id. responseProcessing decodes the UTF-8 JSON body with Gson, replaces every existing row
 * and copies the code, the status code from the first status entry and whichever goal values are
 * present. Both calls read UserDefault, so the user id and access token must be set beforehand.
 */
package com.epson.pulsenseview.application.WebPFGoalApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkCalculateGoalRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebGetCalculateGoalResponseEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.webresponse.status;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkCalculateGoalRecordModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GetCalculateGoal extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec
{
    @Override
    public String getUrl()
    {
        // A missing user id stops the request with BadLogicException instead of putting the text
        // null into the path.
        if( UserDefault.getUserId() == null )
        {
            throw new BadLogicException();
        }

        // With user id 42 the finished URL is the AppConfig host followed by
        // /1/wellness/users/42/calculate_goal/.
        String url = AppConfig.getWebPfHostName() + "/1/wellness/users";

        url += "/" + UserDefault.getUserId() + "/calculate_goal/";
        return url;
    }

    @Override
    public HttpMethod getMethod()
    {
        return HttpMethod.POST;
    }

    @Override
    public String getAuthorization()
    {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(final WebResponseEntity entity)
    {
        // Only the GET_CALCULATE_GOAL code is handled; any other code throws BadLogicException
        // naming that code.
        if( entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_CALCULATE_GOAL )
        {
            Gson gson = new Gson();
            WebGetCalculateGoalResponseEntity responseEntity = null;
            // A JSON syntax error or an encoding error is only printed and leaves responseEntity
            // null.
            try
            {
                responseEntity = gson.fromJson( new String( entity.getBody(), "UTF-8" ), WebGetCalculateGoalResponseEntity.class );
            }
            catch( JsonSyntaxException e )
            {
                e.printStackTrace();
            }
            catch( UnsupportedEncodingException e )
            {
                e.printStackTrace();
            }

            // When parsing produced nothing, the method returns before the database is opened, so
            // the previously stored row survives.
            if( responseEntity == null )
            {
                return;
            }

            Database database = Database.open( true );

            // Clearing the table before the insert below means the table holds exactly the one row
            // written by this call.
            WorkCalculateGoalRecordModel.deleteAll( database );

            WorkCalculateGoalRecordEntity workCalculateGoalRecordEntity = new WorkCalculateGoalRecordEntity();
            workCalculateGoalRecordEntity.setCode( responseEntity.getCode() );
            // Only the first entry of the status list is kept, so the response must carry at least
            // one status.
            workCalculateGoalRecordEntity.setStatusCode( responseEntity.getStatus().get(0).getStatus_code() );
            // Without goal_data the row still gets its code and status code, and all goal fields
            // stay unset.
            if( responseEntity.getGoal_data() != null )
            {
                //目標運動エネルギー値
                workCalculateGoalRecordEntity.setGoalTotalCalorieOut( responseEntity.getGoal_data().getGoal_total_calorie_out() );
                //目標運動エネルギー値うち運動による値
                workCalculateGoalRecordEntity.setGoalExerciseCalorieOut( responseEntity.getGoal_data().getGoal_exercise_calorie_out() );
                // The low, mid and high calorie-in values sit one level deeper and are copied only
                // when that nested object exists; otherwise those three fields stay unset.
                if(responseEntity.getGoal_data().getGoal_calorie_in() != null) {
                    //目標摂取カロリ低値
                    workCalculateGoalRecordEntity.setGoalCalorieInLow(responseEntity.getGoal_data().getGoal_calorie_in().getGoal_calorie_in_low());
                    //目標摂取カロリ中値
                    workCalculateGoalRecordEntity.setGoalCalorieInMid(responseEntity.getGoal_data().getGoal_calorie_in().getGoal_calorie_in_mid());
                    //目標摂取カロリー高値
                    workCalculateGoalRecordEntity.setGoalCalorieInHigh(responseEntity.getGoal_data().getGoal_calorie_in().getGoal_calorie_in_high());
                }
                //運動ゾーン時間目標
                workCalculateGoalRecordEntity.setZoneDuration( responseEntity.getGoal_data().getZone_duration() );
            }

            // The row is inserted only after every optional field has been filled in.
            WorkCalculateGoalRecordModel.insertOne( database, workCalculateGoalRecordEntity );
        }
        else
        {
            throw new BadLogicException( "期待してないコード:" + entity.getEpsonWebRequestCode() );
        }
    }

    /**
     * Both headers declare JSON in UTF-8, the same charset responseProcessing uses to decode the
     * body.
     */
    @Override
    public String getAccept()
    {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType()
    {
        return "application/json;charset=utf-8";
    }
}
