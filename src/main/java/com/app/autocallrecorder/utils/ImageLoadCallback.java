package com.app.autocallrecorder.utils;

/**
 * One pending ImageLoader request. A row holds the request it is waiting for, so a recycled row
 * is not told about a record it no longer shows.
 */
public interface ImageLoadCallback {
}
