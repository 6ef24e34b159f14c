/*
 * Checks whether a privilege id is registered in vCenter by fetching the full privilege list
 * through the connection's invoker and comparing ids exactly.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.vim.AuthorizationManager;
import com.vmware.vsm.vc.NoVCenterConnection;
import com.vmware.vsm.vc.VcConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrivilegeUtils {
	private static Log _logger = LogFactory.getLog(PrivilegeUtils.class);
	
	public static boolean isPrivilegeRegisteredInVCenter(VcConnection vc, String privilegeId)
			throws NoVCenterConnection {
		
		if(_logger.isDebugEnabled()){
			_logger.debug("Checking whether privilege " + privilegeId + " is registered in vCenter.");
		}
		// The whole list is fetched on every call, and nothing is cached between calls.
		AuthorizationManager.Privilege[] privileges = vc.getInvoker().getPrivilegeList();
		
		for(AuthorizationManager.Privilege p : privileges){
			// The match is a case-sensitive equals; the loop stops at the first hit and returns
			// false once the list is exhausted.
			if(p.getPrivId().equals(privilegeId)){
				return true;
			}
		}
		return false;
	}
}
