/*
 * Stand-in for the vmomi library's VmodlTypeMap (see README, "Stand-ins").
 * Maps a type name such as "VirtualMachine" to com.vmware.vim.binding.vim.VirtualMachine.
 */
package com.vmware.vim.vmomi.core.types;

public interface VmodlTypeMap {
   /** Returns null for an unknown name. */
   VmodlType getVmodlType(String typeName, VmomiService service);

   class Factory {
      public static VmodlTypeMap getTypeMap() {
         return (typeName, service) -> {
            Class<?> type;
            try {
               type = Class.forName("com.vmware.vim.binding.vim." + typeName);
            } catch (ClassNotFoundException e) {
               return null;
            }
            return new VmodlType() {
               @SuppressWarnings("unchecked")
               public <T> Class<T> getTypeClass() {
                  return (Class<T>) type;
               }
            };
         };
      }
   }
}
