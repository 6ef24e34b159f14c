/* Stand-in for the web-client host interface MutationProvider (see README, "Stand-ins"): a marker. */
package com.vmware.vise.data.mutation;

public interface MutationProvider {
}
