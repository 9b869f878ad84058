/*
 * Declares an empty class with no fields or methods.
 */
package net.jaldanix.IPSTools;

public class DeviceInfo
{
}
