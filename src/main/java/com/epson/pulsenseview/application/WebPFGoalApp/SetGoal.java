/*
 * Sends the user's goal to the goal endpoint with PUT and, on a permitted write, keeps only the
 * start and end dates from the reply in the local work goal table. responseProcessing decodes the
 * UTF-8 body with Gson into WebGoalEntity, the same type that GetGoal reads. The URL and the
 * bearer token are built from UserDefault each time they are requested.
 */
package com.epson.pulsenseview.application.WebPFGoalApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.webrequest.WebGoalEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkGoalRecordModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class SetGoal extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec
{
    @Override
    public String getUrl()
    {
        // With user id 42 the URL is the AppConfig host followed by /1/wellness/users/42/goal/,
        // the same path that GetGoal reads with GET.
        String url = AppConfig.getWebPfHostName() + "/1/wellness/users";

        url += "/" + UserDefault.getUserId() + "/goal/";
        return url;
    }

    @Override
    public HttpMethod getMethod()
    {
        return HttpMethod.PUT;
    }

    @Override
    public String getAuthorization()
    {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(final WebResponseEntity entity)
    {
        // Only the SET_GOAL code is handled; any other code throws BadLogicException naming that
        // code.
        if( entity.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_GOAL )
        {
            Gson gson = new Gson();
            WebGoalEntity output = null;
            // A JSON syntax error or an encoding error is only printed and leaves output null.
            try
            {
                output = gson.fromJson( new String( entity.getBody(), "UTF-8" ), WebGoalEntity.class );
            }
            catch( JsonSyntaxException e )
            {
                e.printStackTrace();
            }
            catch( UnsupportedEncodingException e )
            {
                e.printStackTrace();
            }

            // The local goal row is replaced only when isResultDbWrite is set and the body
            // parsed. Otherwise the previous row stays.
            if ( entity.isResultDbWrite() && output != null )
            {
                Database database = Database.open( true );
                // Every goal row is removed and replaced by a single row that holds only the start
                // and end dates. Name, body and activity values from the reply are not set on it.
                WorkGoalRecordModel.deleteAll( database );

                WorkGoalRecordEntity workGoalCaloriesBurnedRecordEntity = new WorkGoalRecordEntity();
                workGoalCaloriesBurnedRecordEntity.setStartDate( output.getStart_date() );
                workGoalCaloriesBurnedRecordEntity.setEndDate( output.getEnd_date() );

                WorkGoalRecordModel.insertOne( database, workGoalCaloriesBurnedRecordEntity );
            }
        }
        else
        {
            throw new BadLogicException( "期待してないコード:" + entity.getEpsonWebRequestCode() );
        }
    }

    /**
     * Accept and Content-Type both declare JSON in UTF-8, which matches the decoding in
     * responseProcessing.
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
