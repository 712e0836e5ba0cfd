/*
 * Builds the query string for a tracking request. Callers first set the app key, mc, market,
 * activity name, sequence number and security flag through the setters. getTrackingParameter then
 * joins those with device data read at call time: puid, locale, display size, model, OS release,
 * telephony state, Android ID and carrier. The pairs are joined as "key=value&..." with puid
 * first. Values the setters never received are printed as "null".
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.Locale;

public class ATRequestParameter
{
	/**
	 * A public constant. No shown code in this class reads it.
	 */
	public final static String ERROR = "ERROR";

	/**
	 * Provides the encrypted puid that each getTrackingParameter call reads.
	 */
	private ATGetPUID getPuid = new ATGetPUID();

	// Parameters
	private int reqseq = 0;
	private String mc = null;
	private String appkey = null;
	private String puid = null;
	private String activity = null;
	
	private String model = "";
	private String carrier = "";
	private String os = "";
	private String market = "";
	private String pudid = null;
	private int nonCustomNetwork = 0;
	private boolean isWifiDevice = false;
	private String android_id = null;
	private boolean security_enable = false;
	
	// Rquest Parameters Key Name
	private final String MC = "mc";
	private final String APPKEY = "appkey";
	private final String REQSEQ = "reqseq";
	private final String PUID = "puid";
	private final String PLATFORM_TYPE = "ptype";
	private final String HEIGHT = "height";
	private final String WIDTH = "width";
	private final String LANGUAGE = "language";
	private final String COUNTRY = "country";
	private final String ACTIVITY = "activity";
	private final String VERSION = "version";
	private final String MODEL = "model";
	private final String CARRIER = "carrier";
	private final String PUDID = "pudid";
	private final String MARKET = "vendor";
	private final String OS = "os";
	private final String NON_CUSTOM_NETWORK = "nonCustomNetwork";
	private final String WIFI_DEVICE = "wifi_device";
	private final String ANDROID_ID = "android_id";
	// end

	private Context context;

	/**
	 * The context is kept for system-service lookups, so it must stay valid for as long as queries
	 * are built.
	 */
	public ATRequestParameter(Context c)
	{
		this.context = c;
	}

	public String getTrackingParameter()
	{
		String query = null;

		// The puid is fetched again on every call. A null or empty value yields "puid=" with
		// nothing after it.
		puid = getPuid.getAESPuid(context);

		// Puid
		if ( puid == null || puid.length() == 0 )
		{
			query = PUID + "=";
		}
		else
		{
			query = PUID + "=" + puid;
		}
		// mc and appkey are appended without URL encoding.
		query = query + "&" + MC + "=" + mc;

		// appkey
		query = query + "&" + APPKEY + "=" + appkey;

		query = query + "&" + MARKET + "=" + market;

		query = query + "&" + VERSION + "=" + ATUpdateLog.VERSION;
		
		pudid = "";
		if ( pudid != null && pudid.length() != 0 )
		{
			query = query + "&" + PUDID + "=" + pudid;
		}

		// 단말 정보에서 가져오는 설정값
		Locale locale = Locale.getDefault();
		// The height and width come from the default display of the window manager, in pixels.
		Display display = GetDisplay(context);

		query = query + "&" + PLATFORM_TYPE + "=" + "android";
		query = query + "&" + HEIGHT + "=" + display.getHeight();
		query = query + "&" + WIDTH + "=" + display.getWidth();
		query = query + "&" + LANGUAGE + "=" + locale.getLanguage();
		query = query + "&" + COUNTRY + "=" + locale.getCountry();
		// This prints "null" if setActivityName was never called.
		query = query + "&" + ACTIVITY + "=" + this.activity;

		// The model field keeps its previous value when Build.MODEL is blank, so an empty model is
		// sent as an empty string.
		if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase(""))
		{
			model = Build.MODEL;
		}
		// The single-argument URLEncoder.encode uses the platform default charset, so a model
		// "Galaxy S" is sent as "Galaxy+S".
		query = query + "&" + MODEL + "=" + URLEncoder.encode(model);

		if (Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase(""))
		{
			os = Build.VERSION.RELEASE;
		}
		// The OS release is prefixed with "a_", so release 4.0.4 is sent as "os=a_4.0.4".
		query = query + "&" + OS + "=a_" + os;
		
		query = query + "&" + WIFI_DEVICE + "=" + getWifiDevice(context);
		
		query = query + "&" + NON_CUSTOM_NETWORK + "=" + nonCustomNetwork;
		
		// The Android ID is sent Base64-encoded rather than as raw text.
		query = query + "&" + ANDROID_ID + "=" + ATBase64.encodeString(ATGetPUID.getAndroidId(context));
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager leaves the carrier field at its previous value, which starts as
		// "".
		if (tm != null)
		{
			carrier = tm.getNetworkOperatorName();
		}
		
		// A missing or blank operator name is sent as "unknown"; the carrier is URL-encoded like
		// the model.
		if (carrier == null || carrier.equalsIgnoreCase(""))
		{
			carrier = "unknown";
		}
		
		carrier = URLEncoder.encode(carrier);
		query = query + "&" + CARRIER + "=" + carrier;
		
		query = query + "&solution=adpopcorn";
		
		// A negative sequence number sends an empty value: -1 gives "reqseq=".
		if (reqseq >= 0)
		{
			query = query + "&" + REQSEQ + "=" + reqseq;
		}
		else
		{
			query = query + "&" + REQSEQ + "=";
		}
		
		return query;
	}

	/**
	 * This setter and the mc and activity setters store "unknown" for a null or empty string, so
	 * those values are never empty in the query.
	 */
	public void setAppKey(String n)
	{

		if (n == null || n.equals(""))
		{
			this.appkey = "unknown";
		}
		else
		{
			this.appkey = n;
		}
	}

	public void setMc(String n)
	{
		if (n == null || n.equals(""))
		{
			this.mc = "unknown";
		}
		else
		{
			this.mc = n;
		}
	}

	public void setMarketPlace(String n)
	{
		// Same null-or-empty rule as the other setters, written inline.
		this.market = n == null || n.equals("") ? "unknown" : n;
	}

	public void setReqSeq(int n)
	{
		this.reqseq = n;
	}

	public void setActivityName(String n)
	{
		if (n == null || n.equals(""))
		{
			this.activity = "unknown";
		}
		else
		{
			this.activity = n;
		}
	}
	
	/**
	 * A device reports as Wi-Fi-only when no TelephonyManager or device ID is available. Any
	 * exception while reading, such as a denied permission, is logged and reported as false.
	 */
	private boolean getWifiDevice(Context context)
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && tm.getDeviceId() != null)
			{
				isWifiDevice = false;
			}
			else
			{
				isWifiDevice = true;
			}
		}
		catch (Exception e)
		{
			isWifiDevice = false;
			e.printStackTrace();
		}
		return isWifiDevice;
	}
	
	private Display GetDisplay(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	/**
	 * The tracker reads this flag to choose between the HTTPS and HTTP endpoints and thread types.
	 */
	public boolean isSecurity_enable() {
		return security_enable;
	}

	public void setSecurity_enable(boolean security_enable) {
		this.security_enable = security_enable;
	}
}
