/*
 * Hosts a ProfileFragment for one user, passing it the caller's type and target ids from the
 * Intent plus an optional friend request. While the activity lives it listens for two app
 * broadcasts, a like change on a post and a change of user info, and forwards each to the fragment
 * only while the fragment is attached. An OK result for request code 40 tells the fragment to drop
 * a post. The receiver is registered in initView, called from onCreate, and unregistered in
 * onDestroy.
 */
package com.pribedex.superline.android.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pribedex.superline.android.R;
import com.pribedex.superline.android.model.FriRequest;
import com.pribedex.superline.android.view.fragment.ProfileFragment;

public class ProfileActivity extends BaseActivity
		implements ProfileFragment.ProfileCallback {

	private int fromType;
	private FriRequest friRequest;
	ProfileFragment profileFragment;
	private int targetId;
	private String targetYxId;


	/**
	 * These keys must match those read in initView; startWithRequest also adds a FriRequest.
	 */
	public static void start(Activity activity, int fromType, int targetId, String targetYxId) {
		Intent intent = new Intent(activity, ProfileActivity.class);
		intent.putExtra("fromType", fromType);
		intent.putExtra("targetId", targetId);
		intent.putExtra("targetYxId", targetYxId);
		activity.startActivity(intent);
	}

	public static void startWithRequest(Activity activity, int fromType, FriRequest friRequest, int targetId, String targetYxId) {
		Intent intent = new Intent(activity, ProfileActivity.class);
		intent.putExtra("fromType", fromType);
		intent.putExtra("friRequest", friRequest);
		intent.putExtra("targetId", targetId);
		intent.putExtra("targetYxId", targetYxId);
		activity.startActivity(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A switch on the action string: both names must match the actions added in
			// toggleReceiver.
			switch (action) {
				case "superline_action_detail_support":
					// Position -1 and ids of 0 are the defaults when the sender leaves an extra
					// out.
					int position = intent.getIntExtra("position", -1);
					int supportType = intent.getIntExtra("supportType", 0);
					int postID = intent.getIntExtra("postID", 0);
					// getContext is null once the fragment is detached, so updates are skipped
					// while it has no context.
					if (profileFragment != null && profileFragment.getContext() != null) {
						profileFragment.updateLike(position, supportType, postID);
					}
					break;
				case "superline_action_userinfo_change":
					if (profileFragment != null && profileFragment.getContext() != null) {
						profileFragment.loadUserProfile();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * true registers for both actions and false unregisters; the calls must pair, because
	 * unregistering a receiver that is not registered throws.
	 */
	private void toggleReceiver(boolean bToggle) {
		if (bToggle) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("superline_action_detail_support");
			intentFilter.addAction("superline_action_userinfo_change");
			registerReceiver(receiver, intentFilter);
		} else {
			unregisterReceiver(receiver);
		}
	}

	private void initView() {
		toggleReceiver(true);
		fromType = getIntent().getIntExtra("fromType", 0);
		// friRequest is present only when startWithRequest was used.
		friRequest = getIntent().getParcelableExtra("friRequest");
		targetId = getIntent().getIntExtra("targetId", 0);
		targetYxId = getIntent().getStringExtra("targetYxId");

		FragmentManager fm = getSupportFragmentManager();
		// A recreated activity (on rotation, say) gets its earlier fragment back from the manager.
		profileFragment = (ProfileFragment) fm.findFragmentById(R.id.fragment_container);
		if (profileFragment == null) {
			FragmentTransaction transaction = fm.beginTransaction();
			profileFragment = ProfileFragment.newInstance(fromType,targetId,targetYxId);
			transaction.add(R.id.fragment_container, profileFragment);
			transaction.commit();
		}
		// Assigned after either branch, so a reused fragment also gets the request from the
		// current Intent.
		profileFragment.friRequest = friRequest;
	}

	private void initListener() {
    }

	private void setupData() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_profile;
	}

	@Override
	public void onHeaderBound(RecyclerView recyclerView, ImageView btnLeft) {
		// Each reload binds the same header again; its scroll listener is added once.
		if (this.btnLeft == btnLeft) return;
		this.btnLeft = btnLeft;
		addToolbarScrollListener(recyclerView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 40 is the request code whose OK result carries the position and postID of a post
				// to remove.
				case 40:
					int position = data.getIntExtra("position", -1);
					int postId = data.getIntExtra("postID", 0);
					if (profileFragment != null && profileFragment.getContext() != null) {
						profileFragment.removeTopic(position, postId);
					}
					break;
				default:
					break;
			}
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		setupData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initView.
		toggleReceiver(false);
	}

}
