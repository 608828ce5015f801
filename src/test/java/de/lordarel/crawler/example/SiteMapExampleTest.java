/*
 * Runs SiteMapExample on a free port with five views and checks over HTTP the sitemap index, the
 * sitemap, a 404 for an absent sitemap, and that other paths reach the default servlet. A second
 * test reads the filter's private tempDir by reflection to confirm that the sitemap files exist
 * after a request and are gone once the server stops.
 */
package de.lordarel.crawler.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lordarel.crawler.support.SiteMapFilter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SiteMapExampleTest {

	private Server server;

	@Before
	public void start() throws Exception {
		// Port 0 lets Jetty pick a free port, and port() reads it back from the connector.
		server = SiteMapExample.start(0, "home", "news", "news/1", "news/2", "about/en");
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void servesSitemapsAndPassesOtherRequestsDownTheChain() throws IOException {
		// The first request names another host: the sitemaps keep the configured base URL.
		String index = read((HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/sitemap-0.xml").openConnection());
		assertTrue(index, index.contains("<sitemapindex"));
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
		// the number of loc tags, here exactly one.
		assertEquals(1, index.split("<loc>", -1).length - 1);
		assertTrue(index, index.contains("<loc>http://localhost:" + port() + "/sitemap.xml</loc>"));

		HttpURLConnection sitemap = open("/sitemap.xml");
		assertEquals(200, sitemap.getResponseCode());
		assertTrue(sitemap.getContentType(), sitemap.getContentType().contains("xml"));
		String urlset = read(sitemap);
		for (String view : new String[] { "home", "news", "news/1", "news/2", "about/en" }) {
			assertTrue(view, urlset.contains("<loc>http://localhost:" + port() + "/#!" + view + "</loc>"));
		}
		// about was given only with a parameter, so its bare page must not be listed.
		assertFalse(urlset.contains("#!about<"));

		assertEquals(404, open("/sitemap-1.xml").getResponseCode());
		// README.md in the working directory is served by DefaultServlet, which shows the filter
		// passed this request on.
		assertTrue(read(open("/README.md")).startsWith("# crawler-support"));
	}

	@Test
	public void stopRemovesTheSitemapFiles() throws Exception {
		assertEquals(200, open("/sitemap.xml").getResponseCode());
		// SiteMapExample adds one filter, so index 0 is the SiteMapFilter instance.
		SiteMapFilter filter = (SiteMapFilter) ((ServletContextHandler) server.getHandler()).getServletHandler()
				.getFilters()[0].getFilter();
		Field tempDir = SiteMapFilter.class.getDeclaredField("tempDir");
		tempDir.setAccessible(true);
		File folder = (File) tempDir.get(filter);
		assertTrue(new File(folder, "sitemap-0.xml").exists());

		server.stop();
		assertFalse(folder.exists());
	}

	private int port() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL("http://localhost:" + port() + path).openConnection();
	}

	private static String read(HttpURLConnection connection) throws IOException {
		assertEquals(200, connection.getResponseCode());
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body.
			return scanner.useDelimiter("\\A").next();
		}
	}

}
