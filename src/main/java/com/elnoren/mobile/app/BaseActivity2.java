package com.elnoren.mobile.app;

/**
 * Base of the app's screens that draw their own title bar (btnLeft, tvTitle, btnRight).
 */
public class BaseActivity2 extends BaseActivity {
}
