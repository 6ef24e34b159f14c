/* Stand-in for the web-client host type VcService (see README, "Stand-ins"): the logged-in user's vCenter. */
package com.vmware.vise.vim.commons.vcservice;

public class VcService {
}
