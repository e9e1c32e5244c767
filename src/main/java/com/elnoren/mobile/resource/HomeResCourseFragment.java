package com.elnoren.mobile.resource;

/**
 * The teacher's course list shown inside the home tab: HomeFragment gives it the arguments
 * toolBar=2 (no toolbar of its own) and searchBarBackgroundColor, and calls setHomeListener on it
 * so that the server's create-course flag reaches the home tab's create-course button.
 */
public class HomeResCourseFragment extends ResCourseFragment {}
