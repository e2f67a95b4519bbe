/*
 * Reads the user's stored goal with GET from the goal endpoint and copies it into the work goal
 * table. responseProcessing passes the body to parseEntity, which maps the parsed WebGoalEntity to
 * a list of zero or one WorkGoalRecordEntity. Then, only when the response allows a database
 * write, it replaces all rows and inserts the list inside a transaction. parseEntity is public and
 * static, so the same body-to-record mapping can be used without writing anything. getContentType
 * returns null, which matches a GET that sends no body.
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
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkGoalRecordModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GetGoal extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec
{
    @Override
    public String getUrl()
    {
        // Without a user id the URL cannot be formed, so BadLogicException is thrown before any
        // path is built.
        if( UserDefault.getUserId() == null )
        {
            throw new BadLogicException();
        }
        // With user id 42 the finished URL is the AppConfig host followed by
        // /1/wellness/users/42/goal/.
        String url = AppConfig.getWebPfHostName() + "/1/wellness/users";
        url += "/" + UserDefault.getUserId() + "/goal/";
        return url;
    }

    @Override
    public HttpMethod getMethod()
    {
        return HttpMethod.GET;
    }

    @Override
    public String getAuthorization()
    {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(final WebResponseEntity entity)
    {
        // Only the GET_GOAL code is handled; any other code throws BadLogicException naming that
        // code.
        if( entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_GOAL )
        {
            // The body is parsed before the write flag is checked, so the list is built even when
            // nothing is stored.
            List< WorkGoalRecordEntity > workGoalRecordEntityList = parseEntity( entity );

            // データが作成されている場合のみ更新
            if( entity.isResultDbWrite() )
            {
                Database database = Database.open( true );

                // All rows are cleared first, so an empty list from parseEntity leaves the table
                // empty when a write is allowed.
                WorkGoalRecordModel.deleteAll( database );

                // endTransaction sits in finally so the transaction is closed even if an insert
                // throws, and setTransactionSuccessful is reached only after every insert has
                // returned.
                database.beginTransaction();

                try
                {
                    for( WorkGoalRecordEntity workGoalRecordEntity : workGoalRecordEntityList )
                    {
                        WorkGoalRecordModel.insertOne( database, workGoalRecordEntity );
                    }

                    database.setTransactionSuccessful();
                }
                finally
                {
                    database.endTransaction();
                }
            }
        }
        else
        {
            throw new BadLogicException( "期待してないコード:" + entity.getEpsonWebRequestCode() );
        }
    }

    /**
     * Returns an empty list when GsonHelper yields null, and otherwise a list with exactly one
     * record. body_goal and activity_goal must both be present, because their fields are read
     * without null checks.
     */
    public static List< WorkGoalRecordEntity > parseEntity( final WebResponseEntity entity )
    {
        List< WorkGoalRecordEntity > workGoalRecordEntityList = new ArrayList< WorkGoalRecordEntity >();

        WebGoalEntity webGoalEntity = GsonHelper.fromJson( entity, WebGoalEntity.class );

        if( webGoalEntity != null )
        {
            // Debug log of the parsed weight, written before any fields are copied.
            LogUtils.d( LogUtils.m() + ":webGoalEntity.getBody_goal().getWeight():" + webGoalEntity.getBody_goal().getWeight() );

            WorkGoalRecordEntity workGoalRecordEntity = new WorkGoalRecordEntity();

            // Name, start and end dates and updated_at come from the top level. Weight, fat, waist
            // and bmi come from body_goal. Calorie in and out, steps, zone duration and sleep
            // duration come from activity_goal.
            workGoalRecordEntity.setName( webGoalEntity.getName() );
            workGoalRecordEntity.setStartDate( webGoalEntity.getStart_date() );
            workGoalRecordEntity.setEndDate( webGoalEntity.getEnd_date() );
            workGoalRecordEntity.setWeight( webGoalEntity.getBody_goal().getWeight() );
            workGoalRecordEntity.setFat( webGoalEntity.getBody_goal().getFat() );
            workGoalRecordEntity.setWaist( webGoalEntity.getBody_goal().getWaist() );
            workGoalRecordEntity.setBmi( webGoalEntity.getBody_goal().getBmi() );
            workGoalRecordEntity.setCalorieIn( webGoalEntity.getActivity_goal().getCalorie_in() );
            workGoalRecordEntity.setCalorieOut( webGoalEntity.getActivity_goal().getCalorie_out() );
            workGoalRecordEntity.setStep( webGoalEntity.getActivity_goal().getStep() );
            workGoalRecordEntity.setZoneDuration( webGoalEntity.getActivity_goal().getZone_duration() );
            workGoalRecordEntity.setSleepDuration( webGoalEntity.getActivity_goal().getSleep_duration() );
            workGoalRecordEntity.setUpdatedAtTime( webGoalEntity.getUpdated_at() );

            workGoalRecordEntityList.add(workGoalRecordEntity);
        }

        return workGoalRecordEntityList;
    }

    @Override
    public String getAccept()
    {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType()
    {
        // No content type is given, since this GET request sends no body.
        return null;
    }
}
