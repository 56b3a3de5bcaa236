/*
 * Edits the user's intro and portrait. The name, intro and portrait URL come from the launching
 * intent's extras "name", "intro" and "portrait". Tapping the portrait requests storage write
 * permission and then opens a single-image picker. The chosen path arrives through onNewIntent, is
 * base64-encoded and posted for face matching, and on success the image view shows that picture.
 * Tapping the toolbar's right button saves the trimmed intro. Both successful requests send the
 * "superline_action_userinfo_change" broadcast, and only the save closes the screen.
 */
package com.pribedex.superline.android.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.pribedex.superline.android.MyApplication;
import com.pribedex.superline.android.R;
import com.pribedex.superline.android.api.ApiService;
import com.pribedex.superline.android.filter.ImageSizeFilter;
import com.pribedex.superline.android.image.ImageLoader;
import com.pribedex.superline.android.model.BaseModel;
import com.pribedex.superline.android.network.ApiCallback;
import com.pribedex.superline.android.network.ServiceFactory;
import com.pribedex.superline.android.network.SessionParams;
import com.pribedex.superline.android.ui.widget.MyScrollView;
import com.pribedex.superline.android.util.FileUtil;
import com.pribedex.superline.android.util.ImageSizeUtils;
import com.pribedex.superline.android.util.ResponseUtils;
import com.pribedex.superline.android.util.ScreenUtil;
import com.pribedex.superline.android.util.SnackbarUtils;
import com.pribedex.superline.android.util.StringUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class EditUserInfoActivity extends BaseActivity {
   @BindView(R.id.scrollView) MyScrollView scrollView;
   @BindView(R.id.img_usericon) ImageView img_usericon;
   @BindView(R.id.ed_intro) EditText ed_intro;
   private int requestCode = 2;
   private final int maxLength = 42 * 2;
   // Limits the intro length: ASCII characters count as 1, all others as 2.
   private InputFilter lengthFilter = new InputFilter() {
      // Returns the part of the typed or pasted source that still fits. maxLength is 84 units,
      // which is 84 ASCII or 42 other characters. The whole current text in dest is counted first,
      // including any span between destStart and destEnd that the edit would replace.
      @Override public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd,
          Spanned dest, int destStart, int destEnd) {
         int dindex = 0;
         int count = 0;

         // Counting stops as soon as the total passes 84, so a long text is not scanned to its
         // end.
         while (count <= maxLength && dindex < dest.length()) {
            char c = dest.charAt(dindex++);
            if (c < 128) {
               count = count + 1;
            } else {
               count = count + 2;
            }
         }

         // When the existing text is already over the limit, for example a long preset intro, all
         // further input is refused.
         if (count > maxLength) {
            return "";
         }

         int sindex = 0;

         // The total carries over from dest, so the source is measured only against the units that
         // are left.
         while (count <= maxLength && sindex < source.length()) {
            char c = source.charAt(sindex++);
            if (c < 128) {
               count = count + 1;
            } else {
               count = count + 2;
            }
         }

         // The loop has already stepped past the character that pushed the total over. Example:
         // dest counts 80 and the source is "abc" plus one non-ASCII character, giving totals of
         // 81, 82, 83 and then 85. sindex drops from 4 to 3, so only "abc" is kept. With dest at
         // exactly 84, the first source character overflows and an empty sequence is returned.
         if (count > maxLength) {
            sindex--;
         }

         return source.subSequence(0, sindex);
      }
   };

   /**
    * Posts the base64 image with the session parameters, and an empty encoding sends nothing. On a
    * checked success, the image view loads imageUrl, which here is the picked local path, and the
    * change broadcast goes out. Otherwise the server's message is shown in a snackbar.
    */
   private void matchFace(String encodeFileToBase64, final String imageUrl) {
      if (StringUtil.isEmpty(encodeFileToBase64)) {
         return;
      }
      HashMap<String, String> sessionParams = SessionParams.buildSessionParams();
      HashMap<String, String> params = new HashMap();
      params.put("image", encodeFileToBase64);
      ApiService service = ServiceFactory.createService(ApiService.class);
      service.postFaceMatch("https://api.service.example/superline-web/user/isLogin/faceMatch", sessionParams, params)
          .enqueue(new ApiCallback<BaseModel>(activity, showLoading(activity, ""), "") {
            @Override public void onResponse(Response<BaseModel> response) {
              BaseModel baseModel = response.body();
              String msg = baseModel.getMsg();
              if (ResponseUtils.checkResponse(activity, response)) {
                ImageLoader.with(MyApplication.getInstance()).load(imageUrl).into(img_usericon);
                sendBroadcast(new Intent("superline_action_userinfo_change"));
              } else {
                SnackbarUtils.showSnackbar(getWindow().getDecorView(), msg);
              }
            }
          });
   }

   @Override protected int getLayoutId() {
      return R.layout.activity_edit_userinfo;
   }

   /**
    * The name becomes the title bar text and the intro fills the editor.
    */
   private void initView() {
      String username = getIntent().getStringExtra("name");
      String intro = getIntent().getStringExtra("intro");
      ed_intro.setText(intro);
      if (!StringUtil.isEmpty(intro)) {
         // Puts the cursor after the preset text; this is skipped for an empty intro.
         ed_intro.setSelection(intro.length());
      }
      // The filter is installed after setText, so a preset intro longer than the limit is shown
      // whole rather than cut.
      ed_intro.setFilters(new InputFilter[] { lengthFilter });
      initTitleBar(username, R.string.edit_subtitle);
      addToolbarScrollListener(scrollView);
   }

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      initView();
      initListener();
      loadPortrait();
   }

   @Override public void onDestroy() {
      super.onDestroy();
   }

   private void initListener() {
      img_usericon.setOnClickListener(clickListener);
      // btnRight is inherited from BaseActivity; it gets the done icon and routes to saveIntro
      // through clickListener.
      btnRight.setOnClickListener(clickListener);
      btnRight.setImageResource(R.drawable.icon_over);
   }

   private void loadPortrait() {
      String url = getIntent().getStringExtra("portrait");
      // Requests the portrait URL from ImageSizeUtils sized to 60dp converted to pixels.
      ImageLoader.with(MyApplication.getInstance())
          .load(ImageSizeUtils.getResizedUrl(url, ScreenUtil.dpToPx(60f)))
          .into(img_usericon);
   }

   /**
    * Sends the trimmed text as "introduction". Only a checked success broadcasts the change and
    * finishes, so a failed save leaves the editor open with its text.
    */
   private void saveIntro() {
      String introduce = StringUtil.trim("" + ed_intro.getText());
      HashMap<String, String> sessionParams = SessionParams.buildSessionParams();
      HashMap<String, String> params = new HashMap();
      params.put("introduction", introduce);
      ApiService service = ServiceFactory.createService(ApiService.class);
      service.putProfile("https://api.service.example/superline-web/user/info/isLogin/userDetail",
          sessionParams, params)
          .enqueue(new ApiCallback<BaseModel>(activity, showLoading(activity, ""), "") {
            @Override public void onResponse(Response<BaseModel> response) {
              if (ResponseUtils.checkResponse(activity, response)) {
                Intent intent = new Intent("superline_action_userinfo_change");
                sendBroadcast(intent);
                finish();
              }
            }
          });
   }

   View.OnClickListener clickListener = new View.OnClickListener() {
      @Override public void onClick(View v) {

         switch (v.getId()) {
            case R.id.btn_right:
               saveIntro();
               break;
            case R.id.img_usericon:
               // Storage write permission must be granted before the picker opens; a denial shows
               // a snackbar on the tapped view.
               com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(EditUserInfoActivity.this);
               rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                   .subscribe(new Consumer<Boolean>() {
                     @Override public void accept(Boolean grant) {
                       if (grant) {
                         // Allows one item, camera capture through the app's file provider, crop
                         // ratio rule 1, and ImageSizeFilter with 320, 320 and 5 MiB.
                         com.zhihu.matisse.Matisse.from(activity)
                             .choose(com.zhihu.matisse.MimeType.ofAll(), false)
                             .showSingleMediaType(false)
                             .cropRatioRule(1)
                             .countable(true)
                             .capture(true)
                             .mediaType(1)
                             .captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true,
                                 "com.pribedex.superline.android.fileprovider"))
                             .maxSelectable(1)
                             .addFilter(new ImageSizeFilter(320, 320, 5 * 1024 * 1024))
                             .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                             .thumbnailScale(0.85f)
                             .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                             .forResult(23, requestCode);
                       } else {
                         SnackbarUtils.showSnackbar(v, R.string.no_permissions);
                       }
                     }
                   });
               break;
            default:
               break;
         }
      }
   };

   @Override protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // setIntent makes getIntent return this new intent; without it the next line would still
      // read the launching intent's extras.
      setIntent(intent);

      ArrayList<String> paths =
          getIntent().getStringArrayListExtra("extra_result_selection_path");
      // Only the first path is used, matching the picker's limit of one. The same path is both
      // encoded for matching and shown on success.
      if (paths != null && paths.size() > 0) {
         String pathStr = paths.get(0);
         matchFace(FileUtil.encodeFileToBase64(pathStr), pathStr);
      }
   }
}
