/*
 * Stand-in for ksoap2's SoapObject, which no registry here serves: an XML element of a SOAP body,
 * with its namespace, name and ordered child properties. A child is either text (String) or a
 * nested SoapObject.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo property = new PropertyInfo();
		property.name = name;
		property.value = value;
		return addProperty(property);
	}

	public SoapObject addProperty(PropertyInfo property) {
		properties.add(property);
		return this;
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}
}
