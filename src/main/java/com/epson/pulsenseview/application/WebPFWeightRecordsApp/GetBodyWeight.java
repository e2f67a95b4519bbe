/*
 * Describes a paged GET of the current user's body-weight records. responseProcessing rewrites the
 * work table with the returned page inside one transaction. It then upserts the same items into a
 * separate database handle opened with false, in a second transaction. parseEntity performs the
 * same conversion without any database writes and returns the records as a list.
 */
package com.epson.pulsenseview.application.WebPFWeightRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.web.WebBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebBodyWeightRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.CacheBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;

import java.util.ArrayList;
import java.util.List;

public class GetBodyWeight extends BaseBodyWeight implements EpsonWebRequestSpec
{

	@Override
	public String getUrl()
	{
		// Fails early with BadLogicException rather than building a URL whose user segment would
		// read "null".
		if (UserDefault.getUserId()==null)
			throw new BadLogicException();
		// The limit, offset and order query values are left as %s placeholders and are not filled
		// here.
		return AppConfig.getWebPfHostName()
				+"/1/wellness/users/"+ UserDefault.getUserId()+"/body_weights/?limit=%s&offset=%s&order=%s";
	}

	@Override
	public HttpMethod getMethod()
	{
		return HttpMethod.GET;
	}

	@Override
	public String getContentType()
	{
		return null;
	}

	@Override
	public String getAccept()
	{
		return "application/json;charset=utf-8";
	}



	@Override
	public String getAuthorization()
	{
		return "Bearer "+UserDefault.getAccessToken();
	}

	@Override
	public void responseProcessing(WebResponseEntity webResponseEntity)
	{
		if ( webResponseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_WEIGHT ){
			throw new BadLogicException("期待してないコード:" +webResponseEntity.getEpsonWebRequestCode());
		}else{
			WebBodyWeightRecordsEntity webBodyWeightRecordsEntity;
			// GsonHelper parses from the whole response entity. A non-OK status or a null parse
			// result skips every write, so the previous local data stays in place.
			webBodyWeightRecordsEntity = GsonHelper.fromJson(webResponseEntity,WebBodyWeightRecordsEntity.class);
			if (webResponseEntity.isOk() && webBodyWeightRecordsEntity != null) {
				Database db = Database.open(true);
				// setTransactionSuccessful is reached only after the delete and every insert
				// succeed, so an exception skips it before endTransaction runs in finally.
				db.beginTransaction() ;
				try {
					//全部消して
					WorkBodyWeightRecordsModel.deleteAll(db);
					//加えて
					for (WebBodyWeightRecordEntity e : webBodyWeightRecordsEntity.getItems()) {
						storeResult(db,e);
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction() ;
				}
				//キャッシュも更新
				{

					// The cache is only upserted, never cleared here, so records missing from this
					// page remain. For example, a page of 2 items adds or updates those 2 and
					// leaves every other cached record as it was.
					Database dbCache = Database.open(false);
					dbCache.beginTransaction() ;
					try {
						for (WebBodyWeightRecordEntity e : webBodyWeightRecordsEntity.getItems()) {
							CacheBodyWeightRecordsModel.insertOrUpdateOne(dbCache,toWorkEntity(e));
						}
						dbCache.setTransactionSuccessful();
					} finally {
						dbCache.endTransaction() ;
					}
				}
			}
		}
	}
	/**
	 * A null response throws with "NetworkError", and a wrong request code also throws. A non-OK
	 * status or a null parse yields an empty list, not null.
	 */
	public static List<WorkBodyWeightRecordEntity> parseEntity(WebResponseEntity webResponseEntity) throws BadLogicException
	{
		List<WorkBodyWeightRecordEntity> list= new ArrayList<WorkBodyWeightRecordEntity>();

		if ( webResponseEntity==null || webResponseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_WEIGHT ){
			if (webResponseEntity!=null)
				throw new BadLogicException("期待してないコード:" +webResponseEntity.getEpsonWebRequestCode());
			else
				throw new BadLogicException("NetworkError");
		}else{
			WebBodyWeightRecordsEntity webBodyWeightRecordsEntity;
			webBodyWeightRecordsEntity = GsonHelper.fromJson(webResponseEntity,WebBodyWeightRecordsEntity.class);
			if ( webResponseEntity.isOk() && webBodyWeightRecordsEntity != null) {
				for (WebBodyWeightRecordEntity e : webBodyWeightRecordsEntity.getItems()) {
					list.add(toWorkEntity(e));
				}
			}
			return list;
		}
	}
}
