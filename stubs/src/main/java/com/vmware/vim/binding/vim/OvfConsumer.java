/*
 * Stand-in for the vendor binding managed object OvfConsumer (see README, "Stand-ins").
 * The callbacks vCenter makes on an OVF consumer extension during OVF deployment and export; each in a Future and a plain form.
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vim.fault.OvfConsumerPowerOnFault;
import com.vmware.vim.vmomi.core.Future;

public interface OvfConsumer extends ManagedObject {
   void annotateOst(Context context, OstNode sourceOst, OstNode annotatedOst, KeyValue[] msgBundle,
         Future<OstResult> f);

   OstResult annotateOst(Context context, OstNode sourceOst, OstNode annotatedOst, KeyValue[] msgBundle);

   void validateInstantiationOst(Context context, OstNode instantiationOst, Future<Void> f);

   void validateInstantiationOst(Context context, OstNode instantiationOst);

   void registerEntities(Context context, OstNode entityOst, Future<Void> f);

   void registerEntities(Context context, OstNode entityOst);

   void unregisterEntities(Context context, ManagedObjectReference[] entity, Future<Void> f);

   void unregisterEntities(Context context, ManagedObjectReference[] entity);

   void cloneEntities(Context context, OstNode sourceOst, OstNode cloneOst, Future<Void> f);

   void cloneEntities(Context context, OstNode sourceOst, OstNode cloneOst);

   void populateEntityOst(Context context, OstNode entityOst, Future<OstResult> f);

   OstResult populateEntityOst(Context context, OstNode entityOst);

   void retrievePublicOvfEnvironmentSections(Context context, ManagedObjectReference vm,
         ManagedObjectReference parent, Future<String[]> f);

   String[] retrievePublicOvfEnvironmentSections(Context context, ManagedObjectReference vm,
         ManagedObjectReference parent);

   void notifyPowerOn(Context context, ManagedObjectReference vm, ManagedObjectReference parent,
         Future<String[]> f);

   String[] notifyPowerOn(Context context, ManagedObjectReference vm, ManagedObjectReference parent)
         throws OvfConsumerPowerOnFault;

   /** The kinds of OST node; toString() gives the node type string. */
   enum OstNodeType {
      envelope, virtualSystem, virtualSystemCollection
   }

   /** Who calls: the vCenter session of the user, the user and the user's locale. */
   public static class Context extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private String sessionId;
      private String userName;
      private String locale;

      public String getSessionId() {
         return sessionId;
      }

      public void setSessionId(String sessionId) {
         this.sessionId = sessionId;
      }

      public String getUserName() {
         return userName;
      }

      public void setUserName(String userName) {
         this.userName = userName;
      }

      public String getLocale() {
         return locale;
      }

      public void setLocale(String locale) {
         this.locale = locale;
      }
   }

   /** A node of an OVF section tree (OST): an envelope, virtual system or collection. */
   public static class OstNode extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private String id;
      private String type;
      private ManagedObjectReference entity;
      private OvfSection[] section;
      private OstNode[] child;

      public String getId() {
         return id;
      }

      public void setId(String id) {
         this.id = id;
      }

      public String getType() {
         return type;
      }

      public void setType(String type) {
         this.type = type;
      }

      public ManagedObjectReference getEntity() {
         return entity;
      }

      public void setEntity(ManagedObjectReference entity) {
         this.entity = entity;
      }

      public OvfSection[] getSection() {
         return section;
      }

      public void setSection(OvfSection[] section) {
         this.section = section;
      }

      public OstNode[] getChild() {
         return child;
      }

      public void setChild(OstNode[] child) {
         this.child = child;
      }
   }

   /** One OVF section as XML; OvfConsumer_Impl.OvfSectionImpl holds it. */
   public interface OvfSection extends DynamicData {
      int getLineNumber();

      void setLineNumber(int lineNumber);

      String getXml();

      void setXml(String xml);
   }

   /** A resulting tree and the faults found; OvfConsumer_Impl.OstResultImpl holds it. */
   public interface OstResult extends DynamicData {
      OstNode getTree();

      void setTree(OstNode tree);

      Exception[] getError();

      void setError(Exception[] error);
   }
}
