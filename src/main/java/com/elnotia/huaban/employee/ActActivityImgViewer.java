/*
 * Full-screen pager for the image URLs passed in the intent, with one page per URL and a row of
 * indicator dots. Selecting a page, by swiping or from the start index, goes through
 * setCurrentDot. That method records imgIndex, marks the dot, attaches zoom and tap handling to
 * that page's PhotoView and starts loading its image. A long press opens a bottom popup whose save
 * entry calls downloadImg, which fetches the current URL into the download folder and then hands
 * the file to the media scanner. Tapping the root view or the photo closes the activity.
 */
package com.elnotia.huaban.employee;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.download.DownLoadManager;
import com.dm.network.download.DownloadTask;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.IDialog;
import com.dm.ui.widget.imgviewer.HackyViewPager;
import com.dm.utils.CusMediaSannerClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 展示图片列表 可以左右滑动查看
 *
 */
public class ActActivityImgViewer extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    /**
     * Intent key for the String array of image URLs; without it onCreate builds no pages at all.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    // 当前的位置
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_TITLE = "title";
    @Inject
    IDialog dialoger;
    @InjectView(id = R.id.img_save, click = "downloadImg")
    TextView img_save;

    private String title;

    private PhotoViewAttacher mAttacher;
    private HackyViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;

    private String[] imgUrls = null;

    /**
     * Popup from the most recent long press; onClick dismisses it before acting, and each long
     * press replaces it with a new one.
     */
    private Pop pop = null;
    /**
     * Index of the selected page, -1 until setCurrentDot accepts a position; downloadImg does
     * nothing while it is negative.
     */
    private int imgIndex = -1;
    /**
     * One indicator per page, in the same order as views; only the selected one is enabled, so the
     * selector drawable marks it as current.
     */
    private ImageView[] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_photo_pager);

        imgUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        // The start index defaults to 0; a nonzero index outside the URL range leaves the pager on
        // the first page with no dot selected and imgIndex at -1 until the user swipes.
        int picpostion = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // initViews must run before initDots, because initDots sizes the dots from views and calls
        // into vp.
        if (imgUrls != null) {
            initViews();
            initDots(picpostion);
            // Taps outside the photo close the viewer.
            getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 初始化view
    private void initViews() {
        // One page layout is inflated per URL up front; no image is loaded here, only when a page
        // is selected.
        views = new ArrayList<View>();
        for (int i = 0; i < imgUrls.length; i++) {

            View v = LayoutInflater.from(mContext).inflate(R.layout.activity_pic_with_pb, null);
            views.add(v);
        }
        vpAdapter = new ViewPagerAdapter(views);
        vp = (HackyViewPager) findViewById(R.id.viewpager);
        // Page selections are routed to onPageSelected, which drives setCurrentDot.
        vp.setOnPageChangeListener(this);
        vp.setAdapter(vpAdapter);
    }

    /**
     * Builds the dot row with every dot disabled and moves the pager to the start page. For a
     * nonzero start, setCurrentItem fires onPageSelected, which selects the dot and loads the
     * image. For 0 the pager is already on that page and reports no selection, so setCurrentDot(0)
     * is called directly.
     */
    private void initDots(int picpostion) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.indicator);
        dots = new ImageView[views.size()];

        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            dots[i] = new ImageView(mContext);
            dots[i].setImageResource(R.drawable.selector_page_point);
            dots[i].setPadding(6, 3, 6, 3);

            ll.addView(dots[i], i);

            dots[i].setEnabled(false);
        }

        if (picpostion >= 0 && picpostion < views.size()) {
            vp.setCurrentItem(picpostion, true);
        }
        if (picpostion == 0) {
            /** 设置当前的小点的位图 */
            setCurrentDot(0);
        }

    }

    // 设置当前的小点的位图
    private void setCurrentDot(int position) {
        // Positions outside the page list are ignored, leaving imgIndex and the dots as they were.
        if (position < 0 || position > views.size() - 1) {
            return;
        }

        imgIndex = position;

        clearSelected();
        dots[position].setEnabled(true);

        if (views != null) {
            // Both lookups search the page's own inflated view, so each page keeps its own
            // progress bar and photo.
            final ProgressBar progressBar = (ProgressBar) views.get(position).findViewById(
                    R.id.loading);
            PhotoView imgView = (PhotoView) views.get(position).findViewById(R.id.pic);
            // A new attacher is created on every page selection and mAttacher is replaced.
            mAttacher = new PhotoViewAttacher(imgView);
            // The load below updates the attacher of its own page, whichever page is current then.
            final PhotoViewAttacher attacher = mAttacher;

            // A tap on the photo closes the viewer, as the root view's listener does for the rest
            // of the screen.
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ActActivityImgViewer.this.finish();
                }
            });
            // Each long press builds a fresh popup anchored to the bottom of the pager and
            // replaces pop.
            mAttacher.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    pop = new Pop();
                    pop.showAtLocation(vp, Gravity.BOTTOM, 0, 0);
                    return false;
                }
            });
            // Loading starts again each time a page is selected, even for a page shown before; the
            // listener shows that page's progress bar while loading and hides it on completion or
            // failure.
            ImageLoader.getInstance().displayImage(imgUrls[position], imgView,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = null;
                            // Each known failure type maps to a fixed toast message; any other
                            // type leaves message null.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    message = "下载错误";
                                    break;
                                case DECODING_ERROR:
                                    message = "图片无法显示";
                                    break;
                                case NETWORK_DENIED:
                                    message = "网络有问题，无法下载";
                                    break;
                                case OUT_OF_MEMORY:
                                    message = "图片太大无法显示";
                                    break;
                                case UNKNOWN:
                                    message = "未知的错误";
                                    break;
                                default:
                                    break;
                            }
                            ActActivityImgViewer.this.showToast(message);

                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                            // The attacher is refreshed after the bitmap arrives so it recomputes
                            // its scaling for the loaded image.
                            attacher.update();

                        }
                    });
        }

    }

    // 清除所有小点的选中状态
    private void clearSelected() {

        for (int i = 0; i < dots.length; i++) {

            dots[i].setEnabled(false);

        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        /** 设置底部小点选中状态 */

        setCurrentDot(arg0);
    }

    /**
     * Serves the pre-inflated page views. instantiateItem adds the page's view to the pager and
     * returns it as the page key, and destroyItem removes it. isViewFromObject compares by
     * identity, so the same view instance comes back when a page is shown again.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A null list yields an empty pager.
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Handles the popup's buttons. Every click first closes the popup, and only the save entry
     * does anything more, so favourite and cancel just close it.
     */
    @Override
    public void onClick(View v) {
        if (pop != null)
            pop.dismiss();
        switch (v.getId()) {
            case R.id.save:
                downloadImg();

                break;
            default:
                break;
        }
    }

    /**
     * Downloads the current page's URL into the folder from Config.getDownloadPath(), naming the
     * file from the text starting at the URL's last slash. A progress dialog stays up until the
     * manager reports stop or end, and on end the file goes to the media scanner.
     */
    public void downloadImg() {
        if (imgIndex >= 0) {
            String path = Config.getDownloadPath();
            int index = imgUrls[imgIndex].lastIndexOf("/");
            String fileName = imgUrls[imgIndex].substring(index);
            final String allName = path + "/" + fileName;
            final ProgressDialog pd = (ProgressDialog) dialoger.showProgressDialog(mContext, "",
                    "图片下载中", true);
            DownLoadManager dm = new DownLoadManager();
            // The callback and the download below are keyed with this class's name.
            dm.regeisterCallBack(ActActivityImgViewer.class.getName(),
                    new DownLoadManager.DownLoadCallBack() {
                        @Override
                        public void onStop(DownloadTask arg0) {
                            pd.dismiss();
                        }

                        @Override
                        public void onPersent(DownloadTask arg0, float arg1) {

                        }

                        @Override
                        public void onEnd(DownloadTask arg0) {
                            pd.dismiss();
                            scanFileForMediaStore(new File(allName));
                            showToast("图片已被下载到" + path);
                        }
                    });

            dm.download(ActActivityImgViewer.class.getName(), imgUrls[imgIndex], null, allName);
            // This toast is shown once download() returns; onEnd shows a second toast when the
            // file is written.
            showToast("图片将被下载到" + path);

        }

    }

    /**
     * Sets up the media scanner connection on a new thread; the client is handed the connection
     * before connect() is called.
     */
    private void scanFileForMediaStore(final File file) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                CusMediaSannerClient client = new CusMediaSannerClient(file);
                MediaScannerConnection mediaScanConn = new MediaScannerConnection(
                        getApplicationContext(), client);
                client.setMediaScannerConnection(mediaScanConn);
                mediaScanConn.connect();
            }
        });
        t.start();
    }

    /**
     * Bottom popup with save, favourite and cancel entries, all routed to the activity's onClick.
     * The constructor dims the activity window to 0.3 alpha, and dismiss restores it to 1. With a
     * background drawable set and outside touches enabled, a touch outside the popup closes it.
     */
    class Pop extends PopupWindow {

        public Pop() {
            this.setBackgroundDrawable(new ColorDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

            this.setAnimationStyle(R.style.popupAnimation_push_bottom);
            backgroundAlpha(0.3f);

            View popView = LayoutInflater.from(ActActivityImgViewer.this.mContext).inflate(R.layout.pop_photo_pager, null);
            setContentView(popView);

            View saveView = popView.findViewById(R.id.save);
            View favouriteView = popView.findViewById(R.id.favourite);

            favouriteView.setVisibility(View.VISIBLE);
            View cancelView = popView.findViewById(R.id.cancel);
            saveView.setOnClickListener(ActActivityImgViewer.this);
            favouriteView.setOnClickListener(ActActivityImgViewer.this);
            cancelView.setOnClickListener(ActActivityImgViewer.this);

        }

        @Override
        public void dismiss() {
            super.dismiss();
            backgroundAlpha(1f);
        }

        /**
         * Changes the alpha of the activity's own window, which dims everything behind the popup.
         */
        public void backgroundAlpha(float bgAlpha) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha; // 0.0-1.0
            getWindow().setAttributes(lp);
        }

    }

}
