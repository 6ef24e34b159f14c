/*
 * Stand-in for the vmomi library's ClientConfiguration (see README, "Stand-ins").
 */
package com.vmware.vim.vmomi.client;

public interface ClientConfiguration {
}
