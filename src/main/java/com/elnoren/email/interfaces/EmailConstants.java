package com.elnoren.email.interfaces;

/**
 * Constants shared by the email module; its implementers (EmailDbHelper) read none of them yet.
 */
public interface EmailConstants {
}
