/* Stand-in for the web-client host utility QueryUtil (see README, "Stand-ins"): hands on to the DataService. */
package com.vmware.vise.data.query;

public class QueryUtil {
   public static PropertyValue[] getProperties(DataService dataService, Object[] objects, String[] properties) {
      return dataService.getProperties(objects, properties);
   }
}
