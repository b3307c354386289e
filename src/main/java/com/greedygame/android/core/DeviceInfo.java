/*
 * Singleton that collects device, network and location attributes into a string cache under short
 * keys such as "carrier", "advid", "ai5", "ll", "ct" and "screen", which callers read through
 * getCachedValue. The constructor calls each attribute getter once, so the cache is filled as a
 * side effect of the first getInstance call. Most getters return the cached entry if one exists;
 * the network-state ones recompute and overwrite it on each call. The advertising id comes from
 * PrefsStore or from a background thread that writes the cache later, so "advid" can be missing
 * right after construction. Getters synchronize on the instance, and the fetch thread locks the
 * same monitor.
 */
package com.greedygame.android.core;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.core2.PermissionManager;
import com.greedygame.android.tracking.PrefsStore;
import com.greedygame.android.util.DisplayUtils;
import com.greedygame.android.util.StringUtils;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Created lazily by getInstance.
     */
    private static DeviceInfo instance = null;
    /**
     * Holds the "uuid_id" and "adv_id" values so they can be reused by later runs.
     */
    private final PrefsStore storage = PrefsStore.getInstance();

    /**
     * Maps short keys to values. HashMap accepts null values, so a getter that caches null returns
     * that null on later calls without recomputing.
     */
    private final HashMap<String, String> cache = new HashMap<>();

    /**
     * Stays null until a location provider returns a fix; refreshLocation clears it.
     */
    private Location lastLocation = null;

    private String advertisingId = null;
    /**
     * Taken from AgentContext in the constructor, so AgentContext must hold a context before the
     * first getInstance call.
     */
    private Context context;

    /**
     * Synchronized so that concurrent first calls create only one instance; that first call runs
     * every system query in the constructor.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }

        return instance;
    }

    /**
     * getLocationString runs before getLocationAccuracy, so the accuracy call reuses the fix that
     * was already found. getHashedAndroidId calls getAndroidId and getUuid itself, so their
     * entries are already cached when they are called directly.
     */
    private DeviceInfo() {
        context = AgentContext.getContext();
        this.getCarrier();
        this.getAdvertisingId();
        this.getMcc();
        this.getHashedAndroidId();
        this.getDeviceId();
        this.getAndroidId();
        this.getUuid();
        this.getModel();
        this.getOsVersion();
        this.getLocationString();
        this.getDensity();
        this.getLocationAccuracy();
        this.getIpv4Address();
        this.getConnectionType();
        this.getRoamingState();
        this.getWifiSsid();
        this.getScreenSize();
    }

    /**
     * An empty operator name is cached like any other value.
     */
    private synchronized String getCarrier() {
        if (cache.containsKey("carrier")) {
            return cache.get("carrier");
        } else {
            TelephonyManager telephonyManager = getTelephonyManager();
            String carrier = telephonyManager.getNetworkOperatorName();
            cache.put("carrier", carrier);
            return carrier;
        }
    }

    /**
     * When the stored value is empty, it starts an asynchronous fetch and returns that empty value
     * without caching it, so each later call starts another fetch until one succeeds.
     */
    private String getAdvertisingId() {
        if (cache.containsKey("advid")) {
            return cache.get("advid");
        } else {
            advertisingId = storage.getString("adv_id", null);
            if (TextUtils.isEmpty(advertisingId)) {
                fetchAdvertisingId();
            } else {
                cache.put("advid", advertisingId);
            }
            return advertisingId;
        }

    }

    /**
     * Returns the numeric operator code (MCC followed by MNC), for example "310260". It recomputes
     * on every call and overwrites "mcc".
     */
    private synchronized String getMcc() {
        if (cache.containsKey("mcc")) {
            cache.get("mcc");
        }

        TelephonyManager telephonyManager = getTelephonyManager();
        String mcc = telephonyManager.getNetworkOperator();

        cache.put("mcc", mcc);
        return mcc;
    }

    /**
     * Falls back to the persistent UUID when the Android ID is empty. If both are empty it returns
     * null and leaves "ai5" unset, so the next call tries again.
     */
    private synchronized String getHashedAndroidId() {
        if (cache.containsKey("ai5")) {
            return cache.get("ai5");
        } else {
            String androidId = getAndroidId();
            if (StringUtils.isNullOrEmpty(androidId)) {
                androidId = getUuid();
            }
            if (StringUtils.isNullOrEmpty(androidId)) {
                return null;
            }

            androidId = StringUtils.md5(androidId);
            cache.put("ai5", androidId);
            return androidId;
        }
    }

    /**
     * Without READ_PHONE_STATE nothing is cached, so a later call rechecks the permission. A
     * SecurityException leaves null, which is then cached under "deviceid".
     */
    private synchronized String getDeviceId() {
        if (cache.containsKey("deviceid")) {
            return cache.get("deviceid");
        } else {
            String deviceId = null;
            PermissionManager permissionManager = PermissionManager.getInstance();
            if (permissionManager.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = getTelephonyManager();
                if (telephonyManager != null) {
                    try {
                        deviceId = telephonyManager.getDeviceId();
                    } catch (SecurityException securityException) {
                        // From API 29 the device id needs a permission that apps cannot hold.
                        Logger.getInstance().logError("[3.2.2] Security Exception in reading the device id", securityException);
                    }
                    cache.put("deviceid", deviceId);
                }
            }
            return deviceId;
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private synchronized String getAndroidId() {
        if (cache.containsKey("ai")) {
            return cache.get("ai");
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            cache.put("ai", androidId);
            return androidId;
        }
    }

    /**
     * Generates a random UUID only when none is stored under "uuid_id", and saves it so later runs
     * reading that key get the same value.
     */
    private synchronized String getUuid() {
        if (cache.containsKey("uuid")) {
            return cache.get("uuid");
        } else {
            String uuid = storage.getString("uuid_id", null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                storage.saveString("uuid_id", uuid);
            }

            cache.put("uuid", uuid);

            return uuid;
        }
    }

    private synchronized String getModel() {
        if (cache.containsKey("model")) {
            return cache.get("model");
        } else {
            // Example: manufacturer "samsung" and model "SM-G960F" give
            // StringUtils.capitalize("samsung") + " SM-G960F".
            String model = StringUtils.capitalize(Build.MANUFACTURER) + " " + Build.MODEL;
            cache.put("model", model);
            return model;
        }
    }

    /**
     * Scans the public fields of Build.VERSION_CODES by reflection and appends the name of each
     * one whose value equals SDK_INT. Example: release "10" with SDK_INT 29 gives "android : 10 :
     * Q : sdk=29". If several names share that value, each is appended in turn.
     */
    private synchronized String getOsVersion() {
        if (cache.containsKey("os")) {
            return cache.get("os");
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("android" + " : " + Build.VERSION.RELEASE);

            for (Field field : Build.VERSION_CODES.class.getFields()) {
                String fieldName = field.getName();
                int fieldValue = -1;

                try {
                    // For a static field the object argument is ignored. If the read fails,
                    // fieldValue stays -1, which never equals SDK_INT.
                    fieldValue = field.getInt(new Object());
                } catch (IllegalArgumentException e) {
                    Logger.getInstance().logError("[3.2.0] DeviceOs calculation IllegalArgExc", e);
                } catch (IllegalAccessException e) {
                    Logger.getInstance().logError("[3.2.0] DeviceOs calculation IllegalAccessExc", e);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Logger.getInstance().logError("[3.2.0] DeviceOs calculation NullPointerExc", e);
                    e.printStackTrace();
                }

                if (fieldValue == Build.VERSION.SDK_INT) {
                    stringBuilder.append(" : " + fieldName + " : ");
                    stringBuilder.append("sdk=" + fieldValue);
                }
            }
            cache.put("os", stringBuilder.toString());
            return stringBuilder.toString();
        }
    }

    /**
     * Queries providers only when no fix is held. Returns "latitude,longitude", for example
     * "12.97,77.59", or null when there is no permission or no fix. The "ll" entry itself is
     * written by updateLocation.
     */
    private synchronized String getLocationString() {
        if (lastLocation == null) {
            updateLocation();
        }

        String locationString = null;

        if (lastLocation != null) {
            locationString = lastLocation.getLatitude() + "," + lastLocation.getLongitude();

        }
        return locationString;
    }

    /**
     * Each call starts a new thread; the result lands in the cache later, not in this call's
     * return value.
     */
    private void fetchAdvertisingId() {
        Thread t = new Thread(new AdvertiserIdFetcher());
        t.start();
    }

    /**
     * Skips the lookup when AgentContext has no context. On a null result nothing is stored.
     */
    class AdvertiserIdFetcher implements Runnable {
        @Override
        public void run() {

            if(AgentContext.getContext() != null){
                // Fully qualified because this inner class has the same simple name as the
                // tracking class that does the lookup.
                com.greedygame.android.tracking.AdvertiserIdFetcher advertiserIdFetcher = new com.greedygame.android.tracking.AdvertiserIdFetcher();

                Logger.getInstance().info("[3.2.1] Finding Advertiser ID : ");
                String adv_id = advertiserIdFetcher.getAdvertiserId();

                PrefsStore prefs = PrefsStore.getInstance();
                if (adv_id != null) {
                    prefs.saveString("adv_id", adv_id);
                    // Locks the same monitor as the synchronized getters, so the cache is not
                    // written while one of them is running.
                    synchronized (DeviceInfo.this) {
                        cache.put("advid", adv_id);
                        advertisingId = adv_id;
                    }
                    Logger.getInstance().debug("[3.2.3] Advertiser ID : " + adv_id + " storage : " + prefs.getString("adv_id", ""));
                } else {
                    Logger.getInstance().debug("[3.2.3] Advertiser ID Not Found: ");
                }
            }
        }
    }


    /**
     * Tries the network provider, then GPS, then the passive provider. Each later provider is
     * tried only if the earlier ones gave no fix and fine location is granted. Any fix found
     * writes "ll" and "lla". Exceptions are logged, and lastLocation keeps whatever it held.
     */
    private void updateLocation() {
        try {
            if (PermissionManager.getInstance().hasLocationPermission()) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        cache.put("ll", lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                        cache.put("lla", String.valueOf(lastLocation.getAccuracy()));
                    }
                }
                if ((lastLocation == null)
                        && PermissionManager.getInstance().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        cache.put("ll", lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                        cache.put("lla", String.valueOf(lastLocation.getAccuracy()));
                    }
                }

                if ((lastLocation == null)
                        && PermissionManager.getInstance().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (lastLocation != null) {
                        cache.put("ll", lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                        cache.put("lla", String.valueOf(lastLocation.getAccuracy()));
                    }
                }

            }
        } catch (SecurityException securityException) {
            Logger.getInstance().logError("[3.2.4] Security Exception in figuring out location. Permission issue?", securityException);
        } catch (Exception e) {
            Logger.getInstance().logError("[3.2.4] Exception In Location", e);
        }
    }

    private synchronized String getDensity() {
        if (cache.containsKey("d")) {
            return cache.get("d");
        } else {
            // Example: a density of 2.0f is cached as "2.0".
            String density = Float.toString(DisplayUtils.density);
            cache.put("d", density);
            return density;
        }
    }

    /**
     * Returns the fix's accuracy radius in meters as text, or null without location permission or
     * a fix.
     */
    private synchronized String getLocationAccuracy() {
        if (PermissionManager.getInstance().hasLocationPermission()) {
            if (lastLocation == null) {
                updateLocation();
            }
            if (lastLocation != null) {
                return Float.toString(lastLocation.getAccuracy());
            }
        }

        return null;
    }


    /**
     * Scans every interface. Each non-loopback IPv4 address overwrites the result, so the last one
     * found wins, and it also replaces an earlier IPv6 pick. A non-loopback IPv6 address is used
     * only while nothing has been chosen yet. If enumeration fails, it returns null without
     * caching, so a later call retries.
     */
    private synchronized String getIpv4Address() {
        if (cache.containsKey("ipv4")) {
            return cache.get("ipv4");
        } else {
            String ipAddress = null;
            List<NetworkInterface> interfaces = null;
            try {
                interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            } catch (Exception e) {
                Logger.getInstance().logError("[3.2.5] IPAddress Check Failed", e);
            }

            if (interfaces != null) {
                for (NetworkInterface intf : interfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                            ipAddress = addr.getHostAddress().toUpperCase();
                        } else if (!addr.isLoopbackAddress() && ipAddress == null) {
                            ipAddress = addr.getHostAddress().toUpperCase();
                            // A '%' marks an IPv6 zone suffix. Example: "FE80::1%WLAN0" is cut to
                            // "FE80::1".
                            boolean isIPv4 = ipAddress.indexOf('%') < 0;

                            // strip the IPv6 zone suffix
                            if (!isIPv4) {
                                int end = ipAddress.indexOf('%');
                                if (end >= 0) {
                                    ipAddress = ipAddress.substring(0, end);
                                }
                            }
                        }
                    }
                }
                cache.put("ipv4", ipAddress);
                return ipAddress;
            }
            return null;
        }
    }


    /**
     * Returns "-1" on Wi-Fi, otherwise the telephony network type number as text (for example "13"
     * for LTE). Returns null without ACCESS_NETWORK_STATE or an active network. Always overwrites
     * "ct".
     */
    private synchronized String getConnectionType() {
        TelephonyManager telephonyManager = getTelephonyManager();
        String connection_type = null;
        if (PermissionManager.getInstance().hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivityManager = getConnectivityManager();
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    connection_type = "-1";
                } else {
                    try {
                        connection_type = telephonyManager.getNetworkType() + "";
                    } catch (SecurityException securityException) {
                        // From API 30 the network type needs READ_PHONE_STATE.
                        Logger.getInstance().logError("[3.2.6] Security Exception in reading the network type", securityException);
                    }
                }
            }
        }
        cache.put("ct", connection_type);
        return connection_type;
    }

    /**
     * Caches "R" only while roaming. Otherwise it returns null and leaves any earlier "cr" entry
     * in place.
     */
    private synchronized String getRoamingState() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.isNetworkRoaming()) {
            cache.put("cr", "R");
            return "R";
        } else {
            return null;
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Needs both ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE and an active Wi-Fi network. The SSID
     * is cached under "netn" as WifiInfo returns it, which for UTF-8 names includes surrounding
     * double quotes. Otherwise null is cached.
     */
    private synchronized String getWifiSsid() {
        String wifiSsid = null;

            if (PermissionManager.getInstance().hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                ConnectivityManager connectivityManager = getConnectivityManager();
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {

                    }
                }

                if (PermissionManager.getInstance().hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                    info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            wifiSsid = wifiInfo.getSSID();
                        }
                    }
                }


            }

        cache.put("netn", wifiSsid);
        return wifiSsid;
    }

    private synchronized String getScreenSize() {
        // Example: 1080 by 1920 pixels is stored as "1080,1920".
        cache.put("screen", DisplayUtils.screenWidth + "," + DisplayUtils.screenHeight);
        return DisplayUtils.screenWidth + "," + DisplayUtils.screenHeight;
    }

    /**
     * Returns null both for a key that was never set and for a key whose cached value is null.
     */
    public synchronized String getCachedValue(String key) {
        return cache.get(key);
    }

    /**
     * Clearing lastLocation forces a new provider query. If no fix is found now, it returns null,
     * but the older "ll" and "lla" entries stay in the cache.
     */
    public String refreshLocation() {
        lastLocation = null;
        return getLocationString();
    }


}
