/*
 * Retrofit endpoint that asks a time zone service for the UTC offset at a place and time, decoded
 * into UtcData.
 */
package pl.com.fenvovex.clockprogramer.connection;

import pl.com.fenvovex.clockprogramer.model.UtcData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UtcAPI {
    @GET("maps/api/timezone/json")
    Call<UtcData> getUtc(@Query("location") String location, @Query("timestamp") String timestamp, @Query("key") String key);
}
