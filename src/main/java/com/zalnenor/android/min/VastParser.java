/*
 * Entry point for VAST parsing. parse checks the version, registers root Error URLs as error
 * events, requires an Ad element, then hands the document to a wrapper or inline parser for the
 * first Ad. The same registry flows through every step, so error tracking ids collected early are
 * available to exceptions raised later. XPath failures are wrapped in VastXPathException.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VastParser {

	/**
	 * Maps each VastEventKey in the collection to its id, in iteration order.
	 */
	public static List extractValues(final Collection es) {
		ArrayList keys = new ArrayList<>(es);
		Mapper toId = (MapFunction) key -> ((VastEventKey) key).getId();
		ArrayList ids = new ArrayList<>(keys.size());
		for (Object key : keys) {
			ids.add(toId.apply(key));
		}
		return ids;
	}

	public final VastEventRegistry parse(final Document doc) throws VastXPathException, InvalidVastFormatException, UnsupportedVastVersionException {
		final XPath xPath = XPathFactory.newInstance().newXPath();
		try {
			final VastEventRegistry registry = parseVersion(doc, xPath);

			// Root Errors
			{
				// Root Error URLs are registered before requireAd runs, so a no-fill exception can
				// carry them.
				final NodeList errors = (NodeList) xPath.evaluate("//VAST/Error", doc, XPathConstants.NODESET);
				for (int i = 0; i < errors.getLength(); i++) {
					Node node = errors.item(i);
					String trackingUri = node.getTextContent().trim();
					if (trackingUri.length() > 0) {
						registry.addEvent(AdMedia.error, trackingUri, null);
					}
				}
			}

			requireAd(doc, xPath, registry);

			VastXmlParser vastXmlParser;
			{
				// A Wrapper takes precedence: if the first Ad has both a Wrapper and an InLine,
				// the wrapper parser is chosen.
				boolean hasWrapper = ((NodeList) xPath.evaluate("//VAST/Ad[1]/Wrapper", doc, XPathConstants.NODESET)).getLength() > 0;
				if (hasWrapper) {
					vastXmlParser = new VastWrapperParser();
				} else {
					boolean hasInlineAd = ((NodeList) xPath.evaluate("//VAST/Ad[1]/InLine", doc, XPathConstants.NODESET)).getLength() > 0;
					if (hasInlineAd) {
						vastXmlParser = new InlineVastParser();
					} else {
						// If neither child is present, the document is rejected as not being a
						// VAST tag.
						throw new InvalidVastFormatException("This is no VAST Tag", null);
					}
				}
			}
			return vastXmlParser.parseInto(doc, xPath, registry);
		} catch (XPathExpressionException e) {
			throw new VastXPathException(e);
		}
	}

	/**
	 * Throws VastNoFillException with the error tracking ids when the VAST has no Ad element.
	 */
	public static void requireAd(final Document doc, XPath xPath, VastEventRegistry registry) {
		try {
			final NodeList ads = (NodeList) xPath.evaluate("//VAST/Ad[1]", doc, XPathConstants.NODESET);
			// This step checks only that an Ad exists; its contents are handled by the chosen
			// parser.
			if (ads.getLength() == 0) {
				final VastException exception = new VastNoFillException("no Ad element found");
				final Collection errorKeys = (Collection) Utils.mapOr((Collection) registry.eventsByTrigger.get(AdMedia.error),
						events -> extractValues((Collection) events), Collections.emptyList());
				exception.trackingEvents.addAll(errorKeys);
				throw exception;
			}
		} catch (Throwable throwable) {
			// The VastNoFillException is rethrown as is, even through callers that don't declare
			// it.
			throw sneakyThrow(throwable);
		}
	}

	public static VastEventRegistry parseVersion(final Document doc, XPath xPath) throws UnsupportedVastVersionException, XPathExpressionException {
		String version = xPath.evaluate("//VAST/@version", doc);
		try {
			final Version parsedVersion = new Version(version);
			// Versions that Version.compareSegments ranks below 2 are rejected, as are strings
			// that fail number parsing.
			if (parsedVersion.compareSegments(new Version(new int[]{2})) < 0) {
				throw new UnsupportedVastVersionException(version);
			}
			return new VastEventRegistry(parsedVersion);
		} catch (NumberFormatException e) {
			throw new UnsupportedVastVersionException(version);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
