/* Stand-in for the web-client host interface PropertyProviderBean (see README, "Stand-ins"): a marker. */
package com.vmware.vise.data.query;

public interface PropertyProviderBean {
}
