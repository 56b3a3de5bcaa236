/*
 * Binds TopicInfo posts into item_home feed rows. Each row has a header (avatar, name, date, like
 * and comment counts, text) and a content area holding either an image pager or a video cover.
 * bindTopic fills the header and calls bindPostContent, which rebuilds the content area from a
 * freshly inflated layout on each bind. For image posts, setupImagePager splits the
 * comma-separated URLs, sizes the pager from the first one, attaches an ImagePagerAdapter and
 * links page changes to dot indicators. A TopicInfo with its update-view flag set takes a short
 * path that only refreshes the like state.
 */
package com.pribedex.superline.android.view.adapter;

import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.util.DateUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.StringUtil;
import com.pribedex.superline.android.model.TopicInfo;
import com.pribedex.superline.android.ui.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeAdapter extends BaseQuickAdapter {

    /**
     * Set once by the constructor. The value 1 hides the avatar and nickname in every row; any
     * other value shows them.
     */
    private int displayMode;

    public HomeAdapter(@Nullable ArrayList<TopicInfo> data, int displayMode) {
        super(R.layout.item_home, data);
        this.displayMode = displayMode;
    }

    /**
     * Sizes the view to the preview size derived from the URL, where size[0] is width and size[1]
     * height. The WRAP_CONTENT params are used only when the view had none yet, and both
     * values are overwritten right after.
     */
    private void setViewSize(View view, String url) {
        int[] size = ImageSizeUtils.getPreviewSize(url, true);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.width = size[0];
        layoutParams.height = size[1];
        view.setLayoutParams(layoutParams);
    }

    /**
     * Applies the preview size derived from the cover URL before the load starts, then loads that
     * cover URL as given, without passing it through getResizedUrl.
     */
    private void loadVideoCover(ImageView imgVideoCover, TopicInfo item) {
        setViewSize(imgVideoCover, item.getVideoCoverUrl());

        ImageLoader.with(MyApplication.getContext())
                .load(item.getVideoCoverUrl())
                .into(imgVideoCover);
    }

    /**
     * Does nothing when the post has no image URLs, leaving the pager without an adapter. The URL
     * string is split on commas: "a.jpg,b.jpg,c.jpg" gives three pages and three dots. "," gives
     * an empty list because split drops trailing empty strings, so nothing is set up. The pager is
     * sized from the first URL only, so all pages share that box.
     */
    private void setupImagePager(ViewPagerFixed viewPager, final LinearLayout layoutIndidator, TopicInfo item) {
        String imageUrls = item.getImageUrl();
        if (StringUtil.isEmpty(imageUrls)) {
            return;
        }

        List<String> list = Arrays.asList(imageUrls.split(","));
        if (list != null && list.size() > 0) {
            setViewSize(viewPager,list.get(0));

            ImagePagerAdapter adapter = new ImagePagerAdapter(list);
            viewPager.setAdapter(adapter);

            // This final list is filled by buildIndicator and read later by the page listener.
            // With a single image it stays empty, and page changes update nothing.
            final List<ImageView> indicators = new ArrayList<>();
            if (list.size() > 1) {
                layoutIndidator.setVisibility(View.VISIBLE);
                buildIndicator(list, layoutIndidator, indicators);
            }

            // The listener is added rather than set, but the pager is a new view from each
            // bindPostContent call, so listeners do not pile up across binds.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (indicators != null && indicators.size() > 0) {
                        updateIndicator(indicators, position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    /**
     * Marks the dot at position as current and every other dot as normal. With three dots and
     * position 2, the third dot gets point_viewpage_pre and the first two get point_viewpage_nor.
     */
    private void updateIndicator(List<ImageView> indicators, int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource((i == position) ? R.drawable.point_viewpage_pre : R.drawable.point_viewpage_nor);

        }
    }

    /**
     * Clears both the list and the layout first, so the dots match the URL list one for one. It
     * then creates one ImageView per URL with a 3 dp right margin. The first dot starts as
     * current, matching the pager's initial page 0.
     */
    private void buildIndicator(List<String> list, LinearLayout layoutIndidator, List<ImageView> indicators) {
        indicators.clear();
        layoutIndidator.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(MyApplication.getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = ScreenUtil.dpToPx(3.0F);
            layoutIndidator.addView(imageView, params);

            imageView.setImageResource((i == 0) ? R.drawable.point_viewpage_pre : R.drawable.point_viewpage_nor);

            indicators.add(imageView);

        }
    }

    /**
     * Pager over a list of image URLs in which each page is a view inflated from
     * item_viewpage_img. instantiateItem returns the page view itself as the key. That is why
     * isViewFromObject compares by identity and destroyItem casts the key back to a View to remove
     * it.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        List<String> imageUrls;
        View currentView;

        public ImagePagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            String url = imageUrls.get(position);

            // The view is inflated with a null parent, so it is added to the container explicitly
            // below before being returned.
            view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_viewpage_img, null);
            ImageView imageView = view.findViewById(R.id.image_view);
            ImageLoader.with(MyApplication.getContext()).load(url).into(imageView);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentView = (View) object;
        }

    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        bindTopic(baseViewHolder, (TopicInfo) item);
    }

    /**
     * Has two paths. When the item's update flag is set, only the like count and liked state are
     * written and the flag is cleared, so the next bind of this item runs the full path. Otherwise
     * all header views are filled, click targets are registered and the content area is rebuilt.
     */
    protected void bindTopic(BaseViewHolder helper, TopicInfo item) {
        ImageView imageView = helper.getView(R.id.btn_support);
        boolean isUpdateView = item.isUpdateView();
        if (isUpdateView) {
            helper.setText(R.id.tv_support, "" + item.getLikeCount());
            imageView.setSelected(item.getIsLiked() == 0 ? false : true);

            // 更新赞标志
            item.setUpdateView(false);
            return;
        }

        ImageView imgUserIcon = helper.getView(R.id.img_usericon);
        TextView tvContent = helper.getView(R.id.tv_content);
        TextView tvNickName = helper.getView(R.id.tv_nickname);

        // These four views report taps through the adapter's child-click listener, where the host
        // tells them apart by view id.
        helper.addOnClickListener(R.id.view_content_root);
        helper.addOnClickListener(R.id.btn_support);
        helper.addOnClickListener(R.id.tv_comment);
        helper.addOnClickListener(R.id.img_usericon);

        tvNickName.setText(item.getName());
        imageView.setSelected(item.getIsLiked() != 0);
        helper.setText(R.id.tv_date, DateUtil.formatTime(item.getCreateTime()));
        helper.setText(R.id.tv_support, "" + item.getLikeCount());
        helper.setText(R.id.tv_comment, "" + item.getCommentCount());
        // Empty text hides the content view. The other branch sets it back to visible because rows
        // are recycled.
        if (StringUtil.isEmpty(item.getContent())) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(item.getContent());
        }

        if (this.displayMode == 1) {
            imgUserIcon.setVisibility(View.GONE);
            tvNickName.setVisibility(View.GONE);
        } else {
            imgUserIcon.setVisibility(View.VISIBLE);
            tvNickName.setVisibility(View.VISIBLE);
        }
        String url = item.getPortrait();
        int size = ScreenUtil.dpToPx(40.0F);
        String newUrl = ImageSizeUtils.getResizedUrl(url, size);
        ImageLoader.with(MyApplication.getContext()).load(newUrl).into(imgUserIcon);

        bindPostContent(helper, item);
    }

    /**
     * Clears the container before adding one new detail view, so a recycled row does not show two.
     * Post type 0 gets the image pager; every other type is treated as video and gets the cover
     * image.
     */
    private void bindPostContent(BaseViewHolder helper, TopicInfo item) {
        LinearLayout layoutContentRoot = helper.getView(R.id.view_content_root);
        layoutContentRoot.removeAllViews();

        View viewContentDetail = null;
        if (item.getPostType() == 0) {
            viewContentDetail = LayoutInflater.from(mContext).inflate(R.layout.view_image_detail, null);

            ViewPagerFixed viewPager = viewContentDetail.findViewById(R.id.viewPager);
            LinearLayout layoutIndidator = viewContentDetail.findViewById(R.id.view_indicator);
            setupImagePager(viewPager, layoutIndidator, item);
        } else {
            viewContentDetail = LayoutInflater.from(mContext).inflate(R.layout.view_video_detail, null);
            ImageView imgVideoCover = viewContentDetail.findViewById(R.id.img_video_cover);

            loadVideoCover(imgVideoCover, item);
        }

        layoutContentRoot.addView(viewContentDetail);
    }


}
