package com.elnoren.fanya.common.api;

import android.content.Context;

import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The course platform's requests. Each call blocks, so it runs off the main thread; it gives the
 * answer's data, or null after telling the callback what came back (null when nothing came).
 */
public final class CourseApi {

    /** Hears each reply that gave no data; fromCache is true for a reply read from a cache. */
    public interface JsonCallback {
        void onResult(JSONObject json, boolean fromCache);
    }

    private CourseApi() {
    }

    /** The signed-in teacher's courses, each with its classes. */
    public static ArrayList<Course> getCourses(Context context, JsonCallback callback) {
        String data = request(AppUrls.getCoursesUrl(UserManager.getPuid(context)), callback);
        return data == null ? null : JsonHelper.getInstance().<ArrayList<Course>>fromJson(data,
                new TypeToken<ArrayList<Course>>() {
                }.getType());
    }

    /** A course with its knowledge tree. */
    public static Course getCourse(Context context, String courseId, JsonCallback callback) {
        String data = request(AppUrls.getCourseUrl(courseId, UserManager.getPuid(context)), callback);
        return data == null ? null : JsonHelper.getInstance().fromJson(data, Course.class);
    }

    /** The classes of a student, each with its course. */
    public static ArrayList<Clazz> getClazzes(Context context, String userId, JsonCallback callback) {
        String data = request(AppUrls.getClazzesUrl(userId), callback);
        return data == null ? null : JsonHelper.getInstance().<ArrayList<Clazz>>fromJson(data,
                new TypeToken<ArrayList<Clazz>>() {
                }.getType());
    }

    /** A class of the course, the course attached to it. */
    public static Clazz getClazz(Context context, String clazzId, JsonCallback callback, Course course) {
        String data = request(AppUrls.getClazzUrl(clazzId, course == null ? null : course.id), callback);
        if (data == null) {
            return null;
        }
        Clazz clazz = JsonHelper.getInstance().fromJson(data, Clazz.class);
        clazz.course = course;
        return clazz;
    }

    /** Makes the class the user's current class of the course; true when the server took it. */
    public static boolean selectClazz(Context context, String courseId, String clazzId, JsonCallback callback) {
        return request(AppUrls.getSelectClazzUrl(courseId, clazzId, UserManager.getPuid(context)), callback) != null;
    }

    private static String request(String url, JsonCallback callback) {
        JSONObject json = null;
        try {
            json = new JSONObject(NetworkUtils.fetchString(url));
            if (json.optInt("result") == 1 && json.has("data")) {
                return json.get("data").toString();
            }
        } catch (IOException | JSONException e) {
            json = null;
        }
        if (callback != null) {
            callback.onResult(json, false);
        }
        return null;
    }
}
