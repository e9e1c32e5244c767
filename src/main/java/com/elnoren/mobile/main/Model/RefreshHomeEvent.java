package com.elnoren.mobile.main.Model;

/**
 * Posted when the home unit changed (e.g. an invitation code joined a unit): the home tab shows
 * the unit kept in the "inviteUnit" preferences again.
 */
public class RefreshHomeEvent {
}
