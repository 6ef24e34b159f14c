/*
 * Declares the three calls made to a provider service, which validate a configuration against an
 * instance spec, bind a dependency and unbind it, together with the checked exceptions they
 * report. ProviderNotAccessible and InvalidProviderResponse share the abstract
 * ProviderCallbackException base, so a caller can handle each case separately or catch both
 * through the base type.
 */
package com.vmware.vsm.model;

import com.vmware.vsm.xml.vsm.BindDependencyResultType;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;

/**
 * Interface to be implemented for communication with
 * the individual providers
 */
public interface ProviderCallbackStub {

   /**
    * Validation request
    * @throws InvalidProviderResponse
    * @throws ProviderNotAccessible
    */
   ValidateBindingResultType validate(VServiceConfigurationType configuration, InstanceSpecType ispec) throws InvalidProviderResponse, ProviderNotAccessible;

   /**
    * Binding request
    * @throws InvalidProviderResponse
    * @throws ProviderNotAccessible
    */
   BindDependencyResultType bindDependency(Dependency dependency) throws ProviderNotAccessible, InvalidProviderResponse;

   /**
    * Unbinding request
    * @throws ProviderNotAccessible
    */
   void unbindDependency(Dependency dependency) throws ProviderNotAccessible;

   /**
    * As members of an interface these classes are implicitly public and static, so they are
    * created without any stub instance.
    */
   public abstract class ProviderCallbackException extends Exception  {
      private static final long serialVersionUID = 1L;
      public ProviderCallbackException() {
         super();
      }
      public ProviderCallbackException(Exception inner) {
         super(inner);
      }
      public ProviderCallbackException(String message) {
         super(message);
      }
   }

   public class ProviderNotAccessible extends ProviderCallbackException {
      private static final long serialVersionUID = 1L;
      public ProviderNotAccessible(Exception inner) {
         super(inner);
      }
      public ProviderNotAccessible(String message) {
         super(message);
      }
   }

   /**
    * Has only the implicit no-argument constructor, so it carries neither a message nor a cause
    * and its type alone tells the caller what failed.
    */
   public class InvalidProviderResponse extends ProviderCallbackException {
      private static final long serialVersionUID = 1L;
   }
}
