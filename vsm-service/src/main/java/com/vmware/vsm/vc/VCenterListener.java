package com.vmware.vsm.vc;

import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.fault.InvalidLocale;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.NoClientCertificate;
import com.vmware.vim.binding.vim.version.internal.version8;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.query.InvalidCollectorVersion;
import com.vmware.vim.binding.vmodl.query.InvalidProperty;
import com.vmware.vim.binding.vmodl.query.PropertyCollector;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.Change;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.FilterSpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.FilterUpdate;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.ObjectSpec;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.ObjectUpdate;
import com.vmware.vim.binding.vmodl.query.PropertyCollector.PropertySpec;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.exception.ClientException;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.KeyStoreConfig;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;
import com.vmware.vim.vmomi.client.http.impl.HttpConfigurationImpl;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vsm.identity.KeyStoreFactory;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.utils.InternalProviderUpdater;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.MoRefUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class listens for changes in the VirtualCenter's various components. It
 * is a thread that blocks (on a RPC) until a change occurs in VC.
 */
public class VCenterListener extends Thread {

    /**
     * Our standard logger object.
     */
    private static Log _logger = LogFactory.getLog(VCenterListener.class);

    /*
     * The following constants define how long to wait in seconds before
     * retrying under certain circumstances.
     */
    private static final int VCENTER_NO_CONNECTION_RECONNECT_TIMEOUT = 5;
    private static final int VCENTER_INVALID_LOGIN_TIMEOUT = 3 * 60;
    private static final int GENERAL_RETRY_INTERVAL = 1 * 60;

    /**
     * We use a DUMMY password since authentication is performed at the
     * key-store level.
     */
    private static final String DUMMY_EMPTY_PASSWORD = "";

    /** The reverse proxy HTTP hostname */
    private String _proxyHost;

    /** The reverse proxy HTTP port */
    private int _proxyPort;

    /** The server URI of VirtualCenter */
    private URI _serverUri;

    /** The key-store manager that holds our keys. */
    private KeyStoreFactory _keyStoreManager;
    /** The trust-store manager that holds our trusted certificates. */
    private KeyStoreFactory _trustStoreManager;

    /**
     * May be <code>null</code>.
     */
    private Client _client;

    /** Thread pool for the client */
    private ThreadPoolExecutor _clientThreadPool;

    /** The service instance content */
    private ServiceInstanceContent _sic;

    /** The readers-writer lock for the connection */
    private ReadWriteLock _connectionLock;
    /**
     * Flag to indicate whether we are connected.
     */
    private volatile boolean _isConnected;
    /** Our property collector */
    private PropertyCollector _propertyCollector;
    /** Our interface to the extension management objects */
    private VCenterExtensionList _extensionList;
    /** Our object repository. */
    private ObjectRepository _repo;

    /** Our localization support object */
    private L10n _l10n;

    /**
     * A map of session IDs used by VC to internal VLSI session objects. The VLSI
     * session objects need to be closed when the corresponding VC session
     * closes, so we need to be able to manage the map of session IDs to VLSI
     * session objects. The map is synchronized since it is updated from
     * different threads.
     */
    private Map<String, Session> _vcSessionIdToVlsiSession;

    /** A compiled pattern to parse the SessionList property's paths. */
    private Pattern _sessionIdPattern;

    /**
     * Constructor
     * 
     * @param proxyHost
     *            the reverse proxy hostname
     * @param proxyPort
     *            the reverse proxy HTTP port
     * @param serverUri
     *            the server URI of VirtualCenter
     * @param keyStoreManager
     *            the key-store manager
     * @param trustStoreManager
     *            the trust-store manager
     * @param repository
     *            the object repository
     * @param l10n
     *            the localization support object
     */
    public VCenterListener(String proxyHost, int proxyPort, URI serverUri,
            KeyStoreFactory keyStoreManager,
            KeyStoreFactory trustStoreManager,
            ObjectRepository repository,
            L10n l10n) {
        _proxyHost = proxyHost;
        _proxyPort = proxyPort;
        _serverUri = serverUri;
        _keyStoreManager = keyStoreManager;
        _trustStoreManager = trustStoreManager;
        _connectionLock = new ReentrantReadWriteLock();
        _isConnected = false;
        _repo = repository;
        _l10n = l10n;
        _extensionList = new VCenterExtensionList(_repo);
        // Core and maximum size are both 5 and the queue is unbounded, so at most five threads run
        // and extra tasks queue instead of being rejected. The pool is created once and reused by
        // every client built on reconnect.
        _clientThreadPool = new ThreadPoolExecutor(
                5, 5, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        _vcSessionIdToVlsiSession =
                Collections.synchronizedMap(
                        new HashMap<String, Session>());
        // This has only one capture group.
        _sessionIdPattern = Pattern.compile("sessionList\\[\"([^\\]]+)\"\\]");
    }

    /**
     * Returns whether the given component has been registered in VirtualCenter
     * or not.
     * 
     * @param extensionKey
     *            the name of the extension to check.
     * @return whether the given component has been registered or not.
     * @throws NoVCenterConnection
     *             if no VC connection exists
     */
    public boolean isExtensionRegistered(String extensionKey)
            throws NoVCenterConnection {
        checkConnection();
        return _extensionList.hasExtension(extensionKey);
    }

    /**
     * Return the client to vC.
     * <p>
     * returned client can only be used when connected to the VirtualCenter.
     * 
     * @return the VCenterClient that connects to the VirtualCenter.
     * @throws NoVCenterConnection
     *             if no VC connection exists
     */
    public Client getClient() throws NoVCenterConnection {
        checkConnection();
        return _client;
    }

    /**
     * @throws NoVCenterConnection
     *             if no VC connection exists
     * @returns a function invoker instance, which allows you to invoke
     *          ServiceInstance functions on the current connection.
     */
    public VCenterFunctionInvoker getInvoker() throws NoVCenterConnection {
        checkConnection();
        // Many readers can build invokers at once. The connection is only held off while
        // connectToVpxd holds the write lock.
        _connectionLock.readLock().lock();
        try {
            return new VCenterFunctionInvoker(_client, _sic);
        }
        finally {
            _connectionLock.readLock().unlock();
        }
    }

    /**
     * Checks that we have a connection to VirtualCenter.
     * 
     * @throws NoVCenterConnection
     *             if no VC connection exists
     */
    private void checkConnection() throws NoVCenterConnection {
        if (!_isConnected) {
            throw new NoVCenterConnection();
        }
    }

    /**
     * Initializes the filter.
     * <p>
     * Assumes we have established a connection to the server.
     * 
     * @throws NoVCenterConnection
     */
    private void initializeFilter() throws NoVCenterConnection {
        // Each property spec lists the path watched on the object of that type in the object specs
        // below.
        Collection<PropertySpec> propertySpecs = new ArrayList<PropertySpec>();
        propertySpecs.add(
                createPropertySpec("vim.ExtensionManager", "extensionList"));
        propertySpecs.add(createPropertySpec("vim.SessionManager", "sessionList"));
        propertySpecs.add(createPropertySpec("vim.option.OptionManager", "setting"));

        Collection<ObjectSpec> objectSpecs = new ArrayList<ObjectSpec>();
        ObjectSpec objectSpec = new ObjectSpec();
        objectSpec.setObj(_sic.getExtensionManager());
        // Skip is false so the listed object itself is reported, not only objects reached from it.
        objectSpec.setSkip(Boolean.FALSE);
        objectSpecs.add(objectSpec);
        objectSpec = new ObjectSpec();
        objectSpec.setObj(_sic.getSessionManager());
        objectSpec.setSkip(Boolean.FALSE);
        objectSpecs.add(objectSpec);
        objectSpec = new ObjectSpec();
        objectSpec.setObj(_sic.getSetting());
        objectSpec.setSkip(Boolean.FALSE);
        objectSpecs.add(objectSpec);

        FilterSpec filterSpec = new FilterSpec();
        filterSpec.setPropSet(propertySpecs.toArray(new PropertySpec[0]));
        filterSpec.setObjectSet(objectSpecs.toArray(new ObjectSpec[0]));
        try {
            // getInvoker requires the connected flag, which run sets before calling this.
            _propertyCollector = getInvoker().createPropertyFilter(filterSpec);
        }
        catch (InvalidProperty e) {
            // this should never happen
            assert false;
        }
    }

    /**
     * Creates the property specification with the given type and paths.
     * 
     * @param typeName
     *            the type name
     * @param paths
     *            the property paths
     * @return the property specification with the given type and paths.
     */
    private PropertySpec createPropertySpec(String typeName, String... paths) {
        PropertySpec propertySpec = new PropertySpec();
        propertySpec.setType(new TypeNameImpl(typeName));
        // All is false, so only the named paths are reported, not every property of the type.
        propertySpec.setAll(Boolean.FALSE);
        propertySpec.setPathSet(paths);
        return propertySpec;
    }

    /**
     * Continuously attempt to initialize our connection with Virtual Center.
     * When we are successful we return out of the function, allowing our main
     * loop to work as intended. The retry intervals depend on the type of
     * error that occurred.
     */
    private void initializeConnection() {
        // Returns only after a successful connect. Every failure sleeps and tries again.
        while (true) {
            int reconnectTimeout;
            try {
                connectToVpxd();
                _logger.info("Connected to vCenter server");
                return;
            }
            catch (InvalidLogin e) {
                // 3 * 60 = 180 seconds.
                reconnectTimeout = VCENTER_INVALID_LOGIN_TIMEOUT;
            }
            catch (NoVCenterConnection e) {
                reconnectTimeout = VCENTER_NO_CONNECTION_RECONNECT_TIMEOUT;
            }
            catch (Exception e) {
                // Unclassified failures are logged and retried after 60 seconds.
                reconnectTimeout = GENERAL_RETRY_INTERVAL;
                if (_logger.isErrorEnabled()) {
                    _logger.error(e);
                }
            }

            if (_logger.isErrorEnabled()) {
                _logger.error("Unable to connect to the vCenter server. Retrying in "
                        + reconnectTimeout + " seconds");
            }

            try {
                // The interval is given in seconds and converted to milliseconds, e.g. 5 becomes
                // 5000. An interrupt only ends the sleep early and starts the next attempt.
                sleep(reconnectTimeout * 1000);
            }
            catch (InterruptedException e) {
                // go around
            }
        }
    }

    @Override
    public void run() {
        // This loop never ends. Each pass connects, primes state, and listens until a failure ends
        // the pass.
        while (true) {
            initializeConnection();
            // The flag must be set before the steps below: initializeLocale and initializeFilter
            // go through getInvoker, which throws NoVCenterConnection while the flag is false.
            _isConnected = true;
            try {
                touchRepository();
                initializeLocale();
                initializeFilter();
                // Runs to completion on each (re)connection, before any change is processed.
                InternalProviderUpdater.synchronousUpdate(_repo);
                _logger.info("Starting to listen for changes...");
                listenForChanges();
            }
            catch (NoVCenterConnection e) {
                _logger.warn("Lost connection to vCenter server - trying to reconnect");
            }
            catch (Throwable e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error("Caught unexpected exception in property collector", e);
                }
            }
            // Runs after every exit from the listening loop, whether the connection was lost or
            // something unexpected failed, before the next connection attempt.
            _repo.forceReload();
            _isConnected = false;
        }
    }

    /**
     * Retrieves the default locale from VirtualCenter and sets it in the
     * {@link L10n localization support object}.
     * 
     * @throws NoVCenterConnection
     *             if no VC connection exists
     */
    private void initializeLocale() throws NoVCenterConnection {
        Locale locale = getInvoker().getDefaultLocale();
        _l10n.setDefaultLocale(locale);
    }

    /**
     * Touches the object repository after each (re)connection by obtaining
     * and immediately releasing its lock.
     */
    private void touchRepository() {
        _repo.obtainLock();
        _repo.releaseLock();
    }

    /**
     * Listens for changes in the watched objects and processes them.
     * 
     * @throws NoVCenterConnection
     *             if no VC connection exists
     */
    private void listenForChanges() throws NoVCenterConnection {
        // An empty version asks for the full current state first. Every later call passes the
        // version of the last update set, so only later changes are returned.
        String version = "";
        while (true) {
            PropertyCollector.UpdateSet updateSet = null;
            try {
                // A null options argument makes the call block until there is an update.
                updateSet = _propertyCollector.waitForUpdatesEx(version, null);
            }
            catch (ClientException e) {
                // An IOException cause is treated as a lost connection and mapped to
                // NoVCenterConnection. Other client exceptions are rethrown and reach the
                // Throwable handler in run; both paths lead to a reconnect.
                if (e.getCause() instanceof IOException) {
                    _logger.warn("vCenter connection lost");
                    throw new NoVCenterConnection(e);
                }
                if (_logger.isErrorEnabled()) {
                    _logger.error("Unexpected exception caught while waiting for" +
                            "property updates.", e);
                }
                throw e;
            }
            catch (InvalidCollectorVersion e) {
                // The loop retries with an empty version, which asks for the full state again.
                _logger.warn("Caught InvalidCollectorVersion while " +
                        "waiting for a property update.");
                version = "";
            }
            // The update set is null when InvalidCollectorVersion was caught above.
            if (updateSet == null) {
                // no update received; just rerun the loop
                continue;
            }
            version = updateSet.getVersion();
            for (FilterUpdate filterSet : updateSet.getFilterSet()) {
                if (filterSet != null) {
                    for (ObjectUpdate objectUpdate : filterSet.getObjectSet()) {
                        // Objects leaving the filter carry nothing we act on.
                        if (objectUpdate.getKind() == ObjectUpdate.Kind.leave) {
                            continue;
                        }
                        if (objectUpdate.getChangeSet() != null) {
                            // the change set may be null
                            for (Change change : objectUpdate.getChangeSet()) {
                                processChange(objectUpdate, change);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Processes a change in the data pertaining to an updated object.
     * 
     * @param objectUpdate
     *            the data pertaining to the updated object name and id.
     * @param change
     *            that data pertaining to the updated property name, value.
     */
    private void processChange(
            final ObjectUpdate objectUpdate, final Change change) {
        ManagedObjectReference moRef = objectUpdate.getObj();
        if (moRef == null) {
            _logger.warn("Received an update for a null object.");
            return;
        }
        if (_logger.isTraceEnabled()) {
            _logger.trace("Processing change:"
                    + "\n\t" + moRef.getType()
                    + "\n\t" + objectUpdate
                    + "\n\t" + change);
        }

        // The type and the value must both match. Another object of the same type falls through to
        // the final branch and is only logged.
        if (moRef.getType().equals("ExtensionManager") &&
                moRef.getValue().equals("ExtensionManager")) {
            // startsWith is used because the change name may carry an index after the property,
            // such as extensionList["key"].
            if (!change.getName().startsWith("extensionList")) {
                if (_logger.isWarnEnabled()) {
                    _logger.warn("Received a change for the ExtensionManager that we are not listening for:'"
                            + change.getName() + "'");
                }
                return;
            }
            _extensionList.applyPropertyChange(change);
        }
        else if (moRef.getType().equals(SessionManager.class.getSimpleName()) &&
                moRef.getValue().equals("SessionManager")) {
            if (!change.getName().startsWith("sessionList")) {
                if (_logger.isWarnEnabled()) {
                    _logger.warn("Received a change for the SessionManager that we are not listening for:'"
                            + change.getName() + "'");
                }
                return;
            }
            // Only session removals matter here. Entries in the map come from addSession, so added
            // or changed VC sessions need no handling.
            if (change.getOp() != Change.Op.remove) {
                // if not a remove op, we ignore.
                return;
            }
            // process the change
            // The name is of the form "sessionList["...uuid..."]"
            Matcher matcher = _sessionIdPattern.matcher(change.getName());
            // matches() must cover the whole name, so "sessionList[\"abc-123\"]" yields group 1 =
            // abc-123. Any name with extra text after the closing bracket fails and is only
            // logged.
            if (!matcher.matches()) {
                if (_logger.isWarnEnabled()) {
                    _logger.warn("Unable to parse change name: " + change.getName());
                }
                return;
            }
            String sessionId = matcher.group(1);
            // The entry is removed before the session is closed, so a repeated remove event for
            // the same ID finds nothing and closes the session only once.
            Session session = _vcSessionIdToVlsiSession.remove(sessionId);
            if (session == null) {
                // no VLSI session was registered for this VC session
                return;
            }
            if (_logger.isDebugEnabled()) {
                _logger.debug("Closing VLSI session for VC session " + sessionId);
            }
            session.closeSession();
        }

        else if (moRef.getType().equals("OptionManager") &&
                moRef.getValue().equals("VpxSettings")) {
            // Only assignments to the ManagedIP or FQDN values start an update. All other settings
            // and operations are ignored without logging.
            if (change.getOp() != Change.Op.assign) {
                return;
            }
            if (change.getName().
                    equals("setting[\"VirtualCenter.ManagedIP\"].value") ||
                    change.getName().
                    equals("setting[\"VirtualCenter.FQDN\"].value")) {
                // Triggered only by the two settings checked above.
                InternalProviderUpdater.asynchronousUpdate(_repo);
            }
        }
        else {
            if (_logger.isWarnEnabled()) {
                _logger.warn("Received an update for an object that we are not listening for:'"
                        + MoRefUtils.moRefToId(moRef) + "'");
            }
            return;
        }
    }

    /**
     * Connects to VirtualCenter and grabs all the global VirtualCenter
     * resources. Runs inside the connection's writer lock.
     * 
     * @throws NoVCenterConnection
     *             if no connection exists to VirtualCenter or the various
     *             parts of the VirtualCenter object tree that we need have not
     *             been acquired.
     * @throws InvalidLogin
     *             if we are unable to authorize our self
     * @throws Exception
     */
    private void connectToVpxd()
            throws NoVCenterConnection, InvalidLogin, Exception {
        // The write lock covers replacing _client and _sic. getInvoker reads both under the read
        // lock, so it never pairs a new client with an old service content or the reverse.
        _connectionLock.writeLock().lock();
        try {
            if (_logger.isInfoEnabled()) {
                _logger.info("Connecting to " + _serverUri +
                        " with vCenter proxy http://" + _proxyHost + ":"
                        + _proxyPort);
            }

            HttpConfiguration httpConfig = new HttpConfigurationImpl();
            httpConfig.setTrustStore(_trustStoreManager.loadKeyStore());
            httpConfig.setDefaultProxy(_proxyHost, _proxyPort, "http");
            httpConfig.setKeyStore(_keyStoreManager.loadKeyStore());
            KeyStoreConfig keyStoreConfig = httpConfig.getKeyStoreConfig();
            keyStoreConfig.setKeyAlias(_keyStoreManager.getKeyAlias());
            // The key password is empty; see DUMMY_EMPTY_PASSWORD.
            keyStoreConfig.setKeyPassword(DUMMY_EMPTY_PASSWORD);

            // Any client left from an earlier connection is shut down before it is replaced.
            if (_client != null) {
                _client.shutdown();
                _client = null;
            }
            HttpClientConfiguration clientConfig = new HttpClientConfigurationImpl();
            clientConfig.setExecutor(_clientThreadPool);
            clientConfig.setHttpConfiguration(httpConfig);

            _client = Client.Factory.createClient(_serverUri, version8.class, clientConfig);

            ManagedObjectReference svcRef = new ManagedObjectReference("ServiceInstance", "ServiceInstance");
            ServiceInstance svc = _client.createStub(ServiceInstance.class, svcRef);

            // Init the service instance
            _logger.debug("Retrieving service instance content.");
            try {
                _sic = svc.retrieveContent();
            }
            catch (Exception e) {
                // Any failure to fetch the service content counts as no connection, so the retry
                // comes after 5 seconds.
                _logger.error(e);
                throw new NoVCenterConnection(e);
            }

            _logger.debug("Logging in...");
            SessionManager sessionMgr = _client.createStub(SessionManager.class, _sic.getSessionManager());
            try {
                sessionMgr.loginExtensionByCertificate("com.vmware.vim.vsm", null);
            }
            catch (InvalidLogin e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error("Invalid login. This indicates that the vServce Manager " +
                            "extension (" + "com.vmware.vim.vsm" +
                            ") was not installed with the vCenter server installer");
                }
                // rethrow the exception
                throw e;
            }
            catch (InvalidLocale e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error("Invalid locale.", e);
                }
                // Mapped to NoVCenterConnection, so the retry comes after the short 5-second
                // interval.
                throw new NoVCenterConnection(e);
            }
            catch (NoClientCertificate e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error("No client certificate.", e);
                }
                throw new NoVCenterConnection(e);
            }
        }
        finally {
            _connectionLock.writeLock().unlock();
        }
        // Logged only after the write lock is released.
        _logger.debug("Logged in.");
    }

    /**
     * Adds a VLSI session to be closed when the corresponding VC session closes.
     * 
     * @param vcSessionId
     *            the VC session ID
     * @param vlsiSession
     *            the corresponding VLSI session
     */
    public void addSession(String vcSessionId, Session vlsiSession) {
        if (_logger.isDebugEnabled()) {
            _logger.debug("Adding VLSI session for VC logical session ID " +
                    vcSessionId);
        }
        _vcSessionIdToVlsiSession.put(vcSessionId, vlsiSession);
    }
}
