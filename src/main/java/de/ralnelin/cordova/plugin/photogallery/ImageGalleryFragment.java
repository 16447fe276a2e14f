/*
 * Shows a full-screen, swipeable image gallery whose pages come from a JSON string, given either
 * as a fragment argument or later through updateJSON, which passes it to the adapter behind a
 * custom view pager. Page selection, drag state and callbacks from each image view (scale,
 * borders, moving direction, taps, loading) drive the caption, the page counter, the empty-state
 * text and the overlay. initialPosition, selectedPosition, previousPosition and the zoom and
 * direction flags are shared between these callbacks, so that onPageSelected can either keep a
 * page change or snap back. The host activity must implement OnImageGalleryListener, and its
 * support action bar is hidden while the fragment is attached.
 */
package de.ralnelin.cordova.plugin.photogallery;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.blick.shared.R;
import ch.blick.shared.utils.IOUtil;

import de.ralnelin.cordova.plugin.photogallery.adapter.ImageGalleryAdapter;
import de.ralnelin.cordova.plugin.photogallery.model.Image;
import de.ralnelin.cordova.plugin.photogallery.view.ImageGallerySurfaceView;
import de.ralnelin.cordova.plugin.photogallery.view.ImageGalleryViewPager;
import de.ralnelin.cordova.plugin.photogallery.view.LazyLoadingView;

public class ImageGalleryFragment extends Fragment implements ViewPager.OnPageChangeListener,
        ImageGallerySurfaceView.ImageListener {

    private static final String TAG = ImageGalleryFragment.class.getSimpleName();
    /**
     * Bundle key for the JSON string that handleArguments reads once the view exists.
     */
    public static final String ARGS_JSON_OBJECT = "jsonObject";
    private ImageGalleryViewPager mViewPager;
    private OnImageGalleryListener mCallback;
    private TextView mBlickIcon;
	private TextView mPageIndicator;
	private View mTextCaptionContainer;
	private TextView mTextCaption;
	private ImageGalleryAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Pager index at the start of the last drag or JSON update; onPageSelected measures each page
     * change against it.
     */
    private int initialPosition;
    private int previousPosition;
    private int selectedPosition;
    /**
     * True while the current image is scaled to anything other than exactly 1, which also keeps
     * paging disabled.
     */
    private boolean hasZoomed;
    /**
     * Whether the overlay and caption are shown; onResume and hasCaption read it, and single taps
     * flip it.
     */
    private boolean areComponentsVisible = true;
	private View mActionBarLayout;
    private ActionBar actionBar;
    private TextView mNoItemsAvailable;
    /**
     * Last direction reported by an image view, true for left to right; it decides which page
     * changes onPageSelected keeps.
     */
    private boolean mViewPagerDirection;

    /**
     * Needs the view to be created and the fragment attached, since adapter and getActivity() are
     * used directly. The adapter's slider position is stored in initialPosition before the pager
     * moves, so the resulting onPageSelected sees a difference of zero.
     */
    public void updateJSON(final String jsonContent) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setJSONContent(jsonContent);
                initialPosition = adapter.getSliderPosition();
                setImageSettings(adapter.getSliderPosition());
                mViewPager.setCurrentItem(adapter.getSliderPosition());
            }
        });
    }

    public void fixImagePosition() {
        if (adapter != null) {
            LazyLoadingView imageView = getCurrentView();
            if (imageView != null) {
                imageView.resetScaleFactor();
            }
        }
    }

    public String getGalleryId() {
        return adapter != null ? adapter.getImageGalleryId() : null;
    }

    /**
     * Removes this fragment through its own fragment manager; the commit is asynchronous, so the
     * view stays until the transaction runs.
     */
    public void remove() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    public static interface OnImageGalleryListener {

		public void onImageGallerySwiped();

		public void closeImageGallery();

        public void onImageGalleryOverlayStarts();

        public void onImageGalleryOverlayEnds();

        public void onImageGalleryPositionChanged(String galleryId, int position);
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast on attach with a message naming the activity, rather than failing later at
        // the first callback.
        try {
            mCallback = (OnImageGalleryListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnImageGalleryListener");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only on becoming visible is rotation unlocked to every sensor orientation; hiding the
        // fragment leaves the orientation as it is.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    }

    @Override public void onDetach()
    {
        // Shows the action bar again that initComponents hid; it is null when the host is no
        // ActionBarActivity or has no support action bar.
        if (actionBar != null) {
            actionBar.show();
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_image_gallery, container, false);
        initComponents(view);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are handled here, not in onCreate, because updateJSON needs the adapter and
        // pager built in onCreateView.
        handleArguments(getArguments());
    }

    private void handleArguments(Bundle arguments) {
        String jsonContent = arguments != null ? arguments.getString(ARGS_JSON_OBJECT) : null;
        if (jsonContent != null) {
            updateJSON(jsonContent);
        }
    }

    private void initComponents(View view) {
        // The adapter gets this fragment, so it can act as the ImageListener for the image views
        // it creates.
        adapter = new ImageGalleryAdapter(this);

        mViewPager = (ImageGalleryViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.ptr_progress);

        mTextCaption = (TextView) view.findViewById(R.id.image_caption);

        mTextCaptionContainer = view.findViewById(R.id.image_caption_container);
        // The caption starts hidden; onResume then sets it from areComponentsVisible.
        mTextCaptionContainer.setVisibility(View.GONE);

		mPageIndicator = (TextView) view.findViewById(R.id.actionbar_text);

        mBlickIcon = (TextView) view.findViewById(R.id.actionbar_close);
        mBlickIcon.setOnClickListener(onCloseFragmentClickListener);

        mNoItemsAvailable = (TextView) view.findViewById(R.id.image_empty_content);

        // The close icon and its text label share one listener, so either one closes the gallery.
        View closeButtonText = view.findViewById(R.id.actionbar_close_text);
        closeButtonText.setOnClickListener(onCloseFragmentClickListener);

        mActionBarLayout = view.findViewById(R.id.actionbar_overlay);

        if (getActivity() instanceof ActionBarActivity) {
            actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Reapplies the toggled caption state when the fragment comes back to the foreground.
        mTextCaptionContainer.setVisibility(areComponentsVisible ? View.VISIBLE : View.GONE);
    }

    private boolean hasCaption() {
        // Reads the TextView's current text, so callers must set the text before asking.
        return areComponentsVisible && !TextUtils.isEmpty(mTextCaption.getText());
    }

    private void setTextCaption(String captionHTML) {
        if (!TextUtils.isEmpty(captionHTML)) {
            // Html.fromHtml returns a Spanned; it is cast to Spannable so
            // IOUtil.removeUnderlineText can change the spans in place.
            Spannable span = (Spannable) Html.fromHtml(captionHTML);
            IOUtil.removeUnderlineText(span);
            mTextCaption.setText(span, TextView.BufferType.SPANNABLE);
            mTextCaption.setVisibility(hasCaption() ? View.VISIBLE : View.INVISIBLE);
        } else {
            // An empty or null caption clears the text but leaves the TextView's visibility as it
            // was.
            mTextCaption.setText(null);
        }
        if (areComponentsVisible) {
            mTextCaption.invalidate();
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing.
    }

    @Override public void onPageSelected(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        // initialPosition is set when a drag starts and when updateJSON moves the pager, so that
        // move is no swipe.
        int directions = selectedPosition - initialPosition;
        if (directions == 0) {
            setImageSettings(selectedPosition);
        } else {
            Log.i("TAG", "directions  :  " + directions + ", " + mViewPagerDirection);
            // A change is kept only when its sign matches the last reported direction: left to
            // right keeps a move to a lower index, otherwise a higher one. Example:
            // initialPosition 3, new page 4, direction false gives +1, which is kept and reported
            // as a swipe; with direction true the pager is sent back to 3.
            if (((directions < 0) != mViewPagerDirection)) {
                mViewPager.setCurrentItem(initialPosition);
                setImageSettings(initialPosition);
            } else  if (((directions > 0) == mViewPagerDirection)) {
                mViewPager.setCurrentItem(initialPosition);
                setImageSettings(initialPosition);
            } else {
                setImageSettings(selectedPosition);
                mCallback.onImageGallerySwiped();
            }
            // Runs after any nonzero change, whether it was kept or sent back.
            checkZoom();
        }
    }

    private void checkZoom() {
        // When the user had zoomed, the page just left is reset to normal scale, and the adapter
        // is notified so its pages are rebuilt.
        if (hasZoomed) {
            resetPreviousScaleFactor();
            adapter.notifyDataSetChanged();
        }
    }

    private void resetPreviousScaleFactor() {
        LazyLoadingView previousView = adapter.getView(previousPosition);
        if (previousView != null) {
            previousView.resetScaleFactor();
        }
    }

    private void setImageSettings(final int position) {
        // runOnUiThread runs at once when already on the UI thread, and otherwise posts the work.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null item means no image at this index, so the empty-content text is shown
                // instead of the counter.
                Image item = adapter.getItem(position);
                if (item != null) {
                    setTextCaption(item.getCaptionHtml());
                    mPageIndicator.setVisibility(View.VISIBLE);
                    mNoItemsAvailable.setVisibility(View.GONE);
                    mBlickIcon.setVisibility(View.VISIBLE);
                    // The counter uses the image's own position field, not the pager index.
                    setPositionInfo(item.getPosition());
                } else {
                    mTextCaption.setVisibility(View.INVISIBLE);
                    mPageIndicator.setVisibility(View.GONE);
                    mNoItemsAvailable.setVisibility(View.VISIBLE);
                    mBlickIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Only the start of a drag records the origin; settling and idle states leave
            // initialPosition unchanged.
            case ViewPager.SCROLL_STATE_DRAGGING:
                initialPosition = mViewPager.getCurrentItem();
                break;
        }
    }

    public void sendCurrentPosition() {
        Image image = getCurrentItem();
        if (image != null) {
            mCallback.onImageGalleryPositionChanged(image.getGalleryId(), image.getPosition());
        }
    }

    public int getCurrentPosition() {
        Image image = getCurrentItem();
        // Returns -1 when there is no adapter, no pager or no item at the current index.
        return image != null ? image.getPosition() : -1;
    }

    private Image getCurrentItem() {
        return adapter != null && mViewPager != null ? adapter.getItem(mViewPager.getCurrentItem()) : null;
    }

    private LazyLoadingView getCurrentView() {
        return adapter != null && mViewPager != null ? adapter.getView(mViewPager.getCurrentItem()) : null;
    }

    void setPositionInfo(final int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Position is zero-based and shown one-based: position 0 of 5 images shows "1/5".
                mPageIndicator.setText(String.format("%d/%d", position + 1, getTotalImages()));
            }
        });
    }

    private int getTotalImages() {
        // Zero before onCreateView has created the adapter.
        return adapter != null ? adapter.getGalleryCount() : 0;
    }

    /**
     * Passes the image view's border state on to the pager; the null check covers calls made
     * before onCreateView.
     */
    @Override public void onLeftBorderReached(boolean isReached) {
        if (mViewPager != null) {
            mViewPager.onLeftBorderReached(isReached);
        }
    }

    @Override public void onRightBorderReached(boolean isReached) {
        if (mViewPager != null) {
            mViewPager.onRightBorderReached(isReached);
        }
    }

    @Override public void onSingleTapClicked() {
        // The new state is derived from the caption container's actual visibility; the caption is
        // then set again so its own visibility follows the new state.
        toggleActionBarAndCaption(!(mTextCaptionContainer.getVisibility() == View.VISIBLE));
        Image img = getCurrentItem();
        if (img != null) {
            setTextCaption(img.getCaptionHtml());
        }
    }

    private void toggleActionBarAndCaption(boolean areComponentsVisible) {
        this.areComponentsVisible = areComponentsVisible;
        mActionBarLayout.setVisibility(areComponentsVisible ? View.VISIBLE : View.GONE);
        mTextCaptionContainer.setVisibility(!areComponentsVisible ? View.GONE : View.VISIBLE);
    }

    @Override public void onStartLoading(int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Image image = getCurrentItem();
                // Only hides the bar, and only when the current item is missing or already loaded.
                if (image == null || image.isLoaded()) {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override public void onImageLoaded(int position) {
        // Loading can finish after the fragment is detached, when getActivity() returns null.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Image image = getCurrentItem();
                    if (image != null && progressBar != null) {
                        progressBar.setIndeterminate(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override public void onImageScaleFactorChanged(float factor) {
        // Paging is disabled for any factor other than exactly 1, so swipes go to panning the
        // zoomed image.
        hasZoomed = factor != 1;
        mViewPager.setEnabled(!hasZoomed);
    }

    @Override
    public void onMovingDirection(boolean isMovingFromLeftToRight) {
        mViewPagerDirection = isMovingFromLeftToRight;
    }

    private final View.OnClickListener onCloseFragmentClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            mCallback.closeImageGallery();
        }
    };

	@Override
	public void onImageError(String imagePath, int position, String exception) {
		// Load errors are only logged; the page and its progress bar stay as they are.
		Log.i(TAG, "Error loading image at position " + position + ":  " + imagePath);
	}

}
