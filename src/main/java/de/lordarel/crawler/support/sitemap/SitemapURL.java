/*
 * Immutable holder for one sitemap entry's location, read back through getLoc.
 */
package de.lordarel.crawler.support.sitemap;

public class SitemapURL {

	private final String loc;

	public SitemapURL(String loc) {
		super();
		this.loc = loc;
	}

	public String getLoc() {
		return loc;
	}

}
