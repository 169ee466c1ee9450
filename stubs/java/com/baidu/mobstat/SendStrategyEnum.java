/*
 * Stand-in for the analytics SDK's send strategies (not served by any registry).
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
