/*
 * Looks up the VMODL version registered for a class in the VmodlVersionMap its factory supplies.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

public class VersionFinder {
    public VmodlVersion findVersion(@SuppressWarnings("rawtypes") Class clazz) {
        return VmodlVersionMap.Factory.getVmodlVersionMap().getVersion(clazz);
    }
}
