/*
 * Finds DOM elements in JAXB any-content lists that the OVF envelope namespace marks as required;
 * non-element entries are ignored.
 */
package com.vmware.vsm.utils;

import java.util.List;

import org.w3c.dom.Element;

public class XmlUtils {
    public static Boolean hasRequiredElements(List<Object> objectList) {
        if (objectList == null) {
            return false;
        }

        for (Object obj : objectList) {
            if (obj instanceof Element) {
                Element element = (Element) obj;
                if (isRequiredElement(element)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Appends the local name of each required element to reqEle without clearing it, and returns
     * whether any name was added; null input adds nothing.
     */
    public static Boolean getRequiredElements(List<Object> objectList, List<String> reqEle) {
        boolean found = false;
        if (objectList == null) {
            return false;
        }

        for (Object obj : objectList) {
            if (!(obj instanceof Element)) {
                continue;
            }

            Element element = (Element) obj;
            if (isRequiredElement(element)) {
                reqEle.add(element.getLocalName());
                found = true;
            }
        }

        return found;
    }

    public static Boolean isRequiredElement(Element element) {
        String required = element.getAttributeNS("http://schemas.dmtf.org/ovf/envelope/1", "required");
        // A missing attribute reads as an empty string, so elements are required by default, and
        // only the exact lower-case value false opts out.
        return !required.equals("false");
    }
}
