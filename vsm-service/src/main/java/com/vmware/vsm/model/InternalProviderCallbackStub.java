/*
 * Adapts an InternalProvider to ProviderCallbackStub by forwarding each call in-process, passing
 * the calling thread's locale as an argument where the external stub puts it into the XML request.
 * There is no callback URL check, no marshalling and no validation of results here; whatever the
 * provider returns or throws reaches the caller unchanged.
 */
package com.vmware.vsm.model;

import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.xml.vsm.BindDependencyResultType;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InternalProviderCallbackStub implements ProviderCallbackStub {

   private static Log _logger = LogFactory.getLog(InternalProviderCallbackStub.class);

   private InternalProvider _provider;

   public InternalProviderCallbackStub(InternalProvider provider) {
      _provider = provider;
   }

   public BindDependencyResultType bindDependency(Dependency d) {
      // The guard keeps the toString calls on the provider and dependency from running when debug
      // logging is off.
      if (_logger.isDebugEnabled())
         _logger.debug("Calling BindDependency on internal provider: " + _provider.toString()
            + " with dependency: " + d.toString());
      return _provider.bindDependency(d, L10n.getThreadLocale());
   }

   public void unbindDependency(Dependency d) {
      if (_logger.isDebugEnabled())
         _logger.debug("Calling UnbindDependency on internal provider: " + _provider.toString()
            + " with dependency: " + d.toString());
      _provider.unbindDependency(d, L10n.getThreadLocale());
   }

   public ValidateBindingResultType validate(VServiceConfigurationType configuration, InstanceSpecType ispec) {
      if (_logger.isDebugEnabled())
         _logger.debug("Calling Validate on internal provider: " + _provider.toString());
      // Unlike the external stub, the result is not checked for unsupported elements before it is
      // returned.
      return _provider.validate(configuration, ispec, L10n.getThreadLocale());
   }
}
