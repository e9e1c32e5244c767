package com.elnoren.mobile.login.ui;

/**
 * Hears that a login changed the user's unit.
 */
public interface UnitChangeListener {
    void onUnitChanged();
}
