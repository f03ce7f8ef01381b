/*
 * Declares an empty utility class that has no fields or methods.
 */
package com.solvenex.worker.utils;

public class GetPhotoUtils {
}
