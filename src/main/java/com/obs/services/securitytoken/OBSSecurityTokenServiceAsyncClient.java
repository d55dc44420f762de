/*
 * Adds asynchronous forms of the security-token operations on top of the synchronous client it
 * extends. Each async method submits a Callable to one shared ExecutorService; the Callable calls
 * the inherited blocking method, and the executor's Future is returned. Forms taking an
 * AsyncHandler call onError with any exception before rethrowing it, or onSuccess with the request
 * and result before returning it, on the worker thread. Constructors either accept an executor or
 * create a fixed pool sized from getMaxConnections() or at 50 threads. shutdown closes the
 * inherited client and then stops the executor.
 */
package com.obs.services.securitytoken;

import com.obs.ClientConfiguration;
import com.obs.ObsClientException;
import com.obs.ObsServiceException;
import com.obs.auth.DefaultOBSCredentialsProviderChain;
import com.obs.auth.OBSCredentials;
import com.obs.auth.OBSCredentialsProvider;
import com.obs.handlers.AsyncHandler;
import com.obs.services.securitytoken.model.AssumeRoleRequest;
import com.obs.services.securitytoken.model.AssumeRoleResult;
import com.obs.services.securitytoken.model.AssumeRoleWithSAMLRequest;
import com.obs.services.securitytoken.model.AssumeRoleWithSAMLResult;
import com.obs.services.securitytoken.model.AssumeRoleWithWebIdentityRequest;
import com.obs.services.securitytoken.model.AssumeRoleWithWebIdentityResult;
import com.obs.services.securitytoken.model.DecodeAuthorizationMessageRequest;
import com.obs.services.securitytoken.model.DecodeAuthorizationMessageResult;
import com.obs.services.securitytoken.model.GetFederationTokenRequest;
import com.obs.services.securitytoken.model.GetFederationTokenResult;
import com.obs.services.securitytoken.model.GetSessionTokenRequest;
import com.obs.services.securitytoken.model.GetSessionTokenResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Future.get on any returned Future blocks until the task has run. A failure of the synchronous
 * call arrives wrapped in ExecutionException.
 */
public class OBSSecurityTokenServiceAsyncClient extends OBSSecurityTokenServiceClient
        implements OBSSecurityTokenServiceAsync {

    /**
     * One executor is shared by every async call. It is set once by a constructor and stopped by
     * shutdown, even when the caller supplied it.
     */
    private ExecutorService executorService;

    /**
     * Pool size used by constructors that receive neither an executor nor a ClientConfiguration.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 50;

    public OBSSecurityTokenServiceAsyncClient() {
        // Whichever single-argument constructor this resolves to creates a fixed pool of
        // DEFAULT_THREAD_POOL_SIZE threads, so this client gets 50 workers.
        this(new DefaultOBSCredentialsProviderChain());
    }

    public OBSSecurityTokenServiceAsyncClient(
            ClientConfiguration clientConfiguration) {
        // Pool size follows getMaxConnections(): a configuration allowing 100 connections yields
        // 100 worker threads. A value below 1 makes newFixedThreadPool throw
        // IllegalArgumentException.
        this(new DefaultOBSCredentialsProviderChain(), clientConfiguration, 
                Executors.newFixedThreadPool(clientConfiguration.getMaxConnections()));
    }

    public OBSSecurityTokenServiceAsyncClient(OBSCredentials credentials) {
        // The new pool belongs to this client and is stopped by shutdown.
        this(credentials, Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE));
    }

    public OBSSecurityTokenServiceAsyncClient(OBSCredentials credentials,
            ExecutorService executorService) {
        super(credentials);
        // The executor is stored as given. shutdown calls shutdownNow on it, so a shared executor
        // also stops for every other user.
        this.executorService = executorService;
    }

    public OBSSecurityTokenServiceAsyncClient(OBSCredentials credentials,
            ClientConfiguration clientConfiguration,
            ExecutorService executorService) {
        // Same as the two-argument form, but also passes connection settings to the synchronous
        // client.
        super(credentials, clientConfiguration);
        this.executorService = executorService;
    }

    public OBSSecurityTokenServiceAsyncClient(
            OBSCredentialsProvider credentialsProvider) {
        // In the provider-based chain, this step adds the default 50-thread pool and the next step
        // adds a default configuration.
        this(credentialsProvider, Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE));
    }
    
    public OBSSecurityTokenServiceAsyncClient(
            OBSCredentialsProvider credentialsProvider,
            ExecutorService executorService) {
        // A new default ClientConfiguration supplies the connection settings. The pool size comes
        // only from the caller's executor.
        this(credentialsProvider, new ClientConfiguration(), executorService);
    }
    
    public OBSSecurityTokenServiceAsyncClient(
            OBSCredentialsProvider credentialsProvider,
            ClientConfiguration clientConfiguration) {
        // The pool is sized from the given configuration, as in the configuration-only
        // constructor.
        this(credentialsProvider, clientConfiguration, 
                Executors.newFixedThreadPool(clientConfiguration.getMaxConnections()));
    }

    public OBSSecurityTokenServiceAsyncClient(
            OBSCredentialsProvider credentialsProvider,
            ClientConfiguration clientConfiguration,
            ExecutorService executorService) {
        // Every provider-based constructor ends here, after which the executor field is set.
        super(credentialsProvider, clientConfiguration);
        this.executorService = executorService;
    }

    public ExecutorService getExecutorService() {
        // Tasks submitted directly to this executor compete with the async calls for the same
        // threads.
        return executorService;
    }

    @Override
    public void shutdown() {
        // The synchronous client is shut down first. shutdownNow then interrupts running tasks and
        // removes queued ones without running them.
        super.shutdown();
        this.executorService.shutdownNow();
    }
    
    @Override
    public Future<GetSessionTokenResult> getSessionTokenAsync(
            final GetSessionTokenRequest getSessionTokenRequest)
            throws ObsServiceException, ObsClientException {
        // Submission returns at once, and the blocking call runs later on a pool thread.
        return executorService.submit(new Callable<GetSessionTokenResult>() {

            @Override
            public GetSessionTokenResult call() throws Exception {
                // Delegates to the inherited synchronous method; its exception becomes the
                // Future's failure.
                return getSessionToken(getSessionTokenRequest);
            }
        });
    }

    @Override
    public Future<GetSessionTokenResult> getSessionTokenAsync(
            final GetSessionTokenRequest getSessionTokenRequest,
            final AsyncHandler<GetSessionTokenRequest, GetSessionTokenResult> asyncHandler)
            throws ObsServiceException, ObsClientException {
        // Parameters are final so the anonymous Callable can capture them.
        return executorService.submit(new Callable<GetSessionTokenResult>() {
            
            @Override
            public GetSessionTokenResult call() throws Exception {
                GetSessionTokenResult ret;
                // Only Exception is caught, so an Error skips onError and fails the Future
                // directly.
                try {
                    ret = getSessionToken(getSessionTokenRequest);
                    
                } catch (Exception e) {
                    // onError runs before the rethrow, so Future.get reports the failure only
                    // after the handler returns. If onError throws, its exception replaces the
                    // original, and a null handler yields NullPointerException.
                    asyncHandler.onError(e);
                    throw e;
                }
                
                // This call is outside the try, so an exception from onSuccess fails the Future
                // without reaching onError, even though the service call succeeded.
                asyncHandler.onSuccess(getSessionTokenRequest, ret);
                return ret;
            }
        });
    }

    @Override
    public Future<DecodeAuthorizationMessageResult> decodeAuthorizationMessageAsync(
            final DecodeAuthorizationMessageRequest decodeAuthorizationMessageRequest)
            throws ObsServiceException, ObsClientException {
        // Same submit-and-return pattern as getSessionTokenAsync, for decoding an authorization
        // message.
        return executorService.submit(new Callable<DecodeAuthorizationMessageResult>() {

            @Override
            public DecodeAuthorizationMessageResult call() throws Exception {
                return decodeAuthorizationMessage(decodeAuthorizationMessageRequest);
            }
        });
    }
    
    @Override
    public Future<DecodeAuthorizationMessageResult> decodeAuthorizationMessageAsync(
            final DecodeAuthorizationMessageRequest decodeAuthorizationMessageRequest,
            final AsyncHandler<DecodeAuthorizationMessageRequest, DecodeAuthorizationMessageResult> asyncHandler)
            throws ObsServiceException, ObsClientException {
        return executorService.submit(new Callable<DecodeAuthorizationMessageResult>() {
            
            @Override
            public DecodeAuthorizationMessageResult call() throws Exception {
                DecodeAuthorizationMessageResult ret;
                try {
                    ret = decodeAuthorizationMessage(decodeAuthorizationMessageRequest);
                    
                } catch (Exception e) {
                    // Same callback order as getSessionTokenAsync: onError, then rethrow.
                    asyncHandler.onError(e);
                    throw e;
                }
                
                // The handler receives the original request object together with the decoded
                // result.
                asyncHandler.onSuccess(decodeAuthorizationMessageRequest, ret);
                return ret;
            }
        });
    }

    @Override
    public Future<AssumeRoleWithSAMLResult> assumeRoleWithSAMLAsync(
            final AssumeRoleWithSAMLRequest assumeRoleWithSAMLRequest)
            throws ObsServiceException, ObsClientException {
        // There is no handler here, so the caller learns the outcome only through the Future.
        return executorService.submit(new Callable<AssumeRoleWithSAMLResult>() {

            @Override
            public AssumeRoleWithSAMLResult call() throws Exception {
                return assumeRoleWithSAML(assumeRoleWithSAMLRequest);
            }
        });
    }
    
    @Override
    public Future<AssumeRoleWithSAMLResult> assumeRoleWithSAMLAsync(
            final AssumeRoleWithSAMLRequest assumeRoleWithSAMLRequest,
            final AsyncHandler<AssumeRoleWithSAMLRequest, AssumeRoleWithSAMLResult> asyncHandler)
            throws ObsServiceException, ObsClientException {
        return executorService.submit(new Callable<AssumeRoleWithSAMLResult>() {
            
            @Override
            public AssumeRoleWithSAMLResult call() throws Exception {
                AssumeRoleWithSAMLResult ret;
                try {
                    ret = assumeRoleWithSAML(assumeRoleWithSAMLRequest);
                    
                } catch (Exception e) {
                    // Any Exception from the SAML call is reported before it propagates.
                    asyncHandler.onError(e);
                    throw e;
                }
                
                // Runs on the worker thread, before the result becomes visible to Future.get.
                asyncHandler.onSuccess(assumeRoleWithSAMLRequest, ret);
                return ret;
            }
        });
    }

    @Override
    public Future<AssumeRoleWithWebIdentityResult> assumeRoleWithWebIdentityAsync(
            final AssumeRoleWithWebIdentityRequest assumeRoleWithWebIdentityRequest)
            throws ObsServiceException, ObsClientException {
        // Submitted to the shared pool. When every worker in a fixed pool is busy, the task waits
        // in the executor's queue.
        return executorService.submit(new Callable<AssumeRoleWithWebIdentityResult>() {

            @Override
            public AssumeRoleWithWebIdentityResult call() throws Exception {
                return assumeRoleWithWebIdentity(assumeRoleWithWebIdentityRequest);
            }
        });
    }
    
    @Override
    public Future<AssumeRoleWithWebIdentityResult> assumeRoleWithWebIdentityAsync(
            final AssumeRoleWithWebIdentityRequest assumeRoleWithWebIdentityRequest,
            final AsyncHandler<AssumeRoleWithWebIdentityRequest, AssumeRoleWithWebIdentityResult> asyncHandler)
            throws ObsServiceException, ObsClientException {
        return executorService.submit(new Callable<AssumeRoleWithWebIdentityResult>() {
            
            @Override
            public AssumeRoleWithWebIdentityResult call() throws Exception {
                AssumeRoleWithWebIdentityResult ret;
                try {
                    ret = assumeRoleWithWebIdentity(assumeRoleWithWebIdentityRequest);
                    
                } catch (Exception e) {
                    // Same handler contract as the other handler forms: onError, then rethrow.
                    asyncHandler.onError(e);
                    throw e;
                }
                
                asyncHandler.onSuccess(assumeRoleWithWebIdentityRequest, ret);
                return ret;
            }
        });
    }
    
    @Override
    public Future<GetFederationTokenResult> getFederationTokenAsync(
            final GetFederationTokenRequest getFederationTokenRequest)
            throws ObsServiceException, ObsClientException {
        // Federation-token form of the plain submit pattern.
        return executorService.submit(new Callable<GetFederationTokenResult>() {

            @Override
            public GetFederationTokenResult call() throws Exception {
                return getFederationToken(getFederationTokenRequest);
            }
        });
    }

    @Override
    public Future<GetFederationTokenResult> getFederationTokenAsync(
            final GetFederationTokenRequest getFederationTokenRequest,
            final AsyncHandler<GetFederationTokenRequest, GetFederationTokenResult> asyncHandler)
            throws ObsServiceException, ObsClientException {
        return executorService.submit(new Callable<GetFederationTokenResult>() {

            @Override
            public GetFederationTokenResult call() throws Exception {
                GetFederationTokenResult ret;
                try {
                    ret = getFederationToken(getFederationTokenRequest);
                    
                } catch (Exception e) {
                    // The failure path notifies the handler and rethrows, which fails the Future.
                    asyncHandler.onError(e);
                    throw e;
                }
                
                // The success notification happens before the result is returned to the Future.
                asyncHandler.onSuccess(getFederationTokenRequest, ret);
                return ret;
            }
        });
    }

    @Override
    public Future<AssumeRoleResult> assumeRoleAsync(
            final AssumeRoleRequest assumeRoleRequest)
            throws ObsServiceException, ObsClientException {
        // If the executor has been shut down, submit throws RejectedExecutionException here
        // instead of returning a Future.
        return executorService.submit(new Callable<AssumeRoleResult>() {

            @Override
            public AssumeRoleResult call() throws Exception {
                return assumeRole(assumeRoleRequest);
            }
        });
    }

    @Override
    public Future<AssumeRoleResult> assumeRoleAsync(
            final AssumeRoleRequest assumeRoleRequest,
            final AsyncHandler<AssumeRoleRequest, AssumeRoleResult> asyncHandler)
            throws ObsServiceException, ObsClientException {
        return executorService.submit(new Callable<AssumeRoleResult>() {

            @Override
            public AssumeRoleResult call() throws Exception {
                AssumeRoleResult ret;
                try {
                    ret = assumeRole(assumeRoleRequest);
                    
                } catch (Exception e) {
                    // The handler is told of the failure first; the same exception then fails the
                    // Future.
                    asyncHandler.onError(e);
                    throw e;
                }
                
                // onSuccess gets the request and result. If it throws, the Future fails even
                // though assumeRole returned.
                asyncHandler.onSuccess(assumeRoleRequest, ret);
                return ret;
            }
        });
    }
}
