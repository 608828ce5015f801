/*
 * Servlet filter that answers requests for sitemap XML files from files it generates on first
 * demand, and passes every other request down the chain. init reads the base URL and creates a
 * temporary directory. The first matching request builds the SiteMap through SiteMapController and
 * writes sitemap and index files there, and each matching request streams the named file back.
 * destroy deletes the generated files and the directory.
 */
package de.lordarel.crawler.support;

import com.redfin.sitemapgenerator.SitemapIndexGenerator;
import com.redfin.sitemapgenerator.WebSitemapGenerator;

import de.lordarel.crawler.support.sitemap.SitemapURL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.support.SpringBeanAutowiringSupport;

public class SiteMapFilter implements Filter {

	private static final Logger LOGGER = Logger.getLogger(SiteMapFilter.class);

	private File tempDir;
	private String baseURL;
	/**
	 * Used with find, so only the end of the URL must fit: ".../sitemap.xml" and
	 * ".../sitemap-0.xml" match, but ".../sitemap-12.xml" does not, since one digit is allowed.
	 */
	private static final Pattern SITEMAP_PATTERN = Pattern.compile("sitemap(\\-\\d)?\\.xml$");

	private static final int DEFAULT_BUFFER_SIZE = 10 * 1024;

	/**
	 * Set only after createSiteMap gets through generation, so if generation throws, the flag
	 * stays false and the next matching request tries again.
	 */
	private volatile boolean sitemapCreated = false;

	@Autowired
	private SiteMapController siteMapController;

	private SiteMap siteMap;

	public SiteMapFilter() {
		super();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws ServletException, IOException {

		// Fills the @Autowired controller field from the Spring context of the servlet context;
		// this runs for every request, matching or not.
		SpringBeanAutowiringSupport.processInjectionBasedOnServletContext(this, request.getServletContext());

		String requestURL = ((HttpServletRequest) request).getRequestURL().toString();

		Matcher matcher = SITEMAP_PATTERN.matcher(requestURL);
		if (matcher.find()) {
			String group = matcher.group();
			LOGGER.info(group);
			createSiteMap(baseURL);
			serveSiteMap(group, (HttpServletRequest) request, (HttpServletResponse) response);
		} else {
			chain.doFilter(request, response);
		}
	}

	private void serveSiteMap(String fileName, HttpServletRequest req, HttpServletResponse response) throws IOException {

		// The matched text, such as "sitemap-0.xml", names the file in tempDir; a name that was
		// never generated gets a 404.
		File file = new File(tempDir, fileName);
		if (!file.exists()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Get content type by file name.
		String contentType = req.getServletContext().getMimeType(file.getName());
		// Reset buffer
		response.reset();
		response.setBufferSize(DEFAULT_BUFFER_SIZE);
		response.setContentType(contentType);
		response.setHeader("Content-Length", String.valueOf(file.length()));
		// Prepare streams.
		BufferedOutputStream output = null;

		// The input stream is closed by try-with-resources, while output is closed in finally,
		// which also flushes bytes still held in its buffer.
		try {
			// Open streams.
			try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(file), DEFAULT_BUFFER_SIZE)) {

				output = new BufferedOutputStream(response.getOutputStream(), DEFAULT_BUFFER_SIZE);

				// Write file contents to response.
				byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
				int length;

				while ((length = input.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}

			}

		} finally {
			// Gently close streams.
			close(output);
		}
	}

	/**
	 * Logs and swallows a close failure; null is accepted because output stays null if opening the
	 * file fails.
	 */
	private static void close(Closeable resource) {
		if (resource != null) {
			try {
				resource.close();
			} catch (IOException e) {
				LOGGER.error("Failure closing resource", e);
			}
		}
	}

	protected synchronized void createSiteMap(String baseURL) throws MalformedURLException {
		if (!sitemapCreated) {
			this.siteMap = siteMapController.createSitemap(baseURL);

			// The generator writes one or more sitemap files into tempDir and returns them; their
			// URLs are then listed in the index file sitemap-0.xml.
			WebSitemapGenerator wsg = WebSitemapGenerator.builder(baseURL, tempDir).build();
			for (SitemapURL sitemapURL : siteMap.getSitemapURLs()) {
				wsg.addUrl(sitemapURL.getLoc());
			}
			List<File> files = wsg.write();

			File index = new File(tempDir, "sitemap-0.xml");
			SitemapIndexGenerator sig = new SitemapIndexGenerator(baseURL, index);
			for (File file : files) {
				sig.addUrl(baseURL + file.getName());
			}
			sig.write();
		}
		sitemapCreated = true;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Null if the filter has no baseURL init parameter.
		baseURL = filterConfig.getInitParameter("baseURL");
		try {
			tempDir = Files.createTempDirectory("sitemap").toFile();
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	@Override
	public void destroy() {
		// The directory can only be deleted once the generated sitemap files are gone.
		File[] files = tempDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		tempDir.delete();
	}

	public void setSiteMapController(SiteMapController siteMapController) {
		this.siteMapController = siteMapController;
	}

}
