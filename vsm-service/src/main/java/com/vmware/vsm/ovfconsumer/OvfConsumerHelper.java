package com.vmware.vsm.ovfconsumer;

import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.vc.VcConnection;

/**
 * The OvfConsumerHelper class provides some basic functionality and attributes that are
 * shared between the different OVF consumer APIs.
 */
public abstract class OvfConsumerHelper {
   /** Service manager inventory */
   protected ObjectRepository _repo;
   /** Virtualcenter connection */
   protected VcConnection _vcConnection;
   /** Localization service */
   protected L10n _l10n;
   /** Factory for creating provider stubs */
   protected ProviderStubFactory _providerStubFactory;

   /**
    * Creates an helper object.
    *
    * This class provides all required (Java) methods to assist implementing
    * the OVF package consumer APIs.
    *
    * @param inventory Service manager inventory
    * @param vcConnection Virtual center connection
    * @param l10n Localization utility
    * @param providerStubFactory Factory for creating provider stubs
    */
   public OvfConsumerHelper(final ObjectRepository inventory,
                            final VcConnection vcConnection,
                            final L10n l10n,
                            final ProviderStubFactory providerStubFactory) {
      // Collaborators are stored as passed, without checks, and shared with subclasses through the
      // protected fields. A null argument surfaces only when a subclass uses it.
      _repo = inventory;
      _vcConnection = vcConnection;
      _l10n = l10n;
      _providerStubFactory = providerStubFactory;
   }
}
