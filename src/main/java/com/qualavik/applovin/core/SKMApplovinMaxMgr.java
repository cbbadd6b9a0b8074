/*
 * Connects the AppLovin MAX SDK to the shared ad layer as one lazily created manager that is
 * registered under "skm_ad". Setup first does one-time wiring: it sets the base activity, the
 * analytics platform and the parameter object, and registers an ad creator per format with its
 * config keys. When asked to, it then starts SDK initialization on a pool thread. That thread
 * applies consent, initializes MAX with the configured SDK key, and starts the optional Amazon and
 * TaurusX integrations. Load, check, show and close calls, plain or config driven, look up an ad
 * object with getAdObj and delegate to it. The static AddListener turns ad events into SKMAdInfo
 * records for the listener, and turns revenue events into tracker calls.
 */
package com.qualavik.applovin.core;

import android.content.Context;

import androidx.annotation.Keep;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.qualavik.ad.SKMAdAdapter;
import com.qualavik.ad.SKMAdListener;
import com.qualavik.ad.SKMAdsType;
import com.qualavik.ad.base.SKMAdBase;
import com.qualavik.ad.base.SKMAdInterface;
import com.qualavik.ad.data.SKMAdAnalytics;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.ad.data.SKMAdParam;
import com.qualavik.ad.data.SKMAdRevenueData;
import com.qualavik.applovin.core.ad.SKMAdBanner;
import com.qualavik.applovin.core.ad.SKMAdInterstitial;
import com.qualavik.applovin.core.ad.SKMAdNative;
import com.qualavik.applovin.core.ad.SKMAdNativeBanner;
import com.qualavik.applovin.core.ad.SKMAdReward;
import com.qualavik.applovin.core.ad.SKMAdSplash;
import com.qualavik.pool.thread.SKMThreadPool;
import com.qualavik.util.debug.SKMDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppInfo;
import util.ReflectUtil;
import util.StringUtil;

import constant.AdCallType;

import consent.ConsentAdapter;

import services.AppServices;

import track.RevenueTracker;

public class SKMApplovinMaxMgr extends SKMAdBase {
    /**
     * The single shared manager. getInstance creates it on first use and then always returns it.
     */
    private static SKMApplovinMaxMgr instance;

    /**
     * Forwards with no eCPM, no reward, no MaxAd and not ready. This form must not be used for
     * CALL_Revenue, which reads the ad.
     */
    public static void AddListener(AdCallType callStatus,int adType, String placeId){
        AddListener(callStatus,adType,placeId,null,false,null);
    }
    public static void AddListener(AdCallType callStatus, int adType, String placeId,String ecpm){
        AddListener(callStatus,adType,placeId,ecpm,false,null);
    }

    /**
     * Forwards with isRead false. The ad argument is only read on the revenue path.
     */
    public static void AddListener(AdCallType callStatus, int adType, String placeId, String ecpm, boolean rewarded, MaxAd ad) {
        AddListener(callStatus,adType,placeId,ecpm,rewarded,ad,false);
    }

    /**
     * Does nothing when no listener is set, so no SKMAdInfo is created. Otherwise it fills one
     * record and sends it to exactly one branch: revenue, impression, or status. Then it logs the
     * record and passes it to Recycle after all listener calls have returned.
     */
    public static void AddListener(AdCallType callStatus, int adType, String placeId, String ecpm, boolean rewarded, MaxAd ad,boolean isRead) {
      if(getInstance().getListener()!=null){
          SKMAdInfo info = SKMAdInfo.Create();
          info.mType = adType ;
          info.mStatus = callStatus.getCode();
          info.mPlaceId = placeId;
          info.mAdPlatform = AD_PLATFORM;
          info.mIsReady = isRead;
          // Revenue needs a non-null ad, because network, revenue and format are read from it
          // straight away.
          if(callStatus == AdCallType.CALL_Revenue) {
              info.mNetWorkId = ad.getNetworkName();
              info.mRevenue = ad.getRevenue();
              info.mFormat = ad.getFormat().getLabel();
              if(AppServices.getRevenueListener()!=null)
                  AppServices.getRevenueListener().logAdRevenue(info);

              // The app-level revenue listener runs before the ad listener, and both get the same
              // info object.
              getInstance().getListener().onAdRevenueListen(info);
              // Trackers are looked up by registered name, and each one that is present gets the
              // same data object. Any adapter under these names must be a RevenueTracker.
              RevenueTracker singularTracker = AppServices.adapters().getAdapter("skm_singular");
              RevenueTracker adjustTracker = AppServices.adapters().getAdapter("skm_adjust");
              RevenueTracker appsFlyerTracker = AppServices.adapters().getAdapter("skm_appsflyer");
              // The shared data object is only built when at least one tracker is registered. It
              // is recycled only after all three trackers have had it.
              if (singularTracker != null || adjustTracker != null || appsFlyerTracker != null) {
                  SKMAdRevenueData data = SKMAdRevenueData.Create();
                  data.eventType = "AdRevenue";
                  data.adPlatform = "AppLovin";
                  data.currency = "USD";
                  data.revenue = ad.getRevenue();
                  data.adType = ad.getFormat().getLabel();
                  data.adUnitId = ad.getAdUnitId();
                  data.networkName = ad.getNetworkName();
                  if (singularTracker != null)
                      singularTracker.trackAdRevenue(data);
                  if (adjustTracker != null)
                      adjustTracker.trackAdRevenue(data);
                  if (appsFlyerTracker != null)
                      appsFlyerTracker.trackAdRevenue(data);

                  data.Recycle();
              }
              // Pangle tracking runs on every revenue event, whether or not any of the three
              // trackers above exist.
              getInstance().trackPangleRevenue(ad);
          }else if(callStatus == AdCallType.CALL_AD_IMPRESSION){
              getInstance().getListener().onAdImpressionListen(info);
          }else {
              // An empty or null eCPM leaves the record's default ecpm in place.
              if (!StringUtil.isEmpty(ecpm))
                  info.ecpm = ecpm;

              // The reward callback fires before the status callback for the same event.
              if (rewarded)
                  getInstance().getListener().onVideoAdReward(info);
              getInstance().getListener().onAdStatusListen(info);
          }
          SKMDebug.LogD(TAG,"add listener=" , SKMDebug.LogStr(info));
          SKMAdInfo.Recycle(info);
      }
    }
    @Keep
    public static void Init(){
        Init(true);
    }

    @Keep
    public static void Init(boolean isInit){
        getInstance().setup(isInit);
    }


    @Keep
    public static void InitAmazon() {
        // The flag is set before Init, so it is already in place when setup and SDK initialization
        // run.
        getInstance().mIsAmazon = true;
        Init(true);
    }

    @Keep
    public static void Init(SKMAdListener listener) {
        // The listener is stored before Init so that the initStartSdk and initSdkFinish callbacks
        // from the pool thread can reach it.
        SetListener(listener);
        Init(true);
    }

    @Keep
    public static void SetListener(SKMAdListener listener){
        getInstance().setListener(listener);
    }

    /**
     * No locking is done. The field is assigned before init(), so any getInstance call made during
     * init() gets this same object. The instance is then registered as the "skm_ad" adapter.
     */
    public static SKMApplovinMaxMgr getInstance() {
        if (instance == null) {
            instance = new SKMApplovinMaxMgr();
            instance.init();
            instance.mTagName = TAG;
            AppServices.adapters().addAdapters("skm_ad",instance);
        }
        return instance;
    }
    //====================================================================================
    private static final String TAG ="skm_max";
    private static final String AD_PLATFORM ="AppLovin";
    /**
     * Guards the one-time part of setup. Later setup calls skip straight to the isInit check.
     */
    boolean initialized = false;

    /**
     * Stays null until initAppLovinSdk runs. It also stays null if the reflective Amazon lookup
     * yields null.
     */
    protected  SKMAdAdapter adapter;

    @Keep
    private SKMApplovinMaxMgr() {
        logVersionName(TAG,"com.qualavik.applovin.core.BuildConfig");
    }

    public SKMAdAdapter getAdapter() {
        return adapter;
    }

    /**
     * The one-time block runs only on the first call. SDK initialization runs on every call where
     * isInit is true, so each Init() submits another initialization task.
     */
    public void setup(boolean isInit) {
        if (!initialized) {
            initialized = true;
            super.initActivity();
            SKMAdAnalytics.SetPlatform("max");
            setParaObject("Max");
            // Creators are registered only after the activity, analytics platform and parameter
            // object have been set up.
            initAdCreators();
        }

        if (isInit) {
            initSdk();
            if (SKMDebug.IsDebug()) AppInfo.getAdvertisingId();
        }
    }

    @Override
    protected   void initSdk(){
        //verbose logging
        if(SKMDebug.IsAdLog())
            AppLovinSdk.getInstance(getActivity()).getSettings().setVerboseLogging( true );

        //----------- submit thread task ---------
        SKMThreadPool.Submit("applovin sdk init",() ->initAppLovinSdk());

        // Runs immediately after the task is submitted, not after the SDK callback.
        postInitSdk();
    }

    @Override
    protected void initSubSdK(){
        super.initSubSdK();

    }

    private void postInitSdk(){


    }

    /**
     * Each format gets a unit-id key. Bottom banner, top banner, interstitial and rewarded also
     * get a second Amazon key. Both banner positions share SKMAdBanner, and both interstitial
     * kinds share SKMAdInterstitial, with the type telling them apart. initNewObjEnd is called
     * after the last creator.
     */
    private void initAdCreators(){
        SKMDebug.LogD(TAG, "init new obj");
        creatorAd("lib_splash_unit_Id", SKMAdSplash.class, SKMAdsType.AT_Splash,this);

        creatorAd("lib_b_unit_Id" , "lib_amazon_b_unit_Id" ,
                SKMAdBanner.class, SKMAdsType.AT_Banner_Bottom,this);

        creatorAd( "lib_b_top_unit_Id" ,"lib_amazon_b_top_unit_Id",
                SKMAdBanner.class, SKMAdsType.AT_Banner_Top,this);

        creatorAd( "lib_nb_unit_Id" ,
                SKMAdNativeBanner.class, SKMAdsType.AT_Banner_Native,this);

        creatorAd( "lib_nb_top_unit_Id" ,
                SKMAdNativeBanner.class, SKMAdsType.AT_Banner_Native_Top,this);

        creatorAd( "lib_int_unit_Id" ,"lib_amazon_int_unit_Id",
                SKMAdInterstitial.class, SKMAdsType.AT_Interstitial,this);

        creatorAd( "lib_int_graphic_unit_Id" ,
                SKMAdInterstitial.class, SKMAdsType.AT_IntGraphic,this);

        creatorAd( "lib_rv_unit_Id" , "lib_amazon_rv_unit_Id",
                SKMAdReward.class, SKMAdsType.AT_RewardVideo,this);

        creatorAd( "lib_native_unit_Id" ,
                SKMAdNative.class, SKMAdsType.AT_Native,this);

        initNewObjEnd();
    }



    //------------------------------------------------------------------
    private void initAppLovinSdk() {

        if(getListener()!=null)
            getListener().initStartSdk();

        ConsentAdapter cmpAdapter = AppServices.adapters().getAdapter("skm_google_cmp");
        // Only a registered CMP adapter that reports consent sets AppLovin consent and clears
        // do-not-sell. In every other case the AppLovin settings are left untouched, while
        // Columbus still receives false.
        if (cmpAdapter != null && cmpAdapter.isConsented()) {
            AppLovinPrivacySettings.setHasUserConsent(true);
            AppLovinPrivacySettings.setDoNotSell(false);
            setColumbusConsent(true,SKMDebug.IsDebug(SKMDebug.debugLevel));
        }else {
            setColumbusConsent(false,SKMDebug.IsDebug(SKMDebug.debugLevel));
        }
        SKMAdAnalytics.AnaInit();
        // The SDK key is read from the parameter object under "lib_applovin_sdk_key_here". A fixed
        // segment collection is attached to the configuration.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder(mParaObject.getString("lib_applovin_sdk_key_here"))
                .setMediationProvider( "max" )
                .setSegmentCollection( MaxSegmentCollection.builder()
                        .addSegment( new MaxSegment( 849, Arrays.asList( 1,
                                3) ) )
                        .build() )
                .build();

        // Initialization completes asynchronously. The callback records analytics success,
        // notifies the listener, then runs initSubSdK.
        AppLovinSdk.getInstance(getActivity()).initialize( initConfig, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                SKMAdAnalytics.AnaInitSuccess();
                if(getListener()!=null)
                    getListener().initSdkFinish();

                initSubSdK();
            }
        });

        // The Amazon integration is located by class name. When found, it is initialized with the
        // "lib_amazon_id" value.
        adapter = (SKMAdAdapter) ReflectUtil.getAdapter("com.qualavik.applovin.core.amazon.ApplovinAmazon","getInstance");
        if(adapter!=null){
            String testModeId=mParaObject.getString("lib_amazon_id");
            adapter.init(testModeId);
        }

        initTaurusX();
    }

    /**
     * Uses reflection, so the app works without the TaurusX library. Nothing happens when no app
     * id is configured. init is static, so it is invoked with a null receiver.
     */
    private void initTaurusX(){
        try {
            String appId= mParaObject.getString("lib_taurusx_app_id");
            if(!StringUtil.isEmpty(appId)){
                Class cls = Class.forName("com.taurusx.tax.api.TaurusXAds");
                Method method = cls.getMethod("init",Context.class,String.class);
                method.invoke(null,getActivity(),appId);
            }
        } catch (ClassNotFoundException| InvocationTargetException |NoSuchMethodException| IllegalAccessException e) {
            // Reflection failures are logged as warnings and do not stop the rest of SDK setup.
            SKMDebug.LogW(TAG, "initTaurusXAds error :", e.getLocalizedMessage());
        }
    }


    /**
     * Both methods are looked up before either is invoked, so if setDebugOn is missing,
     * setGDPRConsent is not called either. The consent setter takes a boxed Boolean and the debug
     * setter a primitive boolean, matching the getMethod signatures.
     */
    private void setColumbusConsent(boolean isUserAgree,boolean isDebug){
        //Columbus Ads
        try {
            Class cls = Class.forName("com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk");
            Method setGdprConsent = cls.getMethod("setGDPRConsent", Boolean.class);
            Method setDebugOn = cls.getMethod("setDebugOn", boolean.class);
            setGdprConsent.invoke(null,isUserAgree);
            setDebugOn.invoke(null,isDebug);
        } catch (ClassNotFoundException| InvocationTargetException |NoSuchMethodException| IllegalAccessException e) {
            SKMDebug.LogW(TAG, "setColumbus error :", e.getLocalizedMessage());
        }

    }


    /**
     * Runs only when both the ad and the "skm_pangle_track" tracker are present. Each call
     * generates a fresh random event_id, so repeated revenue events are never merged.
     */
    protected void trackPangleRevenue(MaxAd ad){
        RevenueTracker pangleTracker = AppServices.adapters().getAdapter("skm_pangle_track");
        if(ad!=null && pangleTracker!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event_id", UUID.randomUUID());
                jsonObject.put("revenue", ad.getRevenue());
                // The country code comes from the live SDK configuration rather than from the ad.
                jsonObject.put("country_code", AppLovinSdk.getInstance(getActivity()).getConfiguration().getCountryCode());
                jsonObject.put("network_name", ad.getNetworkName());
                jsonObject.put("ad_unit_id", ad.getAdUnitId());
                // The format is written with toString here, while the other trackers receive
                // getLabel.
                jsonObject.put("ad_format", ad.getFormat().toString());
                jsonObject.put("placement", ad.getPlacement());
                jsonObject.put("network_placement", ad.getNetworkPlacement());
                jsonObject.put("device_ad_mediation_platform", "applovin_max_sdk");

                SKMDebug.LogD(TAG,"AdRevenue" , SKMDebug.LogStr(jsonObject));
                pangleTracker.trackEvent("AdRevenue", jsonObject);
            } catch (JSONException e) {
                SKMDebug.LogW(TAG, "adRevenue pangle Json  error :", e.getLocalizedMessage());
            }

        }
    }


    //========================================================================
    @Override
    public void onLoadAD(int adType, String placeId) {
        // placeId is only used for logging. The ad object is chosen by type and a fixed index.
        SKMDebug.LogD(TAG, SKMDebug.LogAdType(adType),  " onLoad ad " , placeId);
        SKMAdInterface ad= getAdObj(adType,1);
        if(ad!=null)
            ad.loadAd();
        else SKMDebug.LogD(TAG, SKMDebug.LogAdType(adType),  " close ad obj is null");
    }

    @Override
    public boolean checkAD(int adType, String placeId) {
        SKMDebug.LogD(TAG, SKMDebug.LogAdType(adType),  " check Ad" );
        // Returns false when no ad object exists for the type.
        SKMAdInterface ad= getAdObj(adType,1);
        if(ad!=null)
            return ad.isReady();
        else SKMDebug.LogD(TAG, SKMDebug.LogAdType(adType),  " close ad obj is null");
        return false;
    }

    @Override
    public void showAd(int adType, String cpPlaceID) {
        SKMDebug.LogD(TAG, SKMDebug.LogAdType(adType),  " showAd Ad ",cpPlaceID);
        // Unlike load, check and close, the lookup here also receives the placement id, which is
        // then passed on to showAd.
        SKMAdInterface ad= getAdObj(adType,1,cpPlaceID);
        if(ad!=null)
            ad.showAd(cpPlaceID);
        else SKMDebug.LogD(TAG, SKMDebug.LogAdType(adType),  " showAd Ad obj is null");
    }

    @Override
    public void closeAd(int adType) {
        SKMDebug.LogD(TAG, SKMDebug.LogAdType(adType),  " close Ad " );
        SKMAdInterface ad= getAdObj(adType,1);
        if(ad!=null)
            ad.closeAd();
        else SKMDebug.LogD(TAG, SKMDebug.LogAdType(adType),  " close Ad obj is null");
    }

    @Override
    public void showAdInspector() {
        // Does nothing without an activity. The debugger is opened on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLovinSdk.getInstance(getActivity()).showMediationDebugger();
                }
            });
        }
    }


    //===================================================================
    @Override
    public void onLoadConfigAd(SKMAdParam adParam) {
        // The index is taken from the placement id, and onInitLoad(true) is used instead of
        // loadAd.
        SKMAdInterface adObj = getAdObj(adParam.mType,getPlaceIdx(adParam.mCpPlaceId));
        if(adObj!=null)
            adObj.onInitLoad(true);
        else SKMDebug.LogD(TAG, SKMDebug.LogAdType(adParam.mType),  " init config ad obj is null");
    }

    @Override
    public boolean checkConfigAd(SKMAdParam adParam) {
        // Returns false when the placement resolves to no ad object.
        SKMAdInterface adObj = getAdObj(adParam.mType,getPlaceIdx(adParam.mCpPlaceId));
        if(adObj!=null)
            return adObj.isReady();
        else SKMDebug.LogD(TAG, SKMDebug.LogAdType(adParam.mType),  " check config ad obj is null");
        return false;
    }


    @Override
    public void showConfigAd(SKMAdParam adParam) {
        SKMDebug.LogD(TAG, SKMDebug.LogAdType(adParam.mType),  " show config ad placeId=" , adParam.mCpPlaceId);
        SKMAdInterface adObj = getAdObj(adParam.mType,getPlaceIdx(adParam.mCpPlaceId));
        if(adObj!=null) {
            // The lookup can return an object of a different type than requested. That case is
            // logged, but the object is still shown with the same parameters.
            if(adParam.mType!=adObj.mType)
                SKMDebug.LogD(TAG, SKMDebug.LogAdType(adObj.mType),  " show config ad placeId2=" , adParam.mCpPlaceId);
            adObj.showAd(adParam);
        }
        else SKMDebug.LogD(TAG, SKMDebug.LogAdType(adParam.mType),  " show config ad obj is null");
    }

    @Override
    public void closeConfigAd(SKMAdParam adParam) {
        // Resolves the object the same way as the other config calls, so close reaches the
        // instance picked for that placement.
        SKMAdInterface adObj = getAdObj(adParam.mType,getPlaceIdx(adParam.mCpPlaceId));
        if(adObj!=null)
            adObj.closeAd();
        else SKMDebug.LogD(TAG, SKMDebug.LogAdType(adParam.mType),  " close config ad obj is null");
    }

    //========================================================================
    @Override
    public void onStop() {
        // Lifecycle calls are passed unchanged to the base class.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Debug-only diagnostics. Nothing is logged when the error carries no waterfall.
     */
    public void logAdLoadFailed(MaxError error, int adType) {
        if(!SKMDebug.IsDebug())
            return;

        MaxAdWaterfallInfo waterfall = error.getWaterfall();

        if ( waterfall == null ) return;

        SKMDebug.LogW(TAG, SKMDebug.LogAdType(adType), " onAdLoadFailed: Waterfall Name: ", waterfall.getName(),
                " and Test Name: ",waterfall.getTestName());

        SKMDebug.LogW(TAG, SKMDebug.LogAdType(adType), " onAdLoadFailed: Waterfall latency was: ", SKMDebug.LogStr(waterfall.getLatencyMillis()),
                " milliseconds");

        // Logs one warning per network response, giving the network, latency, credentials and
        // error for that attempt.
        for ( MaxNetworkResponseInfo networkResponse : waterfall.getNetworkResponses())
        {
            SKMDebug.LogW(TAG, SKMDebug.LogAdType(adType)," onAdLoadFailed: Network -> ", SKMDebug.LogStr(networkResponse.getMediatedNetwork()),
                    "\n...latency: ", SKMDebug.LogStr(networkResponse.getLatencyMillis())
                    ,"\n...credentials: ", SKMDebug.LogStr(networkResponse.getCredentials()),
                    " milliseconds"
                    ,"\n...error: ",  SKMDebug.LogStr(networkResponse.getError()));
        }
    }


}
