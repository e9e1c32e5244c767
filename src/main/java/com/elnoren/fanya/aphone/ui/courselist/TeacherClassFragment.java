/*
 * Fragment form of the course-and-class list, with courses as groups and classes as children. Each
 * resume loads through doInBackground and loadSuccess, filling the adapter and expanding every
 * group. Tapping a course header opens that course's detail screen; tapping a class stores its
 * course in CurrentSelection, then openClass fetches the full class on a worker thread and starts
 * the knowledge screen if it arrived. Errors reported to the JSON callback are reposted as toasts.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.ui.course.ClassExpandableAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseDetailFragment;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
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

public class TeacherClassFragment extends BaseHttpLoadFragment implements View.OnClickListener {
	private ClassExpandableAdapter adapter;
	private ExpandableListView classListView;
	private View progressBar;

	/**
	 * Posts from callback run on the looper of the thread that built the fragment.
	 */
	private Handler handler = new Handler();
	/**
	 * Set before the worker starts and cleared in the UI runnable; a class tap while it is set is
	 * dropped.
	 */
	private boolean loading;

	/**
	 * Reached from the load thread or the openClass worker, so the error toast is posted to
	 * handler and skipped once the hosting activity is destroyed.
	 */
	private JsonCallback callback = new JsonCallback() {

		@Override
		public void onResult(final JSONObject json, final boolean fromCache) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!ImageLoader2.isActivityDestroyed(getActivity())) {
						ErrorToaster.showError(getActivity(), json, fromCache);
					}
				}

			});
		}

	};

	@Override
	protected Object doInBackground() {
		return fetchCourses();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadSuccess(Object obj) {
		showCourses((ArrayList<Course>) obj);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Uses the same layout as TeacherClassActivity; a null parent means container's layout
		// params are not applied.
		View view = inflater.inflate(R.layout.teacherclass_activity, null);
		classListView = (ExpandableListView) view.findViewById(R.id.lv_class);
		progressBar = view.findViewById(R.id.pgWait);
		progressBar.setVisibility(View.GONE);

		Button btnLeft = (Button) view.findViewById(com.fanzhou.core.R.id.btnBack);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText("");
		btnLeft.setOnClickListener(this);

		TextView title = (TextView)view.findViewById(R.id.tv_title);
		title.setText(R.string.my_class);

		adapter = new ClassExpandableAdapter(getActivity());
		classListView.setAdapter(adapter);
		// Returning true consumes the header click, so tapping a group opens the detail screen
		// instead of collapsing it; a fast click returns false and the list toggles the group as
		// usual.
		classListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long arg) {
				if (CommonUtils.isFastClick()) {
					return false;
				} else {
					Course course = adapter.getCourse(position);
					// The intent carries only the class name; no course is put into it as an
					// extra.
					CourseDetailFragment fragment = CourseDetailFragment.newInstance(course);
					Intent intent = new Intent();
					intent.setClassName(getActivity(), fragment.getClass().getName());
					startFragment(intent);
					return true;
				}
			}
		});
		classListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (!CommonUtils.isFastClick()) {
					// The course must be stored before openClass, because the worker passes
					// CurrentSelection.course to getClazz.
					CurrentSelection.course = adapter.getCourse(groupPosition);
					Clazz clazz = adapter.getClazz(groupPosition, childPosition);

					if (clazz != null) {
						Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
						intent.putExtra("from", 1);
						openClass(clazz, intent);
						return true;
					} else {
						return false;
					}
				}
				// A fast click returns false, leaving the click to the list's default handling.
				return false;
			}
		});
		return view;
	}

	/**
	 * Fetches the class rather than the course and writes it straight into CurrentSelection.clazz,
	 * so if getClazz returns null the earlier selection is overwritten with null and a toast is
	 * shown.
	 */
	private void openClass(final Clazz clazz, final Intent intent) {
		if (!loading) {
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
			final Activity activity = getActivity();
			new Thread() {

				@Override
				public void run() {
					// Written on the worker thread and read back on the main thread in the
					// runnable below.
					CurrentSelection.clazz = CourseApi.getClazz(activity, clazz.id, callback, CurrentSelection.course);

					// The activity is captured before the thread starts, so it stays usable
					// even if the fragment is detached meanwhile.
					if (!activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								loading = false;

								if (CurrentSelection.clazz == null) {
									Toast.makeText(activity, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									// On success this opens the screen given by the intent
									// passed into openClass.
									activity.startActivity(intent);
								}
							}
						});
					}
				}
			}.start();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, whatever AppState.needReload holds.
		load();
	}

	protected void showCourses(ArrayList<Course> result) {
		// Sets the shared flag that makes TeacherClassActivity reload on its next onResume.
		AppState.needReload = true;
		adapter.setData(result);
		adapter.notifyDataSetChanged();
		expandAllGroups();
	}

	protected ArrayList<Course> fetchCourses() {
		return CourseApi.getCourses(getActivity(), callback);
	}

	/** 展开所有分组 */
	public void expandAllGroups() {
		// Runs after notifyDataSetChanged so getGroupCount reflects the new list.
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			classListView.expandGroup(i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.fanzhou.core.R.id.btnBack: {
				onBackPressed();
				// Set right after onBackPressed so the transition applies to this back navigation.
				getActivity().overridePendingTransition(io.vov.vitamio.R.anim.scale_in_left, io.vov.vitamio.R.anim.slide_out_right);
				break;
			}
		}
	}
}
