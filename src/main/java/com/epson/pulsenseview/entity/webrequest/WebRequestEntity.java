/*
 * Describes one web request as a mutable, serializable value: a request code, an access token,
 * path parameters, query and post maps, JSON or binary body data, and three flags. A caller fills
 * it through setters, and the consumer reads the parts it needs. Fields left unset read back as
 * null, except the flags, which carry defaults.
 */
package com.epson.pulsenseview.entity.webrequest;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;

import java.io.Serializable;
import java.util.Map;

public class WebRequestEntity implements Serializable {
    private EpsonWebRequestCode epsonWebRequestCode;
    private String accessToken;
    /**
     * The array is stored and returned by reference, so writes to it after setUrlParams are
     * visible to anyone who calls getUrlParams.
     */
    private String[] urlParams;
    /**
     * Like postParams, the map itself is kept, not copied, so later edits to the caller's map
     * change this request.
     */
    private Map<String, String> queryParams;
    private String jsonBody;
    private String jsonBodyName;
    /**
     * A wrapper type, so null rather than zero marks an absent binary body id.
     */
    private Long binaryBodyId;
    private String binaryBodyName;
    private Map<String, String> postParams;
    /**
     * The flags start as multipart false, resultDbWrite true and cancelFlag false, and a new
     * entity keeps those values until the matching setters are called.
     */
    private boolean multipart = false;
    private boolean resultDbWrite = true;
    private boolean cancelFlag = false;

    public EpsonWebRequestCode getEpsonWebRequestCode() {
        return epsonWebRequestCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String[] getUrlParams() {
        return urlParams;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public String getJsonBodyName() {
        return jsonBodyName;
    }

    public Long getBinaryBodyId() {
        return binaryBodyId;
    }

    public String getBinaryBodyName() {
        return binaryBodyName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBinaryBodyId(Long binaryBodyId) {
        this.binaryBodyId = binaryBodyId;
    }

    public void setBinaryBodyName(String binaryBodyName) {
        this.binaryBodyName = binaryBodyName;
    }

    public void setCancelFlag(boolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public void setEpsonWebRequestCode(EpsonWebRequestCode epsonWebRequestCode) {
        this.epsonWebRequestCode = epsonWebRequestCode;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public void setJsonBodyName(String jsonBodyName) {
        this.jsonBodyName = jsonBodyName;
    }

    public void setMultipart(boolean normal) {
        this.multipart = normal;
    }

    public void setPostParams(Map<String, String> postParams) {
        this.postParams = postParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public void setResultDbWrite(boolean resultDbWrite) {
        this.resultDbWrite = resultDbWrite;
    }

    public void setUrlParams(String[] urlParams) {
        this.urlParams = urlParams;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public boolean isResultDbWrite() {
        return resultDbWrite;
    }

    public boolean isCancelFlag() {
        return cancelFlag;
    }
}
