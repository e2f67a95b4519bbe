/*
 * Static helpers over lists of event-marker entities: the relax status test that picks marker
 * icons, debug logging of a list, and lookup of a list position by id.
 */
package com.epson.pulsenseview.view.eventmarker;

import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerWithPositionRecordsEntity;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.List;

public class EventMarkerHelper {

    /**
     * Negative, so passing it to selectMarker finds no marker and leaves every marker unselected.
     */
    public static final int INDEX_NOT_FOUND = -1;

    public static final boolean isStatusRelax(WorkEventMarkerWithPositionRecordsEntity e) {
        // True only when status is exactly the string "1"; null or any other value gives false.
        boolean ret = false;
        String status = e.getStatus();
        if (status != null) {
            if ( "1".equals(status) ) {
                ret = true;
            }
        }
        return ret;
    }

    public static final void dumpItems(List<WorkEventMarkerWithPositionRecordsEntity> itemList) {

        // A null list logs a total of 0 and stops; otherwise each item is logged with its
        // position.
        final int nTotalItems = itemList == null ? 0 : itemList.size();
        LogUtils.d("EventMarker:items:total=" + nTotalItems);
        if (itemList == null) {
            return;
        }

        int i = 0;
        for (WorkEventMarkerWithPositionRecordsEntity item: itemList) {
            String sMessage = String.format("EventMarker:items[%d]:id=%s,daytime=%s,feeling=%s,memo=%s",
                    i, item.getId(), item.getDaytime(), item.getFeeling(), item.getMemo());
            LogUtils.d(sMessage);
            i++;
        }
    }

    public static final int findIndexById(final List<WorkEventMarkerWithPositionRecordsEntity> itemList, final String findId)
    {
        // Linear search for the first item whose id equals findId; a null or empty list, or a null
        // findId, gives INDEX_NOT_FOUND.
        int nFoundIndex = INDEX_NOT_FOUND;
        if (itemList != null && !itemList.isEmpty()) {
            if (findId != null) {
                final int nTotalItem = itemList.size();
                int i;
                for (i = 0; i < nTotalItem; i++) {
                    String id = itemList.get(i).getId();
                    if (findId.equals(id)) {
                        LogUtils.d("EventMarker: [" + i + "], compare id " + id + " == " + findId);
                        break;
                    }
                    else {
                        LogUtils.d("EventMarker: [" + i + "], compare id " + id + " != " + findId);
                    }
                }
                // i reaches nTotalItem only when no id matched; with ids a, b, c and findId b, the
                // loop breaks at i = 1.
                if (i < nTotalItem) {
                    nFoundIndex = i;
                }
            }
        }
        return nFoundIndex;
    }


}
