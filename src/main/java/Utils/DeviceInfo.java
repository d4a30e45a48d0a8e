package Utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells the data server which device asks.
 */
public class DeviceInfo {

    /**
     * The maker and the model, e.g. "Samsung GT-I9300". The maker is left out when the model
     * already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * The device's Android id.
     */
    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
