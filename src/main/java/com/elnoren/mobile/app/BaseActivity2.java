package com.elnoren.mobile.app;

/**
 * Base of the app's later screens; they share BaseActivity's behaviour.
 */
public class BaseActivity2 extends BaseActivity {
}
