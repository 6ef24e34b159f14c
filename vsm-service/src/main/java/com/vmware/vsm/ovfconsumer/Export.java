package com.vmware.vsm.ovfconsumer;

import com.vmware.vim.binding.impl.vim.OvfConsumer_Impl;
import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.fault.OvfConsumerFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vsm.ProviderStubFactory;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.model.Consumer;
import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.utils.ArrayUtils;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.VsmUtils;
import com.vmware.vsm.vc.VcConnection;
import com.vmware.vsm.xml.vsm.MsgType;
import com.vmware.vsm.xml.vsm.VServiceDependencySectionType;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

/**
 * Provides all OVF consumer APIs related to the
 * virtual machine OVF export scenario.
 */
public class Export extends OvfConsumerHelper {
   /**
    * Creates an export object.
    *
    * This class provides all required (Java) methods to assist implementing
    * the OVF consumer APIs related to virtual machine OVF export.
    *
    * @param inventory VSM inventory
    * @param vcConnection Virtual center connection
    * @param l10n Localization utility
    * @param providerStubFactory Factory for creating provider stubs
    */
   public Export(final ObjectRepository inventory,
                 final VcConnection vcConnection,
                 final L10n l10n,
                 final ProviderStubFactory providerStubFactory) {
       super(inventory, vcConnection, l10n, providerStubFactory);
   }

   /** Helper method to populate a single node of the tree. */
   private void populateNode(OvfConsumer.OstNode node, List<OvfConsumerFault> errors)
                             throws JAXBException {
      // The envelope node gets no sections, but populateTree still visits its children.
      if (node.getType().equals(OvfConsumer.OstNodeType.envelope.toString())) {
         // No vService information is created for the envelope.
         return;
      }
      final ManagedObjectReference moRef = node.getEntity();
      // A node without an entity reference adds a fault to errors and is skipped. The remaining
      // nodes are still populated.
      if (moRef == null) {
         errors.add(VsmUtils.createOvfConsumerFault("ovfConsumer.populate.missingMoRef",
                                                    null, _l10n));
         return;
      }

      // Get dependencies of entity
      final String id = MoRefUtils.moRefToId(moRef);
      // An entity absent from the repository keeps its existing sections unchanged.
      final Consumer consumer = _repo.getConsumer(id);
      if (consumer == null) {
         // Entity probably has no dependencies
         return;
      }

      // Existing sections are kept. One section per dependency is appended after them, and the
      // node's array is replaced at the end.
      final List<OvfConsumer.OvfSection> sections =
         new LinkedList<OvfConsumer.OvfSection>(ArrayUtils.asList(node.getSection()));
      for (Dependency dep : consumer.getDependencies()) {
         final VServiceDependencySectionType ovfSection = 
            vsmDependencyToOvfSection(dep);
         final JAXBElement<VServiceDependencySectionType> sectionElement =
            XmlBindings.VSM_FACTORY.createVServiceDependencySection(ovfSection);
         // A JAXBException from marshalling propagates out of populateEntityOst, and the future is
         // then left uncompleted.
         final String xml = XmlBindings.marshalToFragment(sectionElement);
         final OvfConsumer.OvfSection ovfConsumerSection = new OvfConsumer_Impl.OvfSectionImpl();
         ovfConsumerSection.setLineNumber(0);
         ovfConsumerSection.setXml(xml);
         sections.add(ovfConsumerSection);
      }
      node.setSection(sections.toArray(new OvfConsumer.OvfSection[] {}));
   }

   /** Helper method to convert a dependency to an OVF section of a vService dependency. */
   private static VServiceDependencySectionType vsmDependencyToOvfSection(final Dependency dep) {
      VServiceDependencySectionType ovfSection = XmlBindings.VSM_FACTORY.createVServiceDependencySectionType();

      ovfSection.setId(dep.getId());
      // Info is always this fixed text. Name and description are wrapped as message values.
      ovfSection.setInfo(createMsgType("A vService dependency"));
      ovfSection.setName(createMsgType(dep.getName()));
      ovfSection.setType(dep.getVServiceType());
      ovfSection.setDescription(createMsgType(dep.getDescription()));
      ovfSection.setConfiguration(dep.getConfiguration());
      ovfSection.setRequired(dep.isRequired());

      return ovfSection;
   }

   /** Helper method to create ovf section message values. */
   private static MsgType createMsgType(final String val) {
      MsgType msg = XmlBindings.VSM_FACTORY.createMsgType();
      msg.setValue(val);
      return msg;
   }

   /** Helper method to populate a tree. */
   private void populateTree(final OvfConsumer.Context ctx, OvfConsumer.OstNode root, List<OvfConsumerFault> errors)
                             throws JAXBException {
      // Pre-order traversal: a node is populated before its children.
      populateNode(root, errors);
      for (OvfConsumer.OstNode node : ArrayUtils.asList(root.getChild())) {
         populateTree(ctx, node, errors);
      }
   }

   /**
    * Populates an OST. To be called by virtual center prior to the actual export process.
    */
   public void populateEntityOst(final OvfConsumer.Context ctx,
                                 final OvfConsumer.OstNode ost,
                                 final Future<OvfConsumer.OstResult> f)
                                 throws JAXBException {
      // Faults from all nodes are collected. The future is set normally with the tree and these
      // faults, even when some nodes failed.
      List<OvfConsumerFault> errors = new LinkedList<OvfConsumerFault>();
      populateTree(ctx, ost, errors);
      OvfConsumer.OstResult res = new OvfConsumer_Impl.OstResultImpl();
      res.setTree(ost);
      res.setError(errors.toArray(new Exception[] { }));
      f.set(res);
   }
}
