/*
 * Builds the tag tab of the search dialog: once the base class reports that colors and tags are
 * loaded, it fills a flow layout with one TagTextView for each tag in SharedManager.colorTagsInfo.
 * Each view's position is its index in that list. Position 0 acts as "show all": it resets the
 * search data in SharedManager, tells the weakly held listener, and redraws every tag. Any other
 * tag toggles its position in SharedManager's selected tag positions and redraws itself.
 */
package com.cyneto.wallpapers.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;
import com.cyneto.wallpapers.utils.OnNavigationClickListener;
import com.cyneto.wallpapers.utils.SharedManager;
import com.cyneto.wallpapers.view.TagTextView;
import com.wefika.flowlayout.FlowLayout;

import java.lang.ref.WeakReference;

public class KMSearchTagFragment extends ColorTagBaseFragment {

    @BindView(R.id.flowLayout)
    FlowLayout flowLayout;

    /**
     * The same weak reference the search dialog holds; it may be null or cleared, so it is checked
     * before each use.
     */
    private WeakReference<OnNavigationClickListener> onNavigationClickListenerWeakReference;

    public static KMSearchTagFragment newInstance(WeakReference<OnNavigationClickListener> onNavigationClickListenerWeakReference) {

        KMSearchTagFragment kmSearchTagFragment = new KMSearchTagFragment();
        kmSearchTagFragment.onNavigationClickListenerWeakReference = onNavigationClickListenerWeakReference;
        return kmSearchTagFragment;
    }

    /**
     * Builds the tags only once. It returns early if children already exist, if the tag data is
     * missing, or if the fragment is detached.
     */
    @Override
    protected void onColorAndTagsLoaded() {
        if (flowLayout.getChildCount() > 0) {
            return;
        }
        final SharedManager sharedManager = SharedManager.getInstance();
        if (sharedManager.colorTagsInfo == null || sharedManager.colorTagsInfo.getTags() == null) {
            return;
        }

        if (this.getActivity() == null) {
            return;
        }

        LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();

        // Index i becomes the tag's position, so the first tag in the list is the one treated as
        // "show all".
        for (int i = 0; i < sharedManager.colorTagsInfo.getTags().size(); i++) {
            final TagTextView tagTextView
                    = (TagTextView) layoutInflater.inflate(R.layout.item_nav_search_tab_tags, null);
            tagTextView.setPosition(i);
            tagTextView.resetBackground();
            tagTextView.setText(sharedManager.colorTagsInfo.getTags().get(i));

            FlowLayout.LayoutParams layoutParams
                    = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.km_10dp);
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.km_6dp);

            flowLayout.addView(tagTextView, layoutParams);

            tagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagTextView.getPosition() == 0) {

                        // case selected 'show all' option
                        sharedManager.resetSearchData();
                        if (onNavigationClickListenerWeakReference != null
                        && onNavigationClickListenerWeakReference.get() != null){
                        	onNavigationClickListenerWeakReference.get().didSelectShowAllCell();
                        }
                        // Redraws every tag so each one reflects the cleared search data.
                        for (int i = 0; i < flowLayout.getChildCount(); i++) {
                            TagTextView childTagTextView = (TagTextView) flowLayout.getChildAt(i);
                            childTagTextView.resetBackground();
                        }
                    } else {

                        // case selected other tag
                        if (tagTextView.isSelected()) {
                            // Toggles the tag: a selected tag's position is removed and an
                            // unselected one's is added, then resetBackground redraws it.
                            sharedManager.getSelectedTagPositions().remove(Integer.valueOf(tagTextView.getPosition()));
                        } else {
                            sharedManager.getSelectedTagPositions().add(Integer.valueOf(tagTextView.getPosition()));
                        }
                        tagTextView.resetBackground();
                    }
                }
            });
        }
    }

    @Override
    protected void onViewLoaded(View rootView, Bundle savedInstanceState) {
        // Binds flowLayout from the given root view; the returned Unbinder is not kept.
        ButterKnife.bind(this, rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_dialog_tab_tag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
