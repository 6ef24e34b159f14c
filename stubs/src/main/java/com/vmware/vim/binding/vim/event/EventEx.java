/*
 * Stand-in for the vendor binding data object EventEx (see README, "Stand-ins").
 * An event posted to vCenter.
 */
package com.vmware.vim.binding.vim.event;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class EventEx extends DynamicDataImpl {
   private static final long serialVersionUID = 1L;

   private String eventTypeId;
   private String message;
   private String userName;
   private ManagedObjectReference entity;

   public String getEventTypeId() {
      return eventTypeId;
   }

   public void setEventTypeId(String eventTypeId) {
      this.eventTypeId = eventTypeId;
   }

   public String getMessage() {
      return message;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public ManagedObjectReference getEntity() {
      return entity;
   }

   public void setEntity(ManagedObjectReference entity) {
      this.entity = entity;
   }
}
