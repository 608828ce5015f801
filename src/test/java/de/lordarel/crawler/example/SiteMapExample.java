/*
 * Starts an embedded Jetty server whose root Spring web context serves generated sitemaps through
 * SiteMapFilter, while DefaultServlet serves files from the working directory. start turns the
 * view strings into Page objects, wraps each in a SitemapDelegate, and registers them as a
 * SitemapCollection bean next to SiteMapController. The filter's baseURL is set only after the
 * connector is opened, so it can name the real port.
 */
package de.lordarel.crawler.example;

import de.lordarel.crawler.support.SiteMapController;
import de.lordarel.crawler.support.SiteMapFilter;
import de.lordarel.crawler.support.sitemap.Page;
import de.lordarel.crawler.support.sitemap.SitemapCollection;
import de.lordarel.crawler.support.sitemap.SitemapDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Example web application: does the application's part (the pages, handed in as a {@link SitemapCollection} bean of
 * its Spring root context) and the container's part (Jetty loading {@link SiteMapFilter} for all URLs).
 */
public class SiteMapExample {

	public static void main(String[] args) throws Exception {
		start(8080, args).join();
	}

	/**
	 * @param views page URLs of the application, {@code viewId} or {@code viewId/parameter}
	 */
	public static Server start(int port, String... views) throws Exception {
		List<String> given = Arrays.asList(views);
		Map<String, Page> pages = new LinkedHashMap<>();
		for (String view : views) {
			// The limit of 2 splits only at the first slash, so "news/1/x" gives viewId "news" and
			// parameter "1/x".
			String[] parts = view.split("/", 2);
			// A page is marked true only when its bare viewId was itself among the views.
			// "about/en" alone creates Page("about", false) with parameter "en", while "news" plus
			// "news/1" gives Page("news", true) with parameter "1".
			Page page = pages.computeIfAbsent(parts[0], viewId -> new Page(viewId, given.contains(viewId)));
			if (parts.length > 1) {
				page.getParameters().add(parts[1]);
			}
		}
		List<SitemapDelegate> delegates = new ArrayList<>();
		for (Page page : pages.values()) {
			delegates.add(() -> page);
		}

		GenericWebApplicationContext context = new GenericWebApplicationContext();
		AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
		context.registerBean(SiteMapController.class);
		// The bean is a lambda that hands back the prebuilt delegate list on each call.
		context.registerBean(SitemapCollection.class, () -> () -> delegates);

		ServletContextHandler handler = new ServletContextHandler();
		handler.setResourceBase(".");
		handler.addEventListener(new ContextLoaderListener(context));
		FilterHolder filter = handler.addFilter(SiteMapFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		handler.addServlet(DefaultServlet.class, "/");

		Server server = new Server(port);
		server.setStopAtShutdown(true);
		server.setHandler(handler);
		ServerConnector connector = (ServerConnector) server.getConnectors()[0];
		// Opening the connector binds the port here, before server.start(), so getLocalPort
		// returns the port actually chosen even when 0 was requested, and the baseURL below
		// carries it.
		connector.open();
		filter.setInitParameter("baseURL", "http://localhost:" + connector.getLocalPort() + "/");
		server.start();
		return server;
	}

}
