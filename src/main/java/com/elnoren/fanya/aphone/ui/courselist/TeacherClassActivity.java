/*
 * Lists courses as expandable groups with their classes as children, and opens the course
 * knowledge screen when a class is tapped. onCreate builds the list and starts a load;
 * doInBackground's course list reaches loadSuccess, which fills the adapter and expands every
 * group. openClass fetches the class's course on a worker thread, stores it with the class in
 * CurrentSelection, then starts the prepared intent. AppState.needReload decides whether onResume
 * reloads.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.aphone.ui.course.ClassExpandableAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity;
import com.elnoren.fanya.common.AppState;
import com.elnoren.fanya.common.ErrorToaster;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.api.CourseApi.JsonCallback;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentSelection;
import com.elnoren.mobile.R;
import com.fanzhou.util.ImageLoader2;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeacherClassActivity extends BaseHttpLoadActivity {

	private ClassExpandableAdapter adapter;
	private ExpandableListView classListView;
	private View progressBar;

	/**
	 * Built during field initialization on the main thread, so callback errors are shown there.
	 */
	private Handler handler = new Handler();
	private boolean loading;

	/**
	 * Reposts each error to handler because it is called from load and worker threads, and skips
	 * it once this activity is destroyed.
	 */
	private JsonCallback callback = new JsonCallback() {

		@Override
		public void onResult(final JSONObject json, final boolean fromCache) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!ImageLoader2.isActivityDestroyed(TeacherClassActivity.this)) {
						ErrorToaster.showError(TeacherClassActivity.this, json, fromCache);
					}
				}

			});
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacherclass_activity);
		classListView = (ExpandableListView) this.findViewById(R.id.lv_class);
		progressBar = findViewById(R.id.pgWait);
		progressBar.setVisibility(View.GONE);
		adapter = new ClassExpandableAdapter(this);
		classListView.setAdapter(adapter);

		classListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Returning false for a null class leaves the click to the list's default
				// handling.
				Clazz clazz = adapter.getClazz(groupPosition, childPosition);

				if (clazz != null) {
					Intent intent = new Intent(TeacherClassActivity.this, CourseKnowledgeActivity.class);
					intent.putExtra("from", 1);
					openClass(clazz, intent);
					return true;
				} else {
					return false;
				}
			}
		});

		load();
	}

	/**
	 * loading blocks overlapping opens; here the passed intent itself is started once the course
	 * loads, and a null course shows a toast instead.
	 */
	private void openClass(final Clazz clazz, final Intent intent) {
		if (!loading) {
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
			new Thread() {

				@Override
				public void run() {
					CurrentSelection.course = CourseApi.getCourse(TeacherClassActivity.this, clazz.courseid, callback);

					// If the activity is finishing, the UI update is skipped, so loading stays
					// true and the progress bar stays visible.
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								loading = false;

								if (CurrentSelection.course == null) {
									Toast.makeText(TeacherClassActivity.this, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									CurrentSelection.clazz = clazz;
									CurrentSelection.clazz.course = CurrentSelection.course;
									startActivity(intent);
								}
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * onRestart is followed by onResume, so after returning this runs load(false) and, if
	 * AppState.needReload is set, also load().
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		load(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (AppState.needReload) {
			load();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadSuccess(int t, Object obj) {
		showCourses(t, (ArrayList<Course>) obj);
	}

	protected void showCourses(int t, ArrayList<Course> result) {
		// Clearing the flag makes onResume skip reloading until another screen sets it again, as
		// both fragments' show methods do.
		AppState.needReload = false;
		adapter.setData(result);
		adapter.notifyDataSetChanged();
		expandAllGroups();
	}

	/**
	 * The returned list must be an ArrayList<Course> to match the cast in loadSuccess.
	 */
	@Override
	protected Object doInBackground(int tabIndex) {
		return fetchCourses(tabIndex);
	}

	protected ArrayList<Course> fetchCourses(int tabIndex) {
		return CourseApi.getCourses(this, callback);
	}

	/** 展开所有分组 */
	public void expandAllGroups() {
		// Called after setData so every group's classes show at once; with zero groups the loop
		// does nothing.
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			classListView.expandGroup(i);
		}
	}

}
