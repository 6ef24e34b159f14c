/*
 * Shared identifiers: the extension key, the XML namespace URIs that XmlBindings maps to fixed
 * prefixes, and an empty configuration document.
 */
package com.vmware.vsm;

public class VsmConstants {
    public static final String EXTENSION_KEY = "com.vmware.vim.vsm";
    public static final String VSERVICE_CONFIGURATION_NAMESPACE = "http://www.vmware.com/schema/vserviceconfiguration";
    public static final String VMW_NAMESPACE = "http://www.vmware.com/schema/ovf";
    public static final String VMWENV_NAMESPACE = "http://www.vmware.com/schema/ovfenv";
    public static final String PROVIDER_API_NAMESPACE = "http://www.vmware.com/schema/vserviceprovider";
    public static final String OVF_NAMESPACE = "http://schemas.dmtf.org/ovf/envelope/1";

    /**
     * A self-closing root element in the vService configuration namespace, with no children.
     */
    public static final String EMPTY_VSERVICE_CONFIGURATION = "<VServiceDependencyConfiguration xmlns=\"" + VSERVICE_CONFIGURATION_NAMESPACE + "\" />";
}
