/*
 * Stand-in for the vendor binding managed object PropertyCollector (see README, "Stand-ins").
 * Its nested data objects describe filters, retrieval results and update sets.
 */
package com.vmware.vim.binding.vmodl.query;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface PropertyCollector extends ManagedObject {
   /** Returns the reference of the new filter. */
   ManagedObjectReference createFilter(FilterSpec spec, boolean partialUpdates) throws InvalidProperty;

   /** Blocks until something changed since version (null: everything); options is unused. */
   UpdateSet waitForUpdatesEx(String version, Object options) throws InvalidCollectorVersion;

   RetrieveResult retrievePropertiesEx(FilterSpec[] specSet, RetrieveOptions options) throws InvalidProperty;

   public static class FilterSpec extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private PropertySpec[] propSet;
      private ObjectSpec[] objectSet;

      public PropertySpec[] getPropSet() {
         return propSet;
      }

      public void setPropSet(PropertySpec[] propSet) {
         this.propSet = propSet;
      }

      public ObjectSpec[] getObjectSet() {
         return objectSet;
      }

      public void setObjectSet(ObjectSpec[] objectSet) {
         this.objectSet = objectSet;
      }
   }

   public static class PropertySpec extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private TypeNameImpl type;
      private Boolean all;
      private String[] pathSet;

      public TypeNameImpl getType() {
         return type;
      }

      public void setType(TypeNameImpl type) {
         this.type = type;
      }

      public Boolean getAll() {
         return all;
      }

      public void setAll(Boolean all) {
         this.all = all;
      }

      public String[] getPathSet() {
         return pathSet;
      }

      public void setPathSet(String[] pathSet) {
         this.pathSet = pathSet;
      }
   }

   /**
    * This stub's ObjectSpec has no selectSet of traversal specs, unlike the vSphere API's
    * ObjectSpec.
    */
   public static class ObjectSpec extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private ManagedObjectReference obj;
      private Boolean skip;

      public ManagedObjectReference getObj() {
         return obj;
      }

      public void setObj(ManagedObjectReference obj) {
         this.obj = obj;
      }

      public Boolean getSkip() {
         return skip;
      }

      public void setSkip(Boolean skip) {
         this.skip = skip;
      }
   }

   /**
    * Carries no maxObjects, unlike the vSphere API's RetrieveOptions, where it caps how many
    * objects one retrieval returns.
    */
   public static class RetrieveOptions extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;
   }

   /**
    * Has no token, unlike the vSphere API's RetrieveResult, whose token lets a caller continue a
    * large retrieval in pages.
    */
   public static class RetrieveResult extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private ObjectContent[] objects;

      public ObjectContent[] getObjects() {
         return objects;
      }

      public void setObjects(ObjectContent[] objects) {
         this.objects = objects;
      }
   }

   public static class ObjectContent extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private ManagedObjectReference obj;
      private DynamicProperty[] propSet;

      public ManagedObjectReference getObj() {
         return obj;
      }

      public void setObj(ManagedObjectReference obj) {
         this.obj = obj;
      }

      public DynamicProperty[] getPropSet() {
         return propSet;
      }

      public void setPropSet(DynamicProperty[] propSet) {
         this.propSet = propSet;
      }
   }

   /**
    * Has no truncated flag, unlike the vSphere API's UpdateSet.
    */
   public static class UpdateSet extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private String version;
      private FilterUpdate[] filterSet;

      public String getVersion() {
         return version;
      }

      public void setVersion(String version) {
         this.version = version;
      }

      public FilterUpdate[] getFilterSet() {
         return filterSet;
      }

      public void setFilterSet(FilterUpdate[] filterSet) {
         this.filterSet = filterSet;
      }
   }

   public static class FilterUpdate extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private ObjectUpdate[] objectSet;

      public ObjectUpdate[] getObjectSet() {
         return objectSet;
      }

      public void setObjectSet(ObjectUpdate[] objectSet) {
         this.objectSet = objectSet;
      }
   }

   public static class ObjectUpdate extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private Kind kind;
      private ManagedObjectReference obj;
      private Change[] changeSet;

      public Kind getKind() {
         return kind;
      }

      public void setKind(Kind kind) {
         this.kind = kind;
      }

      public ManagedObjectReference getObj() {
         return obj;
      }

      public void setObj(ManagedObjectReference obj) {
         this.obj = obj;
      }

      public Change[] getChangeSet() {
         return changeSet;
      }

      public void setChangeSet(Change[] changeSet) {
         this.changeSet = changeSet;
      }

      public enum Kind {
         modify, enter, leave
      }

      @Override
      public String toString() {
         return "ObjectUpdate(" + kind + ", " + obj + ", " + java.util.Arrays.toString(changeSet) + ")";
      }
   }

   public static class Change extends DynamicDataImpl {
      private static final long serialVersionUID = 1L;

      private String name;
      private Op op;
      private Object val;

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public Op getOp() {
         return op;
      }

      public void setOp(Op op) {
         this.op = op;
      }

      public Object getVal() {
         return val;
      }

      public void setVal(Object val) {
         this.val = val;
      }

      /**
       * The vSphere API's Op also has indirectRemove, which this stub lacks.
       */
      public enum Op {
         add, remove, assign
      }

      @Override
      public String toString() {
         return "Change(" + name + ", " + op + ", " + val + ")";
      }
   }
}
