package mellalia.maalgaadidriverapp;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Application. It holds what the whole app shares: the one Volley request queue with its
 * image loader, the Retrofit clients of the driver and onboarding APIs, and the fused location
 * service that the screens connect and disconnect.
 */
public class MaalGaadi extends Application {

    public static MaalGaadi mInstance;

    private static Retrofit retrofit;
    private static Retrofit onBoardingRetrofit;
    private static FusedLocationService fusedLocationService;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Fabric.with(this, new Crashlytics());
        // Made here, before any screen, so UtilityMethods.connectFusedLocation finds its client and
        // reuses this one instance instead of making its own.
        fusedLocationService = new FusedLocationService(this);
        UtilityMethods.getBatteryPercentage(this);
    }

    public static synchronized MaalGaadi getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // Up to 1/8 of the heap, counted in bytes.
                private final LruCache<String, Bitmap> cache =
                        new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                            @Override
                            protected int sizeOf(String key, Bitmap bitmap) {
                                return bitmap.getByteCount();
                            }
                        };

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * Retrofit client of the driver API, for the services.RetrofitApiCall interface.
     */
    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Retrofit client of the onboarding API.
     */
    public static synchronized Retrofit getOnBoardingRetrofitInstance() {
        if (onBoardingRetrofit == null) {
            onBoardingRetrofit = new Retrofit.Builder()
                    .baseUrl(mellalia.maalgaadionboarding.utils.AppConstants.ONBOARDING_API)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return onBoardingRetrofit;
    }

    public static synchronized FusedLocationService getFusedLocationServiceInstance() {
        if (fusedLocationService == null) {
            fusedLocationService = new FusedLocationService(mInstance);
        }
        return fusedLocationService;
    }
}
