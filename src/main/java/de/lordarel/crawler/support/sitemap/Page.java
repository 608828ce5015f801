/*
 * Holds a view id, a flag for whether the view may be listed without a parameter, and a set of
 * parameter strings.
 */
package de.lordarel.crawler.support.sitemap;

import java.util.HashSet;
import java.util.Set;

public class Page {

	private final String viewId;
	private final boolean allowNullParameters;
	/**
	 * Returned directly by getParameters, so callers fill it there; as a HashSet it drops
	 * duplicates and keeps no fixed order.
	 */
	private final Set<String> parameters = new HashSet<>();

	public Set<String> getParameters() {
		return parameters;
	}

	public Page(String viewId, boolean allowNullParameters) {
		super();
		this.viewId = viewId;
		this.allowNullParameters = allowNullParameters;
	}

	public String getViewId() {
		return viewId;
	}

	public boolean isAllowNullParameters() {
		return allowNullParameters;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Page@");
		builder.append(System.identityHashCode(this));
		builder.append(" [viewId=");
		builder.append(viewId);
		builder.append(", parameters=");
		builder.append(parameters);
		builder.append("]");
		return builder.toString();
	}

}
