/*
 * Public fields for a name, a position and an image id.
 */
package net.jaldanix.SDK;

public class DI_entity
{
	public String m_istrName = "";
	public int m_iPos = 0;
	public int m_img_id = 0;
}
