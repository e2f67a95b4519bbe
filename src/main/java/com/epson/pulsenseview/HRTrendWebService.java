package com.epson.pulsenseview;

import android.content.Intent;

import com.epson.pulsenseview.application.WebPFHRTrends;
import com.epson.pulsenseview.application.WebPFHRTrendsApp.AddHRTrend;
import com.epson.pulsenseview.application.WebPFHRTrendsApp.GetHRTrend;
import com.epson.pulsenseview.application.WebPFHRTrendsApp.SetHRTrend;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.GetSleepSummary;
import com.epson.pulsenseview.application.WebPFSleepsDailySummary;
import com.epson.pulsenseview.constant.HRTrendAction;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceAddRequestEntity;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceGetRequestEntity;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceResponseEntity;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceUpdateRequestEntity;
import com.epson.pulsenseview.entity.sqlite.WorkHRTrendsEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.model.sqlite.CacheHRTrendModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles one of get, update or add per intent, checked in that order.
 */
public class HRTrendWebService extends BaseIntentService {	
	
	/** 
	 * Cache Database 
	 */
	private Database cacheDatabase;
	
	/**
	 * the list of downloading request.
	 */
	private List<HRTrendServiceGetRequestEntity> mDownloadingList;
	
	/**
	 * HRTrendWebService constructor.
	 */
	public HRTrendWebService() {
		super(LogUtils.m());
		LogUtils.d("Constractor");
	}

	/**
	 * Initialize by creating cache Database object.
	 */
	public void init(){
		this.cacheDatabase = Database.open(false);
	}
	
	/* (非 Javadc)
	 * @see com.epson.pulsenseview.BaseIntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		// Created once per service instance, so duplicate detection spans every intent this
		// instance handles.
		mDownloadingList = new ArrayList<HRTrendServiceGetRequestEntity>();
		super.onCreate();
	}

	/**
	 * Handle intent received
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		//Get HR Trend Service Request Entity
		LogUtils.d(LogUtils.m() + "request:" + intent.getSerializableExtra("request"));
		
		// Initialize
		this.init();	

		// Get the requested data if present					
		HRTrendServiceGetRequestEntity requestGet = (HRTrendServiceGetRequestEntity) intent.getSerializableExtra("getRequest");
		
		// If Get HR Trend request
		if(requestGet != null){
			// Matching uses the request entity's equals, and a repeated request returns with no
			// broadcast at all.
			if(mDownloadingList.contains(requestGet)==true){
				return;
			}
			mDownloadingList.add(requestGet);
			
			HRTrendServiceResponseEntity response = new HRTrendServiceResponseEntity();
			response.setHrTrendAction(HRTrendAction.HR_TREND_GET);
			// The requested range is echoed back so receivers can match the reply to their
			// request.
			response.setFrom(requestGet.getFrom());
			response.setTo(requestGet.getTo());
			
			// Process the Get HR Trend request
			this.getProcess(requestGet, response);
			
			// Send the broadcase intent
			this.sendBroadcast(response);
			mDownloadingList.remove(requestGet);
			
			// Done
			return;
		}
		
		// Get the requested data if present					
		HRTrendServiceUpdateRequestEntity requestUpdate = (HRTrendServiceUpdateRequestEntity) intent.getSerializableExtra("updateRequest");
		
		// If Update HR Trend request
		if(requestUpdate != null){
			HRTrendServiceResponseEntity response = new HRTrendServiceResponseEntity();
			response.setHrTrendAction(HRTrendAction.HR_TREND_SET);
						
			// Process the update HR Trend request
			this.updateProcess(requestUpdate, response);
			
			// Send the broadcase intent
			this.sendBroadcast(response);
			
			// Done
			return;
		}
		
		// Get the requested data if present					
		HRTrendServiceAddRequestEntity requestAdd = (HRTrendServiceAddRequestEntity) intent.getSerializableExtra("addRequest");
		
		// If Add HR Trend request
		if(requestAdd != null){
			HRTrendServiceResponseEntity response = new HRTrendServiceResponseEntity();
			response.setHrTrendAction(HRTrendAction.HR_TREND_ADD);
			
			// Process the add HR Trend request
			this.addProcess(requestAdd, response);
			
			// Send the broadcase intent
			this.sendBroadcast(response);
			
			// Done
			return;
		}
	}
	
	/**
	 * Process Add HR Trend API
	 * 
	 * @param request 
	 * @param response 
	 * @return response 
	 */
	private HRTrendServiceResponseEntity addProcess(HRTrendServiceAddRequestEntity request, HRTrendServiceResponseEntity response){
		
		// Create format
		MessageFormat sdf = new MessageFormat("{0,date,yyyy-MM-dd}");
		// set formatted date to date
		String date = sdf.format(new Object[]{request.getDate()});
		
		// Parse data and sent to server
		WebPFHRTrends webPfHRTrends = new WebPFHRTrends(this);
		// The date is sent as a day only, formatted in the default time zone.
		WebResponseEntity webResponseEntity = webPfHRTrends.addData(false, date, request.getMemo(), request.getPhysicalCond());
		
		// Set data to response
		response.setWebResponseEntity(webResponseEntity);

		// 成功した場合のみデータベースに保存
		if(webResponseEntity!=null && webResponseEntity.isOk()==true){
			// The cache changes only after the server accepts the add, using the entity parsed
			// from its reply.
			WorkHRTrendsEntity entity=AddHRTrend.parseEntity(webResponseEntity);
			
			CacheHRTrendModel.insertOne(this.cacheDatabase, entity);
		}

		return response;
	}
	
	/**
	 * Process Get HR Trend API
	 * 
	 * @param request 
	 * @param response 
	 * @return response 
	 */
	private HRTrendServiceResponseEntity getProcess(HRTrendServiceGetRequestEntity request, HRTrendServiceResponseEntity response){
		
		Date from = request.getFrom();
		Date to = request.getTo();
		
		// Create format
		MessageFormat sdf = new MessageFormat("{0,date,yyyy-MM-dd}");
		// Index 1 selects the second argument, so both formatters take the same array and dateTo
		// comes from to. The millisecond values are formatted as days in the default time zone,
		// whatever the variable name suggests.
		MessageFormat sdfUTC = new MessageFormat("{1,date,yyyy-MM-dd}");
		// set formatted date to date
		String dateFrom = sdf.format(new Object[]{from.getTime(),to.getTime()});
		String dateTo = sdfUTC.format(new Object[]{from.getTime(),to.getTime()});
		
	    //最初に既存のデータベースからエントリを取得しておく
		List<WorkSleepsSummaryRecordEntity> records =
			CacheSleepsSummaryRecordsModel.select(this.cacheDatabase, dateFrom, dateTo);
		
		//不要なデータを保存しておく
		List<String> array=new ArrayList<String>();
		// Cached end dates in the range start as deletion candidates. Any date the server returns
		// again is struck off below, and the rest are deleted once paging ends.
		for( int i=0; i<records.size(); i++ ) {
			array.add(records.get(i).getEndDate());
		}
		
		{			
			// Parse data and sent to server
			List<WorkSleepsSummaryRecordEntity> list=new ArrayList<WorkSleepsSummaryRecordEntity>();
			// Paging runs until a page comes back shorter than the limit. The offset is i times
			// the previous page size, which equals i times the limit while pages are full: with a
			// limit of 20, offsets go 0, 20, 40.
			for( int i=0; ;i++ ) {
				// i:loop index
				// list: previous response
				WebPFSleepsDailySummary sleepDailyWebPF = new WebPFSleepsDailySummary(this);
				WebResponseEntity sleepDailyWebResponseEntity = 
						sleepDailyWebPF.loadData(
								false, 
								true, 
								dateFrom, 
								dateTo, 
								request.getLimit(), 
								// previous count * loop index
								i * list.size(),
								request.getOrder());
				// Holds the latest page result; the HR trend loop below overwrites it if that loop
				// is reached.
				response.setWebResponseEntity(sleepDailyWebResponseEntity);
				// A failed page aborts everything: no cache rows are deleted and HR trends are not
				// fetched.
				if( sleepDailyWebResponseEntity ==null || sleepDailyWebResponseEntity.isOk()==false){
					//異常なのでこのあたり.
					return response;
				}
				list=GetSleepSummary.parseEntity(sleepDailyWebResponseEntity);
				
				CacheSleepsSummaryRecordsModel.insertOrUpdateAll(this.cacheDatabase, list);
				
				//取得できたデータは削除対象から外す
				for(int j=0;j<list.size();j++) {
					// idx is an int, so remove drops by position, and only one occurrence of each
					// returned date is removed.
					int idx=array.indexOf(list.get(j).getEndDate());
					if( idx>-1 ) {
						array.remove(idx);
					}
				}
				
				//取得件数が指定件数(フル)に足りなければターミネイション実行、
				if( list.size()<request.getLimit() ) {
					// Each date is deleted in its own transaction, so a failure leaves earlier
					// deletions committed.
					for(String date:array){
						try {
							this.cacheDatabase.beginTransaction();
							CacheSleepsSummaryRecordsModel.delete(this.cacheDatabase, date);
							
							this.cacheDatabase.setTransactionSuccessful();
						}
						finally{
							this.cacheDatabase.endTransaction();
						}
					} 
					break;
				}
			}
		}
		{
			// Parse data and sent to server
			List<WorkHRTrendsEntity> list=new ArrayList<WorkHRTrendsEntity>();
			for( int i=0; ;i++ ) {
				// i:loop index
				// list: previous response
				WebPFHRTrends webPfHRTrends = new WebPFHRTrends(this);
				// Same paging and offset rule as the sleep summary loop.
				WebResponseEntity webResponseEntity = 
						webPfHRTrends.loadData(
							false, 
							true, 
							dateFrom, 
							dateTo, 
							request.getLimit(), 
							// previous count * loop index
							i * list.size(),
							request.getOrder());
				
				// Set data to response
				response.setWebResponseEntity(webResponseEntity);
				
				// Check if response is success
				if(webResponseEntity != null && webResponseEntity.isOk()){

					list=GetHRTrend.parseEntity(webResponseEntity);
					
					CacheHRTrendModel.insertOrUpdateAll(this.cacheDatabase, list);
					
					//取得件数が指定件数(フル)に足りなければターミネイション実行、
					//削除対象は睡眠サマリーで残った日付
					if( list.size()<request.getLimit() ) {
						// The deletion keys are the sleep summary dates left over, not dates
						// missing from this HR trend response.
						for(String d:array){
							try {
								this.cacheDatabase.beginTransaction();
								CacheHRTrendModel.delete(this.cacheDatabase, d);
								
								this.cacheDatabase.setTransactionSuccessful();
							}
							finally{
								this.cacheDatabase.endTransaction();
							}
						} 
						break;
					}
				}
				else{
					// On failure, paging stops without any deletions and the response carries the
					// failure.
					break;
				}
			}
		}

		return response;
	}
	
	/**
	 * Process Update HR Trend API
	 * 
	 * @param request 
	 * @param response 
	 * @return response 
	 */
	private HRTrendServiceResponseEntity updateProcess(HRTrendServiceUpdateRequestEntity request, HRTrendServiceResponseEntity response){
		
		// Create format
		MessageFormat sdf = new MessageFormat("{0,date,yyyy-MM-dd}");
		// set formatted date to date
		String date = sdf.format(new Object[]{request.getDate()});
		
		// Parse data and sent to server
		WebPFHRTrends webPfHRTrends = new WebPFHRTrends(this);
		WebResponseEntity webResponseEntity = webPfHRTrends.updateData(false, 
				request.getId(), 
				date, 
				request.getMemo(), 
				request.getPhysicalCond());

		// Set data to response
		response.setWebResponseEntity(webResponseEntity);

		// 成功した場合のみデータベースに保存
		if(webResponseEntity!=null && webResponseEntity.isOk()==true){
			WorkHRTrendsEntity entity=SetHRTrend.parseEntity(webResponseEntity);
			
			CacheHRTrendModel.update(this.cacheDatabase, entity);
		}
		
		// Return the data
		return response;
	}
	
	/**
	 * Send broadcast intent.
	 * 
	 * @param response the response entity of HR trend web service.
	 */
	private void sendBroadcast(HRTrendServiceResponseEntity response){
		
		// Create intent
		Intent intent = new Intent();
		
		// Set response
		intent.putExtra("HR_TREND", response);
		
		// Set action
		intent.setAction("W310_COMMON_ACTION");
		intent.setPackage(getPackageName());
		
		// Send the intent
		this.sendBroadcast(intent);
	}
}
