/*
 * Wraps one DOM Document whose root is either parsed input or an empty UniMSG element, and offers
 * path lookup, node appending and serialisation. Every lookup goes through find, which walks the
 * path one segment at a time using childElements. A missing segment or an out-of-range index gives
 * null, which the public methods turn into an empty string or zero. getXML serialises the root
 * with write, keeping only elements, attributes, text and CDATA.
 */
package net.jaldanix.SDK;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.util.Log;

/**
 * Small DOM helper. Paths are relative to the root element, segments separated by "/", each
 * segment a tag name with an optional 0-based index, e.g. "SearchResult/Record[2]/StartTime".
 */
public class UniXML
{
	private static final String tag = "UniXML";
	/**
	 * Null only if creating an empty document fails; every reader reaches it through getRoot,
	 * which checks for that.
	 */
	private Document m_Doc = null;

	public UniXML()
	{
		m_Doc = newDocument();
	}

	public UniXML(String szXML)
	{
		// A parse failure leaves an empty UniMSG document in place rather than null.
		loadXML(szXML);
	}

	private Document newDocument()
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("UniMSG"));
			return doc;
		}
		catch (Exception e)
		{
			Log.e(tag, "newDocument: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns false on any parse error, and in that case the previous document is replaced by an
	 * empty one, so its content is lost.
	 */
	public boolean loadXML(String szXML)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Parsing is non-validating and leaves entity references unexpanded.
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			m_Doc = builder.parse(new InputSource(new StringReader(szXML)));
			return true;
		}
		catch (Exception e)
		{
			Log.e(tag, "loadXML: " + e.getMessage());
			m_Doc = newDocument();
			return false;
		}
	}

	public void addNode(String szParent, String szName, String szValue)
	{
		// A null parent path appends to the root, and an unknown path drops the node silently.
		// Repeated names are allowed and become siblings that find reaches by index.
		Element parent = (szParent == null) ? getRoot() : find(szParent);
		if(parent == null)
		{
			return;
		}
		Element node = m_Doc.createElement(szName);
		// A null value becomes an empty text node, which write outputs as an empty element with
		// both tags.
		node.appendChild(m_Doc.createTextNode(szValue == null ? "" : szValue));
		parent.appendChild(node);
	}

	public String getXML()
	{
		Element root = getRoot();
		if(root == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		write(root, sb);
		return sb.toString();
	}

	/**
	 * Splits off the last segment as the name to count under the parent path. For example,
	 * "SearchResult/Record" counts the Record children of SearchResult, and "SearchResult/" with
	 * an empty name counts all of its child elements. The last segment's index is not parsed, so
	 * "A/B[1]" counts children literally named "B[1]", which gives 0.
	 */
	public int getChildCount(String szPath)
	{
		String szParent = "";
		String szName = szPath;
		int nPos = szPath.lastIndexOf('/');
		if(nPos >= 0)
		{
			szParent = szPath.substring(0, nPos);
			szName = szPath.substring(nPos + 1);
		}
		// A path without a slash leaves szParent empty, which find resolves to the root.
		Element parent = find(szParent);
		if(parent == null)
		{
			return 0;
		}
		if(szName.isEmpty())
		{
			return childElements(parent, null).length;
		}
		return childElements(parent, szName).length;
	}

	public String query(String szPath)
	{
		Element node = find(szPath);
		// Text of the element and all its descendants, trimmed; a missing element also gives "",
		// so an absent element cannot be told from an empty one.
		return (node == null) ? "" : node.getTextContent().trim();
	}

	public String queryAttribute(String szPath, String szAttr)
	{
		Element node = find(szPath);
		// A missing node and a missing attribute both give "".
		return (node == null) ? "" : node.getAttribute(szAttr);
	}

	private Element getRoot()
	{
		return (m_Doc == null) ? null : m_Doc.getDocumentElement();
	}

	private Element find(String szPath)
	{
		Element node = getRoot();
		// A null path returns the root itself, and so does a path made only of slashes.
		if(node == null || szPath == null)
		{
			return node;
		}
		for(String szSeg : szPath.split("/"))
		{
			// Skips the empty segments that leading, trailing or doubled slashes produce.
			if(szSeg.isEmpty())
			{
				continue;
			}
			String szName = szSeg;
			int nIndex = 0;
			int nBracket = szSeg.indexOf('[');
			// Only a segment ending in "]" takes an index, and "Record[x" is looked up as a
			// literal tag name. For example, "Record[2]" gives name Record and index 2, which is
			// the third Record child.
			if(nBracket >= 0 && szSeg.endsWith("]"))
			{
				szName = szSeg.substring(0, nBracket);
				try
				{
					nIndex = Integer.parseInt(szSeg.substring(nBracket + 1, szSeg.length() - 1).trim());
				}
				catch (NumberFormatException e)
				{
					// A non-numeric index fails the whole lookup.
					return null;
				}
			}
			Element[] children = childElements(node, szName);
			// A negative index such as Record[-1] also gives null.
			if(nIndex < 0 || nIndex >= children.length)
			{
				return null;
			}
			node = children[nIndex];
		}
		return node;
	}

	private Element[] childElements(Element parent, String szName)
	{
		NodeList list = parent.getChildNodes();
		int nCount = 0;
		// Sized to hold every child node, the most that can match, then trimmed to the number of
		// matches.
		Element[] tmp = new Element[list.getLength()];
		for(int i = 0; i < list.getLength(); i++)
		{
			Node n = list.item(i);
			if(n.getNodeType() == Node.ELEMENT_NODE && (szName == null || n.getNodeName().equals(szName)))
			{
				tmp[nCount++] = (Element) n;
			}
		}
		Element[] ret = new Element[nCount];
		System.arraycopy(tmp, 0, ret, 0, nCount);
		return ret;
	}

	private void write(Node node, StringBuilder sb)
	{
		switch (node.getNodeType())
		{
		case Node.ELEMENT_NODE:
			sb.append('<').append(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for(int i = 0; i < attrs.getLength(); i++)
			{
				Node a = attrs.item(i);
				// Attribute values get the text escaping and also have double quotes turned into
				// &quot;, because the value is written inside double quotes.
				sb.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue()).replace("\"", "&quot;")).append('"');
			}
			sb.append('>');
			NodeList list = node.getChildNodes();
			for(int i = 0; i < list.getLength(); i++)
			{
				write(list.item(i), sb);
			}
			// Every element gets an explicit end tag, even when it has no content.
			sb.append("</").append(node.getNodeName()).append('>');
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			sb.append(escape(node.getNodeValue()));
			break;
		// Comments, processing instructions, entity references and other node types are left out
		// of the output.
		default:
			break;
		}
	}

	private static String escape(String szText)
	{
		// "&" is replaced first so that the "&" in the later &lt; and &gt; is not escaped a second
		// time.
		return szText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
