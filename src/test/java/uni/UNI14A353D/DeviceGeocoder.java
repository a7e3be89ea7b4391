package uni.UNI14A353D;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/** The device's geocoding service for the tests and the example: every Geocoder finds the address set last. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static List<Address> found = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return found;
    }
}
