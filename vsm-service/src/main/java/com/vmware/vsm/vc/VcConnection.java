package com.vmware.vsm.vc;

import com.vmware.vim.binding.vim.ManagedEntity;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.VirtualApp;
import com.vmware.vim.binding.vim.VirtualMachine;
import com.vmware.vim.binding.vim.version.internal.version8;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.common.Session;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.KeyStoreConfig;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmomiService;
import com.vmware.vim.vmomi.core.types.impl.VmomiServiceImpl;
import com.vmware.vsm.identity.KeyStoreFactory;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.ValidationUtils;

import java.io.FileReader;
import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.springframework.beans.factory.InitializingBean;

/**
 * Spring configured object that holds the reference to our singleton VCenter
 * Listener({@link VCenterListener}).
 */
public class VcConnection extends Thread implements InitializingBean {

    private String SERVER_URI = "https://%s:%d/sdk/vimService";

    /**
     * The standard logger
     */
    private static Log _logger = LogFactory.getLog(VcConnection.class);

    /**
     * We use a DUMMY password since authentication is performed at the
     * key-store level.
     */
    private static final String DUMMY_EMPTY_PASSWORD = "";

    /**
     * Internal proxy port used when FIPS is enabled.
     * Not configurable
     */
    private static final int SIDECAR_INT_PROXY_PORT = 1080;

    private int _proxyHttpsPort;

    /**
     * Integer for the vpxd internal SDK tunnel port
     */
    private int _vpxdIntSdkTunnelPort;

    /**
     * Spring setter
     * @param value
     */
    public void setVpxdIntSdkTunnelPort(int value) {
        this._vpxdIntSdkTunnelPort = value;
    }

    /**
     * Returns hostname of vpxd
     * 
     * @return fully qualified domain name of the vCenter server
     * @throws Exception
     */
    private String getVpxdHostname() throws Exception {
        // use the PNID
        String PnidFile = System.getenv("VMWARE_CFG_DIR") + "/systemname_info.json";
        JSONParser parser = new JSONParser();
        // The host name is the PNID entry of the JSON file under VMWARE_CFG_DIR. A file without
        // that entry yields null.
        try (FileReader reader = new FileReader(PnidFile)) {
            Object obj = parser.parse(reader);
            return (String) ((JSONObject) obj).get("PNID");
        }
    }

    /**
     * Spring setter
     */
    public void setL10n(L10n l10n) {
        _l10n = l10n;
    }

    /**
     * Spring setter
     */
    public void setKeyStoreManager(KeyStoreFactory keyStoreManager) {
        _keyStoreManager = keyStoreManager;
    }

    /**
     * Spring setter
     */
    public void setVpxdTrustedStoreManager(KeyStoreFactory trustedStoreManager) {
        _vpxdTrustedKeyStoreManager = trustedStoreManager;
    }

    /**
     * Spring setter
     */
    public void setObjectRepository(ObjectRepository repo) {
        _repo = repo;
    }

    /** The vpxd Endpoint */
    private URI _serverUri = null;

    /** The listener thread */
    private VCenterListener _connectionListener;

    /** The object repository */
    private ObjectRepository _repo;

    /** The extension key store */
    private KeyStoreFactory _keyStoreManager;

    /** The vpxd-trusted store */
    private KeyStoreFactory _vpxdTrustedKeyStoreManager;

    /** The localization object */
    private L10n _l10n;

    /**
     * The VMOMI service
     */
    private final VmomiService _vmomiService = new VmomiServiceImpl("vim",
            "vim25");

    /**
     * The VMODL type map
     */
    private final VmodlTypeMap _typeMap = VmodlTypeMap.Factory.getTypeMap();

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after all setters, so the tunnel port and the proxy settings are
        // already in place.
        _serverUri = new URI(String.format(SERVER_URI,
                this.getVpxdHostname(), _vpxdIntSdkTunnelPort));
        if (_logger.isInfoEnabled()) {
            _logger.info(String.format("Internal SDK endpoint: %s",
                    _serverUri));
        }

        int listenerProxyPort = _proxyPort;

        // Only the listener switches to port 1080 under FIPS. getUserSession uses the configured
        // proxy port.
        if (ValidationUtils.isVsmFipsEnabled()) {
            // If FIPS is enabled, use the internal proxy port
            listenerProxyPort = SIDECAR_INT_PROXY_PORT;
        }
        _connectionListener = new VCenterListener(_proxyHost, listenerProxyPort,
                _serverUri, _keyStoreManager, _vpxdTrustedKeyStoreManager,
                _repo, _l10n);
        // The listener connects and retries on its own thread, so startup does not wait for
        // vCenter.
        _connectionListener.start();
    }

    /**
     * Returns whether the given component has been registered in VirtualCenter
     * or not.
     * 
     * @param extensionKey
     *            the name of the extension to check.
     * @return whether the given component has been registered or not.
     * @throws NoVCenterConnection
     */
    public boolean isExtensionRegistered(String extensionKey)
            throws NoVCenterConnection {
        return _connectionListener.isExtensionRegistered(extensionKey);
    }

    /**
     * Create new VCenter client stub based on passed-in MoRef.
     */
    public ManagedEntity createStub(ManagedObjectReference moRef)
            throws NoVCenterConnection {
        VmodlType vmodlType = _typeMap.getVmodlType(moRef.getType(),
                _vmomiService);
        // Unknown type names are rejected.
        if (vmodlType == null) {
            throw new IllegalArgumentException();
        }
        Class<ManagedEntity> klass = vmodlType.getTypeClass();
        // Only stubs for virtual machines and vApps may be created here.
        if (!klass.equals(VirtualMachine.class) &&
                !klass.equals(VirtualApp.class)) {
            throw new IllegalArgumentException();
        }
        // Throws NoVCenterConnection while the listener is not connected.
        Client client = this._connectionListener.getClient();
        return client.createStub(klass, moRef);
    }

    /**
     * Create VC stub based on passed-in consumer key
     */
    public ManagedEntity createConsumerStub(String consumerEntityKey)
            throws NoVCenterConnection {
        // The key has the form type:id, e.g. "VirtualMachine:vm-42" gives type VirtualMachine and
        // id vm-42. Only the first two fields are used.
        String parts[] = consumerEntityKey.split(":");
        String type = parts[0];
        String id = parts[1];
        ManagedObjectReference moRef = new ManagedObjectReference(type, id);
        return createStub(moRef);
    }

    /**
     * Get the vim user session information given a physical session Id.
     * 
     * @param physSessionId
     *            the physical session Id.
     * @return the vim user session or null
     */
    public UserSession getUserSession(String physSessionId) {
        ThreadPoolExecutor threadPool = null;
        Client client = null;
        // A separate client is built for each call, so attaching the caller's session to its
        // binding leaves the listener's shared client untouched.
        try {
            // Create an independent connection
            HttpConfiguration httpConfig = new HttpConfigurationImpl();
            httpConfig.setTrustStore(_vpxdTrustedKeyStoreManager.loadKeyStore());
            httpConfig.setDefaultProxy(_proxyHost, _proxyPort, "http");
            httpConfig.setKeyStore(_keyStoreManager.loadKeyStore());
            KeyStoreConfig keyStoreConfig = httpConfig.getKeyStoreConfig();
            keyStoreConfig.setKeyAlias(_keyStoreManager.getKeyAlias());
            keyStoreConfig.setKeyPassword(DUMMY_EMPTY_PASSWORD);

            threadPool = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            HttpClientConfiguration clientConfig = new HttpClientConfigurationImpl();
            clientConfig.setExecutor(threadPool);
            clientConfig.setHttpConfiguration(httpConfig);

            client = Client.Factory.createClient(_serverUri, version8.class,
                    clientConfig);
            ProtocolBinding binding = client.getBinding();
            // Binding the given session ID makes the calls below run as that session's user, so
            // getCurrentSession returns that user.
            Session session = binding.createSession(physSessionId);
            binding.setSession(session);
            ManagedObjectReference svcRef = new ManagedObjectReference(
                    "ServiceInstance", "ServiceInstance");
            ServiceInstance svc = client.createStub(
                    ServiceInstance.class, svcRef);
            ServiceInstanceContent sic = svc.retrieveContent();
            SessionManager sessionMgr = client.createStub(
                    SessionManager.class, sic.getSessionManager());
            return sessionMgr.getCurrentSession();
        }
        catch (Throwable e) {
            if (_logger.isWarnEnabled()) {
                // the session ID is a credential and is not logged
                _logger.warn("Unable to obtain user session from the given session ID");
            }
            return null;
        }
        finally {
            // Clean up resources
            if (client != null) {
                // The client and the pool are shut down on every path, success included, since
                // each call creates its own.
                client.shutdown();
            }
            if (threadPool != null) {
                threadPool.shutdown();
            }
        }
    }

    /**
     * Get a function invoker to get a Stub safe from connection loss.
     * 
     * @return {@link VCenterFunctionInvoker} for making safe VC Stub calls.
     * @throws NoVCenterConnection
     */
    public VCenterFunctionInvoker getInvoker() throws NoVCenterConnection {
        // Null until afterPropertiesSet has run.
        if (_connectionListener == null) {
            throw new NoVCenterConnection();
        }
        return this._connectionListener.getInvoker();
    }

    private String _proxyHost;
    private int _proxyPort;

    public void setProxyHost(String _proxyHost) {
        this._proxyHost = _proxyHost;
    }

    public void setProxyPort(int _proxyPort) {
        this._proxyPort = _proxyPort;
    }

    public void setProxyHttpsPort(int _proxyHttpsPort) {
        this._proxyHttpsPort = _proxyHttpsPort;
    }

    /**
     * Returns the configured HTTP port, even when FIPS has moved the listener to port 1080.
     */
    public int getReverseProxyHttpEndpoint() {
        return _proxyPort;
    }

    public int getReverseProxyHttpsEndpoint() {
        return _proxyHttpsPort;
    }

    /**
     * Return the VCenterListener
     */
    public VCenterListener getVCenterListener() {
        return _connectionListener;
    }
}
