/*
 * Maps each HTTP verb to the matching WebResource call, so a caller can choose the verb as a value
 * and run the request through one method. POST sends the payload as the body, while GET and DELETE
 * ignore the payload argument.
 */
package com.lanretro.oxygen;

import com.lanretro.idsc.rest.client.ClientResponse;
import com.lanretro.idsc.rest.client.WebResource;

import java.io.IOException;

public enum Method {
    GET {
        @Override
        public ClientResponse executeRequest(WebResource requestBuilder,
                                             byte[] payload) throws IOException {
            return requestBuilder.get();
        }
    },
    POST {
        @Override
        public ClientResponse executeRequest(WebResource requestBuilder,
                                             byte[] payload) throws IOException {
            return requestBuilder.post(payload);
        }
    },
    DELETE {
        @Override
        public ClientResponse executeRequest(WebResource requestBuilder,
                                             byte[] payload) throws IOException {
            return requestBuilder.delete();
        }
    };

    /**
     * Each constant overrides this method, so any IOException from the underlying WebResource call
     * reaches the caller unchanged.
     */
    public abstract ClientResponse executeRequest(
            WebResource requestBuilder, byte[] payload) throws IOException;
}
