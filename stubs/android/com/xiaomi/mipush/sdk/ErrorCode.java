/*
 * Stand-in for the Xiaomi push service's result codes (com.xiaomi.mipush.sdk.ErrorCode): only the
 * code the app compares a command result with.
 */
package com.xiaomi.mipush.sdk;

public class ErrorCode {

	public static final long SUCCESS = 0;
}
