/*
 * Gathers app and device details into one JSON object and returns that object after passing it
 * through AESUtil.encrypt. httpParam reads, in turn, the package name and version, the Wi-Fi MAC
 * address, a root check and the network operator name, then adds build fields, the IMEI and the
 * ODIN value. Each read that throws is logged and leaves an empty string, so one failure does not
 * stop the rest. The constructor's context must not be null, because httpParam uses it directly.
 */
package kr.co.ixmenex.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderValueUserInfo{
    //---------------------------------------------------------
    //Attribute

    private Context context         = null;         //android Context

    //---------------------------------------------------------

    public HeaderValueUserInfo(Context context){
        this.context = context;
    }


    // IMEI 읽어보기.
    public static String getIMEI(Context context){
        // Returns an empty string instead of null, both for a null context and when the device
        // gives no ID.
        String imei_code = "";
        if (context != null){
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imei_code = telephonyManager.getDeviceId();
            if (imei_code == null){
                imei_code = "";
            }
        }
        return imei_code;
    }

    /**
     * Returns null if the encryption step throws. A JSONException while filling the object is only
     * logged, and the partly filled object is still encrypted.
     */
    public JSONObject httpParam(){
        JSONObject userInfo = new JSONObject();     //사용자 전송 변수
        JSONObject param = null;


        //packageINFO null check
        PackageInfo packageINFO = null;

        try {
            // Only NameNotFoundException is caught here. In that case packageINFO stays null, and
            // AppVersion is first written as the text "null".
            packageINFO = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //========================================================================================
        //MAC Address
        String macAddress = "";
        WifiManager wm = null;
        try {
            wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or connection info throws into the catch and leaves the address
            // empty. A null address is later encoded as an empty string.
            macAddress = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        } 


        //========================================================================================
        //Jailbreak
        String jailbreak = "";
        try {
            // If starting "su" succeeds, jailbreak is "1"; any exception gives "0". The process is
            // ended at once and its result is never read.
            Runtime.getRuntime().exec("su").destroy();
            Log.i("crom", "Jailbreak = 1");
            jailbreak = "1";
        } catch (Exception e) {
            Log.i("crom", "Jailbreak = 0");
            jailbreak = "0";
        }

        //========================================================================================
        //AppName, AppVersion
        String appname= "";
        String appversion = "";
        try {
            // Read again, apart from packageINFO. These are the app name and version values that
            // remain in the object.
            appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appname = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
      //========================================================================================
        //Carrier Info
        String carrier_Info = "";
        TelephonyManager manager = null;
        
        try {
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier_Info = manager.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The raw AppName and AppVersion put here are replaced by the encoded values put
            // further down, because JSONObject.put overwrites an existing key. As a result, every
            // value left in the object is Base64-encoded.
            userInfo.put("AppName",           context.getPackageName());
            if(packageINFO != null){
                userInfo.put("AppVersion",        packageINFO.versionName);
            }else{
                userInfo.put("AppVersion",        "null");
            }
            userInfo.put("OSVersion",         PrefInfos.encodeB64(Build.VERSION.RELEASE));
            userInfo.put("ModelName",         PrefInfos.encodeB64(Build.MODEL));
            userInfo.put("MachineName",       PrefInfos.encodeB64(Build.FINGERPRINT));
            userInfo.put("DeviceKey1",        PrefInfos.encodeB64(macAddress));         //mac address
            // getIMEI is called again instead of reusing a stored value. It yields an empty string
            // when the device returns no ID.
            userInfo.put("DeviceKey2",        PrefInfos.encodeB64(getIMEI(context)));          //imei
            userInfo.put("DeviceKey3",        PrefInfos.encodeB64(ODIN.getODIN1(context)));  //odin 



            userInfo.put("Jailbreak",   PrefInfos.encodeB64(jailbreak));
            userInfo.put("AppName",     PrefInfos.encodeB64(appname));    //app name
            userInfo.put("AppVersion",  PrefInfos.encodeB64(appversion)); 
            userInfo.put("CarrierInfo", PrefInfos.encodeB64(carrier_Info)); 

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // Any exception here is logged, and param stays null, which the caller then receives.
            param = AESUtil.encrypt(userInfo.toString(), 2, 50);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return param;
    }
}
