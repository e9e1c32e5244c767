package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK: the client's settings (the stand-in needs none).
 */
public class EMOptions {
}
