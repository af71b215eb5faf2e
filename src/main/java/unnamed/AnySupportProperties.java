/*
 * Holds process-wide settings for a remote-support client in a lazily created singleton: server
 * address and ports, the chosen add-on package, the screen-capture mode, version and force-update
 * values, bit flags, atomic state flags and a registry of live activities. fetchMobileInfo
 * downloads a JSON description from the configured server, picks an add-on for this manufacturer
 * and model, resolves the server IP and port, and saves the server URL when it succeeds.
 * fetchKmsAddress instead asks the server for a plain-text address for an access code.
 * updateCaptureMode reads addonSelected and addonPackageName, so calling it before fetchMobileInfo
 * can give a different mode. The version and force-update checks compare the server values stored
 * by fetchMobileInfo with the installed version codes, and every preference helper reads or writes
 * the private store "ANYSUPPORT".
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import net.jallanor.anysupport.core.AnySupportApplication;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupportMobileCustomize.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields are public and read and written directly by callers. Apart from activityList, which
 * its methods lock, and the AtomicBoolean fields, nothing here is synchronized.
 */
public class AnySupportProperties {

	/**
	 * Capture strategies chosen by updateCaptureMode. SCREEN_CAPTURE_LOLLIPOP_SAMSUNG stays in
	 * place once set, because updateCaptureMode does nothing while it is the current mode.
	 */
	public enum ScreenCaptureMode {
		SCREEN_CAPTURE_NOT_PERMITTED, SCREEN_CAPTURE_ADDON_SERVICE,
		SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP, SCREEN_CAPTURE_SAMSUNG_ELM_OLD,
		SCREEN_CAPTURE_SAMSUNG_ELM, SCREEN_CAPTURE_LOLLIPOP,
		SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;

		/**
		 * Builds a new array on each call, holding the same constants in the same order as
		 * values().
		 */
		public static ScreenCaptureMode[] getAllModes() {
			return new ScreenCaptureMode[] {
					SCREEN_CAPTURE_NOT_PERMITTED,
					SCREEN_CAPTURE_ADDON_SERVICE,
					SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP,
					SCREEN_CAPTURE_SAMSUNG_ELM_OLD,
					SCREEN_CAPTURE_SAMSUNG_ELM, SCREEN_CAPTURE_LOLLIPOP,
					SCREEN_CAPTURE_LOLLIPOP_SAMSUNG };
		}
	}

	// add-on과 통신을 위한 target service pathname
	public String addonServiceClass = "net.jallanor.anysupport.addon.AddonService";
	// add-on package name
	public String addonPackageName;

	public String hostLabel;

	//화면 녹화 방법
	public ScreenCaptureMode captureMode;
	// 암호화 사용 여부
	public boolean cryptUse = true;
	// 삼성 전용 APP 사용 여부
	public boolean samsungDedicatedAppUse = false;
	// 접근 허용
	public boolean accessAllowed = true;
	public double scaleX = 1;
	public double scaleY = 1;
	public double scaleZ = 1;
	// 축소좌표 사용 여부
	public boolean usePrescaledCoord = false;
	
	public boolean unusedFlagQ = false;
	public int unusedCountR = 0;
	public int rotation = 0;
	public int rotationByAgent = 0;
	public boolean unusedFlagU = false;
	public boolean unusedFlagV = true;
	public boolean unusedFlagF = false;
	public boolean addonIntegrated = false;
	// 기본 port
	public int defaultPort = 7002;
	// KMS port (url scheme의 kmsPort 값으로 변경)
	public int kmsPort = defaultPort;
	public int httpsPort = 443;
	/**
	 * Set by fetchMobileInfo to the first IPv4 address of the JSON ServerIP or urlSchemeDomain.
	 * fetchKmsAddress sets it to the raw response body, or to urlSchemeDomain unresolved.
	 */
	public String serverIp;
	/**
	 * Taken from the JSON ServerPort unless serverPortOverride is non-zero, in which case the
	 * override wins.
	 */
	public int serverPort;
	public String localIp = "0.0.0.0";
	public String urlSchemeAccessCode = "";
	// 값이 있을 때만 맨 먼저 연결 시도
	public String urlSchemeDomain = "";
	// AP2P
	public String ap2pIp = "";
	public int ap2pPort = 0;
	// port 값이 있으면 모바일 정보의 포트를 무시한다.
	public int serverPortOverride = 0;
	/**
	 * When non-empty, getServerUrl trims it, stores it back and returns it, so the resource
	 * default and the saved preference are both ignored.
	 */
	public String serverUrlOverride = "";
	public ConnectionTask connectionTask = null;
	public BaseScreenController unusedStateD0 = null;
	public boolean unusedFlagF0 = false;
	// Main App version
	public int serverMainVersion;
	// Add-on App version
	public int serverAddonVersion;
	public double scaleG0 = 1.0;
	public double scaleH0 = 1.0;
	public double scaleI0 = 1.0;
	public double scaleJ0 = 1.0;
	/**
	 * Only the value 1 counts as forced in isMainForceUpdate. Any other number, including 0 or 2,
	 * does not.
	 */
	public int mainForceUpdate;
	/**
	 * Only 1 counts as forced in isAddonForceUpdate. fetchMobileInfo sets it to 0 when it falls
	 * back to the default package.
	 */
	public int addonForceUpdate;
	public int serverFlag;
	/**
	 * Filled from the optional JSON key defaultPackageName. When the key is absent, the value from
	 * the previous call stays.
	 */
	public String defaultPackageName;
	/**
	 * Cleared at the start of every fetchMobileInfo and set by whichever selection branch picks a
	 * package. A final check may clear it again if the add-on is not integrated and not installed
	 * where installation is required.
	 */
	public boolean addonSelected;
	public MainState mainState;
	public AddonState addonState;
	public AddonRegistry addonRegistry;
	public ScreenCaptureController screenCaptureController;
	/**
	 * AtomicBoolean lets several threads read and flip these state flags without a lock.
	 * compareAndSet can be used for one-time transitions.
	 */
	public AtomicBoolean busy = new AtomicBoolean(false);
	public AtomicBoolean ready = new AtomicBoolean(true);
	public AtomicBoolean running = new AtomicBoolean(false);
	public AtomicBoolean stopping = new AtomicBoolean(false);
	public AtomicBoolean connected = new AtomicBoolean(false);
	public AtomicBoolean enabled = new AtomicBoolean(true);
	public AtomicBoolean visible = new AtomicBoolean(true);
	/**
	 * Bit field read by the three methods below: mask 1 << 2 (value 4), 1 << 3 (value 8) and 1 <<
	 * 4 (value 16). For example, flags = 24 sets bits 3 and 4.
	 */
	public int flags;
	public int reservedLevel; // 현재 미사용
	public String unusedText;
	public String unusedLabel;
	
	public long startTime = 0;
	public long endTime;
	public int reservedCounter;
	
	public boolean isAppMonitorEnabled() 
	{
		// Tests mask 8. With flags = 12, bits 2 and 3 are set, so this returns true.
		return (flags & (1 << 3)) != 0;
	}
	
	public boolean isSessionIndicatorHidden()
	{
		// True if bit 4 (value 16) is set, or whenever accessAllowed is false, whatever the bits
		// are.
		return ((flags & (1 << 4)) != 0 || !this.accessAllowed);
	}
	
	public boolean isFlag4Set() 
	{
		// Tests mask 1 << 2, value 4. With flags = 12 this and isAppMonitorEnabled both return
		// true; with flags = 8 only isAppMonitorEnabled does.
		return (flags & (1 << 2)) != 0;
	}

	/** list of registered Activities */
	public ArrayList activityList = new ArrayList();

	/**
	 * volatile is what makes the double-checked locking in getInstance publish a fully constructed
	 * object to other threads.
	 */
	public static volatile AnySupportProperties instance;

	/**
	 * Allows the default server domain, and the other hosts it is set for with their own
	 * certificate or the default domain's.
	 */
	public static final HostnameVerifier serverDomainVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Reads the domain through the application singleton on every handshake, so
			// AnySupportApplication must be initialized before any HTTPS request uses this
			// verifier.
			String domain = AnySupportApplication.getInstance()
					.getString(R.string.default_server_domain);
			// Exact host match, ignoring case. Such a host gets only the platform's default
			// hostname check against its own certificate.
			if (hostname.equalsIgnoreCase(domain))
				return HttpsURLConnection.getDefaultHostnameVerifier()
						.verify(hostname, session);
			// The other hosts it is set for (fetchKmsAddress's list) pass with their own
			// certificate or with the default domain's.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
					|| HttpsURLConnection.getDefaultHostnameVerifier().verify(domain, session);
		}
	};

	/**
	 * Default capture mode and add-on package depend on the device check done here. On other
	 * devices addonPackageName stays null, which fetchMobileInfo's universal fallback tests for.
	 */
	public AnySupportProperties() {

		if (DeviceCapabilities.isBluebirdDevice())
			captureMode = ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;
		else
			captureMode = ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;

		if (DeviceCapabilities.isBluebirdDevice())
			addonPackageName = "net.jallanor.anysupport.addon.bluebird";
		// Replaces only the service class name. The add-on package is still chosen separately.
		if (DeviceCapabilities.isCarrierBuild())
			addonServiceClass = "kr.co.uplus.support.addon.AddonService";
	}

	/**
	 * get API version.
	 *
	 * @return api version
	 */
	public static int getApiLevel() {

		// Stays 0 if the Knox call throws an Exception, and that 0 is returned as it is.
		int version = 0;

		try {
			version = com.samsung.android.knox.EnterpriseDeviceManager
					.getAPILevel();
		} catch (Exception e) {
		}

		// -1 is the Knox result these methods treat as no Knox API. On P and later it becomes 27;
		// on earlier releases -1 is returned unchanged.
		if (version == -1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				version = 27;
		}

		return version;
	}

	/**
	 * get singleton-ized instance
	 *
	 * @return {@code AnySupportProperties} instance
	 */
	public static AnySupportProperties getInstance() {
		// First check without the lock keeps the common path cheap. The second check inside the
		// lock stops two threads that both saw null from creating two instances.
		if (instance == null) {
			synchronized (AnySupportProperties.class) {
				if (instance == null) {
					instance = new AnySupportProperties();
				}
			}
		}

		return instance;
	}

	/**
	 * get device manufacturer name : Build.MANUFACTURER
	 *
	 * @return manufacturer name
	 */
	public static String getManufacturerName() {
		String manufacturer = Build.MANUFACTURER;

		// Only a manufacturer equal to "samsung1" (ignoring case) on SDK above UPSIDE_DOWN_CAKE
		// gets the release appended. For example, release "15" yields "samsung115", which then no
		// longer equals "samsung1" in this class's other manufacturer checks.
		if (manufacturer.equalsIgnoreCase("samsung1")
				&& Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			return manufacturer + Build.VERSION.RELEASE;
		else
			return manufacturer;
	}

	/**
	 * SharedPreferences helper method - get long type value
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public long getLongPreference(Context context, String key) {
		SharedPreferences prefs;
		prefs = context.getSharedPreferences("ANYSUPPORT",
				Context.MODE_PRIVATE);
		// Returns 0 when the key was never written.
		return prefs.getLong(key, 0);
	}

	/**
	 * get installed package version name
	 *
	 * @param context
	 * @return
	 */
	public String getAppVersionName(Context context) {
		return DeviceUtils.getAppVersionName(context, context.getPackageName());
	}

	/**
	 * initialize device capabilities, always returns true
	 *
	 * @return
	 */
	public static boolean initBluebird() {
		// Runs DeviceCapabilities.initialize() each time it is called. isRemoteControlEnabled and
		// isScreenCaptureSupported call it before deciding.
		DeviceCapabilities.initialize();
		return true;
	}

	/**
	 * 플랫폼 기본 인증서 검증을 사용하는 기본 SSLSocketFactory 설정
	 */
	public static void installDefaultSslSocketFactory() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers and trust managers make the context use the platform's default
			// trust store.
			sslContext.init(null, null, new SecureRandom());
			// Replaces the process-wide default factory for every HttpsURLConnection opened
			// afterwards. Both fetch methods call this before each HTTPS request. On failure only
			// the stack trace is printed, and the earlier factory stays in place.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 서버로부터 mobileinfo를 받아옴
	 *
	 * @param context
	 * @return
	 */
	public boolean fetchMobileInfo(Context context) {
		// Performs blocking network I/O, which Android rejects on the main thread. Returns true
		// only if the whole JSON was parsed, with all required keys present, and the fields were
		// assigned.
		HttpURLConnection conn = null;
		BufferedReader readerBuffered = null;
		BufferedInputStream inBuffered = null;
		boolean isProtocolHttps = false;
		boolean isSuccess = false;
		int responseCode;

		// Resets only the selection flag. addonPackageName keeps any value from the constructor or
		// an earlier call, and a non-null value then skips the universal fallback below.
		addonSelected = false;

		String serverUrl = getServerUrl(context);

		// getServerUrl is called a second time here. If serverUrlOverride is set, the first call
		// has already trimmed it in place, so both calls return the same string.
		String requestPath = getServerUrl(context) + "/_system/mobileinfoCustomize.php";
		// A URL with no scheme is sent over https, as in fetchKmsAddress. The prefix goes only
		// into requestPath; serverUrl, which is saved on success, keeps the raw form.
		if (requestPath.startsWith("http://")) {
			isProtocolHttps = false;
		} else if (requestPath.startsWith("https://")) {
			isProtocolHttps = true;
		} else {
			requestPath = "https://" + requestPath;
			isProtocolHttps = true;
		}

		try {
			// A malformed path throws here and is caught below, so the method returns false.
			URL requestUrl = new URL(requestPath);

			if (isProtocolHttps) {
				AnySupportProperties.installDefaultSslSocketFactory();
				conn = (HttpsURLConnection) requestUrl.openConnection();
				// Substring test over the whole request path. When it fails, the connection keeps
				// the default hostname verifier.
				if (requestPath.contains(AnySupportApplication.getInstance()
						.getString(R.string.default_server_domain))) {

					((HttpsURLConnection) conn)
							.setHostnameVerifier(serverDomainVerifier);

				}

			} else
				conn = (HttpURLConnection) requestUrl.openConnection();

			// Only the connect timeout is set. Reading the response waits as long as the
			// platform's default read timeout allows.
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			// The status is only logged. For an error status, getInputStream below throws, and the
			// catch turns that into a false result.
			responseCode = conn.getResponseCode();
			Logger.debug(
					"AnySupport",
					String.format(
							"[Main<->Web] get mobileinfo <url : %s><status : %d>",
							requestUrl, responseCode));

			InputStream in = conn.getInputStream();
			inBuffered = new BufferedInputStream(in);

			String readLine;
			String jsonObj = "";
			readerBuffered = new BufferedReader(new InputStreamReader(
					inBuffered, "UTF-8"));

			// Lines are joined without separators. This does not change the JSON, because raw line
			// breaks can only sit between tokens.
			while ((readLine = readerBuffered.readLine()) != null)
				jsonObj += readLine;

			// Expects {"mobile":[{...}]} and uses only the first element. A missing "mobile" or
			// "supportedList" throws JSONException, which leads to false.
			JSONObject root = new JSONObject(jsonObj).getJSONArray("mobile").getJSONObject(0);
			JSONArray mobile = root.getJSONArray("supportedList");
			String hashValue = "", osHashValue = "";
			// Defaults used by the universal fallbacks when the list has no universal entry:
			// version 427, forced update 1.
			int updateAddonVer = 427, updateAddonForce = 1;
			// Once one entry is chosen, later entries replace it only by a model or hash match.
			// For example, entries A (manufacturer only) then B (matching model) select A and then
			// B, while a later C with neither match leaves B.
			boolean isPackageExist = false;
			int addonForce = 0;

			for (int i = 0; i < mobile.length(); i++) {

				JSONObject tempMobile = mobile.getJSONObject(i);

				String osName = tempMobile.getString("Manufacturer");
				String packageName = tempMobile.getString("PackageName");
				int addonVersion = tempMobile.getInt("VersionCode");
				// All four keys are read with getX, so an entry missing any of them aborts the
				// whole fetch.
				addonForce = tempMobile.getInt("addonForceUpdate");

				// Entries whose Manufacturer is "samsung" in any case are skipped completely,
				// including universal tracking and the log.
				if (osName.compareToIgnoreCase("samsung") != 0) {
					// samsung 항목은 건너뛰고, 현재 기기의 제조사와 같은 항목에서 애드온을 선택한다.
					boolean tempAddonIntegrated = false;
					// Compared with getManufacturerName(), so on newer "samsung1" devices the
					// appended release is part of the value being compared.
					if (osName.compareToIgnoreCase(getManufacturerName()) == 0) {
						if (tempMobile.has("addonIntegrated"))
							tempAddonIntegrated = tempMobile.getBoolean("addonIntegrated");

						boolean modelMatched = false;
						if (tempMobile.has("modelNameList")) {
							JSONArray modelNameListParam = tempMobile.getJSONArray("modelNameList");
							// Scans the whole list even after a match, so each listed model is
							// logged. A match on Build.MODEL ignores case.
							for (int j = 0; j < modelNameListParam.length(); j++) {
									String modelNameParam = modelNameListParam.getString(j);
									String currentModelName = Build.MODEL;

									Logger.debug("AnySupport",
											String.format(
													"[Main<->Web] get mobileinfo <modelName : %s><current modelName : %s>",
													modelNameParam, currentModelName));

									if (modelNameParam
											.equalsIgnoreCase(currentModelName))
										modelMatched = true;
							}
						}

						boolean hashValueMatched = false;
						if (tempMobile.has("hashValue")) {
							hashValue = tempMobile.getString("hashValue");
							// The system UI package hash is computed on the first entry that has a
							// hashValue and reused afterwards. It is computed again only while the
							// stored value is still empty.
							if (osHashValue.isEmpty())
								osHashValue = DeviceUtils.getPackageSha1(context,
										"com.android.systemui");

							Logger.debug(
									"AnySupport",
									String.format(
											"[Main<->Web] <hashValue : %s><OS hashValue : %s>",
											hashValue, osHashValue));

							if (osHashValue.equalsIgnoreCase(hashValue))
								hashValueMatched = true;
						}

						// The first manufacturer match is taken by default through
						// !isPackageExist. After that only a model or hash match overwrites the
						// choice.
						if (hashValueMatched || modelMatched || !isPackageExist) {
							addonPackageName = packageName;
							serverAddonVersion = addonVersion;
							addonForceUpdate =  addonForce;
							addonSelected = true; // 이 부분에서 애드온 선택

							// Taken from the chosen entry and false when that entry has no
							// "addonIntegrated" key. It feeds the deselection check at the end of
							// the method.
							addonIntegrated =  tempAddonIntegrated;
							Logger.debug(
									"AnySupport",
									String.format(
											"[Main<->Web] get mobileinfo <PackageName selected : %s>",
											packageName));
							isPackageExist = true;
						}
					}

					// Checked for every non-"samsung" entry, whatever its manufacturer. If the
					// list holds several universal entries, the last one sets the fallback version
					// and flag.
					if (packageName
							.compareToIgnoreCase("net.jallanor.anysupport.addon.universal") == 0) {
						updateAddonVer = addonVersion;
						updateAddonForce = addonForce;
					}

					Logger.debug("AnySupport", String.format(
							"[Main<->Web] get mobileinfo "
									+ "<Manufacturer : %s>"
									+ "<PackageName : %s>"
									+ "<Versioncode : %d>"
									+ "<addonForceUpdate : %d>"
									+ "<AddonIntegrated : %b>", osName,
							packageName, addonVersion, addonForce,
							tempAddonIntegrated));
				}

			}

			// Fallback when nothing has set a package at all. "samsung1" devices are left without
			// one.
			if (addonPackageName == null
					&& !getManufacturerName().equalsIgnoreCase("samsung1")) {
				addonPackageName = "net.jallanor.anysupport.addon.universal";
				serverAddonVersion = updateAddonVer;
				addonForceUpdate =  updateAddonForce;
				addonSelected = true;
			}

			// versioncode and mainForceUpdate are required; if either is missing, the fetch fails
			// after the add-on fields above have already been assigned.
			serverMainVersion = root.getInt("versioncode");
			mainForceUpdate =  root.getInt("mainForceUpdate");
			// A url-scheme domain takes precedence, and in that case ServerIP is never read from
			// the JSON.
			if (urlSchemeDomain.isEmpty()) {
				serverIp =  resolveIpv4Address(root
						.getString("ServerIP"));
				Logger.debug("AnySupport", String.format(
						"[Main<->Web] convert Domain To IPAddr <domain : %s><ip : %s>",
						root.getString("ServerIP"), serverIp));
			}
			else {
				serverIp = resolveIpv4Address(urlSchemeDomain);
				Logger.debug("AnySupport", String.format(
						"[Main<->Web] convert Domain To IPAddr(url scheme) <domain : %s><ip : %s>",
						urlSchemeDomain, serverIp));
			}
			if (serverPortOverride == 0)
				serverPort =  root.getInt("ServerPort");
			else
				serverPort = serverPortOverride;
			// Ap2pIP, Ap2pPort and defaultPackageName are optional. Absent keys leave the previous
			// values.
			if (root.has("Ap2pIP")) {
				ap2pIp = root.getString("Ap2pIP");
				Logger.debug("AnySupport", String.format("[Main<->Web] get mobileinfo <Ap2pIP : %s>", ap2pIp));
			}
			if (root.has("Ap2pPort")) {
				ap2pPort = root.getInt("Ap2pPort");
				Logger.debug("AnySupport", String.format("[Main<->Web] get mobileinfo <Ap2pPort : %d>", ap2pPort));
			}
			if (root.has("defaultPackageName")) {
				defaultPackageName =  root.getString("defaultPackageName");
				Logger.debug("AnySupport", String.format(
						"[Main<->Web] get mobileinfo <defaultPackageName : %s>",
						defaultPackageName));
			}
			String requestCustomize;
			// customize is optional and is only logged.
			try {
				requestCustomize = root.getString("customize");
			} catch (Exception e) {
				Logger.debug("AnySupport", String.format(
						"[Main<->Web] get mobileinfo<customize is null>"));
				requestCustomize = "";
			}

			boolean selectedAddonInstalled = DeviceUtils.isApplicationInstalled(context, addonPackageName);
			// Tries the server's defaultPackageName when the chosen add-on is not installed or no
			// package was chosen.
			if (!selectedAddonInstalled || addonPackageName == null) {
				if (!getManufacturerName().equalsIgnoreCase(
						"samsung1")) {
					boolean isAddonInstalled;
					isAddonInstalled = DeviceUtils.isApplicationInstalled(context,
							defaultPackageName);

					// OS에 저장되어 있는 Hash값 가져오기
					String osHash = DeviceUtils.getPackageSha1(context,
							"com.android.systemui");
					// 등록되어 있는 addon hash값 가져오기
					String addonHash = DeviceUtils.getPackageSha1(context,
							defaultPackageName);

					Logger.debug(
							"AnySupport",
							String.format(
									"Check Default PackageName <isAddonInstalled : %b>"
											+ "<osSha1Hash : %s><addonSha1Hash : %s>",
									isAddonInstalled, osHash, addonHash));

					// The default package is adopted only if it is installed and its SHA-1 hash
					// equals the system UI package's hash. serverAddonVersion is left unchanged,
					// and the forced update is cleared.
					if (isAddonInstalled && osHash.equalsIgnoreCase(addonHash)) {
						Logger.debug("AnySupport",
								String.format(
										"Set Add-On to Default PackageName : %s",
										defaultPackageName));
						addonPackageName = defaultPackageName;
						addonSelected = true;
						selectedAddonInstalled = true;

						addonForceUpdate = 0;
					}
				}
			}

			// Skipped when the selected add-on, or the default package picked just above, is
			// installed.
			if (!selectedAddonInstalled && !getManufacturerName().equalsIgnoreCase("samsung1")) {
				boolean isAddonInstalled;
				isAddonInstalled = DeviceUtils.isApplicationInstalled(context,
						"net.jallanor.anysupport.addon.universal");

				Logger.debug(
						"AnySupport",
						String.format(
								"Check Universal Add-On PackageName <isAddonInstalled : %b>",
								isAddonInstalled));

				// Universal is chosen when add-on installation is not required or universal is
				// already installed. Otherwise the earlier choice, possibly uninstalled, stays.
				if (!DeviceCapabilities.isAddonInstallRequired() || isAddonInstalled) {
					addonPackageName = "net.jallanor.anysupport.addon.universal";
					serverAddonVersion = updateAddonVer;
					addonForceUpdate =  updateAddonForce;
					addonSelected = true;

					Logger.debug("AnySupport", String.format(
							"Set Add-On to Universal PackageName : %s",
							"net.jallanor.anysupport.addon.universal"));
				}
			}

			Logger.info(
					"AnySupport",
					String.format("[Main<->Web] get mobileinfo "
							+ "<ServerIP : %s>" + "<ServerPort : %d>"
							+ "<versioncode : %d>" + "<mainForceUpdate : %d>"
							+ "<customize : %s>" + "<mAddonIntegrated : %b>",
							serverIp, serverPort, serverMainVersion,
							mainForceUpdate, requestCustomize, addonIntegrated));
			isSuccess = true;

		} catch (Exception e) {
			Logger.debug("AnySupport",
					String.format("[Main<->Web] get mobileinfo <error : %s>",
							e.toString()));
			isSuccess = false;
		} finally {
			// 연결 종료 처리
			if (conn != null)
				conn.disconnect();

			// Closing the reader also closes the buffered stream it wraps. The separate close
			// below then acts on an already closed stream.
			if (readerBuffered != null) {
				try {
					readerBuffered.close();
				} catch (Exception e) {
					Logger.debug(
							"AnySupport",
							String.format(
									"[Main<->Web] get mobileinfo <error : %s>",
									e.toString()));
				}
			}

			if (inBuffered != null) {
				try {
					inBuffered.close();
				} catch (Exception e) {
					Logger.debug(
							"AnySupport",
							String.format(
									"[Main<->Web] get mobileinfo <error : %s>",
									e.toString()));
				}
			}
		}

		if (isSuccess) {
			// 서버 URL 정보를 저장함.
			saveServerUrl(context, serverUrl);
			ServerSession.getInstance().setServerUrl(serverUrl);
		}

		// Runs whether the fetch succeeded or not. An integrated add-on stays selected even when
		// its package is not installed.
		if (!addonIntegrated && addonSelected && DeviceCapabilities.isAddonInstallRequired()
				&& !DeviceUtils.isApplicationInstalled(context, this.getAddonPackageName())) {
			// 통합 애드온이 아니고 선택된 애드온이 설치되지 않은 경우 선택을 해제한다.
			addonSelected = false;
		}

		return isSuccess;
	}

	/**
	 * 서버로부터 KMS 주소를 받아옴
	 * <p>
	 * url scheme으로 받은 도메인이 있으면 그 값을 그대로 사용한다.
	 * </p>
	 *
	 * @param context
	 * @param accessCode
	 * @return
	 */
	public boolean fetchKmsAddress(Context context, int accessCode) {
		HttpURLConnection conn = null;
		BufferedReader readerBuffered = null;
		BufferedInputStream inBuffered = null;
		boolean isProtocolHttps;

		// A url-scheme domain skips the network entirely. It is stored without IPv4 resolution,
		// and accessCode is then unused.
		if (!urlSchemeDomain.isEmpty()) {
			serverIp = urlSchemeDomain;
			return true;
		}

		String serverUrl = getServerUrl(context);
		if (serverUrl.startsWith("http://")) {
			isProtocolHttps = false;
		} else {
			if (!serverUrl.startsWith("https://"))
				serverUrl = "https://" + serverUrl;
			isProtocolHttps = true;
		}
		String requestPath = serverUrl
				+ String.format("%s?accesscode=%d", "/_system/checkkms.php", accessCode);

		try {
			URL requestUrl = new URL(requestPath);

			if (isProtocolHttps) {
				AnySupportProperties.installDefaultSslSocketFactory();
				conn = (HttpsURLConnection) requestUrl.openConnection();
				// For these hosts, serverDomainVerifier is attached, which also accepts the
				// default_server_domain certificate.
				if (serverUrl.contains("support.portal.example")
						|| serverUrl.contains("test.staging.example")
						|| serverUrl.contains("192.168.1.10")
						|| serverUrl.contains("203.0.113.63")) {
					((HttpsURLConnection) conn)
							.setHostnameVerifier(serverDomainVerifier);
				}
			} else
				conn = (HttpURLConnection) requestUrl.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			// getResponseCode sends the request. An error status makes getInputStream throw on the
			// next line, and the method returns false.
			Logger.debug(
					"AnySupport",
					String.format(
							"[Main<->Web] get kmsAddr <url : %s><status : %d>",
							requestUrl, conn.getResponseCode()));

			inBuffered = new BufferedInputStream(conn.getInputStream());
			readerBuffered = new BufferedReader(new InputStreamReader(
					inBuffered, "UTF-8"));

			String readLine;
			String response = "";
			while ((readLine = readerBuffered.readLine()) != null)
				response += readLine;

			// The whole body, with its lines joined, becomes serverIp without trimming or checks.
			// An empty body gives "" and still returns true.
			serverIp = response;
			Logger.debug("AnySupport", String.format(
					"[Main<->Web] get kmsAddr <mKmsIP : %s>", response));
			// The finally block still runs after this return, so the connection and readers are
			// closed on success too.
			return true;

		} catch (Exception e) {
			Logger.debug("AnySupport",
					String.format("[Main<->Web] get kmsAddr <error : %s>",
							e.toString()));
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();

			if (readerBuffered != null) {
				try {
					readerBuffered.close();
				} catch (Exception e) {
					Logger.debug("AnySupport", String.format(
							"[Main<->Web] get kmsAddr <error : %s>", e.toString()));
				}
			}

			if (inBuffered != null) {
				try {
					inBuffered.close();
				} catch (Exception e) {
					Logger.debug("AnySupport", String.format(
							"[Main<->Web] get kmsAddr <error : %s>", e.toString()));
				}
			}
		}
	}

	/**
	 * 호스트명을 입력 받은 경우 IP 주소리턴
	 * <p>
	 * IPv4 주소가 없으면 호스트명을 그대로 리턴한다.
	 * </p>
	 * 
	 * @param host
	 * @return
	 */
	public static String resolveIpv4Address(String host) {
		// Returns the first IPv4 address in the order getAllByName gives. A host with only IPv6
		// addresses is returned unchanged, and a dotted IPv4 literal resolves to itself.
		try {

			// 호스트명을 IP리스트로 변환
			InetAddress[] adds = InetAddress.getAllByName(host);

			// IP리스트중에서 IPV4리턴
			for (int i = 0; i < adds.length; i++) {
				if (adds[i] instanceof Inet4Address) {
					return adds[i].getHostAddress().trim();
				}
			}

			return host;

		} catch (Exception e) {
			// 에러가 발생되면 호스트명의 http://,https://를 제거후 리턴
			return host.replace("http://", "").replace("https://", "").trim();
		}

	}

	/**
	 * preference에 저장된 로컬IP를 가져옴
	 * @return
	 */
	public String getPrivateIp(Context context) {
		return getStringPreferenceWithDefault(context, "PRIV_IP", "0.0.0.0");
	}

	/**
	 * Chat 히스토리 저장 여부
	 * @return
	 */
	public Boolean getSaveChat(Context context) {
		// Saving chat defaults to true when the key was never written.
		return getBooleanPreference(context, "SAVE_CHAT", true);
	}

	/**
	 * 화면캡쳐 방법을 업데이트
	 * @param context
	 */
	public void updateCaptureMode(Context context) {

		// SCREEN_CAPTURE_LOLLIPOP_SAMSUNG is never changed by this method. Otherwise the first
		// matching test below chooses a mode, and later overrides can replace it.
		if (captureMode != ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) {

			// Add-on service wins first: it needs an add-on selected and a manufacturer other than
			// "samsung1".
			if (isRemoteControlEnabled()) {
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_ADDON_SERVICE;
				Logger.debug("AnySupport", String
						.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_ADDON_SERVICE>"));
			} else if (isSamsungDedicatedApp(context)) {
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP;
				Logger.debug("AnySupport", String
						.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_EXCLUSIVE>"));
			} else if (isSamsungElmOld(context)) {
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM_OLD;
				Logger.debug("AnySupport", String
						.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_ELM_OLD>"));
			} else if (isSamsungElm(context)) {
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM;
				Logger.debug("AnySupport", String
						.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_ELM>"));
			} else if (isScreenCaptureSupported()) {
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP;
				Logger.debug("AnySupport", String
						.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP>"));
			} else {
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED;
				Logger.debug("AnySupport",
						String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_NOT_PERMITTED>"));
			}

			// Overrides the choice above. For example, on a non-"samsung1" device with an add-on
			// selected on API 30, the first step gives ADDON_SERVICE and this step turns it into
			// LOLLIPOP.
			if (needsLollipopControl()) {
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP;
				Logger.debug(
						"AnySupport",
						String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP_CONTROL>"));
			}

			// 삼성의 경우 One UI 1.0버전을 초과하면 Lollipop 화면캡쳐 방식으로 전환
			if (this.captureMode == ScreenCaptureMode.SCREEN_CAPTURE_SAMSUNG_ELM) {
				// The version string is only logged. The switch itself depends on
				// DeviceUtils.isOneUiOrLater.
				String oneUIVersion = DeviceUtils.getOneUiVersion(
						context);

				Logger.debug("AnySupport",
						String.format("[Main] One UI Version : %s", oneUIVersion));

				if (DeviceUtils.isOneUiOrLater(context)) {
					this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;

					Logger.debug(
							"AnySupport",
							String
									.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP_CONTROL> - OneUI > 1.0"));
				}

			}

			// SM-T290 모델 한정
			if (Build.MODEL.equals("SM-T290")) {
				// Exact, case-sensitive model match, applied after the checks above.
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG;
			}

			// 유니버설 애드온이고 SDK 24 이상이면 Lollipop 방식
			if (isUniversalAddon() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Applied last, so for the universal add-on on API 24 or later it overrides the
				// ELM and model-specific choices above.
				this.captureMode = ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP;
			}
		}
	}

	/**
	 * 서버 URL 설정 값을 가져옴
	 * 
	 * @param context
	 * @return
	 */
	public String getServerUrl(Context context) {

		// The resource default is read first, even when the override returns early.
		String referedServerUrl = context.getResources().getString(
				R.string.default_server_url);

		if (!serverUrlOverride.isEmpty()) {
			this.serverUrlOverride = this.serverUrlOverride.trim();
			return this.serverUrlOverride;
		}

		// The saved "SERVER_URL" is used only when DeviceCapabilities allows it, falling back to
		// the resource value. saveServerUrl checks the same condition before writing.
		if (DeviceCapabilities.usesSavedServerUrl(context))
			return getStringPreferenceWithDefault(context, "SERVER_URL",
					referedServerUrl);
		else
			return referedServerUrl;
	}

	/**
	 * Whether an address from the url scheme is on the configured server's host or a host under
	 * its domain.
	 */
	public boolean isServerAddress(Context context, String address) {
		// Compares hosts only, not schemes or ports. With a server host "h.t", the address "a.h.t"
		// matches through the dot suffix, while "xh.t" does not.
		String serverHost = getHost(getServerUrl(context));
		String host = getHost(address);
		return serverHost != null && host != null && (host.equalsIgnoreCase(serverHost)
				|| host.toLowerCase().endsWith("." + serverHost.toLowerCase()));
	}

	public static String getHost(String address) {
		return Uri.parse(address.contains("://") ? address.trim() : "https://" + address.trim()).getHost();
	}

	/**
	 * API Level이 지원되는지를 검사하는 메서드
	 * <p>
	 * Knox API Level이 24 이상이거나, Knox API가 없고 SDK 26 이상이면 true
	 * </p>
	 * 
	 * @return
	 */
	public static boolean isSupportedApiLevel() {

		// Unlike getApiLevel, no exception is caught here. With -1 below SDK O, the final test 24
		// or higher makes the result false.
		int version = EnterpriseDeviceManager.getAPILevel();
		if (version == -1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				return true;
		}

		return (version >= 24) ? true : false;
	}

	/**
	 * Knox api level이 11이상이거나 Knox API가 없으면 true
	 * 
	 * @param context
	 * @return TRUE if ApiLevel({@link com.samsung.android.knox.EnterpriseDeviceManager#getAPILevel()}
	 *         ) >= 11 or -1
	 */
	public final boolean isApiLevelAtLeast11(Context context) {

		// The context parameter is not used. A result of -1 (no Knox API) counts as supported.
		int version = EnterpriseDeviceManager.getAPILevel();

		if (version == -1)
			return true;

		return version >= 11;
	}

	/**
	 * Lollipop 방식 화면캡쳐로 제어해야 하는지 확인
	 *
	 * @return
	 */
	public boolean needsLollipopControl() {

		// A null package always means false, even for devices that would pass the test below.
		if (addonPackageName == null)
			return false;

		// SDK above M means API 24 or later, and only with an add-on selected on a non-"samsung1"
		// device.
		if (!getManufacturerName().equalsIgnoreCase("samsung1")
				&& addonSelected && Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
			return true;

		else if (isUniversalAddon())
			return true;

			return false;
	}

	/**
	 * check AnySupport Universal add-on
	 * <p>
	 * <code>net.jallanor.anysupport.addon.universal</code>
	 * </p>
	 * 
	 * @return universal add-on이면 true
	 */
	public boolean isUniversalAddon() {

		if (this.addonPackageName == null)
			return false;

		// Exact, case-sensitive comparison, while fetchMobileInfo matches the same name ignoring
		// case.
		return (this.addonPackageName.equals("net.jallanor.anysupport.addon.universal")) ? true
				: false;
	}

	/**
	 * add-on(유니버설 애드온의 접근성 서비스)이 필요한지 확인
	 *
	 * @return 유니버설 애드온이 선택되어 있으면 true
	 */
	public boolean isAddOnRequired() {

		// Both conditions are needed: a universal package name left over from an earlier call does
		// not count unless addonSelected is also true.
		return addonSelected && isUniversalAddon();
	}

	/**
	 * 등록된 DialogActivity의 요청을 취소
	 */
	public void dismissDialogs() {

		// Holds the list lock while calling cancelRequest. DialogActivity entries stay registered
		// afterwards.
		synchronized (activityList) {
			for (Object obj : activityList) {
				Activity activity = (Activity) obj;
				if (activity instanceof DialogActivity) {
					((DialogActivity) activity).cancelRequest();
				}
			}
		}
	}

	/**
	 * custom 암호화 사용여부 설정
	 * @param context
	 */
	public void loadCryptSetting(Context context) {
		// Any resource value other than "use" (ignoring case) turns encryption off, replacing the
		// field's default of true.
		this.cryptUse = context.getResources().getString(R.string.crypt).equalsIgnoreCase("use");
		Logger.debug("AnySupport", "[Main] Crypt Use : " + this.cryptUse);
	}

	/**
	 * custom 삼성 전용 APP 사용 여부 설정
	 * @param context
	 */
	public void loadSamsungDedicatedSetting(Context context) {
		samsungDedicatedAppUse = context.getResources()
				.getString(R.string.samsungDediacatedApp)
				.equalsIgnoreCase("use");
		Logger.debug("AnySupport", "[Main] Samsung Dediacated App Use : " + samsungDedicatedAppUse);

	}

	/**
	 * 전체 activity를 finish
	 */
	public void finishAllActivities() {

		// finish() only asks each activity to close. The entries stay in the list until each one
		// calls unregisterActivity.
		synchronized (activityList) {
			for (Object obj : activityList) {
				Activity activity = (Activity) obj;
				activity.finish();
			}
		}
	}

	/**
	 * activity를 등록
	 * 
	 * @param activity
	 */
	public void registerActivity(Activity activity) {
		synchronized (activityList) {
			// Duplicates are kept. remove deletes one occurrence per call, so an activity
			// registered twice needs two unregister calls.
			activityList.add(activity);
		}
	}

	/**
	 * activity를 제거
	 * 
	 * @param activity
	 */
	public void unregisterActivity(Activity activity) {
		synchronized (activityList) {
			activityList.remove(activity);
		}
	}

	/**
	 * 전체 dialog를 종료
	 */
	public void finishDialogActivities() {
		synchronized (activityList) {
			Iterator iterator = activityList.iterator();
			while (iterator.hasNext()) {
				Activity activity = (Activity) iterator.next();
				if (activity instanceof DialogActivity) {
					// Removing through the iterator is what allows entries to be deleted during
					// this loop without ConcurrentModificationException. The entry leaves the list
					// before finish() is called.
					iterator.remove();
					activity.finish();
				}
			}
		}
	}

	/**
	 * retrieve installed add-on version
	 *
	 * @param context
	 * @return
	 */
	public String getAddonVersionName(Context context) {
		// Uses the currently selected package, so the result follows whatever fetchMobileInfo
		// chose last.
		return DeviceUtils.getAppVersionName(context,
				getAddonPackageName());
	}

	/**
	 * 삼성 전용 APP 여부에 따라 패키지명을 리턴
	 * @param context
	 * @return
	 */
	public String getDefaultPackageName(Context context) {
		if (isSamsungDedicatedApp(context))
			return context.getResources().getString(R.string.samsung_package_name);
		else
			return context.getResources().getString(
					R.string.default_package_name);
	}

	/**
	 * add-on 서비스 클래스명
	 * 
	 * @return
	 */
	public String getAddonServiceName() {
		return this.addonServiceClass;
	}

	/**
	 * add-on 서비스로 원격제어가 가능한지 확인
	 * 
	 * @return
	 */
	public boolean isRemoteControlEnabled() {

		// Also runs DeviceCapabilities.initialize() as a side effect before the checks.
		if (!initBluebird())
			return false;
		if (addonSelected == false) {
			return false;
		}

		if (getManufacturerName().equalsIgnoreCase("samsung1"))
			return false;

		return true;
	}

	/**
	 * Check Screen Capture Service
	 * 
	 * @return
	 */
	public final boolean isScreenCaptureSupported() {

		if (!initBluebird())
			return false;
		return true;
	}

	/**
	 * 선택된 add-on 패키지명
	 *
	 * @return
	 */
	public String getAddonPackageName() {

		return this.addonPackageName;
	}

	@Override
	public void finalize() throws Throwable {

		Logger.debug("AnySupport",
				"Properties - getInstance() is finalize");

		super.finalize();
	}

	/**
	 * get boolean type value from {@link SharedPreferences}
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public boolean getBooleanPreference(Context context, String key,
			boolean defaultValue) {
		SharedPreferences prefs;
		prefs = context.getSharedPreferences("ANYSUPPORT",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * SharedPreferences helper method - get String type value
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	public String getStringPreference(Context context, String key) {
		SharedPreferences prefs;
		prefs = context.getSharedPreferences("ANYSUPPORT",
				Context.MODE_PRIVATE);
		// Returns an empty string when the key was never written. Use the WithDefault variant to
		// choose another fallback.
		return prefs.getString(key, "");
	}

	/**
	 * SharedPreferences helper method - get String type value
	 *
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getStringPreferenceWithDefault(Context context, String key,
			String defaultValue) {
		SharedPreferences prefs;
		prefs = context.getSharedPreferences("ANYSUPPORT",
				Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	/**
	 * SharedPreferences helper method - set long value type
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public void setLongPreference(Context context, String key, long value) {
		SharedPreferences prefs;
		SharedPreferences.Editor PreferenceEditor;
		prefs = context.getSharedPreferences("ANYSUPPORT",
				Context.MODE_PRIVATE);
		PreferenceEditor = prefs.edit();
		PreferenceEditor.putLong(key, value);
		// commit writes synchronously on the calling thread and returns a success flag, which the
		// setters here ignore.
		PreferenceEditor.commit();
	}

	/**
	 * SharedPreferences helper method - set boolean value type
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public void setBooleanPreference(Context context, String key, boolean value) {
		SharedPreferences prefs;
		SharedPreferences.Editor PreferenceEditor;
		prefs = context.getSharedPreferences("ANYSUPPORT",
				Context.MODE_PRIVATE);
		PreferenceEditor = prefs.edit();
		PreferenceEditor.putBoolean(key, value);
		PreferenceEditor.commit();
	}

	/**
	 * SharedPreferences helper method - set String value type
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	public void setStringPreference(Context context, String key, String value) {
		SharedPreferences prefs;
		SharedPreferences.Editor PreferenceEditor;
		prefs = context.getSharedPreferences("ANYSUPPORT",
				Context.MODE_PRIVATE);
		PreferenceEditor = prefs.edit();
		PreferenceEditor.putString(key, value);
		PreferenceEditor.commit();
	}

	/**
	 * 로컬 아이피 저장
	 * @param context
	 * @param ip
	 */
	public void setPrivateIp(Context context, String ip) {
		setStringPreference(context, "PRIV_IP", ip);
	}

	/**
	 * 채팅 저장가능 여부 설정
	 * @param context
	 * @param saveChat
	 */
	public void setSaveChat(Context context, boolean saveChat) {
		setBooleanPreference(context, "SAVE_CHAT", saveChat);
	}

	/**
	 * 서버 URL 저장
	 *
	 * @param context
	 * @param serverUrl
	 */
	public void saveServerUrl(Context context, String serverUrl) {

		// Writes only under the same DeviceCapabilities condition that getServerUrl uses for
		// reading, so a saved URL is never left unread.
		if (DeviceCapabilities.usesSavedServerUrl(context))
			setStringPreference(context, "SERVER_URL", serverUrl);
	}

	/**
	 * 삼성 전용 APP 사용 여부와 관계없이 현재는 항상 false
	 * @param context
	 * @return
	 */
	public boolean isSamsungDedicatedApp(Context context) {
		if (samsungDedicatedAppUse == false)
			return false;

		getManufacturerName().equalsIgnoreCase("samsung1");

		return false;
	}

	/**
	 * 삼성 ELM 적용 여부<br>
	 * - isSamsungElm(Manufacturer.samsung1 and api >= 11)
	 * 
	 * @param context
	 * @return
	 */
	public final boolean isSamsungElm(Context context) {

		// On "samsung1" devices this is the exact complement of isSamsungElmOld. A Knox level of
		// -1 counts as ELM, because isApiLevelAtLeast11 returns true for it.
		if (!getManufacturerName().equalsIgnoreCase("samsung1"))
			return false;
		else if (!isApiLevelAtLeast11(context))
			return false;
		return true;
	}

	/**
	 * 삼성 ELM OLD 적용 여부<br>
	 * - isSamsungElmOld(manufacturer = samsung1 and api < 11)
	 * 
	 * @param context
	 * @return
	 */
	public final boolean isSamsungElmOld(Context context) {

		// True only for "samsung1" with a Knox API level from 0 to 10.
		if (!getManufacturerName().equalsIgnoreCase("samsung1"))
			return false;
		else if (!isApiLevelAtLeast11(context))
			return true;

		else
			return false;
	}

	/**
	 * 서버의 메인 앱 버전이 설치된 버전 이하인지 확인
	 * 
	 * @param context
	 * @return
	 */
	public boolean isMainVersionOk(Context context) {

		// Any one of the three DeviceCapabilities checks skips the comparison and reports the
		// version as fine.
		if (DeviceCapabilities.isUpdateCheckDisabled()
				|| DeviceCapabilities.isUpdateCheckDisabledFor(context)
				|| DeviceCapabilities.isUpdateCheckBypassed()) {
			return true;
		}

		Logger.debug(
				"AnySupport",
				String.format(
						"[Main] check Main App Version <currentVesion : %d><serverVesion : %d>",
						DeviceUtils.getAppVersionCode(context, context
								.getPackageName()), serverMainVersion));

		// For example, server 120 and installed 118 gives false; equal or lower server numbers
		// give true.
		if (serverMainVersion > DeviceUtils.getAppVersionCode(context,
				context.getPackageName()))
			return false;
		return true;
	}

	/**
	 * 서버의 애드온 버전이 설치된 버전 이하인지 확인
	 * 
	 * @param context
	 * @return
	 */
	public boolean isAddonVersionOk(Context context) {

		if (DeviceCapabilities.isUpdateCheckDisabled()
				|| DeviceCapabilities.isUpdateCheckDisabledFor(context)
				|| DeviceCapabilities.isUpdateCheckBypassed()) {
			return true;
		}

		Logger.debug(
				"AnySupport",
				String.format(
						"[Main] check Addon App Version <currentVesion : %d><serverVesion : %d>",
						DeviceUtils.getAppVersionCode(context, getAddonPackageName()),
						serverAddonVersion));

		// Compares against the selected add-on's installed version code, so it depends on
		// fetchMobileInfo having set addonPackageName.
		if (serverAddonVersion > DeviceUtils.getAppVersionCode(context,
				getAddonPackageName()))
			return false;
		return true;
	}

	/**
	 * add-on 설치 여부 체크<br>
	 * - packageManager.getPackageInfo
	 * 
	 * @param context
	 * @return
	 */
	public boolean isAddonInstalled(Context context) {

		// Here the bypass reports the add-on as installed, even when no package was selected.
		if (DeviceCapabilities.isUpdateCheckDisabled()
				|| DeviceCapabilities.isUpdateCheckDisabledFor(context)
				|| DeviceCapabilities.isUpdateCheckBypassed()) {
			return true;
		}

		if (DeviceUtils.isApplicationInstalled(context,
				getAddonPackageName())) {
			return true;
		} else
			return false;
	}

	/**
	 * add-on 강제 업데이트 여부
	 *
	 * @param context
	 * @return
	 */
	public boolean isAddonForceUpdate(Context context) {

		// Here the bypass returns false, so a bypassed device is never forced to update, unlike
		// the true results of the checks above.
		if (DeviceCapabilities.isUpdateCheckDisabled()
				|| DeviceCapabilities.isUpdateCheckDisabledFor(context)
				|| DeviceCapabilities.isUpdateCheckBypassed()) {
			return false;
		}

		if (addonForceUpdate == 1) {
			return true;
		} else
			return false;
	}

	/**
	 * Main App 강제 업데이트 여부
	 *
	 * @param context
	 * @return
	 */
	public boolean isMainForceUpdate(Context context) {

		if (DeviceCapabilities.isUpdateCheckDisabled()
				|| DeviceCapabilities.isUpdateCheckDisabledFor(context)
				|| DeviceCapabilities.isUpdateCheckBypassed()) {
			return false;
		}

		// Forced only when the server sent exactly 1 in mainForceUpdate.
		if (mainForceUpdate == 1) {
			return true;
		} else
			return false;
	}
}
