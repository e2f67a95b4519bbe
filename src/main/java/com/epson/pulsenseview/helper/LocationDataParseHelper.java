/*
 * Converts saved location records into the web upload entity. Each record becomes one
 * LocationRecordEntity with its arrival and departure times and coordinates formatted by
 * LocationService.getLatLonString. The total is the record count as a string. A null list gives
 * null; an empty list gives an entity with total "0" and no items.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.entity.sqlite.SaveLocationRecordsEntity;
import com.epson.pulsenseview.entity.web.WebLocationRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.LocationRecordEntity;
import com.epson.pulsenseview.service.gps.LocationService;

import java.util.ArrayList;
import java.util.List;

public class LocationDataParseHelper {

    public static WebLocationRecordsEntity parseLocationSaveToWeb(List<SaveLocationRecordsEntity> locationRecordList) {

        List<LocationRecordEntity> locationRecordEntityList = new ArrayList<>();
        WebLocationRecordsEntity webLocationRecordsEntity = null;

        if(locationRecordList!=null){
            webLocationRecordsEntity =new WebLocationRecordsEntity();

            // Items keep the order of the saved list.
            for (int i = 0; i < locationRecordList.size(); i++) {
                LocationRecordEntity locationRecordEntity = new LocationRecordEntity();
                locationRecordEntity.setArrival_at(locationRecordList.get(i).getArrivalAt());
                locationRecordEntity.setDepart_from(locationRecordList.get(i).getDepartFrom());
                locationRecordEntity.setLatitude(LocationService.getLatLonString(locationRecordList.get(i).getLatitude()));
                locationRecordEntity.setLongitude(LocationService.getLatLonString(locationRecordList.get(i).getLongitude()));
                locationRecordEntityList.add(locationRecordEntity);
            }
            // For example, three records give the total "3".
            webLocationRecordsEntity.setTotal(String.valueOf(locationRecordList.size()));
            webLocationRecordsEntity.setItems(locationRecordEntityList);
        }

        return webLocationRecordsEntity;
    }
}
