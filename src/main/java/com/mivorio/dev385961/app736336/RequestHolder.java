/*
 * Stores and returns one Glide Request for the object that implements it, so the request set last
 * can be read back.
 */
package com.mivorio.dev385961.app736336;

import com.bumptech.glide.request.Request;

/**
 * Holds the Glide request that loads into it, so the request can be found again.
 */
public interface RequestHolder {

    Request getRequest();

    void setRequest(Request request);
}
