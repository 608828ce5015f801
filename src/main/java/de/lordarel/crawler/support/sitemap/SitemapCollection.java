/*
 * Supplies the list of delegates whose pages SiteMapController turns into sitemap URLs.
 */
package de.lordarel.crawler.support.sitemap;

import java.util.List;

public interface SitemapCollection {

	List<SitemapDelegate> getSitemapDelegates();

}
