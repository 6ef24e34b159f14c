/* Stand-in for the web-client host type PropertyValue (see README, "Stand-ins"): one property of one object. */
package com.vmware.vise.data.query;

public class PropertyValue {
   public Object resourceObject;
   public Object value;
}
