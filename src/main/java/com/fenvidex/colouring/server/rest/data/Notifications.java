/*
 * Holds a list of server notifications together with a generation timestamp, and trims and orders
 * that list on the client. filterNotifications drops entries by type according to three default
 * shared preferences, removedBlockedUserNotifications drops entries from blocked customers, and
 * sortDescendingDate puts the latest dates first. All three change the same list in place, so the
 * list given to setComments must allow removal and sorting.
 */
package com.fenvidex.colouring.server.rest.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvidex.colouring.gallery.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Notifications {
	
	private List<Notification> notifications = new ArrayList<Notification>();
	private long generated;
	
	/**
	 * Returns true when at least one of the three notification preferences is on; a key that was
	 * never saved counts as on.
	 */
	public static boolean isEnabled(Context c) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		boolean ownPictures = prefs.getBoolean("pref_notification_own_pictures", true);
		boolean followedNewPictures = prefs.getBoolean("pref_notification_followed_new_pictures", true);
		boolean subscribedComments = prefs.getBoolean("pref_notification_commented_threads", true);
		if (ownPictures || followedNewPictures || subscribedComments) {
			return true;
		}
		
		return false;
	}
	
	public void filterNotifications(Context c) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		boolean ownPictures = prefs.getBoolean("pref_notification_own_pictures", true);
		boolean subscribedComments = prefs.getBoolean("pref_notification_commented_threads", true);
		boolean followedNewPictures = prefs.getBoolean("pref_notification_followed_new_pictures", true);
		List<Notification> toRemove = new ArrayList<Notification>();
		
		// Removals are gathered in toRemove and applied after the loop, because removing inside
		// this for-each loop would throw ConcurrentModificationException.
		for (Notification n : notifications) {
			if (n.getType().equals("COMMENT")) {
				// A COMMENT with a null owner flag is always dropped; a true flag is kept only if
				// ownPictures is on, a false flag only if subscribedComments is on.
				Boolean owner = n.isOwner();
				if (owner != null) {
					if (!ownPictures && owner.booleanValue()) {
						toRemove.add(n);
					}
					if (!subscribedComments && !owner.booleanValue()) {
						toRemove.add(n);
					}
				} else {
					toRemove.add(n);
				}
				
			}
			// Types other than COMMENT and POST are never removed here.
			if (n.getType().equals("POST")) {
				if (!followedNewPictures) {
					toRemove.add(n);
				}
			}
		}
		
		notifications.removeAll(toRemove);
	}
	
	public long getGenerated() {
		return generated;
	}
	public List<Notification> getNotifications() {
		return notifications;
	}
	public void removedBlockedUserNotifications(List<b_2> blocked) {
		List<String> blockedUsers = new ArrayList<String>();
		for (b_2 blockedUser : blocked) {
			blockedUsers.add(blockedUser.b);
		}
		List<Notification> blockedNotifications = new ArrayList<Notification>();
		for (Notification n : this.notifications) {
			// A notification is removed when its customer id equals the b field of any blocked
			// entry.
			if (blockedUsers.contains(n.getCustomerId())) {
				blockedNotifications.add(n);
			}
		}
		this.notifications.removeAll(blockedNotifications);
	}
	public void setComments(List<Notification> notifications) {
		this.notifications = notifications;
	}

	public void setGenerated(long generated) {
		this.generated = generated;
	}
	
	public void sortDescendingDate() {
		
		Collections.sort(this.notifications, new Comparator<Notification>() {
			@Override
			public int compare(Notification n1, Notification n2) {
				// n2 is compared to n1 to reverse the natural order, so dates 5 and 9 sort as 9,
				// then 5.
				return n2.getDate().compareTo(n1.getDate());
			}
		});
	
	}
	
}
