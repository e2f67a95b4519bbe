package com.epson.pulsenseview;

import android.content.Intent;
import android.os.IBinder;

import com.epson.pulsenseview.application.WebAppEventMarkers;
import com.epson.pulsenseview.application.WebAppLocations;
import com.epson.pulsenseview.constant.EventMarkerAction;
import com.epson.pulsenseview.entity.eventmarker.EventMarkerServiceGetRequestEntity;
import com.epson.pulsenseview.entity.eventmarker.EventMarkerServiceResponseEntity;
import com.epson.pulsenseview.entity.eventmarker.EventMarkerServiceUpdateRequestEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerWithPositionRecordsEntity;
import com.epson.pulsenseview.entity.sqlite.WorkLocationRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkEventMarkerWithPositionRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkLocationRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Service to communicate API with Event Markers
 * 
 */
public class EventMarkerWebService extends BaseIntentService {

	/** 
	 * Descending Order flag 
	 */
	private static final String ORDER_DESC = "desc";

	/**
	 * Database variable 
	 */
	private Database workDatabase;

	/**
	 * Constructor 
	 */
	public EventMarkerWebService() {
		super(LogUtils.m());
		LogUtils.d("Constractor");
	}

	/**
	 * Initialize with creating database object
	 */
	public void init(){
		// Called at the start of every handled intent, so each request reassigns workDatabase with
		// a freshly opened handle.
		this.workDatabase = Database.open(true);
	}

	/**
	 * Handle intent received
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		//Get Event Marker Service Request Entity
		LogUtils.d(LogUtils.m() + "request:" + intent.getSerializableExtra("request"));

		// Initialize
		init();

		// Get the requested data if present					
		EventMarkerServiceGetRequestEntity requestGet = (EventMarkerServiceGetRequestEntity) intent.getSerializableExtra("getRequest");

		// If Get Event Marker request
		if(requestGet != null){
			// The action tag lets receivers of the shared broadcast tell a get reply from an
			// update reply. An intent carrying both extras is handled only as a get.
			EventMarkerServiceResponseEntity response = new EventMarkerServiceResponseEntity();
			response.setEventMarkerAction(EventMarkerAction.EVENT_MARKER_GET);

			// Process the Get Event Marker request
			this.getProcess(requestGet, response);

			// Send the broadcase intent
			this.sendBroadcast(response);

			// Done
			return;
		}

		// Get the requested data if present					
		EventMarkerServiceUpdateRequestEntity requestUpdate = (EventMarkerServiceUpdateRequestEntity) intent.getSerializableExtra("updateRequest");

		// If Update Event Marker request
		if(requestUpdate != null){
			// Reached only when no getRequest extra is present.
			EventMarkerServiceResponseEntity response = new EventMarkerServiceResponseEntity();
			response.setEventMarkerAction(EventMarkerAction.EVENT_MARKER_SET);

			// Process the update Event Marker request
			this.updateProcess(requestUpdate, response);

			// Send the broadcase intent
			this.sendBroadcast(response);

			// Done
			return;
		}
	}

	/**
	 * Process Get Event Marker API
	 * 
	 * @param request 
	 * @param response 
	 * @return EventMarkerServiceResponseEntity 
	 */
	private EventMarkerServiceResponseEntity getProcess(EventMarkerServiceGetRequestEntity request, EventMarkerServiceResponseEntity response){

		// Convert date to required format
		String searchDate = DateTimeConvertHelper.getDbDateString(request.getTargetDate());

		// Get Event Makers from server
		WebResponseEntity eventMakerResponse = new WebAppEventMarkers(this).loadData(
				false, 
				request.isResultDbWrite(), 
				searchDate, 
				request.getDirection());

		// Get event markers from local DB
		List<WorkEventMarkerRecordEntity> entities = WorkEventMarkerRecordsModel.selectAll(this.workDatabase);
		// Check if there is any event marker in local DB
		if(entities.size() > 0){
			
			// Convert date to required format
			Date convertedDate = DateTimeConvertHelper.makeDateObjectIgnoreTimeZone(
					entities.get(0).getDaytime(), TimeZone.getTimeZone("UTC"));
			// The location lookup date comes from the first locally stored marker's daytime read
			// as UTC, not from the requested target date.
			String searchDateLocation = 
					DateTimeConvertHelper.getDbDateString(
							convertedDate, 
							TimeZone.getTimeZone("UTC")
							);

			// Get location from server; its result becomes the response
			WebAppLocations webLocations = new WebAppLocations(this);
			// This replaces the marker load result, so when any local marker exists a caller sees
			// only whether the location load succeeded or failed.
			eventMakerResponse = webLocations.loadData(false, searchDateLocation);

			// Get Event Markers
			List<WorkEventMarkerRecordEntity> eventMarkerEntties = WorkEventMarkerRecordsModel.selectAll(this.workDatabase);
			// Get Location data
			List<WorkLocationRecordEntity> locationRecords = WorkLocationRecordsModel.selectAll(this.workDatabase);
			// Check if there is any Event Markers
			if(eventMarkerEntties.size() > 0){
				// For each Event marker present in Event markers loop
				for(WorkEventMarkerRecordEntity entity :eventMarkerEntties){
					// Every marker gets a position record even when no location matches; its
					// position fields are then left as the constructor sets them.
					WorkEventMarkerWithPositionRecordsEntity pointsEntity = new WorkEventMarkerWithPositionRecordsEntity(entity);

					// Stays null when there are no location records, since it is only needed for
					// the interval checks.
					Date workDaytime = null;

					// Check if there is any location record
					if (!locationRecords.isEmpty()) {
						workDaytime = DateTimeConvertHelper.makeDateObjectRCF(entity.getDaytime(), TimeZone.getTimeZone("UTC"));

						// For each location present in locationRecords loop
						for (WorkLocationRecordEntity locationEntity : locationRecords) {
							// Get arrival data 
							Date workArrivalAt = DateTimeConvertHelper.makeDateObjectRCF(locationEntity.getArrivalAt(), TimeZone.getTimeZone("UTC"));
							// Get depart data 
							Date workDepartFrom = DateTimeConvertHelper.makeDateObjectRCF(locationEntity.getDepartFrom(), TimeZone.getTimeZone("UTC"));
							
							// Check if arrival time is not after Event marker daytime
							if (workArrivalAt.getTime() <= workDaytime.getTime()) {
								// Check if depart time is not before Event marker daytime
								if (workDepartFrom.getTime() >= workDaytime.getTime()) {
									// Update arrival time to point entity
									pointsEntity.setArrivalAt(locationEntity.getArrivalAt());
									// Update depart time to point entity
									pointsEntity.setDepartFrom(locationEntity.getDepartFrom());
									// Update latitude to point entity
									pointsEntity.setLatitude(locationEntity.getLatitude());
									// Update longitude to point entity
									pointsEntity.setLongitude(locationEntity.getLongitude());
									// The match is inclusive at both ends and the first location
									// in list order wins, so later overlapping stays are ignored.
									break;
								}
							}
						}
					}
					// Save data to local DB
					WorkEventMarkerWithPositionRecordsModel.insertOne(this.workDatabase, pointsEntity);
				}
			}
		}
		// Set data to response entity
		response.setWebResponseEntity(eventMakerResponse);

		// The caller ignores this value; the response passed in is filled in place.
		return response;
	}

	/**
	 * Process Update Event Marker API
	 * 
	 * @param request 
	 * @param response 
	 * @return response 
	 */
	private EventMarkerServiceResponseEntity updateProcess(EventMarkerServiceUpdateRequestEntity request, EventMarkerServiceResponseEntity response){

		// Send request to server
		WebAppEventMarkers webEventMarkers = new WebAppEventMarkers(this);
		WebResponseEntity webResponseEntity = webEventMarkers.updateData(false, 
				request.getId(), 
				null, 
				request.getMemo(), 
				request.getFeeling(),
				null,
				null);

		// Set server response to response entity
		response.setWebResponseEntity(webResponseEntity);

		// Return
		return response;
	}

	/**
	 * Send broadcast intent
	 * 
	 * @param response 
	 */
	private void sendBroadcast(EventMarkerServiceResponseEntity response){

		// Create intent
		Intent intent = new Intent();

		// Set response
		if(response != null){
			// With a null response the broadcast still goes out, just without the EVENT_MARKER
			// extra.
			intent.putExtra("EVENT_MARKER", response);
		}
		// Set action
		intent.setAction("W310_COMMON_ACTION");
		intent.setPackage(getPackageName());

		// Send the intent
		this.sendBroadcast(intent);
	}

	/**
	 * OnBind
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.d("onBind");
		return super.onBind(intent);
	}

	/**
	 * OnCreate
	 */
	@Override
	public void onCreate() {
		LogUtils.d("onCreate");
		super.onCreate();
	}

	/**
	 * OnDestroy
	 */
	@Override
	public void onDestroy() {
		LogUtils.d("onDestroy");
		super.onDestroy();
	}

	/**
	 * OnStartCommand
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d("onStartCommand:function:" + intent.getStringExtra("function"));
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * SetIntentRedelivery
	 */
	@Override
	public void setIntentRedelivery(boolean redelivery) {
		LogUtils.d("setIntentRedelivery");
		super.setIntentRedelivery(redelivery);
	}
}
