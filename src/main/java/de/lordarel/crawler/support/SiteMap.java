/*
 * Collects sitemap URL entries for one base URL and keeps them in the order they were added.
 */
package de.lordarel.crawler.support;

import de.lordarel.crawler.support.sitemap.SitemapURL;

import java.util.ArrayList;
import java.util.List;

public class SiteMap {

	private final String baseURL;
	private final List<SitemapURL> sitemapURLs = new ArrayList<>();

	public SiteMap(String baseURL) {
		super();
		this.baseURL = baseURL;
	}

	public void addSiteMapURL(SitemapURL sitemapURL) {
		sitemapURLs.add(sitemapURL);
	}

	/**
	 * Returns the backing list itself, so changes made through it show up in this sitemap.
	 */
	public List<SitemapURL> getSitemapURLs() {
		return sitemapURLs;
	}

}
