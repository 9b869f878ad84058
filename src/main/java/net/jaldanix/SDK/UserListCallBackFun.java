/*
 * Called by UserDetailContentHandler once a user-list document has been fully parsed.
 */
package net.jaldanix.SDK;

public interface UserListCallBackFun
{
	void OnGetUserList();
}
