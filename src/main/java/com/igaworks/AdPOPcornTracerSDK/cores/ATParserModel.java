/*
 * Parses one JSON server response. The constructor stores the raw text wrapped as a JSON array and
 * logs it. AnalyzeActivateResponse then reads the last object of that array into fields (success
 * flag, code, message, CPE and popup data) and maps the code to a return value. The getters only
 * expose those fields, so they return their defaults (false, 0, null, "adPOPcorn", "") until
 * AnalyzeActivateResponse has run successfully.
 */
package com.igaworks.AdPOPcornTracerSDK.cores;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATParserModel
{
	/**
	 * The tag attached to every log line this class writes.
	 */
	private final String ADPOPCORN_PARSER_TAG = "ACTIVATE_ADPOPCORN_JSON_TAG";

	private String activateResponse;
	private String message;
	private String logMessage;
	/**
	 * Refreshed with a new stack trace before most log calls, so the logger can report where each
	 * call came from.
	 */
	private StackTraceElement[] Trace;

	private boolean result = false;
	private int resultCode = 0;

	/**
	 * JSON key names read from the response. Result, ResultCode, ResultMsg and IsCPE are required,
	 * and CPEInfo is optional.
	 */
	private final String RESULT = "Result";
	private final String RESULTCODE = "ResultCode";
	private final String MESSAGE = "ResultMsg";
	private final String ISCPE = "IsCPE";

	private final String CPE_INFO = "CPEInfo";
	private final String IS_POPUP = "IsPopUp";
	private final String POPUP_TITLE = "Title";
	private final String POPUP_MESSAGE = "Message";
	private final String MAX = "MaxStep";
	private final String CURRENT = "CurrentStep";

	private boolean isCPE = false;
	private boolean isPopup = false;
	private String popup_title = "adPOPcorn";
	private String popup_message = "";
	private int max = 0;
	private int current = 0;

	private ATLogger advLog;

	/**
	 * Wrapping the text in brackets lets a single object parse as an array: {"Result":true}
	 * becomes [{"Result":true}].
	 */
	public ATParserModel(String actResponse)
	{
		this.activateResponse = "[" + actResponse + "]";

		advLog = new ATLogger();
		logMessage = "Activate ADPopcorn Response = " + this.activateResponse;
		Trace = (new Throwable()).getStackTrace();
		advLog.Logging( ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);
	}

	public int AnalyzeActivateResponse() throws JSONException
	{
		// This local shadows the boolean field this.result. It is the value returned, and its
		// default is 100.
		int result = 100;

		try
		{
			
			JSONArray jsonArray = new JSONArray( activateResponse );
			
			// The loop keeps only the last element. For an empty array jsonObject stays empty, so
			// the first getBoolean throws a JSONException.
			JSONObject jsonObject = new JSONObject();
	        for (int i=0; i<jsonArray.length(); i++){
	        	jsonObject = jsonArray.getJSONObject( i );
	        }
			// Json Parse - Activate Response Result
			this.result = jsonObject.getBoolean( RESULT );

			// Json Parse - Activate Response Result Code
			this.resultCode = jsonObject.getInt( RESULTCODE );

			// Json Parse - Activate Response Result Message
			this.message = jsonObject.getString( MESSAGE );
			
			// Json Parse - Activate Response IS_CPE
			this.isCPE = jsonObject.getBoolean(ISCPE);
			
			// The CPEInfo value is taken as text and bracket-wrapped the same way, so a single
			// nested object becomes a one-element array.
			if(jsonObject.has(CPE_INFO)){
				String cpeInfo = "[" + jsonObject.getString(CPE_INFO) + "]";
				
				JSONArray jArray = new JSONArray( cpeInfo );
		        // When there are several entries, the last one's popup fields overwrite the
		        // earlier ones.
		        for (int i=0; i<jArray.length(); i++)
		        {
		        	JSONObject jObject = jArray.getJSONObject( i );
		        	
		        	this.isPopup = jObject.getBoolean( IS_POPUP );
		        	this.popup_title = jObject.getString( POPUP_TITLE );
		        	this.popup_message = jObject.getString( POPUP_MESSAGE );
		        	this.max = jObject.getInt( MAX );
		        	this.current = jObject.getInt( CURRENT );
		        }
			}

			// The code is only interpreted when Result is true.
			if(this.result)
			{
				logMessage = "Result = " + String.valueOf(this.result);
				Trace = (new Throwable()).getStackTrace();
				advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);

				// Codes 1, 100, 1000, 1100 and 4900 are returned unchanged. Any other code, such
				// as 200, is logged as undefined and returns 100.
				switch ( this.resultCode )
				{
					case 1 :
						result = 1;

						logMessage = "Error Code = " + String.valueOf(result);
						Trace = (new Throwable()).getStackTrace();
						advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);
						break;
					case 100 :
						result = 100;

						logMessage = "Error Code = " + String.valueOf(result);
						Trace = (new Throwable()).getStackTrace();
						advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);
						break;
					case 1000 :
						result = 1000;

						logMessage = "Error Code = " + String.valueOf(result);
						Trace = (new Throwable()).getStackTrace();
						advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);
						break;
					case 1100 :
						result = 1100;

						logMessage = "Error Code = " + String.valueOf(result);
						Trace = (new Throwable()).getStackTrace();
						advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);
						break;
					case 4900 :
						result = 4900;

						logMessage = "Error Code = " + String.valueOf(result);
						Trace = (new Throwable()).getStackTrace();
						advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);
						break;
					default :
						logMessage = "Undefined Error Code";
						Trace = (new Throwable()).getStackTrace();
						advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);

						result = 100;
						logMessage = "Error Code = " + String.valueOf(result);
						advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);
						break;
				}
			}
			else
			{
				// A false Result returns 100 whatever ResultCode held.
				logMessage = "Result" + String.valueOf(this.result);
				Trace = (new Throwable()).getStackTrace();
				advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);

				result = 100;
				logMessage = "Error Code = " + String.valueOf(result);
				advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);
			}
		}
		catch (JSONException jsonException)	// Default Catcher
		{
			// The exception is logged at level 0 and then rethrown. Fields parsed before the
			// failing key keep their new values; for example, result stays true when ResultCode is
			// missing.
			jsonException.printStackTrace();

			logMessage = "JSONException";
			Trace = (new Throwable()).getStackTrace();
			advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 0);

			throw jsonException;
		}


		return result;
	}

	/**
	 * This getter and the next two log the stored value before returning it.
	 */
	public boolean GetActivateResponseResult()
	{
		logMessage = "mResult = " + String.valueOf(this.result);
		Trace = (new Throwable()).getStackTrace();
		advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);

		return this.result;
	}

	public int GetActivateResponseResultCode()
	{
		logMessage = "mResultCode = " + String.valueOf(this.resultCode);
		Trace = (new Throwable()).getStackTrace();
		advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);

		return this.resultCode;
	}

	public String GetActivateResponseMessage()
	{
		logMessage = "mResultMessage = " + String.valueOf(this.message);
		Trace = (new Throwable()).getStackTrace();
		advLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, 2);

		return this.message;
	}
	
	/**
	 * The CPE and popup getters return their fields without logging.
	 */
	public boolean getIsCPE(){
		return this.isCPE;
	}
	
	public boolean getIsPopup(){
		return this.isPopup;
	}
	
	public String getPopup_title(){
		return this.popup_title;
	}
	
	public String getPopup_message(){
		return this.popup_message;
	}
	
	public int getMax(){
		return this.max;
	}
	
	public int getCurrent(){
		return this.current;
	}
}
