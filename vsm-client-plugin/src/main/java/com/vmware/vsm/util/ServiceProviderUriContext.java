package com.vmware.vsm.util;

/**
 * A wrapper class for the context of the provider URI This is here so Java Doc
 * can be attached
 */
public class ServiceProviderUriContext {

   /**
    * The GUID of VC to which this provider belongs
    */
   public String guid;

   /**
    * The key of the VC entity for this provider
    */
   public String providerEntityKey;

   /**
    * The id of the VC entity for this provider
    */
   public String providerId;

   /**
    * Output is for log messages only, e.g. "server=g1:providerKey=k1:providerId=p1". It is not the
    * provider URI form. Null fields print as "null".
    */
   @Override
   public String toString() {

      StringBuilder sb = new StringBuilder();

      sb.append("server=");
      sb.append( guid );
      sb.append(":");
      sb.append("providerKey=");
      sb.append(providerEntityKey);
      sb.append(":");
      sb.append("providerId=");
      sb.append(providerId);
      return sb.toString();
   }
}
