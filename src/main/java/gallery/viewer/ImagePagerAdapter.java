/*
 * Pager adapter that builds one page view per image in its list. Each page shows its image decoded
 * at screen size and wires three buttons: wallpaper and delete open confirmation dialogs through
 * ConfirmDialogListener, and share sends the image through ShareOrDeleteListener. The adapter
 * creates one wallpaper dialog and one delete dialog and reuses them for every page. The list is
 * held by reference, so a caller that reorders it changes the page order.
 */
package gallery.viewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import design.swirl.agogpreview.R;
import gallery.ImageItem;

public final class ImagePagerAdapter extends PagerAdapter {
    public final List<ImageItem> images;
    public final SetWallpaperDialog setWallpaperDialog;
    public final DeleteImageDialog deleteImageDialog;
    public final FragmentManager fragmentManager;
    public final int screenHeight;
    public final int screenWidth;

    public ImagePagerAdapter(
            FragmentManager fragmentManager, ArrayList<ImageItem> images,
            int w, int h
    ) {
        super();
        this.setWallpaperDialog = new SetWallpaperDialog();
        this.deleteImageDialog = new DeleteImageDialog();
        this.images = images;
        this.fragmentManager = fragmentManager;
        // The wallpaper size is the full screen size, e.g. 1080 by 1920.
        this.setWallpaperDialog.screenWidth = w;
        this.setWallpaperDialog.screenHeight = h;
        this.screenWidth = w;
        this.screenHeight = h;
    }

    @Override
    public final int getCount() {
        return this.images.size();
    }

    // A page shows the image at screen size, with its wallpaper, share and delete buttons.
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ImageItem image = images.get(position);
        // Inflated without attaching, so the explicit addView below is the only place the page
        // joins the container.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.swiper_page, container, false);
        ImageView imageView = page.findViewById(R.id.image);
        // Decoding uses the screen size as the target, so each page bitmap is sized for a full
        // screen rather than for the source file.
        imageView.setImageBitmap(ImageItem.decode(container.getContext().getContentResolver(), image.id, image.orientation, screenWidth, screenHeight));
        page.findViewById(R.id.set_as_wallpaper).setOnClickListener(new ConfirmDialogListener(this, image, 0));
        page.findViewById(R.id.delete).setOnClickListener(new ConfirmDialogListener(this, image, 1));
        page.findViewById(R.id.share).setOnClickListener(new ShareOrDeleteListener(image, 0));
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The returned page view is its own key, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the page view itself as the key.
        return view == object;
    }

}
