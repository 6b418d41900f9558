/*
 * Keeps the history of visited watch URLs as a stack. addUrl skips a URL equal to the current top,
 * goToPreviousUrl drops the top and getCurrentUrl reads it.
 */
package de.lanvovex.youtube;

import android.content.Context;

import java.util.Stack;

public class UrlManager {

	private Context context;
	private Stack<String> urlStack;

	public UrlManager(Context context) {
		this.context = context;
		this.urlStack = new Stack<String>();
	}

	/*
	 * ##################################################################
	 * ######################### GETTERS METHODS #########################
	 * ##################################################################
	 */

	public Context getContext() {
		return context;
	}

	public Stack<String> getUrlStack() {
		return urlStack;
	}

	/*
	 * ##################################################################
	 * ######################### HELPER METHODS #########################
	 * ##################################################################
	 */

	public boolean isEmpty() {
		return getUrlStack().empty();
	}

	public void addUrl(String url) {
		if (!getUrlStack().isEmpty()) {
			// For a Stack, lastElement() is the top, the same entry peek() returns. Only an
			// immediate repeat is dropped, so A, B, A stores three entries.
			if (!getUrlStack().lastElement().equals(url)) {
				getUrlStack().push(url);
			}
		} else {
			getUrlStack().push(url);
		}
	}

	public void goToPreviousUrl() {
		// Drops the top entry. It throws if the stack is empty.
		getUrlStack().pop();
	}

	/**
	 * Returns null on an empty stack, where peek() would throw.
	 */
	public String getCurrentUrl() {
		if (isEmpty()) {
			return null;
		} else {
			return urlStack.peek();
		}
	}
}
