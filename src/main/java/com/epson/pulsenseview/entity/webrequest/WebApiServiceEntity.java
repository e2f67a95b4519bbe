/*
 * Bundles a serializable HTTP request with its request code and an access-token check flag;
 * Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.epson.pulsenseview.entity.webrequest;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.helper.HttpUriRequestSerializable;

import java.io.Serializable;

import lombok.Data;

@Data
public class WebApiServiceEntity  implements Serializable {
    private HttpUriRequestSerializable request;
    private EpsonWebRequestCode epsonWebRequestCode;
    /**
     * Stays false until it is set.
     */
    private boolean checkAccessToken;
}
