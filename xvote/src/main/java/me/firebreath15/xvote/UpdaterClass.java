package me.firebreath15.xvote;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the plugin's RSS feed. Its first item is the newest file, whose title carries the version
 * from its first digit on ("xVote v1.1" is 1.1).
 */
public class UpdaterClass {
	xVote plugin;
	String url;
	String link;


	UpdaterClass(xVote plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}


	/**
	 * True when the newest file's version is not the running one. A feed that can't be read counts
	 * as no update.
	 */
	public boolean updateNeeded() {
		try {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url).getElementsByTagName("item").item(0);
			String version = item.getElementsByTagName("title").item(0).getTextContent().replaceFirst("^\\D*", "");
			link = item.getElementsByTagName("link").item(0).getTextContent();
			return !version.equals(plugin.getDescription().getVersion());
		} catch (Exception e) {
			plugin.getLogger().warning("Could not read the update feed " + url + ": " + e);
			return false;
		}
	}


	public String getLink() {
		return link;
	}
}
