/*
 * Checks that SiteMapController turns each page into the base URL plus "#!" plus its viewId,
 * followed by one entry per parameter. The expected list also shows that delegates returning null
 * are skipped and that a page marked false gets no bare entry.
 */
package de.lordarel.crawler.support;

import static org.junit.Assert.assertEquals;

import de.lordarel.crawler.support.sitemap.Page;
import de.lordarel.crawler.support.sitemap.SitemapDelegate;
import de.lordarel.crawler.support.sitemap.SitemapURL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SiteMapControllerTest {

	@Test
	public void createSitemapListsEachPageWithItsParameters() {
		Page news = new Page("news", true);
		news.getParameters().add("1");
		Page about = new Page("about", false);
		about.getParameters().add("en");
		// The middle delegate returns null, covering a source that yields no page.
		List<SitemapDelegate> delegates = Arrays.asList(() -> news, () -> null, () -> about);

		SiteMapController controller = new SiteMapController();
		controller.setSitemapCollection(() -> delegates);
		List<String> locs = new ArrayList<>();
		for (SitemapURL sitemapURL : controller.createSitemap("http://host/").getSitemapURLs()) {
			locs.add(sitemapURL.getLoc());
		}

		assertEquals(Arrays.asList("http://host/#!news", "http://host/#!news/1", "http://host/#!about/en"), locs);
	}

}
