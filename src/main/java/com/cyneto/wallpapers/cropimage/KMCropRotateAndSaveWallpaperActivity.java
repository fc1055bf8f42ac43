/*
 * Loads one image, lets the user rotate it and pick a crop frame, and sets the cropped region as
 * the device wallpaper. onCreate takes the image from the intent's data URI, or else downloads it
 * from the passed Wallpaper's download URL, and stores it in mBitmap. updateEditingImageView and
 * updateHighlightViewFrame then post UI work to mHandler to show the image and build the crop box
 * from mAspectX and mAspectY. The radio group and checkbox set those aspect fields and
 * shouldUseScrollableBoundingBox, which setCroppedImageAsWallpaper reads in a background job to
 * size the output bitmap. Lifecycle methods pause, resume or destroy either the shared banner
 * layout for this screen or a locally created one.
 */
package com.cyneto.wallpapers.cropimage;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.data.KMBannerAdManager;
import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.KMActivityHelper;
import com.cyneto.wallpapers.helpers.KMAdWhirlBannerPosition;
import com.cyneto.wallpapers.helpers.KMImageHelper;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.utils.AlertAdapter;
import com.cyneto.wallpapers.utils.KMInterstitialManager;
import com.cyneto.wallpapers.utils.SharedManager;
import com.google.firebase.crash.FirebaseCrash;

public class KMCropRotateAndSaveWallpaperActivity extends MonitoredActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

  /**
   * Extra key for the Wallpaper to download; onCreate uses the value only when it is a Wallpaper
   * instance, and the intent's data URI wins if both are present.
   */
  public static final String INTENT_DATA_WALLPAPER_INFO_KEY = "wallpaper_info_key";

  /**
   * The widest width-to-height ratio for scrollable output: with metricHeight 1920 the width is
   * capped at 2560.
   */
  public static final float KM_SCROLLABLE_BOUNDING_BOX_WIDTH_TO_HEIGHT_RATIO = 4.0f / 3.0f;

  /**
   * Degrees passed as rotateFactor to Util.rotateImage by the two rotate buttons.
   */
  private static final int KM_ROTATE_LEFT = -90;
  private static final int KM_ROTATE_RIGHT = 90;

  private CropImageView mImageView;
  /**
   * The image being edited. It is null until loading finishes, replaced by each rotation, written
   * from background runnables and cleared in onDestroy; most methods do nothing while it is null.
   */
  private Bitmap mBitmap;
  /**
   * Created with no looper argument while the activity is built, so it binds to the main thread
   * and every posted runnable touches views there.
   */
  private final Handler mHandler = new Handler();

  /**
   * True lets the saved width grow between the device width and the 4:3 cap; false saves at
   * exactly the device size before WallpaperManager adjusts it.
   */
  private boolean shouldUseScrollableBoundingBox = true;

  ProgressDialog mProgressDialog = null;

  /**
   * Aspect of the crop box. The int defaults of 0 mean a free box over the whole image until a
   * radio mode sets a ratio.
   */
  private int mAspectX;
  private int mAspectY;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    setContentView(R.layout.kmcw_crop_rotate_and_save_wallpaper_layout);

    mImageView = (CropImageView) findViewById(R.id.image);

    findViewById(R.id.kmcwc_cropimage_close).setOnClickListener(this);
    findViewById(R.id.kmcwc_cropimage_save).setOnClickListener(this);

    //These two buttons will rotate clockwise/counter clockwise only after downloading completed.
    findViewById(R.id.kmcwc_cropimage_rotate_left).setOnClickListener(this);
    findViewById(R.id.kmcwc_cropimage_rotate_right).setOnClickListener(this);

    ((RadioGroup)findViewById(R.id.kmcwc_cropimage_radio_group)).setOnCheckedChangeListener(this);

    View dividerView = findViewById(R.id.kmcwc_bottom_divider);
    // Sizes the divider that separates the content from the banner area.
    ViewHelper.updateBannerDividerViewHeight(dividerView, this);

    //==========================
    CheckBox scrollableCheckbox = getScrollableCheckBoxOrNull();
    if (scrollableCheckbox != null) {
      // A manual toggle changes only the output sizing, not the crop box aspect; the radio handler
      // later overwrites this flag and the checkbox state.
      scrollableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (buttonView.getId() == R.id.kmcwc_cropimage_scrollable_checkbox) {
            shouldUseScrollableBoundingBox = isChecked;
          }
        }
      });
    }

    //==========================
    SharedManager sharedManager = SharedManager.getInstance();
    // Runs the shared setup only when the device dimensions have not been computed yet; the crop
    // and save code reads SharedManager.metricWidth and metricHeight.
    if (!sharedManager.didComputeDeviceDimensionAndAdViewHeight()) {
      sharedManager.setup(this);
    }

    //==========================
    View contentView = findViewById(R.id.crop_rotate_content_layout);
    // The banner is added only when the content view is a LinearLayout; the resume and pause
    // helpers apply the same check.
    if (contentView instanceof LinearLayout) {
      LinearLayout contentViewGroup = (LinearLayout) contentView;

      AdWhirlLayout adLayoutToDisplay = KMBannerAdManager.getSharedInstance(this).bannerAdLayoutForPosition(
              KMAdWhirlBannerPosition.CoolWallpaperCropAndRotate, this);

      // With no shared layout for this position, a new one is created and kept in localAdLayout so
      // onPause, onResume and onDestroy manage it; an existing shared layout is only refreshed.
      boolean sharedAdLayoutIsNull = adLayoutToDisplay == null;

      //===
      if (sharedAdLayoutIsNull) {
        adLayoutToDisplay = KMBannerAdManager.getSharedInstance(this).getNewAdViewOrNullWithTempActivity(this);

        localAdLayout = adLayoutToDisplay;

      }
      else {
        KMBannerAdManager.refreshBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpaperCropAndRotate, this);
      }

      //=========
      ViewHelper.addViewToParentView(adLayoutToDisplay, contentViewGroup);

    } //End if (contentView instanceof LinearLayout)

    //==========================
    Intent intent = getIntent();
    Uri dataUri = intent.getData();
    Wallpaper wallpaper = null;

    final Bundle extras = intent.getExtras();
    Object wallpaperObject = extras != null ? extras.get(INTENT_DATA_WALLPAPER_INFO_KEY) : null;
    if (wallpaperObject instanceof Wallpaper) {
      wallpaper = (Wallpaper) wallpaperObject;
    }

    // Without a URI or a Wallpaper there is nothing to edit, so the screen closes without a
    // progress dialog.
    if (dataUri == null && wallpaper == null) {
      finish();
    }
    else {
      // Every fetch path below ends in hideProgressView: after the URI read, and in both the
      // success and error listeners of the download.
      showProgressView();

      // Non-null whenever dataUri is null, because of the check above, so the download branch can
      // call getDownload on it.
      final Wallpaper wallpaperToUse = wallpaper;

      Runnable fetchImageRunnable = new Runnable() {
        @Override
        public void run() {
          if (dataUri != null) {
            try {
              // A null result here reaches updateEditingImageView, which shows the download error
              // and finishes; a SecurityException instead leaves mBitmap null and the screen open
              // with an alert.
              mBitmap = KMImageHelper.getBitmapFromDiskUri(KMCropRotateAndSaveWallpaperActivity.this, dataUri);
              updateEditingImageView();
            }
            catch (SecurityException e) {
              AlertAdapter.showAlert(KMCropRotateAndSaveWallpaperActivity.this, R.string.General_Error_Title,
                      R.string.Image_Download_Failure_Title);
            }

            hideProgressView();
          }
          else {
            String imageURLString = wallpaperToUse.getDownload();

            // A maxWidth and maxHeight of 0 request the image without downscaling, so the crop
            // works on full-resolution pixels.
            final ImageRequest imageRequest = new ImageRequest(imageURLString,
                    new Response.Listener<Bitmap>() {
                      @Override
                      public void onResponse(Bitmap bitmap) {
                        // A null bitmap only hides the progress dialog, leaving the screen open
                        // with no image and Save ignored.
                        if (bitmap != null) {
                          mBitmap = bitmap;
                          updateEditingImageView();
                        }
                        hideProgressView();
                      }
                    },
                    0, //maxWidth
                    0, //maxHeight
                    null,
                    new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {
                        AlertAdapter.showImageDownloadErrorAlert(KMCropRotateAndSaveWallpaperActivity.this, error);
                        hideProgressView();
                        // A failed download closes the screen after the alert.
                        KMCropRotateAndSaveWallpaperActivity.this.finish();
                      }
                    });

            final RequestQueue requestQueue = SharedManager.getInstance().getRequestQueue(KMCropRotateAndSaveWallpaperActivity.this);
            requestQueue.add(imageRequest);
          }
        }
      }; //End Runnable fetchImageRunnable

      SharedManager.executeRunnable(fetchImageRunnable);

    } //End of else (dataUri exists)

  } //End of onCreate(Bundle icicle)

  /**
   * Called after each load. The image is set on the UI thread, and updateHighlightViewFrame posts
   * a second runnable, so the crop box is built after the new bitmap is in the view.
   */
  void updateEditingImageView() {
    //Update mImageView based on mBitmap
    if (mBitmap == null) {
      showImageDownloadErrorAndExitCurrentActivity();
    }
    else {
      mHandler.post(new Runnable() {
        public void run() {
          // Skips view work when the load finishes after the screen has started closing.
          if (!isFinishing()) {
            if (mBitmap != null) {
              mImageView.setImageBitmapResetBase(mBitmap, true);
            }

            // A scale of exactly 1 means the view is not zoomed, so it is centred; a zoomed view
            // keeps its position.
            if (mImageView.getScale() == 1F) {
              mImageView.center(true, true);
            }

            updateHighlightViewFrame();
          }
        }
      });

    } //End if (mBitmap == null)

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Detaches the bitmap from the view before dropping the reference.
    if (mBitmap != null) {
      mImageView.setImageBitmap(null);
      mBitmap = null;
    }

    // Only the local layout is destroyed here; the shared layout is left to the banner manager.
    if (this.localAdLayout != null) {
      localAdLayout.destroyAdLayout();
      localAdLayout = null;
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();

    //==
    boolean isUsingSharedBannerAdLayout = KMBannerAdManager.getSharedInstance(this).bannerAdLayoutForPosition(
            KMAdWhirlBannerPosition.CoolWallpaperCropAndRotate, this) != null;

    if (isUsingSharedBannerAdLayout) {
      resumeSharedBannerAdLaytout();
    }
    else if(localAdLayout != null) {
      localAdLayout.resumeAdLayout();
    }

  }

  /**
   * Hands the content view to the manager so it can resume the shared layout in this screen.
   */
  void resumeSharedBannerAdLaytout() {
    View contentView = findViewById(R.id.crop_rotate_content_layout);
    if (contentView instanceof LinearLayout) {
      LinearLayout contentViewGroup = (LinearLayout) contentView;
      KMBannerAdManager.resumeBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpaperCropAndRotate, contentViewGroup, this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    //==
    boolean isUsingSharedBannerAdLayout = KMBannerAdManager.getSharedInstance(this).bannerAdLayoutForPosition(
            KMAdWhirlBannerPosition.CoolWallpaperCropAndRotate, this) != null;

    if (isUsingSharedBannerAdLayout) {
      pauseSharedBannerAdLaytout();
    }
    else if(localAdLayout != null) {
      localAdLayout.pauseAdLayout();
    }
  }

  void pauseSharedBannerAdLaytout() {
    View contentView = findViewById(R.id.crop_rotate_content_layout);
    if (contentView instanceof LinearLayout) {
      LinearLayout contentViewGroup = (LinearLayout) contentView;
      KMBannerAdManager.pauseBannerAdLayoutAtPosition(KMAdWhirlBannerPosition.CoolWallpaperCropAndRotate, contentViewGroup, this);
    }
  }

  /**
   * Used when loading produced no bitmap; the alert is shown and the screen closes.
   */
  public void showImageDownloadErrorAndExitCurrentActivity() {
    AlertAdapter.showAlert(this, R.string.Image_Download_Failure_Title, R.string.Image_Download_Failure_Message);
    finish();
  }

  /**
   * Guards Save against double taps. It is set in onClick and cleared when there is nothing to
   * crop or the save fails; after success it stays set while the screen finishes.
   */
  boolean isSettingAsWallpaper;

  @Override
  public void onClick(View v) {
    final int viewID = v.getId();

    switch (viewID) {
      case R.id.kmcwc_cropimage_close:
        // Close reports a cancelled result to the caller.
        setResult(RESULT_CANCELED);
        finish();
        break;

      case R.id.kmcwc_cropimage_save:
        //If not setting as wallpaper... (pressing 'save' button twice should not call setCroppedImageAsWallpaper() twice)
        if (!isSettingAsWallpaper) {
          // setCroppedImageAsWallpaper only schedules the job and returns, so the interstitial
          // request below runs at once, not after the wallpaper is set.
          isSettingAsWallpaper = true;

          //This function may finish the current activitiy on success
          setCroppedImageAsWallpaper();

          //Display interstitial ad if necessary
          KMInterstitialManager.fetchAndDisplayInterstitialAtPosition(KMInterstitialManager.KMInterstitialAdPosition.POSITION_SAVE_WALLPAPER.value);
        }
        break;

      case R.id.kmcwc_cropimage_rotate_left:
        rotateImageAndResetView(KM_ROTATE_LEFT);
        break;

      case R.id.kmcwc_cropimage_rotate_right:
        rotateImageAndResetView(KM_ROTATE_RIGHT);
        break;

      default:
    }

  }

  @Override
  public void onCheckedChanged(RadioGroup radioGroup, int id) {
    // Free mode: aspects of 0 make the crop box cover the whole image, and the output stays
    // scrollable.
    if (id == R.id.kmcwc_cropimage_scrollable_wallpaper_mode) {
      //The box to highlight by the cropping
      mAspectX = 0;
      mAspectY = 0;

      updateHighlightViewFrame();

      shouldUseScrollableBoundingBox = true;

      showToastMessageOverlay(this, R.string.Crop_mode_and_explain_some_phones_support_only_scrollable_wallpaper);
    }
    else if (id == R.id.kmcwc_cropimage_square_wallpaper_mode) {
      //The box to highlight by the cropping
      mAspectX = 1;
      mAspectY = 1;

      updateHighlightViewFrame();

      shouldUseScrollableBoundingBox = true;

      showToastMessageOverlay(this, R.string.Normal);
    }
    else if (id == R.id.kmcwc_cropimage_device_size_wallpaper_mode) {
      //The box to highlight by the cropping
      mAspectX = SharedManager.metricWidth;
      mAspectY = SharedManager.metricHeight;

      updateHighlightViewFrame();

      shouldUseScrollableBoundingBox = false;

      showToastMessageOverlay(this, R.string.No_scroll_mode_and_explain_some_phones_do_not_support_fit_device_size_wallpaper);
    }

    //==
    CheckBox scrollableCheckbox = getScrollableCheckBoxOrNull();
    // The checkbox is checked and enabled only when scrolling is allowed; in device mode it is
    // unchecked and greyed out. An unknown id leaves the flags and only resyncs the checkbox.
    if (scrollableCheckbox != null) {
      scrollableCheckbox.setChecked(shouldUseScrollableBoundingBox);
      scrollableCheckbox.setEnabled(shouldUseScrollableBoundingBox);
    }
  }

  /**
   * Returns null when the layout has no view with this id or the view is not a CheckBox.
   */
  CheckBox getScrollableCheckBoxOrNull() {
    CheckBox scrollableCheckbox = null;
    View scrollableCheckboxView = findViewById(R.id.kmcwc_cropimage_scrollable_checkbox);
    if (scrollableCheckboxView instanceof CheckBox) {
      scrollableCheckbox = (CheckBox) scrollableCheckboxView;
    }

    return scrollableCheckbox;
  }

  private void setCroppedImageAsWallpaper() {

    // Nothing to crop yet: the tap is dropped and Save works again once the image is shown.
    if (mImageView.mMotionHighlightView == null || mBitmap == null) {
      isSettingAsWallpaper = false;
      return;
    }

    // Sizing, allocation, drawing and the WallpaperManager calls all run inside this job; it is
    // given the saving message and the activity's handler.
    Util.startBackgroundJob(this, null, getResources().getString(R.string.Saving_Data),
            new Runnable() {
              public void run() {
                boolean didSetWallpaper = false;
                try {
                  //=========================================================
                  //Crop the image
                  Rect cropRect = mImageView.mMotionHighlightView.getCropRect();
                  int srcWidth = cropRect.width();
                  int srcHeight = cropRect.height();

                  int outWidth;
                  int outHeight;

                  // With a 1080x1920 screen (ratio 0.5625), a 500x1000 crop (0.5) gives 1080 wide,
                  // a 1000x1000 crop gives 1920 wide, and a 3000x1000 crop is capped at 2560. A
                  // zero-height crop gives an infinite or NaN ratio, which fails both comparisons
                  // and takes the 4:3 cap.
                  if (shouldUseScrollableBoundingBox) {
                    outHeight = SharedManager.metricHeight;

                    //Compute bounding box while having proper scale
                    float bitmapScale = (float)srcWidth / (float)srcHeight;
                    float scrollableBoundingBoxWidthToHeightRatio = (float)SharedManager.metricWidth / (float)SharedManager.metricHeight;

                    if (bitmapScale < scrollableBoundingBoxWidthToHeightRatio) {
                      outWidth = (int)(SharedManager.metricHeight * scrollableBoundingBoxWidthToHeightRatio);
                    }
                    else if (bitmapScale < KM_SCROLLABLE_BOUNDING_BOX_WIDTH_TO_HEIGHT_RATIO) {
                      outWidth = (int)(SharedManager.metricHeight * bitmapScale);
                    }
                    else {
                      outWidth = (int)(SharedManager.metricHeight * KM_SCROLLABLE_BOUNDING_BOX_WIDTH_TO_HEIGHT_RATIO);
                    }
                  }
                  else {
                    outHeight = SharedManager.metricHeight;
                    outWidth = SharedManager.metricWidth;
                  }

                  //=========================================================
                  //Setup wallpaperManager
                  WallpaperManager wallpaperManager = WallpaperManager.getInstance(KMCropRotateAndSaveWallpaperActivity.this);
                  // The suggestion is read back because the manager may report other minimums. A
                  // reported 0 falls back to the device size in the lines below.
                  wallpaperManager.suggestDesiredDimensions(outWidth, outHeight);

                  int desiredMinWidth = wallpaperManager.getDesiredMinimumWidth();
                  int desiredMinHeight = wallpaperManager.getDesiredMinimumHeight();

                  //Use the desired minimum size, but never less than the device size
                  outWidth = desiredMinWidth >= SharedManager.metricWidth ? desiredMinWidth : SharedManager.metricWidth;
                  outHeight = desiredMinHeight >= SharedManager.metricHeight ? desiredMinHeight : SharedManager.metricHeight;

                  //========================================================
                  //Create finalSizeBitmap
                  Bitmap finalSizeBitmap = null;
                  try {
                    // RGB_565 uses 2 bytes per pixel, so 2560x1920 needs 9,830,400 bytes. An
                    // OutOfMemoryError leaves the bitmap null.
                    finalSizeBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
                  } catch (OutOfMemoryError oom) {
                    //Handled by the null check below.
                  }

                  if (finalSizeBitmap == null) {
                    ViewHelper.showAlert(KMCropRotateAndSaveWallpaperActivity.this, R.string.General_Error_Title, R.string.Set_Wallpaper_Error_Message);
                    // Returning from inside the try still runs the finally block, which clears
                    // isSettingAsWallpaper.
                    return;
                  }

                  //========================================================
                  //Aspect ratio presevering computation
                  float scaleX = (float)outWidth / (float)srcWidth;
                  float scaleY = (float)outHeight / (float)srcHeight;
                  float scale = Math.min(scaleX, scaleY);

                  int adjustedWidth = (int)((float)srcWidth * scale);
                  int adjustedHeight = (int)((float)srcHeight * scale);

                  int left = (outWidth - adjustedWidth) / 2;
                  int top = (outHeight - adjustedHeight) / 2;

                  Rect dest = new Rect(left, top, left + adjustedWidth, top + adjustedHeight);

                  //============================================
                  Canvas canvas = new Canvas(finalSizeBitmap);
                  // Scales the cropRect region of mBitmap into dest; the null paint draws without
                  // filtering.
                  canvas.drawBitmap(mBitmap, cropRect, dest, null);

                  //========================================================
                  wallpaperManager.setBitmap(finalSizeBitmap);
                  didSetWallpaper = true;

                } catch (SecurityException sec_ex) {
                  AlertAdapter.showAlert(KMCropRotateAndSaveWallpaperActivity.this, R.string.General_Error_Title, R.string.Set_Wallpaper_Error_Message);
                  return;
                } catch (Exception ex) {
                  //Report exception
                  FirebaseCrash.report(ex);
                  KMLog.printThrowableError(getClass().getSimpleName(), ex);

                  ViewHelper.showAlert(KMCropRotateAndSaveWallpaperActivity.this, R.string.General_Error_Title, R.string.Set_Wallpaper_Error_Message);
                  return;
                } finally {
                  // Only a wallpaper that was set reports success and closes the screen; after an
                  // error the screen stays with its alert and Save works again.
                  final boolean showSuccess = didSetWallpaper;
                  // Runs on the UI thread. On success the toast is placed a quarter of the screen
                  // height from the top (480 px on a 1920-high screen) and the screen finishes.
                  KMCropRotateAndSaveWallpaperActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      //Show a dismissible message overlay when user sets this wallpaper.
                      if (showSuccess) {
                        Toast overlayToast = SharedManager.getSharedToast(getApplicationContext(), R.string.Set_as_Wallpaper, Toast.LENGTH_SHORT);
                        int offsetY = SharedManager.metricHeight / 4;
                        overlayToast.setGravity(Gravity.TOP, 0, offsetY);
                        overlayToast.show();
                        finish();
                      }
                      else {
                        isSettingAsWallpaper = false;
                      }
                    }
                  });
                }
              }
            }, mHandler);

  } //End of private void setCroppedImageAsWallpaper() {


  /**
   * Rebuilds the crop box for the current mBitmap and aspect. It is called after loading, after
   * each rotation and on each mode change, and does nothing before a bitmap exists.
   */
  void updateHighlightViewFrame() {
    if (mBitmap == null || mHandler == null || mImageView == null) {
      return;
    }

    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mImageView.mMotionHighlightView == null) {
          // The HighlightView is created once and then reset by setup on each later call.
          mImageView.mMotionHighlightView = new HighlightView(mImageView);
        }

        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        int highlightViewWidth = width;
        int highlightViewHeight = height;

        // A fixed ratio is fitted inside the image. For a 2000x1000 image at 1:1 the box is
        // 1000x1000 at xOffset 500; for a 1000x2000 image at 1080:1920 the box height is 1777 at
        // yOffset 111.
        if (mAspectX > 0 && mAspectY > 0) {
          double ratioToCheckAgainst = (double)mAspectY / (double)mAspectX;
          double ratio = (double)height / (double)width;

          // When the wanted ratio is taller than the image, the full height is kept and the width
          // shrinks; otherwise the full width is kept and the height shrinks.
          if (ratioToCheckAgainst > ratio) {
            highlightViewWidth = (mAspectX * height) / mAspectY;
          }
          else {
            double ratioToUse = (double)mAspectY / (double)mAspectX;
            highlightViewHeight = (int) (width * ratioToUse);
          }
        }

        //Center the highlight box inside the image
        int xOffset = (width - highlightViewWidth) / 2;
        int yOffset = (height - highlightViewHeight) / 2;

        Rect imageRect = new Rect(0, 0, width, height);

        RectF cropRect = new RectF(xOffset, yOffset, xOffset + highlightViewWidth, yOffset + highlightViewHeight);

        Matrix untouchedDisplayMatrix = mImageView.getImageMatrix();
        // The last argument is true in square and device modes and false in free mode.
        mImageView.mMotionHighlightView.setup(untouchedDisplayMatrix, imageRect, cropRect, (mAspectX != 0 && mAspectY != 0));

        // Recentres the view on the new crop box and redraws it.
        mImageView.centerBasedOnHighlightViewIfExist();
        mImageView.invalidate();
      }
    });
  }


  /**
   * Centres only an unzoomed view; it is posted so it runs after the new bitmap is set.
   */
  void centerCurrentImageView() {
    if (mHandler == null || mImageView == null) {
      return;
    }

    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mImageView.getScale() == 1F) {
          mImageView.center(true, true);
        }
      }
    });
  }


  /**
   * The rotation runs in a background job with an empty message. Before any image has loaded,
   * mBitmap is null and nothing happens.
   */
  public void rotateImageAndResetView(final int rotateFactor) {
    Util.startBackgroundJob(this, null, "",
            new Runnable() {
              public void run() {
                if (mBitmap != null) {
                  // mBitmap is replaced by the rotated image, so a later save crops from the
                  // rotated pixels.
                  mBitmap = Util.rotateImage(mBitmap, rotateFactor);
                  final RotateBitmap rotateBitmap = new RotateBitmap(mBitmap);
                  mHandler.post(new Runnable() {
                    public void run() {
                      mImageView.setImageRotateBitmapResetBase(rotateBitmap, true);
                      centerCurrentImageView();
                      // A 90-degree turn swaps width and height, so the crop box is rebuilt from
                      // the new dimensions.
                      updateHighlightViewFrame();
                    }
                  });
                }
              }
            }, mHandler);
  }

  //==================
  public void showToastMessageOverlay(final Context context, final int stringID) {
    // Posted so it can be called from any thread; gets its toast from SharedManager and centres
    // it.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        Toast messageToast = SharedManager.getSharedToast(context, stringID, Toast.LENGTH_LONG);
        messageToast.setGravity(Gravity.CENTER, 0, 0);
        messageToast.show();
      }
    });
  }

  //==================
  AdWhirlLayout localAdLayout;

  //=======================================
  //===== Progress bar related code =======
  //=======================================
  void showProgressView() {
    // Runs on the main thread and shows the dialog only while the activity is running. It is
    // indeterminate and not cancelable, so Back does not dismiss it during the download.
    SharedManager.executeRunnableOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (KMActivityHelper.isActivityRunning(KMCropRotateAndSaveWallpaperActivity.this)) {
          mProgressDialog = ProgressDialog.show(
                  KMCropRotateAndSaveWallpaperActivity.this,
                  null,
                  KMCropRotateAndSaveWallpaperActivity.this.getString(R.string.Downloading_Data),
                  true,
                  false);
        }
      }
    });

  }

  void hideProgressView() {
    // Dismisses only a showing dialog. An IllegalArgumentException from dismiss is logged, and
    // mProgressDialog then keeps its reference.
    SharedManager.executeRunnableOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          try {
            mProgressDialog.dismiss();
            mProgressDialog = null;
          }
          catch (IllegalArgumentException iae) {
            KMLog.printThrowableError(KMCropRotateAndSaveWallpaperActivity.class.getSimpleName(), iae);
          }
        }
      }
    });
  }
}
