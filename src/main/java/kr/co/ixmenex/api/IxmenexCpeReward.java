/*
 * Runs a reward flow against a remote service, driven by a step value that StepManager reads and
 * writes through the context. start and action read that step and either advance it, report a
 * result code, or launch the requests. The flow gathers device details, posts them to the encrypt
 * endpoint, copies the returned RESULT_MESSAGE into the parameters as "key", and then posts them
 * to the reward endpoint. Each reply is parsed from XML into RESULT_CODE and RESULT_MESSAGE.
 * Requests run on a shared single-thread executor, and results reach the caller only through the
 * callback, together with the current step and a code.
 */
package kr.co.ixmenex.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IxmenexCpeReward {

	/**
	 * A no-op default, so the class can report results even when setIxmenexCpeRewardCallback was
	 * never called.
	 */
	private IxmenexCpeRewardCallback callback = new IxmenexCpeRewardCallback() {
		@Override
		public void onResult(boolean result, Integer stepCode, String errorCode) {
		}
	};

	private Context context;
	/**
	 * Shared by the two tasks. collectDeviceInfo fills it, the encrypt reply adds "key", and the
	 * reward request then sends it as it is.
	 */
	private Map<String, String> requestParams;

	public IxmenexCpeReward(Context ctx) {
		context = ctx;
	}

	/**
	 * Static, so all instances share one worker. runEncryptTask shuts it down after each
	 * submission.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * When the XML cannot be parsed or lacks either element, this reports -4000 through the
	 * callback and then throws. For example, without RESULT_CODE, item(0) is null and the lookup
	 * throws.
	 */
	private Map<String, String> parseResultXml(String aXml) throws IOException, ParserConfigurationException,
			SAXException {

		Document xml;
		Map<String, String> resultMap = new HashMap<String, String>();
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Block external entities where the parser supports it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Every space is removed before parsing, including spaces inside element text, so a
			// message "ok done" is stored as "okdone".
			xml = builder.parse(new ByteArrayInputStream(aXml.trim().replace(" ", "").getBytes("utf-8")));
			Element root = xml.getDocumentElement();

			NodeList resultCodeNode = root.getElementsByTagName("RESULT_CODE");
			NodeList resultMessageNode = root.getElementsByTagName("RESULT_MESSAGE");

			// Only the first element of each name is read. An element with no text child throws.
			resultMap.put("RESULT_CODE", resultCodeNode.item(0).getFirstChild().getNodeValue());
			resultMap.put("RESULT_MESSAGE", resultMessageNode.item(0).getFirstChild().getNodeValue());

		} catch (Exception e) {
			callback.onResult(false, StepManager.getStep(context), String.valueOf(-4000));
			throw e;
		}

		return resultMap;
	}

	private synchronized void runEncryptTask() {
		// A new executor is created once the previous one is shut down; a task it still runs goes
		// on.
		if (executor.isShutdown())
			executor = Executors.newSingleThreadExecutor();
		executor.execute(new EncryptAsyncTask().future());
		executor.shutdown();
	}

	/**
	 * On any failure the callback gets the label of the step that was running as its code, for
	 * example CPE_DEVICE_INFOMATION_0003 for the device ID. The exception is then thrown again.
	 */
	private Map<String, String> collectDeviceInfo() throws PackageManager.NameNotFoundException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		String stepCode = "";
		Map<String, String> deviceInfoMap = new HashMap<String, String>();

		try {
			stepCode = "CPE_DEVICE_INFOMATION_0001";
			Account[] accounts = AccountManager.get(context).getAccounts();
			// Only the first account of type com.google is kept. If there is none, no emailAdress
			// entry is added.
			for (Account account : accounts) {
				if (account.type.equals("com.google")) {
					deviceInfoMap.put("emailAdress", account.name);
					break;
				}
			}

			stepCode = "CPE_DEVICE_INFOMATION_0002";
			deviceInfoMap.put("sch", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName);

			stepCode = "CPE_DEVICE_INFOMATION_0003";
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The device ID is encrypted, and only the Value field of the resulting JSON is sent.
			String deviceId = AESUtil.encrypt(tm.getDeviceId(), Cipher.ENCRYPT_MODE, 10).getString("Value");

			deviceInfoMap.put("DEVICE_ID", deviceId);
		} catch (Exception e) {
			callback.onResult(false, StepManager.getStep(context), stepCode);
			throw e;
		}

		return deviceInfoMap;
	}

	/**
	 * Posts the parameters, now carrying the key, to the reward endpoint. On success the stored
	 * step becomes S300_CLIENT_REWARD_COMPLETED before the callback fires, so later start or
	 * action calls report -20200.
	 */
	private class RewardAsyncTask extends IxmeNexBaseAsyncTask<Map<String, String>> {

		@Override
		public Map<String, String> call() throws Exception {

			HttpsURLConnecter urlConnecter = new HttpsURLConnecter(new URL(
					"https://kr.adlatte.com/ad_mobile/ex_service/appexec_reward.php"), context);
			urlConnecter.setParameters(requestParams);
			String responseStr = urlConnecter.request().toString();

			// An empty, blank or HTML reply counts as no answer. The task reports -5000 and throws
			// a bare Exception, which onException does not report again because it is not an
			// IOException.
			if (responseStr.length() == 0 || responseStr.trim().equals("") || responseStr.startsWith("<!DOCTYPE html")) {
				callback.onResult(false, StepManager.getStep(context), String.valueOf(-5000));
				throw new Exception();
			} else {
				return parseResultXml(responseStr);
			}

		}

		@Override
		public void onSuccessfulResult(Map<String, String> result) {
			NetworkResult parsedResult = NetworkResult.from(result);
			StepManager.setStep(context, StepManager.S300_CLIENT_REWARD_COMPLETED);
			callback.onResult(true, StepManager.getStep(context), String.valueOf(parsedResult.getCode()));
		}

		@Override
		public void onUnsuccessfulResult(Map<String, String> result) {
			NetworkResult parsedResult = NetworkResult.from(result);
			callback.onResult(false, StepManager.getStep(context), String.valueOf(parsedResult.getCode()));
		}

		@Override
		public void onException(Exception e) {
			// The other failures are reported where they are thrown; an I/O error leaves no reply,
			// which counts as an empty one.
			if (e instanceof IOException)
				callback.onResult(false, StepManager.getStep(context), String.valueOf(-5000));
		}

	}

	private class EncryptAsyncTask extends IxmeNexBaseAsyncTask<Map<String, String>> {

		@Override
		public void onPreExecute() throws PackageManager.NameNotFoundException, InvalidKeyException, NoSuchAlgorithmException,
				InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
				JSONException {
			requestParams = collectDeviceInfo();
		}

		@Override
		public Map<String, String> call() throws Exception {

			HttpsURLConnecter urlConnecter = new HttpsURLConnecter(new URL(
					"https://kr.adlatte.com/ad_mobile/ex_service/appexec_encrypt.php"), context);
			urlConnecter.setParameters(requestParams);
			String responseStr = urlConnecter.request().toString();
			if (responseStr.length() == 0 || responseStr.trim().equals("") || responseStr.startsWith("<!DOCTYPE html")) {
				callback.onResult(false, StepManager.getStep(context), String.valueOf(-5000));
				throw new Exception();
			} else {
				return parseResultXml(responseStr);
			}

		}

		@Override
		public void onSuccessfulResult(Map<String, String> result) {
			// The encrypt reply's RESULT_MESSAGE becomes the key for the reward request, which
			// starts as a new task. No callback fires at this point.
			requestParams.put("key", result.get("RESULT_MESSAGE"));
			new RewardAsyncTask().execute();
		}

		@Override
		public void onUnsuccessfulResult(Map<String, String> result) {
			NetworkResult parsedResult = NetworkResult.from(result);
			callback.onResult(false, StepManager.getStep(context), String.valueOf(parsedResult.getCode()));
		}

		@Override
		public void onException(Exception e) {
			// The other failures are reported where they are thrown; an I/O error leaves no reply,
			// which counts as an empty one.
			if (e instanceof IOException)
				callback.onResult(false, StepManager.getStep(context), String.valueOf(-5000));
		}

	}

	public void setIxmenexCpeRewardCallback(IxmenexCpeRewardCallback callback) {
		this.callback = callback;
	}

	/**
	 * A fresh client moves from S000 to S100 and is reported as successful with the old step and
	 * code 1. At S200 the request flow runs. S300 reports failure with -20200, and S100 or any
	 * other step reports failure with -1.
	 */
	public void start() {
		int currentStep = StepManager.getStep(context);

		switch (currentStep) {
		case StepManager.S000_CLIENT_BEFORE_START:
			StepManager.setStep(context, StepManager.S100_CLIENT_AFTER_START);
			callback.onResult(true, currentStep, String.valueOf(1));
			break;

		case StepManager.S200_CLIENT_BEFORE_ACTION:
			runEncryptTask();
			break;

		case StepManager.S300_CLIENT_REWARD_COMPLETED:
			callback.onResult(false, currentStep, String.valueOf(-20200));
			break;

		default:
			callback.onResult(false, currentStep, String.valueOf(-1));
			break;
		}

	}

	/**
	 * Unlike start, a fresh or started client goes straight to S200 and the flow runs, so action
	 * works without a prior start. At S300 and at unknown steps the callback receives true, with
	 * -20200 or -1, whereas start passes false in the same cases.
	 */
	public void action() {
		int currentStep = StepManager.getStep(context);

		switch (currentStep) {
		case StepManager.S000_CLIENT_BEFORE_START:
			// Falls through, so S000 is written as S100 and then immediately as S200.
			StepManager.setStep(context, StepManager.S100_CLIENT_AFTER_START);
		case StepManager.S100_CLIENT_AFTER_START:
		case StepManager.S200_CLIENT_BEFORE_ACTION:
			StepManager.setStep(context, StepManager.S200_CLIENT_BEFORE_ACTION);
			runEncryptTask();
			break;
		case StepManager.S300_CLIENT_REWARD_COMPLETED:
			callback.onResult(true, currentStep, String.valueOf(-20200));
			break;
		default:
			callback.onResult(true, currentStep, String.valueOf(-1));
			break;

		}
	}

	/**
	 * stepCode is the step value at reporting time. errorCode is either a numeric code as text or
	 * a device-info step label.
	 */
	public interface IxmenexCpeRewardCallback {
		void onResult(boolean result, Integer stepCode, String errorCode);
	}
}
