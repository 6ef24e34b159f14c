/*
 * Static operations linking consumers' dependencies to providers: naming new dependencies, binding
 * a dependency through the provider's callback stub, unbinding, destroying dependencies, and
 * unregistering providers and consumers from the object repository. Binding and unbinding first
 * contact the provider through ProviderStubFactory, then change the Dependency's local binding.
 * destroyDependency and unregisterConsumer build on unbindDependency, so the provider is notified
 * before a dependency is dropped. unregisterProvider only clears bindings locally.
 */
package com.vmware.vsm;

import com.vmware.vim.binding.impl.vsm.VServiceManager_Impl;
import com.vmware.vsm.model.Binding;
import com.vmware.vsm.model.Consumer;
import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.model.ObjectRepository;
import com.vmware.vsm.model.Provider;
import com.vmware.vsm.model.ProviderCallbackStub;
import com.vmware.vsm.utils.L10n;
import com.vmware.vsm.utils.ProviderUtils;
import com.vmware.vsm.xml.vsm.BindDependencyResultEnum;
import com.vmware.vsm.xml.vsm.BindDependencyResultType;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * vService Manager operations.
 *
 */
public class VServiceManager {
    private static Log _logger = LogFactory.getLog(VServiceManager.class);

    /**
     * Tries dependency_N starting from N = count + 1 and moves up until the consumer has no
     * dependency with that id. For example, with two dependencies named dependency_1 and
     * dependency_3, it tries dependency_3, finds it taken, and returns dependency_4.
     */
    public static String generateDependencyId(Consumer consumer) {
        Collection<Dependency> deps = consumer.getDependencies();
        int depNo = deps.size() + 1;
        while (true) {
            String id = "dependency_" + Integer.toString(depNo);
            if (consumer.getDependency(id) != null) {
                depNo++;
                continue;
            } else {
                return id;
            }
        }
    }

    /**
     * Asks the provider to bind d and converts its answer into a BindResult. If the provider
     * cannot be reached or its reply is unreadable, a red result comes back and d is not touched.
     * A red reply records the provider message as the single error and also leaves d unchanged.
     * Otherwise both environment sections are marshalled first, so a marshalling failure still
     * leaves any old binding intact. Only then is an existing binding released through
     * unbindDependency and the new one created.
     */
    public static com.vmware.vim.binding.vsm.VServiceManager.BindResult bindDependency(Dependency d, Provider p, L10n l10n,
            ProviderStubFactory providerStubFactory) {
        com.vmware.vim.binding.vsm.VServiceManager.BindResult res = new VServiceManager_Impl.BindResultImpl();
        ProviderCallbackStub stub = providerStubFactory.createStub(p);
        BindDependencyResultType bindResult;

        try {
            bindResult = stub.bindDependency(d);
            // When the provider sent no message, the localized success text is used, so the result
            // still carries text.
            if (bindResult.getMessage() == null) {
                bindResult.setMessage(l10n.localize("l10n.dependency.bindSuccess"));
            }
        } catch (ProviderCallbackStub.ProviderNotAccessible e) {
            // Broken binding
            return ProviderUtils.createRedBindResult(l10n.localize("l10n.provider.noCommunication"));
        } catch (ProviderCallbackStub.InvalidProviderResponse e) {
            return ProviderUtils.createRedBindResult(l10n.localize("l10n.provider.invalidResponse"));
        }
        res.setBindingState(bindResult.getResult().value());
        res.setMessage(bindResult.getMessage());
        if (bindResult.getResult() == BindDependencyResultEnum.RED) {
            // Broken binding (invalid dependency properties)
            String[] errors = new String[1];
            errors[0] = bindResult.getMessage();
            res.setError(errors);
        } else {
            // If the binding was not red we need to serialize the env sections.
            String privateEnv, publicEnv;
            try {
                privateEnv = XmlBindings.marshalToFragment(XmlBindings.VSM_FACTORY.createVServiceEnvironmentSection(bindResult.getPrivateVServiceEnvironment()));
                publicEnv = XmlBindings.marshalToFragment(XmlBindings.VSM_FACTORY.createVServiceEnvironmentSection(bindResult.getPublicVServiceEnvironment()));
            } catch (JAXBException e) {
                return ProviderUtils.createRedBindResult(l10n.localize("l10n.provider.invalidResponse"));
            }
            // If the dependency was already bound - unbind it.
            if (d.isBound()) {
                unbindDependency(d, providerStubFactory);
            }

            // Bind successful. Create a new binding object.
            d.createBinding(p, privateEnv, publicEnv);
        }
        return res;
    }

    /**
     * Does nothing for an unbound dependency. The provider is notified best-effort: an unreachable
     * provider is only logged. The finally block drops the local binding in every case, including
     * when the stub throws something not caught here.
     */
    public static void unbindDependency(Dependency dependency, ProviderStubFactory providerStubFactory) {
        if (!dependency.isBound()) {
            return;
        }

        Binding binding = dependency.getBinding();
        Provider provider = binding.getProvider();

        try {
            ProviderCallbackStub stub = providerStubFactory.createStub(provider);
            stub.unbindDependency(dependency);
        } catch (ProviderCallbackStub.ProviderNotAccessible e) {
            // Provider unreachable - the dependency is still unbound locally
            _logger.warn("Unable to notify provider while unbinding dependency");
        } finally {
            dependency.unbind();
        }
    }

    /**
     * Unbinds first so the provider is notified, then removes the dependency from its consumer.
     */
    public static void destroyDependency(Dependency dependency,
            ProviderStubFactory providerStubFactory) {
        if (dependency.isBound()) {
            unbindDependency(dependency, providerStubFactory);
        }
        dependency.getConsumer().removeDependency(dependency);
    }

    /**
     * Linear scan with an exact string match on the vService type. Returns a new list, which is
     * empty when no provider matches.
     */
    public static Collection<Provider> queryProvidersByType(String vsType,
            ObjectRepository repo) {
        List<Provider> result = new LinkedList<>();
        Collection<Provider> allProviders = repo.getAllProviders();
        for (Provider p : allProviders) {
            if (p.getVServiceType().equals(vsType)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * The bindings are copied before the loop, so changes that unbind makes to the provider's
     * bindings cannot disturb the iteration. Dependencies are unbound locally without calling the
     * provider.
     */
    public static void unregisterProvider(Provider provider, ObjectRepository repo) {
        // First unbind all dependencies
        List<Binding> toUnbind = new LinkedList<>();
        for (Binding binding : provider.getBindings()) {
            toUnbind.add(binding);
        }
        for (Binding binding : toUnbind) {
            binding.getDependency().unbind();
        }
        // And now remove the provider from the repo.
        repo.removeProvider(provider);
    }

    /**
     * The dependencies are copied first because destroyDependency removes each one from the
     * consumer being iterated.
     */
    public static void unregisterConsumer(Consumer consumer, ObjectRepository repo,
            ProviderStubFactory providerStubFactory) {
        // Destroy all dependencies (unbind them)
        List<Dependency> toRemove = new LinkedList<>();
        for (Dependency dep : consumer.getDependencies()) {
            toRemove.add(dep);
        }
        for (Dependency dep : toRemove) {
            destroyDependency(dep, providerStubFactory);
        }
        // Remove the consumer from the repo
        repo.removeConsumer(consumer);
    }
}
