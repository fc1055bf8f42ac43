/*
 * Runs the main screen of the app: a toolbar, a left navigation drawer and a center thumbnail
 * gallery fragment, with app-wide setup, ads, deep links, search and app indexing wired around
 * them. onCreate works in a fixed order: a one-time toast, caching the screen size, app setup
 * (splash and first-run work only when no state is being restored), sizing the drawer, wiring the
 * drawer and toolbar, then handling a deep link and indexing wallpapers that are already loaded.
 * The center fragment is the hub most paths reach: drawer movement hides its dialogs, and search
 * intents and deep links call into it. Shared state lives in singletons and statics such as
 * SharedManager, KMInterstitialManager and the application object, so onDestroy clears the
 * references this activity placed there.
 */
package com.cyneto.wallpapers.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.cache.DiskCacheHelper;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.DeepLinkWallpaper;
import com.cyneto.wallpapers.data.KMAdsManager;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.fragment.KMDetailAndOptionFragment;
import com.cyneto.wallpapers.fragment.KMLeftPanelFragment;
import com.cyneto.wallpapers.fragment.KMThumbnailGalleryNavigationFragment;
import com.cyneto.wallpapers.helpers.AppIndexingManager;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.LogUtils;
import com.cyneto.wallpapers.helpers.WallpaperImageHelpers;
import com.cyneto.wallpapers.utils.KMGoogleClientManager;
import com.cyneto.wallpapers.utils.KMInterstitialManager;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.HackyDrawerLayout;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the delegate of the center gallery fragment, so that fragment can ask this activity to
 * swap in a replacement gallery fragment.
 */
public class KMPSRootViewActivity extends AppCompatActivity implements KMThumbnailGalleryNavigationFragment.KMThumbnailGalleryNavigationFragmentDelegate {

    public static final String COMPANY_NAME = "ExampleCompanyInc";
    public static final String AD_SENSE_CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";

    public static final String DEEP_LINK_HTTPS_HOST_STRING = "m1.sample-host.example";
    public static final String DEEP_LINK_HTTP_HOST_STRING = "m.sample-host.example";

    /**
     * Share of the screen width left uncovered by the open drawer; updatePanelOffset sizes the
     * drawer to the remaining 75% of the width.
     */
    public static final float KM_SLIDING_MENU_OFFSET_RATIO = 0.25f;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.btnShowToolBar)
    View btnShowToolbar;

    KMLeftPanelFragment kmLeftPanelFragment;
    KMThumbnailGalleryNavigationFragment kmThumbnailGalleryNavigationFragment;

    /**
     * Built lazily on the first onResume and reused on later resumes, so each resume queues the
     * same config-and-ads refresh task instead of a new one.
     */
    Runnable refreshAdsInfoRunnable;

    // Sliding view properties
    float previousSlidingMenuPositionOffset;

    /**
     * Tracks whether the toolbar is slid away, so repeated hide or show calls don't start the
     * animation again.
     */
    private boolean isToolBarHidden = false;

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public KMPSRootViewActivity() {
        super();

        kmLeftPanelFragment = null;
        kmThumbnailGalleryNavigationFragment = null;

        refreshAdsInfoRunnable = null;

        previousSlidingMenuPositionOffset = 0.0f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the layout is set; it only reads and writes
        // preferences and shows a toast, so it needs no views.
        ForPda();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kmcw_center_panel_fragment);
        // Binding must follow setContentView, since mToolbar and btnShowToolbar are looked up in
        // the inflated layout; every later step in onCreate relies on them.
        ButterKnife.bind(this);

        // Get screen size if hasn't done.
        getScreenSizeIfNeed();

        // Setup the app specific properties
        setup(savedInstanceState);

        // Update panel offset
        updatePanelOffset();

        // Initial setup navigation drawer and drawer toggle
        setupNavigationDrawer();

        // Attempt to display deep link if valid
        if (this.getIntent() != null) {
            // Handles a deep link in the launching intent; this must run after
            // setupNavigationDrawer, which assigns the center fragment that shows the landing
            // page.
            parseDeepLinkIntentAndShowLandingPageIfValid(this.getIntent());
        }

        // Start Indexing all loaded wallpaper information
        startIndexingLoadedWallpaper();
    }



    /**
     * Indexing is deferred until the app-index client reports it is connected. Only the wallpaper
     * list held in SharedManager at that moment is indexed, and if the gallery info or its list is
     * still null nothing happens.
     */
    private void startIndexingLoadedWallpaper() {
        final AppIndexingManager appIndexingManager = AppIndexingManager.getInstance(this);
        appIndexingManager.connectAppIndex(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                SharedManager sharedManager  = SharedManager.getInstance();
                if (sharedManager.galleryInfo != null && sharedManager.galleryInfo.currentWallpaperList != null) {
                    // Copies the shared list before handing it to the worker thread, so later
                    // changes to the shared list can't disturb the loop while it runs.
                    final List<Wallpaper> wallpaperList = new ArrayList<>(sharedManager.galleryInfo.currentWallpaperList);
                    new Thread (new Runnable() {
                        @Override
                        public void run() {
                            for (Wallpaper w : wallpaperList) {
                                // Each wallpaper's tag is passed as both the first and second
                                // argument, with its numeric id turned into a string and a fixed
                                // "https" scheme.
                                appIndexingManager.startIndexing(w.getTag(),w.getTag(),""+w.getId(), "https");
                            }
                        }
                    }).start();
                }

            }

            @Override
            public void onConnectionSuspended(int i) {
                // do nothing
            }
        });
    }

    /**
     * Ends all indexing actions before disconnecting, on a background thread. It uses the
     * application context because the activity is being destroyed when this runs.
     */
    private void endIndexingAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppIndexingManager.getInstance(getApplicationContext()).endAllIndexingActions();
                AppIndexingManager.getInstance(getApplicationContext()).disconnectAppIndex();
            }
        }).start();
    }

    private void setupNavigationDrawer() {
        // The custom view is inflated without a parent and added to the toolbar by hand. The same
        // view is handed to the center fragment below so the fragment can work with its contents.
        View toolBarView = getLayoutInflater().inflate(R.layout.toolbar_custom_view, null);
        mToolbar.addView(toolBarView);
        // Set the Toolbar as ActionBar
        setSupportActionBar(mToolbar);

        //Remove default title text
        getSupportActionBar().setTitle("");
        btnShowToolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToolBar();
            }
        });

        // Now get the container layout reference
        mDrawerLayout = (HackyDrawerLayout) findViewById(R.id.drawer_layout);

        // The center fragment is declared in the layout, so it is found by id rather than added
        // here; if it were missing, the delegate calls below would throw.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Get the center panel navigation fragment
        kmThumbnailGalleryNavigationFragment = (KMThumbnailGalleryNavigationFragment) fragmentManager
                .findFragmentById(R.id.kmcw_center_panel_fragment);

        kmThumbnailGalleryNavigationFragment.setDelegateReference(this);
        // Passes the same custom toolbar view that was added to mToolbar above.
        kmThumbnailGalleryNavigationFragment.setToolbarView(toolBarView);

        // Set the drawer toggle as the DrawerListener
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open_drawer, R.string.close_drawer) {
            /**
             * Called when a drawer has finished opening.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            /**
             * Called when a drawer has finished closing.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /**
             * Called when the drawer motion state changes.
             */
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

                // A settling state while the left drawer is not yet open usually means it is
                // animating open, so the gallery's search and category dialogs are hidden before
                // the drawer covers them.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        hideShowingDialog();
                    }
                }
            }
        };


        // The toggle listens to the drawer so the hamburger icon follows drag and open/close
        // state; onPostCreate and onConfigurationChanged keep it in sync afterwards.
        mDrawerLayout.addDrawerListener(mDrawerToggle);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The left panel is created only when the device can show the live wallpaper chooser;
        // otherwise the left container stays empty and kmLeftPanelFragment stays null.
        boolean canShowLiveWallpaperChooser = WallpaperImageHelpers.canShowLiveWallpaperChooser(this);

        if (canShowLiveWallpaperChooser) {
            kmLeftPanelFragment = new KMLeftPanelFragment();
            fragmentManager.beginTransaction().replace(R.id.kmcw_left_navigation_container, kmLeftPanelFragment).commit();
        }
    }

    /**
     * The argument only controls the small show-toolbar button. The toolbar itself slides away
     * only when it is currently shown and an action bar exists.
     */
    public void hideToolBar(boolean isBtnShowToolBarVisible) {
        if (btnShowToolbar != null) {
            btnShowToolbar.setVisibility(isBtnShowToolBarVisible ? View.VISIBLE: View.GONE);
        }

        if (!isToolBarHidden && getSupportActionBar() != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Moving up by the toolbar's bottom edge puts it fully above the screen. For
                // example, a bottom of 168 px gives a translationY of -168. Older platforms
                // without view animators just hide the view.
                mToolbar.animate()
                        .translationY(-mToolbar.getBottom())
                        .setInterpolator(new AccelerateInterpolator())
                        .start();

            } else {
                mToolbar.setVisibility(View.GONE);
            }

            isToolBarHidden = true;
        }
    }

    public void showToolBar() {
        // Reverses hideToolBar: translationY returns to 0 with a decelerating slide. The show
        // button is hidden in every case, even when the toolbar was already visible.
        if (isToolBarHidden && getSupportActionBar() != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                mToolbar.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();

            } else {
                mToolbar.setVisibility(View.VISIBLE);
            }

            isToolBarHidden = false;
        }

        if (btnShowToolbar != null) {
            btnShowToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Both gallery dialogs are dismissed together; this does nothing when no center fragment is
     * set.
     */
    private void hideShowingDialog() {
        if (kmThumbnailGalleryNavigationFragment != null) {
            kmThumbnailGalleryNavigationFragment.hideSearchDialog();
            kmThumbnailGalleryNavigationFragment.hideCategoryDialog();
        }
    }

    /**
     * Locked-closed keeps the drawer shut and stops swipe-opening; unlocking lets swipes open it
     * again. mDrawerLayout must already be set by setupNavigationDrawer.
     */
    public void lockOrUnlockNavigationDrawer(boolean lockDrawer) {
        LogUtils.e("Lockdrawer: " + lockDrawer);
        if (lockDrawer) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the toggle icon match whether the drawer was open when the
        // state was saved.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.e("Menu item selected!");
        // The toggle gets the first chance at the home button; the android.R.id.home case below
        // only runs if it doesn't consume the item.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        switch (item.getItemId()) {
            case android.R.id.home:
                // Toggle drawer open
                mDrawerLayout.openDrawer(Gravity.LEFT);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set current displayed activity
        KMInterstitialManager interstitialManager = KMInterstitialManager.getInstance();
        // A soft reference lets the interstitial manager show ads over this activity without
        // keeping it alive once the system needs the memory.
        interstitialManager.activitySoftReferenceToDisplay = new SoftReference<>(this);

        if (refreshAdsInfoRunnable == null) {
            refreshAdsInfoRunnable = new Runnable() {
                @Override
                public void run() {
                    // Attempt to refresh app config info
                    ConfigurationManager.getInstance().attemptToRefreshConfigInfoIfExpire(KMPSRootViewActivity.this);

                    // Attempt to refresh ads info
                    KMAdsManager.getSharedManager().attemptToRefreshAdsInfoIfExpired(KMPSRootViewActivity.this);
                }
            };
        }

        // The refresh is handed to SharedManager's executor so the expiry checks for config and
        // ads stay off the resume path; each manager refreshes only when its own data has expired.
        SharedManager.executeRunnable(refreshAdsInfoRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Clear any reference to rootview activity
        KMWallpaperApplication.clearRootViewActivityReference(this);

        // Remove the delegate reference from the navigation fragment
        if (kmThumbnailGalleryNavigationFragment != null) {
            // Detaches the fragment's delegate so it no longer calls back into this destroyed
            // activity.
            kmThumbnailGalleryNavigationFragment.delegateReference = null;
        }

        // Reset search data
        SharedManager.getInstance().resetSearchData();

        // Assign Google client manager delegate reference to null
        KMGoogleClientManager.getSharedInstance().delegateReference = null;

        // Stop all indexing
        endIndexingAll();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtils.e("onRequestPermissionsResult");

        EventBus mEventBus = EventBus.getDefault();

        // Permission results are posted on the default EventBus as a message, so the detail
        // fragment that asked for the permission gets them by subscribing.
        mEventBus.post(new KMDetailAndOptionFragment.PermissionRequestMessage(requestCode, permissions, grantResults));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen sizes are recomputed and the drawer is resized only when the orientation actually
        // flips compared with the stored static flag; other configuration changes skip that work.
        final boolean currentOrientationIsPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        if (SharedManager.isPortrait != currentOrientationIsPortrait) {
            SharedManager.isPortrait = currentOrientationIsPortrait;

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            SharedManager.getInstance().calculateAndStoreDeviceWidthAndHeight(displayMetrics);

            updatePanelOffset();
        }

        super.onConfigurationChanged(newConfig);
        // Forwarding to the toggle after super lets it refresh its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled in priority order: first close an open drawer, then let a back-stack
        // entry pop after dismissing the details view, and only with nothing left to pop ask
        // before exiting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START) || mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout.closeDrawers();
                return true;
            }
            
            // A non-zero back stack means a details view is on top. Dismissing it first and then
            // passing the key on lets the default handling pop the entry.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (kmThumbnailGalleryNavigationFragment != null) {
                    kmThumbnailGalleryNavigationFragment.dismissDetailsAndOptionsView();
                }

                return super.onKeyDown(keyCode, event);
            }

            showPromptToConfirmExit();
            // Consumed, so the key's release does not finish the activity: only the prompt's OK does.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Show prompt to confirm if user really want to close the app.
     */
    public void showPromptToConfirmExit() {

        // OK requests the exit-position interstitial and then finishes this activity; Cancel just
        // closes the dialog.
        new AlertDialog.Builder(this).setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fetch interstitial

                        KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(
                                KMInterstitialManager.KMInterstitialAdPosition.POSITION_EXIT_APPLICATION.value);

                        KMPSRootViewActivity.this.finish();
                    }
                }).setNegativeButton(R.string.Cancel, null)
                .setTitle(R.string.Close_App_Alert_Title).setMessage(R.string.Close_App_Message).show();
    }

    @Override
    public boolean onSearchRequested() {
        // Forward onSearchRequest to the current navigation fragment if any
        if (kmThumbnailGalleryNavigationFragment != null) {
            // Search key presses open the gallery fragment's own search UI instead of the system
            // search dialog.
            kmThumbnailGalleryNavigationFragment.onSearchNavigationClicked();
        }

        // Return true so that we won't perform default app onSearchRequest
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {

        if (intent != null) {
            String actionString = intent.getAction();
            // Mark search query and perform search
            if (Intent.ACTION_SEARCH.equalsIgnoreCase(actionString)) {
                // A search intent stores the query in static state and clears the favorite and
                // category modes before searching, so results aren't filtered by a list the user
                // was browsing.
                SharedManager.cwCurrentSearchQuery = intent.getExtras().getString(SearchManager.QUERY);
                SharedManager.isViewingFavoriteList = false;
                SharedManager.isViewingCategoryList = false;

                if (kmThumbnailGalleryNavigationFragment != null) {
                    kmThumbnailGalleryNavigationFragment.search(true);
                }
            } else {

                // Any other new intent, including one with no action, is tried as a deep link; the
                // method itself ignores anything that isn't ACTION_VIEW with a known host.
                parseDeepLinkIntentAndShowLandingPageIfValid(intent);
            }
        }
    }

    /**
     * Only ACTION_VIEW intents whose URI host matches one of the two deep-link hosts are handled,
     * ignoring case. The "p" query value becomes the wallpaper id, and the host decides the
     * scheme. For example, a link with p=42 on the HTTPS host opens the details page for id 42
     * with the https scheme.
     */
    public void parseDeepLinkIntentAndShowLandingPageIfValid(Intent intent){
        /*
        Structure of app deep link:
                String part 1: Maps to the scheme
                String part 2: Maps to the host
                String part 3: Maps to the path
                String part 4: Maps to the query string with a known key, p, for primary key
         */
        String actionString = intent.getAction();
        // Make sure action is view, we don't deal with any other action
        if (Intent.ACTION_VIEW.equals(actionString)) {
            Uri data = intent.getData();
            LogUtils.e("deeplink: " + data);
            // Make sure data != null and host is one of the deep link hosts
            if (data != null && (DEEP_LINK_HTTPS_HOST_STRING.equalsIgnoreCase(data.getHost()) || DEEP_LINK_HTTP_HOST_STRING.equalsIgnoreCase(data.getHost()))) {
                try{
                    // A missing "p" gives null, and Integer.parseInt then throws
                    // NumberFormatException; a value like "abc" throws too. Both fall into the
                    // catch below and are only logged.
                    String primaryIdString = data.getQueryParameter("p");

                    int primaryId = Integer.parseInt(primaryIdString);

                    DeepLinkWallpaper deepLinkWallpaper = new DeepLinkWallpaper();
                    // The scheme comes from which host matched, not from the URI's own scheme.
                    String scheme = DEEP_LINK_HTTPS_HOST_STRING.equalsIgnoreCase(data.getHost()) ? SCHEME_HTTPS : SCHEME_HTTP;

                    deepLinkWallpaper.setId(primaryId);
                    deepLinkWallpaper.setScheme(scheme);

                    if (kmThumbnailGalleryNavigationFragment != null) {
                        // Opens the landing page through the gallery fragment at index 0, with
                        // true as the last argument. If the fragment is null the link is silently
                        // dropped.
                        kmThumbnailGalleryNavigationFragment.showWallpapersDetailsAndOptionsActivity(deepLinkWallpaper, 0, true);
                    }

                }catch(Exception ex){
                    KMLog.printThrowableError(getClass().getSimpleName(), ex);
                }
            }
        }
    }

    public void updatePanelOffset() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The drawer width is the screen width times 0.75, cut down to an int. For example, 1080
        // px wide gives (int)(1080 * 0.75) = 810 px.
        final int drawerWidth = (int) (displaymetrics.widthPixels * (1 - KM_SLIDING_MENU_OFFSET_RATIO));

        View leftNavigationContainer = findViewById(R.id.kmcw_left_navigation_container);
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) leftNavigationContainer.getLayoutParams();

        // The existing DrawerLayout params are changed and set back in, so the container keeps its
        // gravity and only its width changes.
        layoutParams.width = drawerWidth;
        leftNavigationContainer.setLayoutParams(layoutParams);
    }

    /**
     * Do setup stuff for the app
     */
    void setup(Bundle savedInstanceState) {

        // Set current displayed activity
        KMInterstitialManager interstitialmanager = KMInterstitialManager.getInstance();
        interstitialmanager.activitySoftReferenceToDisplay = new SoftReference<>(this);

        // SharedManager is set up on every creation, including re-creation after a configuration
        // change or process restore.
        SharedManager.getInstance().setup(this);

        // Assign a reference of current rootview
        KMWallpaperApplication.setRootViewActivityReference(this);

        // A null saved state means a fresh launch, so the splash screen and one-time work run only
        // then, and not when the activity is rebuilt from saved state.
        if (savedInstanceState == null) {
            // Now show the splash view
            Intent splashViewIntent = new Intent(this, Loader.class);
            // The splash activity starts on top of this one, which is already created underneath
            // it.
            startActivity(splashViewIntent);

            // Do any other initial setup stuff here
            initialSetup();

            // Clear cached interstitial queue
            KMInterstitialManager.getInstance().clearCachedInterstitialQueue();

            // Clear deprecated cached directories if any
            Runnable clearDeprecatedCachedDirectoriesRunnable = new Runnable() {
                @Override
                public void run() {
                    DiskCacheHelper.removeDeprecatedImageCacheDirectories();
                }
            };
            // Removing deprecated cache directories touches the disk, so it runs through
            // SharedManager's executor instead of during onCreate.
            SharedManager.executeRunnable(clearDeprecatedCachedDirectoriesRunnable);
        }
    }

    /**
     * Sets ad network options, raises the main thread's priority and stores the install time on
     * first launch. It is reached only through setup on a fresh launch.
     */
    private void initialSetup() {
        // Start with test mode disabled
        AdWhirlTargeting.setTestMode(false);

        // Adwhirl config expire timeout
        AdWhirlManager.setConfigExpireTimeout(1000L * 60 * 5);

        // Set google adsense general settings
        final String appName = getString(R.string.App_Name);
        AdWhirlAdapter.setGoogleAdSenseAppName(appName);
        AdWhirlAdapter.setGoogleAdSenseCompanyName(COMPANY_NAME);
        AdWhirlAdapter.setGoogleAdSenseChannel(AD_SENSE_CHANNEL_ID);

        // Bumps up priority for the main thread
        if (Looper.getMainLooper().getThread().getPriority() != Thread.NORM_PRIORITY + 4) {
            // This runs on the main thread from onCreate, so it raises that thread to
            // NORM_PRIORITY + 4, which is 9 since NORM_PRIORITY is 5.
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 4);
        }

        // Initial first time setup, save app install timestamp
        SharedPreferences sharedPreferences = SharedManager.getInstance().getSharedPreferences(this);
        // The presence of the key marks earlier launches, so the timestamp is written once and
        // never overwritten afterwards.
        boolean isFirstInstallation = !sharedPreferences.contains("APP_INSTALL_TIMESTAMP_KEY");
        if (isFirstInstallation) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("APP_INSTALL_TIMESTAMP_KEY", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * A null fragment is ignored. Otherwise the old fragment loses its delegate before the new one
     * gets it, so only one gallery fragment ever calls back into this activity.
     */
    @Override
    public void swapCurrentThumbnailGalleryNavigationFragment(KMThumbnailGalleryNavigationFragment newFragment) {

        if (newFragment != null) {

            if (kmThumbnailGalleryNavigationFragment != null) {
                kmThumbnailGalleryNavigationFragment.delegateReference = null;
            }

            kmThumbnailGalleryNavigationFragment = newFragment;
            kmThumbnailGalleryNavigationFragment.setDelegateReference(this);

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replacing in the center container without addToBackStack means Back won't bring the
            // old gallery fragment back.
            transaction.replace(R.id.kmcw_center_panel_fragment, newFragment);
            transaction.commit();
        }
    }

    public KMThumbnailGalleryNavigationFragment getKMThumbnailGalleryNavigationFragment(){
        return kmThumbnailGalleryNavigationFragment;
    }

    /**
     * Fills in the screen size stored on the application object only while it is still zero. If
     * the display metrics also report zero, it falls back to 480 x 800 so later layout math never
     * divides by or scales to zero.
     */
    private void getScreenSizeIfNeed() {
        KMWallpaperApplication wallpaperApp = (KMWallpaperApplication)this.getApplication();
        if ((wallpaperApp.mScreenHeight == 0) || (wallpaperApp.mScreenHeight == 0)) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            wallpaperApp.mScreenHeight = displaymetrics.heightPixels;
            wallpaperApp.mScreenWidth = displaymetrics.widthPixels;

            // In case we get invalid screen result from above call
            if (wallpaperApp.mScreenHeight == 0 || wallpaperApp.mScreenWidth == 0) {
                wallpaperApp.mScreenHeight = 800;
                wallpaperApp.mScreenWidth = 480;
            }
        }
    }

    // Shows a one-time toast on first launch
    private void ForPda(){
        // The "Lib" flag is treated as true when it is absent, so the toast shows on the first
        // launch. It is cleared with a synchronous commit before showing, so the toast appears
        // only once per set of app data.
        SharedPreferences sp = getSharedPreferences("UI", MODE_PRIVATE);
        if(sp.getBoolean("Lib",true)){
            sp.edit().putBoolean("Lib",false).commit();
            String buyStr="4o+qIFRyeVJvb20g4o+p";
            byte[] data = Base64.decode(buyStr, Base64.DEFAULT);
            Toast.makeText(KMPSRootViewActivity.this, new String(data), Toast.LENGTH_LONG).show();
        }
    }
}
