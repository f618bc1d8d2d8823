/*
 * Follows Api's singleton setup with its own base URL. newInstance stores a shared Context and
 * returns the one instance that getInstance creates lazily. getStores collects latitude and
 * longitude into a parameter map. A separate ApiCallback interface declares the same done
 * signature as Api's.
 */
package school.nanma.app.nwm.utils;

import android.content.Context;

import java.util.HashMap;

public class OkhttpApi  {
    private static final String TAG = Api.class.getSimpleName();
    public static final String API_URL = "http://logo-host.example/Api/";
    public static final String IMAGE_URL = "http://logo-host.example/uploads/logo/";
    private static Context context;
    private static OkhttpApi api;

    public static OkhttpApi newInstance(Context context) {
        OkhttpApi.context = context;
        OkhttpApi.api = getInstance();
        return api;
    }

    public static OkhttpApi getInstance() {
        if (api == null) {
            api = new OkhttpApi();
        }
        return api;
    }

    public void getStores(String latitude,String longitude,Api.ApiCallback callback){
        HashMap<String,String> params = new HashMap<>();
        params.put("latitude",latitude);
        params.put("longitude",longitude);
    }

    public interface ApiCallback {
        void done(Object response, ServerError error);
    }
}
