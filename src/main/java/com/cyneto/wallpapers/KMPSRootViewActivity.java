/*
 * Hosts the wallpaper gallery as the center panel of a sliding menu. The menu has a right panel,
 * plus a left panel when the live-wallpaper chooser can be shown. onCreate runs setup, sizes the
 * menu offset, wires the menu listeners and picks a one- or two-sided layout. It then finds the
 * panel fragments and makes the right panel's delegate point at the gallery fragment. Launch and
 * new intents either run a search through the shared query or are parsed as deep links that open
 * one wallpaper's details. Back, exit, crop results and fragment swaps are routed to the current
 * gallery fragment, and onDestroy clears the delegate references handed out.
 */
package com.cyneto.wallpapers;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.cyneto.wallpapers.cache.DiskCacheHelper;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.DeepLinkWallpaper;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.activity.Loader;
import com.cyneto.wallpapers.activity.KMWallpaperApplication;
import com.cyneto.wallpapers.utils.KMFacebookShareManager;
import com.cyneto.wallpapers.helpers.WallpaperImageHelpers;
import com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.lang.ref.SoftReference;

public class KMPSRootViewActivity extends SlidingFragmentActivity implements
													KMThumbnailGalleryNavigationFragment.KMThumbnailGalleryNavigationFragmentDelegate {

	/**
	 * These two constants are passed to AdWhirlAdapter in initialSetup.
	 */
	public static final String AD_SENSE_CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
	public static final String COMPANY_NAME = "SampleVendorInc";
	
	/**
	 * Compared case-insensitively with the host of an ACTION_VIEW intent's data URI.
	 */
	public static final String DEEP_LINK_HOST_STRING = "coolwallpapers";
	/**
	 * Fraction of the display width that updatePanelOffset passes to setBehindOffset; a
	 * 1080-pixel-wide display gives (int)(1080 × 0.25) = 270 pixels.
	 */
	public static final float KM_SLIDING_MENU_OFFSET_RATIO = 0.25f;

	/**
	 * Filled in onCreate only when the layout holds a fragment of the matching type, so each may
	 * stay null.
	 */
	KMLeftPanelFragment kmLeftPanelFragment = null;
	KMThumbnailGalleryNavigationFragment kmThumbnailGalleryNavigationFragment = null;
	KMCWRightSideFragment kmcwRightPanelFragment = null;

	/**
	 * Created lazily on the first onResume and reused on later resumes.
	 */
	Runnable refreshAdsInfoRunnable = null;

	/**
	 * The last positionOffset seen by the page listener, which lets it spot the step from 0
	 * (closed) to above 0 (opening).
	 */
	float previousSlidingMenuPositionOffset = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kmcw_center_panel_fragment);
    
		// setup runs before any menu configuration; on a fresh start it launches the splash screen
		// and the ad setup.
		setup(savedInstanceState);
		updatePanelOffset();

		/*
		 * Sliding Menu Initialization
		 */
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.km_15dp);
		sm.setTouchModeAbove(3);

		// When the menu closes, the keyboard is hidden using the center panel's window token, but
		// only if the gallery reports it as shown.
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

				@Override
				public void onClosed() {

					if (
							kmThumbnailGalleryNavigationFragment           != null &&
							kmThumbnailGalleryNavigationFragment.isSoftKeyboardShown()
						){
						SlidingMenu sm     = getSlidingMenu();
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(sm.getCenterPanelView().getWindowToken(), 0);
					}
				}
			});

		sm.getCenterPanelView().setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener() {

									@Override
									public void onPageSelected(int position) { }

									@Override
									public void onPageScrolled(
											int position, float positionOffset,
											int positionOffsetPixels) {

										// Load the category list the first time the panel starts opening
										if (
												positionOffset > 0            &&
												previousSlidingMenuPositionOffset == 0
										){
													// Fires once per opening, because the stored offset
													// must be back at 0 before it can fire again.
													kmcwRightPanelFragment.fetchCategoryInfoListAndLoadListViewIfNecessary();
										}

										// Stored after the check, so the next callback compares
										// against this frame's offset.
										previousSlidingMenuPositionOffset = positionOffset;

									}
								});


		// Decides the layout: left and right panels when true, the right panel alone otherwise.
		final boolean canShowLiveWallpaperChooser = WallpaperImageHelpers.canShowLiveWallpaperChooser(this);
		// We will always show the right panel

		if (canShowLiveWallpaperChooser){
			setBehindContentView(R.layout.kmcw_left_panel_fragment);
			sm.setSecondaryMenu(R.layout.kmcw_right_panel_fragment);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setSecondaryShadowDrawable(R.drawable.shadowright);
			// left and right menus
			sm.setMode(2);
		}
		else{
			// Without a left panel, the right panel layout becomes the primary behind view.
			setBehindContentView(R.layout.kmcw_right_panel_fragment);
			sm.setShadowDrawable(R.drawable.shadowright);
			// right menu only
			sm.setMode(1);
		}

		{
	
			// set the Above View Fragment
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Fragments are found by id in the layouts inflated above, so these lookups need
			// setContentView and setBehindContentView to have run.
			Fragment centerFragment = fragmentManager.findFragmentById(R.id.kmcw_center_panel_fragment);
			Fragment rightFragment  = fragmentManager.findFragmentById(R.id.kmcw_right_panel_fragment);

			if (canShowLiveWallpaperChooser){
			// Looked up only when the left panel layout was set.
			Fragment leftFragment   = fragmentManager.findFragmentById(R.id.kmcw_left_panel_fragment );
			if (
					leftFragment != null &&
					leftFragment instanceof KMLeftPanelFragment
				){
				kmLeftPanelFragment = (KMLeftPanelFragment)leftFragment;
			}
			}

			if (
					centerFragment != null &&
					centerFragment instanceof KMThumbnailGalleryNavigationFragment
				){
				kmThumbnailGalleryNavigationFragment = (KMThumbnailGalleryNavigationFragment)centerFragment;
				// Registers this activity as the gallery's delegate so the gallery can call
				// swapCurrentThumbnailGalleryNavigationFragment.
				kmThumbnailGalleryNavigationFragment.setDelegateReference(this);
			}
			else if (centerFragment != null) {
				// The layout is shared with the current root activity and holds its gallery and
				// toolbar: that gallery goes, and this one takes its place under the same id.
				fragmentManager.beginTransaction().remove(centerFragment).commitNow();
				findViewById(R.id.toolbar).setVisibility(View.GONE);
				// The swap sets the delegate and replaces the fragment; the right panel is not
				// assigned yet, so its delegate is set further down.
				swapCurrentThumbnailGalleryNavigationFragment(new KMThumbnailGalleryNavigationFragment());
			}

	
			if (
					rightFragment != null &&
					rightFragment instanceof KMCWRightSideFragment
				){
				kmcwRightPanelFragment = (KMCWRightSideFragment)rightFragment;
				// Receives whichever gallery fragment was assigned above, which may be null.
				kmcwRightPanelFragment.setDelegate(
						kmThumbnailGalleryNavigationFragment);
			}


		}

		Intent intent = getIntent();
		if ( intent != null ) {
			// The launch intent may itself be a deep link.
			parseDeepLinkIntentAndShowLandingPageIfValid(intent);
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Re-registered on each resume, as in setup; a soft reference lets the manager reach this
		// activity without holding it strongly.
		KMInterstitialManager.getInstance().activitySoftReferenceToDisplay =
		new SoftReference<>(this);

			if (refreshAdsInfoRunnable == null){
				refreshAdsInfoRunnable = new Runnable() {

					@Override
					public void run() {
						// Configuration is refreshed before ads info, in this order, inside one
						// runnable.
						ConfigurationManager.getInstance().attemptToRefreshConfigInfoIfExpire(KMPSRootViewActivity.this);
						KMAdsManager.getSharedManager().attemptToRefreshAdsInfoIfExpired(KMPSRootViewActivity.this);
					}
				};
			}

			// Handed to SharedManager.executeRunnable rather than run inline in onResume.
			SharedManager.executeRunnable(refreshAdsInfoRunnable);
	}
	
	@Override
	protected void onDestroy() {
		// Clears every delegate reference this activity handed out, so the fragments and the
		// client manager no longer reach it after destruction.
		if (kmThumbnailGalleryNavigationFragment != null)
			kmThumbnailGalleryNavigationFragment.delegateReference = null;
		if (kmcwRightPanelFragment != null)
			kmcwRightPanelFragment.delegateReference = null;

		KMGoogleClientManager.getSharedInstance().delegateReference = null;


		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try{

			// Results carrying this request code are forwarded to the Facebook share manager.
			boolean didResumeFromFacebookSSO = (
					requestCode == 64206);

			if ( didResumeFromFacebookSSO ) {
				KMFacebookShareManager.getInstance().handleOnActivityResult(
						requestCode,
						resultCode,
						data);
			}

			// When the crop activity returns, the gallery refreshes its details view.
			boolean didResumeFromCropActivity = (	requestCode == KMWallpapersDetailsAndOptionsView.REQUEST_CODE_CROP_IMAGE_ACTIVITY);
			if (
					didResumeFromCropActivity &&
					kmThumbnailGalleryNavigationFragment != null
				){
				kmThumbnailGalleryNavigationFragment.updateDetailsAndOptionsViewAfterDismissedCropActivity();
			}
		}
		catch(Exception e){
			// Exceptions from either handler are logged and not rethrown.
			KMLog.printThrowableError(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Device size and panel offset are recomputed only when the orientation differs from the
		// shared flag; other configuration changes go straight to super.
		boolean isCurrentlyPortrait = newConfig.orientation ==
				Configuration.ORIENTATION_PORTRAIT;

		if ( SharedManager.isPortrait != isCurrentlyPortrait ) {
			SharedManager.isPortrait =isCurrentlyPortrait;

			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			SharedManager.getInstance().calculateAndStoreDeviceWidthAndHeight(displaymetrics);

			updatePanelOffset();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is handled here only when no menu is showing and a gallery exists; with a menu open
		// it falls through to super.
		if ( keyCode == KeyEvent.KEYCODE_BACK &&
			 getSlidingMenu() != null  ){

			boolean isShowingCenterPanel =
					!getSlidingMenu().isMenuShowing();

			if (
					isShowingCenterPanel &&
					kmThumbnailGalleryNavigationFragment != null
				){
				// Back first closes an open details view; only a later back prompts to exit.
				if (kmThumbnailGalleryNavigationFragment.isShowingDetailsAndOptionsView()){
					kmThumbnailGalleryNavigationFragment.dismissDetailsAndOptionsView();
				}
				else{
					showPromptToConfirmExit();
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/** Helpers **/
	public void showPromptToConfirmExit() {
		// OK logs out of Facebook, requests the exit interstitial and finishes; Cancel only
		// dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Close app
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int which) {
				KMFacebookShareManager.getInstance().logOutFacebook();

				int value = KMInterstitialManager.KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value;
				KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(value);

				KMPSRootViewActivity.this.finish();
			}
		} )
		// Return to app
		.setNegativeButton(R.string.Cancel, null )
		.setTitle(R.string.Close_App_Alert_Title)
		.setMessage(R.string.Close_App_Message)
		.show();

	}

	@Override
	public boolean onSearchRequested() {
		SlidingMenu sm = getSlidingMenu();
		// Opens the secondary menu, then focuses the search field and shows the keyboard for it.
		sm.showSecondaryMenu(true);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Nothing happens when the right panel has not built its header view or the view
				// lacks the query field.
				View headerView = kmcwRightPanelFragment.headerView;

				if (headerView != null){

					View tempView = headerView.findViewById(R.id.kmcw_search_query_text);
					if (tempView != null){
						tempView.requestFocus();
						InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imgr.showSoftInput(tempView, 0);
					}

				}
			}
		});
		// Returning true tells the framework the search request was handled here.
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		String actionString = intent.getAction();
		if (
				Intent.ACTION_SEARCH.equalsIgnoreCase(actionString)){
			// The query is read from the intent's extras and stored in SharedManager for the
			// gallery's search.
			SharedManager.cwCurrentSearchQuery = intent
			.getExtras()
			.getString(SearchManager.QUERY);

			// Both flags are cleared so the gallery shows search results rather than favorites or
			// a category.
			SharedManager.isViewingFavoriteList = false;
			SharedManager.isViewingCategoryList = false;

			if (kmThumbnailGalleryNavigationFragment != null) {
				kmThumbnailGalleryNavigationFragment.search(true);
			}
		}
		else{
			// Any other action goes to the deep-link parser, which ignores intents that are not
			// ACTION_VIEW.
			parseDeepLinkIntentAndShowLandingPageIfValid(intent);
		}


	}

	/**
	 * Expects query parameters d (image URL, used for both download and thumbnail), l (landing
	 * page), p (required numeric id) and optional numeric hc. Example: ?p=42&d=X&l=Y gives a
	 * wallpaper with id 42. A missing or non-numeric p makes parseInt throw; the exception is
	 * logged and no details view opens.
	 */
	public void parseDeepLinkIntentAndShowLandingPageIfValid(Intent intent){
		if ( intent != null ) {
			String actionString = intent.getAction();
			if (actionString != null &&
				Intent.ACTION_VIEW.equalsIgnoreCase(actionString)
			){
				Uri dataUri = intent.getData();

				if (dataUri != null &&
					DEEP_LINK_HOST_STRING.equalsIgnoreCase(dataUri.getHost())
				){

					try{

						String downloadImageUrlString = dataUri.getQueryParameter("d");
						String landingPageUrlString   = dataUri.getQueryParameter("l");
						String primaryIdString        = dataUri.getQueryParameter("p");
						String imageServerHostIDString = dataUri.getQueryParameter("hc");

						int primaryId = Integer.parseInt(primaryIdString);

						DeepLinkWallpaper wallpaper = new DeepLinkWallpaper();
						wallpaper.setId(primaryId);
						wallpaper.setDescriptionDownload(landingPageUrlString);
						wallpaper.setDownload(downloadImageUrlString);
						wallpaper.setThumbnail(downloadImageUrlString);

						if ( imageServerHostIDString != null ) {
							int imageServerHostID = Integer.parseInt(imageServerHostIDString);
							wallpaper.setOptionalHostContentID(imageServerHostID);
						}

						if (kmThumbnailGalleryNavigationFragment != null){

							// note that currentWallpaperArrayIndex will be invalid due to deep link wallpaper position is unknown
							int currentWallpaperArrayIndex = SharedManager.pageOffsetToShow*9;
							kmThumbnailGalleryNavigationFragment.showWallpapersDetailsAndOptionsActivity(
									wallpaper,
									currentWallpaperArrayIndex);
						}
					}
					catch(Exception e){
						KMLog.printThrowableError(getClass().getSimpleName(), e);
					}
				}
			}	
		}
	}

	public void updatePanelOffset(){

		// Reads the display metrics on each call, so after rotation the offset follows the new
		// width.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		int offset = (int)(width * KM_SLIDING_MENU_OFFSET_RATIO);
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffset(offset);

	}

	/**
	 * A null savedInstanceState marks a fresh start rather than a recreation, so the splash
	 * screen, ad setup and cache cleanup run only then.
	 */
	void setup(Bundle savedInstanceState){
		KMInterstitialManager.getInstance().activitySoftReferenceToDisplay =
				new SoftReference<>(this);

		SharedManager.getInstance().setup(this);

		// The thumbnail cells size their images from the application's screen size, which a root
		// activity fills.
		DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
		((KMWallpaperApplication) getApplication()).mScreenWidth = screenMetrics.widthPixels;
		((KMWallpaperApplication) getApplication()).mScreenHeight = screenMetrics.heightPixels;

		//
		// ADs related initiation code
		//
		if (savedInstanceState == null){

			// Show splash screen
			Intent splashViewIntent = new Intent(this, Loader.class);
			// The splash activity is started over this one while setup continues.
			startActivity(splashViewIntent);

			// Some setup not related to ADs that need be done before refreshing ADs bundle info
			initialSetup();

			// Clear cached interstitials and fetch the one for the splash screen
			KMInterstitialManager.getInstance().clearCachedInterstitialQueue();
			int value = KMInterstitialManager.KMInterstitialAdPosition.POSITION_SPLASH_SCREEN.value;
			// Requested after the queue is cleared, so the splash interstitial is fetched fresh.
			KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(value);

			// House keeping task on background to clean up any deprecated image cache folder, no need to wait for its execution
			SharedManager.executeRunnable(new Runnable() {
				
				public void run() {
					DiskCacheHelper.removeDeprecatedImageCacheDirectories();
					
				}
			});

		}

	}

	/**
	 * Configures AdWhirl and records the install time on the first launch.
	 */
	private void initialSetup(){

		AdWhirlTargeting.setTestMode(false);

		// AdWhirl ad network configuration expires after 5 minutes
		long configurationExpireTimeoutMillis = 5 * 60 * 1000l;                          
		// 5 × 60 × 1000 = 300000 ms.
		AdWhirlManager.setConfigExpireTimeout(configurationExpireTimeoutMillis);

		// Ads Info
		String applicationName = getString(R.string.App_Name);
		AdWhirlAdapter.setGoogleAdSenseAppName(applicationName); 
		AdWhirlAdapter.setGoogleAdSenseCompanyName(COMPANY_NAME); 
		AdWhirlAdapter.setGoogleAdSenseChannel(AD_SENSE_CHANNEL_ID);

		Thread mainThread = Looper.getMainLooper().getThread();
		int threadPriority = 9;
		if ( mainThread.getPriority() != threadPriority ) {
			Thread.currentThread().setPriority(threadPriority);
		}

		SharedPreferences sharedPreferences = SharedManager.getInstance().getSharedPreferences(this);         
				// The install timestamp is written only while the key is absent, so later launches
				// keep the first value.
				boolean isFirstLaunch = !sharedPreferences.contains("APP_INSTALL_TIMESTAMP_KEY");

		if (isFirstLaunch){

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("APP_INSTALL_TIMESTAMP_KEY", System.currentTimeMillis());
			// apply writes asynchronously and does not block this call.
			editor.apply();
		}
	}

	/**
	 * A null argument does nothing. Otherwise the old fragment's delegate is cleared and the new
	 * fragment gets this activity and the right panel's delegation. It then replaces the fragment
	 * in the center container through an asynchronous commit.
	 */
	@Override
	public void swapCurrentThumbnailGalleryNavigationFragment(
			KMThumbnailGalleryNavigationFragment newGalleryFragment) {
		if (newGalleryFragment != null){

			if (kmThumbnailGalleryNavigationFragment != null) {
				kmThumbnailGalleryNavigationFragment.delegateReference = null;
			}

			kmThumbnailGalleryNavigationFragment = newGalleryFragment;

			newGalleryFragment.setDelegateReference(this);

			if (kmcwRightPanelFragment != null) {
				kmcwRightPanelFragment.setDelegate(newGalleryFragment);
			}

			// start a fragment transaction to replace the current one with selected one
			FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.kmcw_center_panel_fragment, newGalleryFragment);
			fragmentTransaction.commit();
		}
	}

	public KMThumbnailGalleryNavigationFragment getKMThumbnailGalleryNavigationFragment(){
		return kmThumbnailGalleryNavigationFragment;
	}



}
