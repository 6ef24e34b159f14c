package com.vmware.vsm.vc;

import com.vmware.vim.binding.impl.vim.vApp.VmConfigSpecImpl;
import com.vmware.vim.binding.impl.vim.vm.ConfigSpecImpl;
import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vim.AuthorizationManager;
import com.vmware.vim.binding.vim.Extension;
import com.vmware.vim.binding.vim.ExtensionManager;
import com.vmware.vim.binding.vim.KeyValue;
import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.Task;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.VirtualApp;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vim.event.EventEx;
import com.vmware.vim.binding.vim.event.EventManager;
import com.vmware.vim.binding.vim.fault.InvalidEvent;
import com.vmware.vim.binding.vim.fault.InvalidName;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;
import com.vmware.vim.binding.vim.fault.NotFound;
import com.vmware.vim.binding.vim.fault.VimFault;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.vApp.VmConfigSpec;
import com.vmware.vim.binding.vim.vm.ConfigInfo;
import com.vmware.vim.binding.vim.vm.ConfigSpec;
import com.vmware.vim.binding.vim.vm.RuntimeInfo;
import com.vmware.vim.binding.vmodl.DynamicProperty;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.SystemError;
import com.vmware.vim.binding.vmodl.query.InvalidProperty;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vsm.utils.MoRefUtils;
import com.vmware.vsm.utils.ThreadUtils;

import java.util.LinkedList;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides API to invoke vCenter operations.
 */
public class VCenterFunctionInvoker
{
   private static Log _logger = LogFactory.getLog( VCenterFunctionInvoker.class );

   private static final String VCENTER_FQDN =
         "VirtualCenter.FQDN";
   private static final String VCENTER_MANAGED_IP =
         "VirtualCenter.ManagedIP";
   private static final String VCENTER_AUTO_MANAGED_IPV4 =
         "VirtualCenter.AutoManagedIPV4";
   private static final String VCENTER_AUTO_MANAGED_IPV6 =
         "VirtualCenter.AutoManagedIPV6";

   /**
    * In seconds; waitForTask multiplies by 1000, so this gives a deadline of 20000 ms.
    */
   private static final int ENABLE_VAPP_OPTIONS_TIMEOUT = 20; // 20 seconds

   private Client _client;
   private ServiceInstanceContent _sic;

   VCenterFunctionInvoker(Client client, ServiceInstanceContent sic) {
      _client = client;
      _sic = sic;
   }

   /**
    * @return api version
    */
   public String getApiVersion()
   {
      return _sic.getAbout().getApiVersion();
   }

   public Locale getDefaultLocale()
   {
      String locale = getSessionManager().getDefaultLocale();
      // The whole locale string becomes the language part; no country or variant is split out of
      // it.
      return new Locale(locale);
   }

   public ManagedObjectReference getRootFolder()
   {
      return _sic.getRootFolder();
   }

   public KeyValue[] queryExtensionData(String[] keys)
   {
      ExtensionManager extensionManager = getExtensionManager();
      return extensionManager.queryExtensionData(keys);
   }

   public void updateExtensionData(KeyValue[] data)
   {
      ExtensionManager extensionManager = getExtensionManager();
      extensionManager.updateExtensionData(data);
   }

   public Extension[] getExtensions()
   {
      ExtensionManager em = getExtensionManager();
      return em.getExtensionList();
   }

   public void clearExtensionData(String[] keys)
   {
      ExtensionManager extensionManager = getExtensionManager();
      extensionManager.clearExtensionData(keys);
   }

   public void registerExtension(Extension extension)
   {
      ExtensionManager extensionManager = getExtensionManager();
      extensionManager.registerExtension(extension);
   }

   /**
    * Record the serialized extension certificate in the VC extension manager
    * @param certificate
    */
   public void setExtensionCertificate(String extensionKey, String certificate) {
      ExtensionManager extensionManager = getExtensionManager();

      try {
         // Both checked faults are logged and rethrown as a generic SystemError, so callers never
         // see the original fault type.
         extensionManager.setCertificate(extensionKey, certificate);
      } catch(NoClientCertificate ncc) {
         _logger.error("Updating the certificate threw NoClientCertificate even though certificatePem was set.");
         throw new SystemError("Internal system error");
      } catch(NotFound nf) {
         _logger.error("NotFound thrown by ExtensionManager.setCertificate even though we just registered the extension.");
         throw new SystemError("Internal system error");
      }
   }

   public PropertyCollector createPropertyFilter(PropertyCollector.FilterSpec filterSpec)
         throws InvalidProperty
   {
      PropertyCollector propertyCollector = _client.createStub(
            PropertyCollector.class,
            _sic.getPropertyCollector());

      // A new collector stub is made on every call and returned with the filter attached. true
      // asks for partial updates, so a change to one extension arrives as a nested path such as
      // extensionList["key"] rather than as the whole list.
      propertyCollector.createFilter(filterSpec, true);
      return propertyCollector;
   }

   /**
    * Determine if a VM is in the powered off state (but not 'powering on' as a task),
    * or if a vApp is stopped and not suspended.
    *
    * @param moRef Managed object reference to a VM or a vApp
    * @return true if the VM is in the 'powered off' state or the vApp is stopped
    * @throws ManagedObjectNotFound Thrown if the specified VM or vApp no longer exists
    */
   public boolean isStoppedVmOrVApp(ManagedObjectReference moRef)
   {
      if (MoRefUtils.isVm(moRef))
      {
         try
         {
            VirtualMachine vm = _client.createStub(VirtualMachine.class, moRef);
            RuntimeInfo ri = vm.getRuntime();

            // Any state other than poweredOff, including suspended, counts as not stopped.
            if (ri.getPowerState() != VirtualMachine.PowerState.poweredOff)
            {
               return false;
            }

            // We may be between power off state and power on state.
            // Determine if there is a task in progress and check its name
            if (!hasCurrentTask(vm, "powerOn"))
            {
               return true;
            }

            return false;
         }
         catch (ManagedObjectNotFound mionf) {
            // Rethrown explicitly so that it is not swallowed by the generic
            // handler below, which would report the VM as not stopped.
            throw mionf;
         }
         catch (Throwable t)
         {
            // Any other failure is reported as not stopped, so a VM whose state cannot be read is
            // never taken for a stopped one.
            if (_logger.isWarnEnabled())
            {
               _logger.warn("Unable to get runtime info for VM '" + moRef + "': " + t.getMessage());
            }

            return false;
         }
      }
      else if (MoRefUtils.isVApp(moRef))
      {
         try
         {
            VirtualApp vApp = _client.createStub(VirtualApp.class, moRef);
            VirtualApp.Summary summary = (VirtualApp.Summary)vApp.getSummary();
            VirtualApp.VAppState state = summary.getVAppState();

            return state == VirtualApp.VAppState.stopped && !summary.isSuspended();
         }
         catch (ManagedObjectNotFound mionf) {
            // Rethrown to tell the caller the vApp has actually been deleted.
            throw mionf;
         }
         catch (Throwable t)
         {
            if (_logger.isWarnEnabled())
            {
               _logger.warn("Unable to get vApp state for vApp '" + moRef + "': " + t.getMessage());
            }

            return false;
         }
      }
      else
      {
         // Other object types give false rather than an exception, unlike getEntityName.
         if (_logger.isErrorEnabled())
         {
            _logger.error("Managed object '" + moRef + "' is not a VM or a vApp.");
         }

         return false;
      }
   }

   /**
    * Check if a session is active in vCenter given a session ID and user.
    *
    * @param sessionId Identifier for the vcenter user
    * @param userName  User associated with sessionId
    * @return True if the session is active in vCenter and the sessionId
    * matches the user name.
    */
   public boolean isSessionActive(String sessionId, String userName)
   {
      return getSessionManager().sessionIsActive(sessionId, userName);
   }

   /**
    * Enable the use of guest properties on ovf in a freshly provisioned VM.
    *
    * Use a 20 second timeout when waiting for the reconfigure task to complete on the VM.
    *
    * @param moRef MoRef of the VM
    * @return True if the reconfigure task was successful, false otherwise.
    */
   public boolean enableVAppOptions(ManagedObjectReference moRef)
   {
      try
      {
         if (!MoRefUtils.isVm(moRef))
         {
            if (_logger.isErrorEnabled())
            {
               _logger.error("Managed object '" + moRef + "' is not a VM.");
            }

            return false;
         }

         VirtualMachine vm = _client.createStub(VirtualMachine.class, moRef);

         // Skip the reconfigure if ovf options are already enabled, so check the VM's configInfo first.
         ConfigInfo configInfo = vm.getConfig();

         if (configInfo == null)
         {
            if (_logger.isErrorEnabled())
            {
               _logger.error(
                     "Virtual machine '" + moRef +
                     "' has no configuration. This may happen when the VM is in the process of being created.");
            }

            return false;
         }

         // A non-null vApp config means the options are already on; the VM is left unchanged and
         // true is returned.
         if (configInfo.getVAppConfig() != null)
         {
            return true;
         }

         ConfigSpec configSpec = new ConfigSpecImpl();
         VmConfigSpec vmConfigSpec = new VmConfigSpecImpl();

         String[] transports = { "iso" };

         vmConfigSpec.setOvfEnvironmentTransport(transports);
         configSpec.setVAppConfig(vmConfigSpec);

         try
         {
            TaskInfo taskInfo = waitForTask(vm.reconfigure(configSpec), ENABLE_VAPP_OPTIONS_TIMEOUT);

            // null means the 20-second wait ran out. The reconfigure task is not cancelled and may
            // still finish in vCenter after false is returned.
            if (taskInfo == null || taskInfo.getState() != TaskInfo.State.success)
            {
               if (_logger.isWarnEnabled())
               {
                  _logger.warn("Unable to enable vApp options for VM '" + moRef + "'");
               }

               return false;
            }
         }
         catch (VimFault vf)
         {
            if (_logger.isWarnEnabled())
            {
               _logger.warn("Unable to enable vApp options for VM '" + moRef + "': " + vf.getMessage());
            }

            return false;
         }

         return true;
      }
      catch (Throwable t)
      {
         // Every failure, including a VM deleted during the call, ends here as false, so this
         // method never throws.
         if (_logger.isErrorEnabled())
         {
            _logger.error("An unexpected error occurred while enabling vApp options for VM '" +
                  moRef + "': " + t.getMessage(), t);
         }

         return false;
      }
   }

   /**
    * Binds a MoRef to a vmodl Task object and waits for its completion.
    *
    * @param moRef The MoRef to bind
    * @param timeout Task timeout, in seconds
    */
   public TaskInfo waitForTask(ManagedObjectReference moRef, int timeout)
   {
      // Polls once per second until the task reaches success or error, and returns that info
      // either way, so callers must check the state. Returns null once the deadline passes; the
      // task itself keeps running.
      Task task = _client.createStub(Task.class, moRef);
      long timeoutTime = System.currentTimeMillis() + timeout * 1000;

      for (;;)
      {
         TaskInfo info = task.getInfo();
         TaskInfo.State state = info.getState();

         if (state == TaskInfo.State.error ||
             state == TaskInfo.State.success)
         {
            return info;
         }

         // The state is checked before the deadline, so a task that finishes on the last poll is
         // still returned. With one-second sleeps the real wait can run about a second past the
         // timeout, plus the time getInfo takes.
         if (System.currentTimeMillis() > timeoutTime)
         {
            return null;
         }

         if (_logger.isDebugEnabled()) {
            _logger.debug("Waiting for task: " + moRef);
         }

         ThreadUtils.sleep(1000L);
      }
   }

   /**
    * Return all the privileges defined in vCenter
    * @return An array of com.vmware.vim.binding.vim.AuthorizationManager.Privilege objects
    */
   public AuthorizationManager.Privilege[] getPrivilegeList() {
      return getAuthorizationManager().getPrivilegeList();
   }


   /**
    * Check whether an entity has the specified privilege.
    * @param moRef ManagedObjectReference of any managed entity (except folders)
    * @param sessionId session identifier
    * @param privId privilege identifier
    * @return true if the session in the context of the request has the privilege
    *         on the moRef.
    */
   public boolean hasPrivilegeOnEntity(ManagedObjectReference moRef, String sessionId, String privId) {
      String [] privileges = { privId };
      boolean[] result = getAuthorizationManager().hasPrivilegeOnEntity(moRef, sessionId, privileges);
      // Exactly one privilege is asked for, so the answer is the first and only element.
      return result[0];
   }
   
   /**
    * Returns the vCenter address.
    *  
    * @return vCenter address
    */
  
   public String getVCenterFqdn() {
      // A configured FQDN takes precedence; an empty or missing one falls back to the IP lookup.
      // If both are empty, null is returned after a warning is logged.
      String address = getVCenterStringOption(VCENTER_FQDN, "").trim();
      if (address.isEmpty()) {
         address = getVCenterIP();
      }
      if (address == null || address.isEmpty()) {
         _logger.warn("Unable to determine the vCenter Managed IP address.");
         return null;
      }
      return address;      
   }
   
   /**
    * Returns the vCenter IP address.
    *  
    * @return vCenter IP address
    */
  
   public String getVCenterIP() {
      // If this is empty, try the autoManagedIp
      String address = getVCenterStringOption(VCENTER_MANAGED_IP, "").trim();
      if (address.isEmpty()) {
         // Precedence is ManagedIP, then AutoManagedIPV4, then AutoManagedIPV6; the first value
         // that is not blank after trimming is used.
         address = getVCenterStringOption(VCENTER_AUTO_MANAGED_IPV4, "").trim();
      }
      if (address.isEmpty()) {
         address = getVCenterStringOption(VCENTER_AUTO_MANAGED_IPV6, "").trim();
      }
      
      if (address.isEmpty()) {
         _logger.warn("Unable to determine the vCenter Managed IP address.");
         return null;
      }
      
      return address;      
   }
   
   /**
    * Returns the specified string option.
    *  
    * @return string option
    */
   private String getVCenterStringOption(String key, String defaultValue) {
      OptionValue[] options;
      try {
         // An option that vCenter does not know raises InvalidName, which yields the default.
         options = getOptionManager().queryView(key);
      } catch (InvalidName ex) {
         return defaultValue;
      }
      for (OptionValue option : options) {
         // queryView can return more than one entry, so only an exact key match with a String
         // value is used; a non-string value falls through to the default.
         if (option.getKey().equals(key)
             && option.getValue() instanceof String){
            return (String)option.getValue();
         }
      }
      return defaultValue;
   }

   /**
    * Posts an event to the vCenter inventory using the default source
    * @param event
    * @throws InvalidEvent
    */
   public void postEvent(EventEx event) throws InvalidEvent {
      // pass null for source to use the default one
      getEventManager().postEvent(event, null);
   }

   /**
    * Get the name of the entity corresponding to the provided managed
    * object reference.
    * @param moRef Managed object reference of a VM or a vApp
    * @return The name of the entity
    */
   public String getEntityName(ManagedObjectReference moRef) {
      if (MoRefUtils.isVApp(moRef)) {
         return _client.createStub(VirtualApp.class, moRef).getName();
      }
      if (MoRefUtils.isVm(moRef)) {
         return _client.createStub(VirtualMachine.class, moRef).getName();
      }
      // With assertions disabled, only the RuntimeException signals a moRef that is neither a VM
      // nor a vApp.
      assert(false) : "MoRef is not a VM or vApp";
      throw new RuntimeException("Reached unreachable code");

   }

   private OptionManager getOptionManager()
   {
      return _client.createStub(OptionManager.class, _sic.getSetting());
   }

   private ExtensionManager getExtensionManager()
   {
      return _client.createStub(ExtensionManager.class, _sic.getExtensionManager());
   }

   private EventManager getEventManager()
   {
      return _client.createStub(EventManager.class, _sic.getEventManager());
   }
   
   private SessionManager getSessionManager()
   {
      return _client.createStub(SessionManager.class, _sic.getSessionManager());
   }

   private AuthorizationManager getAuthorizationManager()
   {
      return _client.createStub(AuthorizationManager.class, _sic.getAuthorizationManager());
   }

   private PropertyCollector getPropertyCollector()
   {
      return _client.createStub( PropertyCollector.class, _sic.getPropertyCollector() );
   }

   /**
    * @param me the entity whose recent task list will be inspected - should not be null
    * @param taskName name of the task to search for - should not be null
    * @return true if the vm has a current task with the specified task name
    */
   private boolean hasCurrentTask( ManagedEntity me, String taskName)
   {
      ManagedObjectReference[] tasks = me.getRecentTask();

      // No recent tasks (null or empty) means the property collector is not called at all.
      if(tasks == null || tasks.length == 0)
      {
         // no tasks
         return false;
      }

      // this is needed to create a retrieve request for ManagedObjectReference[] tasks
      // Basically this specification creates a filter that selects only the task.info
      // property, for any propSet of type vim.Task
      PropertyCollector.PropertySpec taskSpec = new PropertyCollector.PropertySpec();
      taskSpec.setType(new TypeNameImpl("vim.Task"));
      // With all set to false, only the paths in pathSet are fetched, here just info. That is why
      // each result should carry exactly one property.
      taskSpec.setAll(false);
      taskSpec.setPathSet(new String[]{"info"});
      PropertyCollector.PropertySpec[] propertySpecs = { taskSpec };

      // this constructs the specification for the objects that will be filtered
      // by the above propertySpec, one per recent task
      LinkedList<PropertyCollector.ObjectSpec> objSpecs = new LinkedList<PropertyCollector.ObjectSpec>();
      for(ManagedObjectReference t : tasks)
      {
         PropertyCollector.ObjectSpec objSpec = new PropertyCollector.ObjectSpec();
         objSpec.setObj(t);
         objSpec.setSkip(false);
         objSpecs.add(objSpec);
      }

      PropertyCollector.FilterSpec filterSpec = new PropertyCollector.FilterSpec();
      filterSpec.setPropSet(propertySpecs);
      filterSpec.setObjectSet(objSpecs.toArray(new PropertyCollector.ObjectSpec[0]));

      // Basically this is a get ManagedEntityTasks(vmRef, vim.Task, "info");
      PropertyCollector pc = getPropertyCollector();
      PropertyCollector.RetrieveResult result = null;

      try
      {
         result = pc.retrievePropertiesEx( new PropertyCollector.FilterSpec[]{filterSpec},
               new PropertyCollector.RetrieveOptions());
      }
      catch (InvalidProperty e)
      {
         if(_logger.isErrorEnabled())
         {
            _logger.error("Unable to retrieve TaskInfo objects with property collector", e);
         }

         throw new SystemError("Internal system error");
      }

      PropertyCollector.ObjectContent[] objects = result.getObjects();

      // iterate over the returned tasks and see if there's an unfinished one with the given name
      for(PropertyCollector.ObjectContent oc : objects)
      {
         DynamicProperty[] props = oc.getPropSet();
         // Objects without exactly one property are skipped with a warning rather than failing the
         // whole check.
         if (props==null || props.length != 1) {
            _logger.warn("Got invalid properties when collecting TaskInfo objects");
            continue;
         }

         // the requested properties for the retrieve call above are only for the
         // "info" DynamicProperty of the object, so this cast is reasonable
         TaskInfo ti = (TaskInfo)props[0].getVal();
         if(ti == null || ti.getName() == null)
         {
            // skip this item
            continue;
         }

         // this check is case sensitive
         if (ti.getName().getName().equals(taskName))
         {
            // see if the state is 'success' or 'error' if so, this task is
            // over and we should look at the other tasks
            TaskInfo.State taskState = ti.getState();
            // Finished tasks with the same name are ignored; only one still in progress makes this
            // return true.
            if(taskState == TaskInfo.State.error ||
               taskState == TaskInfo.State.success)
            {
               continue;
            }

            // the vm has a task in progress corresponding to the provided taskName
            // so return true
            return true;
         }
      }

      return false;
   }

}
