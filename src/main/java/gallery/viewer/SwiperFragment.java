/*
 * Full-screen swiping viewer over the shared ViewRefresher item list, trimmed by its start and end
 * offsets. onCreate reads the starting position from the arguments. onCreateView builds the pager
 * and, for right-handed users, reverses the pages and mirrors that position. onPause turns the
 * current page back into a full-list index and saves it in the activity preferences under
 * FOCUS_INDEX. The reverseOrder flag that onCreateView sets is what onPause reads to undo the
 * reversal.
 */
package gallery.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;

import design.swirl.agogpreview.R;
import gallery.ImageItem;
import gallery.ViewRefresher;
import app.settings.HandednessSettings;

public class SwiperFragment extends Fragment {
    public int selectedIndex;
    public ViewPager viewPager;
    public boolean reverseOrder = true;

    @Override
    public final void onPause() {
        super.onPause();

        ViewRefresher viewRefresher = ViewRefresher.Holder.instance;
        // Undoes the reversal among the images, then maps the pager position back to an index in
        // the full list. E.g. with 10 pages, offsets 1 and item 2, the image is 8 - 1 - 2 = 5 and
        // the index 5 + 1 = 6.
        selectedIndex = viewPager.getCurrentItem();
        if (reverseOrder) selectedIndex = viewRefresher.pageCount - viewRefresher.startOffset - viewRefresher.endOffset - 1 - selectedIndex;
        selectedIndex += viewRefresher.startOffset;

        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            prefs.edit().putInt("FOCUS_INDEX", selectedIndex).apply();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Unlocks all user orientations only when system auto-rotate is on; a missing setting
        // reads as -1 and leaves the orientation unchanged.
        if (activity != null && Settings.System.getInt(
                activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1) == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }

        Bundle args = getArguments();
        if (args != null)
            selectedIndex = args.getInt("selectedIndex");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swiper, container, false);
        viewPager = view.findViewById(R.id.imageViewSwiper);
        // Keeps two pages built on each side, so neighbors are decoded before a swipe reaches
        // them.
        viewPager.setOffscreenPageLimit(2);

        ViewRefresher viewRefresher = ViewRefresher.Holder.instance;
        // Copies the visible range so that reversing it leaves the shared list untouched, e.g. 12
        // items with offsets 1 and 1 give items 1 through 10.
        ArrayList<ImageItem> imageList = new ArrayList<>(viewRefresher.items.subList(
            viewRefresher.startOffset, viewRefresher.items.size() - viewRefresher.endOffset));

        Activity activity = getActivity();
        if (activity != null) {
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImagePagerAdapter adapter = new ImagePagerAdapter(
                getParentFragmentManager(), imageList, metrics.widthPixels, metrics.heightPixels);
            viewPager.setAdapter(adapter);
        }

        // The adapter holds this same list, so reversing it here reorders the pages. The
        // assignment records the order for onPause.
        if ((reverseOrder = HandednessSettings.isRightHanded())) {
            Collections.reverse(imageList);
            // Mirrors the position, e.g. index 2 among 10 images becomes page 7.
            selectedIndex = imageList.size() - 1 - selectedIndex;
        }

        // Jump to the selected page without scrolling
        viewPager.setCurrentItem(selectedIndex, false);

        return view;
    }
}
