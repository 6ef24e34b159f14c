/**
 * Sets the default XML namespace for this package's JAXB bindings, and makes locally declared
 * elements namespace-qualified.
 */
@XmlSchema(namespace = "http://www.vmware.com/schema/vservice/ExtensionVService", elementFormDefault = XmlNsForm.QUALIFIED)
package com.vmware.vsm.xml.evs;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
