package de.vmapit.de.tellavio.api.chat;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TellavioAPI {

    /**
     * The rows of a worksheet, at most limit of them, only those containing filter when it is not
     * empty. A null authorization sends no header.
     */
    @GET("worksheet/{worksheetId}/data")
    Call<List<Map>> loadWorksheetData(@Header("Authorization") String authorization, @Path("worksheetId") String worksheetId,
                                      @Query("limit") int limit, @Query("filter") String filter);
}
