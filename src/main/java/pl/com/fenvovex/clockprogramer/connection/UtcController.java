/*
 * Asks a remote HTTP time-zone service for data about one map position at the current moment, and
 * passes the parsed UtcData to a listener. Each start call builds a new OkHttp client and Retrofit
 * instance with lenient Gson and full body logging, then queues the request with this object as
 * its callback. onResponse and onFailure then report back. Both non-2xx replies and transport
 * failures become onError.
 */
package pl.com.fenvovex.clockprogramer.connection;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.model.UtcData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UtcController implements Callback<UtcData> {
    private static final String TAG = "UtcController";
    /**
     * The base URL can be overridden with the utc.base.url system property. Retrofit's baseUrl
     * accepts only a URL whose path ends in '/', as the default does.
     */
    private final String UTC_API_URL = System.getProperty("utc.base.url", "https://maps.googleapis.com/");
    /**
     * This may be null, so each callback checks it before calling it.
     */
    private UtcControllerListener utcControllerListener;

    public UtcController(UtcControllerListener utcControllerListener) {
        this.utcControllerListener = utcControllerListener;
    }

    public void start(LatLng latLng) {
        // Lenient mode lets Gson accept JSON that strict parsing would reject.
        Gson gson = new GsonBuilder().setLenient().create();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.level(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging);

        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UTC_API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // prepare call
        UtcAPI utcClient = retrofit.create(UtcAPI.class);
        // Sends the position as "lat,lng", the current time in Unix seconds and the key supplied
        // by the application class.
        Call<UtcData> call = utcClient.getUtc(getFormattedLocation(latLng), getTimeStamp(), PczConfiguratorApp.fetchApiKey());

        //asynchronous call
        call.enqueue(this);
    }

    private String getFormattedLocation(LatLng latLng) {
        // For latitude 52.23 and longitude 21.01 this gives "52.23,21.01".
        return String.format("%s,%s", String.valueOf(latLng.latitude).replace(",", "."), String.valueOf(latLng.longitude).replace(",", "."));
    }

    private String getTimeStamp() {
        // Integer division drops the milliseconds, so 1700000000999 ms becomes "1700000000".
        return String.valueOf((System.currentTimeMillis() / 1000));
    }

    @Override
    public void onResponse(Call<UtcData> call, Response<UtcData> response) {
        // isSuccessful means an HTTP status from 200 to 299. Any other status goes to onError
        // without reading the error body.
        if(response.isSuccessful()) {
            if(utcControllerListener != null) {
                utcControllerListener.onSuccess(response.body());
            }
        } else {
            if(utcControllerListener != null) {
                utcControllerListener.onError();
            }
        }
    }

    @Override
    public void onFailure(Call<UtcData> call, Throwable t) {
        if(utcControllerListener != null) {
            utcControllerListener.onError();
        }
    }


    /**
     * On Android, Retrofit delivers enqueue callbacks on the main thread, so these methods run
     * there.
     */
    public interface UtcControllerListener {
        void onSuccess(UtcData utcData);
        void onError();
    }

}
