/*
 * Supplies one Page for the sitemap; SiteMapController skips a null result.
 */
package de.lordarel.crawler.support.sitemap;

public interface SitemapDelegate {

	Page getPage();

}
