/*
 * Base for handlers keyed by a URL prefix: the router calls matches, then init to store url and
 * query, then execute; by default an action is a script callback and counts as handled.
 */
package com.alvelio.doly.bookreader.logic;

public abstract class UrlAction {
	protected final String prefix;
	protected String url;
	protected String extra;
	protected String query;
	
	public UrlAction(String prefix) {
		this.prefix = prefix;
	}

	public void init(String url, String extra, String query) {
		this.url = url;
		this.extra = extra;
		this.query = query;
	}
	
	public boolean isScriptCallback() {
		return true;
	}

	public boolean matches(String url) {
		return url.startsWith(prefix);
	}

	public abstract Object execute();

	public boolean isHandled() {
		return true;
	}
	
}
