// Part of the UE server stand-in (see UEServer): the record-path jobs. The site file's <RecordPaths>
// holds the record paths (<RecordPathInfo>: OID, RecordPath, AllocateSize in GB, RecycleType);
// <Drives> holds the server's drives (<Drive name="/mnt/sdcard" free="bytes">) with their folder
// tree (<Folder name="rec">, nested). A drive whose name has ":" (C:\) uses "\" as its separator.
package net.jaldanix.stubs;

import org.w3c.dom.Element;

import java.util.List;

public class RecordPathJobs
{
	public static void register()
	{
		UEServer.job("LoadRecordPath", (inner, msg) ->
		{
			StringBuilder sb = new StringBuilder();
			for (Element r : UEServer.children(UEServer.section("RecordPaths"), "RecordPathInfo"))
				sb.append(UEServer.record("RecordPathInfo", r, "OID", "RecordPath", "AllocateSize", "RecycleType"));
			return UEServer.reply(sb.toString());
		});
		UEServer.job("AvailableFreeSpace", (inner, msg) ->
		{
			String path = UEServer.text(inner, "Path");
			Element folder = find(path);
			if (folder == null)
				return UEServer.error("2", "Path not found: " + path);
			return UEServer.reply("<AvailableFreeSpace>" + drive(path).getAttribute("free") + "</AvailableFreeSpace>");
		});
		UEServer.job("GetDrivers", (inner, msg) ->
		{
			StringBuilder sb = new StringBuilder();
			for (Element d : UEServer.children(UEServer.section("Drives"), "Drive"))
				sb.append("<Driver>").append(UEServer.escape(d.getAttribute("name"))).append("</Driver>");
			return UEServer.reply(sb.toString());
		});
		UEServer.job("DirectoryInfo", (inner, msg) ->
		{
			// The app sends the spaces of this path as the character reference &#32;.
			String path = UEServer.text(inner, "Path").replace("&#32;", " ");
			Element folder = find(path);
			if (folder == null)
				return UEServer.error("2", "Path not found: " + path);
			StringBuilder sb = new StringBuilder();
			for (Element f : UEServer.children(folder, "Folder"))
				sb.append("<Directory>").append(UEServer.escape(f.getAttribute("name"))).append("</Directory>");
			return UEServer.reply(sb.toString());
		});
		UEServer.job("CreateDirectory", (inner, msg) ->
		{
			String path = UEServer.text(inner, "Path");
			Element d = drive(path);
			if (d == null)
				return UEServer.error("2", "Path not found: " + path);
			String sep = separator(d);
			int cut = path.lastIndexOf(sep);
			String name = cut < 0 ? "" : path.substring(cut + 1);
			String parentPath = cut < 0 ? "" : path.substring(0, cut);
			Element parent = find(parentPath.length() < d.getAttribute("name").length() ? d.getAttribute("name") : parentPath);
			if (parent == null || name.isEmpty() || child(parent, name) != null)
				return UEServer.error("3", "Cannot create " + path);
			Element f = UEServer.site.createElement("Folder");
			f.setAttribute("name", name);
			parent.appendChild(f);
			return UEServer.reply("<Result>Success</Result>");
		});
		UEServer.job("UpdateRecordPath", (inner, msg) ->
		{
			String path = UEServer.text(inner, "RecordPath");
			String size = UEServer.text(inner, "AllocateSize");
			if (find(path) == null)
				return UEServer.error("2", "Path not found: " + path);
			if (!size.matches("[0-9]+") || Long.parseLong(size) * 1024L * 1024 * 1024 > Long.parseLong(drive(path).getAttribute("free")))
				return UEServer.error("4", "Bad allocate size " + size);
			Element paths = UEServer.section("RecordPaths");
			List<Element> records = UEServer.children(paths, "RecordPathInfo");
			Element r = null;
			for (Element e : records)
				if (UEServer.text(e, "OID").equals(UEServer.text(inner, "OID")))
					r = e;
			if (r == null)
			{
				r = (Element) paths.appendChild(UEServer.site.createElement("RecordPathInfo"));
				UEServer.set(r, "OID", String.valueOf(UEServer.nextId(records, "OID")));
			}
			UEServer.set(r, "RecordPath", path);
			UEServer.set(r, "AllocateSize", size);
			UEServer.set(r, "RecycleType", UEServer.text(inner, "RecycleType"));
			return UEServer.reply("<RowAffects>1</RowAffects>");
		});
		UEServer.dispatch("304", (inner, msg) -> UEServer.reply(""));
	}

	/** The drive that path starts with, or null. */
	private static Element drive(String path)
	{
		for (Element d : UEServer.children(UEServer.section("Drives"), "Drive"))
			if (path.startsWith(d.getAttribute("name")))
				return d;
		return null;
	}

	private static String separator(Element drive)
	{
		return drive.getAttribute("name").contains(":") ? "\\" : "/";
	}

	private static Element child(Element folder, String name)
	{
		for (Element f : UEServer.children(folder, "Folder"))
			if (f.getAttribute("name").equals(name))
				return f;
		return null;
	}

	/** The drive or folder element at path, or null when it does not exist. */
	private static Element find(String path)
	{
		Element cur = drive(path);
		if (cur == null)
			return null;
		String rest = path.substring(cur.getAttribute("name").length());
		String sep = separator(cur);
		if (!rest.isEmpty() && !rest.startsWith(sep) && !cur.getAttribute("name").endsWith(sep))
			return null;
		for (String part : rest.split(sep.equals("\\") ? "\\\\" : "/"))
		{
			if (part.isEmpty())
				continue;
			cur = child(cur, part);
			if (cur == null)
				return null;
		}
		return cur;
	}
}
