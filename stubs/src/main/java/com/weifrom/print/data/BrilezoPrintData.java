package com.weifrom.print.data;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the print library's print data: one ticket as XML plus the caller's attachment (the
 * printer_cache row id). The translator is the ticket rendered as plain text, as a printer would
 * print it. The XML it reads:
 * <pre>
 * &lt;print width="32"&gt;                   paper width in half-width characters (58 mm: 32, 80 mm: 48)
 *   &lt;text align="center" size="2"&gt;…&lt;/text&gt;   one line; align left (default), center or right
 *   &lt;row&gt;&lt;col width="16"&gt;…&lt;/col&gt;&lt;col align="right"&gt;…&lt;/col&gt;&lt;/row&gt;   columns; a col without width takes the rest
 *   &lt;line/&gt;  a dashed rule     &lt;blank/&gt;  an empty line     &lt;qrcode&gt;…&lt;/qrcode&gt;  a QR code of the text
 *   &lt;cashbox/&gt;  kicks the cash drawer     &lt;label feed="home|normal|reverse"/&gt;  label paper command
 * &lt;/print&gt;
 * </pre>
 */
public class BrilezoPrintData {

	private final String xmlContent;

	private final Object attachment;

	public BrilezoPrintData(String xmlContent, Object attachment) {
		this.xmlContent = xmlContent;
		this.attachment = attachment;
	}

	public String getXmlContent() {
		return xmlContent;
	}

	public Object getAttachment() {
		return attachment;
	}

	/**
	 * The ticket as the printer prints it, one text line a ticket line. Bad XML gives null.
	 */
	public String getTranslator() {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xmlContent))).getDocumentElement();
			int width = root.hasAttribute("width") ? Integer.parseInt(root.getAttribute("width")) : 32;
			StringBuilder out = new StringBuilder();
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element e = (Element) nodes.item(i);
				switch (e.getTagName()) {
				case "text":
					out.append(align(e.getTextContent(), width, e.getAttribute("align")));
					break;
				case "row":
					out.append(row(e, width));
					break;
				case "line":
					out.append("-".repeat(width));
					break;
				case "blank":
					break;
				case "qrcode":
					out.append(align("[二维码] " + e.getTextContent(), width, "center"));
					break;
				case "cashbox":
					out.append("[开钱箱]");
					break;
				case "label":
					out.append("[标签纸 ").append(e.getAttribute("feed")).append("]");
					break;
				default:
					continue;
				}
				out.append('\n');
			}
			return out.toString().replaceAll("(?m) +$", "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String row(Element row, int width) {
		NodeList cols = row.getElementsByTagName("col");
		int fixed = 0;
		for (int i = 0; i < cols.getLength(); i++) {
			String w = ((Element) cols.item(i)).getAttribute("width");
			fixed += w.isEmpty() ? 0 : Integer.parseInt(w);
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < cols.getLength(); i++) {
			Element col = (Element) cols.item(i);
			String w = col.getAttribute("width");
			int colWidth = w.isEmpty() ? Math.max(width - fixed, 1) : Integer.parseInt(w);
			line.append(align(col.getTextContent(), colWidth, col.getAttribute("align")));
		}
		return line.toString();
	}

	/** Pads the text to the width; a CJK character takes two places, as on the printer. */
	private static String align(String text, int width, String align) {
		int pad = width - displayWidth(text);
		if (pad <= 0) {
			return text;
		}
		switch (align) {
		case "center":
			return " ".repeat(pad / 2) + text;
		case "right":
			return " ".repeat(pad) + text;
		default:
			return text + " ".repeat(pad);
		}
	}

	private static int displayWidth(String text) {
		int w = 0;
		for (char c : text.toCharArray()) {
			w += c > 0x2E7F ? 2 : 1;
		}
		return w;
	}
}
