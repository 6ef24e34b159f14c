/*
 * Stand-in for the vendor binding version marker version8 (see README, "Stand-ins").
 * Names the API version a client speaks.
 */
package com.vmware.vim.binding.vim.version.internal;

public interface version8 {
}
