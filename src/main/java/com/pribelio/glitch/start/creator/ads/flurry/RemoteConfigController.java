/*
 * Downloads remote settings, decodes several Base64 JSON entries and copies the ad ids and
 * switches they hold into the app's private SharedPreferences, where the public getters read them.
 * initRemoteConfig must run first: it sets the shared static config instance, fetches, activates
 * on success and then calls initDataFlurry. initDataFlurry hands each decoded section to one query
 * method, which walks its JSON and calls setters per value. Every setter and getter opens the
 * preferences file named after the package with mode 0, so stored values persist across launches
 * until overwritten, and before any value is stored the getters return their hard-coded defaults.
 */
package com.pribelio.glitch.start.creator.ads.flurry;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pribelio.glitch.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigController {
    /**
     * Set by initRemoteConfig and read inside its callbacks; it stays null until initRemoteConfig
     * has run.
     */
    private static FirebaseRemoteConfig firebaseRemoteConfig;
    private static final String TAG = RemoteConfigController.class.getName();

    /**
     * Starts the asynchronous fetch and returns at once; the preferences are filled later, in the
     * fetch callbacks.
     */
    public static void initRemoteConfig(final Activity activity) {
        DebugLibrary.logEvent("initRemoteConfig", "initRemoteConfig");

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Built with no options, so fetch() honors the library's default minimum fetch interval
        // and may reuse recently cached values rather than contacting the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Supplies the values getString returns for keys that no fetched config has provided.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_defaults);

        // onComplete runs whether the fetch succeeds or fails; on failure the parse still runs,
        // using whatever values are already active or the defaults.
        firebaseRemoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        DebugLibrary.logEvent("initRemoteConfig", "onComplete");
                        // Only a successful fetch is activated, and the parse waits for activation
                        // so getString sees the new values. The return stops initDataFlurry from
                        // also running right away with the old values, which would store
                        // everything twice.
                        if (task.isSuccessful()) {
                            firebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(Task<Boolean> activateTask) {
                                    initDataFlurry(firebaseRemoteConfig, activity);
                                }
                            });
                            return;
                        }
                        // Reached when the fetch did not succeed; values come from the last
                        // activated fetch or from remote_defaults.
                        initDataFlurry(firebaseRemoteConfig, activity);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DebugLibrary.logEvent("initRemoteConfig", "onFailure: " + e.getMessage());
                // Runs in addition to onComplete on a failed fetch, so a failure both parses the
                // old values and stores false under FIRST_OPEN_APP.
                setFirstOpenApp(activity, false);
                e.printStackTrace();
            }
        });

    }

    // Remote config values are Base64-encoded JSON documents
    private static void initDataFlurry(FirebaseRemoteConfig mFlurryConfig, Activity activity) {

        // Each section sits in its own try, so a missing key, an empty string or bad JSON only
        // skips that one section. For example, an empty decoded string makes new JSONObject throw,
        // and the banner, open, native-banner and native sections still run.
        String encryptedFull = mFlurryConfig.getString(ConstantsAds.PARAM_JSON_FULL);
        try {
            String jsonFull = EndCodeCtr.decode(encryptedFull);

            JSONObject data = new JSONObject(jsonFull);
            // full_ads is read as text and parsed again inside queryInterstitial.
            String jsonQueryFullAds = data.getString("full_ads");
            queryInterstitial(activity, jsonQueryFullAds);
        } catch (JSONException e) {
            DebugLibrary.logEvent(TAG, "queryFullAds_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            String encryptedBanner = mFlurryConfig.getString(ConstantsAds.PARAM_JSON_BANNER);
            String jsonBanner = EndCodeCtr.decode(encryptedBanner);
            JSONObject data = new JSONObject(jsonBanner);
            String jsonAdsBanner = data.getString("bn_ads");
            // The value behind bn_ads is JSON held as text, so it is parsed a second time to reach
            // param_banner, whose text queryBanner parses a third time.
            String queryParamBanner = new JSONObject(jsonAdsBanner).getString("param_banner");
            queryBanner(activity, queryParamBanner);
        } catch (JSONException e) {
            DebugLibrary.logEvent(TAG, "queryBanner_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        // Both the remote key and the field inside the decoded JSON are named open_ads.
        String encryptedOpen = mFlurryConfig.getString("open_ads");
        try {
            String jsonOpenAds = EndCodeCtr.decode(encryptedOpen);
            JSONObject data = new JSONObject(jsonOpenAds);
            queryOpen(activity, data.getString("open_ads"));
        } catch (JSONException e) {
            DebugLibrary.logEvent(TAG, "queryOpen_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            String encryptedNB = mFlurryConfig.getString(ConstantsAds.PARAM_JSON_NB);
            String jsonAdsNB = EndCodeCtr.decode(encryptedNB);
            JSONObject data = new JSONObject(jsonAdsNB);
            String jsonAdsNativeAds = data.getString("nb_param");
            // Three levels of JSON text: nb_param, then native_banner, then the ads array that
            // queryNB walks.
            String queryParamNB = new JSONObject(jsonAdsNativeAds).getString("native_banner");
            queryNB(activity, queryParamNB);
        } catch (JSONException e) {
            DebugLibrary.logEvent(TAG, "queryNativeBanner_JSONException: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            String encryptedNT = mFlurryConfig.getString(ConstantsAds.PARAM_JSON_NATIVE);
            String jsonAds = EndCodeCtr.decode(encryptedNT);
            JSONObject data = new JSONObject(jsonAds);
            // nt_ads is passed on whole; queryNative extracts param_native itself, whereas the
            // banner path extracts param_banner here.
            String queryParamNative = data.getString("nt_ads");
            queryNative(activity, queryParamNative);
        } catch (JSONException e) {
            DebugLibrary.logEvent(TAG, "queryNativeAds_JSONException: " + e.getMessage());
            e.printStackTrace();
        }


        // premium is stored as the raw remote string, with no Base64 decoding. If the key exists
        // neither remotely nor in remote_defaults, getString returns an empty string, and that
        // empty string is stored, so getIsPremium then returns "" rather than its "false" default.
        setIsPremium(activity, mFlurryConfig.getString("premium"));
    }

    /**
     * Reads only the first element of the top-level ads array and of each nested ads array, so
     * extra entries are ignored. An empty array makes getJSONObject(0) throw, which the catch
     * below absorbs.
     */
    private static void queryOpen(Activity activity, String strOpenAds) {
        DebugLibrary.logEvent(TAG, "OpenAdCtr queryOpen: ");
        try {
            JSONObject jsonData = new JSONObject(strOpenAds);
            JSONArray jsonAds = jsonData.getJSONArray("ads");

            JSONObject objAds = jsonAds.getJSONObject(0);

            DebugLibrary.logEvent(TAG, "OpenAdCtr queryOpen_jsonAds: " + jsonAds);

            JSONObject openAdsType = objAds.getJSONObject("start_app");
            JSONArray openAdsTypeAds = openAdsType.getJSONArray("ads");
            JSONObject openAdsTypeAdMob = openAdsTypeAds.getJSONObject(0);
            setOpenAdsStartApp(activity, openAdsTypeAdMob.getString("id"));

            // If start_app parsed but onResume is missing, the start id has already been saved and
            // the resume id keeps its previous value.
            JSONObject onResume = objAds.getJSONObject("onResume");
            JSONArray onResumeArr = onResume.getJSONArray("ads");
            JSONObject onResumeObj = onResumeArr.getJSONObject(0);
            setOpenAdsResume(activity, onResumeObj.getString("id"));

        } catch (JSONException e) {
            DebugLibrary.logEvent(TAG, "queryOpen_JSONException: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stores id_exit_admob from every admob entry in turn, so with several admob entries the last
     * one wins; entries of other types are ignored.
     */
    private static void queryNative(Activity activity, String jsonAds) {

        try {
            String queryParamNative = new JSONObject(jsonAds).getString("param_native");
            JSONObject data = new JSONObject(queryParamNative);
            JSONArray adsArr = data.getJSONArray(ConstantsAds.JSON_ARRAY_ADS);
            // An entry without a type field throws and ends the loop, and ids saved from earlier
            // entries stay stored.
            for (int i = 0; i < adsArr.length(); i++) {
                JSONObject objAll = adsArr.getJSONObject(i);
                String adsType = objAll.getString(ConstantsAds.CONSTANT_TYPE_AD);
                switch (adsType) {
                    case ConstantsAds.TYPE_ADMOB:
                        setIdNativeExitAdMob(activity, objAll.getString("id_exit_admob"));
                        break;
                    default:
                        break;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each entry by type: admob ids go to ID_BANNER_ADMOB, ironsource ids go to
     * ID_BANNER_IRON, and other types are dropped. Repeated types overwrite, so the last entry of
     * a type wins, and an exception partway through keeps the entries already saved.
     */
    private static void queryBanner(Activity activity, String queryParamBanner) {
        try {
            JSONObject data = new JSONObject(queryParamBanner);
            JSONArray adsArr = data.getJSONArray(ConstantsAds.JSON_ARRAY_ADS);
            for (int i = 0; i < adsArr.length(); i++) {
                JSONObject objAll = adsArr.getJSONObject(i);
                String adsType = objAll.getString(ConstantsAds.CONSTANT_TYPE_AD);
                switch (adsType) {
                    case ConstantsAds.TYPE_ADMOB:
                        setIdBannerAdMob(activity, objAll.getString(ConstantsAds.ID_ADS));
                        break;
                    case ConstantsAds.TYPE_IRON:
                        DebugLibrary.logEvent(TAG, "queryBanner_TYPE_IRON: " + objAll.getString(ConstantsAds.ID_ADS));
                        setIdBannerIron(activity, objAll.getString(ConstantsAds.ID_ADS));
                        break;
                    default:
                        break;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as queryBanner, but only admob entries are kept, under ID_NATIVE_BANNER_ADMOB.
     */
    private static void queryNB(Activity activity, String queryParamNB) {
        try {
            JSONObject data = new JSONObject(queryParamNB);
            JSONArray adsArr = data.getJSONArray(ConstantsAds.JSON_ARRAY_ADS);
            for (int i = 0; i < adsArr.length(); i++) {
                JSONObject objAll = adsArr.getJSONObject(i);
                String adsType = objAll.getString(ConstantsAds.CONSTANT_TYPE_AD);
                if (adsType.equals(ConstantsAds.TYPE_ADMOB)) {
                    setIdNativeBannerAdMob(activity, objAll.getString(ConstantsAds.ID_ADS));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects an ads array whose elements each hold a mediation object with enable, appid and
     * priority, plus a full object whose values each hold their own ads array. Each element
     * overwrites the mediation values, so with two elements the second one's values are kept.
     */
    private static void queryInterstitial(Activity activity, String jsonQueryFullAds) {
        try {
            JSONObject dataFullAds = new JSONObject(jsonQueryFullAds);
            JSONArray adsFullArr = dataFullAds.getJSONArray(ConstantsAds.JSON_ARRAY_ADS);
            for (int j = 0; j < adsFullArr.length(); j++) {
                JSONObject objAllFullAds = adsFullArr.getJSONObject(j);

                JSONObject mediation = objAllFullAds.getJSONObject("mediation");

                // The same enable value is written under two keys, ID_MEDIATION and ID_ENABLE_IS,
                // which getMediation and getEnableIronSource read back.
                setEnableMediation(activity, mediation.getString("enable"));
                setEnableIronSource(activity, mediation.getString("enable"));

                // appid is stored under ID_IRONSOURCE and read back by getIdIronSource.
                setIdMediation(activity, mediation.getString("appid"));

                setPriorityAds(activity, mediation.getString("priority"));

                JSONObject array = objAllFullAds.getJSONObject("full");
                // names() returns null for an empty object, which the loop condition checks, so an
                // empty full block is skipped and no error is raised.
                JSONArray jsonArray = array.names();
                for (int count = 0; jsonArray != null && count < jsonArray.length(); count++) {
                    String name = jsonArray.get(count).toString();
                    // The key names inside full are never stored; only their values matter, and
                    // each value is read as text and parsed again to reach its ads array.
                    JSONObject objFullArr = new JSONObject(array.getString(name));
                    JSONArray jArrAds = objFullArr.getJSONArray(ConstantsAds.JSON_ARRAY_ADS);
                    for (int i = 0; i < jArrAds.length(); i++) {
                        JSONObject objAdsLoop = jArrAds.getJSONObject(i);
                        // An open_ads entry stores both its id and its isShow flag, an admob entry
                        // stores the interstitial id, and other types are ignored. A later match
                        // in any named block overwrites an earlier one.
                        if (objAdsLoop.getString(ConstantsAds.CONSTANT_TYPE_AD).equals("open_ads")) {
                            setIdOpenAds(activity, objAdsLoop.getString(ConstantsAds.ID_ADS));
                            setIsOpenAds(activity, objAdsLoop.getString("isShow"));
                        } else if (objAdsLoop.getString(ConstantsAds.CONSTANT_TYPE_AD).equals(ConstantsAds.TYPE_ADMOB)) {
                            setIdInterstitialAdMob(activity, objAdsLoop.getString(ConstantsAds.ID_ADS));
                        }
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Every setter here follows the same pattern: it opens the package-named private file, writes
     * one key and calls apply(), which updates memory immediately and writes to disk in the
     * background.
     */
    private static void setOpenAdsStartApp(Activity mActivity, String config_ads_new) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_OPEN_ADS_START, config_ads_new);
        editor.apply();
    }

    /**
     * Returns "" when no start id has been stored.
     */
    public static String getOpenAdsStartApp(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_OPEN_ADS_START, "");
    }

    private static void setOpenAdsResume(Activity mActivity, String config_ads_new) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_OPEN_ADS_RESUME, config_ads_new);
        editor.apply();
    }

    /**
     * Returns "" when no resume id has been stored.
     */
    public static String getOpenAdsResume(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_OPEN_ADS_RESUME, "");
    }

    private static void setEnableMediation(Activity mActivity, String mediation) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_MEDIATION, mediation);
        editor.apply();
    }

    /**
     * Returns the mediation enable string as it was sent, or "" if none has been stored; callers
     * compare the text.
     */
    public static String getMediation(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_MEDIATION, "");
    }

    /**
     * Writes the mediation appid under ID_IRONSOURCE, the key that getIdIronSource reads.
     */
    private static void setIdMediation(Activity mActivity, String idIronSource) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_IRONSOURCE, idIronSource);
        editor.apply();
    }

    public static String getIdIronSource(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_IRONSOURCE, "");
    }

    /**
     * Stores the priority text as it was sent; getPriority returns it, or "" if none has been
     * stored.
     */
    private static void setPriorityAds(Activity mActivity, String priority) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_CONSTANT_PRIORITY, priority);
        editor.apply();
    }

    private static void setIdOpenAds(Activity mActivity, String idOpenAds) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_OPEN_ADS, idOpenAds);
        editor.apply();
    }

    public static String getIdOpenAds(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_OPEN_ADS, "");
    }

    /**
     * ID_FIST_OPEN is a different key from FIRST_OPEN_APP and ConstantsAds.FIRST_INSTALL, so these
     * three flags are independent; this method takes any Context.
     */
    public static void setOpenApp(Context mActivity, boolean isFirstOpen) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ConstantsAds.ID_FIST_OPEN, isFirstOpen);
        editor.apply();
    }

    public static boolean getOpenApp(Context mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getBoolean(ConstantsAds.ID_FIST_OPEN, false);
    }

    private static void setIdNativeBannerAdMob(Activity mActivity, String idAds) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_NATIVE_BANNER_ADMOB, idAds);
        editor.apply();
    }

    private static void setIdBannerAdMob(Activity mActivity, String idAds) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_BANNER_ADMOB, idAds);
        editor.apply();
    }

    public static String getIdBannerAdMob(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_BANNER_ADMOB, "");
    }

    private static void setIdBannerIron(Activity mActivity, String idAds) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_BANNER_IRON, idAds);
        editor.apply();
    }

    public static String getIdBannerIron(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_BANNER_IRON, "");
    }

    private static void setIdInterstitialAdMob(Activity mActivity, String idAds) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_INTERSTITIAL_ADMOB, idAds);
        editor.apply();
    }

    public static String getIdInterstitialAdMob(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_INTERSTITIAL_ADMOB, "");
    }

    public static void setHomeClick(Activity mActivity, boolean isHomeClick) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ConstantsAds.ID_HOME_CLICK, isHomeClick);
        editor.apply();
    }

    public static boolean getHomeClick(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getBoolean(ConstantsAds.ID_HOME_CLICK, false);
    }

    /**
     * isShow is kept as a string, not a boolean, so readers compare text.
     */
    public static void setIsOpenAds(Activity mActivity, String isShowOpenAds) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.IS_SHOW_OPEN_ADS, isShowOpenAds);
        editor.apply();
    }

    /**
     * Returns "false" when nothing has been stored.
     */
    public static String getIsOpenAds(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.IS_SHOW_OPEN_ADS, "false");
    }

    public static void setEnableIronSource(Activity mActivity, String enableIronSource) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_ENABLE_IS, enableIronSource);
        editor.apply();
    }

    /**
     * Returns "false" until a mediation enable value has been parsed.
     */
    public static String getEnableIronSource(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_ENABLE_IS, "false");
    }

    public static void setIdNativeExitAdMob(Activity mActivity, String idNativeExitAdMob) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.ID_NATIVE_EXIT_ADMOB, idNativeExitAdMob);
        editor.apply();
    }

    /**
     * Returns the string "false" when no id has been stored, so callers have to treat that text as
     * an absent id.
     */
    public static String getIdNativeExitAdMob(Activity mActivity) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_NATIVE_EXIT_ADMOB, "false");
    }

    public static String getPriority(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.ID_CONSTANT_PRIORITY, "");
    }

    /**
     * Within this class, it is set to false when the fetch fails.
     */
    public static void setFirstOpenApp(Activity activity, boolean isFirstOpen) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ConstantsAds.FIRST_OPEN_APP, isFirstOpen);
        editor.apply();
    }

    public static boolean getFirstOpenApp(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        return sharedPreferences.getBoolean(ConstantsAds.FIRST_OPEN_APP, false);
    }

    /**
     * Takes any Context and stores whatever string it is given, including an empty one.
     */
    public static void setIsPremium(Context activity, String isPremium) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ConstantsAds.IS_PREMIUM, isPremium);
        editor.apply();
    }

    public static String getIsPremium(Context activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        return sharedPreferences.getString(ConstantsAds.IS_PREMIUM, "false");
    }

    public static void setCountRemoveAds(Context activity, int count) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(ConstantsAds.COUNT_REMOVE_ADS, count);
        editor.apply();
    }

    /**
     * Returns 1 when no count has been stored.
     */
    public static int getCountRemoveAds(Context activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        return sharedPreferences.getInt(ConstantsAds.COUNT_REMOVE_ADS, 1);
    }

}
