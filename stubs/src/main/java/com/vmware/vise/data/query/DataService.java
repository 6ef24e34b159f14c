/* Stand-in for the web-client host interface DataService (see README, "Stand-ins"): the host's property source. */
package com.vmware.vise.data.query;

public interface DataService {
   /** One value per object and property found; objects or properties it does not know are left out. */
   PropertyValue[] getProperties(Object[] objects, String[] properties);
}
