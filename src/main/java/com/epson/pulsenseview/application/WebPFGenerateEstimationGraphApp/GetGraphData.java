/*
 * Posts to the user's generate_estimation_graph endpoint and stores the returned graph coordinates
 * in a local work table. The request side is a set of small overrides that give the URL, the POST
 * method, a bearer token and JSON headers. On the response side, responseProcessing decodes the
 * UTF-8 body with Gson and rewrites the coordinate table from current_data. The user id and access
 * token are read from UserDefault each time they are asked for, so both must be set before the
 * request is built.
 */
package com.epson.pulsenseview.application.WebPFGenerateEstimationGraphApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.input.WeightInputGraphCoordinatesEntity;
import com.epson.pulsenseview.entity.webresponse.GraphDataEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.webresponse.coordinates;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkEstimationGraphCoordinateRecordsModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GetGraphData extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {
    @Override
    public String getUrl() {
        // The URL is the AppConfig host plus
        // /1/wellness/users/{userId}/generate_estimation_graph/; with user id 42 the path ends in
        // /users/42/generate_estimation_graph/.
        String url = AppConfig.getWebPfHostName() + "/1/wellness/users";
        url += "/" + UserDefault.getUserId() + "/generate_estimation_graph/";
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getAuthorization() {
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(final WebResponseEntity entity) {
        Gson gson = new Gson();
        GraphDataEntity graphDataEntity = null;
        // Only the GET_GRAPH_DATA code is handled here; any other code throws BadLogicException
        // with that code in its message.
        if(entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_GRAPH_DATA) {
            // A response that is not OK falls through without touching the database, so the
            // previous coordinates stay.
            if (entity.isOk()) {
                // A JSON syntax error or an encoding error is only printed, which leaves
                // graphDataEntity null so the checks below skip the write.
                try {
                    graphDataEntity = gson.fromJson(new String(entity.getBody(), "UTF-8"), GraphDataEntity.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(graphDataEntity != null) {
                    if(graphDataEntity.getCurrent_data() != null) {
                        // The delete runs only after current_data is known to exist, so a response
                        // without it keeps the old rows, and a response with it keeps only its own
                        // coordinates.
                        Database database = Database.open(true);
                        WorkEstimationGraphCoordinateRecordsModel.deleteAll(database);
                        List<coordinates> coordinates = graphDataEntity.getCurrent_data().getCoordinates();
                        // Each coordinate is copied field by field (id, date, weight) into a
                        // WeightInputGraphCoordinatesEntity and inserted as its own row, in list
                        // order.
                        for (coordinates coordinate : coordinates) {
                            WeightInputGraphCoordinatesEntity coordinatesEntity = new WeightInputGraphCoordinatesEntity();
                            coordinatesEntity.setCoordinatesId(coordinate.getCoordinates_id());
                            coordinatesEntity.setDate(coordinate.getDate());
                            coordinatesEntity.setWeight(coordinate.getWeight());
                            WorkEstimationGraphCoordinateRecordsModel.insertOne(database,coordinatesEntity);
                        }
                    }
                }
            }
        }else {
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }
    }

    /**
     * Accept and Content-Type both name JSON in UTF-8, which matches the charset used to decode
     * the body.
     */
    @Override
    public String getAccept() {
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }
}
