/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.solvenex.worker.wx;

public class WxTask {
}
