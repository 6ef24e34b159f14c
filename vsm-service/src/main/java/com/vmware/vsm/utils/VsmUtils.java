/*
 * Builds the OVF consumer faults that VSM reports, each stamped with the com.vmware.vim.vsm key
 * and the current extension name. That name is shared static state behind synchronized accessors.
 * It reads as the default vService Manager until it is set, and setting it to null restores the
 * default.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.vim.fault.OvfConsumerFault;
import com.vmware.vim.binding.vim.fault.OvfConsumerPowerOnFault;
import com.vmware.vim.binding.vim.fault.OvfConsumerValidationFault;

public class VsmUtils {
    private static final String DEFAULT_VSM_EXTENSION_NAME = "vService Manager";
    private static String _vsmExtensionName;

    public static synchronized String getVsmExtensionName() {
        return _vsmExtensionName == null ? DEFAULT_VSM_EXTENSION_NAME : _vsmExtensionName;
    }

    public static synchronized void setVsmExtensionName(String name) {
        _vsmExtensionName = name;
    }

    public static OvfConsumerFault createOvfConsumerFault(String errorKey, Object[] params, L10n l10n){
        // Message keys get an l10n. prefix, so dependencySection.unsupportedElement is looked up
        // as l10n.dependencySection.unsupportedElement, while the unprefixed key stays on the
        // fault.
        String message = l10n.localize("l10n." + errorKey, params);

        return createOvfConsumerFault(errorKey, message);
    }

    public static OvfConsumerFault createOvfConsumerFault(String errorKey, String message){
        return new OvfConsumerFault(
                "com.vmware.vim.vsm",
                getVsmExtensionName(),
                errorKey,
                message,
                null);
    }

    public static OvfConsumerPowerOnFault createOvfConsumerPowerOnFault(
            String description){
        return new OvfConsumerPowerOnFault(
                "com.vmware.vim.vsm",
                getVsmExtensionName(),
                description);
    }

    public static OvfConsumerValidationFault createOvfConsumerValidationFault(
            String errorKey,
            Object[] params,
            L10n l10n){

        String message
                = l10n.localize("l10n." + errorKey, params);

        // Only the localized message is kept, because the validation fault carries no error key.
        return createOvfConsumerValidationFault(message);
    }

    public static OvfConsumerValidationFault createOvfConsumerValidationFault(
            String message){
        return new OvfConsumerValidationFault(
                "com.vmware.vim.vsm",
                getVsmExtensionName(),
                message);
    }
}
