/*
 * Shows the current user's classes in a grid and opens a class screen when one is tapped. The base
 * load cycle calls doInBackground, which fetches the list through CourseApi, and passes the result
 * to loadSuccess, which fills the adapter; onResume starts that load each time the fragment comes
 * back. Tapping a class runs openClass, which loads the class's course on a worker thread, records
 * course and class in the shared CurrentSelection statics, and then launches the detail screen.
 * Errors reported to the JSON callback are shown as toasts.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.ui.course.ClassGridAdapter;
import com.elnoren.fanya.aphone.ui.course.ClazzDetailFragment;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.AppState;
import com.elnoren.fanya.common.ErrorToaster;
import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.api.CourseApi;
import com.elnoren.fanya.common.api.CourseApi.JsonCallback;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CurrentSelection;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.fanzhou.util.ImageLoader2;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyClassFragment extends BaseHttpLoadFragment implements View.OnClickListener {
	private ClassGridAdapter adapter;
	private View progressBar;
	private TextView emptyTip;
	/**
	 * Created with the fragment, so posted runnables run on the looper of the thread that built
	 * it, normally the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Guards openClass so a tap made while a course fetch is running is ignored; it is set and
	 * cleared only on the main thread.
	 */
	private boolean loading;

	/**
	 * Shared by every CourseApi call here; it can be reached from the load thread or the openClass
	 * worker, so it reposts to handler before touching UI and drops the error once the activity is
	 * destroyed.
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

	/**
	 * Whatever is returned here is what loadSuccess casts back to ArrayList<Clazz>, so both must
	 * agree on the type.
	 */
	@Override
	protected Object doInBackground() {
		return fetchClasses();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadSuccess(Object obj) {
		showClasses((ArrayList<Clazz>) obj);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from container are not applied to the root
		// view.
		View view = inflater.inflate(R.layout.myclass_activity, null);

		GridView classGridView = (GridView) view.findViewById(R.id.gv_course);

		progressBar = view.findViewById(R.id.pgWait);
		progressBar.setVisibility(View.GONE);
		emptyTip = (TextView)view.findViewById(R.id.tvNoDataTip);

		// The back button comes from the core library's ids; its text is cleared and its clicks go
		// to onClick.
		Button btnLeft = (Button) view.findViewById(com.fanzhou.core.R.id.btnBack);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setText("");
		btnLeft.setOnClickListener(this);

		adapter = new ClassGridAdapter(getActivity());
		classGridView.setAdapter(adapter);
		classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {
				// Taps for which CommonUtils.isFastClick returns true are dropped, and a null
				// adapter item is skipped.
				if (!CommonUtils.isFastClick()) {
					Clazz clazz = (Clazz) adapter.getItem(position);
					if (clazz != null) {
						Intent intent = new Intent(getActivity(), StudentCourseActivity.class);
						intent.putExtra("from", 1);
						openClass(clazz, intent);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the class list on every resume, including when returning from a class screen.
		load();
	}

	/**
	 * Order matters: getCourse must return a course before selectClazz can use its id, and
	 * CurrentSelection.clazz is set only on the main thread after the course is known to be
	 * non-null. A null course gives an error toast and nothing is launched.
	 */
	private void openClass(final Clazz clazz, final Intent intent) {
		if (!loading) {
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
			final Activity activity = getActivity();
			new Thread() {

				@Override
				public void run() {
					// CurrentSelection.course is a shared static, written here on the worker
					// thread and read later on the main thread.
					CurrentSelection.course = CourseApi.getCourse(activity, clazz.course.id, callback);
					// The activity is captured before the thread starts, so it stays usable
					// even if the fragment is detached meanwhile.
					if (!activity.isFinishing()) {
						if (CurrentSelection.course != null) {
							// The result of selectClazz is not checked; the screen opens as long
							// as the course itself loaded.
							CourseApi.selectClazz(activity, CurrentSelection.course.id, clazz.id, callback);
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The progress bar and loading flag are reset only when this
								// runnable runs; if the activity was finishing, both stay as they
								// were.
								progressBar.setVisibility(View.GONE);
								loading = false;

								if (CurrentSelection.course == null) {
									Toast.makeText(activity, R.string.error_data, Toast.LENGTH_LONG).show();
								} else {
									CurrentSelection.clazz = clazz;
									// Links the chosen class to the freshly loaded course so
									// screens reading CurrentSelection see both together.
									CurrentSelection.clazz.course = CurrentSelection.course;
									ClazzDetailFragment fragment = ClazzDetailFragment.newInstance(clazz);
									Intent openIntent = new Intent();
									// The target is named by class name and launched from the
									// captured activity rather than the prepared fragment instance, so
									// the instance built above is used only for its class.
									openIntent.setClassName(activity, fragment.getClass().getName());
									ActivityLauncher.launch(activity, openIntent);
								}
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * Only a non-null empty list shows the no-data tip; null hides it like a filled list. Example:
	 * an empty list gives VISIBLE, while null or three classes give GONE.
	 */
	protected void showClasses(ArrayList<Clazz> result) {
		if(result != null && result.size() == 0){
			emptyTip.setVisibility(View.VISIBLE);
		}else{
			emptyTip.setVisibility(View.GONE);
		}
		// Sets the shared flag that TeacherClassActivity.onResume checks before reloading.
		AppState.needReload = true;
		adapter.setData(result);
		adapter.notifyDataSetChanged();
	}

	protected ArrayList<Clazz> fetchClasses() {
		// Without a signed-in user a new User is used so userid can be read without a null check.
		User user = UserManager.getUser(getActivity());
		if (user == null) {
			user = new User();
		}
		return CourseApi.getClazzes(getActivity(), user.userid, callback);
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
