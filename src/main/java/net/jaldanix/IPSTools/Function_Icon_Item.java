/*
 * Read-only pair of a label and an image resource id, shown by Function_Icon_Adapter.
 */
package net.jaldanix.IPSTools;

public class Function_Icon_Item
{
	private String m_strText;
	private int m_nImageRes;

	public Function_Icon_Item(String text, int imageRes)
	{
		m_strText = text;
		m_nImageRes = imageRes;
	}

	public String getText()
	{
		return m_strText;
	}

	public int getImageRes()
	{
		return m_nImageRes;
	}
}
