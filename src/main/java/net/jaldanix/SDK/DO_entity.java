/*
 * Declares an empty class with no fields or methods.
 */
package net.jaldanix.SDK;

public class DO_entity
{
}
