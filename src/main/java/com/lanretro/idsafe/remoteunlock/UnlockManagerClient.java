package com.lanretro.idsafe.remoteunlock;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.lanretro.idsafe.remoteunlock.model.DeviceBody;
import com.lanretro.idsafe.remoteunlock.model.Empty;
import com.lanretro.idsafe.remoteunlock.model.RequestBody;
import com.lanretro.idsafe.remoteunlock.model.ResponseBody;
import com.lanretro.idsafe.remoteunlock.model.ResponseData;

/**
 * Client to consume the remote unlock API in AWS API Gateway.
 */
@Service(endpoint = "https://remote-unlock.example/PROD")
public interface UnlockManagerClient {
    /**
     * A generic invoker to invoke any API Gateway endpoint.
     * @param request
     * @return ApiResponse
     */
    ApiResponse execute(ApiRequest request);
    
    /**
     * Sends the device id in a DELETE body; the call returns nothing, so success is only signalled
     * by the absence of an exception.
     */
    @Operation(path = "/device", method = "DELETE")
    void deviceDelete(DeviceBody body);
    
    /**
     * Declared void, so any body the GET returns is not surfaced through this method.
     */
    @Operation(path = "/device", method = "GET")
    void deviceGet();
    
    /**
     * CORS Support
     */
    @Operation(path = "/device", method = "OPTIONS")
    Empty deviceOptions();
    
    /**
     * To register device
     * @param body the request body, contains the device id.
     * @return Response data
     */
    @Operation(path = "/device", method = "PUT")
    ResponseData devicePut(DeviceBody body, @Parameter(name = "x-symc-access-token", location = "header") String xSymcAccessToken);
    
    /**
     * CORS Support
     */
    @Operation(path = "/seamless-signin", method = "OPTIONS")
    Empty seamlessSigninOptions();
    
    /**
     * To allow seamless signin on another device
     * @param body the response body
     * @return Response data
     */
    @Operation(path = "/seamless-signin", method = "POST")
    ResponseData seamlessSigninPost(ResponseBody body);
    
    /**
     * CORS Support
     */
    @Operation(path = "/unlock-request", method = "OPTIONS")
    Empty unlockRequestOptions();
    
    /**
     * To request unlock vault on another device
     * @param body
     */
    @Operation(path = "/unlock-request", method = "POST")
    void unlockRequestPost(RequestBody body);
    
    /**
     * CORS Support
     */
    @Operation(path = "/unlock-response", method = "OPTIONS")
    Empty unlockResponseOptions();
    
    /**
     * To answer an unlock vault request
     * @param body the response body
     * @return Response data
     */
    @Operation(path = "/unlock-response", method = "POST")
    ResponseData unlockResponsePost(ResponseBody body);
    
}
