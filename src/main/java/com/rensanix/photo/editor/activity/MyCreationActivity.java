/*
 * Shows a grid of images from the shared AppConfig.imagePaths list, which is refilled from a
 * folder on external storage each time the screen resumes. onResume calls setupList, which runs
 * checkPermission. That check calls loadImages when read access is held or below API 23. setupList
 * then picks placeholder or grid, sorts the list and binds a fresh ImageListAdapter. A missing
 * grant triggers a runtime request whose result either refills the list or sets denied, so later
 * resumes skip the request. onCreate also loads a banner ad and replaces the StrictMode VM policy.
 */
package com.rensanix.photo.editor.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.rensanix.photo.editor.R;
import com.rensanix.photo.editor.adapter.ImageListAdapter;
import com.rensanix.photo.editor.util.AppConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Collections;

public class MyCreationActivity extends Activity {

	private ImageListAdapter adapter;
	private GridView imageGrid;
	private ImageView backButton;
	private ImageView emptyImage;
	/**
	 * Set when the user refuses the permission, so that this screen does not ask again on resume.
	 */
	private boolean denied;

	/**
	 * Runs on every resume, so the permission check may refill the shared list before its size
	 * chooses placeholder or grid, and a new adapter is built each time from the latest contents.
	 */
	@SuppressLint("WrongConstant")
	private void setupList() {

		this.emptyImage = (ImageView) findViewById(R.id.novideoimg);
		this.imageGrid = (GridView) findViewById(R.id.lstList);

		checkPermission();

		// With no paths, the placeholder image replaces the grid.
		if (AppConfig.imagePaths.size() <= 0) {
			this.emptyImage.setVisibility(View.VISIBLE);
			this.imageGrid.setVisibility(View.GONE);
		} else {
			this.emptyImage.setVisibility(View.GONE);
			this.imageGrid.setVisibility(View.VISIBLE);
		}

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Natural order then reversed gives descending order: paths a, c, b become c, b, a.
		Collections.sort(AppConfig.imagePaths);
		Collections.reverse(AppConfig.imagePaths);

		this.adapter = new ImageListAdapter(this, AppConfig.imagePaths);
		this.imageGrid.setAdapter(this.adapter);
	}

	/**
	 * Below API 23 the permission is granted at install, so images load straight away; from 23 on,
	 * a missing grant triggers one request with code 5 unless this instance already recorded a
	 * refusal.
	 */
	private void checkPermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				loadImages();
				return;
			} else if (!denied && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 5);
			}
		} else {
			loadImages();
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_my_creation);

		((AdView) findViewById(R.id.adview)).loadAd(new AdRequest.Builder().build());

		// An empty builder installs a VM policy with no checks enabled, for the whole process.
		StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().build());

	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// A refusal while the permission is still not held is kept, and the screen is not
			// asked again until it is opened again.
			case 5:
				// An interrupted request delivers no results, and so does one made while another is
				// pending: neither counts as a refusal.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only the shared list is refilled here; the grid and its visibility are
					// rebuilt by setupList on the next onResume.
					loadImages();
					return;
				} else if (grantResults.length > 0 && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
					denied = true;
					return;
				} else {
					return;
				}
			default:
				return;
		}
	}

	private void loadImages() {
		// Clearing first makes every scan start from an empty list.
		AppConfig.imagePaths.clear();
		AppConfig.scanDirectory(new File("/mnt/sdcard/" + AppConfig.folderName + "/"));
	}

	@Override
	public void onResume() {
		super.onResume();
		setupList();
	}

}
