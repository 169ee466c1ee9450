/*
 * Holds four notification-name string constants, each valued as its own name in lower case; being
 * abstract, the class cannot be instantiated.
 */
package com.obvovik.notification;

public abstract class NDefine {

	public static final String NOTIFICATION_update_progress = "notification_update_progress";

	public static final String NOTIFICATION_subject = "notification_subject";

	public static final String NOTIFICATION_change_subject = "notification_change_subject";

	public static final String NOTIFICATION_schedule = "notification_schedule";

}
