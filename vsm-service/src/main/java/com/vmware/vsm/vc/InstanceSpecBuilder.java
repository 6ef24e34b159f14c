package com.vmware.vsm.vc;

import com.vmware.vim.binding.vim.OvfConsumer;
import com.vmware.vim.binding.vim.VirtualApp;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.StringUtils;
import com.vmware.vsm.xml.vsm.EntityType;
import com.vmware.vsm.xml.vsm.InstanceSpecType;
import com.vmware.vsm.xml.vsm.PlatformType;
import com.vmware.vsm.xml.vsm.VirtualAppType;

/**
 * Builds the instance spec that tells a provider which entity a dependency belongs to: a VM or a
 * vApp (or, for an OVF envelope, a plain entity), its ovf id, its entity id, and on its platform
 * its moref and the resource pool it lives in, both as entity ids ("Type:value").
 */
public class InstanceSpecBuilder {

   /**
    * The spec of a consumer that exists in vCenter; the resource pool of a VM is its pool, that of
    * a vApp the pool or vApp holding it. Returns null for a key that names neither a VM nor a
    * vApp.
    */
   public static InstanceSpecType buildFromConsumer(String entityKey, VcConnection vc)
         throws NoVCenterConnection {
      ManagedObjectReference moRef = MoRefUtils.idToMoRef(entityKey);
      EntityType entity;
      String name;
      ManagedObjectReference pool;
      if (MoRefUtils.isVm(moRef)) {
         VirtualMachine vm = (VirtualMachine) vc.createStub(moRef);
         entity = XmlBindings.VSM_FACTORY.createVirtualMachineType();
         name = vm.getName();
         pool = vm.getResourcePool();
      } else if (MoRefUtils.isVApp(moRef)) {
         VirtualApp vApp = (VirtualApp) vc.createStub(moRef);
         entity = XmlBindings.VSM_FACTORY.createVirtualAppType();
         name = vApp.getName();
         pool = vApp.getParent();
      } else {
         return null;
      }
      // An entity not deployed from an OVF package has no ovf id; its name stands in for it.
      return build(entity, name, entityKey, entityKey,
            pool == null ? null : MoRefUtils.moRefToId(pool));
   }

   /**
    * The spec of an OST node: a VirtualSystem gives a VM, a VirtualSystemCollection a vApp, the
    * envelope a plain entity. The node's entity is its moref, except for the envelope, whose
    * entity is the resource pool (or vApp) the package goes into. Other resource pools come from
    * the parents, see ensureChildResourcePool.
    */
   public static InstanceSpecType buildFromOst(OvfConsumer.OstNode node) {
      // Not deployed yet: no entity, so neither an entity id nor a moref is written.
      String moRef = node.getEntity() == null ? null : MoRefUtils.moRefToId(node.getEntity());
      String type = node.getType();
      if (OvfConsumer.OstNodeType.virtualSystem.toString().equals(type)) {
         return build(XmlBindings.VSM_FACTORY.createVirtualMachineType(), node.getId(), moRef,
               moRef, null);
      }
      if (OvfConsumer.OstNodeType.virtualSystemCollection.toString().equals(type)) {
         return build(XmlBindings.VSM_FACTORY.createVirtualAppType(), node.getId(), moRef,
               moRef, null);
      }
      return build(XmlBindings.VSM_FACTORY.createEntityType(), node.getId(), moRef, null,
            moRef);
   }

   /**
    * Gives a child without a resource pool the one its parent offers: a deployed vApp parent
    * holds its children itself, any other parent passes on its own resource pool.
    */
   public static void ensureChildResourcePool(InstanceSpecType parent, InstanceSpecType child) {
      PlatformType platform = child.getEntity().getPlatform();
      if (!StringUtils.isNullOrEmpty(platform.getResourcePool())) {
         return;
      }
      EntityType parentEntity = parent.getEntity();
      String parentMoRef = getMoRef(parentEntity);
      if (parentEntity instanceof VirtualAppType && !StringUtils.isNullOrEmpty(parentMoRef)) {
         platform.setResourcePool(parentMoRef);
      } else {
         platform.setResourcePool(getResourcePool(parentEntity));
      }
   }

   /** The entity's resource pool as an entity id, or null if unknown. */
   public static String getResourcePool(EntityType entity) {
      return entity.getPlatform() == null ? null : entity.getPlatform().getResourcePool();
   }

   /** The entity's moref as an entity id, or null if it is not deployed yet. */
   public static String getMoRef(EntityType entity) {
      return entity.getPlatform() == null ? null : entity.getPlatform().getMoRef();
   }

   private static InstanceSpecType build(EntityType entity, String ovfId, String entityId,
         String moRef, String resourcePool) {
      PlatformType platform = XmlBindings.VSM_FACTORY.createPlatformType();
      platform.setMoRef(moRef);
      platform.setResourcePool(resourcePool);
      entity.setPlatform(platform);
      entity.setOvfId(ovfId);
      entity.setEntityId(entityId);
      InstanceSpecType ispec = XmlBindings.VSM_FACTORY.createInstanceSpecType();
      ispec.setEntity(entity);
      return ispec;
   }
}
