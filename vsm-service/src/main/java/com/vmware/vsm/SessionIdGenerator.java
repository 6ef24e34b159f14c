package com.vmware.vsm;

import java.util.UUID;

/**
 * <pre>
 * This Id generator always uses a new random UUID as the id for the
 * newly generated session. The client session id specified in the
 * protocol is not used as the session id.
 * </pre>
 *
 */
public class SessionIdGenerator implements com.vmware.vim.vmomi.server.session.SessionIdGenerator {
    /**
     * Two clients sending the same session id still get distinct server sessions.
     */
    public String generateId(String clientSessionId) {
        return UUID.randomUUID().toString();
    }
}
