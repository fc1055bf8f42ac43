/*
 * Drives a side panel list: a header holding a search box, clear and search buttons, a
 * search-source radio group and a category folder row sits above a category list whose leading
 * rows are "show all" and "favorites". Row taps and searches become calls on a weakly held
 * delegate. The category names come from the shared KMCategoryInfoStore. When no list is cached,
 * the fragment asks the store to request one, then fills the adapter when the store calls back
 * with success or failure. SharedManager statics (current query, current search host, favorites
 * flag) decide which row is checked and which radio button is selected. onActivityCreated must run
 * before the other methods, since they use headerView.
 */
package com.cyneto.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneto.wallpapers.adapters.CategoryListAdapter;
import com.cyneto.wallpapers.data.Category;
import com.cyneto.wallpapers.data.KMCategoryInfoStore;
import com.cyneto.wallpapers.helpers.GAITrackerWrapper;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.helpers.ViewHelper;
import com.cyneto.wallpapers.helpers.WallpaperImageHelpers;
import com.cyneto.wallpapers.utils.AlertAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class KMCWRightSideFragment extends ListFragment  implements View.OnClickListener, KMCategoryInfoStore.KMCategoryInfoStoreDelegate, TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. A non-kappboom search shows the disclaimer
     * again once more than this has passed since it was last accepted.
     */
    public static final long DISCLAIMER_ALERT_TIME_THRESHOLD_IN_MILLISECOND = 1000L * 60 * 60 * 24;

    /**
     * Preferences key for the time, in epoch milliseconds, when the disclaimer's OK was last
     * tapped. handleDidTapOnSearchButton reads it and setFlagHideDisclaimerAlert writes it.
     */
    public static final String LAST_SHOWN_DISCLAIMER_ALERT_TIMESTAMP_KEY = "lastShownSearchDisclaimerAlertTimeStampKey";

    /**
     * isCategorySearch is true only for a category-row tap. searchButtonViewId is the checked
     * radio button id for typed searches, and the kappboom button id for category taps.
     */
    public interface CWRightSideFragmentDelegate
    {
        abstract public void didSearchQuery(String searchQueryString, int searchButtonViewId, boolean isCategorySearch);
        abstract public void didSelectShowAllCell();
        abstract public void didSelectFavoriteCell();
    }

    /**
     * Weak, so the fragment does not keep its host alive. It stays null until setDelegate gets a
     * non-null value, and getDelegateOrNull yields null once the referent is collected.
     */
    protected WeakReference<CWRightSideFragmentDelegate> delegateReference = null;

    protected View headerView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        final ListView lv = getListView();

        // headerView stays null until this point. setTextViewTextString,
        // updateSelectedRadioButtonFromCurrentSearchHostNumber and the store callbacks all look
        // views up in it, so they depend on this method having run.
        headerView = getLayoutInflater(savedInstanceState).
                inflate(R.layout.kmcw_right_panel_list_header, lv, false);

        if (headerView != null)
        {
            lv.setBackgroundResource(R.drawable.kmcw_sideview_bg);

            // Set ListView Attributes
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The header shifts every adapter position by getHeaderViewsCount(). onListItemClick
            // subtracts it again and updateCategoryListCheckMarkIndex adds it back.
            lv.addHeaderView(headerView);

            lv.setDividerHeight( 0 );


            // The adapter starts empty. updateCategoryListAdapterInfoArray fills it once the store
            // holds a cached list.
            setListAdapter(new CategoryListAdapter());

            ViewHelper.addClickListenerToViewID(R.id.kmcw_search_button, headerView, this);
            ViewHelper.addClickListenerToViewID(R.id.kmcw_clear_text_button, headerView, this);


            ViewHelper.addClickListenerToViewID(R.id.kmcw_right_panel_category_folder_layout, headerView, this);

            View editTextViewObject = headerView.findViewById(R.id.kmcw_search_query_text);
            if (editTextViewObject != null)
            {
                EditText editTextView = (EditText) editTextViewObject;
                editTextView.setOnEditorActionListener(this);
            }

            View tempView = headerView.findViewById(R.id.kmcw_search_radio_group);
            if (tempView instanceof RadioGroup)
            {
                RadioGroup radioGroup = (RadioGroup) tempView;
                {
                    // currentSearchHostNumber holds a radio button view id. It is checked before
                    // the listener is attached, so restoring the saved choice does not fire
                    // onCheckedChanged's toast and tracking event.
                    int checkedRadioButtonId = SharedManager.currentSearchHostNumber;
                    radioGroup.check(checkedRadioButtonId);
                    radioGroup.setOnCheckedChangeListener(this);
                }
            }

            // Restores the last query into the box. A null query leaves the box as inflated.
            this.setTextViewTextString(SharedManager.cwCurrentSearchQuery);

        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the shared store's callback reference so a later load result no longer reaches
        // this destroyed fragment.
        SharedManager.getInstance().categoryInfoStore.delegateReference = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // Nothing happens, including the box and radio resync, if the delegate is unset or already
        // collected.
        CWRightSideFragmentDelegate delegate = getDelegateOrNull();
        if (delegate != null)
        {
            // Stays empty for show-all and favorites taps, so the box is cleared. A category tap
            // replaces it with the category name. A category missing from the adapter still sends
            // an empty query.
            String keywordString = "";

            // Rows are told apart by the adapter-supplied id compared with SHOW_ALL_INDEX and
            // SHOW_FAVORITES_INDEX. Every other id is treated as a category row.
            if (id == CategoryListAdapter.SHOW_ALL_INDEX)
            {
                delegate.didSelectShowAllCell();
                GAITrackerWrapper.trackEvent(this.getActivity(), "CW Right Side Panel View", "Tapped on Show All tableViewCell.", null, null);

            }
            else if (id == CategoryListAdapter.SHOW_FAVORITES_INDEX)
            {
                delegate.didSelectFavoriteCell();
                GAITrackerWrapper.trackEvent(this.getActivity(), "CW Right Side Panel View", "Tapped on View Favorites tableViewCell.", null, null);
            }
            else
            {
                CategoryListAdapter categoryListAdapter = this.getCategoryListAdapterOrNull();
                if (categoryListAdapter != null)
                {
                    // compensate for the header row
                    position -= l.getHeaderViewsCount();

                    // Example: with one header view, tapped list position 3 becomes adapter
                    // position 2 before getItem.
                    Category category = categoryListAdapter.getItem(position);
                    if (category != null)
                    {
                        keywordString = category.getName();
                    }
                }

                // Category taps always search with the kappboom button id and isCategorySearch
                // true, whichever radio button is checked.
                delegate.didSearchQuery(keywordString, R.id.kmcw_kappboom_image_btn, true);

                GAITrackerWrapper.trackEvent(this.getActivity(), "CW Right Side Panel View",
                        "Tapped on a category search string", null, null);
            }

            this.setTextViewTextString(keywordString);
            // Makes the radio group show SharedManager.currentSearchHostNumber as it stands after
            // the delegate call.
            this.updateSelectedRadioButtonFromCurrentSearchHostNumber();
        }
    }

    /**
     * A null argument is ignored, leaving any earlier delegate in place.
     */
    public void setDelegate(final CWRightSideFragmentDelegate delegate)
    {
        if (delegate != null)
        {
            delegateReference = new WeakReference<CWRightSideFragmentDelegate>(delegate);
        }
    }

    public CWRightSideFragmentDelegate getDelegateOrNull()
    {
        CWRightSideFragmentDelegate delegate = null;

        if (delegateReference != null)
        {
            delegate = delegateReference.get();
        }

        return delegate;
    }

    /**
     * A request is made only when the store has no cached list. Otherwise only the check mark is
     * refreshed, and the adapter's contents are not touched here.
     */
    public void fetchCategoryInfoListAndLoadListViewIfNecessary()
    {
        // The fragment's root view. If it is null (before creation or after destruction), nothing
        // is fetched.
        View contentView = this.getView();
        if (contentView != null)
        {
            KMCategoryInfoStore categoryInfoStore = SharedManager.getInstance().categoryInfoStore;

            if (categoryInfoStore != null)
            {
                List<Category> cachedCategoryInfoList =
                        categoryInfoStore.categoriesInfoList;

                if (cachedCategoryInfoList == null)
                {
                    Activity activity = this.getActivity();

                    if (activity != null)
                    {
                        // Passes this fragment as the store's delegate, so
                        // didFinishLoadingCategoryInfoArray or didFailLoadingCategoryInfoArray
                        // later hides the loader. A false result means no request was started, so
                        // no loader is shown.
                        boolean startRequesting = categoryInfoStore.
                                requestCategoryInfoArrayIfDoesNotExist(activity, this);

                        // show loader if any outstanding http request
                        if (startRequesting == true)
                        {
                            View progressView = contentView.findViewById(R.id.kmcw_main_list_loader_indicator);
                            ViewHelper.showProgressView(activity, progressView);
                        }
                    }

                }
                else
                {
                    updateCategoryListCheckMarkIndex(SharedManager.cwCurrentSearchQuery);
                }
            }
        }
    }

    /**
     * Null text is ignored. Otherwise the cursor is placed after the last character, e.g. "cats"
     * puts it at index 4.
     */
    public void setTextViewTextString(final String text)
    {
        if (text != null)
        {
            View tempView = headerView.findViewById(R.id.kmcw_search_query_text);
            if ((tempView != null) && (tempView instanceof EditText))
            {
                EditText editText = (EditText) tempView;
                editText.setText(text);
                if (text != null)
                {
                    editText.setSelection(text.length());
                }
            }
        }
    }

    public void updateSelectedRadioButtonFromCurrentSearchHostNumber()
    {
        View tempView = headerView.findViewById(R.id.kmcw_search_radio_group);
        if (tempView instanceof RadioGroup)
        {
            RadioGroup radioGroup = (RadioGroup) tempView;
            {
                radioGroup.check(SharedManager.currentSearchHostNumber);
            }
        }
    }


    /**
     * A search goes ahead when the kappboom source is checked (even with an empty box) or the box
     * has at least one character. For any other source, the disclaimer is shown instead if it was
     * last accepted over a day ago or at a future time. In that case the search runs only if the
     * user taps OK.
     */
    protected void handleDidTapOnSearchButton(TextView textView)
    {
        boolean isSearchingFromKappboom = false;

        View radioGroup  = this.getView().findViewById(R.id.kmcw_search_radio_group);
        if (radioGroup  instanceof RadioGroup)
        {
            isSearchingFromKappboom = ((RadioGroup) radioGroup).getCheckedRadioButtonId() == R.id.kmcw_kappboom_image_btn;
        }

        boolean hasSearchQuery = false;

        if (textView != null)
        {
            CharSequence searchQueryString = textView.getText();

            if (searchQueryString != null)
            {
                hasSearchQuery = searchQueryString.length() > 0;
            }
        }

        if (isSearchingFromKappboom == true || hasSearchQuery == true)
        {
            boolean isShowingAlert = false;

            if (isSearchingFromKappboom == false)
            {
                Activity activity = this.getActivity();
                if (activity != null)
                {
                    SharedPreferences sharedPreferences = SharedManager.getInstance().getSharedPreferences(activity);

                    long lastDisplayAlertTimestamp = sharedPreferences.
                            getLong(LAST_SHOWN_DISCLAIMER_ALERT_TIMESTAMP_KEY, 0);

                    // Example: a stored 0 (never accepted) makes duration the whole current epoch
                    // time, far above one day, so the first such search shows the alert. A
                    // negative duration occurs when the stored time is later than now.
                    long duration = System.currentTimeMillis() - lastDisplayAlertTimestamp;

                    if (duration < 0 || duration > DISCLAIMER_ALERT_TIME_THRESHOLD_IN_MILLISECOND)
                    {
                        showDisclaimerAlertDialog();
                        isShowingAlert = true;
                    }
                }
            }

            if (isShowingAlert == false)
            {
                this.fetchWallpaperFromSearchQueryText(textView);
            }
        }
    }

    /**
     * Re-reads the checked radio button rather than reusing the caller's result, because this also
     * runs from the disclaimer's OK button. Whitespace such as "  " passes
     * handleDidTapOnSearchButton's length test but fails the trimmed check here, so nothing is
     * sent for it.
     */
    protected void fetchWallpaperFromSearchQueryText(TextView textView)
    {
        View radioGroup  = this.getView().findViewById(R.id.kmcw_search_radio_group);
        if (radioGroup instanceof RadioGroup)
        {
            boolean isSearchFromKappboom = ((RadioGroup) radioGroup).getCheckedRadioButtonId() == R.id.kmcw_kappboom_image_btn;

            String queryString = "";
            String trimmedQueryString = "";

            if (textView != null)
            {
                CharSequence textViewCharSequence = textView.getText();
                if (textViewCharSequence != null)
                {
                    queryString = textViewCharSequence.toString();
                    trimmedQueryString = queryString.trim();
                }
            }

            if (isSearchFromKappboom == true || ((queryString.length() > 0) && (trimmedQueryString.length() > 0)))
            {
                Activity activity = this.getActivity();
                if (activity != null)
                {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard using the search box's window token before the
                    // results are requested.
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }

                int checkedButtonId = ((RadioGroup) radioGroup).getCheckedRadioButtonId();

                CWRightSideFragmentDelegate delegate = getDelegateOrNull();

                if (delegate != null)
                {
                    // The delegate gets the untrimmed text with isCategorySearch false, while the
                    // check mark below is matched against the trimmed text.
                    delegate.didSearchQuery(queryString, checkedButtonId, false);
                }

                updateCategoryListCheckMarkIndex(trimmedQueryString);
            }
        }

    }

    /**
     * Precedence: the favorites flag wins, then an empty SharedManager.cwCurrentSearchQuery
     * selects show all. Only otherwise is the argument matched case-insensitively against the
     * displayed names. Example: names ["Cars", "Dogs"] and "dogs" match at i = 1, giving 1 +
     * FIRST_CATEGORY_ROW_OFFSET, plus the header count. No match leaves -1, which clears the
     * choice.
     */
    public void updateCategoryListCheckMarkIndex(final String trimmedQueryString)
    {
        final ListView listView = this.getListView();

        int rowIndexToShowCheckmark = -1;

        if (SharedManager.isViewingFavoriteList == true)
        {
            rowIndexToShowCheckmark = CategoryListAdapter.SHOW_FAVORITES_INDEX;
        }
        else if (SharedManager.cwCurrentSearchQuery == null || SharedManager.cwCurrentSearchQuery.length() == 0)
        {
            rowIndexToShowCheckmark = CategoryListAdapter.SHOW_ALL_INDEX;
        }
        else
        {
            CategoryListAdapter categoryListAdapter = this.getCategoryListAdapterOrNull();
            if (categoryListAdapter != null)
            {
                List<Category> displayedCategoryInfoList = categoryListAdapter.getCategoryInfoListToDisplayOrNull();

                if (displayedCategoryInfoList != null)
                {
                    // first 2 rows of category list view are for show all and favorite rows and they need to be skipped
                    for (int i = 0; i < displayedCategoryInfoList.size(); i++)
                    {
                        String categoryName = displayedCategoryInfoList.get(i).getName();

                        if (trimmedQueryString.equalsIgnoreCase(categoryName) == true)
                        {
                            rowIndexToShowCheckmark = i + CategoryListAdapter.FIRST_CATEGORY_ROW_OFFSET;
                            break;
                        }
                    }
                }
            }
        }

        // All values are computed here and captured as finals so the posted Runnable only touches
        // the ListView.
        final boolean hasCheckmarkRow = (rowIndexToShowCheckmark != -1);

        // compensate for the header row
        final int adjustedRowIndexToShowCheckmark = rowIndexToShowCheckmark +
                listView.getHeaderViewsCount();

        Activity activity = this.getActivity();
        if (activity != null)
        {
            // Applied through runOnUiThread so the ListView is changed on the UI thread whichever
            // thread calls this. Nothing is applied once the fragment is detached from its
            // activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (hasCheckmarkRow == true)
                    {
                        listView.setItemChecked(adjustedRowIndexToShowCheckmark, true);
                    }
                    else
                    {
                        listView.clearChoices();
                    }
                }
            });
        }
    }

    /**
     * OK records acceptance and runs the search with whatever the box holds at that moment. Cancel
     * does nothing, so the next non-kappboom search asks again.
     */
    protected void showDisclaimerAlertDialog()
    {
        Activity activity = this.getActivity();
        if (activity != null)
        {
            new AlertDialog.Builder(activity)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setFlagHideDisclaimerAlert();
                            View tempView = KMCWRightSideFragment.this.getView().findViewById(R.id.kmcw_search_query_text);
                            if (tempView != null && tempView instanceof EditText) {
                                fetchWallpaperFromSearchQueryText((EditText) tempView);
                            }
                        }
                    })
                    .setTitle(R.string.Content_Provider_Disclaimer_Title)
                    .setMessage(R.string.Content_Provider_Disclaimer_Message)
                    .show();
        }
    }

    /**
     * The timestamp is written through SharedManager.executeRunnable, and any error is only
     * logged. The activity is re-read when the Runnable runs, so nothing is saved if the fragment
     * has detached by then.
     */
    protected void setFlagHideDisclaimerAlert()
    {
        Runnable updateFlagRunnable = new Runnable() {
            @Override
            public void run() {
                try
                {
                    Activity activity = KMCWRightSideFragment.this.getActivity();
                    if (activity != null)
                    {
                        SharedPreferences sharedPreferences = SharedManager.getInstance().getSharedPreferences(activity);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong(LAST_SHOWN_DISCLAIMER_ALERT_TIMESTAMP_KEY, System.currentTimeMillis());
                        editor.apply();
                    }
                }
                catch (Throwable e)
                {
                    KMLog.warning(KMCWRightSideFragment.class.getSimpleName(), "caught exception: ", e);
                }
            }
        };

        SharedManager.executeRunnable(updateFlagRunnable);
    }

    /**
     * Has three outcomes. With no cached list in the store, it falls back to
     * fetchCategoryInfoListAndLoadListViewIfNecessary. With a cached list and an empty or unset
     * adapter list, it fills the adapter. An adapter that already shows categories is left
     * unchanged.
     */
    void updateCategoryListAdapterInfoArray()
    {
        CategoryListAdapter categoryListAdapter = this.getCategoryListAdapterOrNull();

        KMCategoryInfoStore categoryInfoStore = SharedManager.getInstance().categoryInfoStore;

        if (categoryListAdapter != null)
        {
            List<Category> cachedCategoryInfoListOrNull =
                    categoryInfoStore.categoriesInfoList;

            if (cachedCategoryInfoListOrNull == null)
            {
                this.fetchCategoryInfoListAndLoadListViewIfNecessary();
            }
            else
            {
                List<Category> displayedCategoryInfoListOrNull =
                        categoryListAdapter.getCategoryInfoListToDisplayOrNull();

                if (displayedCategoryInfoListOrNull == null || displayedCategoryInfoListOrNull.size() <= 0)
                {
                    categoryListAdapter.setCategoryInfoListOnUiThreadAndNotifyDataSetChanged(
                            cachedCategoryInfoListOrNull, getActivity());
                }
            }
        }
    }

    /**
     * Returns null when no adapter is set or the adapter is of another type.
     */
    CategoryListAdapter getCategoryListAdapterOrNull()
    {
        CategoryListAdapter categoryListAdapter = null;

        ListAdapter listAdapter = getListAdapter();
        if (listAdapter instanceof CategoryListAdapter)
        {
            categoryListAdapter = (CategoryListAdapter) listAdapter;
        }

        return categoryListAdapter;
    }

    @Override
    public void onClick(View view)
    {
        // Views are told apart by id. The folder row loads or refreshes the list, and the clear
        // button only empties the box without sending a search.
        if (view.getId() == R.id.kmcw_right_panel_category_folder_layout)
        {
            updateCategoryListAdapterInfoArray();
        }
        else if (view.getId() == R.id.kmcw_search_button)
        {
            View contentView = this.getView();
            if (contentView != null)
            {
                View textView = contentView.findViewById(R.id.kmcw_search_query_text);

                if (textView instanceof TextView)
                {
                    this.handleDidTapOnSearchButton((TextView) textView);
                }
            }
        }
        else if (view.getId() == R.id.kmcw_clear_text_button)
        {
            View contentView = this.getView();
            if (contentView != null)
            {
                View textView = contentView.findViewById(R.id.kmcw_search_query_text);

                if (textView instanceof TextView)
                {
                    ((TextView) textView).setText("");
                }
            }
        }
    }

    //////////////////////////////////////////////////
    // region KMCategoryInfoStoreDelegate
    @Override
    public void didFinishLoadingCategoryInfoArray()
    {
        // Fills the adapter first so the check-mark lookup that follows can find the newly loaded
        // names.
        this.updateCategoryListAdapterInfoArray();
        updateCategoryListCheckMarkIndex(SharedManager.cwCurrentSearchQuery);

        Activity activity = getActivity();
        if (activity != null)
        {
            View progressView = headerView.findViewById(R.id.kmcw_main_list_loader_indicator);
            ViewHelper.hideProgressView(activity, progressView);
        }
    }

    @Override
    public void didFailLoadingCategoryInfoArray()
    {
        Activity activity = this.getActivity();

        if (activity != null)
        {
            // The adapter is left empty on failure. Tapping the folder row later retries, since
            // updateCategoryListAdapterInfoArray falls back to a fetch when nothing is cached.
            AlertAdapter.showAlert(activity, R.string.General_Error_Title, R.string.Categories_Error_Message);

            View progressView = headerView.findViewById(R.id.kmcw_main_list_loader_indicator);
            ViewHelper.hideProgressView(activity, progressView);
        }
    }
    // endregion

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Only shows a "Searching via <host>" toast and records a tracking event. It changes
        // neither SharedManager.currentSearchHostNumber nor the results, because the checked id is
        // read again at search time. Any exception is logged rather than thrown.
        try
        {
            Activity activity = this.getActivity();
            if (activity != null)
            {
                String contentHostName = WallpaperImageHelpers.getImageContentHostNameFromId(checkedId);

                String searchViaString = this.getString(R.string.Searching_Via);

                String message = String.format("%s %s", searchViaString, contentHostName);

                if (message != null)
                {
                    Toast overlay = SharedManager.getSharedToast(activity, message, Toast.LENGTH_SHORT);
                    // Example: a metricHeight of 1920 places the toast 480 pixels below the top.
                    int yOffset = SharedManager.metricHeight / 4; // 1/4th screen
                    overlay.setGravity(Gravity.TOP, 0, yOffset);
                    overlay.show();

                    GAITrackerWrapper.trackEvent(activity, "CW Search", contentHostName, null, null);
                }
            }
        }
        catch (Throwable e)
        {
            KMLog.error(this.getClass().getSimpleName(), "caught error: ", e);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;

        // A null event means a soft-keyboard action. A hardware Enter key delivers both a down and
        // an up event, and only the down event passes, so one key press runs one search.
        if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                && (   actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED))
        {
            if (v.getId() == R.id.kmcw_search_query_text)
            {
                this.handleDidTapOnSearchButton(v);
                handled = true;
            }
        }

        // Returns true only for the search box, consuming the action. Other views keep their
        // default handling.
        return handled;
    }

}
