/*
 * Stand-in for ksoap2's PropertyInfo, which no registry here serves: one named parameter of a
 * SOAP call.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object value;
}
