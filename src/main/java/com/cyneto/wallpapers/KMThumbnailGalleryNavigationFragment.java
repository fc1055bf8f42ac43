/*
 * Drives a paged wallpaper thumbnail gallery. A ViewPager shows pages of nine wallpapers each,
 * taken from a shared KMGalleryInfo. Further batches are requested as the user pages, and the
 * fragment manages a page counter, a page-jump text field, a loading spinner, banner ads and a
 * details view for a tapped wallpaper. Most state lives in static SharedManager fields (query,
 * host, ordering, favorites flag, current page offset), which search() reads to decide whether
 * this class fits or whether the delegate should swap in the search variant. A search or a page
 * jump leads to resetGalleryScrollViewWithPageIndex, which replaces the shared gallery info and
 * the pager; KMGalleryInfo then calls back through the delegate methods to update the page count,
 * page number and spinner. The fragment also serves as delegate for the side menus, the center
 * panel's scroll test and the details view, whose dismissal can reload favorites and trigger a
 * one-time rating prompt.
 */
package com.cyneto.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.cyneto.wallpapers.adapters.KMThumbnailViewPagerAdapter;
import com.cyneto.wallpapers.data.ConfigurationManager;
import com.cyneto.wallpapers.data.KMBannerAdManager;
import com.cyneto.wallpapers.data.KMConfigurationInfo;
import com.cyneto.wallpapers.data.KMGalleryInfo;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.GAITrackerWrapper;
import com.cyneto.wallpapers.helpers.KMActivityHelper;
import com.cyneto.wallpapers.helpers.KMAdWhirlBannerPosition;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.helpers.SlidingMenuHelper;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.helpers.WallpaperImageHelpers;
import com.cyneto.wallpapers.utils.AlertAdapter;
import com.cyneto.wallpapers.view.KMThumbnailGalleryView;
import com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One instance receives the callbacks of the pager, the gallery data, the side panels, the details
 * view and the sliding menu. The delegate reference lets a host replace it with another fragment
 * class.
 */
public class KMThumbnailGalleryNavigationFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener, ViewTreeObserver.OnGlobalLayoutListener,
		KMCWRightSideFragment.CWRightSideFragmentDelegate,
		CustomViewAbove.CustomScrollSlidingMenuDelegate, KMGalleryInfo.KMGalleryInfoDelegate,
		KMGalleryInfo.KMUpdateGalleryArrayDelegate, KMThumbnailGalleryView.KMThumbnailGalleryViewDelegate,
		ViewPager.OnPageChangeListener, KMWallpapersDetailsAndOptionsView.KMWallpapersDetailsAndOptionsViewDelegate {

	/**
	 * Preference key set to true once the rating prompt has been shown; while it is false,
	 * shouldShowRatingPromptAlertView may allow the prompt.
	 */
	private static final String HAS_RATED_KEY = "hasRated_1.4.4";

	/**
	 * Minimum time in milliseconds (two minutes) that must pass after the stored install timestamp
	 * before the rating prompt can show.
	 */
	private static final long RATE_ALERT_TIME_THRESHOLD = 120000L;

	/**
	 * Adapter of the current pager. It is replaced together with lister in replaceGalleryView, so
	 * references to an older adapter go stale.
	 */
	KMThumbnailViewPagerAdapter thumbnailViewPagerAdapter;
	/**
	 * Pager that shows the thumbnail pages. It is replaced by a fresh instance whenever the
	 * gallery is reset, so read it from this field rather than keeping it elsewhere.
	 */
	KMThumbnailGalleryView lister;
	/**
	 * Created on the first thumbnail tap and reused afterwards; it counts as showing only while
	 * attached to a parent.
	 */
	KMWallpapersDetailsAndOptionsView wallpaperDetailsAndOptionsView;
	Button pageNumberButton = null;
	/**
	 * Page-jump field, created on first use. Its tag holds an EditTextViewState that onClick,
	 * onGlobalLayout and dismissPageNumberEditText move through.
	 */
	EditText pageNumberEditText = null;
	/**
	 * Created on demand by showProgressBar and set back to null by dismissProgressBar, so each
	 * load gets a new spinner.
	 */
	protected ProgressBar loadingProgressBar = null;
	/**
	 * Favorites count taken when a thumbnail is tapped; dismissDetailsAndOptionsView compares
	 * against it to decide whether the favorites gallery must reload.
	 */
	protected int previousFavoritesListCount;
	/**
	 * True until the first forward batch after a reset arrives; guards the one-time page count and
	 * page number setup in newGalleryInfoRetrievedSuccessfully.
	 */
	boolean isFirstLoad = true;

	/**
	 * Held weakly so this fragment does not keep its host alive; set through setDelegateReference
	 * and read through getDelegateOrNull.
	 */
	public WeakReference<KMThumbnailGalleryNavigationFragmentDelegate> delegateReference = null;
	/**
	 * Stops repeated OK clicks on the rating dialog from opening the store page more than once
	 * during this fragment's life.
	 */
	boolean didClickOnRatingAlertOkButton = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.kmcw_thumbnail_gallery_navigation_layout, container, false);
        // The layout is shared with the current gallery, whose grid it shows: this gallery shows
        // its own pages and bars over it.
        contentView.findViewById(R.id.layout_wallpaper_main_parent).setVisibility(View.VISIBLE);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has returned a view, so getView() is non-null for the wiring
        // below.
        super.onActivityCreated(savedInstanceState);

        // The pager may be missing from the layout, so every use of it in this method is guarded.
        lister = (KMThumbnailGalleryView) getView().findViewById(R.id.wallpapers_thumb_lister);
		if (lister != null) {
			lister.setDelegate(this);

			// Each pager gets its own new adapter; onPageSelected converts pager positions through
			// the adapter's static helpers.
			thumbnailViewPagerAdapter = new KMThumbnailViewPagerAdapter();
			lister.setAdapter(thumbnailViewPagerAdapter);
			lister.setOnPageChangeListener(this);
		}

		pageNumberButton = (Button) getView().findViewById(R.id.pageNumberButton);

		getView().findViewById(R.id.popular_search).setOnClickListener(this);
        getView().findViewById(R.id.new_search).setOnClickListener(this);
        getView().findViewById(R.id.previous).setOnClickListener(this);
        getView().findViewById(R.id.next).setOnClickListener(this);
        pageNumberButton.setOnClickListener(this);

		View leftPanelButtonView = getView().findViewById(R.id.kmcw_gallery_left_panel_button);
		// The left button is hidden, not removed, when the live wallpaper chooser is unavailable,
		// so the title bar keeps its layout. Without an activity the button is shown.
		if (leftPanelButtonView != null) {
			boolean canShowLiveWallpaperChooser = true;

			Activity activity = getActivity();
			if (activity != null) {
				canShowLiveWallpaperChooser = WallpaperImageHelpers.canShowLiveWallpaperChooser(activity);
			}

			if (!canShowLiveWallpaperChooser) {
				leftPanelButtonView.setVisibility(View.INVISIBLE);
			}
			else {
				leftPanelButtonView.setOnClickListener(this);
			}
		}

		// The right button opens the right panel. shouldScrollWithEvent also uses both buttons'
		// bounds to define the drag area.
		View rightPanelButtonView = getView().findViewById(R.id.kmcw_gallery_right_panel_button);
		if (rightPanelButtonView != null) {
			rightPanelButtonView.setOnClickListener(this);
		}

		((RadioGroup) getView().findViewById(R.id.search_ordering)).setOnCheckedChangeListener(this);

		// Loads the gallery without the toast. If the shared state needs the other fragment class,
		// this only asks the delegate to swap, and the rest of the setup below still runs on this
		// instance.
		search(false);

		if (lister != null) {
			// The global layout listener drives the keyboard watch in onGlobalLayout; it is
			// removed again in onDestroyView.
			lister.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		// The banner is added once here; onResume and onPause only resume and pause it.
		setupAndAllocateAdviewLayout();

		// Sets the initial sizes of the ordering buttons from the stored search order.
		updatePopularAndNewRadioButtonTextColorAndTextSize();

	    // Registers as the center panel's scroll delegate so shouldScrollWithEvent decides which
	    // touches may drag the sliding menu; the link is cleared in onDestroy.
	    SlidingMenu slidingMenu = SlidingMenuHelper.getSlidingMenu(this);
        if (slidingMenu != null) {
	        CustomViewAbove centerView = slidingMenu.getCenterPanelView();
	        if (centerView != null) {
	            centerView.scrollDelegateReference = new WeakReference<CustomViewAbove.CustomScrollSlidingMenuDelegate>(this);
	        }
        }
	}

	/**
	 * True only when all of these hold: the current page offset is at least 4, the prompt is
	 * enabled, the prompt has never been shown, an install timestamp is stored, and more than
	 * RATE_ALERT_TIME_THRESHOLD has passed since then. Example: offset 5 and a timestamp three
	 * minutes old gives 180000 > 120000, so true. A missing timestamp (-1) gives false.
	 */
	boolean shouldShowRatingPromptAlertView() {
		if (SharedManager.pageOffsetToShow >= 4) {

			boolean isRatingAlertViewEnabled = true;
			// Without any configuration the prompt counts as enabled.
			KMConfigurationInfo configurationInfo = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();
			if (configurationInfo != null) {
				isRatingAlertViewEnabled = configurationInfo.isRatingAlertViewEnabled;
			}

			if(isRatingAlertViewEnabled) {
				Activity activity = getActivity();
				if (activity != null) {
					SharedPreferences sharedPreferences = SharedManager.getInstance().getSharedPreferences(activity);

					boolean haveNotShowAlert = !sharedPreferences.getBoolean(HAS_RATED_KEY, false);
					if (haveNotShowAlert) {
						long appInstallTimestampInMillis = sharedPreferences.getLong("APP_INSTALL_TIMESTAMP_KEY", -1);
						boolean isTimestampValid = appInstallTimestampInMillis != -1;
						if (isTimestampValid) {
							return System.currentTimeMillis() - appInstallTimestampInMillis > RATE_ALERT_TIME_THRESHOLD;
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	public void onStart() {
		// Reports the screen each time the fragment starts. The name comes from
		// getCurrentScreenName, so a subclass can report its own.
		super.onStart();

		String screenName = getCurrentScreenName();

		Activity activity = getActivity();
		if (activity != null) {
			GAITrackerWrapper.trackScreen(activity, screenName);
			GAITrackerWrapper.trackScreenForAllSessions(activity, screenName);
		}
	}

	@Override
	public void onResume() {
		// Resumes both the primary banner in layout_wallpaper_main and the cached secondary
		// banner; onPause pauses the same pair.
		super.onResume();

		// Resume AdView
		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layout_wallpaper_main);
		Activity activity = getActivity();
		if (layout != null && activity != null) {
			KMBannerAdManager.resumeBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpapersGallery, layout, activity);
		}

		AdWhirlLayout secondaryAdWhirlLayout = KMBannerAdManager.getSharedInstance(activity).getCachedSecondaryAdViewOrNull();
		if (secondaryAdWhirlLayout != null) {
			secondaryAdWhirlLayout.resumeAdLayout();
		}
	}

	@Override
	public void onPause() {
		// Pauses the same two banners that onResume resumes.
		super.onPause();

		// Pause AdView
		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layout_wallpaper_main);
		Activity activity = getActivity();
		if (layout != null && activity != null) {
			KMBannerAdManager.pauseBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpapersGallery, layout, activity);
		}

		AdWhirlLayout secondaryAdWhirlLayout = KMBannerAdManager.getSharedInstance(activity).getCachedSecondaryAdViewOrNull();
		if (secondaryAdWhirlLayout != null) {
			secondaryAdWhirlLayout.pauseAdLayout();
		}
	}

	public boolean isShowingDetailsAndOptionsView() {
		// The view is kept after dismissal, so whether it is attached to a parent, not whether it
		// is non-null, tells if it is showing.
		return wallpaperDetailsAndOptionsView != null && wallpaperDetailsAndOptionsView.getParent() != null;
	}

	public void updateDetailsAndOptionsViewAfterDismissedCropActivity() {
		// Reloads the large image in the details view after the crop screen closes. Nothing
		// happens if no wallpaper was ever tapped.
		if (wallpaperDetailsAndOptionsView != null) {
			wallpaperDetailsAndOptionsView.requestLargeImageAndUpdateImageView();
		}
	}

	protected String getCurrentScreenName() {
		// Screen name reported by onStart and used as the category for this class's tracking
		// events.
		return "CW Thumbnail Gallery View";
	}

	protected void setupAndAllocateAdviewLayout() {
		// Adds the banner ad into layout_wallpaper_main; called once from onActivityCreated.
		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layout_wallpaper_main);
		Activity activity = getActivity();
		if (layout != null && activity != null) {
			KMBannerAdManager.addBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpapersGallery, layout, activity);
		}
	}

	/**
	 * Chooses the fragment class for the current shared state, then either hands off to the
	 * delegate or resets this gallery. The search variant is chosen only when search ads are
	 * enabled, a non-empty query exists, favorites are not shown, and either category searches
	 * allow ads or the query did not come from a category. Example: query set, ads on, categories
	 * off, isViewingCategoryList true gives this class.
	 */
	public void search(boolean shouldShowQueryOverlay) {
		boolean isSearchAdsEnabled = false;
		boolean isSearchAdsCategoriesEnabled = false;

		// Both ad flags stay false without a configuration, so the plain gallery class is chosen.
		KMConfigurationInfo configurationInfo = ConfigurationManager.getInstance().getConfigurationInfoOrDefaultInfo();
		if (configurationInfo != null) {
			isSearchAdsEnabled = configurationInfo.isSearchAdsEnabled;
			isSearchAdsCategoriesEnabled = configurationInfo.isSearchAdsCategoriesEnabled;
		}

		boolean hasValidSearch = (SharedManager.cwCurrentSearchQuery != null &&
				SharedManager.cwCurrentSearchQuery.length() > 0);

		Class<?> wallpapersMainClass;
		if (isSearchAdsEnabled && hasValidSearch && !SharedManager.isViewingFavoriteList &&
			(isSearchAdsCategoriesEnabled || (!SharedManager.isViewingCategoryList))) {
			wallpapersMainClass = KMSearchThumbnailGalleryNavigationFragment.class;
		}
		else {
			wallpapersMainClass = KMThumbnailGalleryNavigationFragment.class;
		}

		// When the class differs, this instance loads nothing; it only asks the delegate, if it is
		// still reachable, to swap in a new instance. Without a delegate the call does nothing.
		if (wallpapersMainClass != this.getClass()) {
			KMThumbnailGalleryNavigationFragmentDelegate delegate = getDelegateOrNull();
			if (delegate != null) {
				if (wallpapersMainClass == KMThumbnailGalleryNavigationFragment.class) {
					delegate.swapCurrentThumbnailGalleryNavigationFragment(
							new KMThumbnailGalleryNavigationFragment());
				}
				else {
					delegate.swapCurrentThumbnailGalleryNavigationFragment(
							new KMSearchThumbnailGalleryNavigationFragment());
				}
			}
		}
		else {
			// Clears the stored total before any reset, so page counters do not show the previous
			// gallery's total.
			SharedManager.setCurrentWallpaperGalleryCount(0);

			boolean hasSearchQuery = (SharedManager.cwCurrentSearchQuery != null) && (SharedManager.cwCurrentSearchQuery.length() > 0);

			// The gallery resets to page 0 only for the host kmcw_kappboom_image_btn or for a
			// non-empty query. Any other host with an empty query leaves the current pages in
			// place.
			if (SharedManager.currentSearchHostNumber == R.id.kmcw_kappboom_image_btn || hasSearchQuery) {
				resetGalleryScrollViewWithPageIndex(0);

				KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_NEW_GALLERY_LOAD.value);
			}

			// The toast text is the query and host if there is a query, otherwise the favorites
			// label if favorites are shown, otherwise the show-all label.
			if (shouldShowQueryOverlay) {
				String msg = "";
				if (hasSearchQuery) {
					String searchForString = getString(R.string.Searching_For);
					String contentHostName = WallpaperImageHelpers.getImageContentHostNameFromId(SharedManager.currentSearchHostNumber);
					String searchViaString = getString(R.string.Via);

					msg = String.format("%s %s %s %s", searchForString,
							SharedManager.cwCurrentSearchQuery, searchViaString, contentHostName);
				}
				else if (SharedManager.isViewingFavoriteList) {
					msg = getString(R.string.Favorites);
				}
				else {
					msg = getString(R.string.Show_All);
				}

				Activity activity = getActivity();
				if (activity != null) {
					Toast overlay = SharedManager.getSharedToast(activity, msg, Toast.LENGTH_SHORT);
					// Positioned a quarter of SharedManager.metricHeight down from the top of the
					// screen.
					int yOffset = SharedManager.metricHeight / 4;
					overlay.setGravity(Gravity.TOP, 0, yOffset);
					overlay.show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onClick(View v) {
        // Every branch except the page number button also closes the page-jump field; that button
        // opens it instead.
        if (v.getId() == R.id.kmcw_gallery_left_panel_button) {
            SlidingMenuHelper.showLeftSlidingMenu(this, true);
	        dismissPageNumberEditText();
        } else if (v.getId() == R.id.kmcw_gallery_right_panel_button) {
	        SlidingMenuHelper.showRightSlidingMenu(this, true);
	        dismissPageNumberEditText();
        } else if (v.getId() == R.id.next) {
	        if (lister != null) {
		        lister.next();
	        }
	        dismissPageNumberEditText();
        } else if (v.getId() == R.id.previous) {
	        if (lister != null) {
		        lister.prev();
	        }
	        dismissPageNumberEditText();
        } else if (v.getId() == R.id.pageNumberButton) {
	        // The field is built and shown on the UI thread. It is created once and reused, and
	        // only its text and tag are reset on each open.
	        final Activity activity = getActivity();

	        if (activity != null) {
		        activity.runOnUiThread(new Runnable() {
			        public void run() {
				        if (lister != null) {
					        Resources resources = activity.getResources();
					        if (resources != null) {
						        if (pageNumberEditText == null) {
							        pageNumberEditText = new EditText(activity);
							        pageNumberEditText.setOnEditorActionListener(KMThumbnailGalleryNavigationFragment.this);
							        pageNumberEditText.setBackgroundResource(R.drawable.kmcw_rounded_rectangle_background);
							        pageNumberEditText.setGravity(Gravity.CENTER);
							        pageNumberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
							        // The GO action with no extract UI suppresses the fullscreen
							        // landscape editor; onEditorAction accepts GO among other
							        // actions.
							        pageNumberEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
												EditorInfo.IME_ACTION_GO);
							        pageNumberEditText.setTextColor(Color.WHITE);
							        pageNumberEditText
									        .setTypeface(Typeface.DEFAULT_BOLD);

							        float textSize = resources.getDimension(R.dimen.km_15sp);
							        int minimumWidth = (int) resources.getDimension(R.dimen.km_60dp);

							        // getDimension already returns pixels, so the unit is PX to
							        // avoid scaling the size a second time.
							        pageNumberEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							        pageNumberEditText.setMinimumWidth(minimumWidth);
						        }

						        // This tag arms onGlobalLayout: once the keyboard appears it
						        // becomes DID_STARTED_TYPING_ON_KEYBOARD, and when the keyboard
						        // later closes the typed page is applied.
						        pageNumberEditText.setTag(WallpaperImageHelpers.EditTextViewState.STARTING_TYPING_ON_KEYBOARD);
						        pageNumberEditText.setText("");

						        // The field is only added when unattached, so repeated taps never
						        // add it twice. It sits centered over the pager in the pager's
						        // parent, using RelativeLayout params.
						        if (pageNumberEditText.getParent() == null) {
							        ViewParent viewParent = lister.getParent();
							        if (viewParent instanceof ViewGroup) {
								        ViewGroup viewGroup = (ViewGroup) viewParent;

								        int height = (int) resources.getDimension(R.dimen.km_44dp);

								        RelativeLayout.LayoutParams layoutParams =
										        new RelativeLayout.LayoutParams(
												        ViewGroup.LayoutParams.WRAP_CONTENT,
												        height);
								        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				                        viewGroup.addView(pageNumberEditText, layoutParams);
							        }
						        }

						        // Focus must be in the field before showSoftInput, or the keyboard
						        // has no target.
						        pageNumberEditText.requestFocus();
						        InputMethodManager imm = (InputMethodManager) activity
								        .getSystemService(Context.INPUT_METHOD_SERVICE);
						        imm.showSoftInput(pageNumberEditText, 0);
					        }
				        }
			        }
		        });
	        }
        }
    }

	/**
	 * Scroll state is not used; only onPageSelected reacts to paging.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Scroll offsets are not used.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Converts the pager position into a gallery page index through the adapter and stores it
		// as the shared current offset, which the counter and fetch logic both read.
		int pageIndex = KMThumbnailViewPagerAdapter.getWallpaperInfoArrayIndex(position);
		SharedManager.pageOffsetToShow = pageIndex;

		changePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(pageIndex);

        // Every page change may also show an interstitial.
        KMInterstitialManager.fetchAndDisplayInterstitialAfterScrollToNewGalleryPage();
	}

	/**
	 * Acts only when the target page maps to pager position 0 and the pager already shows item 0.
	 * Setting that item again may not report a page selection, so the counter and fetch are done
	 * here instead.
	 */
	protected void attemptToChangePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(int pageIndex) {
		int galleryPosition = KMThumbnailViewPagerAdapter.getGalleryPagePositionIndex(pageIndex);
		if (galleryPosition == 0 && lister.getCurrentItem() == 0) {
			changePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(pageIndex);
		}
	}

	protected void changePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(final int pageIndex) {
		// Page numbers shown to the user are one-based: index 0 is shown as 1.
		int pageNumber = pageIndex + 1;
		didChangePageNumber(pageNumber);

		checkAndRequestWallpaperIfNecessary(pageIndex);
	}

	/**
	 * Used after the first load of a reset. Unlike
	 * changePageNumberAndRequestNextWallpaperInfoChunkIfNecessary, it does not refresh the banner
	 * ad.
	 */
	protected void initiallyChangePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(final int pageIndex) {
		int pageNumber = pageIndex + 1;
		updatePageNumberText(pageNumber);
		dismissPageNumberEditText();

		checkAndRequestWallpaperIfNecessary(pageIndex);
	}

	protected void setSearchOrdering(int ordering) {
        // Choosing the current ordering again does nothing. Otherwise it leaves favorites and
        // searches again with the toast. Order 0 is popular and 1 is new, matching
        // onCheckedChanged.
        if (SharedManager.cwCurrentSearchOrder != ordering) {
            SharedManager.cwCurrentSearchOrder = ordering;
            SharedManager.isViewingFavoriteList = false;

	        search(true);

	        updatePopularAndNewRadioButtonTextColorAndTextSize();
        }
    }

	public void updatePopularAndNewRadioButtonTextColorAndTextSize() {
		// Enlarge the text of the ordering button that matches the current search order.
		float density = getResources().getDisplayMetrics().density;
		// getDimension returns pixels; dividing by density gives a value for setTextSize, which
		// takes sp. Example: 12sp at density 2 with default font scale gives 24px / 2 = 12.
		float textSize = getResources().getDimension(R.dimen.km_12sp) / density;
		float textSize_highlighted = getResources().getDimension(R.dimen.km_15sp) / density;

		View popularRadioView = getView().findViewById(R.id.popular_search);
		if (popularRadioView instanceof RadioButton) {
			// The pressed state marks the button of the current ordering;
			// updateTextViewColorAndTextSize reads it to pick the size.
			popularRadioView.setPressed(SharedManager.cwCurrentSearchOrder == 0);
			updateTextViewColorAndTextSize((RadioButton) popularRadioView, textSize, textSize_highlighted);
		}

		View newRadioView = getView().findViewById(R.id.new_search);
		if (newRadioView instanceof RadioButton) {
			newRadioView.setPressed(SharedManager.cwCurrentSearchOrder == 1);
			updateTextViewColorAndTextSize((RadioButton) newRadioView, textSize, textSize_highlighted);
		}
	}

	public static void updateTextViewColorAndTextSize(TextView textView, float textSize, float textSize_highlighted) {
		// Only the text size changes: the view gets the highlighted size when pressed and the
		// normal size otherwise.
		textView.setTextSize(textView.isPressed() ? textSize_highlighted : textSize);
	}

    @Override
    public void onDestroyView() {
        // Removed while the view is still attached, from the window's observer it was merged into.
        if (lister != null) {
            lister.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Breaks the links shared objects hold to this fragment: the pager's delegate, the gallery
        // info's delegates and the center panel's scroll delegate. Later callbacks then no longer
        // reach a destroyed fragment.
        super.onDestroy();

        if (lister != null) {
            lister.delegateReference = null;
        }

        SharedManager sharedManager = SharedManager.getInstance();
        KMGalleryInfo galleryInfo = sharedManager.galleryInfo;
        if (galleryInfo != null) {
            galleryInfo.unregisterDelegateIfNecessary(this);

            // Clears the update delegate even if another fragment had set it, since galleryInfo is
            // shared.
            galleryInfo.currentUpdateArrayDelegateReference = null;
        }

        // The sliding menu may already be gone at this point.
        SlidingMenu slidingMenu = SlidingMenuHelper.getSlidingMenu(this);
        if (slidingMenu != null) {
	        CustomViewAbove centerView = slidingMenu.getCenterPanelView();
	        if (centerView != null) {
	            centerView.scrollDelegateReference = null;
	        }
        }

		// Drops the view references so the destroyed view hierarchy is not kept through these
		// fields.
		pageNumberButton = null;
		pageNumberEditText = null;
    }

	KMThumbnailGalleryNavigationFragmentDelegate getDelegateOrNull() {
		KMThumbnailGalleryNavigationFragmentDelegate delegate = null;
		if (delegateReference != null) {
			// Returns null both when no delegate was set and when the delegate has been collected.
			delegate = delegateReference.get();
		}

		return delegate;
	}

	void setDelegateReference(KMThumbnailGalleryNavigationFragmentDelegate delegate) {
		// A null argument is ignored, so any earlier delegate stays in place.
		if (delegate != null) {
			delegateReference = new WeakReference<KMThumbnailGalleryNavigationFragmentDelegate>(delegate);
		}
	}

	/**
	 * Starts a fresh gallery at pageIndex. It sets the shared offset and replaces the shared
	 * KMGalleryInfo with a new one that reports to this fragment. It then either rebuilds from
	 * favorites or swaps the pager and requests a new batch from the current host.
	 */
	public void resetGalleryScrollViewWithPageIndex(final int pageIndex) {
		SharedManager.pageOffsetToShow = pageIndex;

		SharedManager sharedManager = SharedManager.getInstance();

		// A new galleryInfo drops every cached wallpaper, so all pages are fetched again.
		sharedManager.galleryInfo = new KMGalleryInfo();
		sharedManager.galleryInfo.currentUpdateArrayDelegateReference = new WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate>(this);

		if (SharedManager.isViewingFavoriteList) {
			resetGalleryInfoAsFavoritesWithPageIndex(pageIndex);
		}
		else {
			final Activity activity = getActivity();
			if (activity != null) {
				// The pager swap and spinner run on the main thread, while the batch request below
				// is started from the calling thread.
				SharedManager.executeRunnableOnMainThread(new Runnable() {
					@Override
					public void run() {
						replaceGalleryView();
						showProgressBar();
					}
				});

				// Re-arms the one-time setup in newGalleryInfoRetrievedSuccessfully for this
				// reset.
				isFirstLoad = true;

				// The batch starts at pageIndex rounded down to a multiple of 8 and fetches
				// forward (true), so the first-load setup runs when it arrives.
				int pageOffsetAtIndexZero = getPageOffsetAtInfoArrayIndexZero(pageIndex);
				sharedManager.galleryInfo.initializeNewBatchOfImages(activity, this, pageOffsetAtIndexZero,
					true, SharedManager.currentSearchHostNumber);
			}
		}
	}

	/**
	 * Throws away the pager and its adapter and builds new ones at index 0 of the same parent, so
	 * no page views or positions of the old gallery survive. Needs the main thread and an attached
	 * lister.
	 */
	public void replaceGalleryView() {
		Activity activity = getActivity();
		if (activity != null) {
			// Detaching the adapter and delegate first stops the old pager from calling back into
			// this fragment.
			lister.setAdapter(null);
			lister.setDelegate(null);

			ViewGroup viewGroup = (ViewGroup)lister.getParent();
			viewGroup.removeView(lister);
			lister = new KMThumbnailGalleryView(activity);
			lister.setDelegate(this);
			// Keeps the layout id so findViewById and sibling layout rules still find the pager.
			lister.setId(R.id.wallpapers_thumb_lister);
			lister.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			lister.setOnPageChangeListener(this);

			thumbnailViewPagerAdapter = new KMThumbnailViewPagerAdapter();
			lister.setAdapter(thumbnailViewPagerAdapter);
			// Index 0 places it beneath overlays later added to the same parent, such as the page
			// field and spinner.
			viewGroup.addView(lister, 0);
		}
	}

	/**
	 * Rounds pageIndex down to a multiple of 8, the first page of the batch that holds it.
	 * Example: 19 / 8 = 2, giving 16; 7 gives 0.
	 */
	public static int getPageOffsetAtInfoArrayIndexZero(int pageIndex) {
		int numberOfClientBoundaries = pageIndex / 8;
		return (numberOfClientBoundaries * 8);
	}

	/**
	 * Favorites are built from stored data, not fetched. The list goes straight into the shared
	 * gallery info, and the total count comes from its size (0 if null). On the main thread it
	 * warns when the list is empty, rebuilds the pager and sets its page count, then updates the
	 * page number.
	 */
	void resetGalleryInfoAsFavoritesWithPageIndex(final int pageIndex) {
		final Activity activity = getActivity();
		if (activity != null) {
			SharedManager sharedManager = SharedManager.getInstance();
			final KMGalleryInfo galleryInfo = sharedManager.galleryInfo;
			if (galleryInfo != null) {
				final List<Wallpaper> favoritedWallpaperList = SharedManager.getInstance()
						.getFavoriteWallpaperListFromCurrentFavoritedWallpaperMap(activity);
				galleryInfo.currentWallpaperList = favoritedWallpaperList;

				SharedManager.pageOffsetToShow = pageIndex;

				if (favoritedWallpaperList != null) {
					SharedManager.setCurrentWallpaperGalleryCount(favoritedWallpaperList.size());
				}
				else {
					SharedManager.setCurrentWallpaperGalleryCount(0);
				}

				SharedManager.executeRunnableOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (WallpaperImageHelpers.isWallpaperListEmpty(favoritedWallpaperList)) {
							AlertAdapter.showAlert(activity, R.string.Explain_Favorites_List_Title,
									R.string.Explain_Favorites_List_Message);
						}

						replaceGalleryView();
						// Must follow replaceGalleryView, since it sets the page count on the new
						// adapter.
						setGalleryPagerAdapterPageCountAndUpdatePageIndex();
						// Updates the counter only when the page lands on pager item 0; other
						// positions report it through onPageSelected.
						attemptToChangePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(SharedManager.pageOffsetToShow);
					}
				});
			}
		}
	}

	/**
	 * Runs the static check with this fragment as both delegates. When a batch is requested, it
	 * shows the spinner and may show an interstitial.
	 */
	public void checkAndRequestWallpaperIfNecessary(int pageIndex) {
		WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate> updateGalleryArrayDelegateReference =
				new WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate>(this);
		Activity activity = getActivity();

		if (activity != null) {
			boolean isRequestingGalleryInfo = checkAndRequestWallpaperIfNecessary(activity, this,
					updateGalleryArrayDelegateReference, pageIndex);

			if (isRequestingGalleryInfo) {
				showProgressBar();

                KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_FETCH_NEW_THUMBNAIL_GALLERY_CHUNK.value);
			}
		}
	}

	/**
	 * Finds a missing batch next to pageIndex and requests it. Page p starts at array index p*9.
	 * With no gallery info it targets pageIndex itself; otherwise it checks the next page first
	 * and only then the previous one. Example: pageIndex 7 with index 72 empty targets page 8,
	 * batch offset 8, forward.
	 */
	public static boolean checkAndRequestWallpaperIfNecessary(Context context,
															  KMGalleryInfo.KMGalleryInfoDelegate delegate,
															  WeakReference<KMGalleryInfo.KMUpdateGalleryArrayDelegate> updateGalleryArrayDelegateReference,
															  int pageIndex) {
		boolean isRequestingGalleryInfo = false;

		int nextPageNumberToRequest = -1;

		SharedManager sharedManager = SharedManager.getInstance();
		KMGalleryInfo galleryInfo = sharedManager.galleryInfo;
		if (galleryInfo == null) {
			nextPageNumberToRequest = pageIndex;
		}
		else {
			int nextPageIndex = pageIndex + 1;
			Wallpaper wallpaperOfNextPageIndex = galleryInfo.getWallpaperOrNullAtArrayIndex(nextPageIndex * 9);
			if (wallpaperOfNextPageIndex == null) {
				nextPageNumberToRequest = nextPageIndex;
			}
			else {
				int previousPageIndex = pageIndex - 1;
				if (previousPageIndex >= 0) {
					Wallpaper wallpaperOfPreviousPageIndex = galleryInfo.getWallpaperOrNullAtArrayIndex(previousPageIndex * 9);
					if (wallpaperOfPreviousPageIndex == null) {
						nextPageNumberToRequest = previousPageIndex;
					}
				}
			}
		}

		boolean isViewingFavoriteList = SharedManager.isViewingFavoriteList;

		// Favorites are never fetched, since their whole list is already present.
		if (nextPageNumberToRequest != -1 && !isViewingFavoriteList) {
			if (sharedManager.galleryInfo == null) {
				sharedManager.galleryInfo = new KMGalleryInfo();
				sharedManager.galleryInfo.currentUpdateArrayDelegateReference = updateGalleryArrayDelegateReference;
			}

			// A target page after the current offset fetches forward; the previous page, or
			// pageIndex itself when there was no info, fetches backward.
			boolean areNextPages = SharedManager.pageOffsetToShow < nextPageNumberToRequest;
			int pageOffsetAtIndexZero = getPageOffsetAtInfoArrayIndexZero(nextPageNumberToRequest);

			// Skips the request when the batch's first wallpaper is already loaded. Example:
			// target 8 gives offset 8, which checks index 72.
			Wallpaper newWallpaper = sharedManager.galleryInfo.getWallpaperOrNullAtArrayIndex(pageOffsetAtIndexZero * 9);
			if (newWallpaper == null) {
				sharedManager.galleryInfo.initializeNewBatchOfImages(context, delegate, pageOffsetAtIndexZero,
						areNextPages, SharedManager.currentSearchHostNumber);

				isRequestingGalleryInfo = true;
			}
		}

		return isRequestingGalleryInfo;
	}

    @Override
    public void didTapOnThumbnailWallpaperAtArrayIndex(int tappedWallpaperArrayIndex) {
		// Records the favorites count before opening the details view, so
		// dismissDetailsAndOptionsView can tell whether favorites changed.
		if (SharedManager.getInstance().galleryInfo != null) {
			Wallpaper tappedWallpaper = SharedManager.getInstance().galleryInfo.
					getWallpaperOrNullAtArrayIndex(tappedWallpaperArrayIndex);

			Activity activity = getActivity();
			if (tappedWallpaper != null && activity != null) {
				previousFavoritesListCount = SharedManager.getInstance().getFavoritedWallpaperMapSize(activity);

				showWallpapersDetailsAndOptionsActivity(tappedWallpaper, tappedWallpaperArrayIndex);

				GAITrackerWrapper.trackEvent(activity, "CW Thumbnail Gallery View", "Tapped on a thumbnail from thumbnail gallery view.",
						null, null);
			}
		}
		else {
			KMLog.error(getClass().getSimpleName(), "didTapOnThumbnailWallpaperAtArrayIndex: galleryInfo should not be null here.");
		}
    }

	/**
	 * Reuses a single details view: it is created on first use, restarted for the new wallpaper,
	 * and moved under layout_wallpaper_main_parent if it sits elsewhere.
	 */
	public void showWallpapersDetailsAndOptionsActivity(final Wallpaper wallpaper, final int wallpaperArrayIndex) {
		final Activity activity = getActivity();
		View contentView = getView();
		if (wallpaper != null && activity != null && contentView != null) {
			View tempParentView = contentView.findViewById(R.id.layout_wallpaper_main_parent);
			if (tempParentView instanceof ViewGroup) {
				final ViewGroup parentView = (ViewGroup)tempParentView;

				SharedManager.executeRunnableOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (wallpaperDetailsAndOptionsView == null) {
							wallpaperDetailsAndOptionsView =
									KMWallpapersDetailsAndOptionsView.createWallpaperDetailsAndOptionsView(activity, parentView);
						}

						wallpaperDetailsAndOptionsView.startOrResumeDetailsAndOptionsView(wallpaper, wallpaperArrayIndex,
								KMThumbnailGalleryNavigationFragment.this);

						// Detaches it from any other parent first, since a view cannot be added
						// while it has a different parent.
						boolean hasWrongParentView = parentView != wallpaperDetailsAndOptionsView.getParent();
						if (hasWrongParentView) {
							ViewHelper.removeFromSuperView(wallpaperDetailsAndOptionsView);
						}

						boolean doesNotAlreadyHaveParentView = wallpaperDetailsAndOptionsView.getParent() == null;
						if (doesNotAlreadyHaveParentView) {
							parentView.addView(wallpaperDetailsAndOptionsView);
						}
					}
				});
			}
		}
	}

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each ordering change is tracked and closes the page-jump field.
        if (checkedId == R.id.popular_search) {
            setSearchOrdering(0);
			GAITrackerWrapper.trackEvent(getActivity(), "CW Thumbnail Gallery View", "Refresh 'Popular' gallery", null, null);
			dismissPageNumberEditText();
        } else if (checkedId == R.id.new_search) {
            setSearchOrdering(1);
			GAITrackerWrapper.trackEvent(getActivity(), "CW Thumbnail Gallery View", "Refresh 'New' gallery", null, null);
			dismissPageNumberEditText();
        }
    }

	@Override
	public void onGlobalLayout() {
		// Watches the keyboard so the typed page is applied when the user closes it. STARTING
		// becomes DID_STARTED once the keyboard shows, and DID_STARTED becomes DO_NOT_NEED when it
		// hides, which also triggers the jump. DO_NOT_NEED stops all handling, so a field
		// dismissed first causes no second jump.
		if (pageNumberEditText != null && (pageNumberEditText.getTag() != WallpaperImageHelpers.EditTextViewState.DO_NOT_NEED_KEYBOARD)) {
			if (isSoftKeyboardShown()) {
				if (pageNumberEditText.getTag() == WallpaperImageHelpers.EditTextViewState.STARTING_TYPING_ON_KEYBOARD) {
					pageNumberEditText.setTag(WallpaperImageHelpers.EditTextViewState.DID_STARTED_TYPING_ON_KEYBOARD);
				}
			}
			else {
				if (pageNumberEditText.getTag() == WallpaperImageHelpers.EditTextViewState.DID_STARTED_TYPING_ON_KEYBOARD) {
					pageNumberEditText.setTag(WallpaperImageHelpers.EditTextViewState.DO_NOT_NEED_KEYBOARD);

					moveWallpaperViewToPageWithTextView(pageNumberEditText);
				}
			}
		}
	}

	public boolean isSoftKeyboardShown() {
		Rect r = new Rect();
		// Reads the pager field, so the pager must exist when a layout pass reaches here.
		lister.getWindowVisibleDisplayFrame(r);

		int screenHeight = lister.getRootView().getHeight();

		// r.bottom is the position above the soft keypad or device button.
		// If keypad is shown, the r.bottom is smaller than that before.
		int keypadHeight = screenHeight - r.bottom;

		// A gap of more than 100 pixels between the root view height and the bottom of the visible
		// frame counts as an open keyboard. Smaller gaps, such as a bottom system bar alone, do not.
		return keypadHeight > 100;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Accepts any of the listed actions, on key down or with no key event. Only the page field
		// is handled, and true consumes the action.
		if (((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) &&
				((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_NEXT) ||
						(actionId == EditorInfo.IME_ACTION_SEARCH) || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
			if (v == pageNumberEditText) {
				moveWallpaperViewToPageWithTextView(v);
				return true;
			}
		}

		return false;
	}

	/**
	 * Parses the typed number, clamps it to 1..total pages and jumps only if it differs from the
	 * current page. Example: total 12 and input 30 becomes 12, index 11; input 0 becomes 1. Empty
	 * or non-numeric input throws inside the try and leaves the page unchanged.
	 */
	protected void moveWallpaperViewToPageWithTextView(TextView v) {
		// Dismissing first sets the DO_NOT_NEED tag, so the next layout pass does not call this
		// method again.
		dismissPageNumberEditText();

		String actionTaken = null;

		try {
			CharSequence userInput = v.getText();
			int pageNumber = Integer.parseInt(userInput.toString());
			// The total page count is cast to int for comparison with the typed number.
			int totalNumber = (int)SharedManager.currentGalleryPageNumber();
			if (pageNumber > totalNumber) {
				pageNumber = totalNumber;
			}

			if (pageNumber < 1) {
				pageNumber = 1;
			}

			int pageIndex = pageNumber - 1;

			if (SharedManager.pageOffsetToShow != pageIndex) {
				updatePageNumberText(pageNumber);
				resetGalleryScrollViewWithPageIndex(pageIndex);

				actionTaken = "Jumped";
			}
			else {
				actionTaken = "Stayed";
			}

			GAITrackerWrapper.trackEvent(getActivity(), "CW Thumbnail Gallery View", "Tapped on page jump",
					actionTaken, null);
		}
		catch (Exception e) {
			//ignore silently
		}

		// Rewrites the counter from the shared offset, which restores it after rejected input.
		if (pageNumberEditText != null) {
			updatePageNumberText(SharedManager.pageOffsetToShow + 1);
		}
	}

	/**
	 * Called on every page change: it refreshes the counter, closes the page field and refreshes
	 * the banner ad.
	 */
	public void didChangePageNumber(int pageNumber) {
		updatePageNumberText(pageNumber);

		dismissPageNumberEditText();

		Activity activity = getActivity();
		if (activity != null) {
			KMBannerAdManager.refreshBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpapersGallery, activity);
		}
	}

	/**
	 * Shows the one-based page over the total, for example "3/12". The total is read when the
	 * runnable runs, so it reflects the latest stored count.
	 */
	protected void updatePageNumberText(final int pageNumber) {
		final Activity activity = getActivity();
		if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (pageNumberButton != null) {
	                    int totalNumber = (int)SharedManager.currentGalleryPageNumber();

	                    String format = "%d/%d";
	                    String text = String.format(format ,
			                    pageNumber,
			                    totalNumber);

                        pageNumberButton.setText(text);
                    }
                }
            });
        }
	    else {
	        KMLog.error(getClass().getSimpleName(), "getActivity() is null inside updatePageNumberText().");
        }
	}

	/**
	 * Shows the rating dialog and sets the preference key at once, so the prompt never returns
	 * even if the user cancels. Any error is logged and swallowed.
	 */
	protected void showRatingAlertDialog() {
		try {
			Activity activity = getActivity();
			if (activity != null) {
				int messageStringID = R.string.Rate_Us_Message;

				AlertDialog promptAlertDialog = new AlertDialog.Builder(activity)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!didClickOnRatingAlertOkButton) {
									// Handle only the first click on OK
									didClickOnRatingAlertOkButton = true;

									GAITrackerWrapper.trackEvent(getActivity(),
											"Attempt to rate on Google Play or Amazon Store", "Showed Google Play website.",
											null, null);

									showAppStoreWebPageToPromptUserToReview();
								}
							}
						}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GAITrackerWrapper.trackEvent(getActivity(),
										"Attempt to rate on Google Play or Amazon Store", "Canceled going to Google Play website.",
										null, null);
							}
						})
						.setTitle(R.string.Rate_Us_Alert_Title)
						.setMessage(messageStringID)
						.create();

				// The key is written only after show() returns, so a failure while building or
				// showing leaves the prompt eligible.
				promptAlertDialog.show();

				//mark down that we've shown an alert for rating this app.
				SharedPreferences sharedPreferences = SharedManager.getInstance().getSharedPreferences(activity);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(HAS_RATED_KEY, true);
				editor.apply();
			}
		}
		catch (Throwable e) {
			KMLog.printThrowableError(getClass().getSimpleName(), e);
		}
	}

	public void showAppStoreWebPageToPromptUserToReview() {
		Activity activity = getActivity();
		// Passes the activity without a null check; the helper chooses between the market page and
		// a web page.
		KMActivityHelper.showAppMarketPageOrShowAppStoreWebPage(activity);
	}

	@Override
	public void didSelectFavoriteCell() {
		// Switches to favorites: clears the query, sets the host to kmcw_kappboom_image_btn and
		// leaves any category, then searches with the toast and returns to the center panel.
		SharedManager.isViewingFavoriteList = true;
		SharedManager.cwCurrentSearchQuery = "";
		SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
		SharedManager.isViewingCategoryList = false;

		search(true);

		SlidingMenuHelper.showCenterSlidingMenu(this, true);
	}

	@Override
	public void didSelectShowAllCell() {
		// Same as didSelectFavoriteCell, but turns favorites off so the full gallery loads.
		SharedManager.isViewingFavoriteList = false;
		SharedManager.cwCurrentSearchQuery = "";
		SharedManager.currentSearchHostNumber = R.id.kmcw_kappboom_image_btn;
		SharedManager.isViewingCategoryList = false;

		search(true);

		SlidingMenuHelper.showCenterSlidingMenu(this, true);
	}

	@Override
	public void didSearchQuery(String searchString, int searchHostType, boolean didTapOnCategoryRow) {
		// Stores the query, host and category flag; search may then swap to the search fragment
		// class.
		SharedManager.isViewingFavoriteList = false;
		SharedManager.cwCurrentSearchQuery = searchString;
		SharedManager.currentSearchHostNumber = searchHostType;
		SharedManager.isViewingCategoryList = didTapOnCategoryRow;

		search(true);

		SlidingMenuHelper.showCenterSlidingMenu(this, true);
	}

	@Override
	public boolean shouldScrollWithEvent(MotionEvent ev) {
        // Lets the sliding menu drag only for touches in the title band above the right button's
        // bottom edge, and only left of the left button's right edge or right of the right
        // button's left edge. Every other touch, and any touch when either button is missing,
        // returns false.
        boolean shouldScroll = false;

		View leftPanelButtonView = getView().findViewById(R.id.kmcw_gallery_left_panel_button);
		View rightPanelButtonView = getView().findViewById(R.id.kmcw_gallery_right_panel_button);
        if (leftPanelButtonView != null && rightPanelButtonView != null) {
            int touchedPointX = (int) ev.getX();
            int touchedPointY = (int) ev.getY();

            boolean isWithinTitleBar = touchedPointY < rightPanelButtonView.getBottom();
            if (isWithinTitleBar) {
                boolean isInLeftPannelButtonBounds = touchedPointX < leftPanelButtonView.getRight();
                boolean isInRightPannelButtonBounds = touchedPointX > rightPanelButtonView.getLeft();

				shouldScroll = isInLeftPannelButtonBounds || isInRightPannelButtonBounds;
            }
        }

        return shouldScroll;
	}

	public static void showGeneralGalleryInfoRequestErrorAlert(Activity activity) {
		if (activity != null) {
			// Shows the generic gallery error alert; a null activity shows nothing.
			AlertAdapter.showAlert(activity, R.string.General_Error_Title, R.string.Gallery_Error_Message);
		}
	}

	public static void showGalleryInfoRequestErrorAlert(Activity activity, int errorStatusCode) {
		if (activity != null) {
			// Code 1 is an invalid search; code 2 is a host network error that names the selected
			// host first and the other two after it; any other code shows the general error.
			if (errorStatusCode == 1) {
				AlertAdapter.showAlert(activity, R.string.There_s_a_Problem, R.string.Invalid_Search_Error_Message);
			}
			else if (errorStatusCode == 2) {
				String vendorName1, vendorName2, vendorName3;
				if (SharedManager.currentSearchHostNumber == R.id.kmcw_picassa_image_btn) {
					vendorName1 = "Picasa";
					vendorName2 = "Flickr";
					vendorName3 = "Kappboom";
				}
				else if (SharedManager.currentSearchHostNumber == R.id.kmcw_flickr_image_btn) {
					vendorName1 = "Flickr";
					vendorName2 = "Picasa";
					vendorName3 = "Kappboom";
				}
				else {
					vendorName1 = "Kappboom";
					vendorName2 = "Picasa";
					vendorName3 = "Flickr";
				}

				String vendorErrorMessage = activity.getResources().getString(R.string.Vendor_Search_Network_Error_Message, vendorName1, vendorName2, vendorName3);

				AlertAdapter.showAlert(activity,
						R.string.Vendor_Server_Network_Error_Title,
						vendorErrorMessage);
			}
			else {
				AlertAdapter.showAlert(activity, R.string.General_Error_Title, R.string.Gallery_Error_Message);
			}
		}
	}

	@Override
	public void newGalleryInfoRetrievalFailure(KMGalleryInfo galleryInfo) {
		// Hides the spinner before showing the alert, so a failed load does not leave it spinning.
		dismissProgressBar();

		Activity activity = getActivity();
		showGeneralGalleryInfoRequestErrorAlert(activity);
	}

	@Override
	public void newGalleryInfoRetrievalFailure(KMGalleryInfo galleryInfo, int errorStatusCode) {
		dismissProgressBar();

		Activity activity = getActivity();
		showGalleryInfoRequestErrorAlert(activity, errorStatusCode);
	}

	@Override
	public void newGalleryInfoRetrievedSuccessfully(KMGalleryInfo galleryInfo) {
		// Runs the first-load setup only for a forward batch after a reset: it stores the total,
		// sets the page number and prefetches neighbours, and warns when page 0's first wallpaper
		// has id 0. Later or backward batches only hide the spinner.
		dismissProgressBar();

		boolean wereFetchingNextPages = galleryInfo != null && galleryInfo.fetchedNextPages;
		if(wereFetchingNextPages && isFirstLoad) {
			isFirstLoad = false;

			checkAndStoreTotalPagesCount();

			initiallyChangePageNumberAndRequestNextWallpaperInfoChunkIfNecessary(SharedManager.pageOffsetToShow);

			SharedManager sharedManager = SharedManager.getInstance();
			if (sharedManager.galleryInfo != null && sharedManager.galleryInfo.currentPageOffset == 0) {
				List<Wallpaper> wallpaperList = sharedManager.galleryInfo.currentWallpaperList;
				if (wallpaperList != null && wallpaperList.size() > 0) {
					Wallpaper wallpaper = wallpaperList.get(0);

					// A first wallpaper with id 0 is treated as an empty result and triggers the
					// no-image alert.
					boolean hasValidWallpaper = wallpaper.getId() != 0;
					if (!hasValidWallpaper) {
						AlertAdapter.showAlert(getActivity(), R.string.No_Image_Found_Title, R.string.No_Image_Found_Message);
					}
				}
			}
		}
	}

	/**
	 * Takes the total image count from the first wallpaper, and only when the loaded batch starts
	 * at page offset 0.
	 */
	public void checkAndStoreTotalPagesCount() {
		KMGalleryInfo galleryInfo = SharedManager.getInstance().galleryInfo;
		if (galleryInfo != null && galleryInfo.currentPageOffset == 0) {
			Wallpaper wallpaper = galleryInfo.getWallpaperOrNullAtArrayIndex(0);
			if (wallpaper != null) {
				SharedManager.setCurrentWallpaperGalleryCount(wallpaper.getTotalImagesCount());
			}
		}
	}

	/**
	 * Creates the spinner if needed and centers it over the pager in the pager's parent. Nothing
	 * happens if the activity is not running or there is no pager. Adding only when unattached
	 * prevents duplicates on repeated calls.
	 */
	public void showProgressBar() {
		SharedManager.executeRunnableOnMainThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (KMActivityHelper.isActivityRunning(activity) && lister != null) {
					if (loadingProgressBar == null) {
						loadingProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
						loadingProgressBar.setIndeterminate(true);
					}

					if (loadingProgressBar.getParent() == null) {
						ViewParent viewParent = lister.getParent();
						if (viewParent instanceof ViewGroup) {
							ViewGroup viewGroup = (ViewGroup) viewParent;

							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);

							layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

							viewGroup.addView(loadingProgressBar, layoutParams);
						}
					}
				}
			}
		});
	}

	/**
	 * Removes the spinner from its parent and drops it, so the next showProgressBar creates a new
	 * one; repeated calls do nothing.
	 */
	public void dismissProgressBar() {
		SharedManager.executeRunnableOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (loadingProgressBar != null) {
					ViewParent viewParent = loadingProgressBar.getParent();
					if (viewParent != null && viewParent instanceof ViewGroup) {
						ViewGroup viewgroup = (ViewGroup)viewParent;
						viewgroup.removeView(loadingProgressBar);
					}

					loadingProgressBar = null;
				}
			}
		});
	}

	/**
	 * Hides the keyboard, tags the field DO_NOT_NEED_KEYBOARD and removes it from its parent; the
	 * field object itself is kept for reuse by onClick.
	 */
	public void dismissPageNumberEditText() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (pageNumberEditText != null) {
						ViewParent viewParent = pageNumberEditText.getParent();
						if (viewParent != null && viewParent instanceof ViewGroup) {
							final ViewGroup viewGroup = (ViewGroup) viewParent;

							pageNumberEditText.setTag(WallpaperImageHelpers.EditTextViewState.DO_NOT_NEED_KEYBOARD);

							Activity activity = getActivity();
							if (activity != null) {
								InputMethodManager imm = (InputMethodManager) activity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										pageNumberEditText.getWindowToken(), 0);
							}

							// The field leaves the layout 200 ms later rather than at once, so it
							// stays on screen while the keyboard hides.
							viewGroup.postDelayed(new Runnable() {
								public void run() {
									viewGroup.removeView(pageNumberEditText);
								}
							}, 200);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns the current adapter, which changes each time replaceGalleryView runs.
	 */
	public KMThumbnailViewPagerAdapter getThumbnailViewPagerAdapter() {
		return thumbnailViewPagerAdapter;
	}

	/*********************************
	 * KMWallpapersDetailsAndOptionsView.KMWallpapersDetailsAndOptionsViewDelegate methods
	 ********************************/

	/**
	 * Removes the details and options view from its parent and cleans it up for reuse.
	 */
	@Override
	public void dismissDetailsAndOptionsView() {
		// When favorites are shown and a favorite was added or removed while the view was open,
		// the favorites gallery reloads at the current page. Afterwards the rating prompt may
		// show.
		if (wallpaperDetailsAndOptionsView != null) {
			ViewHelper.removeFromSuperView(wallpaperDetailsAndOptionsView);
			wallpaperDetailsAndOptionsView.cleanUpResourcesForReuse();

			if (SharedManager.isViewingFavoriteList) {
				Activity activity = getActivity();
				if (activity != null) {
					int currentFavoritesListCount = SharedManager.getInstance().getFavoritedWallpaperMapSize(activity);
					if (currentFavoritesListCount != previousFavoritesListCount) {
						resetGalleryScrollViewWithPageIndex(SharedManager.pageOffsetToShow);
					}
				}
			}

			if (shouldShowRatingPromptAlertView()) {
				showRatingAlertDialog();
			}
		}
	}

	/**
	 * The page count is the wallpaper count divided by nine, rounded up, and favorites always get
	 * at least one page even when empty. Example: 20 wallpapers give ceil(2.22) = 3 pages. The
	 * pager then moves to the shared offset without animation.
	 */
	@Override
	public void setGalleryPagerAdapterPageCountAndUpdatePageIndex() {
		SharedManager.executeRunnableOnMainThread(new Runnable() {
			@Override
			public void run() {
				int galleryPageCount = 0;

				SharedManager sharedManager = SharedManager.getInstance();
				KMGalleryInfo galleryInfo = sharedManager.galleryInfo;
				if (galleryInfo != null) {
					List<Wallpaper> currentWallpaperList = galleryInfo.currentWallpaperList;
					if (currentWallpaperList != null) {
						galleryPageCount = (int) Math.ceil(currentWallpaperList.size() / 9.0F);
					}
				}

				if (SharedManager.isViewingFavoriteList && galleryPageCount <= 0) {
					galleryPageCount = 1;
				}

				if (thumbnailViewPagerAdapter != null) {
					thumbnailViewPagerAdapter.setPageCount(galleryPageCount);
				}

				int galleryPageIndexToShow = KMThumbnailViewPagerAdapter.getGalleryPagePositionIndex(SharedManager.pageOffsetToShow);
				lister.setCurrentItem(galleryPageIndexToShow, false);
			}
		});
	}

	/**
	 * Implemented by the host that replaces this fragment with a new instance when search needs
	 * the other class.
	 */
	public interface KMThumbnailGalleryNavigationFragmentDelegate {
		public void swapCurrentThumbnailGalleryNavigationFragment(KMThumbnailGalleryNavigationFragment newFragment);
	}
}
