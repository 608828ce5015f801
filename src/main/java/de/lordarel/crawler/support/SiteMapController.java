/*
 * Turns the pages reported by a SitemapCollection into a SiteMap of hash-bang URLs under a base
 * URL. Each delegate's page yields one URL per parameter, plus the bare view URL when the page
 * allows no parameter. Delegates returning a null page are skipped.
 */
package de.lordarel.crawler.support;

import de.lordarel.crawler.support.sitemap.Page;
import de.lordarel.crawler.support.sitemap.SitemapCollection;
import de.lordarel.crawler.support.sitemap.SitemapDelegate;
import de.lordarel.crawler.support.sitemap.SitemapURL;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class SiteMapController {

	@Autowired
	private SitemapCollection sitemapCollection;

	public SiteMapController() {
		super();
	}

	public SiteMap createSitemap(final String baseURL) {
		SiteMap siteMap = new SiteMap(baseURL);

		List<SitemapDelegate> sitemapDelegates = sitemapCollection.getSitemapDelegates();
		for (SitemapDelegate siteMapDelegate : sitemapDelegates) {
			Page page = siteMapDelegate.getPage();
			if (page != null) {

				String viewURL = baseURL + "#!" + page.getViewId();
				if (page.isAllowNullParameters()) {
					siteMap.addSiteMapURL(new SitemapURL(viewURL));
				}
				for (String uriFragment : page.getParameters()) {
					siteMap.addSiteMapURL(new SitemapURL(viewURL + "/" + uriFragment));
				}
			}
		}
		return siteMap;
	}
	
	public void setSitemapCollection(SitemapCollection sitemapCollection) {
		this.sitemapCollection = sitemapCollection;
	}

}
