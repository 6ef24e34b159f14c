/*
 * String keys naming error conditions: a missing managed-object reference, an invalid clone
 * structure, provider lookup and bind failures, and an unsupported dependency-section element.
 */
package com.vmware.vsm;

public class ErrorKeys {
    public static final String POPULATE_MISSING_MOREF = "ovfConsumer.populate.missingMoRef";
    public static final String CLONE_INVALID_OST_STRUCTURE = "ovfConsumer.clone.invalidOstStructure";
    public static final String PROVIDER_NOT_FOUND = "provider.notFound";
    public static final String PROVIDER_BIND_FAILED = "provider.bindFailed";
    public static final String UNSUPPORTED_DEPENDENCY_SECTION = "dependencySection.unsupportedElement";
}
